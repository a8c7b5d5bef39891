/*
 * Plays a frame animation from a WorkoutSegment by repeatedly posting message 1001 on a
 * WeakHandler whose callback is handleMessage2. Each message shows the frame due at the current
 * elapsed time and schedules the next one after that frame's duration. Attaching, becoming visible
 * or getting a new action restarts the clock. Detaching, becoming hidden or clearing the action
 * removes all pending messages, which stops the loop.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import steptracker.stepcounter.pedometer.utils.BitmapCache;
import unnamed.WorkoutSegment;

/**
 * 热身页面使用的ImageView
 * - 添加对动画的支持
 */
public class WarmupActionImageView extends AppCompatImageView implements WeakHandler.MessageCallback {
    /**
     * -1 means the next message starts timing from now.
     */
    private long startTime = -1;
    private WorkoutSegment warmupAction;
    WeakHandler<WarmupActionImageView> handler = new WeakHandler<WarmupActionImageView>(this);

    public WarmupActionImageView(Context context) {
        this(context, null);
    }

    public WarmupActionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarmupActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 1001 && warmupAction != null) {
            long timePassed = SystemClock.elapsedRealtime();
            // Restarts timing when unset, when the stored start lies after now, or when elapsed
            // time would not fit the int passed to getPackedPosition.
            if (startTime < 0 || startTime > timePassed ||
                timePassed - startTime > Integer.MAX_VALUE) {
                startTime = timePassed;
            }
            timePassed -= startTime;
            int frameDuration = warmupAction.getPackedPosition((int)timePassed);
            // Bits above the low byte give the delay to the next frame in milliseconds, and the
            // low byte is the frame index; e.g. 0xC802 gives 200 ms and frame 2.
            int duration = frameDuration >> 8;
            int index = frameDuration & 0xFF;
            String path = warmupAction.getText(index);
            Bitmap bm = BitmapCache.getBitmapFromAssets(getContext(), path);
            // A failed load keeps the previous image, but the loop still goes on.
            if(bm != null) { setImageBitmap(bm); }
            handler.sendEmptyMessageDelayed(1001, duration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTime = -1;
        handler.sendEmptyMessage(1001);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility != VISIBLE) {
            handler.removeCallbacksAndMessages(null);
        } else {
            startTime = -1;
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * 设置热身动画，如果调用者传入的动画跟上一次的不一样，则重新设置，如果一样则不做任何处理
     */
    public void setWarmUpAction(WorkoutSegment action) {
        // Compared by reference, so an equal but distinct object still restarts the animation.
        if (action != warmupAction) {
            warmupAction = action;
            if (action != null) {
                BitmapCache.preloadZipImages(getContext(), action.getTexts());
                handler.sendEmptyMessage(1001);
            } else {
                setImageBitmap(null);
                handler.removeCallbacksAndMessages(null);
            }
            startTime = -1;
        }
    }
}
