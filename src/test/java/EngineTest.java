/*
 * Starts the shared MIDlet through Host and checks the engine from outside. The tests cover held
 * keys moving the player and the camera, diagonals from two keys, map cell queries, and the
 * fixed-point step helpers. They also cover the GameCanvas helpers that draw the landscape game
 * view onto the portrait 480 x 800 device image turned a quarter. Host.start runs the game only
 * once, so the tests share one level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The engine in the running MIDlet: start, level, keys, camera, map rules and the rotated drawing.
 */
public class EngineTest {
    @Test
    public void startsInPlayAndHeldKeysMoveThePlayerWithTheCameraUntilAWall() {
        Host.start();
        assertEquals(1, GameScreen2.state);
        GameScreen player = GameScreen2.player;
        // getObject with the player's own index must give back that same player object.
        assertSame(player, GameScreen2.getObject(player.index));
        int x = player.x;
        int scrollX = GameScreen2.scrollX;
        GameCanvas.instance.keyPressed(-4);
        Host.frames(8);
        GameCanvas.instance.keyReleased(-4);
        Host.frames(2);
        assertTrue(player.x > x);
        assertTrue(GameScreen2.scrollX > scrollX);
        // Reads the camera box's left and right edges in fixed point; their difference must equal
        // the 800-pixel game view width, 204800 units.
        assertEquals(800 << 8, GameScreen2.cameraBoundsBufB[2] - GameScreen2.cameraBoundsBufB[0]);
        // '2' is up; row 0 of the map is wall, so the player stops in row 1.
        GameCanvas.instance.keyPressed('2');
        Host.frames(40);
        int y = player.y;
        Host.frames(5);
        GameCanvas.instance.keyReleased('2');
        assertEquals(y, player.y);
        // Shifting by 8 and dividing by 40 turns fixed point into a cell row; y 10240 is 40
        // pixels, row 1.
        assertEquals(1, (player.y >> 8) / 40);
    }

    @Test
    public void twoDirectionKeysGiveADiagonal() {
        Host.start();
        GameCanvas.instance.keyPressed('8');
        GameCanvas.instance.keyPressed(-3);
        Host.frames(2);
        // heldDirection takes a mask of key bits. With every bit, '8' plus -3 gives 135. Clearing
        // bit 2 drops '8' and leaves -3 alone at 180.
        int down = GameScreen2.heldDirection(0xFF);
        int masked = GameScreen2.heldDirection(0xFF & ~2);
        GameCanvas.instance.keyReleased('8');
        GameCanvas.instance.keyReleased(-3);
        Host.frames(2);
        assertEquals(135, down);
        assertEquals(180, masked);
        assertEquals(-1, GameScreen2.heldDirection(0xFF));
    }

    @Test
    public void mapRulesAndOffsets() {
        Host.start();
        // Queries outside the map do not fail: column -1 reads type 20, the same type a closed
        // gate writes, and row mapHeight reads value 255.
        assertEquals(20, GameScreen2.cellTypeAt(-1, 3));
        assertEquals(255, GameScreen2.cellValueAt(3, GameScreen2.mapHeight));
        // A kind 6 gate closing over cells (27, 17)..(28, 17) blocks them; opening frees them.
        int[] gate = { 27 * 40 << 8, 17 * 40 << 8, 29 * 40 << 8, 18 * 40 << 8 };
        GameScreen2.fillMapCells(gate, 20, 1);
        assertEquals(20, GameScreen2.cellTypeAt(28, 17));
        GameScreen2.fillMapCells(gate, 0, 1);
        assertEquals(0, GameScreen2.cellTypeAt(28, 17));
        assertEquals(0, GameScreen2.cellTypeAt(29, 17));
        // 20 * 40 + 5 pixels lies 5 pixels into column 20, which is blocked in row 8, while the
        // first pixel of column 21 is free.
        assertTrue(GameScreen2.isBlockedAt(20 * 40 + 5 << 8, 8 * 40 << 8));
        assertFalse(GameScreen2.isBlockedAt(21 * 40 << 8, 8 * 40 << 8));
        // stepX and stepY add a move of the given length at an angle in degrees; 270 gives -Y, so
        // y grows at 90.
        assertEquals(-40 << 8, GameScreen2.stepX(0, 180, 40 << 8));
        assertEquals(-40 << 8, GameScreen2.stepY(0, 270, 40 << 8));
        // 40 units at 45 degrees: 40 * 0.707 = 28.28 units
        assertEquals(1000 + 7240, GameScreen2.stepY(1000, 45, 40 << 8));
        // approxDistance(-50, 40) gives 65, an estimate of the exact length, about 64.03.
        assertEquals(50 + 15, GameScreen2.approxDistance(-50, 40));
    }

    @Test
    public void rotatedHelpersDrawAQuarterTurned() {
        Host.start();
        // A new device image starts white, which every white-background assert below relies on.
        Image image = Image.createImage(480, 800);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        // game (10, 20, 30 x 40) lands at device (480 - 20 - 40, 10), 40 x 30
        GameCanvas.fillRectMirrored(g, 10, 20, 30, 40);
        // The two corner pixels lie inside, and the pixels just left and just below are white,
        // which pins the box to exactly 40 x 30.
        assertEquals(0xFF0000, pixel(image, 420, 10));
        assertEquals(0xFF0000, pixel(image, 459, 39));
        assertEquals(0xFFFFFF, pixel(image, 419, 10));
        assertEquals(0xFFFFFF, pixel(image, 420, 40));
        g.setColor(0x00FF00);
        // Game row 0 lands in device column 479, and game x 150 becomes device y 150.
        GameCanvas.drawLineAt(g, 100, 0, 200, 0);
        assertEquals(0x00FF00, pixel(image, 479, 150));
        g.setColor(0x0000FF);
        // The clip is also given in game coordinates: game 300, 0, 50 x 60 becomes device x
        // 420..479, y 300..349, so the full-view fill paints only there.
        GameCanvas.setClipMirrored(g, 300, 0, 50, 60);
        GameCanvas.fillRectMirrored(g, 0, 0, 800, 480);
        assertEquals(0x0000FF, pixel(image, 420, 300));
        assertEquals(0xFFFFFF, pixel(image, 419, 300));
        assertEquals(0xFFFFFF, pixel(image, 420, 350));
    }

    /**
     * Reads one device pixel and drops alpha so it compares with plain RGB values.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
