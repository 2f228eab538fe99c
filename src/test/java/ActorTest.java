import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives a player built here through its own update() and animate(), one call per game frame, with
 * the keys going through the running MIDlet.
 */
public class ActorTest {
    private static final int CELL = 40 << 8;
    private GameScreen player;
    private GameActor tool;

    @Before
    public void setUp() {
        Host.start();
        GameCanvas.clearKeyStates();
        tool = actor(27, 1, 1);
        GameScreen2.mapObjects = new GameActor[] { tool, null, null };
        GameScreen2.actorCount2 = 1;
        player = new GameScreen();
        player.props = new short[30];
        player.props[2] = 1;
        player.props[4] = 100;
        if (GameScreen2.spriteSheets == null) {
            Frame.loadSheets();
        }
        player.refresh();
        // In play (activate would also hand it to the engine's own frame loop).
        player.state |= 0x400;
        player.setPosition(2 * CELL + CELL / 2, CELL + CELL / 2);
        player.enter();
    }

    private static GameActor actor(int kind, int cellX, int cellY) {
        GameActor actor = new GameActor();
        actor.kind = kind;
        actor.props = new short[30];
        actor.state = 0x400;
        actor.setPosition(cellX * CELL + CELL / 2, cellY * CELL + CELL / 2);
        return actor;
    }

    private GameActor place(GameActor actor) {
        GameScreen2.mapObjects[GameScreen2.actorCount2++] = actor;
        return actor;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            Host.frames(1);
            player.update();
            for (int j = 0; j < GameScreen2.actorCount2; j++) {
                GameScreen2.mapObjects[j].animate();
            }
            player.animate();
        }
    }

    private void press(int key, int holdFrames) {
        GameCanvas.instance.keyPressed(key);
        frames(holdFrames);
        GameCanvas.instance.keyReleased(key);
        frames(1);
    }

    @Test
    public void walksFacesAndStopsAtTheWall() {
        int startX = player.x;
        press(-4, 4);
        assertTrue(player.x > startX);
        assertEquals(0, player.phase);
        press(-3, 30);
        assertEquals(180, player.phase);
        assertEquals(1, player.state & 1);
        // Column 0 is wall: the player stops on the edge of column 1.
        assertTrue(player.x >= CELL && player.x < 2 * CELL);
        assertEquals(0, player.setPosition);
    }

    private void startWork(GameActor target) {
        player.setPosition(target.x - CELL, target.y);
        // Fire picks the target (1012, then 1013), holding it starts the tool (1014, 1015).
        press(-5, 14);
        assertSame(target, player.target);
        assertEquals(1015, player.setPosition);
        assertEquals(2001, tool.setPosition);
    }

    @Test
    public void tappingFireClaimsATarget() {
        GameActor site = place(actor(5, 6, 1));
        startWork(site);
        for (int i = 0; i < 6 && player.setPosition == 1015; i++) {
            press(-5, 1);
        }
        assertSame(player, site.pickTargetDirection);
        assertEquals(1, site.team);
        assertEquals(0, player.setPosition);
        assertEquals(0, tool.setPosition);
        assertNull(GameActor.activeMenu);
    }

    @Test
    public void tappingFireWorksATargetAway() {
        GameActor work = place(actor(9, 6, 1));
        startWork(work);
        for (int i = 0; i < 6 && player.setPosition == 1015; i++) {
            press(-5, 1);
        }
        assertEquals(1017, player.setPosition);
        frames(60);
        assertEquals(-2, work.setPosition);
        assertFalse(work.hasState(0x400));
        assertEquals(0, player.setPosition);
    }

    @Test
    public void workLeftToRunDownIsAbandoned() {
        GameActor work = place(actor(9, 6, 1));
        startWork(work);
        frames(30);
        assertEquals(1005, player.setPosition);
        assertEquals(3, work.setPosition);
        assertNull(GameActor.activeMenu);
    }

    @Test
    public void pickupsRaiseTheCountsAndLeavePlay() {
        GameActor crate = place(actor(24, 3, 1));
        GameActor loot = place(actor(23, 9, 1));
        loot.props[4] = 3;
        loot.props[5] = 4;
        frames(1);
        assertEquals(10, player.getCount(2));
        assertEquals(-2, crate.setPosition);
        assertEquals(0, player.getCount(3));
        player.setPosition(loot.x - CELL, loot.y);
        frames(1);
        assertEquals(4, player.getCount(3));
        assertEquals(-2, loot.setPosition);
    }

    @Test
    public void healthRefillsOverTime() {
        player.health = 50;
        GameScreen.idleTicks2 = 0;
        frames(LayoutConfig.baseSize * 3 + 5);
        assertTrue(player.health > 50);
        assertTrue(player.health <= player.maxHealth);
    }

    @Test
    public void aStateFollowsItsNextStateAndMinus2LeavesPlay() {
        final int[] told = new int[1];
        player.listener = new GameObject() {
            public void handleEvent(GameObject sender, int eventId, int a, int b, int c) {
                told[0] = eventId;
            }
        };
        // entityDefs: 1056 leads to 1055 once its animation is over; 1055 leads nowhere.
        player.setActorState(1056);
        for (int i = 0; i < 100 && player.setPosition == 1056; i++) {
            player.animate();
        }
        assertEquals(1055, player.setPosition);
        player.setActorState(-2);
        assertFalse(player.hasState(0x400));
        assertEquals(1000, told[0]);
    }

    @Test
    public void rangeIsTwoCellsAndTheMapEdgeBlocks() {
        GameActor near = actor(9, 4, 1);
        GameActor far = actor(9, 5, 1);
        assertTrue(player.inRange(near, player.range));
        assertFalse(player.inRange(far, player.range));
        assertFalse(player.inRange(null, player.range));
        assertTrue(player.isWithinBounds(CELL, CELL));
        assertFalse(player.isWithinBounds(CELL - 1, CELL));
        assertFalse(player.isWithinBounds(GameScreen2.mapWidth * CELL, CELL));
    }
}
