// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names a service a GoogleApiClient is
// built for (Drive.API). The stand-in client connects to its one in-process store, so it needs nothing from it.
package com.google.android.gms.common.api;

public class Api {
}
