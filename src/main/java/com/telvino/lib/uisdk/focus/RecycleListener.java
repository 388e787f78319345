/*
 * Hooks a list child gets when it is recycled and when it is shown again.
 */
package com.telvino.lib.uisdk.focus;

/**
 * 列表子元素被回收与重新显示时的回调
 */
public interface RecycleListener {

    void onRecycle();

    void onShow();
}
