// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.milerix.ultra.R;
import com.milerix.ultra.adapters.TextListAdapter;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.view.LiveVerticalGridView;

import java.util.Arrays;

/** The user's playlists in a grid. */
public class PlaylistActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_playlist);
        LiveVerticalGridView grid = findViewById(R.id.list_playlist);
        grid.setAdapter(new TextListAdapter(Arrays.asList("Main playlist", "Backup playlist", "Sports playlist"),
                p -> Toast.makeText(this, "Playlist " + (p + 1), Toast.LENGTH_SHORT).show()));
    }
}
