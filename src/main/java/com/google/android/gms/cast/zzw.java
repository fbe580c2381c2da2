/*
 * Defers a call to access$5200 on the given service, passing the boolean captured at construction.
 */
package com.google.android.gms.cast;

final class zzw implements Runnable {
	private final CastRemoteDisplayLocalService zzci;
	private final boolean zzcj;

	zzw(CastRemoteDisplayLocalService castRemoteDisplayLocalService, boolean flag) {
		this.zzci = castRemoteDisplayLocalService;
		this.zzcj = flag;
	}

	@Override
	public final void run() {
		CastRemoteDisplayLocalService.access$5200(this.zzci, this.zzcj);
	}
}
