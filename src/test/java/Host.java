import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, as the README's start
 * command does in a window, and lets a test wait on the game's own frame loop.
 */
final class Host {
    private static boolean started;

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "480", "800", "GloftWWGU" });
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor(new Check() { public boolean ok() { return GameCanvas.frameCount > 3; } }, 20000);
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Returns once n whole frames have run: the count goes up as a frame starts. */
    static void frames(int n) {
        final int target = GameCanvas.frameCount + n + 1;
        waitFor(new Check() { public boolean ok() { return GameCanvas.frameCount >= target; } }, 20000);
    }
}
