/*
 * Drives the running game through the canvas's key and pointer entry points and checks the screen
 * state, menu selection, cell marks, wood count and player position that follow. Each test begins
 * in play (state 1), reached by the before-method, and key strokes go through press so the frame
 * loop runs between key down and key up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScreenTest {
    @Before
    public void inPlay() {
        // Blocks until the game reaches state 1, giving up at the limit of 20000 passed to
        // Host.waitFor.
        Host.start();
        Host.waitFor(new Host.Check() { public boolean ok() { return GameScreen2.state == 1; } }, 20000);
    }

    /**
     * Two frames after the press and two after the release let the frame loop see the key held and
     * then let go, so one call acts as one stroke.
     */
    private static void press(int keyCode) {
        GameCanvas.instance.keyPressed(keyCode);
        Host.frames(2);
        GameCanvas.instance.keyReleased(keyCode);
        Host.frames(2);
    }

    @Test
    public void hashOpensTheMenuAndItsCreditsScrollBackToPlay() {
        press('#');
        assertEquals(8, GameScreen2.state);
        assertEquals(0, GameScreen2.menuSelection);
        press(-2);
        assertEquals(1, GameScreen2.menuSelection);
        press(-5);
        assertEquals(20, GameScreen2.state);
        // no key: the credits end by themselves once every line has scrolled past
        Host.waitFor(new Host.Check() { public boolean ok() { return GameScreen2.state == 1; } }, 40000);
    }

    @Test
    public void rightSoftKeyLeavesTheMenuForPlay() {
        press('#');
        assertEquals(8, GameScreen2.state);
        press(-7);
        assertEquals(1, GameScreen2.state);
    }

    @Test
    public void tapOnTheFirstItemResumesPlay() {
        press('#');
        assertEquals(8, GameScreen2.state);
        // game point (400, 200), the middle of item 0, is device point (479 - 200, 400)
        GameCanvas.instance.pointerPressed(279, 400);
        Host.frames(2);
        GameCanvas.instance.pointerReleased(279, 400);
        Host.frames(2);
        assertEquals(1, GameScreen2.state);
    }

    /** Stands the player still on the level's built cell (20, 8) with that much wood. */
    private static GameScreen onTheBuiltCell(int wood) {
        GameScreen player = GameScreen2.player;
        // Adds the difference to the current count of item 2, so it ends at exactly wood: from 3
        // with wood 25 it adds 22.
        player.addCount(2, wood - player.getCount(2));
        // Positions are cells of 40 with 8 fractional bits; + binds before <<, so the centre of
        // cell 20 is (20 * 40 + 20) << 8 = 820 << 8 = 209920.
        player.setPosition(20 * 40 + 20 << 8, 8 * 40 + 20 << 8);
        Host.frames(2);
        return player;
    }

    @Test
    public void pushingFromABuiltCellTowardAFreeOneOffersBuildOrCancel() {
        GameScreen player = onTheBuiltCell(25);
        // right: (21, 8) is free
        press(-4);
        assertEquals(17, GameScreen2.state);
        press(-5);
        assertEquals(1, GameScreen2.state);
        assertEquals(17, GameScreen2.cellMarkAt(21, 8));
        // The build took 10 of the 25 wood.
        assertEquals(15, player.getCount(2));
        // down: (20, 9) is free; Cancel leaves it so
        press(-2);
        assertEquals(17, GameScreen2.state);
        press(-2);
        press(-5);
        assertEquals(1, GameScreen2.state);
        assertEquals(0, GameScreen2.cellMarkAt(20, 9));
        assertEquals(15, player.getCount(2));
    }

    @Test
    public void withLessThanTenWoodThePlayerWalksOffTheBuiltCell() {
        GameScreen player = onTheBuiltCell(9);
        int x = player.x;
        GameCanvas.instance.keyPressed(-3);
        Host.frames(6);
        GameCanvas.instance.keyReleased(-3);
        Host.frames(2);
        // Nine wood is below the 10 a build takes, so no offer opens and the held key moves the
        // player left instead.
        assertEquals(1, GameScreen2.state);
        assertTrue(player.x < x);
    }

    @Test
    public void pauseAndResumeForgetHeldKeys() {
        GameCanvas.instance.keyPressed(-1);
        Host.frames(2);
        assertTrue(GameCanvas.isPressed(1));
        GameCanvas.instance.hideNotify();
        assertTrue(GameCanvas.paused);
        GameCanvas.instance.showNotify();
        Host.frames(2);
        assertFalse(GameCanvas.paused);
        assertFalse(GameCanvas.isPressed(1));
        // Lets go of the key still held since the start of the test.
        GameCanvas.instance.keyReleased(-1);
    }
}
