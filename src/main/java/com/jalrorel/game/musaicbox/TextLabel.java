/*
 * A label backed by an Android TextView created on the app activity. The constructor sets the
 * label, a style built from the label font, the text and then the view; every text change is
 * followed by a relayout.
 */
package com.jalrorel.game.musaicbox;

import android.widget.TextView;

public final class TextLabel extends BaseText {

    protected TextView textView = new TextView(AppCtrl.activity);
    public static Object keyHolder = TextLabel.encodedBytes;
    public static final byte[] encodedBytes = new byte[]{35, 17, -14, -31, 35, 17, -12, 68, 35, 25, -15, -1, 15, -19,};

    public TextLabel(String label, String text) {
        this(label, text, 0);
    }

    /**
     * Only screenId 0, 1 or 2 is accepted; anything else throws IllegalArgumentException before
     * any field is set. The public constructor always passes 0.
     */
    private TextLabel(String label, String text, int screenId) {
        Screen.getInstance();
        if (screenId != 0 && screenId != 1 && screenId != 2) {
            throw new IllegalArgumentException();
        } else {
            setLabel(label);
            style = new TextStyle(Screen.getFont(Globals.labelFontStyle, true), 4, 0);
            setLabelText(text);
            setView(textView);
        }
    }

    /**
     * Set text
     * @param text text
     */
    private void setLabelText(String text) {
        // relayout runs after every text change so the label's layout matches the new text.
        textView.setText(text);
        relayout();
    }
}
