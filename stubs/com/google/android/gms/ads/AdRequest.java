// Stand-in for the Google Mobile Ads SDK (AdMob) request: only carries the child-directed flag.
package com.google.android.gms.ads;

public class AdRequest {
    private final boolean childDirected;

    AdRequest(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static class Builder {
        private boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(childDirected);
        }
    }
}
