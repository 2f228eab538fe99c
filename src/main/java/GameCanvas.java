/*
 * Runs a full-screen game on a MIDP canvas whose view is turned a quarter, and gives the game
 * drawing, fixed-point trigonometry, key input and resource loading through static helpers.
 * startLoop launches a thread whose run loop repaints no more often than every frameInterval
 * milliseconds. Each paint snapshots the key counters that keyPressed and keyReleased keep,
 * computes frameDelta and calls the subclass's tick with currentGraphics set to the screen.
 * Resources come from a pack split into segment files: loadPack reads the header and block
 * offsets, seekBlock positions the shared resourceStream at a block while bytesRead tracks its
 * position, and readObject, decompressBlock and the string loaders decode blocks, range-coded ones
 * included. Nearly all state is static and shared by these paths, so loads and draws depend on the
 * order in which the setup calls ran.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.util.ContextHolder;

/*
 * Drawing helpers take rotated coordinates: game x maps to the screen y and
 * game y to the screen x mirrored against Frame.width.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
   /**
    * Segment file that resourceStream currently reads; seekBlock reopens streams and offset tables
    * only when a requested block lies in a different segment.
    */
   private static int segmentIndex;
   /**
    * Set true by resumeGame and cleared by run after each repaint it services.
    */
   static boolean frameReady;
   /**
    * Length of the coded input in decodeBuffer, including the spare last byte decompressBlock
    * allocates.
    */
   private static int decodeBufferLength;
   /**
    * Next input byte for the range decoder; starts at 13, just past the LZMA header.
    */
   private static int decodePos;
   /**
    * Records the transparent argument of the most recent drawTransformedArray call.
    */
   static boolean lastTransparent;
   /**
    * Number of strings in the table being built or held; stringOffsets has one more entry than
    * this.
    */
   private static int entryCount;
   private static int cachedColor;
   private static int viewWidth;
   private static int viewHeight;
   /**
    * Running total fed by addToTotal and zeroed by initGameStats.
    */
   private static int accumulated;
   /**
    * frameStart of the frame in which some key's press counter was 1, its first frame down.
    */
   static long keyPressTime;
   /**
    * Stream over the current segment file, shared by every reader. Its position is mirrored in
    * bytesRead, so a read that bypasses the counting helpers has to be added to bytesRead by its
    * caller.
    */
   private static InputStream resourceStream;
   /**
    * Base path of the loaded pack; segment N above 0 is opened as this path plus "." and N. A null
    * value makes the next loadPack reread the header.
    */
   private static String currentPath;
   /**
    * Device key code to game key index, consulted before keyRemap.
    */
   private static Hashtable keyCodeMap;
   private static Random random;
   private static Display display;
   static MIDlet midlet;
   static GameCanvas instance;
   /**
    * Block count of the whole pack, read from its header; bounds the last segment's offset table.
    */
   private static short totalBlocks;
   /**
    * True while tick runs, and from construction until run starts, so paint does no game work in
    * those windows and does not re-enter itself.
    */
   private static boolean painting;
   /**
    * Per-frame snapshot of keyPressCounts taken at the start of paint: 0 idle, 1 first frame down,
    * higher while held, negative for the one frame in which a release is seen.
    */
   private static byte[] keyStates;
   /**
    * Quarter-wave sine values read from block 0 by loadSineTable; sine, cosine and the arctangent
    * lookup all need it loaded first.
    */
   private static int[] sineTable;
   /**
    * Decoded strings once buildStringTable has run; while null, getString decodes from stringData
    * instead.
    */
   private static String[] strings;
   /**
    * First global block index of each segment file, ascending, from the pack header.
    */
   private static short[] segmentFirstBlocks;
   /**
    * Raw UTF-8 entries from loadPackFile, decoded on demand by getUtf8String.
    */
   private static byte[][] textEntries;
   /**
    * Milliseconds between the starts of the last two ticks, clamped to 0..1000, which caps a
    * single game step at one second.
    */
   static int frameDelta;
   private static long frameStart;
   /**
    * Fallback key table checked when keyCodeMap has no entry.
    */
   private static Hashtable keyRemap;
   /**
    * 64 by 64 solid-colour tile built by createTileImage and stamped by tileRect.
    */
   private static Image patternImage;
   private static short segmentCount;
   /**
    * Live key counters updated by key events: positive and growing while held, negated on release
    * so that paint still sees a press and a release that both happen between two frames.
    */
   private static byte[] keyPressCounts;
   /**
    * Arctangent lookup built on first use by computeAngle.
    */
   private static int[] angleTable;
   /**
    * Adaptive bit probabilities of the LZMA decoder on an 11-bit scale; allocated for each
    * decompressed block and dropped afterwards.
    */
   private static short[] probModel;
   /**
    * Sum of all frameDelta values, the milliseconds of ticked game time.
    */
   static int elapsedTotal;
   /**
    * Wall time of the last paint call, 0 before the first.
    */
   private static long lastPaintTime;
   /**
    * Set by setPackFlag when the block's flag byte marks it as range coded; seekBlock clears it
    * before reading that byte.
    */
   private static boolean compressed;
   /**
    * Whole pack held in memory for sourceType 3; openResource wraps it from sourceOffset.
    */
   private static byte[] packData;
   /**
    * Byte positions of the blocks in the current segment file, one more entry than blocks, so
    * entry i+1 minus entry i is block i's length.
    */
   private static int[] offsetTable;
   /**
    * Number of ticks run.
    */
   static int frameCount;
   /**
    * 256-byte scratch area that skipBytes reads into when it skips by reading.
    */
   private static byte[] copyBuffer;
   /**
    * Start of each string in stringData, with entry 0 at 0 and entry i+1 the end of string i.
    */
   private static int[] stringOffsets;
   /**
    * Intersection point written by intersect when it returns 1; valid only right after such a
    * call.
    */
   static int intersectX;
   private static long prevFrameStart;
   /**
    * Coded input of the block being decompressed, read by decodeBit and the direct-bit loop.
    */
   private static byte[] decodeBuffer;
   /**
    * Pixel array that createTileImage fills.
    */
   private static int[] bufferInts;
   static int intersectY;
   /**
    * Range of the range decoder, held in a long so the full unsigned 32-bit range fits.
    */
   private static long decodeRange;
   /**
    * Output of the block being decompressed; matches copy earlier bytes out of it.
    */
   private static byte[] outBuffer;
   /**
    * Code value of the range decoder, compared against each bit's bound.
    */
   private static long decodeCode;
   private static byte[] stringData;
   /**
    * Flag byte of the current block with the compression marker of 127 removed.
    */
   static int blockFlags;
   /**
    * Size of the region last passed to drawTransformedArray, swapped when a transform exchanges
    * the axes.
    */
   static int regionWidth;
   static int regionHeight;
   /**
    * Loop control: -1 stopped, 0 running; run exits once it goes negative, which also happens when
    * tick throws.
    */
   private static int runState;
   /**
    * While positive, paint clears key states each frame and counts it down by frameDelta;
    * Integer.MAX_VALUE holds it without counting down.
    */
   private static int pendingDelay;
   /**
    * Where openResource reads: 1 from application resources through ContextHolder, 3 from packData
    * in memory; other values give no stream.
    */
   private static int sourceType;
   private static int sourceOffset;
   /**
    * Position of resourceStream in bytes, advanced by readByte, readFromResource and skipBytes,
    * and by callers after readNode or loadStrings read directly; seekBlock compares it with block
    * offsets.
    */
   private static int bytesRead;
   static boolean paused;
   /**
    * Target of the rotated drawing helpers; paint points it at the screen Graphics before each
    * tick.
    */
   public static Graphics currentGraphics = null;
   private static Graphics screenGraphics = null;
   private static Graphics paintGraphics = null;
   /**
    * Game view size, 800 by 480 in game coordinates; the device surface is that area turned a
    * quarter, which is why drawRgbTransformed clips the screen to screenHeight by screenWidth
    * device pixels.
    */
   private static int screenWidth = 800;
   private static int screenHeight = 480;
   /**
    * Fewest milliseconds run waits between frame starts; 62 gives about 16 frames a second.
    */
   private static int frameInterval = 62;
   private static int lastKey = -1;
   private static Image offscreenImage = null;
   private static Graphics offscreenGraphics = null;
   private static boolean autoRepaint = true;
   private static int invalidMark = -9999;
   /**
    * Length of the key arrays; every game key a map produces must be below it.
    */
   private static int gameKeyCount = 24;
   /**
    * Resolution of angleTable and of the slope ratio that indexes it: 256 stands for a slope of 1.
    */
   private static int angleSteps = 256;
   /**
    * Angle units in one turn; sine's masking needs a power of two. With 256, a right angle is 64
    * units.
    */
   static final int fullCircle;
   private static int angle90;
   private static int angle180;
   private static int angle270;
   private static int angle360;
   private static int extraWidth;
   private static int bytesConsumed;
   private static String encoding;
   private static boolean enabled;
   static final boolean bufferedMode;
   private static boolean fullScreenReady;
   /**
    * Feature bits: 0x800 turns on the scaled drawing in drawTransformedArray and any of 0x1580
    * applies the transform before it; getFlagMask and clearStatMask work on 0x3de0.
    */
   private static int flags;
   /**
    * Game statistics by group; initGameStats creates only group 11, whose five entries are the
    * blend setting, the global scale, alpha, the x scale and the y scale.
    */
   private static int[][] gameState;
   private static Image loadedImage;
   private static Graphics cachedGraphics;
   /**
    * Read together with pendingFlag by hasPendingState.
    */
   private static int hiddenFlags;
   private static int pendingFlag;
   /**
    * Start time of the current frame as run measures it; resumeGame resets it so paused time does
    * not count.
    */
   private long lastTick;

   static {
      // fullCircle must be assigned before the degreesToFixed calls below, which scale by it; with
      // 256 they give 64, 128, 192 and 256.
      fullCircle = 256;
      angle90 = degreesToFixed(90);
      angle180 = degreesToFixed(180);
      angle270 = degreesToFixed(270);
      angle360 = degreesToFixed(360);
      extraWidth = 804;
      bytesConsumed = 0;
      encoding = "UTF-8";
      enabled = false;
      bufferedMode = true;
      fullScreenReady = false;
      flags = 0;
      gameState = null;
      loadedImage = null;
      cachedGraphics = null;
      hiddenFlags = 0;
      pendingFlag = 0;
   }

   /**
    * Registers this object as the shared instance and brings it on screen; painting starts true so
    * paint does nothing until run clears it after startLoop.
    */
   public GameCanvas(Object midlet, Object display) {
      instance = this;
      runState = -1;
      painting = true;
      GameCanvas.midlet = (MIDlet) midlet;
      GameCanvas.display = (Display) display;
      // display is assigned first because setFullScreen uses it to make this canvas current.
      this.setFullScreen();
      keyRemap = new Hashtable();
      keyCodeMap = new Hashtable();
      // Number keys
      keyCodeMap.put(new Integer(48), new Integer(6)); // '0'
      keyCodeMap.put(new Integer(49), new Integer(7)); // '1'
      keyCodeMap.put(new Integer(50), new Integer(1)); // '2'
      keyCodeMap.put(new Integer(51), new Integer(9)); // '3'
      keyCodeMap.put(new Integer(52), new Integer(3)); // '4'
      keyCodeMap.put(new Integer(53), new Integer(5)); // '5'
      keyCodeMap.put(new Integer(54), new Integer(4)); // '6'
      keyCodeMap.put(new Integer(55), new Integer(13)); // '7'
      keyCodeMap.put(new Integer(56), new Integer(2)); // '8'
      keyCodeMap.put(new Integer(57), new Integer(15)); // '9'
      // Function keys
      keyCodeMap.put(new Integer(35), new Integer(17)); // '#'
      keyCodeMap.put(new Integer(42), new Integer(16)); // '*'
      // Soft keys
      keyCodeMap.put(new Integer(-6), new Integer(18)); // Left soft key
      keyCodeMap.put(new Integer(-7), new Integer(19)); // Right soft key
      // Negative device codes -1 to -5 land on the same game keys 1 to 5 as the digits 2, 8, 4, 6
      // and 5.
      keyRemap.put(new Integer(-5), new Integer(5));
      keyRemap.put(new Integer(-1), new Integer(1));
      keyRemap.put(new Integer(-2), new Integer(2));
      keyRemap.put(new Integer(-3), new Integer(3));
      keyRemap.put(new Integer(-4), new Integer(4));
      // Seeds frame timing so the first frameDelta is measured from construction.
      prevFrameStart = System.currentTimeMillis();
      this.lastTick = prevFrameStart;
   }

   /**
    * Looks in keyCodeMap first, then keyRemap; unmapped codes and a missing map give game key 0.
    * Results index the key arrays and must stay below gameKeyCount.
    */
   private static byte mapKey(int keyCode) {
      Integer key = new Integer(keyCode);
      byte mapped;
      if (keyCodeMap == null) {
         mapped = 0;
      } else {
         Integer value = (Integer) keyCodeMap.get(key);
         if (value != null) {
            mapped = value.byteValue();
         } else {
            Integer remapped = (Integer) keyRemap.get(key);
            mapped = remapped != null ? remapped.byteValue() : (byte) 0;
         }
      }
      return mapped;
   }

   static byte byteAt(byte[] data, int index) {
      return data[index];
   }

   /**
    * Every call advances bytesRead by one; seekBlock treats bytesRead as the stream position.
    */
   private static int readByte() {
      int value = 0;
      try {
         // End of stream gives -1 and an I/O failure 0; either way the count advances, keeping
         // bytesRead in step with the requested reads.
         value = resourceStream.read();
      } catch (Exception e) {
      }
      ++bytesRead;
      return value;
   }

   /**
    * Sine over cosine in 8.8 fixed point; Integer.MAX_VALUE stands in where cosine is 0.
    */
   private static int tangentFixed(int angle) {
      int cos = cosine(angle);
      return cos == 0 ? Integer.MAX_VALUE : (sine(angle) << 8) / cos;
   }

   /**
    * Decodes an MSB-first bit tree: symbol starts at 1, each decoded bit is appended and picks the
    * next probability at base + symbol, and the leading 1 is removed at the end. Three bits 1, 0,
    * 1 take symbol through 3, 6 and 13, and 13 - 8 returns 5.
    */
   private static int readBits(int base, int bitCount) {
      int symbol = 1;
      for (int i = bitCount; i > 0; i--) {
         symbol = (symbol << 1) + decodeBit(base + symbol);
      }
      return symbol - (1 << bitCount);
   }

   /**
    * Binary search for the angle in low..high whose 8.8 tangent is nearest at or below value,
    * relying on the tangent rising across the range. The loop narrows low and high until they are
    * neighbours, then returns high only when value reaches its tangent. Value 256, a slope of 1,
    * lands on 32 in the first quarter if sineTable is accurate.
    */
   private static int findAngleIndex(int low, int high, int value) {
      while (low + 1 < high) {
         int middle = low + high >> 1;
         if (value > tangentFixed(middle)) {
            low = middle;
            continue;
         }
         high = middle;
      }
      return value >= tangentFixed(high) ? high : low;
   }

   /**
    * Intersects segment (x1,y1)-(x2,y2) with segment (x3,y3)-(x4,y4). Returns 0 when they miss, 1
    * with intersectX and intersectY set, and -1 when the denominator and both numerators are zero,
    * that is collinear segments whose boxes overlap. Bounding boxes are compared first; then
    * numA/denom and numB/denom must both lie in 0..1, checked by sign-aware comparisons so no
    * division happens until a hit is certain. Longs keep the cross products from overflowing.
    */
   static int intersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      long dx = x2 - x1;
      long odx = x3 - x4;
      int maxX;
      int minX;
      if (dx < 0L) {
         maxX = x1;
         minX = x2;
      } else {
         maxX = x2;
         minX = x1;
      }
      if (odx > 0L) {
         if (maxX < x4 || x3 < minX) {
            return 0;
         }
      } else if (maxX < x3 || x4 < minX) {
         return 0;
      }
      long dy = y2 - y1;
      long ody = y3 - y4;
      int maxY;
      int minY;
      if (dy < 0L) {
         maxY = y1;
         minY = y2;
      } else {
         maxY = y2;
         minY = y1;
      }
      if (ody > 0L) {
         if (maxY < y4 || y3 < minY) {
            return 0;
         }
      } else if (maxY < y3 || y4 < minY) {
         return 0;
      }
      // Example: (0,0)-(10,0) against (5,-5)-(5,5) gives dx 10, odx 0, dy 0, ody -10, ex -5 and ey
      // 5, so numA 50, numB 50 and denom 100; both ratios are 0.5 and the point is (5, 0).
      long ex = x1 - x3;
      long ey = y1 - y3;
      long numA = ody * ex - odx * ey;
      long denom = dy * odx - dx * ody;
      if (denom > 0L) {
         if (numA < 0L || numA > denom) {
            return 0;
         }
      } else if (numA > 0L || numA < denom) {
         return 0;
      }
      long numB = dx * ey - dy * ex;
      if (denom > 0L) {
         if (numB < 0L || numB > denom) {
            return 0;
         }
      } else if (numB > 0L || numB < denom) {
         return 0;
      }
      int result;
      if (denom == 0L) {
         // parallel segments
         result = -1;
      } else {
         // rounded to the nearest integer
         long offsetX = numA * dx;
         // Half the denominator, with the numerator's sign, is added before the truncating
         // division so the result rounds to nearest: 500 + 50 over 100 gives 5 in the example
         // above.
         intersectX = (int) (x1 + (offsetX + (sameSign(offsetX, denom) ? denom >> 1 : -denom >> 1)) / denom);
         long offsetY = numA * dy;
         intersectY = (int) (y1 + (offsetY + (sameSign(offsetY, denom) ? denom >> 1 : -denom >> 1)) / denom);
         result = 1;
      }
      return result;
   }

   /**
    * Counts only bytes actually read into bytesConsumed, which readObject adds to bytesRead after
    * an uncompressed read; end of stream returns -1 uncounted.
    */
   private static int readUnsignedByte(InputStream stream) throws IOException {
      int value = stream.read();
      if (value >= 0) {
         ++bytesConsumed;
      }
      return value;
   }

   private static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
      int pos = 0;
      int remaining = length;
      while (remaining > 0) {
         int read;
         try {
            read = stream.read(buffer, pos, remaining);
         } catch (Exception e) {
            break;
         }
         remaining -= read;
         pos += read;
      }
      bytesConsumed += length;
      return length;
   }

   static final int clipTop(Graphics g) {
      return g.getClipY();
   }

   /**
    * Adds the full requested length to bytesRead, which has to track the resource position for
    * seekBlock.
    */
   private static int readFromResource(byte[] buffer, int offset, int length) {
      int pos = 0;
      int remaining = length;
      while (remaining > 0) {
         int read;
         try {
            read = resourceStream.read(buffer, pos, remaining);
         } catch (Exception e) {
            break;
         }
         remaining -= read;
         pos += read;
      }
      bytesRead += length;
      return length;
   }

   /**
    * Opens the pack source chosen by sourceType: an in-memory stream over packData from
    * sourceOffset for 3, the application resource at path for 1, and null for anything else.
    */
   private static InputStream openResource(String path) {
      InputStream stream = null;
      if (sourceType == 3) {
         stream = new ByteArrayInputStream(packData, sourceOffset, packData.length - sourceOffset);
      } else if (sourceType != 2 && sourceType == 1) {
         stream = ContextHolder.getResourceAsStream("".getClass(), path);
      }
      return stream;
   }

   /**
    * Reads one block as a tree of typed arrays through readNode. Compressed blocks are decoded
    * into memory first and parsed from there; plain blocks are parsed straight off resourceStream,
    * after which the bytes readNode consumed are added to bytesRead so later seeks stay correct.
    */
   static final Object readObject(int index) {
      seekBlock(index);
      bytesConsumed = 0;
      Object result;
      if (compressed) {
         byte[] data = decompressBlock(index);
         result = readNode(new ByteArrayInputStream(data));
      } else {
         result = readNode(resourceStream);
         bytesRead += bytesConsumed;
      }
      return result;
   }

   /**
    * Parses one node: a header byte whose high nibble is the value width, whose bit 3 selects a
    * 16-bit rather than 8-bit count, and whose low three bits give the type: 0 bytes, 1 shorts, 2
    * ints, higher values arrays of child nodes. Header 0x1A is width 1 with a 16-bit count and
    * type 2, an int array of sign-extended 16-bit values. Multi-byte values are little-endian. Any
    * exception leaves this level's result null.
    */
   private static Object readNode(InputStream stream) {
      Object node = null;
      try {
         int header = readUnsignedByte(stream);
         int width = header >> 4;
         int type = header & 7;
         int count;
         if ((header & 8) != 0) {
            count = readUnsignedShort(stream);
         } else {
            count = readUnsignedByte(stream);
         }
         switch (type) {
         case 0: {
            byte[] bytes = new byte[count];
            for (int i = 0; i < count; i++) {
               bytes[i] = (byte) readUnsignedByte(stream);
            }
            node = bytes;
            break;
         }
         case 1: {
            short[] shorts = new short[count];
            if (width == 0) {
               for (int i = 0; i < count; i++) {
                  // Width 0 stores each value in one byte, sign-extended: 0xFF reads as -1.
                  shorts[i] = (byte) readUnsignedByte(stream);
               }
            } else {
               for (int i = 0; i < count; i++) {
                  shorts[i] = (short) readUnsignedShort(stream);
               }
            }
            node = shorts;
            break;
         }
         case 2: {
            int[] ints = new int[count];
            if (width == 0) {
               for (int i = 0; i < count; i++) {
                  ints[i] = (byte) readUnsignedByte(stream);
               }
            } else if (width == 1) {
               for (int i = 0; i < count; i++) {
                  ints[i] = (short) readUnsignedShort(stream);
               }
            } else {
               for (int i = 0; i < count; i++) {
                  ints[i] = readInt(stream);
               }
            }
            node = ints;
            break;
         }
         default: {
            Object[] children;
            // Child arrays take their element kind from the low two type bits and are one level
            // deep when width is 2, two levels otherwise; each child is parsed recursively in
            // order.
            switch (type & 3) {
            case 0:
               if (width == 2) {
                  children = new byte[count][];
                  break;
               }
               children = new byte[count][][];
               break;
            case 1:
               if (width == 2) {
                  children = new short[count][];
                  break;
               }
               children = new short[count][][];
               break;
            default:
               if (width == 2) {
                  children = new int[count][];
                  break;
               }
               children = new int[count][][];
               break;
            }
            for (int i = 0; i < count; i++) {
               children[i] = readNode(stream);
            }
            node = children;
            break;
         }
         }
      } catch (Exception e) {
      }
      return node;
   }

   /**
    * Before buildStringTable has run, the entry is decoded from stringData, giving null for an
    * empty entry or a decoding failure; the configured encoding is used unless it is UTF-8, which
    * goes through decodeUtf8.
    */
   static String getString(int index) {
      String result;
      if (strings != null) {
         result = strings[index];
      } else {
         result = null;
         try {
            int length = stringOffsets[index + 1] - stringOffsets[index];
            if (length == 0) {
               result = null;
            } else if (!encoding.equals("UTF-8")) {
               result = new String(stringData, stringOffsets[index], length, encoding);
            } else {
               result = decodeUtf8(stringData, stringOffsets[index], length);
            }
         } catch (Exception e) {
         }
      }
      return result;
   }

   /**
    * Groups values of 1000 and up into threes with a comma, zero-padding the inner groups; smaller
    * and negative values print plainly. The loop prepends each group, adds the separator while
    * more groups remain, and writes the leading group unpadded, so 1234567 gives 1,234,567 and
    * 1005 gives 1,005.
    */
   static String formatNumber(int value, int style) {
      String result;
      if (value >= 1000) {
         String separator = "";
         // the separator style is fixed to the first case
         switch (0) {
         case 0:
         case 7:
         case 8:
         case 9:
            separator = ",";
            break;
         case 1:
         case 3:
         case 5:
            separator = ".";
            break;
         case 2:
         case 4:
         case 6:
         case 10:
            if (value >= 10000) {
               separator = " ";
            }
            break;
         case 11:
         case 14:
            if (value >= 10000) {
               separator = ".";
            }
            break;
         case 12:
         case 13:
            separator = " ";
            break;
         default:
            return "" + value;
         }
         result = "";
         // group holds the lowest three digits and rest the digits above them; the loop runs until
         // both are zero.
         int group = value % 1000 < 0 ? -(value % 1000) : value % 1000;
         int rest = value / 1000;
         while (group != 0 || rest != 0) {
            if (group < 10) {
               result = "00" + (group < 0 ? -group : group) + result;
            } else if (group < 100) {
               result = "0" + (group < 0 ? -group : group) + result;
            } else {
               result = "" + (group < 0 ? -group : group) + result;
            }
            group = rest % 1000;
            rest = rest / 1000;
            if (rest != 0) {
               result = separator + result;
               continue;
            }
            if (group != 0) {
               result = group + separator + result;
               group = 0;
            }
         }
         return result;
      }
      result = "" + value;
      return result;
   }

   /**
    * Decodes one-, two- and three-byte UTF-8 sequences by hand; a lead byte that fits none of them
    * or a truncated sequence makes the whole result empty. Each character uses at least one byte,
    * so length chars always suffice. Bytes C3 A9 combine as (0x03 << 6) | 0x29 = 0xE9.
    */
   private static String decodeUtf8(byte[] data, int offset, int length) {
      char[] chars = new char[length];
      int count = 0;
      int end = offset + length;
      String result;
      while (offset < end) {
         if ((data[offset] & 0x80) == 0) {
            chars[count++] = (char) data[offset++];
            continue;
         }
         if ((data[offset] & 0xe0) == 224 && offset + 2 < end && (data[offset + 1] & 0xc0) == 128 && (data[offset + 2] & 0xc0) == 128) {
            chars[count++] = (char) ((data[offset] & 0xf) << 12 | (data[offset + 1] & 0x3f) << 6 | data[offset + 2] & 0x3f);
            offset += 3;
            continue;
         }
         if ((data[offset] & 0xc0) != 192 || offset + 1 >= end || (data[offset + 1] & 0xc0) != 128) {
            result = "";
            return result;
         }
         chars[count++] = (char) ((data[offset] & 0x1f) << 6 | data[offset + 1] & 0x3f);
         offset += 2;
      }
      result = new String(chars, 0, count);
      return result;
   }

   static final Image getLoadedImage() {
      return loadedImage;
   }

   public static final Image createImage(byte[] data, int offset, int length) {
      return Image.createImage(data, offset, length);
   }

   static final Image createRgbImage(int[] rgb, int width, int height, boolean alpha) {
      return Image.createRGBImage(rgb, width, height, alpha);
   }

   /**
    * Builds a signed 16-bit little-endian value: bytes 0x34, 0x12 give 0x1234.
    */
   static short readShortLE(byte[] data, int index) {
      return (short) (data[index] & 0xff | (data[index + 1] & 0xff) << 8);
   }

   /**
    * Values of 127 and above mark a compressed block and keep only the excess in blockFlags: 130
    * gives compressed with blockFlags 3. compressed is never cleared here; seekBlock clears it
    * first.
    */
   private static void setPackFlag(int value) {
      blockFlags = value;
      if (value >= 127) {
         blockFlags -= 127;
         compressed = true;
      }
   }

   /**
    * The alpha byte is forced to 0xFF, so the colour is opaque.
    */
   private static void setRgbColor(int r, int g, int b) {
      currentGraphics.setColor(0xff000000 | r << 16 | g << 8 | b);
   }

   static final void setClipAt(int x, int y, int width, int height) {
      setClipMirrored(currentGraphics, x, y, width, height);
   }

   static final void fillArcMirrored(int x, int y, int width, int height, int startAngle, int arcAngle) {
      // Game x becomes device y and game y is mirrored into device x, so width and height swap and
      // the start angle turns back a quarter to keep arcs in game orientation.
      currentGraphics.fillArc(Frame.width - y - height, x, height, width, startAngle - 90, arcAngle);
   }

   /**
    * Fills the rectangle with one line per step from fromColor to toColor, interpolating each
    * channel in 16.16 fixed point. direction 4 runs right to left, 8 left to right, 16 bottom to
    * top and 32 top to bottom in game coordinates; other values draw nothing. The step divides by
    * the span, width - 1 or height - 1, so that size must be at least 2. From black to 0xFF0000
    * over width 256, stepRed is (255 << 16) / 255 = 65536, one red level per column.
    */
   public static void fillGradient(int x, int y, int width, int height, int fromColor, int toColor, int direction) {
      int red = fromColor >> 16 & 0xff;
      int green = fromColor >> 8 & 0xff;
      int blue = fromColor & 0xff;
      int deltaRed = (toColor >> 16 & 0xff) - red;
      int deltaGreen = (toColor >> 8 & 0xff) - green;
      int deltaBlue = (toColor & 0xff) - blue;
      int right = x + width - 1;
      int bottom = y + height - 1;
      int redAcc = red << 16;
      int greenAcc = green << 16;
      int blueAcc = blue << 16;
      if (direction == 4) {
         int span = right - x;
         int stepRed = (deltaRed << 16) / span;
         int stepGreen = (deltaGreen << 16) / span;
         int stepBlue = (deltaBlue << 16) / span;
         for (; right >= x; right--) {
            setRgbColor(redAcc >> 16, greenAcc >> 16, blueAcc >> 16);
            drawLineMirrored(right, y, right, bottom);
            redAcc += stepRed;
            greenAcc += stepGreen;
            blueAcc += stepBlue;
         }
      } else if (direction == 8) {
         int span = right - x;
         int stepRed = (deltaRed << 16) / span;
         int stepGreen = (deltaGreen << 16) / span;
         int stepBlue = (deltaBlue << 16) / span;
         for (; x <= right; x++) {
            setRgbColor(redAcc >> 16, greenAcc >> 16, blueAcc >> 16);
            drawLineMirrored(x, y, x, bottom);
            redAcc += stepRed;
            greenAcc += stepGreen;
            blueAcc += stepBlue;
         }
      } else if (direction == 16) {
         int span = bottom - y;
         int stepRed = (deltaRed << 16) / span;
         int stepGreen = (deltaGreen << 16) / span;
         int stepBlue = (deltaBlue << 16) / span;
         for (; bottom >= y; bottom--) {
            setRgbColor(redAcc >> 16, greenAcc >> 16, blueAcc >> 16);
            drawLineMirrored(x, bottom, right, bottom);
            redAcc += stepRed;
            greenAcc += stepGreen;
            blueAcc += stepBlue;
         }
      } else if (direction == 32) {
         int span = bottom - y;
         int stepRed = (deltaRed << 16) / span;
         int stepGreen = (deltaGreen << 16) / span;
         int stepBlue = (deltaBlue << 16) / span;
         for (; y <= bottom; y++) {
            setRgbColor(redAcc >> 16, greenAcc >> 16, blueAcc >> 16);
            drawLineMirrored(x, y, right, y);
            redAcc += stepRed;
            greenAcc += stepGreen;
            blueAcc += stepBlue;
         }
      }
   }

   /**
    * Opens a pack and reads its header unless that path is already loaded: total blocks and
    * segment count as 16-bit little-endian values, the first block of each segment, then segment
    * 0's block offsets. The source is always set to application resources. A path equal to the
    * current one keeps the open stream and tables.
    */
   static final void loadPack(String path) {
      sourceType = 1;
      if (currentPath == null || path == null || path.compareTo(currentPath) != 0) {
         releaseResources();
         currentPath = path;
         packData = null;
         sourceOffset = 0;
         resourceStream = openResource(currentPath);
         totalBlocks = (short) readUnsignedShortFrom();
         segmentCount = (short) readUnsignedShortFrom();
         segmentFirstBlocks = new short[segmentCount];
         for (int i = 0; i < segmentCount; i++) {
            segmentFirstBlocks[i] = (short) readUnsignedShortFrom();
         }
         segmentIndex = 0;
         loadBlockOffsets();
      }
   }

   /**
    * Loads block 0 of the pack as the string table, decodes every entry into strings and then
    * closes the stream.
    */
   static void loadStringTable(String path, int option) {
      resetStrings();
      loadPack(path);
      seekBlock(0);
      if (compressed) {
         byte[] data = decompressBlock(0);
         loadStrings(new ByteArrayInputStream(data));
      } else {
         loadStrings(resourceStream);
      }
      releaseResources();
      buildStringTable();
   }

   /**
    * Block 0 becomes sineTable; block 1 is read and discarded. Must run before sine, cosine or
    * computeAngle.
    */
   static void loadSineTable(String path, int option, int count) {
      loadPack(path);
      sineTable = (int[]) readObject(0);
      readObject(1);
      releaseResources();
   }

   /**
    * Draws a pixel array in absolute device coordinates: the translation is removed for the call
    * and restored after, nothing is drawn unless the rectangle overlaps 0..maxX by 0..maxY, and
    * any part outside is trimmed by moving offset past skipped columns and rows. Example: drawX -5
    * with width 20 advances offset by 5 and draws 15 columns from 0.
    */
   private static void drawRgbRegion(Graphics graphics, int maxX, int maxY, int[] pixels, int scanlength, int offsetX,
         int offsetY, int x, int y, int width, int height, boolean alpha) {
      int translateX = graphics.getTranslateX();
      int translateY = graphics.getTranslateY();
      graphics.translate(-translateX, -translateY);
      int drawX = x + translateX;
      int drawY = y + translateY;
      int offset = offsetX + offsetY * scanlength;
      if (drawX < maxX && drawX + width > 0 && drawY < maxY && drawY + height > 0) {
         int clipY = currentGraphics.getClipY();
         int clipLeft = clipLeft(currentGraphics);
         int clipHeight = currentGraphics.getClipHeight();
         int clipWidth = currentGraphics.getClipWidth();
         if (clipY < maxX && clipY + clipHeight > 0 && clipLeft < maxY && clipLeft + clipWidth > 0) {
            if (drawX <= 0) {
               offset -= drawX;
               width += drawX;
               drawX = 0;
            }
            if (drawX + width >= maxX) {
               width = maxX - drawX;
            }
            if (drawY + height >= maxY) {
               height = maxY - drawY;
            }
            if (drawY <= 0) {
               offset -= drawY * scanlength;
               height += drawY;
               drawY = 0;
            }
            graphics.drawRGB(pixels, offset, scanlength, drawX, drawY, width, height, alpha);
         }
      }
      graphics.translate(translateX, translateY);
   }

   static final void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {
      drawImageChecked(graphics, image, x, y, anchor, true);
   }

   /**
    * transformed routes through drawRegionTransformed, which draws on currentGraphics rather than
    * the graphics argument and turns the image into game orientation; otherwise the image is drawn
    * unrotated on graphics. Exceptions are swallowed.
    */
   static final void drawImageChecked(Graphics graphics, Image image, int x, int y, int anchor, boolean transformed) {
      try {
         if (transformed) {
            drawRegionTransformed(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor, true);
         } else {
            graphics.drawImage(image, x, y, anchor);
         }
      } catch (Exception e) {
      }
   }

   private static final void drawRgbStrip(Graphics graphics, int[] pixels, int offset, int scanlength, int x, int y,
         int width, int height, boolean alpha) {
      drawRgbTransformed(graphics, pixels, 0, scanlength, x, y, width, height, alpha, true, 0, -1, false);
   }

   static final void drawRgb(Graphics graphics, int[] pixels, int offset, int scanlength, int x, int y, int width,
         int height, boolean alpha, boolean flag, int transform) {
      drawRgbTransformed(graphics, pixels, offset, scanlength, x, y, width, height, alpha, flag, transform, -1, true);
   }

   /**
    * With rotate set, the transform is adjusted for the quarter turn of the view and the position
    * converted to device coordinates, device x being Frame.width - y - extent and device y the old
    * x. A nonzero transform then yields a new pixel array from Frame.transformRgb; when it swaps
    * axes, width and height swap and scanlength becomes the new width.
    */
   static final void drawRgbTransformed(Graphics graphics, int[] pixels, int offset, int scanlength, int x, int y,
         int width, int height, boolean alpha, boolean flag, int transform, int reserved, boolean rotate) {
      int[] data = pixels;
      if (rotate) {
         int extent = height;
         // A transform that already swaps axes loses that bit and has bits 2 and 1 toggled; one
         // that does not gains the swap bit. Transform 0 becomes 4, and 4 becomes 3.
         if ((transform & 4) != 0) {
            extent = width;
            int withoutSwap = transform & ~4;
            int flipped;
            if ((withoutSwap & 2) != 0) {
               flipped = withoutSwap & ~2;
            } else {
               flipped = withoutSwap | 2;
            }
            if ((flipped & 1) != 0) {
               transform = flipped & ~1;
            } else {
               transform = flipped | 1;
            }
         } else {
            transform |= 4;
         }
         int oldX = x;
         x = Frame.width - y - extent;
         y = oldX;
      }
      if (transform != 0) {
         if ((transform & 4) != 0) {
            int oldWidth = width;
            width = height;
            height = oldWidth;
            scanlength = width;
         }
         data = Frame.transformRgb(pixels, width, height, transform);
      }
      // The screen surface is clipped to screenHeight by screenWidth device pixels; any other
      // target to the far edges of its current clip.
      if (graphics == screenGraphics) {
         int offsetX = offset % scanlength;
         int offsetY = offset / scanlength;
         drawRgbRegion(graphics, screenHeight, screenWidth, data, scanlength, offsetX, offsetY, x, y, width, height, alpha);
      } else {
         drawRgbRegion(graphics, graphics.getClipX() + graphics.getClipWidth(), graphics.getClipY() + graphics.getClipHeight(),
               data, scanlength, offset % scanlength, offset / scanlength, x, y, width, height, alpha);
      }
   }

   // Maps the anchor and transform into the rotated screen orientation.
   private static final void drawRegionTransformed(Image image, int srcX, int srcY, int width, int height, int transform,
         int x, int y, int anchor, boolean flag) {
      // Anchor bits, using the MIDP Graphics constants, turn a quarter: LEFT becomes TOP, RIGHT
      // becomes BOTTOM, TOP becomes RIGHT, BOTTOM becomes LEFT, and HCENTER and VCENTER swap.
      int screenAnchor = 0;
      if ((anchor & 4) != 0) {
         screenAnchor = 16;
      }
      if ((anchor & 8) != 0) {
         screenAnchor |= 0x20;
      }
      if ((anchor & 0x10) != 0) {
         screenAnchor |= 8;
      }
      if ((anchor & 0x20) != 0) {
         screenAnchor |= 4;
      }
      if ((anchor & 1) != 0) {
         screenAnchor |= 2;
      }
      if ((anchor & 2) != 0) {
         screenAnchor |= 1;
      }
      // Sprite transforms gain a quarter turn: NONE to ROT90, ROT90 to ROT180, ROT180 to ROT270,
      // ROT270 to NONE, and MIRROR to MIRROR_ROT90; others pass through unchanged.
      if (transform == 0) {
         transform = 5;
      } else if (transform == 5) {
         transform = 3;
      } else if (transform == 3) {
         transform = 6;
      } else if (transform == 6) {
         transform = 0;
      } else if (transform == 2) {
         transform = 7;
      }
      // Device x is Frame.width - y and device y is the game x.
      int screenX = Frame.width - y;
      // Trims the source rectangle to the image; an empty remainder draws nothing.
      if (srcX < 0) {
         width += srcX;
         srcX = 0;
      }
      if (srcX + width >= image.getWidth()) {
         width += image.getWidth() - (srcX + width);
      }
      if (srcY < 0) {
         height += srcY;
         srcY = 0;
      }
      if (srcY + height >= image.getHeight()) {
         height += image.getHeight() - (srcY + height);
      }
      if (height > 0 && width > 0) {
         try {
            currentGraphics.drawRegion(image, srcX, srcY, width, height, transform, screenX, x, screenAnchor);
         } catch (Exception e) {
         }
      }
   }

   public static final void getImageRgb(Image image, int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
      image.getRGB(rgb, offset, scanlength, x, y, width, height);
   }

   /**
    * Binds keyCode to gameKey, replacing any earlier binding in keyCodeMap; gameKey must be below
    * gameKeyCount because it indexes the key arrays.
    */
   public static void remapKey(boolean replace, int keyCode, int gameKey) {
      Integer key = new Integer(keyCode);
      if (keyCodeMap.get(key) != null) {
         keyCodeMap.remove(key);
      }
      keyCodeMap.put(key, new Integer(gameKey));
   }

   /**
    * Signs agree when the XOR of the two values is non-negative; zero counts with the positives.
    */
   private static boolean sameSign(long first, long second) {
      return (first ^ second) >= 0L;
   }

   static final boolean isValidGraphics(Graphics g) {
      return g != null;
   }

   /**
    * Setting 1 forces false, 2 forces true, anything else such as -1 keeps fallback.
    */
   private static final boolean resolveFlag(boolean fallback, int setting) {
      return setting == 1 ? false : setting == 2 ? true : fallback;
   }

   static final byte[] loadBlock(int index) {
      return decompressBlock(index);
   }

   /**
    * Copies the image's pixels into Frame's shared buffer with width as the row length, so that
    * buffer must hold width times height ints, then draws them through drawTransformedArray.
    */
   static final int[] grabImageRgb(Graphics graphics, Image image, int x, int y, int width, int height, int transform,
         boolean transparent, boolean blend) {
      int[] buffer = Frame.obtainBuffer(null);
      getImageRgb(image, buffer, 0, width, 0, 0, width, height);
      return drawTransformedArray(graphics, buffer, x, y, width, height, transform, transparent, blend);
   }

   // Draws a pixel array scaled by the stat percentages, in strips that fit the line buffer.
   static final int[] drawTransformedArray(Graphics graphics, int[] pixels, int x, int y, int width, int height,
         int transform, boolean transparent, boolean blendOverride) {
      int[] source = pixels;
      lastTransparent = transparent;
      regionWidth = width;
      regionHeight = height;
      // Any of the bits 0x1580 applies the full transform up front, swapping the region size for
      // axis-swapping transforms.
      if ((flags & 0x1580) != 0) {
         if ((transform & 4) != 0) {
            regionWidth = height;
            regionHeight = width;
            width = regionWidth;
            height = regionHeight;
         }
         source = Frame.transformRgb(pixels, width, height, transform);
      }
      // The line buffer's length decides how many output rows each strip can carry.
      int[] line = Frame.allocLineBuffer(source, width, height);
      // Drawing happens only with flag 0x800; without it the call just records the region. Every
      // path returns null.
      if ((flags & 0x800) != 0) {
         // blend comes from stat 0 through resolveFlag, the scales are percentages, and alpha is
         // stat 2, where a negative value selects the opaque bottom-up copy.
         boolean blend = resolveFlag(blendOverride, gameState[11][0]);
         int scaleX = getScaleX();
         int scaleY = getScaleY();
         int alpha = gameState[11][2];
         int drawY = y;
         int drawX = x;
         int out = 0;
         // Transform bits other than the mirror bit 1 are applied to the pixels here; the mirror
         // is done while sampling.
         int extraTransform = transform & ~1;
         if (extraTransform != 0) {
            if ((extraTransform & 4) != 0) {
               regionWidth = height;
               regionHeight = width;
               width = regionWidth;
               height = regionHeight;
            }
            source = Frame.transformRgb(source, width, height, extraTransform);
            line = Frame.allocLineBuffer(source, width, height);
         }
         // Scaled sizes round up: width 10 at 75 percent is 7.5 and becomes 8.
         int scaledWidth = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
         int scaledHeight = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);
         if (scaledWidth > 0 && scaledHeight > 0) {
            // Steps are source pixels per output pixel in 8.8 fixed point: 10 source to 8 output
            // gives 320, that is 1.25 pixels.
            int stepX = (width << 8) / scaledWidth;
            int stepY = (height << 8) / scaledHeight;
            int frameWidth = Frame.width;
            int frameHeight = Frame.height;
            int fullWidth = scaledWidth;
            int startCol = 0;
            int endCol = scaledWidth;
            int startRow = 0;
            // Clips against Frame's size by dropping leading or trailing output columns and rows;
            // a region entirely off-screen returns early.
            if (x < 0) {
               scaledWidth = scaledWidth + x;
               if (scaledWidth <= 0) {
                  return null;
               }
               startCol = -x;
               drawX = 0;
            }
            if (y < 0) {
               scaledHeight = scaledHeight + y;
               if (scaledHeight <= 0) {
                  return null;
               }
               startRow = -y;
               drawY = 0;
            }
            if (drawX + scaledWidth > frameWidth) {
               scaledWidth = frameWidth - drawX;
               if (scaledWidth <= 0) {
                  return null;
               }
               endCol = startCol + scaledWidth;
            }
            if (drawY + scaledHeight > frameHeight) {
               scaledHeight = frameHeight - drawY;
               if (scaledHeight <= 0) {
                  return null;
               }
            }
            // Rows are gathered into line and drawn in strips of as many rows as it holds; if not
            // even one row fits, nothing is drawn.
            int rowsPerBatch = line.length / scaledWidth;
            if (rowsPerBatch > 0) {
               int rowsLeft = rowsPerBatch;
               if (alpha < 0) {
                  // opaque copy, filled bottom-up
                  int batchSize = rowsPerBatch * scaledWidth;
                  int srcStart;
                  // The fill runs from the end of line backward, so without the mirror bit
                  // sampling starts at the last visible column and steps left; with it, the walk
                  // goes forward from the mirrored start.
                  if ((transform & 1) != 0) {
                     srcStart = (fullWidth - endCol) * stepX;
                  } else {
                     srcStart = (endCol - 1) * stepX;
                     stepX = -stepX;
                  }
                  // The first strip drawn is the bottom remainder so the later ones are full: 10
                  // rows at 4 per strip draws 2, then 4, then 4.
                  int rows = scaledHeight - scaledHeight / rowsPerBatch * rowsPerBatch;
                  if (rows == 0) {
                     rows = rowsPerBatch;
                  }
                  int batchRows = rows;
                  int pos = rows * scaledWidth;
                  int batchY = drawY + scaledHeight - rows;
                  int row = scaledHeight;
                  // srcY begins one step below the last row and is stepped up before each row is
                  // sampled.
                  int srcY = (scaledHeight + startRow) * stepY;
                  while (true) {
                     row--;
                     // All rows are done; the last strip was drawn when its row count reached
                     // zero.
                     if (row < 0) {
                        return null;
                     }
                     srcY -= stepY;
                     int srcX = ((srcY >> 8) * width << 8) + srcStart;
                     int col = endCol;
                     while (true) {
                        col--;
                        if (col < startCol) {
                           break;
                        }
                        pos--;
                        line[pos] = source[srcX >> 8];
                        srcX += stepX;
                     }
                     rows--;
                     if (rows == 0) {
                        drawRgbStrip(graphics, line, 0, scaledWidth, drawX, batchY, scaledWidth, batchRows, transparent);
                        batchRows = rowsPerBatch;
                        batchY -= rowsPerBatch;
                        rows = rowsPerBatch;
                        pos = batchSize;
                     }
                  }
               }
               // The forward paths start at the first visible column, or for a mirror at the last
               // visible source column, stepping left.
               int srcStart;
               if ((transform & 1) != 0) {
                  srcStart = (fullWidth - startCol - 1) * stepX;
                  stepX = -stepX;
               } else {
                  srcStart = startCol * stepX;
               }
               // Three samplers follow: fixed alpha for every pixel, fixed alpha with 0xFF00FF
               // keyed to fully transparent, and per-pixel alpha scaled by alpha / 256.
               if (!blend && !transparent) {
                  int alphaBits = (alpha & 0xff) << 24;
                  int row = 0;
                  int srcY = startRow * stepY;
                  while (row < scaledHeight) {
                     int rowBase = (srcY >> 8) * width;
                     int col = 0;
                     int srcX = srcStart;
                     while (col < scaledWidth) {
                        line[out++] = alphaBits | source[rowBase + (srcX >> 8)] & 0xffffff;
                        col++;
                        srcX += stepX;
                     }
                     rowsLeft--;
                     if (rowsLeft == 0) {
                        drawRgbStrip(graphics, line, 0, scaledWidth, drawX, drawY, scaledWidth, rowsPerBatch, true);
                        drawY += rowsPerBatch;
                        rowsLeft = rowsPerBatch;
                        out = 0;
                     }
                     row++;
                     srcY += stepY;
                  }
               } else if (!blend && transparent) {
                  int alphaBits = (alpha & 0xff) << 24;
                  int row = 0;
                  int srcY = startRow * stepY;
                  while (row < scaledHeight) {
                     int rowBase = (srcY >> 8) * width;
                     int col = 0;
                     int srcX = srcStart;
                     while (col < scaledWidth) {
                        int color = source[rowBase + (srcX >> 8)] & 0xffffff;
                        // magenta marks transparent pixels
                        if (color != 0xff00ff) {
                           line[out++] = alphaBits | color;
                        } else {
                           line[out++] = 0;
                        }
                        col++;
                        srcX += stepX;
                     }
                     rowsLeft--;
                     if (rowsLeft == 0) {
                        drawRgbStrip(graphics, line, 0, scaledWidth, drawX, drawY, scaledWidth, rowsPerBatch, true);
                        drawY += rowsPerBatch;
                        rowsLeft = rowsPerBatch;
                        out = 0;
                     }
                     row++;
                     srcY += stepY;
                  }
               } else {
                  int row = 0;
                  int srcY = startRow * stepY;
                  while (row < scaledHeight) {
                     int rowBase = (srcY >> 8) * width;
                     int col = 0;
                     int srcX = srcStart;
                     while (col < scaledWidth) {
                        int index = rowBase + (srcX >> 8);
                        // Source alpha 255 with alpha 128 gives 255 * 128 >> 8 = 127.
                        int alphaBits = ((source[index] >>> 24) * alpha >> 8 & 0xff) << 24;
                        line[out++] = alphaBits | source[index] & 0xffffff;
                        col++;
                        srcX += stepX;
                     }
                     rowsLeft--;
                     if (rowsLeft == 0) {
                        drawRgbStrip(graphics, line, 0, scaledWidth, drawX, drawY, scaledWidth, rowsPerBatch, true);
                        drawY += rowsPerBatch;
                        rowsLeft = rowsPerBatch;
                        out = 0;
                     }
                     row++;
                     srcY += stepY;
                  }
               }
               // Draws the rows of a final partial strip.
               if (rowsLeft != rowsPerBatch) {
                  drawRgbStrip(graphics, line, 0, scaledWidth, drawX, drawY, scaledWidth, rowsPerBatch - rowsLeft, true);
               }
            }
         }
      }
      return null;
   }

   /**
    * Scans from the highest game key down and returns the first with a positive state, or -1 when
    * none is held.
    */
   public static int lastPressedKey() {
      int key = gameKeyCount;
      do {
         key--;
         if (key < 0) {
            key = -1;
            return key;
         }
      } while (keyStates[key] <= 0);
      return key;
   }

   // Positions the resource stream at the given block and returns its remaining length.
   private static int seekBlock(int index) {
      // Picks the last segment whose first block index is at most index, which needs
      // segmentFirstBlocks ascending. Example: segmentFirstBlocks {0, 40, 90} and index 55 give segment 1
      // and local block 15.
      int segment;
      for (segment = segmentCount - 1; segment >= 0 && segmentFirstBlocks[segment] > index; segment--) {
      }
      // Moving to another segment closes the stream. Segment 0 reloads the whole pack, with
      // currentPath cleared so loadPack rereads it, while other segments open their own file and
      // read its offset table.
      if (segmentIndex != segment) {
         segmentIndex = segment;
         releaseResources();
         if (segmentIndex == 0) {
            String path = currentPath;
            currentPath = null;
            loadPack(path);
         } else {
            resourceStream = openResource(currentPath + "." + segmentIndex);
            loadBlockOffsets();
         }
      } else if (resourceStream == null) {
         // Same segment but a closed stream: reopen without rereading the offsets.
         if (segmentIndex == 0) {
            String path = currentPath;
            currentPath = null;
            loadPack(path);
         } else {
            resourceStream = openResource(currentPath + "." + segmentIndex);
         }
      }
      // Offsets are positions within the segment file; length is the block's byte size including
      // its flag byte.
      int local = index - segmentFirstBlocks[segmentIndex];
      int position = offsetTable[local];
      int length = offsetTable[local + 1] - offsetTable[local];
      // Streams cannot rewind, so a target behind the current position reopens the file, where
      // closeStream has zeroed bytesRead, and skips from the start; a target ahead skips only the
      // difference.
      if (bytesRead != position) {
         if (bytesRead > position) {
            closeStream();
            if (segmentIndex == 0) {
               resourceStream = openResource(currentPath);
            } else {
               resourceStream = openResource(currentPath + "." + segmentIndex);
            }
         } else {
            position -= bytesRead;
         }
         skipBytes(position);
      }
      // Reads the flag byte at the head of a non-empty block and returns what remains: offsets 100
      // and 140 read the flag at 100 and return 39.
      compressed = false;
      if (length > 0) {
         setPackFlag(readByte() & 0xff);
         length--;
      }
      return length;
   }

   /**
    * LZMA length decoding: a first choice bit picks 0..7 from a 3-bit tree per posState, a second
    * picks 8..15 from another, otherwise 16..271 from an 8-bit tree. Callers add 2, giving match
    * lengths 2 to 273.
    */
   private static int decodeLength(int base, int posState) {
      return decodeBit(base) == 0 ? readBits(base + 2 + (posState << 3), 3)
            : decodeBit(base + 1) == 0 ? 8 + readBits(base + 130 + (posState << 3), 3) : 16 + readBits(base + 258, 8);
   }

   private static int readUnsignedShort(InputStream stream) throws IOException {
      return readUnsignedByte(stream) & 0xff | (readUnsignedByte(stream) & 0xff) << 8;
   }

   /**
    * Turns the device clip's x span back into the game y of its top edge; clipTop gives the game x
    * where the clip starts.
    */
   static final int clipLeft(Graphics g) {
      return Frame.width - g.getClipX() - g.getClipWidth();
   }

   /**
    * Needs loadPackFile to have run, since textEntries is read without a null check; an index past
    * the end gives the empty string, as does a decoding failure.
    */
   static String getUtf8String(int index) {
      String result;
      if (index >= textEntries.length) {
         result = "";
      } else {
         result = "";
         try {
            result = new String(textEntries[index], "UTF-8");
         } catch (Exception e) {
         }
      }
      return result;
   }

   /**
    * Moves resourceStream count bytes forward and keeps bytesRead in step. The in-memory source
    * uses skip and adds the count directly; the resource source reads into copyBuffer in 256-byte
    * chunks through readFromResource, which does the counting.
    */
   private static void skipBytes(int count) {
      if (count != 0) {
         if (sourceType == 3) {
            bytesRead += count;
            while (count > 0) {
               try {
                  count = (int) (count - resourceStream.skip(count));
               } catch (Exception e) {
                  return;
               }
            }
            return;
         }
         if (copyBuffer == null) {
            copyBuffer = new byte[256];
         }
         for (; count > 256; count -= 256) {
            readFromResource(copyBuffer, 0, 256);
         }
         if (count > 0) {
            readFromResource(copyBuffer, 0, count);
         }
      }
   }

   /**
    * Writes into group 11 of gameState, so initGameStats must have run first.
    */
   static final void setGameStat(int group, int index, int value) {
      gameState[11][index] = value;
   }

   static final void drawLineMirrored(int x1, int y1, int x2, int y2) {
      drawLineAt(currentGraphics, x1, y1, x2, y2);
   }

   /**
    * Same coordinate swap and quarter-turn angle shift as fillArcMirrored.
    */
   static final void drawArcMirrored(int x, int y, int width, int height, int startAngle, int arcAngle) {
      currentGraphics.drawArc(Frame.width - y - height, x, height, width, startAngle - 90, arcAngle);
   }

   /**
    * Loads only once. Layout: entry count in one byte, then per entry a length byte and that many
    * bytes, so at most 255 entries of up to 255 bytes. The shared resourceStream is swapped for
    * this file and put back afterwards, with its position in bytesRead.
    */
   static void loadPackFile(String path) {
      if (textEntries == null) {
         InputStream previous = resourceStream;
         int previousRead = bytesRead;
         resourceStream = openResource(path);
         int count = readByte();
         textEntries = new byte[count][];
         for (int i = 0; i < count; i++) {
            int length = readByte();
            textEntries[i] = new byte[length];
            readFromResource(textEntries[i], 0, length);
         }
         try {
            resourceStream.close();
         } catch (Exception e) {
         }
         resourceStream = previous;
         bytesRead = previousRead;
      }
   }

   /**
    * Loads two string tables from the pack, block 0 and secondBlock, and joins them so the
    * second's strings are numbered after the first's. Uncompressed tables are read straight off
    * resourceStream, so the byte count loadStrings returns is added to bytesRead.
    */
   static void appendPack(String path, int option, int secondBlock) {
      resetStrings();
      loadPack(path);
      seekBlock(0);
      if (compressed) {
         loadStrings(new ByteArrayInputStream(decompressBlock(0)));
      } else {
         bytesRead += loadStrings(resourceStream);
      }
      int firstCount = entryCount;
      int[] firstOffsets = stringOffsets;
      byte[] firstData = stringData;
      resetStrings();
      seekBlock(secondBlock);
      if (compressed) {
         loadStrings(new ByteArrayInputStream(decompressBlock(secondBlock)));
      } else {
         bytesRead += loadStrings(resourceStream);
      }
      int secondCount = entryCount;
      int[] secondOffsets = stringOffsets;
      byte[] secondData = stringData;
      // Shifts the second table's end offsets by the first table's data length so they index the
      // joined data: a first table of 50 bytes turns ends 10 and 25 into 60 and 75.
      for (int i = 1; i < secondCount + 1; i++) {
         secondOffsets[i] += firstOffsets[firstCount];
      }
      resetStrings();
      releaseResources();
      entryCount = firstCount + secondCount;
      stringOffsets = new int[entryCount + 1];
      // The first table's offsets keep their entry 0; the second's are appended from entry 1,
      // since its entry 0 repeats the first table's end.
      System.arraycopy(firstOffsets, 0, stringOffsets, 0, firstOffsets.length);
      System.arraycopy(secondOffsets, 1, stringOffsets, firstOffsets.length, secondOffsets.length - 1);
      stringData = new byte[stringOffsets[entryCount]];
      System.arraycopy(firstData, 0, stringData, 0, firstData.length);
      System.arraycopy(secondData, 0, stringData, firstData.length, secondData.length);
      buildStringTable();
   }

   /**
    * Narrows the clip by a game rectangle mapped into device space as fillRectMirrored maps it.
    */
   static final void clipRectMirrored(Graphics g, int x, int y, int width, int height) {
      g.clipRect(Frame.width - y - height, x, height, width);
   }

   // Reads a block; compressed blocks use LZMA-style range coding.
   private static byte[] decompressBlock(int index) {
      // length excludes the flag byte seekBlock has already consumed, so the input array holds
      // only the coded block.
      int length = seekBlock(index);
      byte[] result = null;
      if (compressed) {
         try {
            // The buffer holds one spare byte past the coded data, set to 0xFF before decoding
            // starts.
            byte[] input = new byte[length + 1];
            readFully(resourceStream, input, 0, length);
            int outSize = 0;
            // The LZMA header is one properties byte, four dictionary-size bytes and eight size
            // bytes; the low four size bytes, little-endian, give the output length.
            for (int i = 0; i < 4; i++) {
               outSize += (input[i + 5] & 0xff) << (i << 3);
            }
            // The properties byte packs (posBits * 5 + litPosBits) * 9 + litCtxBits; the common 93
            // gives posBits 2, litPosBits 0 and litCtxBits 3.
            int props = input[0] & 0xff;
            int posBits = props / 45;
            int remainder = props % 45;
            int litPosBits = remainder / 9;
            int litCtxBits = remainder % 9;
            // 1846 shared probabilities plus 768 for each literal context; with litCtxBits 3 and
            // litPosBits 0 that is 1846 + 6144 = 7990.
            int modelSize = 1846 + (768 << litCtxBits + litPosBits);
            outBuffer = new byte[outSize];
            probModel = new short[modelSize];
            int doubledSize = modelSize << 1;
            int probCount = 1846 + (768 << litCtxBits + litPosBits);
            short[] probs = probModel;
            int state = 0;
            int afterMatch = 0;
            int prevByte = 0;
            int rep0 = 1;
            int rep1 = 1;
            int rep2 = 1;
            int rep3 = 1;
            int outPos = 0;
            int posMask = (1 << posBits) - 1;
            int litPosMask = (1 << litPosBits) - 1;
            if (doubledSize >= probCount << 1) {
               // Every probability starts at 1024, an even chance on the 2048 scale.
               for (int i = 0; i < probCount; i++) {
                  probs[i] = 1024;
               }
               decodeBuffer = input;
               decodeBufferLength = input.length;
               // Decoding starts after the 13-byte header, loading five bytes into the code.
               decodePos = 13;
               decodeCode = 0L;
               decodeRange = 4294967295L;
               input[decodeBufferLength - 1] = -1;
               for (int i = 0; i < 5; i++) {
                  decodeCode = decodeCode << 8 | decodeBuffer[decodePos++] & 0xff;
               }
               while (outPos < outSize) {
                  // state is the LZMA state machine, below 7 after a literal and 7 to 11 after a
                  // match; most probabilities are indexed by it and by posState.
                  int posState = outPos & posMask;
                  if (decodeBit(0 + (state << 4) + posState) == 0) {
                     // literal
                     int litBase = 1846 + 768 * (((outPos & litPosMask) << litCtxBits) + ((prevByte & 0xff) >> 8 - litCtxBits));
                     // Each literal context owns 768 probabilities, picked by the low position
                     // bits and the top litCtxBits bits of the previous byte. The state then steps
                     // back toward the literal states: below 4 to 0, below 10 down by 3, otherwise
                     // down by 6.
                     if (state < 4) {
                        state = 0;
                     } else if (state < 10) {
                        state -= 3;
                     } else {
                        state -= 6;
                     }
                     // Right after a match the literal is coded against the byte at distance rep0:
                     // bits use the matched-byte probabilities until the first bit that differs,
                     // then the plain tree.
                     if (afterMatch != 0) {
                        byte matchByte = outBuffer[outPos - rep0];
                        int symbol = 1;
                        do {
                           int matchBit = matchByte >> 7 & 1;
                           matchByte <<= 1;
                           int bit = decodeBit(litBase + (matchBit + 1 << 8) + symbol);
                           symbol = symbol << 1 | bit;
                           if (matchBit != bit) {
                              for (; symbol < 256; symbol = symbol << 1 | decodeBit(litBase + symbol)) {
                              }
                              break;
                           }
                        } while (symbol < 256);
                        prevByte = symbol & 0xff;
                        afterMatch = 0;
                     } else {
                        int symbol = 1;
                        do {
                           symbol = symbol << 1 | decodeBit(litBase + symbol);
                        } while (symbol < 256);
                        prevByte = symbol & 0xff;
                     }
                     outBuffer[outPos++] = (byte) prevByte;
                     continue;
                  }
                  afterMatch = 1;
                  int matchLength;
                  // Chooses between a new match and one reusing a recent distance.
                  if (decodeBit(state + 192) == 1) {
                     // repeated match
                     if (decodeBit(state + 204) == 0) {
                        // A short repeat copies one byte from distance rep0.
                        if (decodeBit(240 + (state << 4) + posState) == 0) {
                           state = state < 7 ? 9 : 11;
                           prevByte = outBuffer[outPos - rep0] & 0xff;
                           outBuffer[outPos++] = (byte) prevByte;
                           continue;
                        }
                     } else {
                        // Longer repeats pick rep1, rep2 or rep3 and move the chosen distance to
                        // the front of the history.
                        int distance;
                        if (decodeBit(state + 216) == 0) {
                           distance = rep1;
                        } else {
                           if (decodeBit(state + 228) == 0) {
                              distance = rep2;
                           } else {
                              distance = rep3;
                              rep3 = rep2;
                           }
                           rep2 = rep1;
                        }
                        rep1 = rep0;
                        rep0 = distance;
                     }
                     matchLength = decodeLength(1332, posState);
                     state = state < 7 ? 8 : 11;
                  } else {
                     // new match
                     rep3 = rep2;
                     rep2 = rep1;
                     rep1 = rep0;
                     state = state < 7 ? 7 : 10;
                     matchLength = decodeLength(818, posState);
                     // The distance slot comes from a 6-bit tree chosen by the length, capped at
                     // 3; slots 0 to 3 are the distance itself.
                     rep0 = readBits(432 + ((matchLength < 4 ? matchLength : 3) << 6), 6);
                     if (rep0 >= 4) {
                        // Slot 10, for example, has 4 extra bits on a base of 32; slots below 14
                        // read them through probability trees, larger ones as direct bits followed
                        // by 4 reverse-coded alignment bits.
                        int directBits = (rep0 >> 1) - 1;
                        int base = (2 | rep0 & 1) << directBits;
                        if (rep0 < 14) {
                           rep0 = base + readBitsLsb(base + 688 - rep0 - 1, directBits);
                        } else {
                           long range = decodeRange;
                           long code = decodeCode;
                           int direct = 0;
                           // Direct bits have a fixed even chance: the range halves and the code
                           // is compared with it, renormalising by a byte below 2^24.
                           for (int i = directBits - 4; i > 0; i--) {
                              range >>= 1;
                              direct <<= 1;
                              if (code >= range) {
                                 code -= range;
                                 direct |= 1;
                              }
                              if (range < 16777216L) {
                                 range <<= 8;
                                 code = code << 8 | decodeBuffer[decodePos++] & 0xff;
                              }
                           }
                           decodeRange = range;
                           decodeCode = code;
                           rep0 = base + (direct << 4) + readBitsLsb(802, 4);
                        }
                     }
                     // Distances are coded minus one.
                     rep0++;
                  }
                  // The minimum match length of 2 is added; the copy stops early at the output end
                  // and may overlap itself when rep0 is shorter than the length.
                  matchLength += 2;
                  do {
                     prevByte = outBuffer[outPos - rep0] & 0xff;
                     outBuffer[outPos++] = (byte) prevByte;
                     matchLength--;
                  } while (matchLength > 0 && outPos < outSize);
               }
            }
            // Frees the decoder tables; bytesRead advances by the coded length because readFully
            // does not update it.
            probModel = null;
            decodeBuffer = null;
            System.gc();
            bytesRead += length;
            result = outBuffer;
            outBuffer = null;
         } catch (Exception e) {
         }
      } else {
         // An uncompressed block is read as it is.
         result = new byte[length];
         readFromResource(result, 0, result.length);
      }
      return result;
   }

   /**
    * Scans from the highest game key down and returns the first whose state is exactly 1, a key in
    * its first frame down, or -1.
    */
   public static int firstUnsetKey() {
      int key = gameKeyCount;
      do {
         key--;
         if (key < 0) {
            key = -1;
            return key;
         }
      } while (keyStates[key] != 1);
      return key;
   }

   /**
    * Converts an integer to 8.8 fixed point: 3 becomes 768.
    */
   static final int toFixed(int value) {
      return value << 8;
   }

   /**
    * Reverse bit-tree decoding: the tree walk matches readBits, but each bit goes into the result
    * least significant first, so bits 1, 1, 0 give 3.
    */
   private static int readBitsLsb(int base, int bitCount) {
      int symbol = 1;
      int value = 0;
      for (int i = 0; i < bitCount; i++) {
         int bit = decodeBit(base + symbol);
         symbol = (symbol << 1) + bit;
         value |= bit << i;
      }
      return value;
   }

   /**
    * Little-endian 32-bit value.
    */
   private static int readInt(InputStream stream) throws IOException {
      return readUnsignedByte(stream) & 0xff | (readUnsignedByte(stream) & 0xff) << 8
            | ((readUnsignedByte(stream) & 0xff) << 16 | (readUnsignedByte(stream) & 0xff) << 24);
   }

   static final int clipHeightOf(Graphics g) {
      return g.getClipHeight();
   }

   static final void fillRectAt(int x, int y, int width, int height) {
      fillRectMirrored(currentGraphics, x, y, width, height);
   }

   /**
    * Each vertex (x, y) maps to device (Frame.width - y, x).
    */
   static final void fillTriangleMirrored(int x1, int y1, int x2, int y2, int x3, int y3) {
      int screenX1 = Frame.width - y1;
      int screenX2 = Frame.width - y2;
      int screenX3 = Frame.width - y3;
      currentGraphics.fillTriangle(screenX1, x1, screenX2, x2, screenX3, x3);
   }

   static final void setEncoding(String encoding) {
      GameCanvas.encoding = encoding;
   }

   static final void setClipMirrored(Graphics g, int x, int y, int width, int height) {
      g.setClip(Frame.width - y - height, x, height, width);
   }

   /**
    * True only in the first frame a key is down.
    */
   public static boolean isJustPressed(int key) {
      return keyStates[key] == 1;
   }

   static final int getScreenWidth() {
      return screenWidth;
   }

   /**
    * Degrees to angle units, truncating: 90 gives 64, 1 gives 0.
    */
   static final int degreesToFixed(int degrees) {
      return degrees * fullCircle / 360;
   }

   /**
    * Returns a value from low up to but not including high, or low when the two are equal: 5 and 8
    * give 5, 6 or 7 from the random value modulo 3. Needs startLoop to have created random.
    */
   static int randomRange(int low, int high) {
      if (high != low) {
         int value = random.nextInt();
         high = low + (value < 0 ? -value : value) % (high - low);
      }
      return high;
   }

   /**
    * Reads a string table: a 32-bit little-endian count, count end offsets, then the data. Returns
    * the bytes taken, the data plus four per offset including the count: two strings ending at 5
    * and 12 take 12 + 12 = 24.
    */
   private static int loadStrings(InputStream stream) {
      try {
         entryCount = readInt(stream);
         stringOffsets = new int[entryCount + 1];
         for (int i = 1; i < entryCount + 1; i++) {
            stringOffsets[i] = readInt(stream);
         }
         stringData = new byte[stringOffsets[entryCount]];
         readFully(stream, stringData, 0, stringData.length);
      } catch (Exception e) {
      }
      return stringData.length + (entryCount + 1 << 2);
   }

   static final int clipWidthOf(Graphics g) {
      return g.getClipWidth();
   }

   static final void drawRectMirrored(int x, int y, int width, int height) {
      currentGraphics.drawRect(screenHeight - y - height, x, height, width);
   }

   /**
    * The -1 maps game y 0 onto the last device column: with Frame.width 480 it lands on 479.
    */
   static final void drawLineAt(Graphics g, int x1, int y1, int x2, int y2) {
      g.drawLine(Frame.width - y1 - 1, x1, Frame.width - y2 - 1, x2);
   }

   static final int getScreenHeight() {
      return screenHeight;
   }

   /**
    * Angle units to degrees: 64 gives 90.
    */
   static final int fixedToDegrees(int value) {
      return value * 360 >> 8;
   }

   /**
    * Angle of the vector (dx, dy) in angle units, found from the slope within one octant and
    * mirrored into the right quarter. The table is built on the first call from sineTable, so
    * loadSineTable must come first. The smaller component over the larger, times 256, indexes
    * angleTable: dx 10 and dy 10 read entry 256, the 45-degree angle 32 if sineTable is accurate.
    * A zero dx gives exactly 0, angle90 or angle270.
    */
   static int computeAngle(int dx, int dy) {
      if (angleTable == null) {
         angleTable = new int[angleSteps + 1];
         for (int i = 0; i < angleSteps + 1; i++) {
            int[] table = angleTable;
            int steps = angleSteps;
            // angleSteps is positive, so entry i is the angle in 0..angle90 whose tangent is
            // i/256, and entry 0 is 0.
            table[i] = steps > 0 ? i > 0 ? findAngleIndex(0, angle90, i * angleSteps / steps) : i == 0 ? 0 : findAngleIndex(angle270, angle360, i * angleSteps / steps)
                  : steps == 0 ? i > 0 ? angle90 : i == 0 ? 0 : angle270
                  : i > 0 ? findAngleIndex(angle90, angle180, i * angleSteps / steps) : i == 0 ? angle180 : findAngleIndex(angle180, angle270, i * angleSteps / steps);
         }
      }
      int angle;
      if (dx == 0) {
         angle = dy > 0 ? angle90 : dy == 0 ? 0 : angle270;
      } else if (dx > 0) {
         if (dy >= 0) {
            if (dx >= dy) {
               angle = angleTable[dy * angleSteps / dx];
            } else {
               // Steep vectors use the inverse slope and subtract from a quarter turn.
               angle = angle90 - angleTable[dx * angleSteps / dy];
            }
         } else {
            int absY = -dy;
            if (dx >= absY) {
               angle = angle360 - angleTable[absY * angleSteps / dx];
            } else {
               angle = angle270 + angleTable[dx * angleSteps / absY];
            }
         }
      } else {
         int absX = -dx;
         if (dy >= 0) {
            if (absX >= dy) {
               angle = angle180 - angleTable[dy * angleSteps / absX];
            } else {
               angle = angle90 + angleTable[absX * angleSteps / dy];
            }
         } else {
            int absY = -dy;
            if (absX >= absY) {
               angle = angle180 + angleTable[absY * angleSteps / absX];
            } else {
               angle = angle270 - angleTable[absX * angleSteps / absY];
            }
         }
      }
      return angle;
   }

   /**
    * Switches to full screen and makes this canvas current when a display is known and something
    * else is showing.
    */
   private void setFullScreen() {
      setFullScreenMode(true);
      if (display != null && display.getCurrent() != this) {
         display.setCurrent(this);
      }
   }

   /**
    * Game rectangle to device: (10, 20, 100, 30) with Frame.width 480 becomes (430, 10, 30, 100).
    */
   static final void fillRectMirrored(Graphics g, int x, int y, int width, int height) {
      g.fillRect(Frame.width - y - height, x, height, width);
   }

   /**
    * True while held, the first frame included; a released key reads negative and so false.
    */
   public static boolean isPressed(int key) {
      return keyStates[key] > 0;
   }

   static final int getFrame() {
      return Frame.width;
   }

   /**
    * Cosine as the sine of a quarter turn minus the angle.
    */
   static final int cosine(int angle) {
      return sine(angle90 - angle);
   }

   static final int max(int first, int second) {
      return Math.max(first, second);
   }

   /**
    * The last segment runs up to totalBlocks, others up to the next segment's first block. Each of
    * the count + 1 entries is a 32-bit little-endian position within the segment file.
    */
   private static void loadBlockOffsets() {
      int count;
      if (segmentIndex == segmentCount - 1) {
         count = totalBlocks - segmentFirstBlocks[segmentIndex];
      } else {
         count = segmentFirstBlocks[segmentIndex + 1] - segmentFirstBlocks[segmentIndex];
      }
      offsetTable = new int[count + 1];
      for (int i = 0; i < count + 1; i++) {
         offsetTable[i] = readByte() & 0xff | (readByte() & 0xff) << 8 | ((readByte() & 0xff) << 16 | (readByte() & 0xff) << 24);
      }
   }

   /**
    * Fills the part of the game rectangle inside the current clip with patternImage, which
    * createTileImage must have built. The clip is narrowed to that part, tiles are stamped every
    * 64 device pixels from its device origin, and the earlier clip is restored.
    */
   public static void tileRect(Graphics g, int x, int y, int width, int height) {
      int clipY = g.getClipY();
      int clipLeft = clipLeft(g);
      int clipHeight = g.getClipHeight();
      int clipWidth = g.getClipWidth();
      int left = x > clipY ? x : clipY;
      int top = y > clipLeft ? y : clipLeft;
      int visibleWidth = (x + width < clipY + clipHeight ? x + width : clipY + clipHeight) - left;
      int visibleHeight = (y + height < clipLeft + clipWidth ? y + height : clipLeft + clipWidth) - top;
      if (visibleWidth > 0 && visibleHeight > 0) {
         setClipMirrored(g, left, top, visibleWidth, visibleHeight);
         int screenX = Frame.width - top - visibleHeight;
         int screenRight = visibleHeight + screenX;
         int screenBottom = visibleWidth + left;
         for (; screenX < screenRight; screenX += 64) {
            for (int screenY = left; screenY < screenBottom; screenY += 64) {
               drawImageChecked(g, patternImage, screenX, screenY, 20, false);
            }
         }
         setClipMirrored(g, clipY, clipLeft, clipHeight, clipWidth);
      }
   }

   static final boolean hasPendingState() {
      return pendingFlag != 0 || hiddenFlags != 0;
   }

   static final boolean isFlagSet(int bit) {
      return (flags & 1 << bit) != 0;
   }

   static final int getFlagMask() {
      return flags & 0x3de0;
   }

   /**
    * Reads one quarter turn from sineTable, indices 0..angle90, and mirrors it into the other
    * quarters, so the table needs at least 65 entries. The index is the angle masked to one turn,
    * which needs angle360 to be a power of two: 300 maps to 44, -70 to 186.
    */
   static int sine(int angle) {
      int index = angle & angle360 - 1;
      int value;
      if (index <= angle90) {
         value = sineTable[index];
      } else if (index < angle180) {
         value = -sineTable[angle180 - index];
      } else if (index <= angle270) {
         value = -sineTable[index - angle180];
      } else {
         value = sineTable[angle360 - index];
      }
      return value;
   }

   static final int min(int first, int second) {
      return Math.min(first, second);
   }

   /**
    * Zeroing bytesRead matches the position of a stream opened afterwards.
    */
   private static final void closeStream() {
      if (resourceStream != null) {
         try {
            resourceStream.close();
         } catch (Exception e) {
         }
         resourceStream = null;
      }
      bytesRead = 0;
   }

   /**
    * The global scale, stat 1, wins when it is not 100; otherwise the per-axis x scale, stat 3, is
    * used: stat 1 of 100 with stat 3 of 50 gives 50.
    */
   static final int getScaleX() {
      int level = getGameStat(11, 1);
      return level != 100 ? level : getGameStat(11, 3);
   }

   static final int abs(int value) {
      return Math.abs(value);
   }

   static final int getGameStat(int group, int index) {
      return gameState[11][index];
   }

   /**
    * Decodes every entry while strings is still null, so getString reads the raw data, then
    * installs the table and drops the raw arrays.
    */
   private static void buildStringTable() {
      String[] table = new String[entryCount];
      for (int i = 0; i < entryCount; i++) {
         table[i] = getString(i);
      }
      strings = table;
      stringOffsets = null;
      stringData = null;
      System.gc();
   }

   static final int getScaleY() {
      int level = getGameStat(11, 1);
      return level != 100 ? level : getGameStat(11, 4);
   }

   /**
    * Decodes one bit with an adaptive probability: bound is range / 2048 times the chance of a
    * zero. A code below it yields 0 and moves the probability 1/32 of the way toward 2048,
    * otherwise 1 and toward 0. The range is renormalised by one byte when it drops below 2^24.
    * From 1024 a zero raises the probability to 1056.
    */
   private static int decodeBit(int index) {
      long bound = (decodeRange >> 11) * probModel[index];
      int bit;
      if (decodeCode < bound) {
         decodeRange = bound;
         short[] probs = probModel;
         probs[index] = (short) (probs[index] + (2048 - probModel[index] >> 5));
         if (decodeRange < 16777216L) {
            decodeCode = decodeCode << 8 | decodeBuffer[decodePos++] & 0xff;
            decodeRange <<= 8;
         }
         bit = 0;
      } else {
         decodeRange -= bound;
         decodeCode -= bound;
         short[] probs = probModel;
         probs[index] = (short) (probs[index] - (probModel[index] >> 5));
         if (decodeRange < 16777216L) {
            decodeCode = decodeCode << 8 | decodeBuffer[decodePos++] & 0xff;
            decodeRange <<= 8;
         }
         bit = 1;
      }
      return bit;
   }

   /**
    * Clears the decoded table and the raw arrays so the next load starts empty.
    */
   private static void resetStrings() {
      if (strings != null) {
         for (int i = 0; i < entryCount; i++) {
            strings[i] = null;
         }
         strings = null;
      }
      stringOffsets = null;
      stringData = null;
      entryCount = 0;
   }

   static final void setColor(int color) {
      currentGraphics.setColor(color);
   }

   /**
    * 16-bit little-endian value from resourceStream, advancing bytesRead by 2.
    */
   private static int readUnsignedShortFrom() {
      return readByte() & 0xff | (readByte() & 0xff) << 8;
   }

   /**
    * Builds a 64 by 64 image of color, alpha included, only when the colour changes or no image
    * exists. Frame's shared pixel buffer is used when present and its first 4096 ints are
    * overwritten; otherwise a new array is made.
    */
   public static void createTileImage(int color) {
      if (color != cachedColor || patternImage == null) {
         cachedColor = color;
         bufferInts = Frame.pixelBuffer;
         if (bufferInts == null) {
            bufferInts = new int[4096];
         }
         int i = 4096;
         while (i > 0) {
            i--;
            bufferInts[i] = color;
         }
         patternImage = createRgbImage(bufferInts, 64, 64, true);
      }
   }

   static final void enableFlag(int bit) {
      flags |= 1 << 11;
      if ((1 << 11 & 0x27f) != 0) {
         flags &= ~0x27f;
      }
      if ((1 << 11 & 0x1f) != 0) {
         hiddenFlags |= 1 << 11;
      }
   }

   static final void addToTotal(int value) {
      accumulated += value;
   }

   /**
    * Sets the global scale and both per-axis scales to the same percentage.
    */
   static final void setAllScales(int value) {
      setGameStat(11, 1, value);
      setGameStat(11, 3, value);
      setGameStat(11, 4, value);
   }

   protected static final void resetRunState() {
      runState = -1;
   }

   /**
    * Clears snapshot and counters alike; a key still held reads as idle until released and pressed
    * again, because keyPressed counts only from zero or below and keyReleased only from above.
    */
   public static void clearKeyStates() {
      if (keyStates != null && keyPressCounts != null) {
         for (int i = 0; i < gameKeyCount; i++) {
            keyStates[i] = 0;
            keyPressCounts[i] = 0;
         }
      }
   }

   /**
    * Closes the stream and, for the in-memory source, drops the pack bytes.
    */
   static final void releaseResources() {
      closeStream();
      if (sourceType == 3) {
         packData = null;
      }
      System.gc();
   }

   static final void collectGarbage() {
      System.gc();
   }

   /**
    * Must run before scaled drawing or any stat access. Defaults are 100 percent scales, alpha -1
    * selecting the opaque copy, and blend -1 deferring to the caller's choice.
    */
   static final void initGameStats() {
      flags = 0;
      accumulated = 0;
      viewWidth = screenWidth;
      viewHeight = screenHeight;
      gameState = new int[14][];
      gameState[11] = new int[5];
      switch (11) {
      case 11:
         gameState[11][1] = 100;
         gameState[11][2] = -1;
         gameState[11][0] = -1;
         gameState[11][3] = 100;
         gameState[11][4] = 100;
         break;
      default:
         break;
      }
      hiddenFlags = 0;
      fullScreenReady = true;
   }

   static final void markPending() {
      pendingFlag = 1;
   }

   static final void clearStatMask() {
      flags &= ~0x3de0;
   }

   abstract void tick();

   /**
    * Starts the loop thread only when stopped. Key arrays are allocated and random reseeded from
    * the clock first, and runState is set to 0 before the thread starts so run's loop condition
    * already holds.
    */
   protected void startLoop() {
      if (runState < 0) {
         screenWidth = 800;
         screenHeight = 480;
         keyStates = new byte[gameKeyCount];
         keyPressCounts = new byte[gameKeyCount];
         long currentTimeMillis = System.currentTimeMillis();
         if (random == null) {
            random = new Random(currentTimeMillis);
         } else {
            random.setSeed(currentTimeMillis);
         }
         runState = 0;
         new Thread(this).start();
      }
   }

   /**
    * Also pauses Animation; run keeps looping but requests no repaints until resumed.
    */
   protected void pauseGame() {
      if (!paused) {
         paused = true;
         Animation.pause();
      }
   }

   /**
    * Resets every timing baseline to now so the first frameDelta after a pause leaves out the
    * paused time, brings the canvas back, and clears keys so presses made while away do not
    * register.
    */
   protected void resumeGame() {
      if (paused) {
         long currentTimeMillis = System.currentTimeMillis();
         frameStart = currentTimeMillis;
         prevFrameStart = currentTimeMillis;
         this.lastTick = currentTimeMillis;
         paused = false;
         this.setFullScreen();
         frameReady = true;
         // A repaint is requested only when no tick is in progress.
         if (!painting) {
            this.repaint();
         }
         clearKeyStates();
      }
   }

   public void hideNotify() {
      this.pauseGame();
   }

   /**
    * Counts a press only when the counter is zero or negative; a counter still negative from a
    * release paint has not seen restarts at 1, so a quick release and press is a new press.
    * Presses while already held change nothing, and the cap at 126 keeps the count within a byte.
    */
   protected void keyPressed(int keyCode) {
      byte key = mapKey(keyCode);
      if (keyPressCounts != null && keyPressCounts[key] <= 0) {
         if (keyPressCounts[key] < 0) {
            keyPressCounts[key] = 0;
         }
         if (keyPressCounts[key] < 126) {
            ++keyPressCounts[key];
         }
      }
   }

   /**
    * Negating keeps the held count while marking the release; paint shows it as a negative state
    * for one frame, then zeroes it.
    */
   protected void keyReleased(int keyCode) {
      byte key = mapKey(keyCode);
      if (keyPressCounts != null && keyPressCounts[key] > 0) {
         keyPressCounts[key] = (byte) (-keyPressCounts[key]);
      }
   }

   public void paint(Graphics graphics) {
      paintGraphics = graphics;
      long sinceLastPaint = System.currentTimeMillis() - lastPaintTime;
      // A gap of over 3 seconds between paints is treated as a pause, resetting the timers so the
      // next frameDelta stays small. The first paint has no earlier one to measure from.
      if (sinceLastPaint > 3000L && lastPaintTime != 0L) {
         this.pauseGame();
         this.resumeGame();
      }
      lastPaintTime = System.currentTimeMillis();
      // Skipped while paused or while a tick is already running.
      if (!paused && !painting) {
         painting = true;
         // Copies each counter into keyStates, then ages it: a negative counter becomes 0 after
         // its one frame and a positive one grows each frame up to 126. A key pressed before a
         // frame shows 1 in it and 2 in the next.
         for (int i = 0; i < gameKeyCount; ++i) {
            keyStates[i] = keyPressCounts[i];
            if (keyPressCounts[i] != 0) {
               if (keyPressCounts[i] < 0) {
                  keyPressCounts[i] = 0;
               } else if (keyPressCounts[i] < 126) {
                  if (keyPressCounts[i] == 1) {
                     // frameStart still holds the previous tick's start here, since it is updated
                     // further down.
                     keyPressTime = frameStart;
                  }
                  ++keyPressCounts[i];
                  // soft keys report a single press only
                  if (i >= 18) {
                     keyPressCounts[i] = (byte) (-keyPressCounts[i]);
                  }
               }
            }
         }
         // While a delay is pending, all input is cleared after the snapshot.
         if (pendingDelay > 0) {
            if (pendingDelay != Integer.MAX_VALUE) {
               pendingDelay -= frameDelta;
            }
            clearKeyStates();
         }
         frameStart = System.currentTimeMillis();
         // frameDelta is clamped to 0..1000 so a clock going back or a long stall cannot produce a
         // negative or huge step.
         frameDelta = (int) (frameStart - prevFrameStart);
         if (frameDelta < 0) {
            frameDelta = 0;
         }
         if (frameDelta > 1000) {
            frameDelta = 1000;
         }
         prevFrameStart = frameStart;
         elapsedTotal += frameDelta;
         ++frameCount;
         try {
            screenGraphics = graphics;
            currentGraphics = graphics;
            this.tick();
         } catch (Exception e) {
            // An exception in tick stops the loop.
            runState = -1;
         }
         painting = false;
         paintGraphics = null;
      }
   }

   protected void pointerDragged(int x, int y) {
   }

   protected void pointerPressed(int x, int y) {
   }

   protected void pointerReleased(int x, int y) {
   }

   @Override
   public void run() {
      // Each pass repaints synchronously through serviceRepaints, so paint and tick finish before
      // the wait. The wait yields until frameInterval milliseconds have passed since lastTick;
      // taking the minimum with the current time stops a clock that jumps back from stalling the
      // loop. While paused it only yields.
      try {
         this.setFullScreen();
         painting = false;
         while (runState >= 0) {
            if (!paused) {
               this.repaint();
               this.serviceRepaints();
               frameReady = false;
               long currentTimeMillis = System.currentTimeMillis();
               this.lastTick = Math.min(this.lastTick, currentTimeMillis);
               while (currentTimeMillis - this.lastTick < frameInterval) {
                  Thread.yield();
                  currentTimeMillis = System.currentTimeMillis();
                  this.lastTick = Math.min(this.lastTick, currentTimeMillis);
               }
               this.lastTick = System.currentTimeMillis();
               continue;
            }
            this.lastTick = Math.min(this.lastTick, System.currentTimeMillis());
            Thread.yield();
         }
      } catch (Exception e) {
         runState = -1;
      }
      // Once the loop ends, the key arrays and text entries are dropped and the MIDlet is told it
      // is destroyed.
      keyStates = null;
      keyPressCounts = null;
      textEntries = null;
      System.gc();
      midlet.notifyDestroyed();
   }

   /**
    * Becoming visible resumes the game; hideNotify pauses it.
    */
   public void showNotify() {
      this.resumeGame();
   }

   public void sizeChanged(int width, int height) {
   }
}
