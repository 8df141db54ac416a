package testhost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the Robolectric tests: the stand-in application has started; Guard's message is gone. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    @Before public void startHost() {
        Host.dropGuard();
        Host.freshProcess();
    }
}
