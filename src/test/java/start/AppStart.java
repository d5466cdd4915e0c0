package start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvolia.activities.SignUpOrLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -B -q test -Dtest=AppStart). Robolectric creates the manifest's
 * Application (BWApplication; in a test, TestBWApplication, which first gives the device Play
 * services and starts the backend stand-in on loopback); then the launcher icon is tapped, and
 * each screen the app opens is printed with the texts it shows, until the app waits for the user.
 * On a clean clone that is the welcome screen, which is what this checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void theAppStartsOnTheWelcomeScreen() {
        Device device = new Device();
        Activity shown = device.start();
        print(device);
        // Each screen the app opens in turn, until it opens none for two seconds.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            device.runFor(200);
            if (device.top() != shown) {
                shown = device.top();
                device.runFor(300);
                print(device);
                quietSince = System.currentTimeMillis();
            }
        }
        assertTrue("The start ends on the welcome screen, not on " + device.describe(),
                device.top() instanceof SignUpOrLoginActivity
                        && Device.texts(device.top().getWindow().getDecorView()).contains("Welcome!"));
    }

    private static void print(Device device) {
        System.out.println("screen: " + device.describe());
    }
}
