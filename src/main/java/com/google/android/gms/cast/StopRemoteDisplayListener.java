/*
 * Completion callback for stopping a remote display: on failure it passes a message to service.zza
 * and, if zzbs holds a listener, sends it an error Status with code 2202; on success it passes a
 * stop message. Either way it then calls zzb with null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Listener notified when stopping the remote display is complete.
 */
final class StopRemoteDisplayListener implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    StopRemoteDisplayListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            service.zza("Unable to stop the remote display, result unsuccessful");
            if (this.service.zzbs.get() != null) {
                this.service.zzbs.get().onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.service.zza("remote display stopped");
        }
        this.service.zzb((CreateRemoteDisplayListener)null);
    }
}
