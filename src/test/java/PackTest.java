/*
 * Checks the low-level readers on the game's own packs, without relying on the frame loop. The
 * tests read numbered blocks from a level pack, strings from the string table, and values from the
 * sine table along with the integer angle function. Angles run in 256 steps to a turn, and sine
 * values are scaled so 4096 is one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The resource readers the start rests on, on the game's own packs.
 */
public class PackTest {
    @Test
    public void levelPackReadsAcrossSegmentsAndDecompressesItsMap() {
        // readObject returns blocks by index from the open pack, and releaseResources closes it
        // only after both reads are done.
        GameCanvas.loadPack(LevelTables.resourcePathsA[0]);
        short[][] rows = (short[][]) GameCanvas.readObject(1);
        // Block 1 lives in the second segment file; going back to block 0 reopens the first.
        byte[][] map = (byte[][]) GameCanvas.readObject(0);
        GameCanvas.releaseResources();
        assertEquals(6, rows[0][0]);
        // The map block holds the size first, 32 by 20, then 640 cell bytes row by row; index 33
        // is column 1 of row 1.
        assertArrayEquals(new byte[] { 32, 20 }, map[0]);
        assertEquals(32 * 20, map[1].length);
        assertEquals(20, map[1][0]);
        assertEquals(0, map[1][33]);
    }

    @Test
    public void stringTableComesFromACompressedBlock() {
        GameCanvas.loadStringTable("/strings", 0);
        assertEquals("Money", GameCanvas.getString(0));
        assertEquals("Health", GameCanvas.getString(2));
    }

    @Test
    public void sineCosineAndAngleAgree() {
        GameCanvas.loadSineTable("/sine", 0, 65);
        assertEquals(0, GameCanvas.sine(0));
        // A quarter turn, 64 steps, gives 4096; cosine(32) is 4096 * 0.7071, rounded to 2896.
        assertEquals(4096, GameCanvas.sine(64));
        assertEquals(-4096, GameCanvas.sine(192));
        assertEquals(4096, GameCanvas.cosine(0));
        assertEquals(-4096, GameCanvas.cosine(128));
        assertEquals(2896, GameCanvas.cosine(32));
        // computeAngle(x, y) returns the direction in 0..255, so (4, -4), which is -32 steps,
        // comes back as 224.
        assertEquals(0, GameCanvas.computeAngle(5, 0));
        assertEquals(32, GameCanvas.computeAngle(7, 7));
        assertEquals(64, GameCanvas.computeAngle(0, 3));
        assertEquals(128, GameCanvas.computeAngle(-2, 0));
        assertEquals(224, GameCanvas.computeAngle(4, -4));
        // atan2(4, 3) is 53.1 degrees, 37.8 of 256 steps; atan2(-4, -3) is 165.8 steps
        assertEquals(38, GameCanvas.computeAngle(3, 4));
        assertEquals(166, GameCanvas.computeAngle(-3, -4));
    }
}
