// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import standin.Catalogue;
import standin.DeviceNet;

public class PreferenceHelper {
    final SharedPreferences p;
    public PreferenceHelper(Context c) { p = c.getSharedPreferences("host_prefs", Context.MODE_PRIVATE); }

    public String getSharedPreferenceMacAddress() { return p.getString("mac", "00:1A:79:12:34:56"); }
    public List<String> getSharedPreferenceInvisibleLiveCategories() { return new ArrayList<>(); }
    public boolean getSharedPreferenceISM3U() { return false; }
    public int getSharedPreferenceLiveOrder() { return 0; }
    public int getSharedPreferenceCategoryPos() { return p.getInt("cat_pos", 0); }
    public void setSharedPreferenceCategoryPos(int v) { p.edit().putInt("cat_pos", v).apply(); }
    public int getSharedPreferenceChannelPos() { return p.getInt("ch_pos", 0); }
    public void setSharedPreferenceChannelPos(int v) { p.edit().putInt("ch_pos", v).apply(); }
    /** The provider is the stand-in portal on this machine. */
    public String getSharedPreferenceServerUrl() { return DeviceNet.serverUrl(); }
    public String getSharedPreferenceUsername() { return Catalogue.get().user; }
    public String getSharedPreferencePassword() { return Catalogue.get().pass; }
}
