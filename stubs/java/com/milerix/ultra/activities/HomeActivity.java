// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calderex.rem.SportBtn;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.mobile.LiveMobileActivity;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.helper.GetSharedInfo;

public class HomeActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_home);
        SportBtn.attach(this);
        findViewById(R.id.ly_live).setOnClickListener(v -> startActivity(new Intent(this,
                GetSharedInfo.isTVDevice(this) ? LiveActivity.class : LiveMobileActivity.class)));
        findViewById(R.id.ly_movie).setOnClickListener(v -> Toast.makeText(this, "Movies", Toast.LENGTH_SHORT).show());
        findViewById(R.id.ly_series).setOnClickListener(v -> Toast.makeText(this, "Series", Toast.LENGTH_SHORT).show());
    }
}
