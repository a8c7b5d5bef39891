// Stand-in for Play services location's LocationSettingsResponse (play-services-location).
package com.google.android.gms.location;

/**
 * In this stub the response has no getLocationSettingsStates, while the Play services response
 * reports each location setting's state.
 */
public class LocationSettingsResponse {
}
