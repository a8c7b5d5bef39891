// Stand-in for the maker's ad-mediation library: a myTarget adapter, named only by its class name in
// the placement lists. Ads are a service that is not rebuilt; it loads nothing.
package unnamed;

public class AdapterClassOne {
}
