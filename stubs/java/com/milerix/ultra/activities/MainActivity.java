// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calderex.loadbar.Cnt;
import com.calderex.loadbar.LoadBar;
import com.calderex.rem.Ctl;
import com.milerix.ultra.R;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.models.MovieModel;
import com.milerix.ultra.models.SeriesModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.Catalogue;

/** Loading screen: loads the catalogue into the database in three stages (live, movies, series). */
public class MainActivity extends BaseActivity {
    static final long STAGE_MS = 1500;
    final Handler h = new Handler(Looper.getMainLooper());

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_main);
        user_id = Catalogue.get().user;
        if (Ctl.fresh(this)) return;
        realm.deleteAll();
        h.postDelayed(this::loadLive, STAGE_MS);
    }

    void loadLive() {
        Catalogue c = Catalogue.get();
        List<CategoryModel> cats = new ArrayList<>();
        for (JSONObject o : c.liveCategories()) cats.add(new CategoryModel(o.optString("category_id"), o.optString("category_name")));
        List<EPGChannel> live = new ArrayList<>();
        for (JSONObject o : c.liveStreams())
            live.add(new EPGChannel(o.optString("stream_id"), o.optString("name"), o.optString("category_id"), o.optInt("tv_archive")));
        realm.insert(cats);
        realm.insert(live);
        Cnt.setL(live);
        h.postDelayed(this::loadMovies, STAGE_MS);
    }

    void loadMovies() {
        List<MovieModel> movies = new ArrayList<>();
        for (JSONObject o : Catalogue.get().movies()) movies.add(new MovieModel(o.optString("stream_id"), o.optString("name")));
        realm.insert(movies);
        Cnt.setM(movies);
        h.postDelayed(this::loadSeries, STAGE_MS);
    }

    void loadSeries() {
        List<SeriesModel> series = new ArrayList<>();
        for (JSONObject o : Catalogue.get().series()) series.add(new SeriesModel(o.optString("series_id"), o.optString("name")));
        realm.insert(series);
        Cnt.setS(series);
        Ctl.mark(this);
        // a moment for the bar to show the last count, then it runs to 100 and Home opens
        h.postDelayed(() -> {
            LoadBar.finish(this);
            h.postDelayed(() -> doNextTask(true), 700);
        }, 500);
    }
}
