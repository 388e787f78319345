/*
 * Runs one timed guessing round on a D-pad driven screen: it loads a word list chosen by the
 * intent's "type" index, plays a 4-second ready countdown, runs a 90-second game, then shows a
 * score screen with "another round" and "back" choices. A single Handler runnable ticks about once
 * a second and decrements mRemainTime. The other methods key off that shared counter: 94 to 91
 * drive the countdown images, 90 starts the game, 0 ends it, and -1 means the score screen is
 * showing. onKeyDown reads the same counter to decide whether a key counts as pass or correct, or
 * as navigation on the score screen. restart resets the state and calls timerGoing again, while
 * onDestroy stops the tick and releases the audio players.
 */
package com.alnofen.nhwc.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.alnofen.nhwc.R;
import com.alnofen.nhwc.adapter.MyAdapter;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.datahelper.LibraryHelper;
import com.alnofen.nhwc.util.SizeUtil;
import com.alnofen.nhwc.widget.TListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuessSomethingActivity extends AppCompatActivity {

    private TListView mLv;
    private ImageView mIvReady;
    private ImageView mIvIndicator;
    private RoundCornerProgressBar mProgress;
    private TextView mTvRemainTime;
    private RelativeLayout mRlPad;
    private TextView mTitle;
    private RelativeLayout mRlContent;
    private ImageView mCountScore;
    private LottieAnimationView mLottieView;
    private TextView mTvScore;
    private View mIvAnotherRound;
    private View mIvBackToLauncher;
    private LottieAnimationView mAnimationViewCount;
    private TextView mTvScore1;

    private Handler mHandler;
    //游戏时长90秒，准备倒计时4秒，共94秒
    private int mRemainTime = 94;
    private MyAdapter mAdapter;
    private int mType;
    private ArrayList<String> mShowItems;
    private Runnable mRunnable;
    private int mScore;
    /**
     * True while "another round" is the focused score-screen choice; false while "back" is
     * focused.
     */
    private boolean mContinuePlay = true;
    /**
     * Time of the last accepted correct answer, used to ignore repeats within 3 seconds.
     */
    private long mLastCorrectTime;
    /**
     * Time of the last accepted pass, used to ignore repeats within 300 ms.
     */
    private long mLastSoundTime;
    private MediaPlayer mPlayer;
    private MediaPlayer mCount10Player;
    private SoundPool mSoundPool;
    private int mCountId;
    private int mCount10Id;
    private int mBingoId;
    private int mPassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_something);
        init();
        initPlayer();

    }

    /**
     * The looping background track and the 10-second countdown clip use MediaPlayer. Short effects
     * are preloaded into a SoundPool so they can play without delay; the ids it returns are what
     * onKeyDown and the tick pass to play().
     */
    private void initPlayer() {
        mPlayer = MediaPlayer.create(this,R.raw.ingame);
        mPlayer.setLooping(true);
        mCount10Player = MediaPlayer.create(this, R.raw.count10);
        mSoundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,5);
        mCountId = mSoundPool.load(this, R.raw.count, 1);
        mCount10Id = mSoundPool.load(this, R.raw.count10, 1);
        mBingoId = mSoundPool.load(this, R.raw.bingo, 1);
        mPassId = mSoundPool.load(this, R.raw.pass, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("开始播放");
        MobclickAgent.onResume(this);      //统计时长
        // The tick starts the music when the counter is at 90 and then drops it to 89, so this
        // condition resumes the music only after the game has begun.
        if (mPlayer != null && mRemainTime < 90) {
            mPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);      //统计时长
        // autoPause pauses every active SoundPool stream at once.
        mSoundPool.autoPause();
        if(mPlayer != null && mPlayer.isPlaying()){
            mPlayer.pause();
        }
    }

    private void init() {
        mHandler = new Handler();
        // The index defaults to 0. It selects both the word library here and the title in
        // adaptGameType, so a value outside either array throws an index exception.
        mType = getIntent().getIntExtra("type", 0);
        initData();
        initView();
        // Init order matters: the data must exist before the adapter is built, and the views must
        // exist before the tick touches them.
        timerGoing();
    }

    private void initData() {
        LibraryHelper dataHelper = LibraryHelper.getInstance(this);
        // Also called by restart, so every new round rebuilds the list from a fresh library query.
        mShowItems = dataHelper.getLibrary(LibraryHelper.ThesaurusLibrary.values()[mType]);
    }

    private void initView() {
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        mRlPad = (RelativeLayout) findViewById(R.id.rl_pad);
        mProgress = (RoundCornerProgressBar) findViewById(R.id.rp_progress);
        mTvRemainTime = (TextView) findViewById(R.id.tv_remaintime);
        mIvIndicator = (ImageView) findViewById(R.id.iv_indicator);
        mIvReady = (ImageView) findViewById(R.id.iv_ready);
        mLv = (TListView) findViewById(R.id.lv);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mCountScore = (ImageView) findViewById(R.id.iv_score);
        mLottieView = (LottieAnimationView) findViewById(R.id.animation_view);
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mIvAnotherRound = findViewById(R.id.iv_anotherround);
        mIvBackToLauncher = findViewById(R.id.iv_backtolancher);
        mAnimationViewCount = (LottieAnimationView) findViewById(R.id.animation_view_count);
        mTvScore1 = (TextView) findViewById(R.id.tv_score1);
        mAdapter = new MyAdapter(mShowItems, this);
        mLv.setAdapter(mAdapter);
        // The word list stays hidden through the countdown; startGame reveals it.
        mLv.setVisibility(View.GONE);
        adaptViewSpec();
        hideFinalScore();
        adaptGameType();
    }

    /**
     * Restores the in-game layout and is the inverse of showFinalScore. The celebration animation
     * is cancelled so it does not keep running behind the game screen.
     */
    private void hideFinalScore() {
        mLottieView.cancelAnimation();
        mLottieView.setVisibility(View.GONE);
        mCountScore.setVisibility(View.GONE);
        mTvScore.setVisibility(View.GONE);
        mIvBackToLauncher.setVisibility(View.GONE);
        mIvAnotherRound.setVisibility(View.GONE);
        mTvScore1.setVisibility(View.VISIBLE);
        mTvRemainTime.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mRlPad.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mIvIndicator.setVisibility(View.VISIBLE);
        mRlContent.setBackgroundResource(R.drawable.background_surprise);
    }

    /**
     * The first tick fires 1 s after startTime, and each later tick aims at startTime plus a whole
     * number of seconds rather than just waiting 1 s, so handler lateness does not build up over
     * the 94 ticks.
     */
    private void timerGoing() {
        hideFinalScore();
        final long startTime = System.currentTimeMillis();
        mIvReady.setImageResource(R.drawable.ready);
        mIvReady.setVisibility(View.VISIBLE);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The tick that finds -1 shows the score and does not reschedule, so the timer
                // stops here. It is reached one tick after timeUp, so the stop image stays up for
                // about a second first.
                if (mRemainTime == -1) {
                    if (mScore > 9) {
                        mTvScore.setText(mScore + "");
                    } else {
                        mTvScore.setText("0" + mScore);
                    }
                    System.out.println("改变" + mScore);

                    mIvReady.setVisibility(View.GONE);
                    showFinalScore();
                } else {
                    // setClock prints nothing at 0, so the final "00:00" is set here explicitly.
                    if (mRemainTime == 0) {
                        mTvRemainTime.setText("00:00");
                        timeUp();
                    }
                    if (mRemainTime == 94) {
                        mIvReady.setImageResource(R.drawable.ready);
                    }
                    if (mRemainTime == 93) {
                        mIvReady.setImageResource(R.drawable.three);
                        // The "three" image and the count sound come together on the second tick;
                        // the "ready" image has already been showing since timerGoing ran.
                        mSoundPool.play(mCountId,5,5,1,0,1);
                    }
                    if (mRemainTime == 92) {
                        mIvReady.setImageResource(R.drawable.two);
                    }
                    if (mRemainTime == 91) {
                        mIvReady.setImageResource(R.drawable.one);
                    }
                    if (mRemainTime == 90) {
                        // The counter drops to 89 right after this tick, so onKeyDown starts
                        // accepting answers from this moment.
                        startGame();
                        mPlayer.start();
                    }
                    if(mRemainTime == 10){
                        mCount10Player.start();
                    }
                    setClock();
                    // The decrement happens after the checks, so each value from 94 down to 0 is
                    // handled exactly once.
                    mRemainTime--;

                    long currentTime = System.currentTimeMillis();
                    // Drift is the time already used beyond the schedule. For example, when the
                    // first tick runs at 1012 ms, the counter is now 93, so dTime = 1012 - 1000 =
                    // 12 and the next delay is 988 ms, aiming again at 2000 ms.
                    long dTime = currentTime - startTime - (94 - mRemainTime) * 1000;
                    mHandler.postDelayed(this, 1000 - dTime);
                }
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * The medal image depends on the score: 0 gives score0, 1 to 4 give score1, 5 to 8 give
     * score2, and 9 or more give score3. The number itself was already written to mTvScore by the
     * tick.
     */
    private void showFinalScore() {
        mLottieView.playAnimation();
        mLottieView.setVisibility(View.VISIBLE);

        if (mScore == 0) {
            mCountScore.setImageResource(R.drawable.score0);
        } else if (mScore < 5) {
            mCountScore.setImageResource(R.drawable.score1);
        } else if (mScore < 9) {
            mCountScore.setImageResource(R.drawable.score2);
        } else {
            mCountScore.setImageResource(R.drawable.score3);
        }
        mRlContent.setBackgroundResource(R.drawable.scorebackground);
        mCountScore.setVisibility(View.VISIBLE);
        mTvScore.setVisibility(View.VISIBLE);
        mIvBackToLauncher.setVisibility(View.VISIBLE);
        mIvAnotherRound.setVisibility(View.VISIBLE);
        mTvRemainTime.setVisibility(View.GONE);
        mTvScore1.setVisibility(View.GONE);
        mRlPad.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mIvIndicator.setVisibility(View.GONE);
    }

    /**
     * Converts the remaining seconds to an m:ss label. For example, 75 gives time 15 and "01:15",
     * 60 gives "01:00", and 7 gives "00:07". Values above 90 (the countdown) and 0 or below leave
     * the text unchanged.
     */
    private void setClock() {
        if (mRemainTime >= 60 && mRemainTime <= 90) {
            int time = mRemainTime - 60;
            // A single-digit remainder gets a literal zero so seconds always take two places, e.g.
            // 63 gives "01:03".
            if (time < 10) {
                String format = String.format("01:0%d", time);
                mTvRemainTime.setText(format);
            } else {
                String format = String.format("01:%d", time);
                mTvRemainTime.setText(format);
            }
        } else if (mRemainTime<60 && mRemainTime>0){
            if (mRemainTime < 10) {
                String format = String.format("00:0%d", mRemainTime);
                mTvRemainTime.setText(format);
            } else {
                String format = String.format("00:%d", mRemainTime);
                mTvRemainTime.setText(format);
            }
        }

    }

    private void startGame() {
        mIvReady.setVisibility(View.GONE);
        mLv.setVisibility(View.VISIBLE);
        //实现进度条
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(90, 0);
        valueAnimator.setDuration(90 * 1000).setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mProgress.setProgress(animatedValue);
            }
        });
        valueAnimator.start();

        indicatorMove();
    }

    private void indicatorMove() {
        // Slides the indicator's left margin from 350 to 1500 design units in a straight line over
        // 90 s. The other values match the starting layout in adaptViewSpec, so only the
        // horizontal position changes.
        ValueAnimator animator = ValueAnimator.ofInt(350, 1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // New layout params are built on every frame, with each design value converted
                // through SizeUtil.convertIn.
                mIvIndicator.setLayoutParams(getRelativeLayoutLp(81, 81, value, 903, 360, 0));
            }
        });

        animator.setDuration(90 * 1000).start();
    }

    private void adaptGameType() {
        mRlPad.setBackgroundResource(R.drawable.questionpad_surprise);
        mRlContent.setBackgroundResource(R.drawable.background_surprise);
        mProgress.setProgressColor(Color.parseColor("#1b98f9"));
        mProgress.setSecondaryProgressColor(Color.parseColor("#98d0fc"));
        mIvIndicator.setImageResource(R.drawable.indicator_surprise);
        mTvRemainTime.setTextColor(Color.parseColor("#1b98f9"));
        mTitle.setText(Constant.titleNames[mType]);
    }

    /**
     * Every size and margin is given in design units and converted through SizeUtil.convertIn. For
     * mTvScore and mTvScore1, only the margins are set on their existing params, so the sizes and
     * rules from the layout file are kept.
     */
    private void adaptViewSpec() {
        mRlPad.setLayoutParams(getRelativeLayoutLp(1289, 675, 316, 163, 0, 0));
        mProgress.setLayoutParams(getRelativeLayoutLp(1200, 32, 360, 924, 360, 0));
        mTvRemainTime.setLayoutParams(getRelativeLayoutLp(142, 50, 889, 972, 889, 0));
        mIvIndicator.setLayoutParams(getRelativeLayoutLp(81, 81, 350, 903, 360, 0));
        // New params with no margins replace any margins this view had in the layout file.
        mIvReady.setLayoutParams(new RelativeLayout.LayoutParams(SizeUtil.convertIn(392), SizeUtil.convertIn(192)));

        mTvScore.setLayoutParams(getRelativeLayoutLp((RelativeLayout.LayoutParams) mTvScore.getLayoutParams(), 1004, 524, 0, 0));

        mCountScore.setLayoutParams(getRelativeLayoutLp(1025, 751, 446, 101, 0, 0));

        mTitle.setLayoutParams(getRelativeLayoutLp(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 361, 197, 0, 0));

        mIvAnotherRound.setLayoutParams(getRelativeLayoutLp(mIvAnotherRound, 316, 126, 571, 887, 0, 0));
        mIvAnotherRound.setPadding(SizeUtil.convertIn(20), SizeUtil.convertIn(6), SizeUtil.convertIn(20), SizeUtil.convertIn(37));

        mIvBackToLauncher.setLayoutParams(getRelativeLayoutLp(mIvBackToLauncher, 316, 126, 1026, 887, 0, 0));
        mIvBackToLauncher.setPadding(SizeUtil.convertIn(20), SizeUtil.convertIn(6), SizeUtil.convertIn(20), SizeUtil.convertIn(37));

        mAnimationViewCount.setLayoutParams(getRelativeLayoutLp(64, 120, 1752, 232, 0, 0));
        mTvScore1.setLayoutParams(getRelativeLayoutLp((RelativeLayout.LayoutParams) mTvScore1.getLayoutParams(), 1688, 299, 0, 0));
    }

    private RelativeLayout.LayoutParams getRelativeLayoutLp(int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SizeUtil.convertIn(width), SizeUtil.convertIn(height));
        layoutParams.setMargins(SizeUtil.convertIn(marginLeft), SizeUtil.convertIn(marginTop), SizeUtil.convertIn(marginRight), SizeUtil.convertIn(marginBottom));
        return layoutParams;
    }

    /**
     * Unlike the first overload, this one changes the view's existing params in place, so any
     * alignment rules they carry are kept. The cast throws if the view's params are not
     * RelativeLayout params.
     */
    private RelativeLayout.LayoutParams getRelativeLayoutLp(View target, int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        layoutParams.width = SizeUtil.convertIn(width);
        layoutParams.height = SizeUtil.convertIn(height);
        layoutParams.setMargins(SizeUtil.convertIn(marginLeft), SizeUtil.convertIn(marginTop), SizeUtil.convertIn(marginRight), SizeUtil.convertIn(marginBottom));
        return layoutParams;
    }

    /**
     * Only the margins change here, on the params passed in, which are modified and returned.
     */
    private RelativeLayout.LayoutParams getRelativeLayoutLp(RelativeLayout.LayoutParams layoutParams, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        layoutParams.setMargins(SizeUtil.convertIn(marginLeft), SizeUtil.convertIn(marginTop), SizeUtil.convertIn(marginRight), SizeUtil.convertIn(marginBottom));
        return layoutParams;
    }

    /**
     * Hiding the list here, before the counter reaches -1, is part of what stops answers from
     * being entered after time is up.
     */
    private void timeUp() {
        mIvReady.setImageResource(R.drawable.stop);
        mLv.setVisibility(View.GONE);
        mIvReady.setVisibility(View.VISIBLE);

        Toast.makeText(this, "时间到", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Setting -1 and removing the runnable means no further tick runs against the players
        // released below.
        mRemainTime = -1;
        mHandler.removeCallbacks(mRunnable);
        mSoundPool.release();
        super.onDestroy();
        if(mPlayer != null){
            if(mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
        }
        if(mCount10Player != null){
            if(mCount10Player.isPlaying()){
                mCount10Player.stop();
            }
            mCount10Player.release();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Answers count only while the counter is between 1 and 89. That excludes the countdown
        // and also the last second, after the tick that showed "00:01".
        if (mRemainTime < 90 && mRemainTime > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                long currentTime = System.currentTimeMillis();
                // A pass is ignored if it comes within 300 ms of the previous accepted one. Only
                // accepted presses play the sound and advance the list.
                if (currentTime - mLastSoundTime > 300) {
                    mLastSoundTime = currentTime;
                    mSoundPool.play(mPassId, 5, 5, 1, 0, 1);
                    mLv.onKeyDown(keyCode, event);
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                long currentTime = System.currentTimeMillis();
                // A correct answer is accepted at most once every 3 s. It adds a point, pulses the
                // score label, and moves to the next word by sending the list a DOWN key.
                if (currentTime - mLastCorrectTime > 3000) {
                    mScore++;
                    mAnimationViewCount.playAnimation();
                    //增加动画效果
                    startCountAnima();
                    mLastCorrectTime = currentTime;
                    mSoundPool.play(mBingoId, 5, 5, 1, 0, 1);
                    mLv.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, event);
                }
            }
        }
        // On the score screen, LEFT and RIGHT each act only when they change the focus, so
        // pressing the same side again does nothing.
        if (mRemainTime == -1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !mContinuePlay) {
                mIvAnotherRound.setBackgroundResource(R.drawable.focus);
                mIvBackToLauncher.setBackgroundResource(0);
                mContinuePlay = !mContinuePlay;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mContinuePlay) {
                mIvAnotherRound.setBackgroundResource(0);
                mIvBackToLauncher.setBackgroundResource(R.drawable.focus);
                mContinuePlay = !mContinuePlay;
            }
        }

        // Center confirms the focused choice: true in mContinuePlay replays the round, false
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && mRemainTime == -1) {
            if (mContinuePlay) {
                restart();
            } else {
                finish();
            }
        }
        // Every key is still passed to the superclass, so BACK and the other keys keep their
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scales the in-game score label to 1.28 and back over 750 ms. The label text is updated 310
     * ms after the start, while the label is enlarged, so the new number appears during the pulse
     * rather than before it.
     */
    private void startCountAnima() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mTvScore1, "scaleX", 1.0f, 1.28f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mTvScore1, "scaleY", 1.0f, 1.28f, 1.0f);

        animatorSet.setDuration(750);

        animatorSet.play(scaleX).with(scaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scores below 10 are zero-padded to two digits, e.g. 7 becomes "07" and
                        // 12 stays "12".
                        if (mScore > 9) {
                            mTvScore1.setText(mScore + "");
                        } else {
                            mTvScore1.setText("0" + mScore);
                        }
                    }
                },310);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void restart() {
        // Removing any pending tick before timerGoing posts a new runnable keeps two runnables
        // from decrementing the same counter.
        mHandler.removeCallbacks(mRunnable);
        mScore = 0;
        mTvScore1.setText("00");
        // These labels are set here because setClock and the progress animator only start writing
        // them once the counter reaches 90.
        mTvRemainTime.setText("01:30");
        mRemainTime = 94;
        // Moves the indicator back to its starting position. The previous round's animator has
        // already finished its 90 s run, so it does not override this.
        mIvIndicator.setLayoutParams(getRelativeLayoutLp(81, 81, 350, 903, 360, 0));
        mProgress.setProgress(0);

        initData();

        // A new adapter from the fresh data makes the list start again from its first item.
        mAdapter = new MyAdapter(mShowItems, this);
        mLv.setAdapter(mAdapter);

        timerGoing();
    }

}
