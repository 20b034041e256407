/*
 * Builds, lays out, draws and drives a vertical list menu, with all state held in static fields.
 * Callers fill items with initItems and addItem, then call init. init restores the cursor
 * remembered for the same label set, and init2 computes row height, visible rows, top offset and
 * button width. Each frame, process scrolls on stylus drags and moves or confirms on keys, and
 * draw renders plain highlighted rows or tiled buttons. Rows are clipped to the visible area and
 * shifted by the pixel offset menuDiff. The lumi worm helpers animate trails of points in
 * coordinates shifted left by 4.
 */
package com.jalrorel.game.musaicbox;

public class Menu 
{
    public static boolean      menuInit = false;
    
    private static final int   SCROLLTEXT_TIMEOUT = 1000;

    // Variables for menu drawing:
    public static int          nItems;                // Number of menu items
    public static String       menuText[];
    private static short       menuLCW[];             // Widths of menu items
    private static int         menuMRCW;
    /**
     * Button column width: the widest label, capped at the screen width minus two font heights,
     * plus a quarter row height, and never wider than Game.W.
     */
    private static int         menuMaxW;
    public static int          menuId[];              // Id of the returned value
    /**
     * Disabled items are skipped by key navigation and drawn with button state 1.
     */
    public static boolean      menuIdEnabled[];
    public static int          menuActive;
    /**
     * Flat pairs of label-set hash and cursor index, one pair for each distinct menu seen.
     */
    private static int[]       menuPositions;         
    private static boolean     menuSimple;

    private static int         menuOff;               // Index of the first visible row
    private static int         menuY0;                // Y menu offset
    /**
     * Pixel scroll offset of the rows; it stays between -(hidden rows × row height) and 0.
     */
    private static int         menuDiff = 0;
    /**
     * Each worm holds 30 (x, y) points in shorts, with the head at index 0.
     */
    private static short [][]  lumiWorms;

    /**
     * The key that confirmed or cancelled the menu, kept for the caller to read after process
     * returns true.
     */
    public static int          menuKey;
    /**
     * Press animation phase: 0 idle, 1 just pressed, 2 shown pressed; process returns true on the
     * step from 2 back to 0.
     */
    private static int         menuPressed;

    /**
     * When false, one tap on a tiled button confirms it at once; when true, the first tap selects
     * and a second tap on the same item confirms.
     */
    public static boolean      menuAllowSelect;

    private static int         menuRows;
    public static Image        mainBg;
    public static Animation    aMenu, aMenu2;

    // Scrolling text handling
    private static String      scrollTextStr;
    /**
     * Start and end indices of the visible substring of a long active label; scrollTextMaxLen is
     * the end index to restart from.
     */
    private static int           scrollTextI, 
                               scrollTextJ, 
                               scrollTextMaxLen;
    private static long        scrollTextLastTime;

    /**
     * Capacity of the item arrays; addItem does not check it, so callers must add at most this
     * many items.
     */
    public static final int    ITEM_MAX = 28;

    public static void init(boolean simple, boolean back) 
    {
        if (aMenu == null) aMenu = Animation.load("/btns", null);
        if (aMenu2 == null) aMenu2 = Animation.load("/btns2", null);
        if (back && mainBg == null) mainBg = Game.loadSplash("/mainBG");

        menuSimple = simple;
        
        menuAllowSelect = false;

        // The cursor is restored before init2, because init2 scrolls so that the active row is in
        // view.
        menuActive = restoreCursor(menuText, nItems);

        init2();
        setMenuActive(menuActive); // after init2, which sets this menu's width
        menuInit = true;
    }

