import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The task jobs in the running game, in play order: the board (id 50) starts task 100, the camp
 * area (51) completes it, then the board's task 101 waits for score and its countdown.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {
    static void goTo(int cellX, int cellY) {
        GameScreen2.currentState.setPosition(cellX * 40 << 8, cellY * 40 << 8);
        Host.frames(3);
    }

    static String message() throws Exception {
        Field f = GameScreen2.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void a_boardComingIntoViewStartsItsTaskWithItsMessage() throws Exception {
        Host.start();
        Task task = Task.findTask(100);
        assertEquals(-1, task.state3);
        goTo(24, 14);
        assertSame(task, GameScreen2.uiSlots[1]);
        assertEquals(2, task.state3);
        assertEquals(GameCanvas.getString(27), message());
        // the root node (post 63) fades out while a job runs
        assertTrue(GameScreen2.getObject(63).hasState(0x8000000));
        Host.frames(60);
        assertTrue(GameScreen2.getObject(63).hasState(8));
    }

    @Test
    public void b_reachingTheCampCompletesTheTaskWithItsReward() throws Exception {
        int money = GameScreen2.money;
        goTo(1, 16);
        Task task = Task.findTask(100);
        assertEquals(4, task.state3);
        assertEquals(money + 50, GameScreen2.money);
        assertEquals(null, GameScreen2.uiSlots[1]);
        assertEquals(GameCanvas.getString(29), message());
        assertTrue(GameScreen2.rewardActive);
    }

    @Test
    public void c_scoreTaskReturnsThenCompletesWhenTheCountdownEnds() throws Exception {
        Task task = Task.findTask(101);
        // the board picks at random among tasks that can start: leave and come back until 101
        for (int i = 0; i < 20 && task.state3 != 2; i++) {
            goTo(1, 1);
            goTo(24, 14);
        }
        assertEquals(2, task.state3);
        assertSame(task, GameScreen2.uiSlots[2]);
        int money = GameScreen2.money;
        goTo(23, 17);
        // the pickup raised the score, the task took 10 of it and waits for its countdown
        assertEquals(3, task.state3);
        assertTrue(GameScreen2.countdown > 0);
        Host.frames(8 * LayoutConfig.baseSize + 2);
        assertEquals(-1, task.state3);
        assertEquals(money + 80, GameScreen2.money);
        assertEquals(GameCanvas.getString(31), message());
    }

    @Test
    public void d_zoneSpawnsUpToItsCapWhileOnCameraAndDropsThemOffCamera() {
        goTo(28, 3);
        Host.frames(10 * LayoutConfig.tileSize);
        GameActor spawned = null;
        int count = 0;
        for (int i = 0; i < GameScreen2.actorCount2; i++) {
            GameActor a = GameScreen2.mapObjects[i];
            if (a.kind == 2 && a.hasState(0x4000) && a.hasState(0x400)) {
                spawned = a;
                count++;
                assertTrue(GameScreen2.rectsOverlap(a.bounds, GameScreen2.cameraBoundsBufB));
            }
        }
        // props[4] caps the spawner at 3 units
        assertEquals(3, count);
        goTo(1, 17);
        assertFalse(spawned.hasState(0x400));
    }

    @Test
    public void e_triggerAreaFiresOnEnteringAndAgainOnlyAfterLeaving() {
        goTo(12, 5);
        GameScreen2.eventTriggered = false;
        goTo(19, 1);
        assertTrue(GameScreen2.eventTriggered);
        GameScreen2.eventTriggered = false;
        Host.frames(5);
        assertFalse(GameScreen2.eventTriggered);
        goTo(12, 5);
        goTo(19, 1);
        assertTrue(GameScreen2.eventTriggered);
    }

    @Test
    public void f_areasOfBehaviors0And8And1LoadTheirSections() {
        goTo(29, 11);
        assertEquals(1, GameScreen2.levelIndex);
        assertEquals(27 * 40 << 8, GameScreen2.currentState.x);
        GameScreen2.pageTable[0][0] = 5;
        goTo(20, 11);
        assertEquals(1, GameScreen2.levelIndex);
        assertEquals(0, GameScreen2.pageTable[0][0]);
        assertEquals(-1, GameScreen2.pageTable[0][3]);
        goTo(2, 11);
        assertEquals(0, GameScreen2.levelIndex);
        assertEquals(12 * 40 << 8, GameScreen2.currentState.x);
    }
}
