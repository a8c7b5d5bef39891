/*
 * A list dialog of music apps: initView asks WorkoutUtils.queryMusicApps for the apps and hands
 * them, together with this dialog, to a MusicAppAdapter shown in a vertical RecyclerView. onStart
 * docks the window full width at the bottom of the screen, and once the window has focus its
 * height is capped at half the screen.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.MusicAppAdapter;

public class MusicSelectDialog extends AlertDialog {

    public MusicSelectDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_music_select, null);
        List<ResolveInfo> musicApps = WorkoutUtils.queryMusicApps(context, null);
        MusicAppAdapter adapter = new MusicAppAdapter(context, this, musicApps);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_music_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setView(view);
        // Unlike the permission prompt, this list may be closed by tapping outside it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (null != window) {
            // -1 is MATCH_PARENT width and -2 WRAP_CONTENT height.
            window.setLayout(-1, -2);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Window window = getWindow();
            if (null != window) {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                int height = window.getDecorView().getHeight();
                int limit = displayMetrics.heightPixels / 2;
                if (height > limit) {
                    window.setLayout(-1, limit);
                }
            }
        }
    }
}
