import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The task jobs in the running game, in play order: the board (id 50) starts task 100, the camp
 * area (51) completes it, then the board's task 103 is done when any target is worked, its task
 * 101 waits for score and its countdown, and its task 102 finishes when the marked tree (24) is
 * worked.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {
    static void goTo(int cellX, int cellY) {
        GameScreen2.player.setPosition(cellX * 40 << 8, cellY * 40 << 8);
        Host.frames(3);
    }

    /** From beside a target, fire held starts the work and taps fill the bar until it is done. */
    static void workFrom(int cellX, int cellY) {
        GameScreen player = GameScreen2.player;
        goTo(cellX, cellY);
        GameCanvas.instance.keyPressed(-5);
        for (int i = 0; i < 60 && player.actorState != 1015; i++) {
            Host.frames(1);
        }
        GameCanvas.instance.keyReleased(-5);
        for (int i = 0; i < 10 && player.actorState == 1015; i++) {
            GameCanvas.instance.keyPressed(-5);
            Host.frames(1);
            GameCanvas.instance.keyReleased(-5);
            Host.frames(1);
        }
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
        assertEquals(-1, task.taskState);
        goTo(24, 14);
        assertSame(task, GameScreen2.taskSlots[1]);
        assertEquals(2, task.taskState);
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
        assertEquals(4, task.taskState);
        assertEquals(money + 50, GameScreen2.money);
        assertEquals(null, GameScreen2.taskSlots[1]);
        assertEquals(GameCanvas.getString(29), message());
        assertTrue(GameScreen2.rewardActive);
    }

    @Test
    public void c_theWorkJobAdvancesWhenThePlayerWorksATarget() throws Exception {
        Task job = Task.findTask(103);
        int money = GameScreen2.money;
        // offered once 100 is done; the board's own start, held still so the frame loop does not
        // run meanwhile
        GameCanvas.instance.hideNotify();
        Thread.sleep(200);
        Task.setSlot(50, 103);
        GameCanvas.instance.showNotify();
        assertSame(job, GameScreen2.taskSlots[1]);
        assertEquals(2, job.taskState);
        // tree 22 stands at (6, 6): the finished work (event 1002) advances the type 0 job
        workFrom(5, 6);
        assertEquals(4, job.taskState);
        assertEquals(money + 40, GameScreen2.money);
        assertEquals(null, GameScreen2.taskSlots[1]);
        assertEquals(GameCanvas.getString(37), message());
    }

    @Test
    public void d_scoreTaskReturnsThenCompletesWhenTheCountdownEnds() throws Exception {
        Task task = Task.findTask(101);
        // the board picks at random among tasks that can start: leave and come back until 101
        for (int i = 0; i < 20 && task.taskState != 2; i++) {
            goTo(1, 1);
            goTo(24, 14);
        }
        assertEquals(2, task.taskState);
        assertSame(task, GameScreen2.taskSlots[2]);
        int money = GameScreen2.money;
        goTo(23, 17);
        // the pickup raised the score, the task took 10 of it and waits for its countdown
        assertEquals(3, task.taskState);
        assertTrue(GameScreen2.countdown > 0);
        Host.frames(8 * LayoutConfig.baseSize + 2);
        assertEquals(-1, task.taskState);
        assertEquals(money + 80, GameScreen2.money);
        assertEquals(GameCanvas.getString(31), message());
        // the HUD shows the reward label beside the money for a while
        Field hud = GameScreen2.class.getDeclaredField("hudLines");
        hud.setAccessible(true);
        assertTrue(((String[]) hud.get(null))[0].startsWith(GameCanvas.getString(0) + " " + GameScreen2.money + " +80 "));
    }

    @Test
    public void e_workingTheMarkedTreeFinishesItsTask() throws Exception {
        Task task = Task.findTask(102);
        // offered once the score is above 20; 101 is locked after its run, 100 and 103 are done.
        // The board waits spawnDelay frames after a slot-2 task: skip the wait.
        GameObject.spawnTimer = 1 << 20;
        for (int i = 0; i < 20 && task.taskState != 2; i++) {
            goTo(1, 1);
            goTo(24, 14);
        }
        assertSame(task, GameScreen2.taskSlots[1]);
        GameActor tree = GameScreen2.mapObjectById(24);
        assertSame(task, tree.ownerTask);
        workFrom(9, 17);
        // the worked tree (event 1007) tells its task: type 17 finishes (1009) with props[18]
        assertEquals(5, task.taskState);
        assertEquals(null, GameScreen2.taskSlots[1]);
        assertEquals(null, tree.ownerTask);
        assertEquals(GameCanvas.getString(34), message());
    }

    static int toGoal(GameActor a) {
        return GameScreen2.approxDistance(a.targetX - a.x, a.targetY - a.y);
    }

    @Test
    public void f_zoneSpawnsWalkTowardTheirGoalsUpToItsCapAndAreDroppedOffCamera() {
        GameActor walker = null;
        int before = 0;
        boolean closer = false;
        // spawns that start facing a wall stop at once and fill the cap: off camera they are
        // dropped, and the next round spawns anew
        for (int round = 0; round < 5 && !closer; round++) {
            goTo(1, 1);
            goTo(28, 3);
            for (int frame = 0; frame < 10 * LayoutConfig.tileSize && !closer; frame++) {
                int count = 0;
                for (int i = 0; i < GameScreen2.mapObjectCount; i++) {
                    GameActor a = GameScreen2.mapObjects[i];
                    if (a.kind == 2 && a.hasState(0x4000) && a.hasState(0x400)) {
                        count++;
                        if (a.speed > 0 && (walker == null || walker.speed == 0 || !walker.hasState(0x400))) {
                            walker = a;
                            before = toGoal(a);
                        }
                    }
                }
                // props[4] caps the spawner at 3 units
                assertTrue(count <= 3);
                Host.frames(1);
                closer = walker != null && walker.hasState(0x400) && toGoal(walker) < before;
                if (walker != null) {
                    before = toGoal(walker);
                }
            }
        }
        // a spawn walks off toward the goal it was given, in state 2 of its table
        assertTrue(closer);
        assertEquals(2, walker.actorState);
        // off camera it is dropped
        goTo(1, 17);
        assertFalse(walker.hasState(0x400));
    }

    @Test
    public void g_triggerAreaFiresOnEnteringAndAgainOnlyAfterLeaving() {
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
    public void h_areasOfBehaviors0And8And1LoadTheirSections() {
        goTo(29, 11);
        assertEquals(1, GameScreen2.levelIndex);
        assertEquals(27 * 40 << 8, GameScreen2.player.x);
        GameScreen2.pageTable[0][0] = 5;
        goTo(20, 11);
        assertEquals(1, GameScreen2.levelIndex);
        assertEquals(0, GameScreen2.pageTable[0][0]);
        assertEquals(-1, GameScreen2.pageTable[0][3]);
        goTo(2, 11);
        assertEquals(0, GameScreen2.levelIndex);
        assertEquals(12 * 40 << 8, GameScreen2.player.x);
    }

    @Test
    public void i_countsCarryOverToTheNextSectionsPlayer() {
        goTo(7, 11);
        GameScreen before = GameScreen2.player;
        // the crate (3) gave 10 wood
        int wood = before.getCount(2);
        assertTrue(wood >= 10);
        goTo(29, 11);
        assertEquals(1, GameScreen2.levelIndex);
        assertNotSame(before, GameScreen2.player);
        assertEquals(wood, GameScreen2.player.getCount(2));
    }
}
