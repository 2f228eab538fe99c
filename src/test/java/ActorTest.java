/*
 * Drives the running game through Host and checks the player's movement, jobs and pickups, plus a
 * few actor and range methods called directly. Each test waits for state 1 and takes the player
 * from GameScreen2. It then steers the player by pressing and releasing keys on
 * GameCanvas.instance and waiting whole frames, so every assertion sees what the game loop itself
 * produced. Positions are fixed point with 8 fraction bits and 40 pixels to a cell. startWork and
 * tapUntilDone build on standAt and press to start and finish a job on a map object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The player's jobs in the running game: the level's player (id 1), its tool (20), targets 2, 21
 * and 22 and pickups 3 and 23, driven by keys through the MIDlet's own frame loop.
 */
public class ActorTest {
    /**
     * One map cell in position units, 40 pixels shifted by 8 fraction bits, so 10240; cell (4, 5)
     * sits at (40960, 51200).
     */
    private static final int CELL = 40 << 8;
    private GameScreen player;

    /**
     * Runs before every test, but Host.start returns at once after its first call, so all tests
     * share one running game and whatever state the previous test left.
     */
    @Before
    public void inPlay() {
        Host.start();
        // Waits up to 20 seconds for state 1, and only then reads the player reference.
        Host.waitFor(new Host.Check() { public boolean ok() { return GameScreen2.state == 1; } }, 20000);
        player = GameScreen2.player;
    }

    /** A step brings the player back to idle (0) from any state a job left it in, then it moves. */
    private void standAt(int cellX, int cellY) {
        press(-2, 1);
        Host.frames(1);
        player.setPosition(cellX * CELL, cellY * CELL);
        // Two frames let the loop act on the new cell, for example taking a pickup lying there,
        // which the pickup test asserts right after standAt returns.
        Host.frames(2);
    }

    /**
     * Holds the key for the given number of frames, then releases it and waits one more frame so
     * the release is seen before the caller asserts.
     */
    private static void press(int key, int frames) {
        GameCanvas.instance.keyPressed(key);
        Host.frames(frames);
        GameCanvas.instance.keyReleased(key);
        Host.frames(1);
    }

    /**
     * Releases all five key codes from -5 to -1 so a key left down by a failed or early-ending
     * test does not steer the player in the next one.
     */
    @After
    public void releaseKeys() {
        for (int key = -5; key <= -1; key++) {
            GameCanvas.instance.keyReleased(key);
        }
    }

    /**
     * Polls every 10 ms through Host.waitFor and fails with "timed out" after 10 seconds.
     */
    private void waitForState(final GameActor actor, final int state) {
        Host.waitFor(new Host.Check() { public boolean ok() { return actor.actorState == state; } }, 10000);
    }

    @Test
    public void walksFacesAndStopsAtTheWall() {
        standAt(4, 5);
        press(-4, 4);
        assertTrue(player.x > 4 * CELL);
        assertEquals(0, player.phase);
        assertEquals(0, player.state & 1);
        // Key -3 is held long enough from column 4 to reach column 0; x is sampled, and three more
        // frames must leave it unchanged while phase reads 180 and the low state bit is set.
        GameCanvas.instance.keyPressed(-3);
        Host.frames(25);
        int x = player.x;
        Host.frames(3);
        assertEquals(x, player.x);
        assertEquals(180, player.phase);
        assertEquals(1, player.state & 1);
        GameCanvas.instance.keyReleased(-3);
        Host.frames(2);
        // Column 0 is wall: the player stops on the edge of column 1.
        assertTrue(x >= CELL && x < CELL + (12 << 8));
        assertEquals(0, player.actorState);
    }

    /** Fire picks the target beside the player (1012, 1013); held, it starts the tool (1014, 1015). */
    private GameActor startWork(int id) {
        // Places the player one cell left of the target, in its row, by integer division by CELL;
        // a target at x 81920 is cell 8, so the player goes to cell 7.
        GameActor target = GameScreen2.mapObjectById(id);
        standAt(target.x / CELL - 1, target.y / CELL);
        // Fire stays held until the player reaches 1015 and is then released; the asserts below
        // check that the player's target, its action and the shared workMarker all refer to this
        // one job.
        GameCanvas.instance.keyPressed(-5);
        waitForState(player, 1015);
        GameCanvas.instance.keyReleased(-5);
        Host.frames(1);
        assertSame(target, player.target);
        assertEquals(2001, player.currentAction.actorState);
        assertSame(target, GameActor.workMarker.companion);
        return target;
    }

    private void tapUntilDone() {
        // At most ten one-frame taps, and only while the player is still in 1015, so a job that
        // never ends cannot hang the test.
        for (int i = 0; i < 10 && player.actorState == 1015; i++) {
            press(-5, 1);
        }
    }

    @Test
    public void tappingFireClaimsATarget() {
        GameActor site = startWork(21);
        tapUntilDone();
        // Finishing the job on 21 must undo everything startWork set up: player and action states
        // back to 0 and no marker left.
        assertSame(player, site.claimedBy);
        assertEquals(1, site.team);
        assertEquals(0, player.actorState);
        assertEquals(0, player.currentAction.actorState);
        assertNull(GameActor.workMarker);
    }

