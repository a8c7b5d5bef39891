/*
 * Routes serialized records to a record type: binary input by flag bits in its first int, JSON
 * input by the value of hour. Both methods return null on unrecognized or malformed input.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class StepRecordParser {

    public static StepRecord parseBinary(ByteBuffer v) {
        try {
            // mark and reset peek at the first int, so the chosen fromBuffer reads from the start,
            // including that int.
            v.mark();
            int compatability = v.getInt();
            v.reset();
            if ((compatability & 0x100) != 0) {
                return ResetRecord.fromBuffer(v);
            } else if ((compatability & 0x200) != 0) {
                return BonusRecord.fromBuffer(v);
            } else {
                return StepRecord.fromBuffer(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static StepRecord parseJson(JSONObject js) {
        int hour;
        try {
            hour = js.getInt("hour");
            // A non-negative hour is a plain StepRecord, and -10 and -11 select the other types.
            // Any other negative value returns null, and a missing hour throws and also returns
            // null.
            if (hour >= 0) {//申明对了 hour
                return new StepRecord(js);
            }
            switch (hour) {
                case -10:
                    return ResetRecord.fromJson(js);
                case -11:
                    return BonusRecord.fromJson(js);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
