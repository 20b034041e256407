/*
 * Bridges game drawing and input. Each paint runs Game's stylus check, draw, last layer and stylus
 * reset in that order, with inDraw set meanwhile. Pointer and key callbacks write public static
 * fields that all instances share and that other code reads: direction flags, a single key code,
 * and stylus positions and drag totals. keyPressed fills these from the game action, then from the
 * number keys, then from the soft keys, device-specific handling or digit codes. keyReleased
 * clears them unless Game asks to handle the release itself. Soft-key commands are replayed as key
 * presses so they go through the same mapping.
 */
package com.jalrorel.game.musaicbox;

//! This is a simple application screen for game.
/*!
  Class takes care of drawing and calls Game's draw().
*/
public class ScreenCanvas extends Canvas implements CommandListener
{
    public static boolean   inDraw    = false;
    public static boolean   stylus    = false;
    /**
     * Holds one code at a time: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft, 64 right
     * soft, 128 to 137 digits. gameKeyReleased resets it to 0.
     */
    public static int   key = 0;
    public static boolean   any          = false;
    public static boolean   up     = false;
    public static boolean   down   = false;
    public static boolean   left   = false;
    public static boolean   right  = false;
    public static boolean   fire   = false;
    /**
     * Set in sizeChanged from getWidth and getHeight, not from that method's arguments.
     */
    public static int       width  = 0;
    public static int       height = 0;
    /**
     * Compared against key codes in keyPressed to produce key codes 32 and 64.
     */
    public static int       KEY_LEFTSOFT;
    public static int       KEY_RIGHTSOFT;
    public static int       KEY_LEFTSOFT2;
    public static int       KEY_RIGHTSOFT2;
    public static boolean   stylusPressed = false;
    public static boolean   stylusReleased = false;
    /**
     * The press position, reset on each pointerPressed.
     */
    public static int       stylusX0 = 0;
    public static int       stylusY0 = 0;
    public static int       stylusX  = 0;
    public static int       stylusY  = 0;
    /**
     * The net drag offset from the press point, summed from each pointerDragged step.
     */
    public static int       stylusDX  = 0;
    public static int       stylusDY  = 0;
    /**
     * The total path length of the drag in pixels, summed as |dx|+|dy| per step, so it never drops
     * when the stylus moves back.
     */
    public static int   stylusDpix = 0;
    private static final boolean   num2joy = true;

    /**
     * Both commands are matched by identity in commandAction, so the label text does not matter.
     */
    private static Command  Soft1Command = new Command(" ", Command.OK, 1);
    private static Command  Soft2Command = new Command(" ", 1, 2);

    public static boolean cheatMode = false;
    private static int cheatCodeOffset = 0;
    private static int[] cheatCode = new int[]{
        55, 49, 51,
        55, 49, 51
    };

    public static boolean sizeChanged = false;

    //! Creates a new canvas screen.
    public ScreenCanvas()
    {
        setFullScreenMode( true );
    }

    //! Redraws the screen by calling repaint() and SerivceRepaints() methods.
    public void redraw()
    {
        repaint();
        serviceRepaints();
    }

    //! Paints the screen.
    public void paint( Graphics g )
    {
        // Set for the length of the paint. It is cleared after the catch, so it is also cleared
        // when the game code throws.
        inDraw = true;
        try
        {
            Game.checkStylus();
            Game.draw(g);
            Game.lastLayer(g);
            Game.resetStylus2();
        }
        catch(Exception ex )
        {
            ex.printStackTrace();
            // The exception is reported to Game with the tag "paint()" and not rethrown, so one
            // failed frame does not stop later paints.
            Game.exception( "paint()", ex);
        }
        inDraw = false;
    }

    //! Adds command listener if the device supports command buttons.
    public void ActivateCommandListener()
    {
		addCommand(Soft1Command);
		addCommand(Soft2Command);
		// Without this listener the two soft commands added above would never reach commandAction.
		setCommandListener( this );
    }


