/*
 * Checks the rules of Task on hand-built tasks, with GameScreen2's task list, slots, money and
 * countdown reset before each test. Each test builds tasks with task(), edits their props, lists
 * those that must be found by index, then drives them through methods or events and reads back
 * taskState, money, score and countdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the task jobs rest on, on tasks built here (no section loaded, no player).
 */
public class TaskRulesTest {
    /**
     * Sets the type in props[1] and defaults in props[21] to props[23] that tests override; tests
     * set props[22] to 1 or 2 to place a task in that slot.
     */
    static Task task(int index, int type) {
        Task t = new Task();
        t.index = index;
        t.props = new short[30];
        t.props[1] = (short) type;
        t.props[21] = 2;
        t.props[22] = -1;
        t.props[23] = 4;
        return t;
    }

    @Before
    public void clear() {
        // playFrameCount is not reset here, so the two-slot test adds to it rather than setting
        // it.
        GameScreen2.taskList = new Task[4];
        GameScreen2.taskCount = 0;
        GameScreen2.taskSlots = new Task[3];
        GameScreen2.money = 0;
        GameScreen2.countdown = 0;
    }

    static Task listed(Task t) {
        // Appends after the last listed task; a fifth call in one test would run past the array of
        // four.
        GameScreen2.taskList[GameScreen2.taskCount++] = t;
        return t;
    }

    @Test
    public void canStartNeedsThePrerequisiteDoneTheLevelAndNoLock() {
        Task first = listed(task(1, 8));
        Task second = listed(task(2, 8));
        // props[6] names the prerequisite by index: second needs first, which counts as done at
        // state 4.
        second.props[6] = 1;
        assertFalse(second.canStart());
        first.taskState = 4;
        assertTrue(second.canStart());
        second.props[21] = 0;
        second.props[7] = 1;
        GameScreen2.levelIndex = 0;
        assertFalse(second.canStart());
        // a slot-2 task that ran is locked until two other tasks start
        Task job = listed(task(3, 8));
        job.props[22] = 2;
        // The second argument picks the listed task by its index; starting it sets state 2.
        Task.setSlot(0, 3);
        assertEquals(2, job.taskState);
        job.onEvent(1009);
        assertEquals(-1, job.taskState);
        assertFalse(job.canStart());
    }

    @Test
    public void progressCompletesByTypeAndPaysTheReward() {
        Task steps = task(1, 5);
        // Two removals complete this type 5 task and props[16] is what it pays: the first leaves
        // state 2, the second sets 4 and pays 30.
        steps.props[9] = 2;
        steps.props[16] = 30;
        steps.taskState = 2;
        steps.onActorRemoved(null);
        assertEquals(2, steps.taskState);
        steps.onActorRemoved(null);
        assertEquals(4, steps.taskState);
        assertEquals(30, GameScreen2.money);
        // type 9 waits for 10 score, pays 10 of it, then completes
        Task score = task(2, 9);
        score.taskState = 2;
        GameScreen.score = 9;
        score.checkSpecial();
        assertEquals(2, score.taskState);
        GameScreen.score = 15;
        score.checkSpecial();
        assertEquals(5, GameScreen.score);
        assertEquals(4, score.taskState);
        // type 8 has no progress rule of its own
        Task place = task(3, 8);
        place.taskState = 2;
        place.checkProgress();
        assertEquals(2, place.taskState);
    }

    @Test
    public void checkFinishEndsATimedTaskWhenItsSecondsAreUp() {
        Task timed = task(1, 8);
        timed.props[22] = 2;
        timed.props[23] = 1;
        timed.props[4] = 2;
        timed.taskState = 2;
        // One frame short of props[4] = 2 seconds for this timed task, so it runs on; one more
        // frame ends it at -1.
        GameScreen2.playFrameCount = 2 * LayoutConfig.unitSize - 1;
        timed.checkFinish(0);
        assertEquals(2, timed.taskState);
        GameScreen2.playFrameCount++;
        timed.checkFinish(0);
        assertEquals(-1, timed.taskState);
        // mode 3 ends on event 1011; mode 0 at once when its actor (props[24]) is gone
        Task byEvent = task(2, 8);
        byEvent.props[22] = 2;
        byEvent.props[23] = 3;
        byEvent.props[24] = 99;
        byEvent.taskState = 2;
        byEvent.onEvent(1011);
        assertEquals(-1, byEvent.taskState);
        Task escort = task(3, 8);
        escort.props[22] = 2;
        escort.props[23] = 0;
        escort.props[24] = 99;
        escort.taskState = 2;
        escort.checkFinish(0);
        assertEquals(-1, escort.taskState);
    }

    @Test
    public void aTaskStartingInAnotherSlotLeavesATimedTaskItsTime() {
        Task timed = listed(task(1, 8));
        timed.props[22] = 1;
        timed.props[23] = 1;
        timed.props[4] = 2;
        Task.setSlot(0, 1);
        // The timed task's two seconds pass before a slot-2 task starts; its elapsed time must
        // still count them.
        GameScreen2.playFrameCount += 2 * LayoutConfig.unitSize;
        listed(task(2, 8)).props[22] = 2;
        Task.setSlot(0, 2);
        assertEquals(2, GameScreen2.taskList[1].taskState);
        assertTrue(timed.getElapsed() >= 2);
    }

    @Test
    public void aSlot2TaskThatCompletesClearsItsActorsFlagsBeforeItCanRunAgain() {
        Task job = task(1, 8);
        job.props[22] = 2;
        // props[5] = 7 ties the task to the unit with index 7; event 1008 must end the task, clear
        // the unit's bubble and drop it from taskActors.
        job.props[5] = 7;
        job.taskState = 2;
        Unit unit = new Unit();
        unit.index = 7;
        unit.ownerTask = job;
        unit.bubble = new Animation(null, 0, 0);
        GameScreen2.taskActors.addElement(unit);
        job.onEvent(1008);
        assertEquals(-1, job.taskState);
        assertEquals(null, unit.bubble);
        assertFalse(GameScreen2.taskActors.contains(unit));
    }

    @Test
    public void theCountdownEndsWithEvent1004ToTheReturningTask() {
        GameObject board = new GameObject();
        board.index = 7;
        board.props = new short[30];
        GameScreen2.sectionObjects = new GameObject[] { board };
        GameScreen2.sectionObjectCount = 1;
        Task back = task(1, 5);
        back.props[13] = 7;
        back.props[22] = 0;
        back.props[16] = 5;
        GameScreen2.taskSlots[0] = back;
        back.taskState = 2;
        back.onEvent(1007);
        assertEquals(3, back.taskState);
        assertEquals(8 * LayoutConfig.baseSize, GameScreen2.countdown);
        // 8 * baseSize - 1 ticks leave one tick, so the task still waits in state 3; the last tick
        // sends 1004, which completes it and pays props[16] = 5.
        for (int i = 1; i < 8 * LayoutConfig.baseSize; i++) {
            GameScreen2.tickCountdown();
        }
        assertEquals(3, back.taskState);
        GameScreen2.tickCountdown();
        assertEquals(4, back.taskState);
        assertEquals(5, GameScreen2.money);
    }
}
