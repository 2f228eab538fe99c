/*
 * Starts the MIDlet through the test host and checks that its engine exists and that its frame
 * counter advances over five frames.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletStartsAndRunsItsFrameLoop() {
        Host.start();
        assertNotNull(GloftWWGU.engine);
        int before = GameCanvas.frameCount;
        Host.frames(5);
        assertTrue(GameCanvas.frameCount > before);
    }
}
