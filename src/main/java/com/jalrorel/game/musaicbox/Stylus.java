/*
 * Turns raw touch events into per-frame stylus state kept in static fields. setNewState runs for
 * each event and folds it into pending stCurr values, dropping small drags right after a press.
 * getStylusParam runs once per frame: it copies the pending values into stX, stY and stState,
 * computes the movement deltas and a decaying drag velocity, and moves pending states on.
 * smoothScroll then turns the velocity at release into an inertial scroll speed that loses an
 * eighth each frame. checkDoubleTap, called per press, detects two presses close in time and
 * place.
 */
package com.jalrorel.game.musaicbox;

public class Stylus {

    /**
     * Pending state only: a press already reported by getParam, so small drags are still filtered
     * but the press is not reported twice.
     */
    public static final int ST_AFTER_PRESSED = -2;
    /**
     * Nothing pending; getParam then leaves stState as it was.
     */
    public static final int ST_NONE = -1;
    /** released */
    public static final int ST_RELEASED = 0;
    /** pressed */
    public static final int ST_PRESSED = 1;
    /** dragged */
    public static final int ST_DRAGGED = 2;
    
    // used for hearing new events
    private static int stCurrX = 0;
    /**
     * Pending position and state, written by setNewState and consumed by getParam.
     */
    private static int stCurrY = 0;
    private static int stCurrState = ST_NONE;
    
    // main stylus params
    public static int stX;
    public static int stY;
    public static int stLastX;
    public static int stLastY;
    
    /**
     * The state the game sees this frame; isPressed, isDragged and isReleased read it.
     */
    public static int stState = ST_NONE;
    public static int stLastState;
    
    // need smooth scroll - must call getStylusParam() every cycle iteration
    public static boolean ST_NEED_SMOOTH_SCROLL = true;
    
    // ignore drags right after a press while the distance is below ST_CORRECT_PRESSED
    public static boolean ST_NEED_CORRECT_PRESSED = true;
    
    // reset double tap automatically on a following update
    public static boolean ST_NEED_AUTO_RESET_DT = true;
    
    // pixels correction
    public static int ST_CORRECT_PRESSED = 10;
    public static int ST_CORRECT_DOUBLE_TAP = 40;

    // REFERENCED INTERNALS
    private static int stDX = 0;
    private static int stDY = 0;
    private static int stLastDX;
    private static int stLastDY;
    
    /**
     * Inertial scroll speed, set on release from the drag velocity and cut to 7/8 each frame with
     * integer division, for example 40, 35, 30, 26, until it reaches 0.
     */
    public static int stSpeedX;
    public static int stSpeedY;
    
    /**
     * Drag velocity: each dragged frame adds the delta and keeps v - v/3. A steady move right of 9
     * pixels gives deltas of -9 and velocities of -6, -10, -13.
     */
    public static int stVelX = 0;
    public static int stVelY = 0;

    /**
     * -1 after a release until the next press records the frame time.
     */
    private static long stPressTime;
    
    public static long stTime = 0;
    private static int stDTPressX;
    private static int stDTPressY;
    /**
     * -1 when no double tap is pending; checkDoubleTap sets 0, so the first getParam keeps the
     * flag and the second clears it.
     */
    private static int stDTDelay = -1;
    private static int stPressX;
    private static int stPressY;
    private static boolean stDragged = false;
    private static long stCurrTime;
    public  static boolean stDoubleTap = false;
    

