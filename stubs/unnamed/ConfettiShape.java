// Stand-in for the konfetti library's particle shape model (a working replacement in stubs/).
package unnamed;

public enum ConfettiShape {
    RECT, CIRCLE
}
