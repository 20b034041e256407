/*
 * Shows a screen's content inside an Android Dialog, with a scrollable content area above a
 * horizontal row of command buttons. The constructor builds the view tree once, and each time the
 * screen becomes current init creates a new Dialog around it on the UI thread; deinit cancels it
 * when the screen stops being current. Both calls post work to the UI thread and then poll
 * volatile fields until that work finishes, so the calling thread blocks until the dialog is shown
 * or gone. Command buttons are kept in step with the superclass command list, and clicks are
 * forwarded to commandListener.
 */
package com.jalrorel.game.musaicbox;

import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class Screen extends Displayable
{
    /**
     * Volatile because the UI-thread runnables assign it while the calling thread polls it in
     * deinit.
     */
    protected volatile Dialog dialogScreen = null;
    
    protected ScrollView      scrollView = new ScrollView(AppCtrl.context);
    
    //content of dialog
    protected LinearLayout	layoutScreenDialog				= new LinearLayout(AppCtrl.context);
    protected LinearLayout	layoutScreenCommands			= new LinearLayout(AppCtrl.context);
    protected LinearLayout	layoutScreen					= new LinearLayout(AppCtrl.context);
    
    
    protected ItemStateListener itemStateListener           = null;
    
    protected CommandClickListener commandClickListener = null;
	/**
	 * Set by the caller and cleared by the UI runnable in init; volatile so the polling loop sees
	 * the change.
	 */
	private volatile boolean bPrepareDialog = true;
	
	private volatile Handler handlerScreenLooper = null;

    public Screen()
    {
        layoutScreen.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layoutScreen);
        layoutScreenCommands.setOrientation(LinearLayout.HORIZONTAL);
        
        DisplayMetrics dm = new DisplayMetrics();
        AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The border is a seventh of the width and is taken off both minimum sizes. For example,
        // 1080x1920 pixels gives a border of 154, so the minimums are 926 wide and 1766 tall.
        int border = dm.widthPixels / 7;
        layoutScreenDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutScreenDialog.setOrientation(LinearLayout.VERTICAL);
        layoutScreenDialog.setMinimumWidth(dm.widthPixels - border);
        layoutScreenDialog.setMinimumHeight(dm.heightPixels - border);        
        // The weight of 1 lets the scroll area take the remaining height, which keeps the command
        // row below it visible.
        layoutScreenDialog.addView(scrollView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        layoutScreenDialog.addView(layoutScreenCommands, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
       
        commandClickListener = new CommandClickListener(this);
    }
    
    public void setTitle(String title)
    {
        super.setTitle( title );
        // Any exception from updating the live dialog is printed and not rethrown, so callers are
        // never interrupted.
        try
        {
            if( dialogScreen != null )
                dialogScreen.setTitle( title );
        }
        catch(Exception ex )
        {
            ex.printStackTrace();
        }
    }
    
    protected void onSetCurrent()
    {
        // This uses the same monitor as onUnsetCurrent, so showing and hiding the dialog never
        // overlap.
        synchronized( layoutScreenDialog )
        {
            // A dialog that is already showing is reused, so a repeated call does not stack a
            // second dialog.
            if( dialogScreen == null || !dialogScreen.isShowing() )
            {
                init();
            }
        }
    }
    
    protected void onUnsetCurrent()
    {
        synchronized( layoutScreenDialog )
        {
            if( dialogScreen != null )
            {
                deinit();
            }
        }
    }
    
    public int  getWidth()
    {
        // This is the measured width of the content layout, which is 0 until Android has laid it
        // out.
        return layoutScreen.getWidth();
    }
    public int  getHeight()
    {
        return layoutScreen.getHeight();
    }
    
    public boolean isShown()
    {
        return  ( dialogScreen != null ) && dialogScreen.isShowing();
    }
    
    public void addCommand(Command cmd)
    {
        synchronized( layoutScreenCommands )
        {
            super.addCommand(cmd);
            Button b = new Button(AppCtrl.context);
            b.setTag(cmd);
            b.setText(cmd.strLongLabel != null ? cmd.strLongLabel : cmd.strShortLabel);
            b.setOnClickListener(commandClickListener);
            // The priority is used as the insert position, clamped to 0 through the current button
            // count. For example, priority 5 with two buttons present appends at index 2.
            int index = cmd.iPriority;
            if (index < 0) {
                index = 0;
            } else if (index > layoutScreenCommands.getChildCount()) {
                index = layoutScreenCommands.getChildCount();
            }
            layoutScreenCommands.addView(b, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        }
    }

    public void removeCommand(Command cmd)
    {
        synchronized( layoutScreenCommands )
        {
            super.removeCommand(cmd);
            int size = layoutScreenCommands.getChildCount();
            for (int i = 0; i < size; i += 1) {
                // Buttons are matched by the identity of the Command in their tag. Only the first
                // match is removed, which mirrors the one button that each addCommand call adds.
                if (layoutScreenCommands.getChildAt(i).getTag() == cmd) {
                    layoutScreenCommands.removeViewAt(i);
                    break;
                }
            }
        }
    }

    private final void init()
    {
    	// Reset before posting so the wait loop below cannot see a false value left over from an
    	// earlier init.
    	bPrepareDialog = true;
        AppCtrl.context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                dialogScreen = new Dialog(AppCtrl.context);
                dialogScreen.setTitle(strTitle);
                dialogScreen.getWindow().setFlags(1028, 1028);
                // Not cancelable, so the dialog closes only through deinit.
                dialogScreen.setCancelable(false);
                dialogScreen.setContentView(layoutScreenDialog);
                dialogScreen.show();
                // Cleared only after show() returns, which releases the waiting caller.
                bPrepareDialog = false;
            }
        });
        
        // wait until the dialog has been shown on the UI thread
        while(bPrepareDialog){
            SystemClock.sleep(20);
        }
    }

    private final void deinit()
    {
        AppCtrl.context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if( dialogScreen != null )
                {
                    dialogScreen.cancel();
                    
                    // Runs on the UI thread and waits there until the dialog reports it is no
                    // longer showing, then clears the reference that the caller is waiting on.
                    while( dialogScreen.isShowing())
                        SystemClock.sleep(20);
                    dialogScreen = null;
                }
            }
        });
        
        // Blocks the caller until the posted runnable has set dialogScreen to null.
        while( dialogScreen != null )
            SystemClock.sleep(20);
    }
    
    private class CommandClickListener implements View.OnClickListener
    {
    	private Screen parent = null;
    	
    	protected CommandClickListener( Screen screen )
    	{
    		super();
    		parent = screen;
    	}
    	
		/**
		 * Clicks are ignored when no commandListener is set or when the view's tag is not a
		 * Command.
		 */
		public void onClick(View v)
		{
			if( v != null )
			{
				if( parent.commandListener != null )
				{
					if( v.getTag() instanceof Command ) 
					{
						parent.commandListener.commandAction( (Command)v.getTag(), parent );
					}
				}
			}
		}
    }
}
