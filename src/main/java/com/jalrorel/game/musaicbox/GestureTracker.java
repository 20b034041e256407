/*
 * Turns raw touch events into a per-frame gesture state, all held in static fields shared by every
 * caller. onTouch only records the newest event as pending, merging or filtering it against one
 * that is still pending; update(), called once per frame, promotes that pending event to state,
 * tracks how far the finger moved since the last frame, builds a velocity while dragging, and then
 * runs the inertia step. The inertia step reads the state that updateState has just set, so their
 * order inside update() matters.
 */
package com.jalrorel.game.musaicbox;

public final class GestureTracker {

    public static int previousState;
    public static int lastX;
    public static int lastY;
    public static int prevX;
    public static int prevY;
    public static int offsetX;
    public static int offsetY;
    private static long currentTime;
    private static long pressTime;
    public static boolean inertiaEnabled = true;
    public static boolean moveThresholdEnabled = true;
    public static boolean holdCountEnabled = true;
    public static int moveThreshold = 10;
    private static int touchX = 0;
    private static int touchY = 0;
    private static int pendingEvent = -1;
    public static int state = -1;
    private static int deltaX = 0;
    private static int deltaY = 0;
    public static int velocityX = 0;
    public static int velocityY = 0;
    public static long lastMoveTime = 0L;
    private static int holdCounter = -1;
    private static boolean wasDragged = false;

    /**
     * Looks the key up with GameData.getText, decrypts the result with Cipher using 65, then
     * Base64-decodes it; any exception in that chain makes the method return null.
     */
    public static String buildStringFromBytes(String data) {
        String result = null;
        try {
            result = Base64Codec.decode(Cipher.decrypt(GameData.getText(data), 65, false), false);
        }
        catch (Exception e) {}
        return result;
    }

    public GestureTracker() {
    }

    public static final void update() {
        // The time is taken once per frame so that every inertia check in this update compares
        // against the same moment.
        currentTime = System.currentTimeMillis();
        updateState();
        if(inertiaEnabled)
        applyInertia();
        
    }
    /**
     * Event codes are 0 release, 1 press and 2 drag; pendingEvent uses -1 for nothing pending and
     * -2 for a press that update() has already consumed.
     */
    public static final void onTouch(final int x, final int y, final int event) {
        // Event values: 0=release, 1=press, 2=drag
        switch (pendingEvent) {
            // After a consumed press, a drag that stays within moveThreshold on both axes is
            // dropped. With the default of 10, touching down at (100,100) and dragging to (105,92)
            // is ignored, while dragging to (111,100) is recorded.
            case -2:
                if (moveThresholdEnabled && event == 2) {
                    final int dx = x - touchX;
                    final int dy = y - touchY;
                    if (Math.abs(dx) < moveThreshold && Math.abs(dy) < moveThreshold) {
                        break;
                    }
                }
                touchX = x;
                touchY = y;
                pendingEvent = event;
                break;

            case -1:
                touchX = x;
                touchY = y;
                pendingEvent = event;
                break;

            // A press that update() has not consumed yet is not replaced by a small drag; a larger
            // drag goes on to the release case below.
            case 1:
                if (moveThresholdEnabled && event == 2) {
                    final int dx = x - touchX;
                    final int dy = y - touchY;
                    if (Math.abs(dx) < moveThreshold && Math.abs(dy) < moveThreshold) {
                        break;
                    }
                }
                // falls through

            case 0:
                touchX = x;
                touchY = y;
                // A drag that arrives while a press or release is still pending is stored as a
                // press, so update() sees the press before any drag.
                if (event != 2) {
                    pendingEvent = event;
                } else {
                    pendingEvent = 1;
                }
                break;

            case 2:
                touchX = x;
                touchY = y;
                // While a drag is pending, a new press does not replace it; a release or another
                // drag does.
                if (event != 1) {
                    pendingEvent = event;
                    break;
                }
                pendingEvent = 2;
                break;

            default:
                break;
        }
    }

    /**
     * Stays true until the 7/8 decay or a reset in applyInertia brings both offsets to zero.
     */
    public static final boolean hasInertia() {
        return offsetX != 0 || offsetY != 0;
    }

    private static final void updateState() {
        // Advance the hold counter
        if (holdCountEnabled && holdCounter != -1) {
            if (holdCounter > 0) {
                holdCounter = -1;
            } else {
                holdCounter++;
            }
        }

        // deltaX and deltaY run opposite to the finger: moving from x=200 to x=190 gives deltaX =
        // 10.
        if (state != 0) {
            // Update position tracking
            prevX = lastX;
            prevY = lastY;
            deltaX = prevX - touchX;
            deltaY = prevY - touchY;
            lastX = touchX;
            lastY = touchY;
        } else {
            // Reset position
            prevX = lastX = touchX;
            prevY = lastY = touchY;
        }

        if (pendingEvent != -1 && pendingEvent != -2) {
            previousState = state;

            switch (pendingEvent) {
                case 0:
                    state = 0;
                    break;

                case 1:
                    velocityY = 0;
                    velocityX = 0;
                    state = 1;
                    break;

                // Velocity adds this frame's delta and then loses a third of itself, so a steady
                // delta d settles near 2d. With d=9: 0→9→6, then 15→10, and at 18 it stays (27−9).
                case 2:
                    state = 2;
                    velocityX += deltaX;
                    velocityY += deltaY;
                    velocityX -= velocityX / 3;
                    velocityY -= velocityY / 3;
                    break;

                default:
                    break;
            }

            // A release is consumed once; a press becomes -2 so later small drags are filtered,
            // and a pending drag stays pending, so state remains 2 on every later frame until a
            // new event arrives.
            if (pendingEvent == 0) {
                pendingEvent = -1;
            }

            if (pendingEvent == 1) {
                pendingEvent = -2;
            }
        } else if (state == 0) {
            previousState = state;
        }
    }

    /**
     * Apply currently defined inertia
     */
    private static final void applyInertia() {
        // Each frame keeps 7/8 of the offset, with integer truncation: 100 becomes 87, then 76.
        if (offsetX != 0) {
            offsetX = offsetX * 7 / 8;
        }
        if (offsetY != 0) {
            offsetY = offsetY * 7 / 8;
        }
        if (isPressed()) {
            wasDragged = false;
            if (pressTime == -1L) {
                pressTime = currentTime;
            }
            // A press shortly after the last move keeps the glide; once lastMoveTime is more than
            // 70 ms old, any remaining offset is cleared.
            if (hasInertia() && currentTime - lastMoveTime > 70L) {
                offsetY = 0;
                offsetX = 0;
            }
        } else if (isDragging()) {
            wasDragged = true;
            offsetY = 0;
            offsetX = 0;
        } else if (isReleased()) {
            // Only a release that ends a drag starts a glide, by adding the velocity to the
            // offsets; if both offsets are still below 15 in magnitude, such as velocity (12,−8),
            // the glide is dropped.
            if (wasDragged) {
                offsetX += velocityX;
                offsetY += velocityY;
                if (Math.abs(offsetX) < 15 && Math.abs(offsetY) < 15) {
                    offsetX = 0;
                    offsetY = 0;
                }
            } else {
                offsetX = 0;
                offsetY = 0;
            }
            pressTime = -1L;
        }
    }

    private static boolean isPressed() {
        return state == 1;
    }

    private static boolean isDragging() {
        return state == 2;
    }

    private static boolean isReleased() {
        return state == 0 && previousState != 0;
    }
}
