/*
 * Runs the home screen: on creation it opens a hint screen on first launch, passes the version
 * name and MAC address to Constant, builds a focus-animated horizontal tile list, prepares looping
 * background music and a click sound, starts UpdateService and asks the server for update info.
 * The lifecycle callbacks share mContinue with the airplane animator so the flying view only moves
 * while the activity is in the foreground. The update response compares remote and local version
 * names and opens UpdateActivity only once the downloaded apk file exists. Back must be pressed
 * twice within three seconds to exit, and menu reopens the hint screen.
 */
package com.alnofen.nhwc.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvino.lib.uisdk.Interpolator.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusAnimationSetter;
import com.telvino.lib.uisdk.focus.FocusDrawManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.alnofen.nhwc.R;
import com.alnofen.nhwc.bean.ApkUpdateInfo;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.upgrademodule.ApkUpdateParser;
import com.alnofen.nhwc.upgrademodule.StringRequest;
import com.alnofen.nhwc.upgrademodule.requestmanager.RequestManager;
import com.alnofen.nhwc.upgrademodule.service.UpdateService;
import com.alnofen.nhwc.util.SizeUtil;
import com.alnofen.nhwc.widget.HorizontalScrollView.HorizontalListAdapter;
import com.alnofen.nhwc.widget.HorizontalScrollView.HorizontalScrollListView;
import com.alnofen.nhwc.widget.HorizontalScrollView.PageDataModule;
import com.lib.tc.imgcache.ImgConfig;
import com.lib.tc.imgcache.ImgManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private HorizontalScrollListView mScrollView;
    private int mFocusPosition;
    private Handler mHandler = new Handler();
    private View mAirPlane;
    private MediaPlayer mPlayer;
    /**
     * Gate for the airplane update listener: set true in onCreate and onResume and false in
     * onPause, so frames that arrive while paused leave the view where it is.
     */
    private boolean mContinue;
    private boolean mStop;

    private static final int QUICK_START = 0;
    private static final int IDIOM = 1;
    private static final int SURPRISE = 2;
    private int mLastFocusPosition;
    private SoundPool mSoundPool;
    private int mSoundId;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast because now minus 0 exceeds 3000.
     */
    private long mLastOnKeyBack;
    /**
     * Kept so that a new run can cancel the previous animator first and onDestroy can stop the
     * infinite repeat.
     */
    private ValueAnimator mAirPlaneAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tryShowTips();
        Constant.setVersionName(getVersionName(), getMacAddress());
        Intent intent = new Intent(MainActivity.this, UpdateService.class);
        // initView schedules an airplane run after 300 ms and onResume starts one too, but
        // doAirPlaneAnima cancels any earlier animator, so at most one keeps moving the view.
        initView();
        initPlayer();
        startService(intent);
        mContinue = true;
        checkUpdate();
    }

    /**
     * The "isFirstIn" flag defaults to true, so only the first launch opens HintActivity. The flag
     * is then written false with apply, which saves asynchronously, and later launches skip the
     * hint.
     */
    private void tryShowTips() {
        SharedPreferences preferences = getSharedPreferences("nhwc", MODE_PRIVATE);
        boolean isFirstStart = preferences.getBoolean("isFirstIn", true);
        if (isFirstStart) {
            Intent intent = new Intent(this, HintActivity.class);
            startActivity(intent);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstIn", false);
            editor.apply();
        }
    }

    /**
     * Returns whatever the Wi-Fi connection info reports. That value is handed to Constant in
     * onCreate together with the version name.
     */
    private String getMacAddress(){
        WifiManager wifiMng = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMng.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * MediaPlayer.create returns an already prepared player, so start can be called directly from
     * onResume. The SoundPool allows two simultaneous streams, and the choose sound loads
     * asynchronously into mSoundId.
     */
    private void initPlayer() {
        mPlayer = MediaPlayer.create(this, R.raw.backgroundmusic);
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        mSoundId = mSoundPool.load(this, R.raw.choose, 1);
        mPlayer.setLooping(true);
    }

    /**
     * Called from each onResume, so playback continues from the point where onPause paused it.
     */
    private void playBackGroundMusic() {
        mPlayer.start();
    }

    /**
     * Returns an empty string if the package lookup fails; the result is also printed to standard
     * output.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println("main version" + versionName);
        return versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        playBackGroundMusic();
        MobclickAgent.onResume(this);
        mContinue = true;
        // Each resume restarts the airplane from its starting position, because doAirPlaneAnima
        // always builds a new animator.
        doAirPlaneAnima();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate covers the first start; this repeats the update check whenever the activity
        // comes back after being stopped.
        checkUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mContinue = false;
        // The player is paused only while it is actually playing, so a later start in onResume
        // resumes the same track.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    /**
     * The thread only enqueues the request; the result arrives later in mRequestListener or
     * mRequestErrorListener through the shared queue from RequestManager.
     */
    private void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestQueue requestQueue = RequestManager.getInstance(MainActivity.this);
                StringRequest stringRequest = new StringRequest(Constant.HOST_URL, mRequestListener, mRequestErrorListener);
                System.out.println("main checkUpdate" + Constant.HOST_URL);
                requestQueue.add(stringRequest);
            }
        }).start();
    }

    /**
     * Both version names are lower-cased and compared for plain equality, not order. For example,
     * local "1.2" against remote "1.3", or against remote "1.1", counts as different, while an
     * empty remote version never triggers anything. The update screen still opens only if the apk
     * file is already on external storage, and it receives the server's newContent text.
     */
    Response.Listener<String> mRequestListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            System.out.println("main checkUpdate content" + response);
            ApkUpdateParser parser = ApkUpdateParser.getInstance();
            ApkUpdateInfo apkinfo = parser.parseUpdateInfo(response);
            try {
                String localVerCode = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName.toLowerCase();
                System.out.println("main checkUpdate localVerCode" + localVerCode);
                String remoteVerCode = apkinfo.getData().getApkVersion().toLowerCase();
                System.out.println("main checkUpdate remoteVercode" + remoteVerCode);
                if (!remoteVerCode.equals("") && !remoteVerCode.equals(localVerCode)) {
                    // Only offer the update once the service has finished downloading the apk
                    File file = new File(Environment.getExternalStorageDirectory() + Constant.NEW_APK_PATH);
                    System.out.println("main checkUpdate file   " + file + "  " + file.exists() + file.length());
                    if (file.exists()) {
                        Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                        intent.putExtra("newContent", apkinfo.getData().getNewContent());
                        startActivity(intent);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A failed request is only logged; there is no retry until the next onRestart or onCreate.
     */
    Response.ErrorListener mRequestErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                System.out.println("main download error " + error);
            }

        }
    };

    /**
     * The animator is cancelled first so its update listener stops touching mAirPlane. The sound
     * pool and player are then released, and the player is stopped beforehand if it is still
     * playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAirPlaneAnimator != null) {
            mAirPlaneAnimator.cancel();
        }
        mSoundPool.release();
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
    }

    private void initView() {
        // Sets up the image cache with 50 MB each for disc and memory and 20-pixel rounded corners
        // before the adapter starts loading tiles.
        ImgManager.getInstance().init(this, new ImgConfig.Builder()
                .roundPixels(20)
                .discCacheSize(50 * 1024 * 1024)
                .memoryCacheSize(50 * 1024 * 1024)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build());
        // Scales 40 through SizeUtil.convertIn and uses the same value for both the horizontal and
        // vertical gaps.
        int horizontalGap = SizeUtil.convertIn(40);
        FocusManagerLayout focusManagerLayout = (FocusManagerLayout) findViewById(R.id.music_focusmanager);
        Interpolator fadeInOutInterpolator = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);
        Interpolator fadeOutInterpolator = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1f);
        focusManagerLayout.setFlags(FocusDrawManager.FLAG_DRAW_MODE_ITEM | FocusDrawManager.FLAG_MODE_INTERPOLATED_TIME);
        FocusAnimationSetter animationSetter = new FocusAnimationSetter(
                12, 200, 1.2f, 1.2f, 0.0f, 1.0f, fadeOutInterpolator,
                fadeInOutInterpolator);

        focusManagerLayout.setAnimationSetter(animationSetter);

        Drawable drawable = getResources().getDrawable(R.drawable.tiles_selected_shadow);
        FocusDrawable focusDrawable = new FocusDrawable(drawable);
        focusManagerLayout.setFocusDrawable(focusDrawable);

        mScrollView = (HorizontalScrollListView) findViewById(R.id.scroll_listView);

        mScrollView.setHorizontalGap(horizontalGap);
        mScrollView.setVerticalGap(horizontalGap);
        mScrollView.setSmoothScrollOneFrameDelta(184);
        mScrollView.setClipChildren(false);

        // Builds a single page of 20 entries: the first entry is 1 and the other 19 are
        // TYPE_SIZE_SMALL.
        List<PageDataModule> groups = new ArrayList<PageDataModule>();
        List<Integer> listData = new ArrayList<Integer>();
        for (int i = 0; i < 20; i++) {
            if (i == 0) {
                listData.add(1);
            } else {
                listData.add(HorizontalScrollListView.TYPE_SIZE_SMALL);
            }
        }
        groups.add(new PageDataModule("1", 11, listData));
        HorizontalListAdapter adapter = new HorizontalListAdapter(groups, this);
        // Universal Image Loader's disc and memory caches are emptied on every creation, before
        // the adapter is attached.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
        mScrollView.setAdapter(adapter);
        // Plays the click sound at half rate and passes the clicked list position to
        // GuessSomethingActivity as "type".
        mScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSoundPool.play(mSoundId, 5, 5, 1, 0, 0.5f);
                Intent intent = new Intent(MainActivity.this, GuessSomethingActivity.class);
                intent.putExtra("type", position);
                startActivity(intent);
            }
        });
        mAirPlane = findViewById(R.id.iv_airplane);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doAirPlaneAnima();
            }
        }, 300);
        adaptViewSpec();
    }

    /**
     * Moves the airplane's left margin linearly from convertIn(1920) down to convertIn(-700) over
     * 10 seconds and repeats indefinitely. Each frame builds fresh layout params with a 108 by 51
     * size and a top margin of 143, using the animated value as the left margin.
     */
    private void doAirPlaneAnima() {
        if (mAirPlaneAnimator != null) {
            mAirPlaneAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(SizeUtil.convertIn(1920), SizeUtil.convertIn(-700));
        valueAnimator.setInterpolator(new LinearInterpolator());//线性变化
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (int) animation.getAnimatedValue();
                if (mContinue) {
                    mAirPlane.setLayoutParams(getRelativeLayoutLp(108, 51, current, 143, 0, 0));
                }

            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAirPlaneAnimator = valueAnimator;
        valueAnimator.setDuration(10 * 1000).start();
    }

    /**
     * The scroll view margins are raw pixels of 100, 100 and 266, not passed through SizeUtil. The
     * airplane gets the same starting params that doAirPlaneAnima's first frame uses.
     */
    private void adaptViewSpec() {
        FrameLayout.LayoutParams scrLayoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        scrLayoutParams.leftMargin = 100;
        scrLayoutParams.rightMargin = 100;
        scrLayoutParams.topMargin = 266;
        mScrollView.setLayoutParams(scrLayoutParams);
        mAirPlane.setLayoutParams(getRelativeLayoutLp(108, 51, 1920, 143, 0, 0));
    }

    /**
     * Every argument is scaled through SizeUtil.convertIn. For example, (108, 51, 1920, 143, 0, 0)
     * gives a convertIn(108) by convertIn(51) view with a left margin of convertIn(1920) and a top
     * margin of convertIn(143).
     */
    private RelativeLayout.LayoutParams getRelativeLayoutLp(int width, int height, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(SizeUtil.convertIn(width), SizeUtil.convertIn(height));
        relativeLayoutParams.setMargins(SizeUtil.convertIn(l), SizeUtil.convertIn(t), SizeUtil.convertIn(r), SizeUtil.convertIn(b));
        return relativeLayoutParams;
    }

    public static final int TYPE_QUICK_START = 3;
    public static final int  TYPE_IDIOM = 4;
    public static final int TYPE_SURPRISE = 5;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only ACTION_DOWN events are handled here; any other action returns false without calling
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // Example: a press at 10000 ms with the last toast at 0 shows the toast and
                    // records 10000. A press at 12000 is within 3000 ms and finishes the activity,
                    // while a press at 14000 would show the toast again.
                    long now = System.currentTimeMillis();
                    if (now - mLastOnKeyBack > 3 * 1000) {
                        Toast.makeText(getApplicationContext(), "再次按返回键退出你划我猜App", Toast.LENGTH_SHORT ).show();
                        mLastOnKeyBack = now;
                    } else {
                        this.finish();
                    }
                    result = true;
                    break;
               case KeyEvent.KEYCODE_MENU:
                    // The menu key plays the same click sound as a tile click and reopens the hint
                    // screen, regardless of the first-launch flag.
                    mSoundPool.play(mSoundId, 5, 5, 1, 0, 0.5f);
                    Intent intent = new Intent(MainActivity.this, HintActivity.class);
                    startActivity(intent);

                    result = true;
                    break;
                default:
                    // All other keys keep the default AppCompatActivity handling.
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        else
        {
            result = false;
        }
        return result;

    }
}
