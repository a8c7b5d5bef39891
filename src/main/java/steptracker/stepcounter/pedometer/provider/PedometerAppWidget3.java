/*
 * Plainest widget variant: widget_3 plus the shared fillViews sizing, with a textCount of 2, so
 * the side padding cap is min width divided by 10.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.jiu.bjjbstep.R;

public class PedometerAppWidget3 extends PedometerAppWidget {

    @Override
    RemoteViews createViews(Context context, int mw, int mh, int mxw, int mxh) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_3);
        fillViews(context, views, mw, mh, mxw, mxh, 2, 1);
        return views;
    }
}
