// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderex.epg.EpgAlarm;
import com.calderex.epg.EpgFilter;
import com.calderex.rem.Cue;
import com.calderex.rem.ProgCard;
import com.milerix.ultra.R;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.models.CatchUpEpg;
import com.milerix.ultra.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.Catalogue;

/** One channel's guide: past programmes play from the archive, upcoming ones take a reminder. */
public class CatchUpActivity extends BaseActivity {
    String streamId, channelName;
    LinearLayout rows;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_catchup);
        rows = findViewById(R.id.catchup_rows);
        streamId = getIntent().getStringExtra("stream_id");
        channelName = getIntent().getStringExtra("name");
        bind();
    }

    @SuppressWarnings("unchecked")
    void bind() {
        rows.removeAllViews();
        List<CatchUpEpg> all = new ArrayList<>();
        for (JSONObject o : Catalogue.get().epg(streamId))
            all.add(new CatchUpEpg(o.optString("id"), o.optString("title"), o.optLong("start_timestamp"),
                    o.optLong("stop_timestamp"), o.optInt("has_archive")));
        List<CatchUpEpg> shown = EpgFilter.f(all);
        for (int i = 0; i < shown.size(); i++) {
            final CatchUpEpg e = shown.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_catchup, rows, false);
            ((TextView) row.findViewById(R.id.txt_time)).setText(
                    Utils.Offset(e.getStart_timestamp() * 1000L, this) + " - " + Utils.Offset(e.getStop_timestamp() * 1000L, this));
            ((TextView) row.findViewById(R.id.txt_program)).setText(
                    EpgAlarm.mark(this, Utils.decode64String(e.getTitle()), e.getStart_timestamp()));
            Cue.bind(row, e);
            ProgCard.bind(row, e, 0);
            row.setOnFocusChangeListener((v, has) -> ProgCard.focus(v, has));
            row.setOnClickListener(v -> open(e, shown.indexOf(e)));
            rows.addView(row);
        }
    }

    void open(CatchUpEpg e, int position) {
        if (e.getStart_timestamp() > System.currentTimeMillis() / 1000L) {
            EpgAlarm.fromCatchup(this, e, channelName);
            return;
        }
        startActivity(new Intent(this, CatchUpPlayerActivity.class)
                .putExtra("position", Integer.valueOf(position))
                .putExtra("stream_id", streamId).putExtra("epg_model", e.getId()));
    }

    public void refreshAfterAlarm() { bind(); }
}
