/*
 * Lets the user view and edit their stride length and height, with a switch that derives the
 * stride from the height. initViews loads the stored stride, unit, height and switch state and
 * copies them into the saved* snapshot fields. The plus and minus buttons, the two picker dialogs
 * and the switch change the working fields and reveal the confirm button. saveSettings stores the
 * result, logs it, sends a local broadcast and finishes. Back and up navigation go through
 * hasUnsavedChanges, which compares the working fields with the snapshot and may show a
 * save-or-discard prompt.
 */
package steptracker.stepcounter.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.widgets.HeightPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class StepLengthActivity extends AdBaseActivity implements View.OnClickListener
{
	private Toolbar toolbar;
     private ActionBar actionBar;
     private TextView heightInfoText;

     private TextView stepLengthText;
     private TextView confirmButton;
     private ImageView increaseButton;
     private ImageView decreaseButton;
     private SwitchCompat syncSwitch;
     /**
      * Shown when a stride candidate fails checkStride, then hidden again two seconds later.
      */
     private View strideAlertView;
     /**
      * Working values being edited. Values taken from a picker with a nonzero unit index are the
      * centimetre readings from getHeightCm.
      */
     private float stepLength;
     private float height;
     /**
      * Snapshot taken at the end of initViews. hasUnsavedChanges compares the working fields with
      * these to decide whether leaving needs a prompt.
      */
     private float savedStepLength;
     private float savedHeight;
     private int heightUnit;
     private int savedUnit;
     /**
      * Stored switch state, read once in initViews and used as the baseline for detecting a switch
      * change.
      */
     private boolean strideFromHeight = false;
     /**
      * Set by any height edit or by a unit change in the stride dialog. saveSettings writes the
      * height only when this is true.
      */
     private boolean heightChanged = false;
     /**
      * Kept so that repeated back presses do not stack a second prompt while one is showing.
      */
     private MaterialDialog unsavedDialog = null;

     @Override
     public String getPageName() {
          return "步长页面";
     }

     @Override
     public void onBackPressed() {
          // When changes are pending, the prompt decides whether to leave, so the default back
          // handling is skipped.
          if(hasUnsavedChanges()) {
               return;
          }
          super.onBackPressed();
     }

     @Override
     public void onClick(View v) {
          int offset;
          // Actions handled in place return at once. Only the plus and minus buttons break out to
          // adjustStepLength, with an offset of 1 or -1.
          switch(v.getId()) {
               case R.id.tv_confirm_button:
                    saveSettings();
                    return;
               case R.id.sc_button:
                    onSwitchChanged();
                    return;
               case R.id.iv_step_length_increase:
                    offset = 1;
                    break;
               case R.id.iv_step_length_decrease:
                    offset = -1;
                    break;
               case R.id.tv_height_info:
                    showHeightDialog();
                    return;
               case R.id.tv_step_length:
                    showStepLengthDialog();
                    return;
               default:
                    return;
          }

          adjustStepLength(offset);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_step_length);
          findViews();
          initViews();
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          if(item.getItemId() == android.R.id.home) {
               // Up navigation gets the same unsaved-changes check as the back key. The item is
               // reported as handled even when the prompt keeps the page open.
               if(!hasUnsavedChanges()) {
                    this.finish();
               }

               return true;
          } else {
               return super.onOptionsItemSelected(item);
          }
     }

     /**
      * Steps the stride by the offset only when the result passes checkStride. For example, 64
      * with offset 1 tries 65 and commits it only if clamping leaves it unchanged. A manual step
      * means the stride is no longer derived from height, so the switch is turned off. setChecked
      * does not fire the click listener, so onSwitchChanged is not called again.
      */
     private void adjustStepLength(int offset) {
          if(checkStride((float)offset + this.stepLength, this.heightUnit)) {
               this.stepLength += (float)offset;
               this.setStepLengthText(AchievementUtils.formatHeightDisplay(this, this.stepLength, this.heightUnit));
               if(this.syncSwitch.isChecked()) {
                    this.syncSwitch.setChecked(false);
               }

               this.confirmButton.setVisibility(0);
          }
     }

     /**
      * Enlarges the numeric parts of the formatted length by splitting the text on digit runs. For
      * a text such as "65 cm", the split gives an empty leading piece and " cm", so the span
      * covers indices 0 to 3: the digits plus the following space. A text such as 5' 7" gives
      * three pieces, and a second span runs from just past the first separator through the first
      * character of the last piece. A text ending in digits loses its trailing empty piece, and
      * any other piece count leaves the text unstyled.
      */
     private void setStepLengthText(String heightText) {
          SpannableString ss = new SpannableString(heightText);
          String[] digitSplit = heightText.split("\\d+");
          int splitLength = digitSplit.length;
          int metersIndex;
          int feetIndex;
          switch(splitLength) {
               case 2:
                    metersIndex = heightText.indexOf(digitSplit[1]);
                    ss.setSpan(new RelativeSizeSpan(1.625F), 0, metersIndex + 1, 33);
                    break;
               case 3:
                    metersIndex = heightText.indexOf(digitSplit[1]);
                    feetIndex = heightText.indexOf(digitSplit[2]);
                    ss.setSpan(new RelativeSizeSpan(1.625F), 0, metersIndex + 1, 33);
                    ss.setSpan(new RelativeSizeSpan(1.625F), metersIndex + digitSplit[1].length(), feetIndex + 1, 33);
                    break;
               default:
                    break;
          }

          this.stepLengthText.setText(ss);
     }

     // Shows the "not reasonable" alert for two seconds when the stride falls outside the allowed range.
      private boolean checkStride(float stride, int unit) {
          // Only the rounded value is checked against the bounds 10 and 100 given to
          // clampValueForUnit. Any change made by clamping marks the candidate as out of range.
          float rounded = Math.round(stride);
          float clamped = AchievementUtils.clampValueForUnit(rounded, unit, false, 10, 100);
          if(rounded != clamped) {
               this.strideAlertView.setVisibility(0);
               this.strideAlertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         // INVISIBLE rather than GONE keeps the alert's space in the layout, so
                         // the screen does not shift when the alert hides.
                         StepLengthActivity.this.strideAlertView.setVisibility(4);
                    }
               }, 2000L);
               return false;
          } else {
               return true;
          }
     }

     /**
      * Writes the height into the calc-by sentence and styles just that substring with an
      * underline, a colour and 1.25x size. Spaces are removed first, so the text inserted into the
      * string and the text searched for by indexOf are identical.
      */
     private void showCalcInfo(String heightText) {
          heightText = heightText.replaceAll(" ", "");
          String rawString = this.getString(R.string.step_length_calc_by, new Object[]{heightText});
          SpannableString ss = new SpannableString(rawString);
          int startIndex = rawString.indexOf(heightText);
          int length = heightText.length();
          UnderlineSpan us = new UnderlineSpan();
          ForegroundColorSpan fcs = new ForegroundColorSpan(-16731821);
          ss.setSpan(us, startIndex, startIndex + length, 33);
          ss.setSpan(fcs, startIndex, startIndex + length, 33);
          ss.setSpan(new RelativeSizeSpan(1.25F), startIndex, startIndex + length, 33);
          this.heightInfoText.setText(ss);
     }

     private void findViews() {
          this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
          this.heightInfoText = (TextView)this.findViewById(R.id.tv_height_info);
          this.stepLengthText = (TextView)this.findViewById(R.id.tv_step_length);
          this.confirmButton = (TextView)this.findViewById(R.id.tv_confirm_button);
          this.increaseButton = (ImageView)this.findViewById(R.id.iv_step_length_increase);
          this.decreaseButton = (ImageView)this.findViewById(R.id.iv_step_length_decrease);
          this.syncSwitch = (SwitchCompat)this.findViewById(R.id.sc_button);
          this.strideAlertView = this.findViewById(R.id.ll_stride_not_reasonable_alert);
     }

     private void initViews() {
          this.setSupportActionBar(this.toolbar);
          this.actionBar = this.getSupportActionBar();
          if(this.actionBar != null) {
               this.actionBar.setTitle(AchievementUtils.spanWithTypeface(this.getString(R.string.step_length_ins_title), this.getString(R.string.roboto_regular)));
               this.actionBar.setDisplayHomeAsUpEnabled(true);
               this.actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);

          }

          this.heightInfoText.setOnClickListener(this);
          this.stepLengthText.setOnClickListener(this);
          this.increaseButton.setOnClickListener(this);
          this.decreaseButton.setOnClickListener(this);
          this.syncSwitch.setOnClickListener(this);
          this.confirmButton.setOnClickListener(this);
          // Stride, unit and height are loaded before the snapshot below, so an untouched page
          // compares equal and leaves without a prompt.
          this.stepLength = AchievementUtils.getStrideValue(this);
          this.heightUnit = AchievementUtils.getStrideUnitType(this);
          this.setStepLengthText(AchievementUtils.formatHeightDisplay(this, this.stepLength, this.heightUnit));
          this.height = AchievementUtils.getHeightValue(this);
          this.showCalcInfo(AchievementUtils.formatHeightDisplay(this, this.height, this.heightUnit));
          this.strideFromHeight = AchievementUtils.getBooleanPref(this, "key_stride_from_height", true);
          this.savedUnit = this.heightUnit;
          this.savedStepLength = this.stepLength;
          this.savedHeight = this.height;
          // Set after the snapshot. A programmatic setChecked does not trigger the click listener,
          // so the loaded stride is not recomputed here.
          this.syncSwitch.setChecked(this.strideFromHeight);
     }

     private void showHeightDialog() {
          MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
          builder.title(R.string.height).onPositive(new MaterialDialog.SingleButtonCallback() {
               @Override
               public void onClick(MaterialDialog dialog, DialogAction which) {
                    float heightValue;
                    int previousHeightUnit = StepLengthActivity.this.heightUnit;
                    HeightPicker ch = (HeightPicker)dialog;
                    int newHeightUnit = ch.getUnitIndex();
                    // Unit index 0 takes the picker's primary value. Any other index takes
                    // getHeightCm, so for those units the working height is held in centimetres.
                    if(newHeightUnit != 0) {
                         heightValue = ch.getHeightCm();
                    } else {
                         heightValue = ch.getPrimaryValue();
                    }

                    StepLengthActivity.this.height = heightValue;
                    StepLengthActivity.this.heightUnit = newHeightUnit;
                    StepLengthActivity.this.showCalcInfo(AchievementUtils.formatHeightDisplay(dialog.getContext(), StepLengthActivity.this.height, StepLengthActivity.this.heightUnit));
                    StepLengthActivity.this.heightChanged = true;
                    StepLengthActivity.this.confirmButton.setVisibility(0);
                    // With the switch on, the stride follows the new height. With the switch off
                    // and the unit changed, the old stride is passed through clampValueForUnit
                    // with the previous unit and bounds 10 and 100. With the switch off and the
                    // unit unchanged, the stride display is left as it was.
                    if(StepLengthActivity.this.syncSwitch.isChecked()) {
                         StepLengthActivity.this.stepLength = AchievementUtils.computeStepLength(dialog.getContext(), StepLengthActivity.this.height);
                    } else if(previousHeightUnit != StepLengthActivity.this.heightUnit) {
                         StepLengthActivity.this.stepLength = AchievementUtils.clampValueForUnit(StepLengthActivity.this.stepLength, previousHeightUnit, true, 10, 100);
                    } else {
                         return;
                    }

                    StepLengthActivity.this.setStepLengthText(AchievementUtils.formatHeightDisplay(dialog.getContext(), StepLengthActivity.this.stepLength, StepLengthActivity.this.heightUnit));
               }
          });
          (new HeightPicker(this, builder, true, false, true, this.height, this.heightUnit)).show();
     }

     private void showStepLengthDialog() {
          MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
          builder.title(R.string.step_length_ins_title).onPositive(new MaterialDialog.SingleButtonCallback() {
               @Override
               public void onClick(MaterialDialog dialog, DialogAction which) {
                    float newStepLength;
                    int previousHeightUnit = StepLengthActivity.this.heightUnit;
                    HeightPicker ch = (HeightPicker)dialog;
                    int newHeightUnit = ch.getUnitIndex();
                    if(newHeightUnit != 0) {
                         newStepLength = ch.getHeightCm();
                    } else {
                         newStepLength = ch.getPrimaryValue();
                    }

                    StepLengthActivity.this.stepLength = newStepLength;
                    StepLengthActivity.this.heightUnit = newHeightUnit;
                    StepLengthActivity.this.setStepLengthText(AchievementUtils.formatHeightDisplay(dialog.getContext(), StepLengthActivity.this.stepLength, StepLengthActivity.this.heightUnit));
                    StepLengthActivity.this.confirmButton.setVisibility(0);
                    // A manually chosen step length that differs from the saved one is no longer derived from height.
                    boolean isNotSyncHeightStride = (StepLengthActivity.this.heightUnit != StepLengthActivity.this.savedUnit || StepLengthActivity.this.stepLength != StepLengthActivity.this.savedStepLength) && (StepLengthActivity.this.heightUnit == StepLengthActivity.this.savedUnit || AchievementUtils.clampValueForUnit(StepLengthActivity.this.stepLength, StepLengthActivity.this.heightUnit, true, 10, 100) != StepLengthActivity.this.savedStepLength);
                    if(isNotSyncHeightStride && StepLengthActivity.this.syncSwitch.isChecked()) {
                         StepLengthActivity.this.syncSwitch.setChecked(false);
                    }

                    // A unit change in this dialog also converts the height, through
                    // clampValueForUnit with bounds 25 and 250. It marks the height as changed so
                    // that saveSettings stores it in the new unit.
                    if(previousHeightUnit != StepLengthActivity.this.heightUnit) {
                         StepLengthActivity.this.heightChanged = true;
                         StepLengthActivity.this.height = AchievementUtils.clampValueForUnit(StepLengthActivity.this.height, previousHeightUnit, true, 25, 250);
                         StepLengthActivity.this.showCalcInfo(AchievementUtils.formatHeightDisplay(dialog.getContext(), StepLengthActivity.this.height, StepLengthActivity.this.heightUnit));
                    }

               }
          });
          (new HeightPicker(this, builder, true, false, false, this.stepLength, this.heightUnit)).show();
     }

     /**
      * Runs after the click has toggled the switch, so isChecked is the new state. Turning the
      * switch on recalculates the stride from the current height; turning it off keeps the current
      * stride. Either way the change still has to be confirmed.
      */
     private void onSwitchChanged() {
          if(this.syncSwitch.isChecked()) {
               this.stepLength = AchievementUtils.computeStepLength(this, this.height);
               this.setStepLengthText(AchievementUtils.formatHeightDisplay(this, this.stepLength, this.heightUnit));
          }

          this.confirmButton.setVisibility(0);
     }

     /**
      * For unit 0, analytics receive the working numbers as they are. For other units they receive
      * rounded inches converted from the centimetre fields, so 170 cm logs as 67. The stored
      * stride and height are saved with the unconverted working values and the unit.
      */
     private void saveSettings() {
          float heightValue;
          float strideValue;
          if(this.heightUnit == 0) {
               heightValue = this.height;
               strideValue = this.stepLength;
          } else {
               heightValue = Math.round(StepMetrics.cmToInch(this.height));
               strideValue = Math.round(StepMetrics.cmToInch(this.stepLength));
          }

          boolean isChecked = this.syncSwitch.isChecked();
          AchievementUtils.putBooleanPrefSafe(this, "key_stride_from_height", isChecked);
          AchievementUtils.saveStepStride(this, this.stepLength, this.heightUnit);
          String label = isChecked?"自动步长":"设置步长";
          Analytics.logEventSample1WithValue(this, "用户统计", label, String.valueOf(strideValue), (long)strideValue);
          // Height is written only when an edit touched it, so saving just a stride leaves the
          // stored height unchanged.
          if(this.heightChanged) {
               AchievementUtils.saveHeight(this, this.height, this.heightUnit, true);
               Analytics.logEventSample1WithValue(this, "用户统计", "设置身高", String.valueOf(heightValue), (long)heightValue);
          }

          // Tells any receiver of the update-setting-list local broadcast to refresh before this
          // page closes.
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
          this.finish();
     }

     /**
      * Returns false, after logging an unmodified exit, when height, stride, unit and switch all
      * equal their snapshot under exact float comparison. Otherwise it shows a save-or-discard
      * prompt and returns true so the caller stays on the page. Saving goes through saveSettings;
      * discarding logs the event and finishes.
      */
     private boolean hasUnsavedChanges() {
          boolean switchState = this.strideFromHeight;

          // Falls back to the stored switch state if the switch view was never found.
          if(this.syncSwitch != null) {
               switchState = this.syncSwitch.isChecked();
          }

          if(this.savedHeight == this.height && this.savedStepLength == this.stepLength && this.savedUnit == this.heightUnit && this.strideFromHeight == switchState) {
               Analytics.logEventSample1WithValue(this, "用户统计", "步长界面", "未修改返回", null);
               return false;
          } else {
               // A prompt already on screen is reused rather than stacked.
               if(this.unsavedDialog == null || !this.unsavedDialog.isShowing()) {
                    this.unsavedDialog = DebugDialogs.createBaseDialog(this).content(R.string.save_changes).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                         @Override
                         public void onClick(MaterialDialog dialog, DialogAction which) {
                              StepLengthActivity.this.saveSettings();
                         }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                         @Override
                         public void onClick(MaterialDialog dialog, DialogAction which) {
                              Analytics.logEventSample1WithValue(StepLengthActivity.this, "用户统计", "步长界面", "放弃修改", null);
                              StepLengthActivity.this.finish();
                         }
                    }).build();
                    this.unsavedDialog.show();
               }

               return true;
          }
     }
}
