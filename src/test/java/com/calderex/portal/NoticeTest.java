/*
 * Drives the portal notice dialog on Home. The first launch shows the notice with a price line
 * built from amount and currency, and its action link starts the sports screen and dismisses the
 * dialog. A new process with the same id shows nothing more, while "repeat":1 shows it again. On a
 * leanback device a play link opens the live screen and stores the category and channel positions.
 * text() finds dialog views by resource name.
 */
package com.calderex.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.LiveActivity;
import com.milerix.ultra.helper.PreferenceHelper;
import com.rtx.niceibo.activity.aaaaaaaaaaSportList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.Portal;
import testhost.Host;
import testhost.HostTest;

public class NoticeTest extends HostTest {
    /** Home shows the portal's notice once per id, again with repeat; price line; action links open. */
    @Test public void homeShowsNoticeOncePerIdAndItsLinkOpens() throws Exception {
        Portal p = Host.portal();
        p.setNotice("{\"id\":5,\"title\":\"Offer\",\"message\":\"Gold plan\",\"amount\":\"9.99\",\"currency\":\"EUR\","
                + "\"btn_text\":\"Sports\",\"btn_link\":\"mv://sports\"}");
        // Passing null launches through the loading screen, which fills the database before Home
        // starts.
        HomeActivity home = Nj.launch(null);
        assertTrue(Nj.until(() -> ShadowDialog.getShownDialogs().size() == 1, 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("💰 9.99 EUR", text(d, "marvel_n_price").getText().toString());
        // Draining first clears earlier starts, so the next drain returns only the screen that the
        // action button opened.
        Nj.drain(home);
        text(d, "marvel_n_action").performClick();
        assertEquals(aaaaaaaaaaSportList.class.getName(), Nj.drain(home).getComponent().getClassName());
        assertFalse(d.isShowing());

        Host.freshProcess();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The 1.5 s wait must time out, because the same id without repeat is not shown again in a
        // new process.
        assertFalse(Nj.until(() -> ShadowDialog.getShownDialogs().size() > 1, 1500));

        p.setNotice("{\"id\":5,\"repeat\":1,\"title\":\"Watch\",\"btn_text\":\"Play\",\"btn_link\":\"mv://play/2/201\"}");
        // Leanback is switched on before the next launch, so the play link is handled as on a TV
        // device.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Host.freshProcess();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(Nj.until(() -> ShadowDialog.getShownDialogs().size() == 2, 5000));
        d = ShadowDialog.getLatestDialog();
        // This notice has no amount or currency, so the price line is hidden.
        assertEquals(View.GONE, text(d, "marvel_n_price").getVisibility());
        Nj.drain(home);
        text(d, "marvel_n_action").performClick();
        assertEquals(LiveActivity.class.getName(), Nj.drain(home).getComponent().getClassName());
        PreferenceHelper pf = new PreferenceHelper(home);
        // The play link's path leaves category position 1 and channel position 0 in the app's
        // preferences.
        assertEquals(1, pf.getSharedPreferenceCategoryPos());
        assertEquals(0, pf.getSharedPreferenceChannelPos());
    }

    static TextView text(Dialog d, String id) {
        // Resolves the id by name in the app's package; it returns null if no view has that id in
        // the dialog.
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }
}