    private static void init2()
    {
        // Row height: in simple mode, 1.5 × the font height (a 20 px font gives 30); otherwise the
        // height of frame 4 of aMenu2.
        int itemH = (menuSimple ? (Game.menu.height() + (Game.menu.height() >> 1)) : aMenu2.h(4));

        if (mainBg != null) 
        {
            int w = mainBg.getWidth();
            int h = mainBg.getHeight();
            int y0, y1;
            
            // The top and bottom of the menu area are fractions of the background height, and they
            // differ for landscape and portrait. With h = 768, landscape gives 75..693 and
            // portrait gives 25..743.
            if(w > h)
            {
                y0 = (75 * h) / 768;
                y1 = (693 * h) / 768;
            }
            else
            {
                y0 = (25 * h) / 768;
                y1 = (743 * h) / 768;
            }

            if(menuSimple)
            {
                y1 -= Game.menu.height();
            }

            menuY0 = y0 + ((Game.H - h) >> 1);
            y1 = y1 + ((Game.H - h) >> 1);

            menuY0 = Game.limit(menuY0, 16, Game.H - 16);
            y1 = Game.limit(y1, 16, Game.H - 16);

            if ( !menuSimple) 
            {
                int menuH = nItems * itemH;
                if (menuH < (y1 - menuY0)) {
                    // When every item fits, the list is centred in the area and raised by half a
                    // row. With 91..709, 4 items and 60 px rows, the result is (91 + 709 - 240 -
                    // 60)/2 = 250.
                    menuY0 = (menuY0 + y1 - menuH - itemH) >> 1;
                }
            }
            menuRows = (y1 - menuY0) / itemH;
        } else {
            // Without a background, two rows are left free and the block is centred. For example,
            // Game.H = 800 with 30 px rows allows up to 24 rows.
            menuRows = Math.min((Game.H / itemH) - 2, nItems);
            menuY0 = ((Game.H - (menuRows * itemH)) >> 1);
        }

        menuOff = 0;

        menuMRCW = 0;
        menuMaxW = 0;
        menuLCW = new short[nItems];
        for (int i = 0; i < nItems; i++) 
        {
            menuLCW[i] = (short)Game.menu.stringWidth(menuText[i]);
            // Labels are compared by reference with the translated strings. A sound toggle label
            // reserves the width of the longer of its two texts, so the button keeps its size when
            // toggled.
            if (menuText[i] == Game.translate("soundOn")) {
                menuLCW[i] = (short)Math.max(menuLCW[i], Game.menu.stringWidth(Game.translate("soundOff")));
            }
            else if (menuText[i] == Game.translate("soundOff")) {
                menuLCW[i] = (short)Math.max(menuLCW[i], Game.menu.stringWidth(Game.translate("soundOn")));
            }
            menuMaxW = Math.max(menuMaxW, menuLCW[i]);
        }
        menuMaxW = Math.min(Game.W - (Game.menu.height() << 1), menuMaxW);
        menuMaxW = menuMaxW + menuMRCW + (itemH >> 2);
        if(menuMaxW > Game.W) menuMaxW = Game.W;

        calcMenuOff();

        menuDiff = 0;
        // With menuDiff reset to 0, this scrolls the active row to the top as far as the clamp in
        // menuScroll allows.
        menuScroll(menuActive * itemH, itemH);

        menuPressed = 0;
    }

    public static void free() 
    {
        mainBg = null;
        menuText = null;
        menuId = null;
        menuIdEnabled = null;
        Utils.gc(5);
    }

