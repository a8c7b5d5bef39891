// Stand-in for the maker's ad-mediation library: one ad unit id with its extras.
package unnamed;

import android.os.Bundle;

public class AdSlot {
    private final String id;
    private final Bundle extras = new Bundle();

    public AdSlot(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Bundle getExtras() {
        return extras;
    }
}
