/*
 * Shows one stretch exercise at a time, with its name, description and position in the list, and a
 * preview that switches between an animated image and an embedded web video. onCreateView reads
 * the arguments and binds the views, then setupViews picks the start controls from the type and
 * calls showAction for the starting index. showingVideo holds the chosen mode; setPreviewMode
 * applies it to the two preview views, and refreshPlayback reads the web container's visibility to
 * start, pause or hand off the WebVideoPlayer. Leaving goes through notifyListener, which sets
 * result 101 with a resume flag, or starts StretchActivity for type 0.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WebVideoPlayer;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchIntroFragment extends TitleFragment implements View.OnClickListener {
    ImageView backButton;
    ImageView videoToggle;
    ImageView prevButton;
    ImageView nextButton;
    ImageView startIcon;

    WarmupActionImageView previewView;
    ViewGroup webContainer;

    TextView titleView;
    TextView descView;
    TextView statusView;
    TextView startButton;
    TextView videoButton;
    View bottomArea;

    String videoDemoText;
    String animationText;
    /**
     * Starts true; when true the animated image is shown and the web container hidden. It is
     * forced back to true whenever the current exercise has no video link.
     */
    boolean showingVideo = true;

    /**
     * Size of actions, refreshed on each showAction call.
     */
    private int actionCount;
    List<WorkoutSegment> actions;
    String videoUrl;

    private int workoutIndex;
    private int stretchId;
    private int exerciseType;
    /**
     * Created on demand by startVideo or prepareVideo and set to null by releaseVideo, so a null
     * check tells the callbacks whether it has been released.
     */
    private WebVideoPlayer videoPlayer;

    private void notifyListener(boolean resume) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("key_resume_workout", resume);
            activity.setResult(101, intent);
        }
        setResultCancelled();
    }

    /**
     * With updateMode false only the views change and showingVideo keeps the chosen mode;
     * refreshPlayback and the player callbacks use this for temporary fallbacks.
     */
    private void setPreviewMode(boolean video, boolean updateMode) {
        if (updateMode) {
            this.showingVideo = video;
        }
        int videoVisibility = video ? View.VISIBLE : View.INVISIBLE;
        int webVisibility = !video ? View.VISIBLE : View.INVISIBLE;
        this.previewView.setVisibility(videoVisibility);
        this.webContainer.setVisibility(webVisibility);
        int iconRes = video ? R.drawable.vector_ic_sw_video : R.drawable.ic_animation;
        String label = video ? this.videoDemoText : this.animationText;
        this.videoToggle.setImageResource(iconRes);
        Spanned formattedLabel = AchievementUtils.fromHtml(label);
        this.videoButton.setText(formattedLabel);
    }

    private boolean isAndroidLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    private void refreshPlayback() {
        if (videoUrl == null) {
            return;
        }
        // The container's visibility reflects the last setPreviewMode call, so this branch means
        // web mode is wanted.
        if (this.webContainer.getVisibility() == View.VISIBLE) {
            // Before Lollipop the video is handed off instead of played in place.
            if (!isAndroidLollipop()) {
                try {
                    // openInYoutube is attempted, then the player is released and the image
                    // preview shown again, whether or not the hand-off threw.
                    prepareVideo();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                releaseVideo();
                setPreviewMode(true, false);
            } else {
                setPreviewMode(false, false);
                startVideo();
            }
        } else {
            // Image mode: pause any existing player but keep it for a later switch back.
            setPreviewMode(true, false);
            if (videoPlayer != null) {
                videoPlayer.pauseVideo2();
            }
        }
    }

    private void startVideo() {
        FragmentActivity activity = getActivity();
        if (activity == null || videoUrl == null) {
            return;
        }
        if (videoPlayer == null) {
            // On first use the web view is built inside webContainer, and the preview switches
            // only once the page reports that it has loaded.
            videoPlayer = new WebVideoPlayer(activity, videoUrl);
            videoPlayer.initWebView(webContainer, new WebVideoPlayer.PlayerCallback() {
                @Override
                public void onLoaded() {
                    // The player may have been released while the page was loading, in which case
                    // the image preview stays.
                    if (videoPlayer != null) {
                        setPreviewMode(false, false);
                    }
                }

                @Override
                public void onFailed() {
                    // A load failure falls back the same way as the pre-Lollipop path: hand off,
                    // release, show the image.
                    try {
                        prepareVideo();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    releaseVideo();
                    setPreviewMode(true, false);
                }
            });
        } else {
            setPreviewMode(false, false);
            // A reused player just reloads its page with the URL it was last given.
            videoPlayer.loadVideoPage();
        }
    }

    private void prepareVideo() {
        FragmentActivity activity = getActivity();
        if (activity == null || videoUrl == null) {
            return;
        }
        if (videoPlayer == null) {
            videoPlayer = new WebVideoPlayer(activity, videoUrl);
        }
        // Both callers release the player right after this, so a player created here lives only
        // for the hand-off.
        videoPlayer.openInYoutube();
    }

    private void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        previewView = (WarmupActionImageView) view.findViewById(R.id.iv_preview);
        videoToggle = (ImageView) view.findViewById(R.id.iv_video);
        webContainer = (ViewGroup) view.findViewById(R.id.web_rl);
        prevButton = (ImageView) view.findViewById(R.id.iv_prev);
        nextButton = (ImageView) view.findViewById(R.id.iv_next);
        startIcon = (ImageView) view.findViewById(R.id.iv_start);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        statusView = (TextView) view.findViewById(R.id.tv_status);
        startButton = (TextView) view.findViewById(R.id.tv_start);
        videoButton = (TextView) view.findViewById(R.id.tv_video);
        bottomArea = view.findViewById(R.id.v_bottom_area2);
    }

    private void setupViews(Context context) {
        backButton.setOnClickListener(this);
        videoToggle.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        bottomArea.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        descView.setMovementMethod(new ScrollingMovementMethod());

        // Type 0 starts in image mode with a Start label, and type 1 starts in web mode with
        // Continue; any other value hides the start area and both video toggles here.
        boolean defaultVideoMode = false;
        switch (exerciseType) {
            case 0:
                startButton.setText(R.string.start);
                defaultVideoMode = true;
                break;
            case 1:
                startButton.setText(R.string.btn_continue);
                break;
            default:
                bottomArea.setVisibility(View.GONE);
                startIcon.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                videoToggle.setVisibility(View.GONE);
                videoButton.setVisibility(View.GONE);
                break;
        }
        // updateMode true records the default as the chosen mode before showAction applies it.
        setPreviewMode(defaultVideoMode, true);
        showAction(workoutIndex);
    }

    private void loadArguments(Context context) {
        // Missing arguments fall back to 0 for the stretch id, the starting index and the type.
        stretchId = getIntArg("stretch", 0);
        workoutIndex = getIntArg("workout", 0);
        exerciseType = getIntArg("type", 0);
        actions = WorkoutUtils.getAllExercises(context, stretchId, (Map) null);
        videoDemoText = context.getString(R.string.video_demo);
        animationText = context.getString(R.string.animation);
    }

    private void showAction(int index) {
        // Out-of-range indices are ignored, so prev on the first exercise and next on the last one
        // do nothing.
        if (index < 0 || actions == null || index >= actions.size()) {
            return;
        }
        actionCount = actions.size();
        workoutIndex = index;
        WorkoutSegment action = actions.get(index);
        previewView.setWarmUpAction(action);
        // An empty detail string is treated as no video.
        videoUrl = TextUtils.isEmpty(action.detail) ? null : action.detail;
        titleView.setText(action.name);
        // Turns literal backslash-n sequences in the subtitle into real line breaks.
        descView.setText(action.subtitle.replace("\\n", "\n"));

        // Example: with 5 exercises and index 4, prev is enabled and white, next is disabled and
        // grey, and the status reads 5/5.
        boolean atFirst = (index == 0);
        boolean atLast = (index == actionCount - 1);
        prevButton.setEnabled(!atFirst);
        prevButton.setColorFilter(atFirst ? Color.GRAY : Color.WHITE);
        nextButton.setEnabled(!atLast);
        nextButton.setColorFilter(atLast ? Color.GRAY : Color.WHITE);
        statusView.setText(String.format(Locale.getDefault(), "%d/%d", workoutIndex + 1, actionCount));
        // In web mode the existing player is pointed at the new exercise's URL before
        // refreshPlayback runs.
        if (!showingVideo && videoPlayer != null) {
            videoPlayer.setVideoUrl(videoUrl);
        }
        // An exercise without a link cannot stay in web mode, so the chosen mode falls back to the
        // image.
        if (!showingVideo && videoUrl == null) {
            showingVideo = true;
        }
        if (videoUrl == null) {
            videoToggle.setVisibility(View.INVISIBLE);
            videoButton.setVisibility(View.INVISIBLE);
        } else {
            videoToggle.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
        }
        // Apply the mode without changing the choice again, then let refreshPlayback start or
        // pause the player to match.
        setPreviewMode(showingVideo, false);
        refreshPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.frag_stretch_intro, container, false);
        bindViews(view);
        loadArguments(context);
        setupViews(context);
        return view;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public CharSequence getSubtitle(Context context) {
        return null;
    }

    @Override
    public String getTitle() {
        return "锻炼说明页";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        backButton.setOnClickListener(null);
        videoToggle.setOnClickListener(null);
        videoButton.setOnClickListener(null);
        bottomArea.setOnClickListener(null);
        prevButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        bottomArea.setOnClickListener(null);
        // The player is released together with the view; a later view builds a new one on demand.
        releaseVideo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back sends resume as true, the same as the bottom area does for types other than
                // 0.
                notifyListener(true);
                return;
            case R.id.iv_next:
                showAction(workoutIndex + 1);
                return;
            case R.id.iv_prev:
                showAction(workoutIndex - 1);
                return;
            case R.id.iv_video:
            case R.id.tv_video:
                // Visibility is updated first because refreshPlayback decides what to do from the
                // web container's visibility.
                setPreviewMode(!showingVideo, true);
                refreshPlayback();
                return;
            case R.id.v_bottom_area2:
                if (exerciseType != 0) {
                    notifyListener(true);
                    return;
                }
                // Type 0 launches the stretch session for stretchId directly and closes this
                // screen without the resume extra.
                StretchActivity.start(view.getContext(), stretchId, null);
                setResultCancelled();
                return;
            default:
                return;
        }
    }
}
