/*
 * Drives the parental lock through the settings and live screens under Robolectric. live() opens a
 * live screen, copies the category names its adapter holds and destroys it, so each call reads a
 * fresh list. gate() clicks the "Parental lock" row, optionally types a key into the newest
 * dialog, confirms it, drains the main looper and returns the latest toast. key() stores the key
 * that gate() checks against. The first test needs the loading screen run before it so the live
 * screen has categories, while the second calls Lock.strip directly and steers it through the
 * static Lock.sHide flag that the gate also sets.
 */
package com.calderex.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.milerix.ultra.activities.*;
import com.milerix.ultra.adapters.TextListAdapter;
import com.milerix.ultra.models.CategoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testhost.Host;
import testhost.HostTest;

public class LockTest extends HostTest {
    /**
     * The settings activity that gate() and key() act on; each test assigns it before calling
     * either.
     */
    SettingActivity set;

    List<String> live() {
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).create();
        // The items are copied before the activity is destroyed, so the returned list is
        // independent of the adapter afterwards.
        List<String> l = new ArrayList<>(((TextListAdapter) c.get().recycler_category.getAdapter()).items);
        c.destroy();
        return l;
    }

    /** Taps the settings row, types the key unless null; gives the toast. */
    String gate(String typed) {
        ArrayList<View> v = new ArrayList<>();
        set.getWindow().getDecorView().findViewsWithText(v, "Parental lock", View.FIND_VIEWS_WITH_TEXT);
        // Takes the first matching view, so a missing row fails here with an index error.
        v.get(0).performClick();
        // Passing null skips the dialog, the path the first test uses when a tap on the unlocked
        // row locks it again.
        if (typed != null) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText(typed);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Idling runs the posted work, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    void key(String k) {
        // commit() writes synchronously, so the key is in place before the next tap reads it.
        set.getSharedPreferences("marvel_prefs", 0).edit().putString("parental_key", k).commit();
    }

    /** The adult category stays off the live screen until the key unlocks it; the row locks again. */
    @Test public void keyUnlocksAdultCategory() {
        Host.portal();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("News", "Sports", "Kids"), live());
        set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        key("4321");
        // The spaces around the typed key are expected to be ignored when it is compared.
        assertTrue(gate(" 4321 ").startsWith("✓ Unlocked"));
        assertEquals(List.of("News", "Sports", "Adult XXX", "Kids"), live());
        assertTrue(gate(null).startsWith("Adult content locked again"));
        assertEquals(List.of("News", "Sports", "Kids"), live());
    }

    /** No key or a wrong key refuses; strip drops adult categories only while hidden. */
    @Test public void gateRefusesAndStripFollowsHide() {
        Host.portal();
        set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        key("");
        // An empty stored key counts as no key at all, whatever is typed.
        assertEquals("No key set in the panel yet.", gate("4321"));
        key("4321");
        assertEquals("✗ Wrong key.", gate("1234"));
        // A wrong key leaves the adult categories hidden.
        assertTrue(Lock.sHide);
        List<CategoryModel> l = new ArrayList<>(List.of(new CategoryModel("1", "News"),
                new CategoryModel("9", "Adult XXX"), new CategoryModel("8", "Hot 18+")));
        // strip works in place: "Adult XXX" and "Hot 18+" are both removed, leaving only "News".
        Lock.strip(l);
        assertEquals(1, l.size());
        // With hiding off, the re-added adult category survives strip, so the list grows from 1 to
        // 2.
        Lock.sHide = false;
        l.add(new CategoryModel("9", "Adult XXX"));
        Lock.strip(l);
        assertEquals(2, l.size());
    }
}
