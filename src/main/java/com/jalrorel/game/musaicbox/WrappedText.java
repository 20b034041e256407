/*
 * Text label widget that works out where its text starts inside its bounds. It centres the longest
 * line horizontally and the block of lines vertically, using wrapped text when wrapText is set.
 */
package com.jalrorel.game.musaicbox;

public class WrappedText extends Widget {
	public String text = null;
	private int textX = 0;
	private int textY = 0;

	public int paddingLeft = 0;
	public int paddingRight = 0;

	GameFont font = null;

	private boolean centerX = true;
	private boolean centerY = true;
	public boolean wrapText = false; // whether to wrap the text to the widget width

	private int flags = 0;

	public WrappedText(int posx, int posy, String text) {
		super(posx, posy);

		new WidgetHandler(this);
		this.text = text;

		this.font = FontCache.get(Skin.getInstance().getFontId());

		layout();
	}

	private void layout() {
		String printText = text;
		if (wrapText) {
			// do the text wrap for multi-lines
			printText = TextUtils.wrap(text, getWidth() - paddingLeft - paddingRight - 4, font);
		}
		if (centerX) {
			// Width 100 and a 60 px longest line give textX 20. A line wider than the widget
			// clamps textX to 0.
			textX = getWidth() / 2 - font.stringWidth(TextUtils.longestLine(printText)) / 2;
			if (textX < 0) {
				textX = 0;
			}
		}

		if (centerY) {
			int midY = getHeight() / 2;
			int lineHeight = this.font.getHeight();
			// Height 60 and three lines of 12 px give 30 − 18 = 12.
			this.textY = midY - TextUtils.lineCount(printText) * lineHeight / 2;

			if (textY < 0) {
				textY = 0;
			}
		}

		setFlags(flags);
	}

	/**
	 * Flag bits 1 and 4 each resize the widget to the longest line plus padding, but only when not
	 * wrapping and the text is non-empty. The text origin is not recomputed here.
	 */
	public final void setFlags(int newFlags) {
		this.flags = newFlags;
		if (flags != 0) {
			if (wrapText) {
				// the wrapped result is not used here
				TextUtils.wrap(text, getWidth() - paddingLeft - paddingRight - 4, font);
			}
			if ((flags & 1) != 0 && !wrapText && text.length() > 0) {
				setWidth(font.stringWidth(TextUtils.longestLine(text)) + paddingLeft + paddingRight);
			}
			if ((flags & 4) != 0 && !wrapText && text.length() > 0) {
				setWidth(font.stringWidth(TextUtils.longestLine(text)) + paddingLeft + paddingRight);
			}
		}
	}
}
