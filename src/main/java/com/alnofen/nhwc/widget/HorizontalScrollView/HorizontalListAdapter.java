/*
 * Adapts a list of pages, each holding a count of items, into one flat run of positions for a
 * paged horizontal list. getCount sums the page counts, and getPageDataBeanByPosition turns a flat
 * position into its page and the index inside that page, which getItemViewType and getItem use.
 * getView reuses or builds a focusable image view, shows a placeholder, stores a title from
 * Constant.titleNames as the content description and loads a drawable chosen by position. The
 * custom onDraw then paints that title across the view's centre. getItemSize gives position 0 the
 * large size and every later position the small one.
 */
package com.alnofen.nhwc.widget.HorizontalScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.alnofen.nhwc.R;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.util.SizeUtil;
import com.lib.tc.imgcache.ImgManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalListAdapter extends BaseListAdapter {
    private Context mContext;
    /**
     * Large size is 380 by 558 and small is 380 by 259 before SizeUtil conversion, so both share a
     * width and differ only in height.
     */
    private Point mLargeSize;
    private Point mSmallSize;
    /**
     * White, anti-aliased and centred horizontally, so the x passed to drawText is the middle of
     * the text.
     */
    private Paint mWordPaint;

    public List<PageDataModule> mPageDatas;

    public HorizontalListAdapter(List<PageDataModule> data, Context context) {
        mPageDatas = data;
        mContext = context;
        int largeItemHeight = SizeUtil.convertIn(558);
        int smallItemHeight = SizeUtil.convertIn(259);
        int largeItemWidth = SizeUtil.convertIn(380);
        int smallItemWidth = SizeUtil.convertIn(380);
        mLargeSize = new Point(largeItemWidth, largeItemHeight);
        mSmallSize = new Point(smallItemWidth, smallItemHeight);
        mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWordPaint.setColor(Color.WHITE);
        mWordPaint.setTextSize(SizeUtil.convertIn(48));
        mWordPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public int getCount() {
        if (mPageDatas == null) {
            return 0;
        }
        int count = 0;
        for (PageDataModule pageDataBean : mPageDatas) {
            count += pageDataBean.mCount;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A one-element array serves as an out-parameter that receives the index within the page.
        int[] index = new int[1];
        PageDataModule dataBean = getPageDataBeanByPosition(
                position, index);
        return dataBean.mViewTypes.get(index[0]);
    }

    @Override
    public Object getItem(int position) {
        int[] index = new int[1];
        PageDataModule pageDataBean = getPageDataBeanByPosition(position, index);
        return pageDataBean.mUrls.get(index[0]);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View targetView = convertView;
        // Only a FocusImageView can be reused; any other recycled view is replaced with a fresh
        // one from createView.
        if (targetView == null || !(targetView instanceof FocusImageView)) {
            targetView = createView();
        }
        FocusImageView focusImageView = (FocusImageView) targetView;
        focusImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        focusImageView.setImageResource(R.drawable.loading);
        // Must be set before drawing, because onDraw paints this text and calls toString on it.
        focusImageView.setContentDescription(Constant.titleNames[position]);
        ImageLoader.getInstance().displayImage("drawable://" + getId(position), focusImageView,
                ImgManager.getInstance().getLocalImageOptions(0, 0, 0, SizeUtil.convertIn(15)));
        return targetView;
    }

    private int getId(int position) {
        // Positions 0 through 10 map to p0 through p10, and any other position falls back to p0.
        int id = R.drawable.p0;
        switch (position) {
            case 0:
                id = R.drawable.p0;
                break;
            case 1:
                id = R.drawable.p1;
                break;
            case 2:
                id = R.drawable.p2;
                break;
            case 3:
                id = R.drawable.p3;
                break;
            case 4:
                id = R.drawable.p4;
                break;
            case 5:
                id = R.drawable.p5;
                break;
            case 6:
                id = R.drawable.p6;
                break;
            case 7:
                id = R.drawable.p7;
                break;
            case 8:
                id = R.drawable.p8;
                break;
            case 9:
                id = R.drawable.p9;
                break;
            case 10:
                id = R.drawable.p10;
                break;
            default:
                id = R.drawable.p0;
                break;
        }
        return id;
    }

    private View createView() {
        FocusImageView view = new FocusImageView(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                //占位图上没有字，类别名写在图中央
                float baseline = (getHeight() - mWordPaint.ascent() - mWordPaint.descent()) / 2;
                canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, mWordPaint);
            }
        };
        // Insets are 63 left, 17 top, 63 right and 113 bottom before conversion.
        view.setFocusPadding(new Rect(SizeUtil.convertIn(63), SizeUtil.convertIn(17),
                SizeUtil.convertIn(63), SizeUtil.convertIn(113)));
        view.setFocusable(true);
        return view;
    }

    private PageDataModule getPageDataBeanByPosition(int position,
                                                     int[] index) {
        // Subtracts each page's count until the position goes negative, then adds that count back.
        // With counts 3 and 4, position 5 becomes 2 and then -2, so it lands on the second page at
        // index 2. A position at or past the total returns null and leaves index unchanged.
        for (PageDataModule bean : mPageDatas) {
            position -= bean.mCount;
            if (position < 0) {
                position += bean.mCount;
                index[0] = position;
                return bean;
            }
        }
        return null;
    }

    @Override
    public int getPageCount() {
        if (mPageDatas == null) {
            return 0;
        }
        return mPageDatas.size();
    }

    @Override
    public int getPageChildCount(int pageIndex) {
        return mPageDatas.get(pageIndex).mCount;
    }

    @Override
    public Point getItemSize(int position) {
        // Position 0 gets the large size, positive positions get the small one, and negative
        // positions get null.
        if (position > 0) {
            return mSmallSize;
        } else if (position == 0) {
            return mLargeSize;
        }
        return null;
    }
}
