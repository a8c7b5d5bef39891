// Stand-in for the marker type of the konfetti library's default-argument constructors (stubs/).
package unnamed;

public final class DefaultMarker {
    private DefaultMarker() {
    }
}
