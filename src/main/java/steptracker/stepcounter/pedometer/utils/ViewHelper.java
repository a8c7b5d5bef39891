/*
 * Static helpers for Android views and windows: status bar styling, removing a view on short
 * screens, setting TabLayout fields by reflection, refreshing constraint groups, a looping flip
 * animation, and shrinking a TextView's font size until its text fits a width. The methods share
 * no state. The private fraction helper serves shrinkTextToFit, and the 480 dp height test appears
 * in both removeViewIfSmallScreen and isSmallScreen. The text-fitting methods measure with the
 * view's TextPaint or a copy of it, and write any new size back in pixels.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ViewHelper {

    /**
     * Truncates toward zero and returns what is left; e.g. 2.35f gives about 0.35. A negative
     * input gives a negative result.
     */
    private static float fraction(float f){
        int i = (int) f;
        float fraction = f - i;
        return fraction;
    }

    public static float measureTextWidth(TextView tv) {
        // Measures the whole current text as one line with the view's own paint, in pixels;
        // wrapping is not taken into account.
        float width = tv.getPaint().measureText(tv.getText().toString());
        return width;
    }

    /**
     * Lets content draw behind the status bar and makes the bar transparent. Below API 21 nothing
     * changes, because the window status bar colour setter only exists from API 21.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Translucent status is cleared because while that flag is set the window's status bar
            // colour is not applied.
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads the window attributes, sets or clears the given bit mask in flags, and applies the
     * result through setAttributes.
     */
    private static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * colorResId is a colour resource id resolved through ContextCompat. Clearing translucent
     * status and requesting system bar backgrounds are both required for the colour to show.
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }

    /**
     * Passing true forces removal, while false only means the answer is not known yet, so the
     * height is measured. Example: 1280 px tall at density 2.0 is 640 dp, so the view stays; 800
     * px at 2.0 is 400 dp, so it is removed.
     */
    public static void removeViewIfSmallScreen(Activity activity, int rootId, boolean isSmallScreen ){

        if(!isSmallScreen) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            float dp = metrics.heightPixels / metrics.density;
            isSmallScreen = (dp <= 480);
        }

        if (isSmallScreen) {
            View premiumView = activity.findViewById(rootId);
            if (null != premiumView) {
                ViewParent viewParent = premiumView.getParent();
                // A missing id or a parent that is not a ViewGroup leaves the hierarchy unchanged.
                if (viewParent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) viewParent;
                    vg.removeView(premiumView);
                }
            }
        }
    }

    /**
     * getDeclaredFields only lists fields declared on the exact runtime class of tab. If tab is a
     * subclass, the TabLayout fields are absent from the array and neither helper changes
     * anything.
     */
    public static void fixTabPadding(Context context, TabLayout tab) {
        Field[] mFields = tab.getClass().getDeclaredFields();
        resetTabPadding(context, tab, mFields);
        setScrollableTabMinWidth(context, tab, mFields);
    }

    /**
     * Writes the raw value 100 into mScrollableTabMinWidth and stops at the first match. A
     * failure, such as a type mismatch, is reported through CrashReporter rather than thrown.
     */
    private static void setScrollableTabMinWidth(Context context, TabLayout tab, Field[] fields) {
        for (Field field : fields) {
            if (field.getName().equals("mScrollableTabMinWidth")) {
                field.setAccessible(true);
                try {
                    field.set(tab, 100);
                } catch (Exception e) {
                    CrashReporter.getInstance().logException(context, e);
                }
                break;
            }
        }
    }

    /**
     * Sets both padding fields to 0. The loop has no break, so both names are checked across the
     * whole array, and each failure is reported separately.
     */
    private static void resetTabPadding(Context context, TabLayout tab, Field[] fields){
        for (Field field : fields) {
            if (field.getName().equals("mTabPaddingStart")) {
                field.setAccessible(true);
                try {
                    field.set(tab, 0);
                } catch (Exception e) {
                    CrashReporter.getInstance().logException(context, e);
                }
            }

            if (field.getName().equals("mTabPaddingEnd")) {
                field.setAccessible(true);
                try {
                    field.set(tab, 0);
                } catch (Exception e) {
                    CrashReporter.getInstance().logException(context, e);
                }
            }
        }
    }

    /**
     * Does nothing for null or for a visibility that is already set. updatePreLayout lets the
     * group apply its new visibility to the views it references in the parent ConstraintLayout.
     */
    public static void setGroupVisibility(Group group, int visibility) {
        if (null != group) {
            if (group.getVisibility() != visibility) {
                group.setVisibility(visibility);
                ViewParent parent = group.getParent();
                if (parent instanceof ConstraintLayout) {
                    group.updatePreLayout((ConstraintLayout) parent);
                }
            }
        }
    }

    /**
     * Flips the view horizontally from scale 1 to -1 about its centre, then back, and repeats with
     * a one-second pause before each later forward flip. Each listener starts the other half only
     * while the view is visible and the ended animation is still the view's current one. Calling
     * clearViewAnimation or starting a different animation therefore ends the loop.
     */
    public static void startPingPongAnimation(final View view) {
        if (null == view) return;

        // 当前图标创建水平翻转动画
        final Animation animation = new ScaleAnimation(1f, -1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        // Fill-after holds the mirrored state between the two halves, so the view does not snap
        // back to normal in between.
        animation.setFillAfter(true);

        // 当前图标创建反向翻转动画
        final Animation reverseAnimation = new ScaleAnimation(-1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(1000);
        reverseAnimation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view.getVisibility() != View.VISIBLE) { return;}
                Animation mAnimation = view.getAnimation();
                if (mAnimation == animation) {
                    // reset is needed because the same Animation instance is reused on every
                    // cycle.
                    reverseAnimation.reset();
                    view.startAnimation(reverseAnimation);
                }
            }
        });

        reverseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                if (view.getVisibility() != View.VISIBLE) { return;}
                Animation mAnimation = view.getAnimation();
                if (mAnimation == endedAnimation) {
                    animation.reset();
                    // The offset stays set on this instance, so every forward flip after the first
                    // waits one second; the very first run has no delay.
                    animation.setStartOffset(1000);
                    view.startAnimation(animation);
                }
            }
        });

        view.startAnimation(animation);
    }

    public static void clearViewAnimation(View view) {
        if (view == null) {return;}
        view.clearAnimation();
    }

    // 逐步缩小字号，直到文本宽度不超过 maxWidth（像素），字号最小为 10px
    public static void shrinkTextToWidth(TextView textView, int maxWidth) {
        // Each pass scales the size by maxWidth over the measured width, but always by at least 1
        // px, and then remeasures with the same paint. Example: text 300 px wide at 40 px with
        // maxWidth 240 gives 32 px, and the loop ends once the text fits.
        TextPaint paint = textView.getPaint();
        String text = textView.getText().toString();
        while (true) {
            float measureTextWidth = paint.measureText(text);
            float width = maxWidth;
            if (!(width < measureTextWidth)) {
                return;
            }
            float currentTextSize = textView.getTextSize();
            float newTextSize = width * currentTextSize / measureTextWidth;
            // Ensures progress: if the proportional drop is under 1 px, the size steps down a full
            // pixel so the loop cannot stall.
            if (currentTextSize - newTextSize < 1.0f) {
                newTextSize = currentTextSize - 1.0f;
            }
            // Stops rather than go below 10 px, and that size is never applied; the text may then
            // still be wider than maxWidth.
            if (newTextSize < 10.0f) {
                break;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        }
    }

    /**
     * Delegates with maxWidth in dp and discards the boolean result.
     */
    public static void fitTextToWidth(TextView textView, String text, int scaleFactor, int maxWidth) {
        // 目标宽度以dp为单位
        shrinkTextToFit(textView, text, scaleFactor, maxWidth, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Makes a single adjustment, not a loop. It first lowers the size by scaleFactor sp and
     * measures on a copied paint, so the view is only changed at the end. Returns true only when
     * the reduced size is still too wide and the overflow ratio's fractional part is 0.2 or more.
     */
    public static boolean shrinkTextToFit(TextView textView, String text, int scaleFactor, int maxWidth, int layoutUnit) {
        // 获取屏幕密度
        final DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();

        TextPaint paint = textView.getPaint();
        float currentTextSize = textView.getTextSize();

        // 文本宽度
        float measureTextWidth = paint.measureText(text);

        // 判断文本是否超过最大宽度
        final float maxWidthPx = TypedValue.applyDimension(layoutUnit, maxWidth, displayMetrics);
        boolean isTooLong = true;
        float finalTextSize;
        if (measureTextWidth > maxWidthPx) {

            TextPaint tempPaint = new TextPaint();
            tempPaint.set(paint);
            // Example: a current size of 48 px with scaleFactor 2 and an sp scale of 3 gives 42
            // px.
            finalTextSize = currentTextSize - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scaleFactor,
                displayMetrics);
            tempPaint.setTextSize(finalTextSize);

            float newTextWidthMax = tempPaint.measureText(text);
            if (newTextWidthMax > maxWidthPx) {
                // Only the part of width/maxWidth after the decimal point counts, so ratios of 1.1
                // and 2.1 both give 0.1. At 0.5 or more no branch runs, and the reduced size is
                // kept.
                float fraction = fraction(newTextWidthMax / maxWidthPx);
                if (fraction < 0.2) {
                    // Small overflow: the size is divided by one plus that part and truncated to
                    // whole pixels; e.g. 42 px at ratio 1.1 becomes (int)(42/1.1) = 38.
                    finalTextSize = (int) (finalTextSize / (1 + fraction));
                    isTooLong = false;
                } else if (fraction < 0.5) {
                    if (fraction(measureTextWidth / maxWidthPx) > 0.5) {
                        finalTextSize = currentTextSize;
                    } else {
                        finalTextSize = (int) (finalTextSize + currentTextSize) / 2;
                    }
                }
            } else {
                isTooLong = false;
            }
        } else {
            finalTextSize = currentTextSize;
            isTooLong = false;
        }

        // The setter is skipped when the size is unchanged.
        if (finalTextSize != currentTextSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
        }
        return isTooLong;
    }

    /**
     * Lowers the size by scaleFactor sp per pass for at most interval passes, remeasuring on a
     * copied paint until the text fits. It stops once the size is no larger than one step, so the
     * size never reaches zero. Example: 48 px with a 6 px step and interval 3 tries 42, 36 and 30.
     * Always returns false.
     */
    public static boolean shrinkTextByStep(TextView textView, String text, int scaleFactor, int interval,
        int maxWidth, int layoutUnit) {
        // 获取屏幕密度
        final DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();

        TextPaint paint = textView.getPaint();
        float currentTextSize = textView.getTextSize();

        // 文本宽度
        float measureTextWidth = paint.measureText(text);

        // 判断文本是否超过最大宽度
        final float maxWidthPx = TypedValue.applyDimension(layoutUnit, maxWidth, displayMetrics);

        // scaledDensity converts sp to pixels, including the user's font scale.
        float scaleFactorSp = displayMetrics.scaledDensity * scaleFactor;
        float finalTextSize = currentTextSize;
        int count = interval;
        while (measureTextWidth > maxWidthPx) {
            if (count <= 0) {
                break;
            }
            count--;
            TextPaint tempPaint = new TextPaint();
            tempPaint.set(paint);
            if (!(finalTextSize > scaleFactorSp)) {
                break;
            }
            finalTextSize -= scaleFactorSp;

            tempPaint.setTextSize(finalTextSize);
            measureTextWidth = tempPaint.measureText(text);
        }

        if (finalTextSize != currentTextSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
        }
        return false;
    }

    /**
     * Uses the same 480 dp height test as removeViewIfSmallScreen; e.g. 854 px at density 2.0 is
     * 427 dp, which counts as small.
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dp = metrics.heightPixels / metrics.density;
        return dp <= 480;
    }

    /**
     * Compares against the tag read before any update, so the result reflects the previous state
     * even when isChange stores the new one. The tag holds the last visibility applied here; an
     * untagged view compares as unequal.
     */
    public static boolean setTagIfChanged(View view, Integer twoVisibility, boolean isChange){

        Object objVisibility = view.getTag();

        if(isChange){
            view.setTag(twoVisibility);
            view.setVisibility(twoVisibility);
        }

        return twoVisibility.equals(objVisibility);
    }
}