    public void commandAction(Command command, Displayable displayable)
    {
		// Each soft command becomes a keyPressed call with the matching soft key code, which then
		// sets key to 32 or 64.
		if ( command == Soft1Command )
		{
			keyPressed( KEY_LEFTSOFT );
		}
		else if ( command == Soft2Command )
		{
			keyPressed( KEY_RIGHTSOFT );
		}
    }

    //! This method is called when the menu has preempted the screen.
    protected void hideNotify()
    {
        Game.paused();
    }

    //! This method is called when the screen is visible after being hidden or never shown before.
    protected void showNotify()
    {
        Game.restored();
    }

    //! Called when the stylus is pressed.
    //! @param x This argument contains stylus X coordinate.
    //! @param y This argument contains stylus Y coordinate.
    protected final void pointerPressed(int x, int y)
    {
        Stylus.setNewState( x, y, Stylus.ST_PRESSED );
        SocialNetworks.setStylusState(x, y, SocialNetworks.ST_PRESSED);
        // A new press resets the origin and zeroes both drag totals.
        stylusX = stylusX0 = x;
        stylusY = stylusY0 = y;
        stylusDX = stylusDY = stylusDpix = 0;

        stylus = true;
		stylusPressed = true;
    }

    //! Handle movement of stylus
    protected void pointerDragged(int x, int y)
    {
        Stylus.setNewState( x, y, Stylus.ST_DRAGGED );
        SocialNetworks.setStylusState(x, y, SocialNetworks.ST_DRAGGED);
        stylusDX += x - stylusX;
        stylusDY += y - stylusY;
        // For example, a press at (10,10) then drags to (13,6) and back to (10,10) give stylusDX 0
        // and stylusDY 0 but stylusDpix 14.
        stylusDpix += Math.abs(x - stylusX) + Math.abs(y - stylusY);
        stylusX = x;
        stylusY = y;
    }

    //! Called when the stylus is released.
    protected final void pointerReleased(int x, int y)
    {
        Stylus.setNewState( x, y, Stylus.ST_RELEASED );
        SocialNetworks.setStylusState(x, y, SocialNetworks.ST_RELEASED);
        // stylusX and stylusY keep the last dragged position; the release coordinates go only to
        // Stylus and SocialNetworks.
        stylusReleased = true;
        stylus = false;
    }

