// Stand-in for Google Play services' com.google.android.gms.drive.Drive: entry points of the Google Drive Android
// API. DriveApi here is the in-process store that stands for the user's Drive (see DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();
}
