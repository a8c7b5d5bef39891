/*
 * Holds one hour's step totals, steps and active time in ms, plus the calories, distance and speed
 * StepMetrics derives from them. applyStepUpdate adds deltas and recomputes metrics,
 * refreshFromTracker recomputes without adding, and resetAndApply zeroes the counts first. The
 * record round-trips through JSON and through a fixed 32-byte binary form whose leading int 1
 * routes it to a plain StepRecord in StepRecordParser.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import steptracker.stepcounter.pedometer.utils.StepMetrics;

public class StepRecord implements Serializable, Cloneable {
    /**
     * -1 marks an unset hour; toJson writes an empty object for it.
     */
    public int hour = -1;
    public int steps = 0;
    public long costMs = 0;

    public double calories = 0;
    public double distance = 0;

    /**
     * Set from StepMetrics results, or from the older time key in loadFromJson; toJson never
     * writes it.
     */
    double hours = 0;
    public double speed = 0;// 记录的速度

    /**
     * Speed at the last accepted calorie value. applyStepUpdate keeps taking new calorie values
     * only while speed stays within 5 of it.
     */
    private double lastSpeed = 5;
    /**
     * While set, an update with zero steps and zero time skips recomputation, as does
     * refreshFromTracker when calories are non-zero.
     */
    private boolean lastCostZero = false;// 上一步更新的时候是否是costMs=0 的step Delta

    /**
     * 最终可算的  steps + timesapns = distance + speed + calories
     * <p/>
     * 不持久化的字段 hours
     **/

    public StepRecord(int v) {
        hour = v;
    }

    public StepRecord(JSONObject js) {
        loadFromJson(js);
    }

    private void loadFromJson(JSONObject js) {
        if (js == null || js.equals("")) return;
        hour = js.optInt("hour", -1);
        steps = js.optInt("steps", 0);
        calories = js.optDouble("calories", 0);
        distance = js.optDouble("distance", 0);

        // A missing cost_ms reads as -1, which selects the older time key in hours: 0.5 hours
        // gives 1,800,000 ms.
        costMs = js.optInt("cost_ms", -1);// 往后兼容阿
        lastCostZero = js.optBoolean("lastCostZero", false);
        if (costMs < 0) {// 兼容之前借助时间算的
            hours = js.optDouble("time", 0);
            costMs = (long) (hours * 3.6E06);
        }
        // Clamps a negative stored cost_ms or time to 0.
        if (costMs < 0) {
            costMs = 0;
        }
        speed = js.optDouble("speed", 0);
    }

    protected static StepRecord fromBuffer(ByteBuffer buf) {
        try {
            // Only layout version 1 is read. Any other version returns null, as does a buffer too
            // short for the fields, through the caught exception.
            String VERSION = buf.getInt() + "";
            if (VERSION.equals("1")) {
                int hour = buf.getInt();
                int steps = buf.getInt();
                float cal = buf.getFloat();
                float dis = buf.getFloat();
                int costms = buf.getInt();
                float speed = buf.getFloat();
                int lastCostZero = buf.getInt();
                StepRecord one = new StepRecord(hour);

                one.steps = steps;
                one.calories = cal;
                one.distance = dis;
                one.costMs = costms;
                one.speed = speed;
                one.lastCostZero = lastCostZero == 1;

                return one;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Delta阿 是全新的 总量阿
    public String applyStepUpdate(Context c, int stepDelta, int timeDelta) {
        // Handles three cases. Steps and time are both counted; or steps only, deferring metrics
        // and setting lastCostZero; or neither, which recomputes from current totals unless the
        // last update was steps-only. StepMetrics takes the time in whole seconds.
        StepMetrics.Measurement m = null;
        if (timeDelta != 0) {// 正常的
            steps += stepDelta;
            costMs += timeDelta;
            m = StepMetrics.getInstance(c).computeMetrics(steps, (int) (costMs / 1000));
            lastCostZero = false;
        } else {
            if (stepDelta != 0) {// 只收到步数
                steps += stepDelta;
                lastCostZero = true;
            } else { // 算时间啊
                if (!lastCostZero) {
                    m = StepMetrics.getInstance(c).computeMetrics(steps, (int) (costMs / 1000));
                }
            }
        }

        // An empty message means nothing unusual was seen.
        String msg = "";
        if (m != null) {
            // Calories are accepted when already above 1 and speed moved less than 5 from
            // lastSpeed, or when they rise at a speed under 10. Example: calories 20, lastSpeed 4
            // and new speed 12 fail both tests, so calories stay 20 and a drop message is
            // returned. Distance and speed still update below.
            if ((calories > 1 && Math.abs(lastSpeed - m.speed) < 5) || (m.calories > calories && m.speed < 10)) {
                calories = m.calories;
                lastSpeed = m.speed;
                // Accepted values with a speed outside 1 to 15 are reported in the returned
                // message.
                if (m.speed < 1 || m.speed > 15) {
                    msg = String.format(Locale.getDefault(), "speed %.2f when (%d, %d), total (%d,%d)", m.speed, stepDelta, timeDelta, steps, costMs);
                }
            } else {
                if (stepDelta != 0 && steps != 0) {
                    msg = String.format(Locale.getDefault(), "drop speed %.2f when (%d, %d), total (%d,%d)", m.speed, stepDelta, timeDelta, steps, costMs);
                }
            }

            distance = m.distance;
            hours = m.hours;
            speed = m.speed;
        }
        return msg;
    }

    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        if (hour != -1) {
            try {
                js.put("hour", hour);
                js.put("steps", steps);
                js.put("calories", calories);
                js.put("distance", distance);
                js.put("cost_ms", costMs);
                js.put("speed", speed);
                js.put("lastCostZero", lastCostZero);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return js;
    }

    public void refreshFromTracker(Context c) {
        // Skipped after a steps-only update unless calories are still zero, matching the deferral
        // in applyStepUpdate.
        if (lastCostZero && calories != 0) {
            return;
        }
        StepMetrics.Measurement m = StepMetrics.getInstance(c).computeMetrics(steps, (int) (costMs / 1000));
        calories = m.calories;
        distance = m.distance;
        hours = m.hours;
        speed = m.speed;
    }

    /**
     * Calories, distance and lastSpeed are kept, so the calorie acceptance rule still compares
     * against the previous values.
     */
    public void resetAndApply(Context c, int stepDelta, int timeDelta) {
        steps = 0;
        costMs = 0;
        applyStepUpdate(c, stepDelta, timeDelta);
    }

    public byte[] toBytes() {
        try {
            // Eight 4-byte slots. Doubles shrink to float and costMs to int, so reading the record
            // back loses precision.
            ByteBuffer buf = ByteBuffer.allocate(4 * 8);
            // Version 1 has neither the 0x100 nor the 0x200 bit that StepRecordParser checks.
            buf.putInt(1);// 往后的标记
            buf.putInt(hour);
            buf.putInt(steps);
            buf.putFloat((float) calories);
            buf.putFloat((float) distance);
            buf.putInt((int) costMs);
            buf.putFloat((float) speed);
            buf.putInt(lastCostZero ? 1 : 0);
            return buf.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public StepRecord copy() {
        StepRecord ret = null;
        try {
            // All fields are primitives, so the shallow clone is an independent copy; the catch
            // copies field by field instead.
            ret = (StepRecord) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            ret = new StepRecord(hour);
            ret.steps = steps;
            ret.costMs = costMs;
            ret.calories = calories;
            ret.distance = distance;
            ret.hours = hours;
            ret.speed = speed;
            ret.lastSpeed = lastSpeed;
            ret.lastCostZero = lastCostZero;
        }
        return ret;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
