// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.live.ChFocus;
import com.calderex.net.Buf;
import com.calderex.net.Err;
import com.calderex.net.Keep;
import com.calderex.net.Wd;
import com.calderex.rem.Dp;
import com.calderex.report.Rp;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.milerix.ultra.R;
import com.milerix.ultra.adapters.TextListAdapter;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.apps.Constants;
import com.milerix.ultra.apps.LTVApp;
import com.milerix.ultra.helper.PreferenceHelper;
import com.milerix.ultra.helper.RealmController;
import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.view.LiveVerticalGridView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmResults;
import standin.Catalogue;

/** The TV live screen: categories, channels and an inline player that can go full screen. */
public class LiveActivity extends BaseActivity {
    boolean is_full;
    ExoPlayer player;
    StyledPlayerView playerView;
    String content_url;
    public RecyclerView recycler_category;
    public LiveVerticalGridView recycler_channel;
    PreferenceHelper pf;
    List<CategoryModel> cats;
    RealmResults<EPGChannel> channels;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_live);
        pf = new PreferenceHelper(this);
        playerView = findViewById(R.id.player_view);
        recycler_category = findViewById(R.id.recycler_category);
        recycler_channel = findViewById(R.id.recycler_channel);
        recycler_category.setLayoutManager(new LinearLayoutManager(this));
        player = new ExoPlayer.Builder(this).setLoadControl(Buf.live(this)).build();
        player.addListener(new PlayerListener());
        playerView.setPlayer(player);
        cats = Constants.getLiveGroupModels(pf.getSharedPreferenceInvisibleLiveCategories(), this);
        List<String> names = new ArrayList<>();
        for (CategoryModel m : cats) names.add(m.getName());
        recycler_category.setAdapter(new TextListAdapter(names, this::pickCategory));
        showCategory(Math.min(pf.getSharedPreferenceCategoryPos(), Math.max(cats.size() - 1, 0)));
        if (channels != null && channels.size() > 0) play(Math.min(pf.getSharedPreferenceChannelPos(), channels.size() - 1));
        findViewById(R.id.btn_catch_up).setOnClickListener(v -> openCatchUp());
        findViewById(R.id.btn_search).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class).putExtra("is_live", true)));
    }

    void showCategory(int pos) {
        if (cats.isEmpty()) return;
        pf.setSharedPreferenceCategoryPos(pos);
        channels = RealmController.with().getLiveChannelsByCategory(cats.get(pos), "", pf.getSharedPreferenceISM3U(), pf.getSharedPreferenceLiveOrder());
        List<String> names = new ArrayList<>();
        for (EPGChannel ch : channels) names.add(ch.getName());
        recycler_channel.setAdapter(new TextListAdapter(names, this::play));
    }

    void pickCategory(int pos) {
        showCategory(pos);
        recycler_channel.post(new ChFocus(this));
    }

    void play(int pos) {
        pf.setSharedPreferenceChannelPos(pos);
        EPGChannel ch = channels.get(pos);
        LTVApp.channelName = ch.getName();
        Rp.ctx = ch.getName();
        content_url = pf.getSharedPreferenceServerUrl() + "/media/" + ch.getStream_id() + ".mp4";
        restart(this, content_url);
        Dp.now(this, nowProgress(ch.getStream_id()));
    }

    /** Percent of the programme on air now. */
    static int nowProgress(String streamId) {
        long now = System.currentTimeMillis() / 1000L;
        for (JSONObject p : Catalogue.get().epg(streamId)) {
            long s = p.optLong("start_timestamp"), e = p.optLong("stop_timestamp");
            if (s <= now && now < e) return (int) ((now - s) * 100 / (e - s));
        }
        return 0;
    }

    /** Restarts playback of the url (called by the add-on's restart watchdog). */
    static void restart(LiveActivity a, String url) {
        a.player.setMediaItem(MediaItem.fromUri(url));
        a.player.prepare();
        a.player.play();
    }

    void openCatchUp() {
        EPGChannel ch = channels.get(pf.getSharedPreferenceChannelPos());
        startActivity(new Intent(this, CatchUpActivity.class)
                .putExtra("stream_id", ch.getStream_id()).putExtra("name", ch.getName()));
    }

    void setFull() {
        is_full = true;
        recycler_category.setVisibility(View.GONE);
        recycler_channel.setVisibility(View.GONE);
        Dp.sync(this, true);
    }

    @Override public void onBackPressed() {
        if (is_full) {
            is_full = false;
            recycler_category.setVisibility(View.VISIBLE);
            recycler_channel.setVisibility(View.VISIBLE);
            Dp.sync(this, false);
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onPause() { super.onPause(); Keep.hold(this); }
    @Override protected void onResume() { super.onResume(); Keep.back(this); }
    @Override protected void onDestroy() { player.release(); super.onDestroy(); }

    class PlayerListener implements Player.Listener {
        @Override public void onPlaybackStateChanged(int state) { Wd.st(this, state, "restart"); }
        @Override public void onPlayerError(PlaybackException e) {
            Err.code(e.errorCode);
            Err.fail(LiveActivity.this);
        }
    }
}
