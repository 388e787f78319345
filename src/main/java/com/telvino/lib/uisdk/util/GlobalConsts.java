/*
 * Turns D-pad key codes into the focus directions FocusFinder takes. With NO_ID, the distance rule
 * and the prefocus lookup find nothing, but the view-tree rule treats it as backward, like LEFT.
 */
package com.telvino.lib.uisdk.util;

import android.view.KeyEvent;
import android.view.View;

public class GlobalConsts {

    /**
     * @return 方向键对应的焦点查找方向，其他按键返回 {@link View#NO_ID}
     */
    public static int getFocusDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                return View.NO_ID;
        }
    }
}
