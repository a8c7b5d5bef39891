/*
 * Inflates the screen shown after a plan payment succeeds and bolds its title and confirm button.
 * On creation it sends the refresh-plan local broadcast through LocalBroadcastManager. Tapping
 * confirm calls setResultCancelled().
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class PaySuccessFragment extends TitleFragment
        implements View.OnClickListener {
    TextView confirmButton, titleView;

    private int defaultValue = 7;

    private void bindViews(View root) {
        confirmButton = (TextView) root.findViewById(R.id.tv_confirm);
        titleView = (TextView) root.findViewById(R.id.tv_title);
    }

    private void setupViews(Context context) {
        WorkoutUtils.applyBoldFont(titleView,true);
        WorkoutUtils.applyBoldFont(confirmButton,true);
        confirmButton.setOnClickListener(this);
    }

    private void setupExtras(Context context) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_plan_pay_done, container, false);
        bindViews(root);
        setupViews(context);
        setupExtras(context);
        // Sent each time the view is created, recreation included, so receivers can get the
        // refresh more than once per visit.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
        return root;
    }

    @Override
    public boolean shouldShowAd() {
        return true;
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
        return "付费成功";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context context = v.getContext();

        // Only the confirm button has this fragment as its click listener, set in setupViews. Any
        // other id does nothing.
        if (id == R.id.tv_confirm) {
            setResultCancelled();
        }
    }
}
