// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import java.util.List;

/** Segments between neighbouring entries, as x1,y1,x2,y2 in value coordinates. */
public class LineBuffer extends ChartBuffer {

    public LineBuffer(int size) {
        super(size);
    }

    @Override
    public void feed(List<Entry> entries) {
        int size = phasedSize();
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
