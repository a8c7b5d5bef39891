/*
 * Mutable holder for a single enabled switch, false until set.
 */
package unnamed;

public class GuideFlag {
    public boolean enabled;
}
