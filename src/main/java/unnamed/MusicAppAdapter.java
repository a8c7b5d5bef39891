/*
 * Fills MusicSelectDialog's list from the given ResolveInfo entries. Each bind loads the icon and
 * label through the PackageManager. A tap stores that app's package as the workout music player
 * through WorkoutUtils, then dismisses the dialog passed in. The adapter keeps no selection of its
 * own.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

/**
 * The music apps of MusicSelectDialog, one row each with icon and name. A tap makes the app the
 * workout's music player and closes the dialog.
 */
public class MusicAppAdapter extends RecyclerView.Adapter<MusicAppAdapter.AppHolder> {

    private final Context context;
    private final Dialog dialog;
    private final List<ResolveInfo> apps;

    public MusicAppAdapter(Context context, Dialog dialog, List<ResolveInfo> apps) {
        this.context = context;
        this.dialog = dialog;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_music_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // info is final so that the click listener, made anew on every bind, captures the entry at
        // this position rather than one of a recycled row.
        final ResolveInfo info = apps.get(position);
        PackageManager manager = context.getPackageManager();
        holder.icon.setImageDrawable(info.loadIcon(manager));
        holder.name.setText(info.loadLabel(manager));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkoutUtils.setMusicPlayer(context, WorkoutUtils.getPackageName(info));
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the dialog may be built before any apps are found.
        return apps == null ? 0 : apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            icon = (ImageView) itemView.findViewById(R.id.iv_music_icon);
            name = (TextView) itemView.findViewById(R.id.tv_music_name);
        }
    }
}
