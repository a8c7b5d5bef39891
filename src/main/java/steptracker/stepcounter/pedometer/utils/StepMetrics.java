/*
 * Converts the stored user profile into a stride length in centimetres and a weight in kilograms,
 * keeps them in static fields, and derives distance, speed and calories from step counts. Because
 * the fields are static, updateParams on any instance changes what every instance computes.
 * getInstance rebuilds from settings whenever a value is still zero or the gender code is
 * negative. The other static helpers convert between units with fixed factors.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;

public class StepMetrics {
    private static StepMetrics instance;
    private static int mode = -1;

    private static float strideLength = 0;//he dai chieu dai buoc
    private static float paceFactor = 0;
    private static float bodyWeight = 0; // can nang

    public class Measurement {
        public float distance;
        public float speed;
        public float hours;
        public double calories;
    }

    /**
     * A non-zero unit type means inches for stride and pounds for weight; both are converted to
     * metric before they are stored.
     */
    public StepMetrics(Context context){
        float stepLength = AchievementUtils.getStepDuration(context);
        float strideValue = AchievementUtils.getStrideValue(context);// ti le chieu dai buoc
        int unitType = AchievementUtils.getStrideUnitType(context);//loai chieu dai(0-cm, 1-inch)
        float strideCm = (unitType != 0) ? inchToCm(strideValue) : strideValue;

        float weightValue = AchievementUtils.getWeightValue(context);// can nang~
        unitType = AchievementUtils.getWeightUnitType(context);//kg or pound
        float weightKg = (unitType != 0) ? lbToKg(weightValue) : weightValue;

        updateParams(strideCm, stepLength, weightKg);

        mode = AchievementUtils.getGenderCode(context);
    }

    /**
     * Goes through the float version, so the result has only float precision.
     */
    public static double lbToKgPrecise(double pounds) {
        return lbToKg((float) pounds);
    }

    public static float cmToInch(float centimeters) {
        return centimeters * 0.3937f;
    }

    public static StepMetrics getInstance(Context context){
        // A zero parameter or a negative mode means the profile was not usable, so the settings
        // are read again on every call until it is.
        if(instance == null || strideLength == 0 || paceFactor == 0 || bodyWeight == 0 || mode < 0){
            instance = new StepMetrics(context);
        }
        return instance;
    }

    public static float inchToCm(float inches) {
        return inches / 0.3937f;
    }

    public static float kmToMiles(float kilometers) {
        return kilometers * 0.62137f;
    }

    public static float milesToKm(float miles) {
        return miles / 0.62137f;
    }

    public static float kgToLb(float kg) {
        return kg * 2.2046f;
    }

    public static float lbToKg(float pounds) {
        return pounds / 2.2046f;
    }

    /**
     * Example: 2.345 becomes Math.round(23.45) = 23, then 2.3.
     */
    public static float roundOneDecimal(float value) {
        int scaledValue = Math.round(value * 10);
        return (float) scaledValue / 10.0f;
    }

    public static float flOzToMl(float flOz) {
        return flOz / 0.033814f;
    }

    //khi co so buoc chan, khoang dich chuyen duoc tinh
    public float stepsToDistance(int stepCount) {
        // Stride is in centimetres, so dividing by 100000 gives kilometres: 1000 steps of 70 cm
        // give 0.7.
        return (float) (stepCount * strideLength / 100000);
    }

    /**
     * Zero or negative steps return all zeros. Speed is in km/h, and calories are a cubic in speed
     * times weight times hours. Example: 1000 steps of 70 cm in 600 s give 0.7 km, 0.1667 h and
     * 4.2 km/h. The cubic is then 3.595, so a 70 kg user gets about 41.9.
     */
    public Measurement computeMetrics(int stepCount, int elapsedSeconds) {
        Measurement metrics = new Measurement();

        if (stepCount > 0) {
            float distance = (float) (stepCount * strideLength / 100000);//khoang cach
            float elapsedHours = (float) elapsedSeconds / 3600.0f;//so gio chay
            // With no elapsed time, speed and hours are both 0, so calories come out as 0 too.
            float speed = elapsedSeconds > 0 ? distance / elapsedHours : 0.0f;//toc do
            double calories = ((0.0215 * Math.pow(speed, 3)) - (0.1765 * Math.pow(speed, 2)) + (0.871 * speed) + 1.4577) * bodyWeight * elapsedHours;//calori
             
            metrics.distance = distance;
            metrics.hours = elapsedHours;
            metrics.speed = speed;
            // Any infinite or NaN result is reported as 0.
            metrics.calories = Double.isInfinite(calories) || Double.isNaN(calories) ? 0 : calories;
        }
        return metrics;
    }

    public void updateParams(float strideCm, float paceFactorValue, float weightKg) {
        strideLength = strideCm;//he dat chieu dai buoc
        paceFactor = paceFactorValue;
        bodyWeight = weightKg;//dat can nang
    }

}
