// Stand-in for the konfetti library's particle size model (a working replacement in stubs/).
package unnamed;

public final class ConfettiSize {
    private final int sizeInDp;
    private final float mass;

    public ConfettiSize(int sizeInDp, float mass) {
        this.sizeInDp = sizeInDp;
        this.mass = mass;
    }

    public int getSizeInDp() {
        return sizeInDp;
    }

    public float getMass() {
        return mass;
    }
}
