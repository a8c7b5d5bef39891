/*
 * Widget variant using the widget_1 layout: it applies the shared size-based layout with a
 * textCount of 3 and then sets the step-counter icon.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.jiu.bjjbstep.R;

public class PedometerAppWidget1 extends PedometerAppWidget {

    @Override
    RemoteViews createViews(Context context, int mw, int mh, int mxw, int mxh) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1);
        fillViews(context, views, mw, mh, mxw, mxh, 3, 1);
        views.setImageViewResource(R.id.iv_steps, R.drawable.widget_step_counter);
        return views;
    }
}
