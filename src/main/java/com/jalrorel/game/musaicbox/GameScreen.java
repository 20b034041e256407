/*
 * Turns key, soft-key and pointer input into shared static state for the game code to read:
 * held-direction flags, a single pendingCommand code, and pointer position and drag totals. A key
 * press picks one command by priority: soft-key codes, then the state-dependent back handling,
 * then mapped actions, then raw codes. A release clears everything unless GameData.busy is set, in
 * which case the code is queued. Pointer events go first to PlatformBridge and are tracked only
 * when it declines them. Each paint runs one GameData frame: update, scene, overlay, flush.
 */
package com.jalrorel.game.musaicbox;

public final class GameScreen extends BaseCanvas implements SoftKeyListener {

	public static int screenWidth;
	public static int screenHeight;
	public static boolean painting;
	public static boolean pointerDown;
	public static boolean pressPending;
	public static boolean releasePending;
	public static int pointerX;
	public static int pointerY;
	public static int dragDX;
	public static int dragDY;
	public static int downX;
	public static int downY;
	/**
	 * Sum of |dx|+|dy| over every drag step since the press, unlike dragDX/dragDY, which let
	 * opposite moves cancel out.
	 */
	public static int dragDistance;
	public static int keyPrimary;
	public static int keyPrimaryAlt;
	public static int keySecondary;
	public static int keySecondaryAlt;
	/**
	 * Only the latest press survives, because the code is assigned, not OR-ed. Codes: 1 up, 2
	 * down, 4 left, 8 right, 16 fire, 32 keyPrimary, 64 keySecondary, and 128–137 for raw codes
	 * 48–57.
	 */
	public static int pendingCommand;
	public static boolean pausedFlag;
	public static boolean upHeld;
	public static boolean downHeld;
	public static boolean leftHeld;
	public static boolean rightHeld;
	public static boolean fireHeld;
	public static boolean anyKeyHeld;
	private static TextStyle leftSoftKeyItem = new TextStyle(" ", 4, 1);
	private static TextStyle rightSoftKeyItem = new TextStyle(" ", 1, 2);
	public static boolean loaded;

	static {
		int[] keySequence = {55, 49, 51, 55, 49, 51};
		loaded = false;
	}

	public static void showScreen(BaseComponent screen) {
		GameController.getInstance().setScreen(screen);
	}

	/**
	 * Any release clears every held flag and the pending command, even if other keys are still
	 * down.
	 */
	public static void handleKeyRelease(int keyCode) {
		Scores.onKey(keyCode, false, MidletContext.current);
		pendingCommand = 0;
		anyKeyHeld = false;
		fireHeld = false;
		rightHeld = false;
		leftHeld = false;
		downHeld = false;
		upHeld = false;
	}

	/**
	 * Only code 1048560 is acted on, and the reaction depends on GameData.state. Returning false
	 * lets keyPressed fall through to its normal mapping.
	 */
	private static boolean handleBackKey(int keyCode) {
		switch (GameData.state) {
			case 4:
				if (keyCode == 1048560) {
					// In state 4 an active PlatformBridge takes the key and is paused, so no
					// command is issued.
					if (PlatformBridge.isActive()) {
						PlatformBridge.pause();
						return true;
					}

					// With menuShortcut set, the key selects the menu item whose value is 8. If no
					// item has that value, selectItem returns false and keyPressed keeps mapping
					// the key.
					if (GameData.menuShortcut) {
						return selectItem(8);
					} else {
						pendingCommand = 64;
						return true;
					}
				}
				break;
			case 5:
				if (keyCode == 1048560) {
					pendingCommand = 32;
					return true;
				}
				break;
			case 12:
				if (keyCode == 1048560) {
					return selectItem(0);
				}
				break;
			default:
				if (keyCode == 1048560) {
					pendingCommand = 64;
					return true;
				}
		}

		return false;
	}

	/**
	 * Looks the item up by value, not position. On a hit it selects the item and issues 16, the
	 * same command fire produces, so the menu treats it like a fire press.
	 */
	private static boolean selectItem(int value) {
		boolean selected = false;
		int index = GameData.indexOf(MainMenu.itemValues, value);
		if (index != -1) {
			MainMenu.selectedIndex = index;
			pendingCommand = 16;
			selected = true;
		}

		return selected;
	}

	public static boolean isEnabled() {
		return true;
	}

	public final void present() {
		this.show();
	}

