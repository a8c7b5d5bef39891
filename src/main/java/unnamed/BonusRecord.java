/*
 * Stores a day's bonus and its timestamp as a StepRecord, in JSON and in a fixed 32-byte binary
 * form. fromBuffer and toBytes must keep the same field order.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special day entry holding the day's bonus value and when it was set: JSON hour -11, binary flag
 * 0x200 in the leading int, 32 bytes like every record.
 */
public class BonusRecord extends StepRecord {
    public float bonus;
    public long bonusTime;

    public BonusRecord(float bonus, long bonusTime) {
        super(-11);
        this.bonus = bonus;
        this.bonusTime = bonusTime;
    }

    public static StepRecord fromBuffer(ByteBuffer buf) {
        // Skips the leading flag int and the hour, since the constructor fixes hour at -11.
        buf.getInt();
        buf.getInt();
        float bonus = buf.getFloat();
        BonusRecord r = new BonusRecord(bonus, buf.getLong());
        // Skips 12 padding bytes. The fields take 4+4+4+8 = 20 bytes, so the next record starts 32
        // bytes on.
        buf.position(buf.position() + 12);
        return r;
    }

    public static StepRecord fromJson(JSONObject js) {
        // Missing keys read as 0.
        return new BonusRecord((float) js.optDouble("bonus", 0), js.optLong("bonus_time", 0));
    }

    @Override
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            js.put("hour", hour);
            js.put("bonus", bonus);
            js.put("bonus_time", bonusTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    @Override
    public byte[] toBytes() {
        return ByteBuffer.allocate(32).putInt(0x201).putInt(hour).putFloat(bonus).putLong(bonusTime).array();
    }
}
