// Stand-in for the konfetti library's mutable 2D vector (a working replacement in stubs/).
package unnamed;

public final class Vector2D {
    private float x;
    private float y;

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Bit 1 of defaultMask sets x to 0, bit 2 sets y to 0. */
    public Vector2D(float x, float y, int defaultMask, DefaultMarker marker) {
        this((defaultMask & 1) != 0 ? 0f : x, (defaultMask & 2) != 0 ? 0f : y);
    }

    /** A copy; bit 1 of defaultMask keeps the source's x, bit 2 its y, else the given values. */
    public static Vector2D copy$default(Vector2D v, float x, float y, int defaultMask, Object marker) {
        return new Vector2D((defaultMask & 1) != 0 ? v.x : x, (defaultMask & 2) != 0 ? v.y : y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void add(Vector2D v) {
        x += v.x;
        y += v.y;
    }

    public void multiply(float f) {
        x *= f;
        y *= f;
    }

    public void divide(float f) {
        x /= f;
        y /= f;
    }
}
