/*
 * Base of form items shown through Android views. Each item owns a vertical LinearLayout whose
 * first child is the label TextView only while a label is set, with the main content view after
 * it. setLabel, getLabel, setMainView and getMainView all find the content slot by checking
 * whether child 0 is the label. setLayout turns the integer flags into Android gravity, commands
 * are kept in a list without duplicates, and a container Screen, once set, receives state-change
 * notices through its listener.
 */
package com.jalrorel.game.musaicbox;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public abstract class Item
{
	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;

	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_LEFT  = 1;
	public static final int LAYOUT_RIGHT = 2;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_TOP = 16;
	public static final int LAYOUT_BOTTOM = 32;
	public static final int LAYOUT_VCENTER = 48;
	public static final int LAYOUT_NEWLINE_BEFORE = 256;
	public static final int LAYOUT_NEWLINE_AFTER = 512;
	public static final int LAYOUT_SHRINK = 1024;
	public static final int LAYOUT_EXPAND = 2048;
	public static final int LAYOUT_VSHRINK = 4096;
	public static final int LAYOUT_VEXPAND = 8192;
	public static final int LAYOUT_2 = 16384;

	protected LinearLayout linearLayout = new LinearLayout( AppCtrl.context );
	protected TextView lblLabel = new TextView( AppCtrl.context );
	protected int iLayout = 0;
	/**
	 * Derived from iLayout by setLayout.
	 */
	protected int iGravity = 0;
	protected Vector vCommands = new Vector();
	protected ItemCommandListener itemCommandListener = null;
	protected Command commandDefault = null;
	/**
	 * The Screen holding the item; setLabel and notifyStateChanged read it.
	 */
	protected Screen container = null;

	protected Item()
	{
		// The tag lets the Item be found from its view.
		linearLayout.setTag( this );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		linearLayout.setGravity( Gravity.TOP );
		linearLayout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

		lblLabel.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

		// No child has been added yet, so this only sets iGravity.
		setLayout( iLayout );
	}

	protected View getView()
	{
		return linearLayout;
	}

	protected void setMainView( View view )
	{
		// The main view sits at index 1 when the label is shown, else at 0.
		int view_ind = linearLayout.getChildAt(0) == lblLabel ? 1 : 0;
		// When exactly one view follows the label, it is replaced; if it is the same view, nothing
		// changes.
		if( linearLayout.getChildCount() == view_ind + 1 )
		{
			if( linearLayout.getChildAt( view_ind ) == view  )
			{
				return;
			}
			linearLayout.removeViewAt( view_ind );
		}

		linearLayout.addView( view , view_ind );
	}

	protected View getMainView()
	{
		int view_ind = linearLayout.getChildAt(0) == lblLabel ? 1 : 0;
		return linearLayout.getChildAt( view_ind );
	}

	public void setLabel( String label )
	{
		// Items inside an Alert cannot take a label.
		if( container != null && container instanceof Alert )
		{
			throw new IllegalStateException();
		}

		lblLabel.setText( label );
		// A null label removes the label view, so getLabel then returns null; a non-null label
		// puts it back at index 0, ahead of the main view.
		if( label == null && linearLayout.getChildAt(0) == lblLabel )
		{
			linearLayout.removeViewAt( 0 );
		}
		else if (label != null && linearLayout.getChildAt(0) != lblLabel)
		{
			linearLayout.addView( lblLabel , 0 );
		}
	}

	public String getLabel()
	{
		return( linearLayout.getChildAt(0) == lblLabel ? lblLabel.getText().toString() : null );
	}

	public int getLayout()
	{
		return iLayout;
	}

	public void setLayout( int layout )
	{
		iLayout = layout;

		iGravity = 0;
		// LAYOUT_CENTER and LAYOUT_VCENTER combine the bits of the other two values
		if( (layout & LAYOUT_CENTER) == LAYOUT_LEFT )
		{
			iGravity |= Gravity.LEFT;
		}
		else if( (layout & LAYOUT_CENTER) == LAYOUT_RIGHT )
		{
			iGravity |= Gravity.RIGHT;
		}
		else if( (layout & LAYOUT_CENTER) == LAYOUT_CENTER )
		{
			iGravity |= Gravity.CENTER_HORIZONTAL;
		}

		// Example: LAYOUT_CENTER | LAYOUT_BOTTOM (35) gives CENTER_HORIZONTAL | BOTTOM;
		// LAYOUT_DEFAULT leaves the gravity at 0.
		if( (layout & LAYOUT_VCENTER) == LAYOUT_TOP )
		{
			iGravity |= Gravity.TOP;
		}
		else if( (layout & LAYOUT_VCENTER) == LAYOUT_BOTTOM )
		{
			iGravity |= Gravity.BOTTOM;
		}
		else if( (layout & LAYOUT_VCENTER) == LAYOUT_VCENTER )
		{
			iGravity |= Gravity.CENTER_VERTICAL;
		}

		// Only TextView children present at this call get the gravity; views added later by
		// setMainView or setLabel keep their own until setLayout runs again.
		int cnt = linearLayout.getChildCount();

		for( int i=0 ; i < cnt ; i++ )
		{
			View child = linearLayout.getChildAt(i);
			if( child != null && child instanceof TextView )
			{
				((TextView)child).setGravity( iGravity );
			}
		}
	}

	public void addCommand( Command cmd )
	{
		if( cmd == null )
		{
			throw new NullPointerException();
		}
		if( !vCommands.contains( cmd ) )
		{
			vCommands.addElement( cmd );
		}
	}

	public void removeCommand( Command cmd )
	{
		vCommands.removeElement( cmd );
	}

	public void setItemCommandListener( ItemCommandListener listener )
	{
		itemCommandListener = listener;
	}

	public int getPreferredWidth()
	{
		// This is the laid-out width, 0 before the first layout pass; getMinimumWidth returns the
		// same value.
		return linearLayout.getWidth();
	}

	public int getPreferredHeight()
	{
		return linearLayout.getHeight();
	}

	public void setPreferredSize( int width, int height )
	{
		// -1 is accepted and passed on unchanged as the minimum size.
		if( width < -1 || height < -1 )
		{
			throw new IllegalArgumentException();
		}
		linearLayout.setMinimumWidth( width );
		linearLayout.setMinimumHeight( height );
	}

	public int getMinimumWidth()
	{
		return getPreferredWidth();
	}

	public int getMinimumHeight()
	{
		return getPreferredHeight();
	}

	public void setDefaultCommand( Command cmd )
	{
		// A non-null default is also added to the command list; null clears only the default and
		// leaves the list as it is.
		if( cmd != null )
		{
			addCommand( cmd );
		}
		commandDefault = cmd;
	}

	public void notifyStateChanged()
	{
		// Does nothing until the item has a container with a state listener.
		if( container != null && container.itemStateListener != null )
		{
			container.itemStateListener.itemStateChanged( this );
		}
	}

}