    @Test
    public void tappingFireWorksATargetAway() {
        GameActor work = startWork(2);
        tapUntilDone();
        // Target 2 ends differently from 21: the player passes through 1017 while the target goes
        // to -2 and loses flag 0x400, and only after that does the player return to idle.
        assertEquals(1017, player.actorState);
        waitForState(work, -2);
        Host.frames(1);
        assertFalse(work.hasState(0x400));
        waitForState(player, 0);
    }

    @Test
    public void workLeftToRunDownIsAbandoned() {
        GameActor work = startWork(22);
        // No taps here: after 40 frames left alone, the job on 22 stops by itself with the player
        // in 1005, the target in 3 and the marker gone.
        Host.frames(40);
        assertEquals(1005, player.actorState);
        assertEquals(3, work.actorState);
        assertNull(GameActor.workMarker);
    }

    @Test
    public void fireWithNoTargetInRangePicksNothing() {
        standAt(11, 4);
        press(-5, 3);
        assertNull(player.target);
        assertEquals(0, player.actorState);
    }

    @Test
    public void pickupsRaiseTheCountsShownInTheHudAndLeavePlay() throws Exception {
        GameActor crate = GameScreen2.mapObjectById(3);
        GameActor loot = GameScreen2.mapObjectById(23);
        // Counts are read before moving, so the asserts hold whatever earlier tests in this shared
        // game have already collected.
        int wood = player.getCount(2);
        int stone = player.getCount(3);
        standAt(7, 11);
        assertEquals(wood + 10, player.getCount(2));
        assertEquals(-2, crate.actorState);
        assertEquals(stone, player.getCount(3));
        standAt(13, 11);
        assertEquals(stone + 4, player.getCount(3));
        assertEquals(-2, loot.actorState);
        // hudLines is a private static field, so reflection reads it; its second entry must
        // contain label string 4 followed by the new stone count, with a space on each side.
        java.lang.reflect.Field hud = GameScreen2.class.getDeclaredField("hudLines");
        hud.setAccessible(true);
        assertTrue(((String[]) hud.get(null))[1].indexOf(GameCanvas.getString(4) + " " + (stone + 4) + " ") >= 0);
    }

    @Test
    public void healthRefillsOverTime() {
        // Zeroing regenTicks restarts the refill timer, so health must hold at 50 for baseSize * 3
        // - 8 frames and only afterwards climb to maxHealth.
        GameScreen.regenTicks = 0;
        player.health = 50;
        Host.frames(LayoutConfig.baseSize * 3 - 8);
        assertEquals(50, player.health);
        Host.waitFor(new Host.Check() { public boolean ok() { return player.health == player.maxHealth; } }, 10000);
    }

    @Test
    public void aStateFollowsItsNextStateOnceItsAnimationEndsAndMinus2LeavesPlay() {
        // Builds an actor outside the level from the player sheet and entityDefs; flag 0x400 is
        // set first so that entering -2 can be seen to clear it.
        GameActor actor = new GameActor();
        actor.sprite = new Animation(GameScreen2.spriteSheets[0][12], 0, 0);
        actor.stateTable = LevelTables.entityDefs;
        actor.state = 0x400;
        final int[] told = new int[1];
        // The listener keeps the last event id sent to it; entering -2 must send 1000.
        actor.listener = new GameObject() {
            public void handleEvent(GameObject sender, int eventId, int a, int b, int c) {
                told[0] = eventId;
            }
        };
        // entityDefs: 1056 leads to 1055 once its animation is over; 1055 leads nowhere.
        actor.setActorState(1056);
        // A single animate call does not end 1056's animation; the loop then allows up to 100
        // frames for the change to 1055.
        actor.animate();
        assertEquals(1056, actor.actorState);
        for (int i = 0; i < 100 && actor.actorState == 1056; i++) {
            actor.animate();
        }
        assertEquals(1055, actor.actorState);
        for (int i = 0; i < 100; i++) {
            actor.animate();
        }
        assertEquals(1055, actor.actorState);
        actor.setActorState(-2);
        assertFalse(actor.hasState(0x400));
        assertEquals(1000, told[0]);
    }

    @Test
    public void rangeIsTwoCellsAndBlockedCellsStopSteps() {
        GameActor near = new GameActor();
        // near is exactly two cells away (20480 units) and counts as in range; far is 256 units,
        // one pixel, further and does not, so the range includes its limit.
        near.setPosition(player.x + 2 * CELL, player.y);
        GameActor far = new GameActor();
        far.setPosition(player.x + 2 * CELL + 256, player.y);
        assertTrue(player.inRange(near, player.range));
        assertFalse(player.inRange(far, player.range));
        // (CELL, CELL) is the top-left corner of cell (1, 1) and is free, while one unit to its
        // left falls into wall column 0; mapWidth * CELL lies past the right edge.
        assertTrue(player.isWithinBounds(CELL, CELL));
        assertFalse(player.isWithinBounds(CELL - 1, CELL));
        // water (4..6, 3..4) blocks as the wall does
        assertFalse(player.isWithinBounds(5 * CELL, 3 * CELL));
        assertFalse(player.isWithinBounds(GameScreen2.mapWidth * CELL, CELL));
    }
}
