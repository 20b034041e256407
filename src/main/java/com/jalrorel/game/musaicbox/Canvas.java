/*
 * A base for game screens drawn through AppCtrl. repaint only marks the canvas dirty, and
 * serviceRepaints, called on the game's own thread, does the actual painting into AppCtrl's
 * bitmap. Display's setActive reaches onShow and onHide here, which run the showNotify and
 * hideNotify hooks. Input arrives through the key and pointer hooks, which subclasses override.
 */
package com.jalrorel.game.musaicbox;

/**
 * canvasWidth and canvasHeight hold the canvas size, copied from the display.
 */
public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	public static Object NAME_KEY = "MIDlet-Name";
	// Android DPAD key codes (up, down, left, right, center) and the game actions they map to
	private final int[][] keyMap;
	/**
	 * Volatile because Display.setCurrent can set it on one thread while the game thread checks it
	 * in serviceRepaints.
	 */
	private volatile boolean repaintPending;

	protected Canvas() {
		// For example, Android key 21 maps to LEFT (2) and key 23 to FIRE (8).
		this.keyMap = new int[][]{{19, UP}, {20, DOWN}, {21, LEFT}, {22, RIGHT}, {23, FIRE}};
		// Display size is refreshed before being copied as this canvas's size.
		AppCtrl.display.updateSize(-1, -1);
		this.canvasWidth = AppCtrl.display.width;
		this.canvasHeight = AppCtrl.display.height;
	}

	protected void keyPressed(int keyCode) {
	}

	protected abstract void paint(Graphics g);

	public final void show() {
		if (AppCtrl.display != null) {
			AppCtrl.display.setCurrent(this);
		}

	}

	protected void keyReleased(int keyCode) {
	}

	/**
	 * Returns the game action for a DPAD code, or 0 for any other key.
	 */
	public final int mapKey(int keyCode) {
		for (int index = 0; index < this.keyMap.length; ++index) {
			if (this.keyMap[index][0] == keyCode) {
				return this.keyMap[index][1];
			}
		}

		// Digits and Back get 0 here, so a game action of 0 means no direction or fire.
		return 0;
	}

	protected void showNotify() {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void hideNotify() {
	}

	protected void pointerReleased(int x, int y) {
	}

	public int getGameAction(int keyCode) {
		return mapKey(keyCode);
	}

	public void setFullScreenMode(boolean mode) {
	}

	protected void sizeChanged(int w, int h) {
	}

	@Override
	protected void setSize(int w, int h) {
		super.setSize(w, h);
		// Every size change, whether from Display.updateSize or from onShow, reaches the subclass
		// hook.
		this.sizeChanged(w, h);
	}

	public final void repaint() {
		// Nothing is drawn here; the painting waits for the next serviceRepaints.
		this.repaintPending = true;
	}

	/**
	 * Paints a pending repaint into the host's screen on the calling thread, without waiting for
	 * the UI thread; the host view shows it.
	 */
	public final void serviceRepaints() {
		if (this.repaintPending) {
			// The flag is cleared before painting, so a repaint asked for during the paint sets it
			// again for the next call.
			this.repaintPending = false;
			AppCtrl.paint(this);
		}
	}

	public final int getWidth() {
		return this.canvasWidth;
	}

	protected void pointerDragged(int x, int y) {
	}

	public final int getHeight() {
		return this.canvasHeight;
	}

	@Override
	protected final void onShow() {
		// Picks up a display size change made while hidden, via setSize, before showNotify runs.
		if (this.canvasWidth != AppCtrl.display.width || this.canvasHeight != AppCtrl.display.height) {
			this.canvasWidth = AppCtrl.display.width;
			this.canvasHeight = AppCtrl.display.height;
			this.setSize(this.canvasWidth, this.canvasHeight);
		}

		this.showNotify();
	}

	@Override
	protected final void onHide() {
		this.hideNotify();
	}
}
