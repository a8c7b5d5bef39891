// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import java.util.List;

/** Segments between neighbouring entries, as x1,y1,x2,y2 in value coordinates. */
public class LineBuffer {
    public final float[] buffer;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private int from;
    private int to;

    public LineBuffer(int size) {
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
        this.to = to;
    }

    public void feed(List<Entry> entries) {
        int size = (int) Math.ceil((to - from) * phaseX + from);
        int i = 0;
        for (int j = from; j + 1 < Math.min(size, entries.size()) && i + 3 < buffer.length; j++) {
            Entry a = entries.get(j);
            Entry b = entries.get(j + 1);
            buffer[i++] = a.getXIndex();
            buffer[i++] = a.getValue() * phaseY;
            buffer[i++] = b.getXIndex();
            buffer[i++] = b.getValue() * phaseY;
        }
    }
}
