/*
 * Defers a call to access$5300 on the given service, passing the NotificationSettings captured
 * when this Runnable was created.
 */
package com.google.android.gms.cast;

final class zzz implements Runnable {
	private final CastRemoteDisplayLocalService zzci;
	private final CastRemoteDisplayLocalService.NotificationSettings zzcm;

	zzz(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
		this.zzci = castRemoteDisplayLocalService;
		this.zzcm = notificationSettings;
	}

	@Override
	public final void run() {
		CastRemoteDisplayLocalService.access$5300(this.zzci, this.zzcm);
	}
}
