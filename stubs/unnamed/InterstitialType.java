// Stand-in for the maker's ad-mediation library: the class names of the house ("s") ad adapters for
// the banner and quit lists. Ads are a service that is not rebuilt.
package unnamed;

public class InterstitialType {
    public static final String standard = "unnamed.SelfBannerAdapter";
    public static final String alternate = "unnamed.SelfQuitAdapter";
}
