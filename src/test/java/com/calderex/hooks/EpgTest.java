/*
 * Robolectric tests for two guide helpers. EpgRun enqueues a Retrofit call and must ignore a call
 * that was already executed. EpgFix.t turns a server date string into a timestamp in the unit of
 * its fallback value, which is also what it returns when the string cannot be used. The time test
 * pins the default zone to UTC and sets LTVApp.SEVER_OFFSET, restoring both in finally so later
 * tests see neither.
 */
package com.calderex.hooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calderex.epg.EpgFix;
import com.calderex.epg.EpgRun;
import com.calderex.rem.Ui;
import com.milerix.ultra.apps.LTVApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import standin.DeviceNet;
import testhost.Host;
import testhost.HostTest;

public class EpgTest extends HostTest {
    interface Api {
        /**
         * Retrofit endpoint on the test server; only stream_id varies from call to call.
         */
        @GET("player_api.php?username=demo&password=demo123&action=get_simple_data_table")
        Call<ResponseBody> epg(@Query("stream_id") String id);
    }

    /** EpgRun enqueues the host's guide call to the provider; a spent call is dropped quietly. */
    @Test public void epgRunEnqueuesCall() throws Exception {
        Host.portal();
        Call<ResponseBody> call = new Retrofit.Builder().baseUrl(DeviceNet.serverUrl() + "/").build()
                .create(Api.class).epg("101");
        List<Object> got = new ArrayList<>();
        Callback<ResponseBody> cb = new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> r) { got.add(r.body()); }
            public void onFailure(Call<ResponseBody> c, Throwable t) { got.add(t); }
        };
        new EpgRun(call, cb).run();
        // Retrofit delivers Android callbacks on the main looper, which Robolectric runs only when
        // idled, so this polls up to 100 times at 50 ms.
        for (int i = 0; i < 100 && got.isEmpty(); i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ResponseBody) got.get(0)).string().contains("\"title\":\"TW9ybmluZyBCcmllZg==\""));
        // Running the same, already executed Call again must not reach the callback at all, not
        // even onFailure.
        new EpgRun(call, cb).run();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    /** EpgFix.t keeps the unit, adds the server offset, keeps short or bad rows; shortSpanR. */
    @Test public void epgFixAndShortSpanR() {
        TimeZone tz = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            String s = "2024-05-01 10:00:00";
            // The second argument picks the unit: a millisecond value gives the parsed time in ms,
            // and a seconds value gives it in s.
            assertEquals(1714557600000L, EpgFix.t(s, 1714550000000L));
            assertEquals(1714557600L, EpgFix.t(s, 1714550000L));
            LTVApp.SEVER_OFFSET = 3600000;
            // SEVER_OFFSET is in milliseconds, yet it adds 3600 to a seconds result: 1714557600 +
            // 3600 = 1714561200.
            assertEquals(1714561200L, EpgFix.t(s, 1L));
            // A string without seconds and an unparsable one both return the fallback unchanged.
            assertEquals(7L, EpgFix.t("2024-05-01 10:00", 7L));
            assertEquals(7L, EpgFix.t("not a date at all!!", 7L));
            // 1714563000 - 1714557600 = 5400 s, so the span ends 1 h 30 min after 10:00.
            assertEquals("10:00 – 11:30", Ui.shortSpanR(1714557600L, 1714563000L, RuntimeEnvironment.getApplication()).toString());
        } finally {
            TimeZone.setDefault(tz);
            LTVApp.SEVER_OFFSET = 0;
        }
    }
}