    /**
     * Called for each raw event and merged by what is still pending. After a pending press, a drag
     * under ST_CORRECT_PRESSED pixels on both axes is dropped; with the default 10, a move of
     * (6,9) is ignored but (6,10) is taken. A taken drag over a pending press stays a press, so
     * getParam still sees it, and a press over a pending drag stays a drag.
     */
    public static final void setNewState(int stX, int stY, int stState) {
        // These locals, like the parameters, shadow the static fields of the same names, so the
        // static deltas are untouched here.
        int stDX, stDY;
        switch (stCurrState) {
            case ST_PRESSED:
                // ignore small moves right after a press
                if (ST_NEED_CORRECT_PRESSED && stState == ST_DRAGGED) {
                    stDX = stX - stCurrX;
                    stDY = stY - stCurrY;
                    if (Math.abs(stDX) < ST_CORRECT_PRESSED
                            && Math.abs(stDY) < ST_CORRECT_PRESSED) {
                        break;
                    }
                }
                stCurrX = stX;
                stCurrY = stY;
                stCurrState = stState != ST_DRAGGED ? stState : ST_PRESSED;
                break;
            case ST_NONE:
                stCurrX = stX;
                stCurrY = stY;
                stCurrState = stState;
                break;
            case ST_AFTER_PRESSED:
                // ignore small moves right after a press
                if (ST_NEED_CORRECT_PRESSED && stState == ST_DRAGGED) {
                    stDX = stX - stCurrX;
                    stDY = stY - stCurrY;
                    if (Math.abs(stDX) < ST_CORRECT_PRESSED
                            && Math.abs(stDY) < ST_CORRECT_PRESSED) {
                        break;
                    }
                }
                stCurrX = stX;
                stCurrY = stY;
                stCurrState = stState;
                break;
            // A release not yet consumed is replaced, and a drag then counts as a new press.
            case ST_RELEASED:
                stCurrX = stX;
                stCurrY = stY;
                stCurrState = stState != ST_DRAGGED ? stState : ST_PRESSED;
                break;
            case ST_DRAGGED:
                stCurrX = stX;
                stCurrY = stY;
                if (stState == ST_PRESSED) {
                    stCurrState = ST_DRAGGED;
                } else {
                    stCurrState = stState;
                }

                break;
        }
    }
    
    /**
     * Updates stylus params from the events passed to setNewState;
     * call once per cycle iteration.
     */
    public static final void getStylusParam() {
        stCurrTime = System.currentTimeMillis();
        getParam();
        if (ST_NEED_SMOOTH_SCROLL) {
            smoothScroll();
        }
    }

    private static final void getParam() {
        if (ST_NEED_AUTO_RESET_DT && stDTDelay != -1) {
            if (stDTDelay > 0) {
                stDTDelay = -1;
                stDoubleTap = false;
            } else {
                stDTDelay++;
            }
        }
        // While touching, the deltas are the old position minus the new one; stX 100 then stCurrX
        // 112 gives stDX -12. After a release both positions jump to the pending one and the
        // deltas keep their old values.
        if (stState != ST_RELEASED) {
            stLastX = stX;
            stLastY = stY;
            stLastDX = stDX;
            stLastDY = stDY;
            stDX = stLastX - stCurrX;
            stDY = stLastY - stCurrY;
            stX = stCurrX;
            stY = stCurrY;
        } else {
            stX = stCurrX;
            stY = stCurrY;
            stLastX = stX;
            stLastY = stY;
        }

        // A pending state of none or after-pressed means no new event since the last call.
        if (stCurrState != ST_NONE && stCurrState != ST_AFTER_PRESSED) {
            // update params
            stLastState = stState;
            switch (stCurrState) {
                case ST_PRESSED:
                    stVelX = stVelY = 0;
                    stState = ST_PRESSED;
                    break;
                case ST_DRAGGED:
                    stState = ST_DRAGGED;
                    stVelX += stDX;
                    stVelY += stDY;
                    stVelX = stVelX - (stVelX / 3);
                    stVelY = stVelY - (stVelY / 3);
                    break;
                case ST_RELEASED:
                    stState = ST_RELEASED;
                    break;
                default:
                    break;
            }
            // A consumed release leaves nothing pending; a consumed press becomes after-pressed,
            // so it is reported once while small drags stay filtered.
            if (stCurrState == ST_RELEASED) {
                stCurrState = ST_NONE;
            }
            if (stCurrState == ST_PRESSED) {
                stCurrState = ST_AFTER_PRESSED;
            }
        } else {
            // With no new event after a release, stLastState also becomes released, so isReleased
            // is true for exactly one getParam call.
            if (stState == ST_RELEASED) {
                stLastState = stState;
            }
        }
    }
    
