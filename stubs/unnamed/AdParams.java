// Stand-in for the maker's ad-mediation library: an adapter class name, its index tag ("h", "r",
// "n") and its ad slot.
package unnamed;

public class AdParams {
    private final String provider;
    private final String index;
    private final AdSlot slot;

    public AdParams(String provider, String index, AdSlot slot) {
        this.provider = provider;
        this.index = index;
        this.slot = slot;
    }

    public String getProvider() {
        return provider;
    }

    public String getIndex() {
        return index;
    }

    public AdSlot getAdSlot() {
        return slot;
    }
}
