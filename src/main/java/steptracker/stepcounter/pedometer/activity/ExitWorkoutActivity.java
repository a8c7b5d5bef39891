/*
 * Confirmation dialog shown when leaving a workout; it reports the choice back to its caller and
 * takes no action itself. The "key_type" extra picks the mode. 0 is the default and also applies
 * with no intent, and 1 swaps in the finish-training texts and page name. Both buttons finish with
 * result code 100 and a boolean "workout_quit_workout" extra: true for the quit button, false for
 * cancel. The click is logged to analytics under the current page name.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class ExitWorkoutActivity extends AdBaseActivity implements View.OnClickListener {

    private TextView quitTitleView; //标题
    private TextView quitDescView; //内容
    private TextView quitButton; //确定按钮
    private TextView cancelButton; //取消按钮

    private String pageTitle = "退出Workout界面";

    private int exitType = 0; // 0: quit training 1: finish training

    /**
     * Result code 100 is set on both paths, so the caller has to read the boolean extra to tell
     * the buttons apart.
     */
    private void finishWithResult(boolean quit) {
        Intent data = new Intent();
        data.putExtra("workout_quit_workout", quit);
        setResult(100, data);
        finish();
    }


    private void initViews() {
        quitTitleView = (TextView) findViewById(R.id.tv_quit_title);
        quitDescView = (TextView) findViewById(R.id.tv_quit_desc);
        quitButton = (TextView) findViewById(R.id.tv_quit);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void prepare() {
    }

    /**
     * Must run before any click, because it also switches pageTitle and therefore the analytics
     * action. For type 0 no text is set in code, so whatever the layout provides stays.
     */
    private void setupTexts() {
        WorkoutUtils.applyRegularFont(quitTitleView, true);
        if (exitType == 1) {
            quitTitleView.setText(R.string.finish_training_title);
            quitDescView.setText(R.string.finish_training_des);
            quitButton.setText(R.string.btn_confirm_ok);
            pageTitle = "结束Workout界面";
        }
    }

    @Override
    public String getPageName() {
        return pageTitle;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        String action = null, value = null;
        switch (id) {
            case R.id.tv_quit:
                finishWithResult(true);
                action = getPageName();
                value = "退出";
                break;
            case R.id.tv_cancel:
                finishWithResult(false);
                action = getPageName();
                value = "取消";
                break;
            default:
                break;
        }
        if (action != null) {
            Analytics.logEventSample1WithValue(this, "点击",
                    action, value, null);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_workout);
        Intent intent = getIntent();
        // Any value other than 1 is treated like 0 by setupTexts.
        if (intent != null) {
            exitType = intent.getIntExtra("key_type", 0);
        }
        ViewHelper.makeStatusBarTransparent(this);
        initViews();
        prepare();
        setupTexts();
    }


}
