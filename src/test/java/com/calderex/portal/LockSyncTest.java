package com.calderex.portal;

import static org.junit.Assert.*;

import android.content.Context;

import com.calderex.lock.Lock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testhost.Host;
import testhost.HostTest;

public class LockSyncTest extends HostTest {
    @BeforeClass public static void portalBeforeAppStart() {
        Host.portal().setParental("{\"lock\":false,\"key\":\"4321\"}");
    }

    /** The app's start stores the portal's lock and key; a reply without "lock" turns the lock on. */
    @Test public void startSyncsLockAndKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(Nj.until(() -> !Lock.sHide && "4321".equals(Lock.key(app)), 5000));
        Host.portal().setParental("{\"key\":\"4321\"}");
        Lock.init(app); // the next start, as LTVApp.onCreate does
        assertTrue(Nj.until(() -> Lock.sHide, 5000));
        assertTrue(Lock.hide(app));
    }
}
