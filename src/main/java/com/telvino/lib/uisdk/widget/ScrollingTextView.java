/*
 * Draws a single line of text that, once started, slides left one pixel per frame when it is wider
 * than the space between the paddings, replacing TextView's own drawing in that case. start() and
 * finish() toggle the scroll state, and onDraw posts ScrollRunnable on each scrolling frame. The
 * runnable changes the shared offset mScrollX and invalidates, so drawing and the runnable drive
 * each other in a loop. Two copies of the text are drawn TEXT_DISTANCE apart so the loop joins up,
 * and optional edge fades are painted over them in the same offscreen layer. When not started,
 * overflowing text is shown ellipsized at the end.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    /**
     * Width in pixels of each fade rectangle; the gradient is stretched over 20 pixels, so at the
     * rectangle's inner edge it is only three quarters of the way to transparent.
     */
    private static final int FADE_LENGTH = 15;
    private static final int DELTA_X = -1;
    /**
     * Pause in milliseconds each time the offset returns to 0, except on the first frame after
     * start().
     */
    private static final int WAIT_MILLIS = 1 * 1000;
    private static final int TEXT_DISTANCE = 100;

    /**
     * True between start() and finish(); the runnable only moves the text while this is set.
     */
    private boolean mScroll = false;
    private boolean mScrollImmediately = true;
    private boolean mDrawFade = false;
    /**
     * Set by the runnable when the text first leaves position 0 and cleared on wrap, so the left
     * fade shows only while text has been pushed past the left padding.
     */
    private boolean mDrawLeftFade = false;
    private ScrollRunnable mScrollRunnable;
    private Paint mFadePaint;
    private LinearGradient mShader;
    /**
     * Starts at 0, drops by one per runnable run and jumps forward by textWidth + TEXT_DISTANCE on
     * wrap.
     */
    private int mScrollX;
    private int mLastColor;
    private boolean mForceLeft = true;

    /**
     * Reapplied to the shared paint before every custom draw.
     */
    private int mTextColor;
    /**
     * Ellipsized copy of the text, refreshed by canScroll and drawn when overflowing text is not
     * scrolling.
     */
    private CharSequence mStaticChars;
    private boolean isScrolling;

    public ScrollingTextView(Context context) {
        super(context);
        init();
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScrollRunnable = new ScrollRunnable();
        mFadePaint = new Paint();
        mTextColor = getCurrentTextColor();
    }

    public void start() {
        if (!mScroll) {
            mScroll = true;
            isScrolling = true;
            // Lets the first frame post the runnable without the pause; the invalidate starts the
            // draw and post loop.
            mScrollImmediately = true;
            invalidate();
        }
    }

    public void finish() {
        if (mScroll) {
            // The offset is zeroed and mScroll cleared before invalidating, so the next draw shows
            // the text at rest and posts no further step.
            mScrollX = 0;
            mScroll = false;
            isScrolling = false;
            if (mScrollRunnable != null) {
                removeCallbacks(mScrollRunnable);
            }
            invalidate();
        }
    }

    public void setFadeColor(@ColorInt int color) {
        // The shader is rebuilt only for a new color or when none exists yet; the fade is switched
        // on in every case.
        if (color != mLastColor || mShader == null) {
            mLastColor = color;
            // A gradient from the color made fully opaque to the same RGB fully transparent along
            // y 0..1, drawn normally so the edge fades into a solid color.
            if (color != 0) {
                //noinspection ResourceType
                mShader = new LinearGradient(0, 0, 0, 1, 0xFF000000 | color,
                        0x00FFFFFF & color, Shader.TileMode.CLAMP);
                mFadePaint.setShader(mShader);
                mFadePaint.setXfermode(null);
            } else {
                // With DST_OUT the black end removes the layer's text and the transparent end
                // keeps it, so text fades to whatever lies behind the view.
                mShader = new LinearGradient(0, 0, 0, 1, 0xFF000000,
                        0x00000000, Shader.TileMode.CLAMP);
                mFadePaint.setShader(mShader);
                mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }
        setDrawFade(true);
    }

    public void setDrawFade(boolean isDrawFade) {
        mDrawFade = isDrawFade;
        invalidate();
    }

    /**
     * input rgb only
     *
     * @param backgroundColor
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // A background of 0 selects the erasing fade; any other color has its alpha forced to full
        // opacity by setFadeColor.
        super.setBackgroundColor(backgroundColor);
        setFadeColor(backgroundColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (canScroll()) {
            int flags = Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG;
            // The offscreen layer confines the DST_OUT fade to the text, leaving the view's
            // background untouched; restoreToCount composites it back.
            int c = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, flags);

            drawTexts(canvas);
            if (mDrawFade && mScroll) {
                drawFade(canvas);
            }
            canvas.restoreToCount(c);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Example: width 200 and paddings of 10 leave 180; a 250 pixel text returns true and stores
     * the text ellipsized to 180 pixels.
     */
    private boolean canScroll() {
        TextPaint paint = getPaint();
        int textWidth = (int) paint.measureText(getText().toString());

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (textWidth > availableWidth) {
            mStaticChars = TextUtils.ellipsize(getText(), paint, availableWidth, TextUtils.TruncateAt.END);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param canvas to show text
     */
    private void drawTexts(Canvas canvas) {
        // Reached only after canScroll returned true, so the first branch is the scrolling one.
        if (!canScroll() || isScrolling) {
            TextPaint textPaint = getPaint();
            int textWidth = (int) textPaint.measureText(getText().toString());
            int textX = computeDrawTextX();
            int textY = computeDrawTextY();
            String drawText = String.valueOf(getText());

            canvas.save(Canvas.CLIP_SAVE_FLAG);
            textPaint.setColor(mTextColor);
            // Clipping to the paddings keeps scrolled text out of the padding area.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawText(drawText, textX + mScrollX, textY, textPaint);
            // Example: textX 10 and textWidth 300 put the second copy at 410 + mScrollX.
            canvas.drawText(drawText, textX + mScrollX + TEXT_DISTANCE + textWidth, textY, textPaint);
            canvas.restore();

            int delay = 0;
            if (mScrollX == 0) {
                if (mScrollImmediately) {
                    mScrollImmediately = false;
                } else {
                    delay = WAIT_MILLIS;
                }
            }
            // Each drawn frame posts the next step, giving one pixel of movement per frame.
            if (mScroll || mScrollX != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    postOnAnimationDelayed(mScrollRunnable, delay);
                } else {
                    postDelayed(mScrollRunnable, delay);
                }
            }
            // Example: textX 10, textWidth 300; at -310 the offset becomes 90, so the first copy
            // lands at 100 where the second copy was. It then scrolls back to 0 and pauses.
            if (mScrollX <= -(textX + textWidth)) {
                mScrollX += textWidth + TEXT_DISTANCE;
                mDrawLeftFade = false;
            }
        } else {
            // Not scrolling: the ellipsized text is drawn once, unmoved.
            TextPaint textPaint = getPaint();
            CharSequence chars = mStaticChars;
            int textX = computeDrawTextX();
            int textY = computeDrawTextY();
            String drawText = String.valueOf(chars);

            canvas.save(Canvas.CLIP_SAVE_FLAG);
            textPaint.setColor(mTextColor);
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawText(drawText, textX, textY, textPaint);
            canvas.restore();
        }
    }

    /**
     * @param canvas to show fade
     */
    private void drawFade(Canvas canvas) {
        if (mShader == null) {
            // Without a chosen color, the erasing fade is used.
            setFadeColor(0);
        }

        Matrix matrix = new Matrix();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getWidth() - getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getHeight() - getPaddingBottom();

        if (mDrawLeftFade) {
            // Scaling the unit gradient by 20 and rotating by -90 makes it run from opaque at the
            // left content edge to transparent 20 pixels to the right.
            matrix.setScale(1, 20);
            matrix.postRotate(-90);
            matrix.postTranslate(paddingLeft, paddingTop);
            mShader.setLocalMatrix(matrix);
            mFadePaint.setShader(mShader);
            canvas.drawRect(paddingLeft, paddingTop,
                    paddingLeft + FADE_LENGTH, paddingBottom, mFadePaint);
        }

        // setScale resets the matrix; rotating by 90 puts the opaque end at the right content
        // edge, fading leftwards.
        matrix.setScale(1, 20);
        matrix.postRotate(90);
        matrix.postTranslate(paddingRight, paddingTop);
        mShader.setLocalMatrix(matrix);
        mFadePaint.setShader(mShader);
        canvas.drawRect(paddingRight - FADE_LENGTH, paddingTop,
                paddingRight, paddingBottom, mFadePaint);
    }


    private int computeDrawTextX() {
        // While mForceLeft is set, gravity is ignored and text starts at the left padding.
        if (mForceLeft) {
            return getPaddingLeft();
        } else {
            TextPaint paint = getPaint();
            int textWidth = (int) paint.measureText(getText().toString());
            int viewWidth;

            if (isRightText()) {
                viewWidth = getWidth();
                return viewWidth - textWidth - getPaddingRight();
            } else if (isCenterText()) {
                viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Example: content 180, text 100, left padding 10 gives (180 - 100) / 2 + 10 = 50.
                return (viewWidth - textWidth) / 2 + getPaddingLeft();
            } else {
                return getPaddingLeft();
            }
        }
    }

    /**
     * Returns a baseline; font top is negative, so subtracting it moves the baseline below the top
     * padding.
     */
    private int computeDrawTextY() {
        TextPaint paint = getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float drawTextTop = fontMetrics.top;
        float drawTextBottom = fontMetrics.bottom;
        int viewHeight = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        if (isBottomText()) {
            return (int) (viewHeight - drawTextBottom) - paddingBottom;
        } else if (isVCenterText()) {
            // Example: height 100, no padding, top -30, bottom 8 gives (100 + 30 - 8) / 2 = 61, so
            // the glyphs span 31 to 69.
            return paddingTop +
                    (int) ((viewHeight - paddingBottom - paddingTop -
                            drawTextTop - drawTextBottom) / 2);
        } else {
            return paddingTop + (int) -drawTextTop;
        }
    }

    private boolean isRightText() {
        return (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.END;
    }

    private boolean isCenterText() {
        return (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
    }

    private boolean isBottomText() {
        return (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
    }

    private boolean isVCenterText() {
        return (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScrollRunnable != null) {
            // Drops a pending step so the runnable does not run after detaching.
            removeCallbacks(mScrollRunnable);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Keeps the color used by the custom drawing in step with TextView.
        mTextColor = color;
    }

    private class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (mScroll) {
                // The left fade is turned on before the first step away from 0.
                if (mScrollX == 0) {
                    mDrawLeftFade = true;
                }
                mScrollX += DELTA_X;
                invalidate();
            }
        }
    }
}
