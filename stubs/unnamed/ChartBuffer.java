// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): the shared part of LineBuffer and CircleBuffer.
package unnamed;

import java.util.List;

/** Values fed from a range of entries, scaled by the animation phases. */
public abstract class ChartBuffer {
    public final float[] buffer;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int from;
    protected int to;

    protected ChartBuffer(int size) {
        buffer = new float[Math.max(0, size)];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void limitFrom(int from) {
        this.from = Math.max(0, from);
    }

    public void limitTo(int to) {
        // A negative end is kept as given, unlike MPAndroidChart's buffer, which raises it to
        // zero.
        this.to = to;
    }

    /** The entry count after the x phase: entries from {@code from} up to this are fed. */
    protected int phasedSize() {
        return (int) Math.ceil((to - from) * phaseX + from);
    }

    public abstract void feed(List<Entry> entries);
}
