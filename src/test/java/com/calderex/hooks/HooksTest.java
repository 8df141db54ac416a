/*
 * Robolectric tests for small hooks the host screens call: the window cutout mode set on resume,
 * poster loading and URL rewriting, the choice between the playlist and the internet error text,
 * which player screens count for Dp.lp, capped tips, focus on the report image and icon lookup by
 * name. The tests drive real host activities through Robolectric controllers. Loads that finish
 * asynchronously are awaited by idling the main looper in a bounded loop.
 */
package com.calderex.hooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.calderex.net.Msg;
import com.calderex.rem.*;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.*;
import com.milerix.ultra.models.WordModels;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceNet;
import testhost.Host;
import testhost.HostTest;

public class HooksTest extends HostTest {
    /** Resume sets the cutout mode; Rt's Glide load puts the poster, decoded at 300x450, in its view. */
    @Test public void posterLoadAndCutout() throws Exception {
        Host.portal();
        // Created and started but not resumed, so the cutout mode still has its default of 0.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).create().start();
        SearchActivity a = c.get();
        assertEquals(0, a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        c.resume().visible();
        assertEquals(3, a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        ImageView poster = new ImageView(a), loading = new ImageView(a);
        // The loaded bitmap is expected to match this 300x450 layout size.
        a.addContentView(poster, new LayoutParams(300, 450));
        String url = DeviceNet.serverUrl() + "/media/poster.png";
        assertEquals(url, Img.fix(url));
        new Rt(poster, loading, url).run();
        // Polls up to 100 times at 50 ms, idling the main looper, until the load sets a drawable.
        for (int i = 0; i < 100 && poster.getDrawable() == null; i++, Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        Bitmap b = ((BitmapDrawable) poster.getDrawable()).getBitmap();
        assertEquals("300x450", b.getWidth() + "x" + b.getHeight());
        // An original-size poster path is rewritten to w342, while the test server URL above
        // passed through unchanged.
        assertEquals("https://image.tmdb.org/t/p/w342/x.jpg", Img.fix("https://image.tmdb.org/t/p/original/x.jpg"));
        assertNull(Img.fix(null));
    }

    /** The playlist error text, or the internet one when offline or the check fails. */
    @Test public void msgPickFollowsInternet() {
        Context app = RuntimeEnvironment.getApplication();
        WordModels w = new WordModels();
        assertEquals(w.getPlaylist_is_not_working(), Msg.pick(app, w));
        // A null context falls back to the playlist text, not the internet one.
        assertEquals(w.getPlaylist_is_not_working(), Msg.pick(null, w));
        // Clearing the active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(w.getCheck_internet(), Msg.pick(app, w));
    }

    /** Hooks: Dp.lp, Dp.tipx at most N times, Dp.toReport; Ui.icon falls back to ic_delete. */
    @Test public void playerHooks() {
        // Built but not created, so only its class and fields decide Dp.lp.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).get();
        assertTrue(Dp.lp(Robolectric.buildActivity(CatchUpPlayerActivity.class).get()));
        assertFalse(Dp.lp(live) || Dp.lp(Robolectric.buildActivity(HomeActivity.class).get()));
        // Setting the private is_full field makes LiveActivity count for Dp.lp.
        ReflectionHelpers.setField(live, "is_full", true);
        assertTrue(Dp.lp(live));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Three calls with a cap of 2 and one call with a cap of 0 must show two toasts in total.
        for (int i = 0; i < 3; i++) Dp.tipx(a, "t", "Hold OK for options", 2);
        Dp.tipx(a, "u", "never", 0);
        assertEquals(2, ShadowToast.shownToastCount());
        View img = new View(a);
        img.setId(R.id.image_mvreport);
        img.setFocusable(true);
        // Also focusable in touch mode, so focus can land on it even when the window is in touch
        // mode.
        img.setFocusableInTouchMode(true);
        a.addContentView(img, new LayoutParams(10, 10));
        Dp.toReport(a);
        assertTrue(img.isFocused());
        assertEquals(R.drawable.ic_cue_bell, Ui.icon(a, "ic_cue_bell"));
        // An unknown drawable name falls back to ic_delete.
        assertEquals(R.drawable.ic_delete, Ui.icon(a, "ic_no_such"));
    }
}
