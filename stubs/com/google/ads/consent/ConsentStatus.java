// Stand-in for Google's User Messaging consent SDK (com.google.ads.consent): the consent states only.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
