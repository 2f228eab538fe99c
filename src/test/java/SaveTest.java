import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

    /** Puts the player at (x, y) and lets play run until the check holds. */
    private static void playAt(int x, int y, Host.Check check) {
        GameScreen2.player.setPosition(x, y);
        GameScreen2.player.computeBounds();
        GameCanvas.instance.showNotify();
        Host.waitFor(check, 20000);
        Host.frames(2);
        hold();
    }

    /** Puts the player in trigger area id and lets play run until the area has reloaded the section. */
    private static void enterArea(int id) {
        final GameObject[] before = GameScreen2.sectionObjects;
        GameObject area = GameObject.findById(id);
        playAt(area.x + (20 << 8), area.y + (20 << 8), new Host.Check() { public boolean ok() { return GameScreen2.sectionObjects != before; } });
    }

    /** Lets the player take the pickup with that id. */
    private static void take(int id) {
        final GameActor pickup = GameScreen2.mapObjectById(id);
        playAt(pickup.x, pickup.y, new Host.Check() { public boolean ok() { return pickup.actorState == -2; } });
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
        Task task = GameScreen2.taskList[0];
        GameObject pickup = GameObject.findById(3);
        task.taskState = 5;
        pickup.setPosition(pickup.x + (40 << 8), pickup.y);
        pickup.setState(8);
        int x = pickup.x;
        // an area hidden out of play stays so, a shown one in play comes back in play
        GameObject.findById(53).release(false);
        GameObject.findById(53).setState(8);
        GameScreen2.saveProgress();

        assertTrue(GameScreen2.loadProgress());
        assertFalse(GameScreen2.loadRequest);
        assertNotSame(pickup, GameObject.findById(3));
        assertEquals(5, Task.findTask(task.index).taskState);
        assertEquals(x, GameObject.findById(3).x);
        assertTrue(GameObject.findById(3).hasState(8));
        assertFalse(GameObject.findById(53).hasState(0x400));
        assertTrue(GameObject.findById(73).hasState(0x400));
        GameCanvas.instance.showNotify();
    }

    @Test
    public void aContinueGivesBackTheMoneyScoreAndCountsOfTheSave() {
        hold();
        // the stone pickup lies out of the board's view, so no job starts meanwhile
        take(23);
        GameScreen2.money += 30;
        GameScreen.score += 67;
        int money = GameScreen2.money;
        int score = GameScreen.score;
        int stone = GameScreen2.player.getCount(3);
        assertTrue(score > 0 && stone > 0);
        enterArea(73);
        // what the game holds changes after the save; a continue goes back to the save
        GameScreen2.money += 7;
        GameScreen.score += 7;
        GameScreen2.player.addCount(3, 7);
        assertTrue(GameScreen2.loadProgress());
        assertEquals(money, GameScreen2.money);
        assertEquals(score, GameScreen.score);
        assertEquals(stone, GameScreen2.player.getCount(3));
        GameCanvas.instance.showNotify();
    }

    @Test
    public void aRunningJobKeepsItsSlotAcrossTheSavePointAndAContinueAndStillEnds() {
        hold();
        Task.findTask(100).taskState = -1;
        Task.setSlot(50, 100);
        enterArea(73);
        final Task job = Task.findTask(100);
        assertSame(job, GameScreen2.taskSlots[1]);
        assertEquals(2, job.taskState);
        assertTrue(GameScreen2.loadProgress());
        final Task continued = Task.findTask(100);
        assertNotSame(job, continued);
        assertSame(continued, GameScreen2.taskSlots[1]);
        // the camp completes it by its rules, with its reward
        int money = GameScreen2.money;
        GameObject camp = GameObject.findById(51);
        playAt(camp.x + (20 << 8), camp.y + (20 << 8), new Host.Check() { public boolean ok() { return continued.taskState == 4; } });
        assertEquals(money + 50, GameScreen2.money);
        assertNull(GameScreen2.taskSlots[1]);
        GameCanvas.instance.showNotify();
    }

    @Test
    public void savingAreaKeepsProgressAndAttribute14LeavesTheSaveAsItWas() {
        hold();
        int id = GameScreen2.taskList[0].index;
        Task.findTask(id).taskState = 5;
        enterArea(73);
        // the rebuilt section still has the task done, and so has the save
        assertEquals(5, Task.findTask(id).taskState);
        Task.findTask(id).taskState = 6;
        enterArea(74);
        assertEquals(6, Task.findTask(id).taskState);
        assertTrue(GameScreen2.loadProgress());
        assertEquals(5, Task.findTask(id).taskState);
        GameCanvas.instance.showNotify();
    }
}
