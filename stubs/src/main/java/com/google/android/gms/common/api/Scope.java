// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an access right a GoogleApiClient
// asks the user for (Drive.SCOPE_FILE). No account is signed in here, so it carries nothing.
package com.google.android.gms.common.api;

public class Scope {
}
