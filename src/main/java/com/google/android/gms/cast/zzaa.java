/*
 * Handles the end of a task that stops the remote display of a CastRemoteDisplayLocalService. On
 * failure it passes a message to access$4500 and, when the service's zzbs reference holds a value,
 * calls onRemoteDisplaySessionError on it with a Status of code 2202; on success it passes a
 * different message. In both cases it then calls access$6300 with null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService zzci;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzci = service;
    }

    @Override
    public final void onComplete(final @NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$4500(this.zzci, "Unable to stop the remote display, result unsuccessful");
            if (this.zzci.zzbs.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzci.zzbs.get())
                        .onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            CastRemoteDisplayLocalService.access$4500(this.zzci, "remote display stopped");
        }
        CastRemoteDisplayLocalService.access$6300(this.zzci, null);
    }
}
