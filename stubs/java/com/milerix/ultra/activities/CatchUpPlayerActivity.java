// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.calderex.net.Buf;
import com.calderex.net.Err;
import com.calderex.net.Keep;
import com.calderex.net.Prev;
import com.calderex.net.Wd;
import com.calderex.rem.Dp;
import com.calderex.report.Rp;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.milerix.ultra.R;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.helper.PreferenceHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.Catalogue;

/** Plays a past programme from the channel's archive; next/previous move along the archive. */
public class CatchUpPlayerActivity extends BaseActivity implements View.OnClickListener {
    ExoPlayer player;
    StyledPlayerView playerView;
    String content_url;
    String streamId;
    final List<String> archive = new ArrayList<>();
    int index, retries;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_catchup_player);
        playerView = findViewById(R.id.player_view);
        streamId = getIntent().getStringExtra("stream_id");
        String epgId = getIntent().getStringExtra("epg_model");
        long now = System.currentTimeMillis() / 1000L;
        for (JSONObject p : Catalogue.get().epg(streamId))
            if (p.optInt("has_archive") == 1 && p.optLong("start_timestamp") <= now) archive.add(p.optString("id"));
        index = Math.max(archive.indexOf(epgId), 0);
        player = new ExoPlayer.Builder(this).setLoadControl(Buf.vodc(this)).build();
        Buf.apply(this, player);
        player.addListener(new PlayerListener());
        playerView.setPlayer(player);
        SeekBar seek = findViewById(R.id.seekBar);
        seek.setMax(1000);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar s) { Prev.setDrag(true); }
            @Override public void onProgressChanged(SeekBar s, int p, boolean fromUser) { Prev.show(s, p, fromUser); }
            @Override public void onStopTrackingTouch(SeekBar s) {
                Prev.setDrag(false);
                if (!Prev.cancelled() && player.getDuration() > 0) player.seekTo(player.getDuration() * s.getProgress() / s.getMax());
                Prev.hide();
            }
        });
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_full_search).setOnClickListener(this);
        if (!archive.isEmpty()) play();
    }

    void play() {
        content_url = new PreferenceHelper(this).getSharedPreferenceServerUrl() + "/media/" + streamId + "_" + archive.get(index) + ".mp4";
        retries = 0;
        for (JSONObject c : Catalogue.get().liveStreams()) if (streamId.equals(c.optString("stream_id"))) Rp.ctx = c.optString("name");
        player.setMediaItem(MediaItem.fromUri(content_url));
        player.prepare();
        player.play();
        Prev.attach(this, player);
    }

    void playNextEpisode() { if (index + 1 < archive.size()) { index++; play(); } }
    void playPreviousEpisode() { if (index > 0) { index--; play(); } }

    @Override public void onClick(View v) {
        if (Dp.mclick(this, v)) return;
        if (v.getId() == R.id.btn_play) player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    @Override protected void onPause() { super.onPause(); Keep.hold(this); }
    @Override protected void onResume() { super.onResume(); Keep.back(this); }
    @Override protected void onDestroy() { player.release(); super.onDestroy(); }

    class PlayerListener implements Player.Listener {
        @Override public void onPlaybackStateChanged(int state) {
            Prev.state(state);
            Wd.st(this, state, "prepare");
        }
        @Override public void onPlayerError(PlaybackException e) {
            if (retries < 4) {
                Err.retry(CatchUpPlayerActivity.this, ++retries);
                player.prepare();
                return;
            }
            Err.code(e.errorCode);
            Err.fail(CatchUpPlayerActivity.this);
        }
    }
}
