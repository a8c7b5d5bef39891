/*
 * Shows the end-of-stretch summary: elapsed time, calories and how many stretch sessions have now
 * been finished, with a cheer sound and a confetti burst. onCreateView sets the order of steps:
 * bindViews caches the views, saved state is restored, loadStats reads the arguments and bumps the
 * stored session count, then setupViews fills in the text and starts the sound and confetti. The
 * stretchCountStored flag and stretchCount are carried through onSaveInstanceState, so a recreated
 * view shows the same count without bumping the stored value again. The action button only closes
 * the screen.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;

import nl.dionsegijn.konfetti.KonfettiView;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class StretchDoneFragment extends TitleFragment implements View.OnClickListener {
    private KonfettiView confettiView;
    private SoundPool soundPool;

    private float durationSeconds;
    private float calories;
    /**
     * Session number shown in the description; set once per fragment instance by loadStats, or
     * restored from saved state.
     */
    private int stretchCount;
    /**
     * True once the stored count has been bumped for this screen; it is saved and restored so that
     * rotation does not count a session twice.
     */
    private boolean stretchCountStored;
    private ViewGroup rootView;

    private TextView titleView;
    private TextView descView;
    private TextView timeDataView;
    private TextView timeLabelView;
    private TextView calorieDataView;
    private TextView calorieLabelView;
    private TextView actionButton;

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        timeDataView = (TextView) view.findViewById(R.id.tv_time_data);
        timeLabelView = (TextView) view.findViewById(R.id.tv_time_label);
        calorieDataView = (TextView) view.findViewById(R.id.tv_calorie_data);
        calorieLabelView = (TextView) view.findViewById(R.id.tv_calorie_label);
        actionButton = (TextView) view.findViewById(R.id.tv_action);
        // The inflated root also serves as the parent that setupViews passes to showConfetti.
        rootView = (ViewGroup) view;
    }

    private void setupViews(Context context) {
        WorkoutUtils.applyBoldFont(titleView, true);
        WorkoutUtils.applyBoldFont(descView, true);
        WorkoutUtils.applyBoldFont(timeDataView, false);
        WorkoutUtils.applyBoldFont(timeLabelView, true);
        WorkoutUtils.applyBoldFont(calorieDataView, false);
        WorkoutUtils.applyBoldFont(calorieLabelView, true);

        // The cast truncates to whole seconds before formatting, so 95.7 is passed as 95.
        timeDataView.setText(WorkoutUtils.formatDuration((int) durationSeconds, false));
        calorieDataView.setText(String.valueOf(StepMetrics.roundOneDecimal(calories)));
        descView.setText(context.getString(R.string.finish_exercise_times, String.valueOf(stretchCount)));
        actionButton.setOnClickListener(this);
        // Sound and confetti start here, so they run again every time the view is created.
        initSound(context);
        showConfetti(context, rootView);
    }

    private void loadStats(Context context) {
        // Missing arguments fall back to 0, which shows zero time and zero calories.
        durationSeconds = getFloatArg("time", 0.0f);
        calories = getFloatArg("kcal", 0.0f);
        // Read the stored stretch count, then store it incremented by one, once per session.
        if (!stretchCountStored) {
            stretchCount = AchievementUtils.getOrSetIntPref(context, "key_stretch_count", (Integer) null, 1);
            // Example: a stored value of 4 displays as 4 and leaves 5 behind for the next finished
            // session.
            AchievementUtils.getOrSetIntPref(context, "key_stretch_count", stretchCount + 1, 1);
            stretchCountStored = true;
        }
    }

    private void initSound(Context context) {
        // Releasing the earlier pool frees its loaded samples before a new pool replaces the
        // field.
        if (soundPool != null) {
            soundPool.release();
        }
        // The load callback holds the context only weakly, so a pending callback does not keep it
        // reachable; a cleared reference falls back to the fixed volume.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        // API 21 and up use the builder with media usage attributes; older releases use the
        // constructor on the music stream. Both allow 7 simultaneous streams.
        soundPool = Build.VERSION.SDK_INT >= 21 ?
                new SoundPool.Builder()
                        .setMaxStreams(7)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .build() : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Play at the current music volume, or 0.7 when it cannot be read.
                float volumeRatio;
                Context ctx = contextRef.get();
                if (ctx != null) {
                    AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        // Example: music volume 9 of a maximum of 15 gives 0.6 for both the left
                        // and right channels.
                        volumeRatio = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    } else {
                        volumeRatio = 0.7f;
                    }
                } else {
                    volumeRatio = 0.7f;
                }
                // Plays once at priority 1 with no loop at normal rate; the stream id returned (0
                // on failure) is only logged.
                Log.d("Main", "sound play return " + soundPool.play(sampleId, volumeRatio, volumeRatio, 1, 0, 1.0f));
            }
        });
        // Playback starts from the load-complete listener, which is why the listener is registered
        // before load is called.
        this.soundPool.load(context, R.raw.cheer, 1);
    }

    @Override
    public int getLayoutId() {
        // onCreateView inflates frag_stretch_done itself, so no layout id is supplied here.
        return 0;
    }

    @Override
    public CharSequence getSubtitle(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.frag_stretch_done, container, false);
        bindViews(view);
        // Restored state wins over a fresh read: setting the flag here makes loadStats skip the
        // preference update and reuse the saved count.
        if (savedInstanceState != null && savedInstanceState.getBoolean("stretch_count_stored", false)) {
            stretchCountStored = true;
            stretchCount = savedInstanceState.getInt("stretch_count", stretchCount);
        }
        loadStats(context);
        setupViews(context);
        return view;
    }

    public void showConfetti(Context context, ViewGroup parent) {
        // Detach the previous confetti view, if any, from whatever parent it has.
        if (confettiView != null) {
            ViewGroup currentParent = (ViewGroup) confettiView.getParent();
            if (currentParent != null) {
                currentParent.removeView(confettiView);
            }
        }
        confettiView = new KonfettiView(context);
        confettiView.setId(R.id.main_ribbon_id);

        // findViewById returns one match at a time, so the loop repeats until no view with the
        // ribbon id is found; only then is the new one added.
        View ribbonView = parent.findViewById(R.id.main_ribbon_id);
        while (ribbonView != null) {
            parent.removeView(ribbonView);
            ribbonView = parent.findViewById(R.id.main_ribbon_id);
        }
        parent.addView(confettiView);

        ViewGroup.LayoutParams layoutParams = confettiView.getLayoutParams();
        // -1 is MATCH_PARENT, so the confetti spans the whole root in both directions.
        layoutParams.width = -1;
        layoutParams.height = -1;

        // Particles come from a strip 50 px above the top edge that reaches 50 px past both sides,
        // fly in all directions and fade over 1800 ms; screens wider than 720 px stream at 200
        // instead of 100, for 2000 ms.
        this.confettiView.build()
                .addColors(new int[]{
                        getResources().getColor(R.color.lt_yellow),
                        getResources().getColor(R.color.lt_orange),
                        getResources().getColor(R.color.lt_purple),
                        getResources().getColor(R.color.lt_pink)
                })
                .setDirection(0.0d, 359.0d)
                .setSpeed(4.0f, 9.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(new ConfettiShape[]{ConfettiShape.RECT, ConfettiShape.CIRCLE})
                .addSizes(new ConfettiSize[]{new ConfettiSize(12, 6.0f)})
                .setPosition(-50.0f, Float.valueOf(getResources().getDisplayMetrics().widthPixels + 50.0f), -50.0f, Float.valueOf(-50.0f))
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
    }

    @Override
    public String getTitle() {
        // Fixed title string, not read from resources.
        return "锻炼完成页";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView so the count survives recreation.
        outState.putBoolean("stretch_count_stored", stretchCountStored);
        outState.putInt("stretch_count", stretchCount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the click listener so the destroyed view no longer refers back to this fragment.
        this.actionButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_action) {
            // Closes through setResultCancelled without setting any extra result data.
            setResultCancelled();
        }
    }
}
