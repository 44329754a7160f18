// Stand-in for the Cast SDK's remote display service: the members the first commit's
// StopRemoteDisplayListener calls, which the served play-services artifacts don't hold.
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

public class CastRemoteDisplayLocalService {

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    /** The callbacks of the running session, if any. */
    final AtomicReference<Callbacks> zzbs = new AtomicReference<>();

    /** The listener of a display being created, if any. */
    CreateRemoteDisplayListener createListener;

    /** Logs a message of the service. */
    void zza(String message) {
        Log.d("CastRemoteDisplayLocalService", message);
    }

    /** Holds the listener of a display being created; null clears it. */
    void zzb(CreateRemoteDisplayListener listener) {
        createListener = listener;
    }
}
