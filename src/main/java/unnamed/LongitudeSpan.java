/*
 * Bounding box in degrees where longitude may wrap across ±180: a right value below left means the
 * span crosses the antimeridian. Width, center and growth all account for that wrap. Latitude,
 * with top north of bottom, is clamped rather than wrapped.
 */
package unnamed;

public class LongitudeSpan extends RectD {

    /**
     * Shortest angular distance between two longitudes, in the range 0 to 180; 170 and -170 give
     * 20.
     */
    private double wrappedDelta(double l1, double l2) {
        double delta = Math.abs(l1 - l2);
        if (delta > 180) {
            delta = 360 - delta;
        }
        return delta;
    }

    // 按1e-5的精度向外取整扩展边界
    @Override
    public void roundOutward() {
        // Widens each side by one 1e-5-degree unit, or by two when the width is at most 4 units.
        // The int cast truncates toward zero: left 12.345678 gives 1234567.8 − 1 → 1234566 →
        // 12.34566.
        double delta = 1.0;
        if(getWidth()* 1e5 <= 4){// 宽度很小时多扩一点
            delta = 2;
        }

        left = (int) (1e5 * left - delta) / 1e5;
        right = (int) (1e5 * right + delta) / 1e5;

        top = (int) (1e5 * top + delta) / 1e5;
        bottom = (int) (1e5 * bottom - delta) / 1e5;

        // Edges pushed past ±180 wrap around, while latitude edges clamp at ±90.
        if (left < -180) {
            left += 360;
        }

        if (right > 180) {
            right -= 360;
        }

        if (top > 90) {
            top = 90;
        }

        if (bottom < -90) {
            bottom = -90;
        }

    }

    public void setSinglePoint(double x, double y) {
        super.set(x, y, x, y);
    }

    @Override
    public double getWidth() {
        // Example: left 170, right -170 gives -340 + 360 = 20.
        double w = right - left;
        return w < 0 ? w + 360 : w;
    }

    @Override
    public void include(double x, double y) {
        // A zero-width span grows toward whichever side the point is nearer, measured around the
        // wrap. A wider span grows only when the point lies beyond one end, tested by sums that
        // may differ by rounding (1e-9 degrees); points inside leave it unchanged.
        double width = getWidth();
        if (width == 0) {
            // Example: left = right = 170 and x = -175 gives delta 345, which wraps to -15, so
            // right becomes -175 and the width is 15.
            double delta = left - x;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            if (delta < 0) {
                right = x;
            } else if (delta > 0) {
                left = x;
            }
        } else {
            double deltaLeft = wrappedDelta(x, left);
            double deltaRight = wrappedDelta(x, right);
            // A point west of left: with left 10, right 20 and x 5, this gives 5 + 10 − 15 = 0.
            if (Math.abs(deltaLeft + width - deltaRight) < 1e-9) {// 向左补充
                left -= deltaLeft;
                if (left < -180) {
                    left += 360;
                }
            } else if (Math.abs(deltaLeft - width - deltaRight) < 1e-9) {
                // A point east of right: x 25 gives 15 − 10 − 5 = 0.
                right += deltaRight;
                if (right > 180) {
                    right -= 360;
                }
            }
        }

        if (y > top) {
            top = y;
        } else if (y < bottom) {
            bottom = y;
        }
    }

    @Override
    public double getHeight() {
        return top - bottom;
    }

    @Override
    public double getCenterX() {
        double cx = left + getWidth() / 2;
        // Example: left 178, right -170 gives width 12 and center 184, which folds to -176.
        return cx > 180 ? cx - 360 : cx;
    }

}
