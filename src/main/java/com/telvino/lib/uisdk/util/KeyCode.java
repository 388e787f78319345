package com.telvino.lib.uisdk.util;

import android.view.KeyEvent;

/**
 * <p/>
 * key event
 */
public class KeyCode {
    public static final int OK = 66;
    public static final int MENU = 82; 
    public static final int BACK = 4;
    public static final int HOME = 3;
    private static final int ESCAPE = 111;
    public static final int UP = 19;
    public static final int DOWN = 20;
    public static final int LEFT = 21;
    public static final int RIGHT = 22;
    public static final int VOLUME_UP = 24;
    public static final int VOLUME_DOWN = 25;
    public static final int UNKNOWN = 0;

    /**
     * get remote key code
     *
     * @param event event
     * @return input int
     */
    public static int getKeyCode(KeyEvent event) {
        int tmpKeyCode = event.getKeyCode();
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
