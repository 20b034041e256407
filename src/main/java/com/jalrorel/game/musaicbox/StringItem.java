/*
 * Item that shows a label and a line of text through an Android TextView, which serves as its main
 * view. The appearance mode is checked in the constructor and then only reported back. setText
 * updates the view and calls notifyStateChanged, while the font is only stored, and null falls
 * back to the default font.
 */
package com.jalrorel.game.musaicbox;

import android.widget.TextView;

public class StringItem extends Item
{
    /**
     * Built when the field is initialised, so AppCtrl.context must be set before any StringItem is
     * created.
     */
    protected TextView lblText = new TextView(AppCtrl.context);
    protected int iAppearanceMode = 0;
    protected Font fontCurr = Font.getDefaultFont();

    public StringItem(String strLabel, String strText, int iAppearanceMode)
    {
        // only appearance modes 0, 1 and 2 are valid
        if (iAppearanceMode != 0 &&
                iAppearanceMode != 1 &&
                iAppearanceMode != 2) {

            throw new IllegalArgumentException();
        }
        this.iAppearanceMode = iAppearanceMode;
        
        setLabel(strLabel);
        setText(strText);
        setMainView(lblText);
    }

    public StringItem(String strLabel, String strText)
    {
        this(strLabel, strText, 0);
    }

    public String getText()
    {
        return lblText.getText().toString();
    }

    public void setText(String strText)
    {
        lblText.setText(strText);
        notifyStateChanged();
    }

	public int getAppearanceMode() 
	{
		return iAppearanceMode;
	}

	public void setFont(Font fontNew) 
	{
		fontCurr = (fontNew != null) ? fontNew : Font.getDefaultFont();
	}

	public Font getFont() 
	{
		return fontCurr;
	}
}
