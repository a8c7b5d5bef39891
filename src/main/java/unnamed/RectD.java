/*
 * Holds an axis-aligned rectangle in doubles that is either set directly or grown point by point
 * with include. Width, height and centre are derived from the four edges, and equality compares
 * all four edges exactly.
 */
package unnamed;

public class RectD {
    public double top;
    public double left;
    public double bottom;
    public double right;



    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns a negative value when right is less than left; no normalisation is done anywhere.
     */
    public double getWidth() {
        return right - left;
    }

    /**
     * Assumes left <= right and top <= bottom, because each axis moves at most one edge. After
     * set(0, 0, 10, 10), include(15, -3) gives right 15 and top -3, and leaves left and bottom
     * unchanged.
     */
    public void include(double x, double y) {
        if (x < this.left) {
            this.left = x;
        } else if (x > right) {
            right = x;
        }

        if (y < this.top) {
            this.top = y;
        } else if (y > bottom) {
            bottom = y;
        }
    }

    public double getHeight() {
        return bottom - top;
    }

    public double getCenterX() {
        return (left + right) * 0.5d;
    }

    public final double getCenterY() {
        return (top + bottom) * 0.5d;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RectD other = (RectD) obj;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public String toString() {
        return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    public void roundOutward() {
    }
}
