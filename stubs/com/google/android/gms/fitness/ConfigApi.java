// Stand-in for Google Fit's ConfigApi: disabling Fit drops the sessions the app sent.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {
    public PendingResult<Status> disableFit(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(4));
        }
        Fitness.SessionsApi.inserted.clear();
        return new PendingResult<>(new Status(0));
    }
}
