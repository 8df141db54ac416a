// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.apps;

import android.content.Intent;

import android.app.Activity;

import com.milerix.ultra.activities.HomeActivity;

import io.realm.Realm;

public class BaseActivity extends Activity {
    public String user_id;
    public Realm realm = Realm.getDefaultInstance();

    /** Continues the start-up chain: opens Home. */
    public void doNextTask(boolean loaded) {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
