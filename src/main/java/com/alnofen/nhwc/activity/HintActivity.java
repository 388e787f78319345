/*
 * Only shows the activity_hint layout; Back uses the default Activity handling, which finishes it.
 */
package com.alnofen.nhwc.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alnofen.nhwc.R;

/**
 * 玩法说明，按返回键回到菜单
 */
public class HintActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);
    }
}
