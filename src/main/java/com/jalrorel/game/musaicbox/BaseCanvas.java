package com.jalrorel.game.musaicbox;

/**
 * posX and posY hold the canvas width and height, not a position.
 */
public abstract class BaseCanvas extends BaseComponent {

	public static Object NAME_KEY = "MIDlet-Name";
	// Android DPAD key codes (up, down, left, right, center) and the game actions they map to
	private final int[][] keyMap;

	protected BaseCanvas() {
		this.keyMap = new int[][]{{19, 1}, {20, 6}, {21, 2}, {22, 5}, {23, 8}};
		// Display size is refreshed before being copied as this canvas's size.
		AppCtrl.display.updateSize(-1, -1);
		this.posX = AppCtrl.display.width;
		this.posY = AppCtrl.display.height;
	}

	protected void keyPressed(int keyCode) {
	}

	protected abstract void paint(Canvas canvas);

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

		return 0;
	}

	protected void onUpdate() {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void onPause() {
	}

	protected void pointerReleased(int x, int y) {
	}

	public final int getWidth() {
		return this.posX;
	}

	protected void pointerDragged(int x, int y) {
	}

	public final int getHeight() {
		return this.posY;
	}

	@Override
	protected final void onShow() {
		// Picks up a display size change made while hidden, via setPosition, before onUpdate runs.
		if (this.posX != AppCtrl.display.width || this.posY != AppCtrl.display.height) {
			this.posX = AppCtrl.display.width;
			this.posY = AppCtrl.display.height;
			this.setPosition(this.posX, this.posY);
		}

		this.onUpdate();
	}

	@Override
	protected final void onHide() {
		this.onPause();
	}
}
