package vendor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for answers that come back on Robolectric's paused main looper (Volley delivers there). */
public final class Wait {
    private Wait() {
    }

    /** Idles the main looper until done says true; fails after about ms milliseconds of waiting. */
    public static void until(BooleanSupplier done, long ms) {
        // counts its own sleeps: under Robolectric System.currentTimeMillis is the paused clock
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Checked after done, so done gets one last look at the limit; ms 0 means a single
            // pass without sleeping.
            if (waited >= ms) throw new AssertionError("nothing came within " + ms + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Catching the interrupt cleared its flag; set it again before failing.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** until(done, 10 s) */
    public static void until(BooleanSupplier done) {
        until(done, 10_000);
    }
}
