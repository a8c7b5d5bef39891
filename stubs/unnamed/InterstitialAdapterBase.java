// Stand-in for the maker's ad-mediation library: base of the full-screen ad adapters.
package unnamed;

public abstract class InterstitialAdapterBase extends MediationAdapter {
    public abstract boolean show();

    public abstract boolean isReady();
}
