/*
 * Shows a full-screen new-record screen with today's step count, a confetti burst and a cheer
 * sound. onCreate sets up the window and text and then calls showConfetti. showConfetti calls
 * checkGoalReached, starts the sound pool, which plays the cheer once loading finishes, and swaps
 * in a fresh confetti view. onDestroy releases the sound pool and hides the confetti.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import nl.dionsegijn.konfetti.KonfettiView;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import unnamed.ConfettiShape;
import unnamed.ConfettiSize;

public class NewRecordActivity extends AdBaseActivity implements View.OnClickListener {

    KonfettiView konfettiView = null;
    SoundPool soundPool = null;

    @Override
    public String getPageName() {
        return "新纪录界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AchievementUtils.enableDisplayCutout(this);
        setContentView(R.layout.activity_new_record);
        findViewById(R.id.iv_close).setOnClickListener(this);
        TextView stepCountText = (TextView) findViewById(R.id.tv_step_count);
        // Taken from the static todaySteps once at creation. The text is not updated while the
        // screen is open.
        stepCountText.setText(String.valueOf(AchievementUtils.todaySteps));
        showConfetti();
    }

    private void initSoundPool() {
        // Releases any earlier pool before replacing the field, so a repeat call leaves no second
        // pool behind.
        if (soundPool != null) {
            soundPool.release();
        }
        // The builder form needs API 21. Older devices use the constructor with the music stream
        // and the same limit of 7 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(7)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Defaults to 0.7 when no AudioManager is available. Otherwise it matches the
                // current media volume as a fraction, so 10 of 15 gives about 0.67 on both
                // channels.
                float volume = 0.7f;
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int currentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    volume = (float) currentVolumn / (float) maxVolumn;
                }
                // Plays the cheer once, with priority 1, no loop and normal rate.
                int ret = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                Log.d("NewRecordActivity", "sound play return " + ret);
            }
        });
        // Loading is asynchronous, so playback happens in the listener above rather than here.
        soundPool.load(this, R.raw.cheer, 1);
    }

    private void showConfetti() {
        AchievementUtils.checkGoalReached(this, AchievementUtils.todaySteps, "_source_ribbon");
        initSoundPool();
        if (konfettiView != null) {
            // Detaches the confetti view from any earlier call before a new one is made.
            final ViewGroup parentView = (ViewGroup) konfettiView.getParent();
            if (parentView != null) {
                parentView.removeView(konfettiView);
            }
        }
        konfettiView = new KonfettiView(NewRecordActivity.this);
        konfettiView.setId(R.id.main_ribbon_id);
        final ViewGroup rootView = (ViewGroup) findViewById(R.id.root);
        View conflictedView = null;
        // Removes every child already using this id. The search runs before the new view is added,
        // so the new view is not removed.
        while ((conflictedView = rootView.findViewById(R.id.main_ribbon_id)) != null) {
            rootView.removeView(conflictedView);
        }
        rootView.addView(konfettiView);
        // These are the params attached by addView, set to fill the root.
        final ViewGroup.LayoutParams params = konfettiView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        konfettiView.build().addColors(new int[]{getResources().getColor(R.color.lt_yellow),
                getResources().getColor(R.color.lt_orange), getResources().getColor(R.color.lt_purple),
                getResources().getColor(R.color.lt_pink)})
                .setDirection(0.0, 359.0).setSpeed(4f, 9f).setFadeOutEnabled(true).setTimeToLive(1800L)
                .addShapes(new ConfettiShape[]{ConfettiShape.RECT, ConfettiShape.CIRCLE})
                .addSizes(new ConfettiSize[]{new ConfettiSize(12, 6f)})
                .setPosition(-50f, Float.valueOf(getResources().getDisplayMetrics().widthPixels + 50f), -50f, Float.valueOf(-50f))
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
    }

    private void hideConfetti() {
        if (konfettiView != null) {
            konfettiView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pool's resources and clears the field so it is not released twice.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        hideConfetti();
    }

}
