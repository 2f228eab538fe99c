/*
 * Checks the sprite layer on the running game's sheets. It covers loading, frame and animation
 * bounds, menu item boxes, drawing into a device image, group slots, animation timing, pixel
 * transforms and text. Drawn results are read back through at, which undoes the quarter turn so
 * asserts use game coordinates. The group slot and text tests change shared objects and put them
 * back in finally blocks, so later tests see the defaults.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FrameTest {
    @BeforeClass
    public static void load() {
        Host.start();
        // Sheets are loaded here only when starting the game has not already filled spriteSheets.
        if (GameScreen2.spriteSheets == null) {
            Frame.loadSheets();
        }
    }

    private static int[] devicePixels(Image image) {
        // Reads the whole device image row by row, 480 ints to a row.
        int[] pixels = new int[480 * 800];
        image.getRGB(pixels, 0, 480, 0, 0, 480, 800);
        return pixels;
    }

    /** Game pixel (x, y) of a 480 x 800 device image: device x is 479 - y, device y is x. */
    private static int at(int[] pixels, int x, int y) {
        // For example, game (80, 30) reads index 80 * 480 + 449.
        return pixels[x * 480 + 479 - y] & 0xffffff;
    }

    @Test
    public void sheetsLoadFromThePackIncludingItsCompressedBlocks() {
        // The 39 sheets sit in three rows of 13: i / 13 picks the row and i % 13 the column, so i
        // = 25 is [1][12].
        for (int i = 0; i < 39; i++) {
            assertNotNull(GameScreen2.spriteSheets[i / 13][i % 13]);
        }
        // the player and item tables sit in LZMA blocks
        assertTrue(new Animation(GameScreen2.spriteSheets[0][12], 0, 0).getAnimationCount() >= 552);
        assertTrue(new Animation(GameScreen2.itemTable, 0, 0).getAnimationCount() >= 552);
        assertEquals(1, GameScreen2.spriteSheets[1][4].getPartCount(261));
        assertTrue(new Animation(GameScreen2.spriteSheets[1][6], 0, 0).getAnimationCount() > 8);
        assertEquals(2, GameScreen2.messageBoxes.length);
    }

    @Test
    public void boundsFollowPartOffsetsStepOffsetsAndFlips() {
        Frame marker = GameScreen2.spriteSheets[1][4];
        int[] box = new int[4];
        // Fills left, top, right, bottom around (100, 50); flag 0 gives top 6 and bottom 22, and
        // flag 2 gives 78 and 94, the same 16-pixel box mirrored about y 50.
        marker.readFrameBoxAt(box, 0, 100, 50, 0);
        assertArrayEquals(new int[] { 92, 6, 108, 22 }, box);
        marker.readFrameBoxAt(box, 0, 100, 50, 2);
        assertArrayEquals(new int[] { 92, 78, 108, 94 }, box);
        // item table frame 0: 40x40 body and a 20x12 hat slot above it
        GameScreen2.itemTable.readFrameBoxAt(box, 0, 0, 0, 3);
        assertArrayEquals(new int[] { -20, -20, 20, 32 }, box);

        // player animation 20 (a bob), step 1: frame 0 (40x40 centred) moved by (2, -3)
        Frame player = GameScreen2.spriteSheets[0][12];
        // Step 1 of animation 20 shifts the frame by (2, -3): left 100 - 20 + 2 = 82, top 50 - 20
        // - 3 = 27. Flag 1 mirrors x, turning the shift into -2, so left becomes 78.
        player.fillBounds(box, 20, 1, 100, 50, 0);
        assertArrayEquals(new int[] { 82, 27, 122, 67 }, box);
        player.fillBounds(box, 20, 1, 100, 50, 1);
        assertArrayEquals(new int[] { 78, 27, 118, 67 }, box);
        // This form fills x, y, width, height from the origin; with true the mirrored step offset
        // applies, -20 - 2 = -22 and -20 - 3 = -23, and without it the plain -20, -20.
        player.fillBounds(20, 1, 0, box, 1, true);
        assertArrayEquals(new int[] { -22, -23, 40, 40 }, box);
        player.fillBounds(20, 1, 0, box, 1);
        assertArrayEquals(new int[] { -20, -20, 40, 40 }, box);
    }

    @Test
    public void menuItemsGetTheButtonBoxAroundTheirPoint() {
        // An item centred on (400, 150) gets a 300 x 56 box: left 400 - 150 = 250, top 150 - 28 =
        // 122.
        MenuItem item = new MenuItem(GameScreen2.spriteSheets[2][0], 400, 150, 2, 0);
        assertEquals(250, item.left);
        assertEquals(122, item.top);
        assertEquals(300, item.width);
        assertEquals(56, item.height);
    }

    @Test
    public void framesDrawTheirModulesAsBoxesInTheGameView() {
        Image image = Image.createImage(480, 800);
        Graphics g = image.getGraphics();
        // Frame 0 at (100, 50) draws a 40 x 40 block in 0xC04040 from (80, 30) to (119, 69); the
        // white pixels just outside pin its edges.
        GameScreen2.spriteSheets[0][0].drawFrame(g, 0, 100, 50, 0);
        int[] pixels = devicePixels(image);
        assertEquals(0xC04040, at(pixels, 80, 30));
        assertEquals(0xC04040, at(pixels, 119, 69));
        assertEquals(0xffffff, at(pixels, 79, 30));
        assertEquals(0xffffff, at(pixels, 120, 69));
    }

    @Test
    public void groupSlotsDrawTheChildModuleInTheSlotVariant() {
        GroupRenderer table = GameScreen2.itemTable;
        Image image = Image.createImage(480, 800);
        table.drawFrame(image.getGraphics(), 0, 100, 100, 0);
        assertEquals(0xffffff, at(devicePixels(image), 95, 75)); // hat slot empty at limit 0
        // The slot arrays are set by hand with one entry per slot; limit 2 lets both slots draw,
        // and values 1 and 2 give the shades the two asserts check.
        table.indexes = new int[] { 0, 0 };
        table.values = new int[] { 1, 2 };
        table.xOffsets = new int[] { 0, 1 };
        table.children = new Frame[][] { { GameScreen2.spriteSheets[0][0] }, { GameScreen2.spriteSheets[0][0] } };
        table.limit = 2;
        try {
            table.drawFrame(image.getGraphics(), 0, 100, 100, 0);
        } finally {
            // The table and child sheet are shared, so limit and variant are reset even when
            // drawing throws.
            table.limit = 0;
            GameScreen2.spriteSheets[0][0].setVariant(0);
        }
        int[] pixels = devicePixels(image);
        assertEquals(0xDF9F9F, at(pixels, 85, 85)); // slot 0: child module 0 in its light shade
        assertEquals(0x602020, at(pixels, 95, 75)); // slot 1: child module 0 (40x40) in its dark shade
    }

    @Test
    public void nonLoopingAnimationRunsToItsEndAndStays() {
        Animation a = new Animation(GameScreen2.spriteSheets[0][12], 0, 0);
        // 36 ends the work state (1017 leads on to 0): a hop of 4 steps, 4 ticks each
        a.play(36, -1, false);
        a.advanceTime(15);
        assertEquals(3, a.getStep());
        assertFalse(a.isDone());
        a.play(36, -1, false); // asked again without restart: keeps running
        assertEquals(3, a.getStep());
        a.advanceTime(1);
        assertTrue(a.isDone());
        // A finished non-looping animation stays on its last step however much time passes.
        a.advanceTime(20);
        assertEquals(3, a.getStep());
        assertEquals(0, a.getFrameId());

        a.setSequence(20, -1); // looping bob of 3-tick steps
        a.advanceTime(100);
        assertFalse(a.isDone());
        // A looping sequence wraps: 100 ticks are 33 whole 3-tick steps, and 33 % 4 is step 1.
        assertEquals(100 / 3 % 4, a.getStep());
    }

    @Test
    public void transformsMirrorTheSourceThenTurnItClockwise() {
        int[] source = { 1, 2, 3, 4, 5, 6 }; // 3 wide, 2 high
        // Flag 1 mirrors each row and flag 2 swaps the rows. Flag 4 turns the 3 x 2 source into
        // the 2 x 3 shape passed in, with rows 41, 52, 63. Flag 5 mirrors first and then turns,
        // giving 63, 52, 41.
        assertArrayEquals(new int[] { 3, 2, 1, 6, 5, 4 }, Frame.transformRgb(source, 3, 2, 1));
        assertArrayEquals(new int[] { 4, 5, 6, 1, 2, 3 }, Frame.transformRgb(source, 3, 2, 2));
        assertArrayEquals(new int[] { 4, 1, 5, 2, 6, 3 }, Frame.transformRgb(source, 2, 3, 4));
        assertArrayEquals(new int[] { 6, 3, 5, 2, 4, 1 }, Frame.transformRgb(source, 2, 3, 5));
    }

    @Test
    public void textReadsUprightInTheGameViewInTheModeColour() {
        String text = "Menu";
        Frame box = GameScreen2.messageBoxes[1];
        Image image = Image.createImage(480, 800);
        // Mode 1 gives text colour 0xFFE040; it goes back to 0 in finally because the message box
        // is shared.
        box.setMode(1);
        try {
            box.drawText(image.getGraphics(), text, 400, 240, Graphics.HCENTER | Graphics.VCENTER);
        } finally {
            box.setMode(0);
        }
        // The reference draws the same string white on black in large bold proportional type; each
        // pixel at 0x80 or brighter must be yellow in the game view, and every other pixel white.
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        int w = font.stringWidth(text);
        int h = font.getHeight();
        Image plain = Image.createImage(w, h);
        Graphics g = plain.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] glyphs = new int[w * h];
        plain.getRGB(glyphs, 0, w, 0, 0, w, h);
        int[] pixels = devicePixels(image);
        int lit = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean on = (glyphs[y * w + x] & 0xff) >= 0x80;
                // Centred at (400, 240), the text's top-left is (400 - w / 2, 240 - h / 2) in game
                // coordinates.
                assertEquals(on ? 0xFFE040 : 0xffffff, at(pixels, 400 - w / 2 + x, 240 - h / 2 + y));
                lit += on ? 1 : 0;
            }
        }
        // At least 21 lit pixels make sure real glyphs were compared, not just an all-white area.
        assertTrue(lit > 20);
    }
}
