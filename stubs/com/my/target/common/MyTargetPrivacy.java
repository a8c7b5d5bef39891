// Stand-in for the myTarget ad SDK (com.my.target): an ad service, not rebuilt. Keeps the consent flag.
package com.my.target.common;

public class MyTargetPrivacy {
    private static Boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