	@Override
	protected final void keyPressed(int keyCode) {
		// Held flags come both from the mapped action and from raw codes 50, 52, 53, 54 and 56, so
		// either route marks the same direction.
		int action = this.mapKey(keyCode);
		switch (action) {
			case 1:
				upHeld = true;
				break;
			case 2:
				leftHeld = true;
				break;
			case 5:
				rightHeld = true;
				break;
			case 6:
				downHeld = true;
				break;
			case 8:
				fireHeld = true;
		}

		switch (keyCode) {
			case 50:
				upHeld = true;
				break;
			case 52:
				leftHeld = true;
				break;
			case 53:
				fireHeld = true;
				break;
			case 54:
				rightHeld = true;
				break;
			case 56:
				downHeld = true;
		}

		anyKeyHeld = upHeld || downHeld || leftHeld || rightHeld || fireHeld;
		// Command priority: keyPrimary/keyPrimaryAlt give 32, keySecondary/keySecondaryAlt give
		// 64, then handleBackKey, then the mapped action, then raw codes.
		if (keyCode != keyPrimary && keyCode != keyPrimaryAlt) {
			if (keyCode != keySecondary && keyCode != keySecondaryAlt) {
				if (!handleBackKey(keyCode)) {
					switch (action) {
						case 1:
							pendingCommand = 1;
							break;
						case 2:
							pendingCommand = 4;
							break;
						case 5:
							pendingCommand = 8;
							break;
						case 6:
							pendingCommand = 2;
							break;
						case 8:
							pendingCommand = 16;
							break;
						default:
							switch (keyCode) {
								case 50:
									pendingCommand = 1;
									break;
								case 52:
									pendingCommand = 4;
									break;
								case 53:
									pendingCommand = 16;
									break;
								case 54:
									pendingCommand = 8;
									break;
								case 56:
									pendingCommand = 2;
									break;
								default:
									// Codes not caught above map to 128 plus their offset from 48;
									// for example 49 gives 129 and 57 gives 137. Any other code
									// leaves pendingCommand unchanged.
									switch (keyCode) {
										case 48:
											pendingCommand = 128;
											break;
										case 49:
											pendingCommand = 129;
											break;
										case 50:
											pendingCommand = 130;
											break;
										case 51:
											pendingCommand = 131;
											break;
										case 52:
											pendingCommand = 132;
											break;
										case 53:
											pendingCommand = 133;
											break;
										case 54:
											pendingCommand = 134;
											break;
										case 55:
											pendingCommand = 135;
											break;
										case 56:
											pendingCommand = 136;
											break;
										case 57:
											pendingCommand = 137;
									}
							}
					}
				}
			} else {
				pendingCommand = 64;
			}
		} else {
			pendingCommand = 32;
		}

	}

	@Override
	public final void onCommand(TextStyle item) {
		// Soft-key commands are replayed as presses of the configured key codes, so they produce
		// 32 and 64 through keyPressed.
		if (item == leftSoftKeyItem) {
			this.keyPressed(keyPrimary);
		} else if (item == rightSoftKeyItem) {
			this.keyPressed(keySecondary);
		}

	}

	@Override
	public final void paint(Canvas canvas) {
		// painting stays true for the whole frame. Exceptions are printed and swallowed, so one
		// failing frame does not leave painting set.
		painting = true;

		try {
			GameData.update();
			GameData.drawScene(canvas);
			GameData.drawOverlay(canvas);
			GameData.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		painting = false;
	}

	@Override
	public final void setPosition(int width, int height) {
		// The width and height arguments are ignored. The canvas's own size is stored before
		// GameData.onResize is told of the change.
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		GameData.onResize();
	}

	@Override
	protected final void keyReleased(int keyCode) {
		// While GameData is busy only one release is remembered; a later release overwrites
		// queuedKey.
		if (GameData.busy) {
			GameData.keyReleaseQueued = true;
			GameData.queuedKey = keyCode;
		} else {
			handleKeyRelease(keyCode);
		}

	}

	@Override
	protected final void onUpdate() {
		GameData.onShow();
	}

	@Override
	protected final void pointerPressed(int x, int y) {
		// When PlatformBridge consumes the event, no gesture, score or position tracking happens.
		if (!PlatformBridge.handlePointer(x, y, 1)) {
			GestureTracker.onTouch(x, y, 1);
			Scores.onPointer(x, y, 1);
			downX = x;
			pointerX = x;
			downY = y;
			pointerY = y;
			// A new press starts fresh: the down point and current point coincide and all drag
			// totals are zeroed.
			dragDistance = 0;
			dragDY = 0;
			dragDX = 0;
			pointerDown = true;
			pressPending = true;
		}

	}

	@Override
	protected final void onPause() {
		GameData.onHide();
	}

	@Override
	protected final void pointerReleased(int x, int y) {
		if (!PlatformBridge.handlePointer(x, y, 0)) {
			GestureTracker.onTouch(x, y, 0);
			Scores.onPointer(x, y, 0);
			releasePending = true;
			pointerDown = false;
		}

	}

	@Override
	protected final void pointerDragged(int x, int y) {
		if (!PlatformBridge.handlePointer(x, y, 2)) {
			GestureTracker.onTouch(x, y, 2);
			Scores.onPointer(x, y, 2);
			// Deltas are measured from the previous drag point. Moving from (10,10) to (13,14)
			// adds 3 to dragDX, 4 to dragDY and 7 to dragDistance.
			dragDX += x - pointerX;
			dragDY += y - pointerY;
			dragDistance += Math.abs(x - pointerX) + Math.abs(y - pointerY);
			pointerX = x;
			pointerY = y;
		}

	}
}
