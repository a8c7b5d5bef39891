// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

/** Animation phases; the charts here draw fully, so both stay at 1. */
public class ChartAnimator {
    private float phaseX = 1f;
    private float phaseY = 1f;

    public float getPhaseX() {
        return phaseX;
    }

    public float getPhaseY() {
        return phaseY;
    }
}
