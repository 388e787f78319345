/*
 * Maps raw Android key events onto a small set of remote-control key constants, most of them equal
 * to the platform's own KeyEvent codes. getKeyCode folds the enter/centre pair into OK and the
 * escape/back pair into BACK, and passes every other code through unchanged.
 */
package com.telvino.lib.uisdk.util;

import android.view.KeyEvent;

/**
 * <p/>
 * key event
 */
public class KeyCode {
    public static final int OK = KeyEvent.KEYCODE_ENTER;
    public static final int MENU = KeyEvent.KEYCODE_MENU; 
    public static final int BACK = KeyEvent.KEYCODE_BACK;
    public static final int HOME = KeyEvent.KEYCODE_HOME;
    private static final int ESCAPE = KeyEvent.KEYCODE_ESCAPE;
    public static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    public static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    public static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    public static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    public static final int VOLUME_UP = KeyEvent.KEYCODE_VOLUME_UP;
    public static final int VOLUME_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;
    public static final int UNKNOWN = KeyEvent.KEYCODE_UNKNOWN;

    /**
     * get remote key code
     *
     * @param event event
     * @return input int
     */
    public static int getKeyCode(KeyEvent event) {
        int tmpKeyCode = event.getKeyCode();
        // Example: a KEYCODE_DPAD_CENTER press returns OK, which equals KEYCODE_ENTER, so callers
        // compare against OK alone; KEYCODE_VOLUME_UP is returned as is and matches VOLUME_UP.
        switch (tmpKeyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                tmpKeyCode = OK;
                break;

            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                tmpKeyCode = BACK;
                break;

            default:
                break;
        }
        return tmpKeyCode;
    }
}
