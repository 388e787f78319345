/*
 * Copies layout parameters and rescales them between two coordinate spaces using one shared static
 * factor, ratio. The int, float and double convertIn overloads multiply by ratio, and the
 * convertOut overloads divide by it. The clone and convert methods for AbsoluteLayout,
 * RelativeLayout and margin parameters build a fresh LayoutParams object, copy the source into it,
 * then pass positions, margins and concrete sizes through those scalar helpers. None of them write
 * to their argument.
 */
package com.telvino.lib.uisdk.util;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

/**
 * <p/>
 * LayoutParams 转换工具
 */
public class LPUtils {
    /**
     * Scale factor shared by every conversion: convertIn multiplies by it and convertOut divides
     * by it. At its initial value of 1, every conversion returns its input.
     */
    private static double ratio = 1;

    /**
     * AbsoluteLayout.LayoutParams
     *
     * @param lparam AbsoluteLayout.LayoutParams
     */
    public static AbsoluteLayout.LayoutParams cloneLayoutParams(AbsoluteLayout.LayoutParams lparam) {
        // Plain copy: width, height, x and y are taken over without any scaling, unlike
        // cloneAbsLayoutParams.
        return new AbsoluteLayout.LayoutParams(lparam.width, lparam.height, lparam.x, lparam.y);
    }

