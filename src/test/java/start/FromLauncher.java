package start;

import android.app.Application;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * A job run from the launcher icon: the application as Robolectric creates it, the device that
 * plays the system's part, and the engine that the app started, stopped after each test.
 */
public abstract class FromLauncher {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Device device = new Device();

    @After
    public void stopEngine() {
        device.stopEngine();
    }
}