    public static void drawBackground(Graphics g) 
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, Game.W, Game.H);
        if (mainBg != null) g.drawImage(mainBg, Game.W2, Game.H2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void draw(Graphics g) 
    {
        if (menuText == null) return;
        PackFont2 font = Game.menu;
        int fh = font.height();
        int bw = menuMaxW; 
        int bh = (menuSimple ? (fh + (fh >> 1)) : aMenu2.h(4));
        int bh2 = bh >> 1;

        int x = 0;
        int y = menuY0 + menuDiff;
        boolean cut;
        String text;
        int state;

        if (mainBg != null) 
        {
            drawBackground(g);
        } else {
            int frameW = bw + Game.tiledButtonH(1);
            Game.drawFrame(g, (Game.W - frameW) >> 1, menuY0, frameW, menuRows * bh, true, fh >> 1);
        }

        // The caller's clip is saved so it can be restored after the rows are drawn inside the
        // menu band.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        
        g.setClip(0, menuY0, Game.W, (menuRows * bh));

        for (int i = 0; i < nItems; i++) 
        {
            
            if (menuSimple) {
                if (i == menuActive) {
                    g.setColor(0x802020);
                    g.fillRect(Game.W2 - (bw >> 1), y, bw, bh);
                }            
                font.drawString(g, menuText[i], Game.W2, y + bh2, Graphics.HCENTER | Graphics.VCENTER);

                // In simple mode the tap area is the middle half of the screen. Tapping the active
                // item injects key 16, the same confirm key that process handles; tapping another
                // enabled item moves the highlight.
                if (Game.stylusIn(g, Game.W4, y, Game.W2, bh) && menuIdEnabled[i]) 
                {
                    if(menuActive == i) {
                        Game.virtualKey = 16;
                    } else {
                        Game.play(2);
                        setMenuActive(i);
                        Game.forceRedraw();
                    }
                } 
                y += bh;
            } else {
                x = (Game.W - bw) >> 1;

                cut = false;
                state = 0;

                if(font.stringWidth(menuText[i]) > bw) 
                {
                    cut = true;
                }

                text = menuText[i];
                if (!menuIdEnabled[i]) {
                    state = 1;
                } else {
                    if (menuActive == i) {
                        if (menuPressed == 1) {
                            state = 3;
                        } else {
                            state = 2;
                        }
                        // An active label that is too wide shows a moving window of its text; an
                        // inactive one is truncated with an ellipsis.
                        if(cut) text = scrollTextProcess(g, text);
                    } else {
                        if(cut) text = cutText(Game.menu, text, Game.W - (Game.menu.height() << 1));
                    }
                }
                
                Game.drawTiledButton(g, x, y, bw, text, 1, state);

                if (Game.stylusIn(g, x, y, bw, bh)) 
                {
                    if(menuAllowSelect) 
                    {
                        if(menuActive == i) {
                            Game.virtualKey = 16;
                        } else {
                            Game.play(2);
                            setMenuActive(i);
                            Game.forceRedraw();
                        }
                    } else {
                        setMenuActive(i);
                        Game.virtualKey = 16;
                    }
                }
                
                y += bh;
            }

        }
        
        g.setClip(clipX, clipY, clipW, clipH);

        // A negative menuDiff means rows are hidden above, so an up marker is drawn over the list.
        // The marker below shows while rows remain hidden below: with 10 items, 7 rows and 60 px
        // rows, it shows while menuDiff > -180.
        if (menuDiff < 0) 
        {
            aMenu.drawFrame(g, 14, Game.W2, menuY0, Game.frame, Graphics.BOTTOM | Graphics.HCENTER);
        }

        int hidden = nItems - menuRows;
        if ( menuDiff > (-hidden * bh)) 
        {
            aMenu.drawFrame(g, 15, Game.W2, menuY0 + menuRows * bh, Game.frame, Graphics.TOP | Graphics.HCENTER);
        } 
    }

    private static int sign(final int u)
    {
        return (u > 0) ? 1 : (u < 0) ? -1 : 0;
    }
    
    /**
     * Moving past either end wraps around, and the wrapped target is returned without the enabled
     * check. A disabled target is skipped by retrying from the same start with a step one larger:
     * from 2 with +1 and item 3 disabled, it tries 4. The click sound plays only for a non-zero
     * move that lands on an enabled item.
     */
    private static int menuMove(final int m, int inc)
    {
        int nextM = m + inc;
        
        if(nextM < 0) nextM = nItems - 1;
        else if(nextM > (nItems - 1)) nextM = 0;
        else
        {
            nextM = Game.limit(nextM, 0, nItems - 1);

            if(nextM == (m + inc))
            {
                if(menuIdEnabled[nextM] || inc == 0)
                {
                    if(inc != 0) Game.play(2);
                }
                else nextM = menuMove(m, inc + sign(inc));
            }
        }

        return nextM;
    }

    /**
     * Keeps menuOff no greater than menuActive. Once the active index reaches menuRows, menuOff is
     * set so that the active item is the last of menuRows rows.
     */
    private static void calcMenuOff()
    {
        if(menuActive < menuOff) 
        {
            menuOff = menuActive;
        } 
        else if(menuActive >= menuRows) 
        {
            menuOff = menuActive - menuRows + 1;
        }
    }

    /**
     * Subtracts y from the offset and clamps it to [-hidden × itemH, 0]. With 3 hidden rows of 60
     * px, a y of 100 from 0 gives -100, and a further 300 stops at -180. Nothing happens when
     * every item fits.
     */
    private static void menuScroll(int y, int itemH)
    {
        int hidden = nItems - menuRows;
        if (hidden > 0)
        {
            menuDiff = Math.min(menuDiff - y, 0);
            menuDiff = Math.max(menuDiff, -hidden * itemH);
        }
    }

    public static boolean process() 
    {
        boolean consumed = false;
        
        int fh = Game.menu.height();
        int itemH = (menuSimple ? fh + (fh >> 1) : aMenu2.h(4));

        if(ScreenCanvas.stylus || Stylus.smoothScrollNotEnded())
        {
            calcMenuOff();
            // Dragging upward makes stLastY - stY positive, which lowers menuDiff and moves the
            // rows up; the speed term continues the scroll after release.
            menuScroll(Stylus.stLastY - Stylus.stY + Stylus.stSpeedY, itemH);
            Game.forceRedraw();
        }
        
        // In game state 12, keys 32 and 64 are left for the caller, before any press handling.
        if (Game.state == 12 && (Game.key == 32 || Game.key == 64)) return false;

        // A press sets phase 1. The next call shows it as 2, and the call after that returns true,
        // so confirmation reaches the caller two frames after the key.
        switch (menuPressed) {
        case 1:{
            menuPressed = 2;
            Game.forceRedraw();
        } break;
        case 2:{
            menuPressed = 0;
            Game.forceRedraw();
            return true;
        }
        }

        switch (Game.key) 
        {
            case 1:
                setMenuActive(menuMove(menuActive, -1));
                // After wrapping to the last item, the large scroll value clamps to the bottom. If
                // the new active row lies above the top of the view (-menuDiff), menuDiff becomes
                // -menuActive × itemH.
                if(menuActive == (nItems - 1)) menuScroll(nItems * itemH, itemH);
                calcMenuOff();
                if(-menuDiff > menuActive * itemH) menuScroll(menuActive * itemH + menuDiff, itemH);
                Game.forceRedraw();
                break;

            case 2:
                setMenuActive(menuMove(menuActive, +1));
                // Wrapping to the first item scrolls by menuDiff itself, which brings the offset
                // back to 0.
                if(menuActive == 0) menuScroll(menuDiff, itemH);
                calcMenuOff();
                // If the active row is below the last visible row, the list scrolls so that row
                // becomes the bottom one. With 60 px rows, 7 rows, menuDiff 0 and item 7 active,
                // 420 ≥ 420, so the list scrolls 60 and menuDiff becomes -60.
                if(menuActive * itemH >= (-menuDiff + menuRows * itemH)) menuScroll(menuActive * itemH + menuDiff - (menuRows - 1) * itemH, itemH);
                Game.forceRedraw();
                break;

            case 16:
            case 32:
                menuPressed = 1;
                Game.play(3);
                // The cursor is remembered only for enabled items, but the press animation and
                // menuKey are set in either case.
                if(menuIdEnabled[menuActive]) storeCursor(menuText, nItems, menuActive);
                menuKey = Game.key;
                break;

            // Back (key 64) skips the press animation and is reported as consumed immediately.
            case 64:
                storeCursor(menuText, nItems, menuActive);
                Game.play(3);
                menuKey = Game.key;
                consumed = true;
                break;
        }

        return consumed;
    }

    /**
     * A menu is identified by the sum of its label hash codes, so menus with the same labels share
     * a remembered cursor regardless of order; int overflow just wraps.
     */
    private static int hash(String [] strings, int count)
    {
        int r = 0;
        for(int i = 0; i < count; i++) r += strings[i].hashCode();
        return r;
    }

    private static int restoreCursor(String [] strings, int count)
    {
        if(menuPositions == null) return 0;
        int h = hash(strings, count);

        {for(int k = 0; k < menuPositions.length; k++)
            if(menuPositions[k++] == h)
            {
                int c = menuPositions[k];
                if(c < strings.length) return c;
            }
        }

        return 0;
    }

    private static void storeCursor(String [] strings, int count, int c)
    {
        int h = hash(strings, count);
        if (menuPositions != null)
        {
            {for(int k = 0; k < menuPositions.length; k++)
                if(menuPositions[k++] == h)
                {
                    menuPositions[k] = c;
                    return;
                }
            }
        }

        menuPositions = grow(menuPositions, 2);
        menuPositions[menuPositions.length - 2] = h;
        menuPositions[menuPositions.length - 1] = c;
    }

    private static int [] grow(int [] array, int extra)
    {
        // Returns a copy of the array with extra zeroed slots at the end; a null array yields just
        // the extra slots.
        if(array == null) return new int[extra];
        int [] r = new int[array.length + extra];
        System.arraycopy( array, 0, r, 0, array.length);
        return r;
    }

    public static void initItems() 
    {
        // The arrays are allocated once at ITEM_MAX and reused; free() nulls them, so initItems
        // must run before addItem.
        if (menuText == null) {
            menuText = new String[ITEM_MAX];
        }
        if (menuId == null) {
            menuId = new int[ITEM_MAX];
        }
        if (menuIdEnabled == null) {
            menuIdEnabled = new boolean[ITEM_MAX];
        }
        nItems = 0;
    }

    public static void addItem(String text, int id, boolean enabled) 
    {
       menuText[nItems] = text;
       menuId[nItems] = id;
       menuIdEnabled[nItems] = enabled;
       nItems++;
    }

    public static String cutText(PackFont2 font, String text, int maxW)
    {
        String res = text;
        int wTitle = Game.menu.stringWidth(text);
        if (wTitle > maxW) 
        {
            // The number of characters to drop is estimated as the overflow width divided by the
            // width of "A", plus 3 for the ellipsis. For example, 300 px of text in 240 px with a
            // 12 px "A" drops 8 characters.
            int n = (wTitle - maxW) /  font.stringWidth("A") + 3;
            res = text.substring(0, text.length() - n) + "...";
        }

        return res;
    }

    public static void setMenuActive(int i)
    {
        menuActive = i;

        if(Game.menu.stringWidth(menuText[i]) > menuMaxW) 
        {
            String cutText = cutText(Game.menu, menuText[i], Game.W - (Game.menu.height() << 1));
            // The scrolling window spans as many characters as the truncated form keeps, not
            // counting its "...". The item whose label is the translated itemMoreGames does not
            // reset the window.
            if(!menuText[i].equals(Game.translate("itemMoreGames"))) scrollTextInit(cutText.length() - 3, Game.menu);
        }

    }

    private static void scrollTextInit(int maxLen, PackFont2 font) 
    {
        scrollTextI = 0;
        scrollTextJ = maxLen;
        scrollTextMaxLen = scrollTextJ;
        scrollTextLastTime = System.currentTimeMillis();
        // A null string forces the next scrollTextProcess call to cut a window immediately instead
        // of waiting for the timeout.
        scrollTextStr = null;
    }

    private static String scrollTextProcess(Graphics g, String text) {
        String res = text;
        try 
        {
            // The window moves one character each SCROLLTEXT_TIMEOUT and restarts at 0 once its
            // end passes the text length. With 20 characters and a window of 15, the windows run
            // [0,15) through [5,20), then start over.
            if ((System.currentTimeMillis() - scrollTextLastTime > SCROLLTEXT_TIMEOUT)
                || scrollTextStr == null) 
            {
                scrollTextStr = text.substring(scrollTextI, scrollTextJ);
                scrollTextI++;
                scrollTextJ++;
                if(scrollTextJ > text.length()) 
                {
                    scrollTextI = 0;
                    scrollTextJ = scrollTextMaxLen;
                }
                scrollTextLastTime = System.currentTimeMillis();
            }

            if(scrollTextStr != null) 
            {
                res = scrollTextStr;
            } 
            else 
            {    
                res = text;
            }
    
            // A redraw is forced on every call so the timer keeps being checked even when nothing
            // else changes.
            Game.forceRedraw();
        } catch (Exception e) {
        }
        return res;
    }

    public static void initLumiWorms(int n) 
    {
        lumiWorms = new short[n][];
        for (int i = 0; i < lumiWorms.length; i++) 
        {
            // 60 shorts hold 30 (x, y) pairs.
            lumiWorms[i] = new short[60];
        }
    
        Game.defRes[3] = Animation.qVerifyURL(Main.self, Game.translate, Animation.defKeys[3], Game.defXorp);
    }

    public static void setLumiWormsTo(int x, int y) 
    {
        for (int i = 0; i < lumiWorms.length; i++) 
        {
            short [] w = lumiWorms[i];
            
            for (int p = 0; p < w.length; p++, p++) 
            {
                // Every point of every worm collapses onto (x, y), shifted left by 4 to match the
                // stored coordinates.
                w[p + 0] = (short)(x << 4);
                w[p + 1] = (short)(y << 4);
            }
        }
    }

    public static void lumiWorm(Graphics g, short [] state, int mx, int my, int sx, int sy, int cut, int layer, int sparse) 
    {
        int i = 0;
        int baseX = sx << 4;
        int baseY = sy << 4;
        int p;

        if(g != null) 
        {        
            int sp = 0; 
            int cutIndex = (cut << 1);

            for (p = 0; p < state.length; p++, p++) 
            {
                // The first `cut` points are never drawn. After that, one point is drawn out of
                // every sparse + 1; with sparse 10, points cut, cut + 11 and so on are drawn, and
                // i counts the frames drawn.
                if(p >= cutIndex)
                {
                    if(sp > 0) 
                    {
                        sp--;
                    } 
                    else 
                    {
                        sp = sparse;
                        
                        final int x = state[p + 0];
                        final int y = state[p + 1];

                        Game.aPWorms.drawFrameSP(g, layer + 0, x + baseX, y + baseY, i++);
                    }
                }
            }
        }

        // When layer is non-zero, the head moves by (mx, my) and every other point takes its
        // predecessor's old position, so the trail follows the head. Layer 0 only draws.
        if(layer != 0)
        {
            p = 0;
            short x = state[p + 0], y = state[p + 1];
            
            state[p + 0] += mx;
            state[p + 1] += my;
            p++; p++;
            
            while (p < state.length) 
            {
                final short x1 = state[p + 0];
                final short y1 = state[p + 1];
                state[p + 0] = x;
                state[p + 1] = y;
                x = x1; 
                y = y1;
                p++; p++;
            }
        }
    }

    public static void LW(Graphics g, int i, int mx, int my, int cut, int layer) 
    {
        // Both calls use the same arguments, so a worm on a non-zero layer advances two steps per
        // LW call and is drawn at each step.
        lumiWorm(g, lumiWorms[i], mx, my, Game.bookScrollX, Game.bookScrollY, cut, layer, 10);
        lumiWorm(g, lumiWorms[i], mx, my, Game.bookScrollX, Game.bookScrollY, cut, layer, 10);
    }    

}