    /**
     * RelativeLayout.LayoutParams
     *
     * @param lparam RelativeLayout.LayoutParams
     */
    public static RelativeLayout.LayoutParams cloneLayoutParams(RelativeLayout.LayoutParams lparam) {
        RelativeLayout.LayoutParams temp;
        // The copy constructor taking a RelativeLayout.LayoutParams exists only from KITKAT (API
        // 19). Older platforms fall back to the MarginLayoutParams copy constructor, and the rule
        // array is copied explicitly below so both paths end with the same rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            temp = new RelativeLayout.LayoutParams(lparam);
        } else {
            temp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lparam);
        }
        // Width and height are kept unscaled while the four margins are divided by ratio via
        // convertOut, so with ratio 2 a leftMargin of 40 becomes 20.
        temp.width = lparam.width;
        temp.height = lparam.height;
        temp.leftMargin = convertOut(lparam.leftMargin);
        temp.topMargin = convertOut(lparam.topMargin);
        temp.rightMargin = convertOut(lparam.rightMargin);
        temp.bottomMargin = convertOut(lparam.bottomMargin);
        int[] rightRules = lparam.getRules();
        int[] leftRules = temp.getRules();
        // Copies only as many rule slots as the shorter of the two arrays holds, so a length
        // mismatch cannot throw ArrayIndexOutOfBoundsException.
        System.arraycopy(rightRules, 0, leftRules, 0, rightRules.length < leftRules.length ? rightRules.length
                : leftRules.length);
        return temp;
    }

    /**
     * ViewGroup.LayoutParams
     *
     * @param lparam ViewGroup.LayoutParams
     */
    public static ViewGroup.LayoutParams cloneGroupLayoutParams(ViewGroup.LayoutParams lparam) {
        ViewGroup.LayoutParams temp;
        // Order of the checks matters: RelativeLayout.LayoutParams is itself a MarginLayoutParams,
        // so it must be tested before the margin branch or its rules would be lost.
        if (lparam instanceof RelativeLayout.LayoutParams) {
            temp = cloneRelaLayoutParams((RelativeLayout.LayoutParams) lparam);
        } else if (lparam instanceof AbsoluteLayout.LayoutParams) {
            temp = cloneAbsLayoutParams((AbsoluteLayout.LayoutParams) lparam);
        } else if (lparam instanceof ViewGroup.MarginLayoutParams) {
            temp = cloneMarginLayoutParams((ViewGroup.MarginLayoutParams) lparam);
        } else {
            // Any other type is copied as a plain ViewGroup.LayoutParams, so subclass-specific
            // fields are dropped; only width and height are scaled.
            temp = new ViewGroup.LayoutParams(lparam);
            temp.width = convertIn(lparam.width);
            temp.height = convertIn(lparam.height);
        }
        return temp;
    }

    /**
     * AbsoluteLayout.LayoutParams
     *
     * @param lparam AbsoluteLayout.LayoutParams
     */
    public static AbsoluteLayout.LayoutParams cloneAbsLayoutParams(AbsoluteLayout.LayoutParams lparam) {
        AbsoluteLayout.LayoutParams temp = new AbsoluteLayout.LayoutParams(lparam);
        temp.width = convertIn(lparam.width);
        temp.height = convertIn(lparam.height);
        // 宽和高，不识别fill_parent,weap_content,MATCH_PARENT
        if (ViewGroup.LayoutParams.FILL_PARENT != lparam.width
                && ViewGroup.LayoutParams.WRAP_CONTENT != lparam.width
                && ViewGroup.LayoutParams.MATCH_PARENT != lparam.width) {
            temp.width = convertIn(lparam.width);
        }
        if (ViewGroup.LayoutParams.FILL_PARENT != lparam.height
                && ViewGroup.LayoutParams.WRAP_CONTENT != lparam.height
                && ViewGroup.LayoutParams.MATCH_PARENT != lparam.height) {
            temp.height = convertIn(lparam.height);
        }
        // x and y are scaled by the same factor, e.g. ratio 1.5 turns x = 100 into 150.
        temp.x = convertIn(lparam.x);
        temp.y = convertIn(lparam.y);
        return temp;
    }

    /**
     * RelativeLayout.LayoutParams
     *
     * @param lparam RelativeLayout.LayoutParams
     */
    public static RelativeLayout.LayoutParams cloneRelaLayoutParams(RelativeLayout.LayoutParams lparam) {
        RelativeLayout.LayoutParams temp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            temp = new RelativeLayout.LayoutParams(lparam);
        } else {
            temp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lparam);
        }
        // MATCH_PARENT and FILL_PARENT are both -1 and WRAP_CONTENT is -2. Scaling them would
        // change their meaning (with ratio 2, -1 would become -2, i.e. WRAP_CONTENT), so only
        // concrete pixel sizes go through convertIn and sentinels keep the value copied by the
        // constructor.
        if (ViewGroup.LayoutParams.FILL_PARENT != lparam.width
                && ViewGroup.LayoutParams.WRAP_CONTENT != lparam.width
                && ViewGroup.LayoutParams.MATCH_PARENT != lparam.width) {
            temp.width = convertIn(lparam.width);
        }
        if (ViewGroup.LayoutParams.FILL_PARENT != lparam.height
                && ViewGroup.LayoutParams.WRAP_CONTENT != lparam.height
                && ViewGroup.LayoutParams.MATCH_PARENT != lparam.height) {
            temp.height = convertIn(lparam.height);
        }
        // Margins are scaled in here, whereas cloneLayoutParams scales them out.
        temp.leftMargin = convertIn(lparam.leftMargin);
        temp.topMargin = convertIn(lparam.topMargin);
        temp.rightMargin = convertIn(lparam.rightMargin);
        temp.bottomMargin = convertIn(lparam.bottomMargin);
        int[] right = lparam.getRules();
        int[] left = temp.getRules();
        // Bounded rule copy as in cloneLayoutParams. Rule values are view ids or flags, so they
        // are copied as they are and not scaled.
        System.arraycopy(right, 0, left, 0, right.length < left.length ? right.length : left.length);
        return temp;
    }

    /**
     * ViewGroup.MarginLayoutParams
     *
     * @param lparam ViewGroup.MarginLayoutParams
     */
    public static ViewGroup.MarginLayoutParams cloneMarginLayoutParams(ViewGroup.MarginLayoutParams lparam) {
        ViewGroup.MarginLayoutParams temp = new ViewGroup.MarginLayoutParams(lparam);
        // Same sentinel-aware size scaling as cloneRelaLayoutParams, with no rule copy since
        // MarginLayoutParams has no rules.
        if (ViewGroup.LayoutParams.FILL_PARENT != lparam.width
                && ViewGroup.LayoutParams.WRAP_CONTENT != lparam.width
                && ViewGroup.LayoutParams.MATCH_PARENT != lparam.width) {
            temp.width = convertIn(lparam.width);
        }
        if (ViewGroup.LayoutParams.FILL_PARENT != lparam.height
                && ViewGroup.LayoutParams.WRAP_CONTENT != lparam.height
                && ViewGroup.LayoutParams.MATCH_PARENT != lparam.height) {
            temp.height = convertIn(lparam.height);
        }
        temp.leftMargin = convertIn(lparam.leftMargin);
        temp.topMargin = convertIn(lparam.topMargin);
        temp.rightMargin = convertIn(lparam.rightMargin);
        temp.bottomMargin = convertIn(lparam.bottomMargin);
        return temp;
    }

    /**
     * convertIn, ViewGroup.LayoutParams
     *
     * @param lparam LayoutParams
     */
    public static ViewGroup.LayoutParams convertIn(ViewGroup.LayoutParams lparam) {
        // Returns null for any type other than AbsoluteLayout or RelativeLayout parameters, plain
        // MarginLayoutParams included, so callers must handle a null result.
        ViewGroup.LayoutParams temp = null;
        if (lparam instanceof AbsoluteLayout.LayoutParams) {
            // The generic ViewGroup.LayoutParams constructor carries over only width and height,
            // which is why x and y are assigned explicitly next.
            temp = new AbsoluteLayout.LayoutParams(lparam);
            AbsoluteLayout.LayoutParams right = (AbsoluteLayout.LayoutParams) lparam;
            AbsoluteLayout.LayoutParams left = (AbsoluteLayout.LayoutParams) temp;
            left.x = convertIn(right.x);
            left.y = convertIn(right.y);
            if (ViewGroup.LayoutParams.FILL_PARENT != right.width
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.width
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.width) {
                left.width = convertIn(right.width);
            }
            if (ViewGroup.LayoutParams.FILL_PARENT != right.height
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.height
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.height) {
                left.height = convertIn(right.height);
            }
        } else if (lparam instanceof RelativeLayout.LayoutParams) {
            // Built from the generic constructor, so margins and rules start empty and are filled
            // in from the source below.
            temp = new RelativeLayout.LayoutParams(lparam);
            RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) lparam;
            RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) temp;

            left.leftMargin = convertIn(right.leftMargin);
            left.topMargin = convertIn(right.topMargin);
            left.rightMargin = convertIn(right.rightMargin);
            left.bottomMargin = convertIn(right.bottomMargin);
            // Copies as many rule entries as the new array holds; both arrays come from
            // RelativeLayout.LayoutParams.
            System.arraycopy(right.getRules(), 0, left.getRules(), 0, left.getRules().length);

            if (ViewGroup.LayoutParams.FILL_PARENT != right.width
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.width
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.width) {
                left.width = convertIn(right.width);
            }
            if (ViewGroup.LayoutParams.FILL_PARENT != right.height
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.height
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.height) {
                left.height = convertIn(right.height);
            }
        }
        return temp;
    }

    /**
     * convertOut, ViewGroup.LayoutParams
     *
     * @param lparam LayoutParams
     */
    public static ViewGroup.LayoutParams convertOut(ViewGroup.LayoutParams lparam) {
        // Inverse of convertIn(LayoutParams): the same fields are copied but divided by ratio,
        // sentinel sizes are kept, and other types again yield null.
        ViewGroup.LayoutParams temp = null;
        if (lparam instanceof AbsoluteLayout.LayoutParams) {
            temp = new AbsoluteLayout.LayoutParams(lparam);
            AbsoluteLayout.LayoutParams right = (AbsoluteLayout.LayoutParams) lparam;
            AbsoluteLayout.LayoutParams left = (AbsoluteLayout.LayoutParams) temp;
            // With ratio 2, x = 300 becomes 150.
            left.x = convertOut(right.x);
            left.y = convertOut(right.y);
            if (ViewGroup.LayoutParams.FILL_PARENT != right.width
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.width
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.width) {
                left.width = convertOut(right.width);
            }
            if (ViewGroup.LayoutParams.FILL_PARENT != right.height
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.height
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.height) {
                left.height = convertOut(right.height);
            }
        } else if (lparam instanceof RelativeLayout.LayoutParams) {
            temp = new RelativeLayout.LayoutParams(lparam);
            RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) lparam;
            RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) temp;

            left.leftMargin = convertOut(right.leftMargin);
            left.topMargin = convertOut(right.topMargin);
            left.rightMargin = convertOut(right.rightMargin);
            left.bottomMargin = convertOut(right.bottomMargin);
            System.arraycopy(right.getRules(), 0, left.getRules(), 0, left.getRules().length);

            if (ViewGroup.LayoutParams.FILL_PARENT != right.width
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.width
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.width) {
                left.width = convertOut(right.width);
            }
            if (ViewGroup.LayoutParams.FILL_PARENT != right.height
                    && ViewGroup.LayoutParams.WRAP_CONTENT != right.height
                    && ViewGroup.LayoutParams.MATCH_PARENT != right.height) {
                left.height = convertOut(right.height);
            }
        }
        return temp;
    }

    /**
     * convertIn, int
     *
     * @param in int
     */
    public static int convertIn(int in) {
        // The cast truncates toward zero. A value whose product truncates to 0 is returned
        // unscaled instead, e.g. ratio 0.5 and in = 1 gives 0.5, cast to 0, so 1 is returned; in =
        // 0 still returns 0.
        int rint = (int) (in * ratio);
        if (0 == rint) {
            rint = in;
        }
        return rint;
    }

    /**
     * convertIn, float
     *
     * @param in float
     */
    public static float convertIn(float in) {
        // No truncation and no zero guard for floating-point input, e.g. 1f at ratio 0.5 gives
        // 0.5f.
        return (float) (in * ratio);
    }

    /**
     * convertIn, double
     *
     * @param in double
     */
    public static double convertIn(double in) {
        // Double counterpart with the same rule: a straight multiplication, so small values are
        // never replaced by the input.
        return in * ratio;
    }

    /**
     * convertOut, int
     *
     * @param out int
     */
    public static int convertOut(int out) {
        // Truncates toward zero and, unlike convertIn(int), keeps a 0 result: ratio 1.5 turns 10
        // into 6.67 and then 6, and ratio 2 turns 1 into 0.
        int rint = (int) (out / ratio);
        return rint;
    }

    /**
     * convertOut, float
     *
     * @param out float
     */
    public static float convertOut(float out) {
        // Float division with no rounding, e.g. 3f at ratio 2 gives 1.5f.
        return (float) (out / ratio);
    }

    /**
     * convertOut, double
     *
     * @param out double
     */
    public static double convertOut(double out) {
        // Reverses convertIn(double) exactly apart from floating-point rounding, as long as ratio
        // is non-zero.
        return out / ratio;
    }

}
