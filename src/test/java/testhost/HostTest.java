package testhost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Portal;

/** Base of the Robolectric tests: the stand-in application has started; Guard's message is gone. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /** The device network is in place before the app's start (Lock.init syncs with the portal there). */
    @BeforeClass public static void startNet() {
        Portal.start();
    }

    @Before public void startHost() {
        Host.dropGuard();
        Host.freshProcess();
    }

    /** The add-on's background calls left running would post into the main looper of the next test. */
    @After public void stopHost() throws InterruptedException {
        Host.dropPlayerVsync();
        for (int i = 0; i < 100 && Host.addOnThreads(); i++) Thread.sleep(20);
    }
}
