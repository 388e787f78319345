/*
 * Shows an update screen whose description text comes from the launching intent's "newContent"
 * extra, with the image and text sized through SizeUtil conversions. On a D-pad center press it
 * looks for the downloaded APK at a fixed path under external storage. It hands that file to
 * AdbInstaller only when the archive matches this app's package and signatures, then closes the
 * screen either way. Analytics sessions are tracked in onResume and onPause.
 */
package com.alnofen.nhwc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnofen.nhwc.R;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.upgrademodule.AdbInstaller;
import com.alnofen.nhwc.util.SizeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class UpdateActivity extends Activity {

    private String mNewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Intent intent = getIntent();
        // The empty default covers a missing intent, but getStringExtra still returns null when
        // the extra is absent.
        mNewContent = "";
        if (intent != null) {
            mNewContent = intent.getStringExtra("newContent");
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        ImageView ivUpdate = (ImageView) findViewById(R.id.iv_update);
        TextView tvUpdateDesc = (TextView) findViewById(R.id.tv_updatedesc);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SizeUtil.convertIn(618), SizeUtil.convertIn(438));
        ivUpdate.setLayoutParams(lp);

        // The text box fits inside the 618x438 image: 46+526=572 wide and 230+115=345 tall, in the
        // same units before conversion.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtil.convertIn(526), SizeUtil.convertIn(115));
        layoutParams.setMargins(SizeUtil.convertIn(46), SizeUtil.convertIn(230), 0, 0);
        tvUpdateDesc.setLayoutParams(layoutParams);
        tvUpdateDesc.setText(mNewContent);
    }

    /**
     * Returns false when the archive can't be parsed, names another package, or this app can't be
     * looked up; otherwise both signature arrays must match element by element in order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    File file = new File(Environment.getExternalStorageDirectory() + Constant.NEW_APK_PATH);
                    System.out.println("main download "+ file);
                    // The install is skipped silently on a signature mismatch, and finish still
                    // runs, so the screen just closes.
                    if (isSignedLikeThisApp(file)) {
                        AdbInstaller.getInstance().install(this, file);
                    }
                    finish();
                    result = true;
                    break;
               default:
                    // Keys other than center, such as back, get the default Activity handling.
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        } else {
            result = false;
        }
        return result;
    }
}
