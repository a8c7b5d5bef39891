/*
 * Converts a reset time to and from the two StepRecord forms; the constructor always fixes the
 * hour at -10.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special day entry holding the time the day's steps were reset: JSON hour -10, binary flag 0x100
 * in the leading int, 32 bytes like every record.
 */
public class ResetRecord extends StepRecord {
    public long resetTime;

    public ResetRecord(long resetTime) {
        super(-10);
        this.resetTime = resetTime;
    }

    public static StepRecord fromBuffer(ByteBuffer buf) {
        // The flag and hour ints are read only to move past them; the constructor restores the
        // hour.
        buf.getInt();
        buf.getInt();
        ResetRecord r = new ResetRecord(buf.getLong());
        // Skips the 16 zero bytes that toBytes leaves after the long, so the buffer stops at the
        // next 32-byte record: 4 + 4 + 8 + 16 = 32.
        buf.position(buf.position() + 16);
        return r;
    }

    public static StepRecord fromJson(JSONObject js) {
        // A missing "reset_time" gives 0.
        return new ResetRecord(js.optLong("reset_time", 0));
    }

    @Override
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            js.put("hour", hour);
            js.put("reset_time", resetTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    @Override
    public byte[] toBytes() {
        return ByteBuffer.allocate(32).putInt(0x101).putInt(hour).putLong(resetTime).array();
    }
}
