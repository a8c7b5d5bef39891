// Stand-in for the maker's ad-mediation library: the error passed to an ad listener.
package unnamed;

public class AdError2 {
    private final String message;

    public AdError2(String message) {
        this.message = message;
    }
}
