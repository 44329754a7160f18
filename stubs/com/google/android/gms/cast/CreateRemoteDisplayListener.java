// Stand-in for the Cast SDK's listener of a remote display being created: the type the first
// commit's StopRemoteDisplayListener hands to CastRemoteDisplayLocalService.zzb.
package com.google.android.gms.cast;

final class CreateRemoteDisplayListener {
}
