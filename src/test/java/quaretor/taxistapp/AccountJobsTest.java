package quaretor.taxistapp;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import seltafen.quaretor.configuration.AppConfig;

/** Jobs 1-5: start and sign in again, log in, reset a password, create an account, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void host() {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
    }

    @Test
    public void splashWithoutStoredUserOpensLogin() {
        assertNotNull(Host.next(Host.startSplash(), Login.class));
    }
}