    /**
     * Call on each press. A second press within 300 ms and under ST_CORRECT_DOUBLE_TAP pixels on
     * both axes sets stDoubleTap; presses at (100,100) and (130,120) 200 ms apart match with the
     * default 40. Time and place are stored after either outcome, so a third quick tap is compared
     * with the second, and smoothScroll also reads stTime.
     */
    public static final void checkDoubleTap(int x, int y) {
        // get time mls
        if ((System.currentTimeMillis() - stTime) < 300 && Math.abs(stDTPressX - x) < ST_CORRECT_DOUBLE_TAP
                && Math.abs(stDTPressY - y) < ST_CORRECT_DOUBLE_TAP) {
            stTime = 0;
            stDTDelay = 0;
            stDoubleTap = true;
        } else {
            stDoubleTap = false;
            stDTDelay = -1;
        }
        stTime = System.currentTimeMillis();
        stDTPressX = x;
        stDTPressY = y;
    }

    /**
     * Decays the scroll speed and starts or stops inertial scrolling.
     */
    private static final void smoothScroll() {
        if (stSpeedX != 0) {
            stSpeedX = (stSpeedX * 7) / 8;
        }
        if (stSpeedY != 0) {
            stSpeedY = (stSpeedY * 7) / 8;
        }
        if (isPressed()) {
            stDragged = false;
            stPressX = stX;
            stPressY = stY;
            if (stPressTime == -1) {
                stPressTime = stCurrTime;
            }
            // A press stops an inertial scroll only when more than 70 ms have passed since stTime,
            // the time of the last checkDoubleTap call.
            if (smoothScrollNotEnded() && (stCurrTime - stTime) > 70) {
                stSpeedY = 0;
                stSpeedX = 0;
            }
        } else if (isDragged()) {
            stDragged = true;
            stSpeedY = 0;
            stSpeedX = 0;
        } else if (isReleased()) {
            // Inertia follows only a drag: the velocity is added to the remaining speed, and if
            // both axes stay under 15 the scroll is dropped, so (-13, 4) gives none but (-20, 4)
            // scrolls.
            if (stDragged) {
                stSpeedX += stVelX;
                stSpeedY += stVelY;
                if (Math.abs(stSpeedX) < 15 && Math.abs(stSpeedY) < 15) {
                    stSpeedX = stSpeedY = 0;
                }
            } else {
                stSpeedX = stSpeedY = 0;
            }
            stPressTime = -1;
        }
    }

    /**
     * True when the last press point lies strictly inside the rectangle; points on its edges do
     * not count.
     */
    public static final boolean smoothScrollInRect(int resX, int resY,
            int resW, int resH) {
        return stPressX < resX + resW && resX < stPressX
                && stPressY < (resY + resH) && resY < stPressY;
    }

    public static final boolean smoothScrollNotEnded() {
        return stSpeedX != 0 || stSpeedY != 0;
    }

    public static final boolean smoothScrollYNotEnded() {
        return stSpeedY != 0;
    }

    public static final boolean smoothScrollXNotEnded() {
        return stSpeedX != 0;
    }

    public static final boolean isPressed() {
        return stState == ST_PRESSED;
    }

    public static final boolean isDragged() {
        return stState == ST_DRAGGED;
    }

    public static final boolean isReleased() {
        return stState == ST_RELEASED && stLastState != ST_RELEASED;
    }

    public static final boolean isNotOnTheScreen() {
        return stState == ST_RELEASED;
    }
    
    public static final boolean isDoubleTap() {
        return stDoubleTap;
    }
    
    public static final void resetDoubleTap() {
        stDoubleTap = false;
    }
    
    

    ///// custom media specific methods
    public static String getXProperty(String name) {
        String ret_val = null;
        
        try {
            String str = Game.translate(name);
            
            ret_val = Ugc.UTFBytes2String(ImagePack.hexToBytes(str, 65, false), false);
        } catch (Exception e) {
        }

        return ret_val;
    }    
}
