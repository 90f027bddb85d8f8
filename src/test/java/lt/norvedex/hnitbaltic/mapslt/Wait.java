package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: AsyncTasks and threads finish off the main thread. */
public final class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        // The whole wait is limited to 20 s.
        long end = System.currentTimeMillis() + 20000;
        // A condition that already holds returns without idling.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // The sleep lets background threads progress. idle() then runs what they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