    //! Called when a key is pressed.
    protected final void keyPressed( int keyCode )
    {
    	int gameAction = getGameAction( keyCode );
        SocialNetworks.setKey( keyCode, true, this );

        // game actions: 1 up, 6 down, 2 left, 5 right, 8 fire
        switch( gameAction )
        {
        case UP:
          up = true;
          break;
        case DOWN:
          down = true;
          break;
        case LEFT:
          left = true;
          break;
        case RIGHT:
          right = true;
          break;
        case FIRE:
          fire = true;
          break;
        }
  	    if( num2joy )
        {
    	    // number keys '2', '4', '5', '6', '8' act as a joystick
    	    switch(keyCode)
            {
    	    case 53:
    	      fire = true;
    	      break;
    	    case 54:
    	      right = true;
    	      break;
    	    case 52:
    	      left = true;
    	      break;
    	    case 50:
    	      up = true;
    	      break;
    	    case 56:
    	      down = true;
    	      break;
    	    }
        }

  	    // Recomputed from all five flags, so it stays true while any earlier flag is still set.
  	    any = up || down || left || right
    	  || fire;

        // Soft keys take precedence, and androidProcessKey is not consulted for them.
        if(  keyCode == KEY_LEFTSOFT || keyCode == KEY_LEFTSOFT2)
        {
            key = 32;
        }
        else if( keyCode == KEY_RIGHTSOFT || keyCode == KEY_RIGHTSOFT2  )
        {
            key = 64;
        }
        // check for device-specific keys
        else if( !androidProcessKey(keyCode) )
        {
            switch( gameAction )
            {
            case UP:
                key = 1;
                break;
            case DOWN:
                key = 2;
                break;
            case LEFT:
                key = 4;
                break;
            case RIGHT:
                key = 8;
                break;
            case FIRE:
                key = 16;
                break;
            default:
                // Reached only when the key maps to no game action. For example, keyCode 55 then
                // gives key 135.
                switch( keyCode )
                {
                case 53:
                    key = 16;
                    break;
                case 54:
                    key = 8;
                    break;
                case 52:
                    key = 4;
                    break;
                case 50:
                    key = 1;
                    break;
                case 56:
                    key = 2;
                    break;
                default:
                    // digit keys '0'..'9' map to 128..137
                    switch( keyCode )
                    {
                    case 49:
                        key = 129;
                        break;
                    case 50:
                        key = 130;
                        break;
                    case 51:
                        key = 131;
                        break;
                    case 52:
                        key = 132;
                        break;
                    case 53:
                        key = 133;
                        break;
                    case 54:
                        key = 134;
                        break;
                    case 55:
                        key = 135;
                        break;
                    case 56:
                        key = 136;
                        break;
                    case 57:
                        key = 137;
                        break;
                    case 48:
                        key = 128;
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    //!process common device-specific keys
    static public boolean androidProcessKey( int keyCode )
    {
        // Only key code 1048560 is handled, and what it does depends on Game.state. Any other code
        // returns false, so keyPressed falls back to its usual mapping.
        switch( Game.state )
        {
            case	4:
                if( keyCode == 1048560 )
                {
                    if( Game.gameStarting )
                    {
                        // If menu item 8 is not found this returns false, and keyPressed then maps
                        // the key normally.
                        return continueGame();
                    }
                    else
                    {
                        key = 64;
                        return true;
                    }
                }
                break;

            case	5:
                if( keyCode == 1048560 )
                {
                    key = 32;
                    return true;
                }
                break;

            case	12:
                if( keyCode == 1048560 )
                {
                    Game.setState( 33 );
                    return true;
                }
                break;
            default:
                if( keyCode == 1048560 )
                {
                    key = 64;
                    return true;
                }
                break;
        }
        return false;
    }

    //! Selects the menu item 8, if present.
    static private boolean continueGame()
    {
        // Selects the entry whose menu id is 8 and sets key to the left-soft code. It returns
        // false and changes nothing when no entry has that id.
        int i = Game.indexOf( Menu.menuId, 8 );
        if( i != -1 )
        {
            Menu.menuActive = i;
            key = 32;
            return true;
        }
        return false;
    }

    //! Called when a key is released.
    protected final void keyReleased( int keyCode )
    {
    	// In manual mode the released code is only recorded, and the pressed state stays set until
    	// gameKeyReleased runs.
    	if( Game.manualKeyRelEnabled )
    	{
    		// let the game release the key itself
    		Game.manualKeyRel = true;
    		Game.manualKeyRelK = keyCode;
    		return;
    	}
    	gameKeyReleased( keyCode );
    }

    //! Resets the key state after a key release.
    static public void gameKeyReleased( int keyCode )
    {
        // Clears every flag and the key code at once, whichever key was released, so letting go of
        // one of two held keys clears both.
        SocialNetworks.setKey( keyCode, false, Main.canvas );
        key = 0;
        any = false;
        fire = right = left = down = up = false;
    }


    //! Updates the screen size after a resize.
    public void sizeChanged(int w, int h)
    {
        width = getWidth();
        height = getHeight();

        // Called after the static size fields are updated, so Game.initWH reads the new size.
        Game.initWH();

    }

    //! Always returns true; the orientation is not checked.
    public static boolean orientCheck()
    {
    	return true;
    }


    public static void setScreen( Displayable gameCanvas )
    {
        // Makes the given Displayable current on the display obtained for Main.self.
        Display.getDisplay( Main.self ).setCurrent( gameCanvas );

    }
}
