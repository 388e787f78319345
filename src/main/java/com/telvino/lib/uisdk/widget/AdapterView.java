/*
 * Abstract base over Android's AdapterView for lists that handle D-pad keys before their container
 * does. Each subclass must report its focused child, say whether it consumed key down and key up,
 * and handle onChildFocused given a focus flag and a keyCode.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * 放在FocusManagerLayout中的列表类控件：由它自己先处理方向键并给出其中的焦点子元素
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return 获得焦点的子元素
     */
    public abstract View getFocusedView();

    /**
     * @return true 按键由列表处理（列表内移动焦点）
     */
    public abstract boolean preOnKeyDown(int keyCode, KeyEvent event);

    public abstract boolean preOnKeyUp(int keyCode, KeyEvent event);

    public abstract void onChildFocused(boolean hasFocus, int keyCode);
}
