// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetSharedInfo {
    public static boolean isTVDevice(Context c) {
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}
