import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    @Before
    public void holdTheFrameLoop() throws Exception {
        Host.start();
        GameCanvas.instance.hideNotify();
        Thread.sleep(200);
    }

    @After
    public void resume() {
        GameCanvas.instance.showNotify();
    }

    @Test
    public void withNothingSavedTheGameStartsFresh() {
        try {
            RecordStore.deleteRecordStore("progress");
        } catch (Exception e) {
            // nothing saved yet
        }
        assertFalse(GameScreen2.loadProgress());
    }

    @Test
    public void loadGivesBackTheSavedStates() {
        Task task = GameScreen2.itemList[0];
        GameObject pickup = GameObject.findById(3);
        task.state3 = 5;
        pickup.setPosition(pickup.x + (40 << 8), pickup.y);
        pickup.setState(8);
        int x = pickup.x;
        GameScreen2.saveProgress();

        assertTrue(GameScreen2.loadProgress());
        assertFalse(GameScreen2.loadRequest);
        assertNotSame(pickup, GameObject.findById(3));
        assertEquals(5, Task.findTask(task.index).state3);
        assertEquals(x, GameObject.findById(3).x);
        assertTrue(GameObject.findById(3).hasState(8));
    }
}
