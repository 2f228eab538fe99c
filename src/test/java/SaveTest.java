import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    private static void hold() {
        Host.start();
        GameCanvas.instance.hideNotify();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts the player in trigger area id and lets play run until the area has reloaded the section. */
    private static void enterArea(int id) {
        final GameObject[] before = GameScreen2.slotItems;
        GameObject area = GameObject.findById(id);
        GameScreen2.currentState.setPosition(area.x + (20 << 8), area.y + (20 << 8));
        GameScreen2.currentState.computeBounds();
        GameCanvas.instance.showNotify();
        Host.waitFor(new Host.Check() { public boolean ok() { return GameScreen2.slotItems != before; } }, 20000);
        Host.frames(2);
        hold();
    }

    @Test
    public void withNothingSavedTheGameStartsFresh() {
        hold();
        try {
            RecordStore.deleteRecordStore("progress");
        } catch (Exception e) {
            // nothing saved yet
        }
        assertFalse(GameScreen2.loadProgress());
        GameCanvas.instance.showNotify();
    }

    @Test
    public void loadGivesBackTheSavedStates() {
        hold();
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
        GameCanvas.instance.showNotify();
    }

    @Test
    public void savingAreaKeepsProgressAndAttribute14LeavesTheSaveAsItWas() {
        hold();
        int id = GameScreen2.itemList[0].index;
        Task.findTask(id).state3 = 5;
        enterArea(73);
        // the rebuilt section still has the task done, and so has the save
        assertEquals(5, Task.findTask(id).state3);
        Task.findTask(id).state3 = 3;
        enterArea(74);
        assertEquals(3, Task.findTask(id).state3);
        assertTrue(GameScreen2.loadProgress());
        assertEquals(5, Task.findTask(id).state3);
        GameCanvas.instance.showNotify();
    }
}
