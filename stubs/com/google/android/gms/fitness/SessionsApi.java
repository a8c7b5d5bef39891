// Stand-in for Google Fit's SessionsApi: keeps every session insert a connected client sends, in
// order, in place of Fit's store; a client that is not connected gets status 4 (SIGN_IN_REQUIRED).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionsApi {
    /** What Fit was sent. */
    public final List<SessionInsertRequest> inserted = Collections.synchronizedList(new ArrayList<SessionInsertRequest>());

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(4));
        }
        inserted.add(request);
        return new PendingResult<>(new Status(0));
    }
}
