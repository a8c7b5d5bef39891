// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import java.util.List;

/** Entry positions as x,y pairs in value coordinates. */
public class CircleBuffer extends ChartBuffer {

    public CircleBuffer(int size) {
        super(size);
    }

    @Override
    public void feed(List<Entry> entries) {
        int size = phasedSize();
        int i = 0;
        for (int j = from; j < Math.min(size, entries.size()) && i + 1 < buffer.length; j++) {
            buffer[i++] = entries.get(j).getXIndex();
            buffer[i++] = entries.get(j).getValue() * phaseY;
        }
    }
}
