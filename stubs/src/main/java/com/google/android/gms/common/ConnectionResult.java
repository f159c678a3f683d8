// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), not the real
// library: the stand-in client never fails to connect, so nothing makes one.
package com.google.android.gms.common;

public final class ConnectionResult {
}
