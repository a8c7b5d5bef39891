/*
 * Asks whether to leave the current workout, optionally showing segment progress. onCreateView
 * binds the views, unpacks the "segment_data" argument and then wires the buttons. Every exit path
 * goes through notifyListener, which sets result code 100 on the host activity with a quit flag
 * and then calls setResultCancelled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class StretchExitFragment extends TitleFragment implements View.OnClickListener {
    ImageView closeButton;
    TextView titleView;
    TextView descView;
    TextView cancelButton;
    TextView confirmButton;
    ProgressSegmentView progressView;

    int currentSegment;
    int totalSegments;
    /**
     * Null unless the argument held at least three values; setupViews treats null as the signal to
     * hide the progress bar.
     */
    ArrayList<Integer> segments;

    private void notifyListener(boolean quit) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("workout_quit_workout", quit);
            // Without an activity no result is set, but the screen still closes.
            activity.setResult(100, intent);
        }
        setResultCancelled();
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        progressView = (ProgressSegmentView) view.findViewById(R.id.psv_progress);
    }

    private void setupViews(Context context) {
        progressView.setHeightRate(1.0f);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (segments != null) {
            progressView.setSegments(segments);
            progressView.setActive(currentSegment, totalSegments);
        } else {
            // 4 is View.INVISIBLE, so the bar keeps its space in the layout.
            progressView.setVisibility(4);
        }
    }

    private void loadSegments(Context context) {
        // The first two values go to setActive, the remaining ones are the segments.
        int[] segmentData = getIntArrayArg("segment_data");
        // Example: {2, 5, 10, 20, 30} gives currentSegment 2, totalSegments 5 and segments [10,
        // 20, 30]; an array of two or fewer values is ignored and the fields keep their defaults.
        if (segmentData != null && segmentData.length >= 3) {
            currentSegment = segmentData[0];
            totalSegments = segmentData[1];
            segments = new ArrayList<>(segmentData.length - 2);
            for (int i = 2; i < segmentData.length; i++) {
                segments.add(segmentData[i]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.frag_stretch_finish_confirm, container, false);
        bindViews(view);
        loadSegments(context);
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
    public boolean hasCustomToolbar() {
        // Besides reporting a custom toolbar, this call sends a not-quit result and closes the
        // screen.
        notifyListener(false);
        return true;
    }

    @Override
    public String getTitle() {
        return "锻炼退出页";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean quit;
        // Close and cancel both report quit as false, and confirm reports true; clicks on any
        // other view are ignored.
        switch (id) {
            case R.id.iv_close:
            case R.id.tv_cancel:
                quit = false;
                break;
            case R.id.tv_confirm:
                quit = true;
                break;
            default:
                return;
        }
        notifyListener(quit);
    }
}
