/*
 * Keeps one day's activity as a map from hour to StepRecord, plus a reset time and a bonus with
 * its timestamp. It also caches totals (steps, seconds, score, weight and an hourly average), and
 * recomputeAll rebuilds these after the bucket map changes. Data comes in through the constructors
 * (empty, randomly generated, JSON, or Base64 binary via decode) and through recordUsage,
 * addUsage, mergeFrom and syncFrom. It goes out through toJsonString, encode and toDebugString.
 * Reset and bonus live in fields rather than buckets and are written as extra records only when
 * set.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageTracker implements Serializable, Cloneable {
    public long startTime;
    public boolean dirty;
    /**
     * Holds whatever the last recordUsage got back from applyStepUpdate, until takePendingJson
     * hands it over and clears it.
     */
    private String pendingJson;
    public float ratio;
    private int sampleCount;
    public HashMap<Integer, StepRecord> buckets;
    private double averageWeight;
    private float bonus;
    private long bonusTime;
    /**
     * Day key from TimeUtils.millisToDayKey. recordUsage, mergeFrom and syncFrom reject times or
     * trackers that have a different key.
     */
    public long periodKey;
    private long resetTime;
    private int durationSeconds;
    private double totalWeight;
    private double totalScore;
    public ArrayList<Integer> bucketKeys;

    {
        this.buckets = new HashMap<>();
        this.bucketKeys = new ArrayList<>();
    }

    /**
     * Starts with no buckets; the given time is reduced to its day key.
     */
    public UsageTracker(Context context, long dateMillis) {
        this.startTime = -1L;
        this.periodKey = TimeUtils.millisToDayKey(dateMillis);
        recomputeAll();
    }

    /**
     * Fills the map with generated values for all 24 hours before the totals are summed.
     */
    public UsageTracker(Context context, long startTime, long dayKey) {
        this.startTime = startTime;
        this.periodKey = dayKey;
        initBuckets(context);
        recomputeAll();
    }

    /**
     * Used by decode. The map may still contain reset and bonus records, so extractSpecialEntries
     * must move them into fields before recomputeAll sums the map.
     */
    private UsageTracker(Context context, long dayKey, HashMap<Integer,StepRecord> bucketsMap) {
        this.startTime = -1L;
        this.periodKey = dayKey;
        this.buckets = bucketsMap;
        extractSpecialEntries();
        recomputeAll();
    }

    public UsageTracker(Context context, long startTime, long dayKey, JSONArray jsonArray) {
        this.startTime = startTime;
        this.periodKey = dayKey;
        loadFromJson(jsonArray);
        recomputeAll();
    }

    // Layout: 8-byte CRC32 of the rest, followed by 32-byte records.
    public static UsageTracker decode(Context context, String encoded, long currentDate) {
        CRC32 crc32;
        byte[] bytes;
        long originalChecksum;
        StepRecord r;
        try {
            // Flag 0 is Base64.DEFAULT. Malformed input throws, and the exception turns into a
            // null result.
            bytes = Base64.decode(encoded, 0);
        } catch (Exception e) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (bytes != null && bytes.length >= 8) {
            // Reads the first 8 bytes as a big-endian long and advances the buffer, so parsing
            // starts at the first record.
            originalChecksum = buffer.getLong();
            crc32 = new CRC32();
            crc32.update(bytes, 8, bytes.length - 8);
            if (originalChecksum != crc32.getValue()) {
                return null;
            }
            // Integer division drops any trailing partial record. For example, 78 bytes give (78 -
            // 8) / 32 = 2 records, and the 6 leftover bytes are only covered by the checksum.
            int count = (bytes.length - 8) / 32;
            HashMap<Integer, StepRecord> buckets = new HashMap<>(count);
            int idx;
            for (idx = 0; idx < count; idx++) {
                if ((r = StepRecordParser.parseBinary(buffer)) == null) {
                    break;
                } else {
                    // A later record with the same hour replaces an earlier one.
                    buckets.put(r.hour, r);
                }
            }
            // A single unparsable record makes the whole decode fail instead of returning a
            // partial tracker.
            if (idx == count) {
                return new UsageTracker(context, currentDate, buckets);
            }
            return null;
        }
        return null;
    }

    private void loadFromJson(JSONArray jsonArray) {
        StepRecord r;
        // Records with an hour of 0 or more become buckets, reset and bonus records fill their
        // fields, and other records are dropped. A JSONException stops the loop but keeps the
        // entries already loaded.
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject obj;
                    if ((r = StepRecordParser.parseJson(obj = jsonArray.getJSONObject(i))) != null) {
                        if (r.hour >= 0) {
                            this.buckets.put(r.hour, r);
                        } else if (r instanceof ResetRecord) {
                            this.resetTime = ((ResetRecord) r).resetTime;
                        } else if (r instanceof BonusRecord) {
                            this.bonus = ((BonusRecord) r).bonus;
                            this.bonusTime = ((BonusRecord) r).bonusTime;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Fills all 24 hours with random sample values.
    private void initBuckets(Context context) {
        buckets.clear();

        SeededRandom sr = SeededRandom.getInstance();

        for (int i = 0;i<24;++i) {
            int shift = sr.nextBoundedInt(8);

            int multiplier = sr.nextBoundedInt(10) + 1;

            StepRecord r = new StepRecord(i);
            int divisor = 1 << shift;
            // Both caps use integer division before the multiply. For example, shift 3 (divisor 8)
            // with multiplier 2 caps seconds by 45 * 2 = 90 and steps by 62 * 2 = 124.
            int seconds = sr.nextBoundedInt(360 / divisor * multiplier);
            int steps = sr.nextBoundedInt(500 / divisor * multiplier);

            // Keeps 0.8 * steps between 0.4 and 2.5 times the seconds. Steps 124 with 20 seconds
            // gives 99.2 > 50, so steps becomes (int) (50 / 0.8) = 62. Steps 10 with 90 seconds
            // gives 8 < 36, so seconds becomes (int) (8 / 0.4) = 20.
            float scaledSteps = steps * 0.8f;
            float secondsF = seconds;
            float maxScaled = 2.5f * secondsF;
            if (scaledSteps > maxScaled) {
                steps = (int) (maxScaled / 0.8f);
            } else if (scaledSteps < secondsF * 0.4f) {
                seconds = (int) (scaledSteps / 0.4f);
            }

            // The duration is converted from seconds to milliseconds here.
            r.applyStepUpdate(context, steps, seconds * 1000);

            buckets.put(i, r);
        }
        // The bonus is a bounded draw shifted up by 65.
        bonus = sr.nextBoundedInt(11);
        bonus += 65;
    }

    private void extractSpecialEntries() {
        StepRecord r;
        // Removing through the iterator is what allows entries to be deleted while the map is
        // being walked; ordinary records reach the continue and stay in the map.
        Iterator<Map.Entry<Integer, StepRecord>> iterator = buckets.entrySet().iterator();
        while (iterator.hasNext()) {
            r = iterator.next().getValue();
            if (r instanceof ResetRecord) {
                this.resetTime = ((ResetRecord) r).resetTime;
            } else {
                if (!(r instanceof BonusRecord)) {
                    continue;
                }
                BonusRecord br = (BonusRecord) r;
                this.bonus = br.bonus;
                this.bonusTime = br.bonusTime;
            }

            iterator.remove();
        }
    }

    private void recomputeAll() {
        sumSampleCount();
        sumDurationSeconds();
        sumTotalScore();
        sumTotalWeight();
        computeAverageWeight();
    }

    private void sumSampleCount() {
        sampleCount = 0;
        Set<Integer> keys = buckets.keySet();
        for (int hour : keys) {
            sampleCount += buckets.get(hour).steps;
        }
    }

    private void sumDurationSeconds() {
        durationSeconds = 0;
        Set<Integer> keys = buckets.keySet();
        for (int hour : keys) {
            // Each bucket is truncated to whole seconds before it is added, so two buckets of 1500
            // ms count as 2 seconds, not 3.
            durationSeconds += buckets.get(hour).costMs / 1000;
        }
    }

    private void sumTotalScore() {
        totalScore = 0.0d;
        Set<Integer> keys = buckets.keySet();
        for (int hour : keys) {
            totalScore += buckets.get(hour).calories;
        }
    }

    private void sumTotalWeight() {
        totalWeight = 0.0d;
        Set<Integer> keys = buckets.keySet();
        for (int hour : keys) {
            totalWeight += buckets.get(hour).distance;
        }
    }

    private void computeAverageWeight() {
        long totalMs = 0L;
        double weightSum = 0.0d;
        Set<Integer> keys = buckets.keySet();
        for (int hour : keys) {
            weightSum += buckets.get(hour).distance;
            totalMs += buckets.get(hour).costMs;
        }

        // Distance per hour of recorded time. For example, a weight sum of 3.0 over 5400000 ms is
        // 1.5 hours, giving 2.0. Zero time gives 0 instead of dividing by zero.
        float totalHours = totalMs / 3600000.0f;
        if (totalHours == 0.0f) {
            averageWeight = 0.0d;
        } else {
            averageWeight = weightSum / totalHours;
        }
    }

    public long getResetTime() {
        return resetTime;
    }

    /**
     * This setter and the other total setters overwrite cached values that the next recomputeAll
     * replaces.
     */
    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public void setBonusNow(float bonus, boolean useCurrentTime) {
        // When useCurrentTime is false, the existing bonusTime is kept and only the value changes.
        setBonus(bonus, useCurrentTime?System.currentTimeMillis():bonusTime);

    }

    public void setBonus(float bonus, long bonusTime) {
        this.bonus =bonus;
        this.bonusTime = bonusTime;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setResetTime(long resetTime) {
        this.resetTime = resetTime;
    }

    public void refresh(Context context) {
        Set<Integer> keys = buckets.keySet();
        for (int hour : keys) {
            buckets.get(hour).refreshFromTracker(context);
        }
        recomputeAll();
    }

    public void addUsage(Context context, int hour, int steps) {
        StepRecord r = buckets.get(hour);
        if (r == null) {
            r = new StepRecord(hour);
            buckets.put(hour, r);
        }
        // Replaces the hour's record with the given steps and 600 ms per step, so 100 steps record
        // 60000 ms.
        r.resetAndApply(context, steps, 600 * steps);
        recomputeAll();
    }

    public boolean recordUsage(Context context, long timeMillis, int stepDelta, int costMs) {
        if (TimeUtils.millisToDayKey(timeMillis) != periodKey) {
            return false;
        }
        // The hour of the given time picks the bucket, which is created on first use.
        int hour = TimeUtils.getHourOfDay(timeMillis);

        StepRecord r = buckets.get(hour);
        if (r == null) {
            r = new StepRecord(hour);
            buckets.put(hour, r);
        }
        pendingJson = r.applyStepUpdate(context, stepDelta, costMs);
        recomputeAll();
        return true;
    }

    public boolean mergeFrom(Context context, UsageTracker other) {
        if (periodKey != other.periodKey) {
            return false;
        }
        for (int hour : other.buckets.keySet()) {
            StepRecord otherRecord = other.buckets.get(hour);
            StepRecord ourRecord = buckets.get(hour);
            if (ourRecord == null) {
                ourRecord = new StepRecord(hour);
                buckets.put(hour, ourRecord);
            }
            // Adds the other tracker's steps and cost into this hour; the summed cost is cast to
            // int.
            ourRecord.resetAndApply(context, ourRecord.steps + otherRecord.steps, (int) (ourRecord.costMs + otherRecord.costMs));
        }
        return true;
    }

    public synchronized boolean syncFrom(UsageTracker other) {
        boolean changed = false;
        if (other == null || periodKey != other.periodKey) {
            return false;
        }
        // A newer reset on the other side wipes this tracker's buckets. If this tracker's reset is
        // newer, the other side's buckets are ignored.
        if (resetTime < other.resetTime) {
            buckets.clear();
            resetTime = other.resetTime;
            changed = true;
        }
        if (resetTime == other.resetTime) {
            for (int hour : other.buckets.keySet()) {
                StepRecord otherRecord = other.buckets.get(hour);
                if (otherRecord != null) {
                    StepRecord ourRecord = buckets.get(hour);
                    if (ourRecord == null) {
                        buckets.put(hour, otherRecord.copy());
                        changed = true;
                    } else if (ourRecord.steps < otherRecord.steps) {
                        buckets.put(hour, otherRecord.copy());
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            recomputeAll();
        }
        // The newer bonusTime wins. With equal times and a zero bonus here, the other bonus is
        // taken and true is returned even if it is also zero.
        if (bonusTime < other.bonusTime) {
            bonus = other.bonus;
            bonusTime = other.bonusTime;
            return true;
        } else if (bonusTime != other.bonusTime || bonus != 0.0f) {
            return changed;
        } else {
            bonus = other.bonus;
            return true;
        }
    }

    public float getBonus() {
        return bonus;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public long getBonusTime() {
        return bonusTime;
    }

    public void setAverageWeight(double averageWeight) {
        this.averageWeight = averageWeight;
    }

    public boolean hasData() {
        // True when anything would be written by toJsonString or encode: steps, a reset or a
        // positive bonus.
        return sampleCount > 0 || resetTime != 0 || bonus > 0.0f;
    }

    public String takePendingJson() {
        String json = pendingJson;
        pendingJson = null;
        return json;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public float getRoundedScore() {
        // Rounds half-up to one decimal, so 12.25 gives 12.3.
        return new BigDecimal(getTotalScore()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public double getTotalScore() {
        return totalScore;
    }

    public double getTotalWeight() {
        return totalWeight;
    }

    public double getAverageWeight() {
        return averageWeight;
    }

    /**
     * Writes bucket records first, then reset and bonus records only when set, which is the form
     * loadFromJson reads back.
     */
    public String toJsonString() {
        JSONArray array = new JSONArray();
        Set<Integer> keys = buckets.keySet();
        for (int k : keys) {
            StepRecord record = buckets.get(k);
            array.put(record.toJson());
        }
        if (resetTime != 0) {
            array.put(new ResetRecord(resetTime).toJson());
        }
        if (bonus > 0.0f) {
            array.put(new BonusRecord(bonus, bonusTime).toJson());
        }
        return array.toString();
    }

    public String toDebugString() {
        StringBuilder sb = new StringBuilder(192);
        for (int hour : buckets.keySet()) {
            StepRecord r = buckets.get(hour);
            // Skips empty hours; each non-empty hour appends hour:steps,seconds; as in 7:120,90;
            if (r.steps != 0 || r.costMs != 0) {
                sb.append(hour);
                sb.append(":");
                sb.append(r.steps);
                sb.append(",");
                sb.append((int) (r.costMs / 1000));
                sb.append(";");
            }
        }
        if (resetTime != 0) {
            sb.append("reset at ");
            sb.append(resetTime);
        }
        if (sb.length() == 0) {
            sb.append("empty");
        }
        return sb.toString();
    }

    public String encode() {
        int recordCount = buckets.keySet().size();
        if (resetTime != 0) {
            recordCount++;
        }
        if (bonus > 0.0f) {
            recordCount++;
        }
        // Leaves 8 bytes in front for the checksum and 32 bytes for each record.
        byte[] bytes = new byte[(recordCount * 32) + 8];

        int recordIndex = 0;
        for (int hour : buckets.keySet()) {
            StepRecord r = buckets.get(hour);
            byte[] recordBytes = r.toBytes();
            if (!(recordBytes == null || recordBytes.length != 32)) {
                System.arraycopy(recordBytes, 0, bytes, (recordIndex * 32) + 8, 32);
                recordIndex++;
            }
        }

        if (resetTime != 0) {
            byte[] resetBytes = new ResetRecord(resetTime).toBytes();
            if (!(resetBytes == null || resetBytes.length != 32)) {
                System.arraycopy(resetBytes, 0, bytes, (recordIndex * 32) + 8, 32);
                recordIndex++;
            }
        }

        if (bonus > 0.0f) {
            byte[] bonusBytes = new BonusRecord(bonus, bonusTime).toBytes();
            if (!(bonusBytes == null || bonusBytes.length != 32)) {
                System.arraycopy(bonusBytes, 0, bytes, (recordIndex * 32) + 8, 32);
                recordIndex++;
            }
        }

        // Any record whose bytes were not 32 long was skipped above, which leaves the count short;
        // in that case null is returned instead of a buffer with gaps.
        if (recordIndex != recordCount) {
            return null;
        }
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, 8, bytes.length - 8);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        // Writes the CRC as a big-endian long into the first 8 bytes, matching what decode checks.
        buf.putLong(crc32.getValue());
        return Base64.encodeToString(bytes, 0);
    }

    public UsageTracker copy() {
        try {
            // The shallow clone shares the original map, so the buckets are rebuilt with copies of
            // each record before the totals are summed.
            UsageTracker copy = (UsageTracker) super.clone();
            copy.buckets = new HashMap<>(buckets.size());
            for (int i : buckets.keySet()) {
                StepRecord r = buckets.get(i);
                if (r != null) {
                    copy.buckets.put(i, r.copy());
                }
            }
            copy.recomputeAll();
            return copy;
        } catch (Exception ex) {
            ex.printStackTrace();
            // If cloning throws, an empty tracker for the same day is built and filled through
            // syncFrom.
            UsageTracker copy = new UsageTracker(null, -1L, periodKey, null);
            copy.syncFrom(this);
            return copy;
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UsageTracker)) {
            return false;
        }

        UsageTracker other = (UsageTracker) obj;
        if (obj == this) {
            return true;
        }
        if (sampleCount != other.sampleCount || resetTime != other.resetTime || bonus != other.bonus || bonusTime != other.bonusTime) {
            return false;
        }

        // Checks the union of hours, so a missing hour counts as equal to a record with 0 steps;
        // only step counts are compared per hour.
        Set<Integer> keys = new HashSet<>(buckets.keySet());
        keys.addAll(other.buckets.keySet());

        boolean mismatch = false;
        for (int hour : keys) {
            StepRecord ownRecord = buckets.get(hour);
            StepRecord otherRecord = other.buckets.get(hour);
            if (ownRecord != null && otherRecord != null) {
                if (ownRecord.steps != otherRecord.steps) {
                    mismatch = true;
                    break;
                }
            } else if (ownRecord != null) {
                if (ownRecord.steps != 0) {
                    mismatch = true;
                    break;
                }
            } else if (otherRecord != null && otherRecord.steps != 0) {
                mismatch = true;
                break;
            }
        }
        return !mismatch;
    }
}
