/*
 * Runs a delayed check on a CastRemoteDisplayLocalService: it passes a message containing the
 * service's zzcd flag to access$4500 and, if zzcd is still false, passes another message to
 * access$4800 and stops the service with stopSelf.
 */
package com.google.android.gms.cast;

final class zzu implements Runnable {
	private final CastRemoteDisplayLocalService zzci;

	zzu(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
		this.zzci = castRemoteDisplayLocalService;
	}

	@Override
	public final void run() {
		CastRemoteDisplayLocalService service = this.zzci;
		boolean started = service.zzcd;
		StringBuilder stringBuilder = new StringBuilder(59);
		stringBuilder.append("onCreate after delay. The local service been started: ");
		stringBuilder.append(started);
		CastRemoteDisplayLocalService.access$4500(service, stringBuilder.toString());
		if (!this.zzci.zzcd) {
			CastRemoteDisplayLocalService.access$4800(this.zzci, "The local service has not been been started, stopping it");
			this.zzci.stopSelf();
		}
	}
}
