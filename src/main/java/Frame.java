import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: modules (plain coloured boxes), frames made of module parts, and animations made
 * of timed frame steps. A sheet with a font is a text renderer instead. All coordinates are game
 * pixels; drawing goes through GameCanvas's rotated helpers.
 */
class Frame
{
	static int width = 480;
	static int height = 800;
	static int[] pixelBuffer;
	private static final int PIXEL_BUFFER_SIZE = 800 * 64;
	private static int[] lineBuffer;

	/** Module kind (0 marks a GroupRenderer slot), width, height and slot, four ints a module. */
	private int[] modules;
	byte[] moduleSlots;
	/** Parts of frame f are frameStarts[f] .. frameStarts[f + 1] - 1. */
	private int[] frameStarts;
	/** Module, x, y and flags, four ints a part. */
	private int[] parts;
	/** Steps of animation a are animationStarts[a] .. animationStarts[a + 1] - 1. */
	int[] animationStarts;
	/** Frame, ticks, x, y and flags, five ints a step. */
	int[] steps;
	int[] loops;
	private int[] colors;
	private int variant;
	private Font font;

	/**
	 * Reads the sprite pack: block 0 names the sheet block of each spriteSheets entry (row by row),
	 * then of itemTable and of the two message boxes. Entries naming the same block share a Frame.
	 */
	static void loadSheets()
	{
		GameCanvas.loadPack("/sprites");
		byte[] table = (byte[]) GameCanvas.readObject(0);
		Frame[] sheets = new Frame[table.length + 1];
		GameScreen2.spriteSheets = new Frame[3][13];
		for (int i = 0; i < 39; i++)
		{
			GameScreen2.spriteSheets[i / 13][i % 13] = loadSheet(sheets, table[i]);
		}
		Frame items = GameScreen2.itemTable = new GroupRenderer();
		items.setData((int[][]) GameCanvas.readObject(table[39]));
		GameScreen2.messageBoxes = new Frame[] { loadSheet(sheets, table[40]), loadSheet(sheets, table[41]) };
		GameCanvas.releaseResources();
	}

	private static Frame loadSheet(Frame[] sheets, int block)
	{
		if (sheets[block] == null)
		{
			sheets[block] = new Frame();
			sheets[block].setData((int[][]) GameCanvas.readObject(block));
		}
		return sheets[block];
	}

	private void setData(int[][] data)
	{
		colors = data[0];
		modules = data[1];
		frameStarts = data[2];
		parts = data[3];
		animationStarts = data[4];
		steps = data[5];
		loops = data[6];
		moduleSlots = new byte[modules.length / 4];
		for (int i = 0; i < moduleSlots.length; i++)
		{
			moduleSlots[i] = (byte) modules[i * 4 + 3];
		}
		if (data.length > 7)
		{
			font = Font.getFont(Font.FACE_PROPORTIONAL, data[7][0], data[7][1]);
		}
	}

	/**
	 * The rotated helpers mirror game y against width; ScrollReel points them at its own buffer
	 * and restores the screen with (800, 480).
	 */
	static void setClipSize(int clipHeight, int clipWidth)
	{
		height = clipHeight;
		width = clipWidth;
	}

	/**
	 * The given buffer, or else the shared pixel buffer (a 64-row strip of the game view).
	 */
	static int[] obtainBuffer(int[] buffer)
	{
		if (buffer == null)
		{
			if (pixelBuffer == null)
			{
				pixelBuffer = new int[PIXEL_BUFFER_SIZE];
			}
			buffer = pixelBuffer;
		}
		return buffer;
	}

	/**
	 * Strip buffer for scaled drawing, kept apart from the source it samples: at least the source
	 * size and one screen row.
	 */
	static int[] allocLineBuffer(int[] source, int sourceWidth, int sourceHeight)
	{
		int size = Math.max(sourceWidth * sourceHeight, height);
		if (lineBuffer == null || lineBuffer.length < size)
		{
			lineBuffer = new int[size];
		}
		return lineBuffer;
	}

	/**
	 * Returns a new resultWidth x resultHeight copy of pixels. Bit 1 mirrors x and bit 2 mirrors y
	 * of the source; bit 4 then turns it a quarter clockwise (so the source is resultHeight wide).
	 */
	static int[] transformRgb(int[] pixels, int resultWidth, int resultHeight, int transform)
	{
		int[] result = new int[resultWidth * resultHeight];
		boolean turn = (transform & 4) != 0;
		int sourceWidth = turn ? resultHeight : resultWidth;
		int sourceHeight = turn ? resultWidth : resultHeight;
		for (int y = 0; y < resultHeight; y++)
		{
			for (int x = 0; x < resultWidth; x++)
			{
				int sourceX = turn ? y : x;
				int sourceY = turn ? resultWidth - 1 - x : y;
				if ((transform & 1) != 0)
				{
					sourceX = sourceWidth - 1 - sourceX;
				}
				if ((transform & 2) != 0)
				{
					sourceY = sourceHeight - 1 - sourceY;
				}
				result[y * resultWidth + x] = pixels[sourceY * sourceWidth + sourceX];
			}
		}
		return result;
	}

	int moduleKind(int module)
	{
		return modules[module * 4];
	}

	void setVariant(int colorIndex)
	{
		variant = colorIndex;
	}

	/**
	 * Text colour: 0 normal, 1 highlighted.
	 */
	void setMode(int mode)
	{
		variant = mode;
	}

	/**
	 * Draws a module with its top-left corner at (x, y). Modules are plain boxes, so flipping
	 * them changes nothing.
	 */
	void paint(Graphics g, int module, int x, int y, int flags)
	{
		g.setColor(colors[variant]);
		GameCanvas.fillRectMirrored(g, x, y, modules[module * 4 + 1], modules[module * 4 + 2]);
	}

	void drawFrame(Graphics g, int frame, int x, int y, int flags)
	{
		for (int part = frameStarts[frame]; part < frameStarts[frame + 1]; part++)
		{
			paint(g, parts[part * 4], partX(part, x, flags), partY(part, y, flags), flags ^ parts[part * 4 + 3]);
		}
	}

	void paintFrame(Graphics g, int frame, int x, int y, int flags)
	{
		drawFrame(g, frame, x, y, flags);
	}

	int getPartCount(int frame)
	{
		return frameStarts[frame + 1] - frameStarts[frame];
	}

	/**
	 * Left edge of a part drawn with its frame at x; flag 1 mirrors it around x.
	 */
	private int partX(int part, int x, int flags)
	{
		int offset = parts[part * 4 + 1];
		return (flags & 1) != 0 ? x - offset - modules[parts[part * 4] * 4 + 1] : x + offset;
	}

	private int partY(int part, int y, int flags)
	{
		int offset = parts[part * 4 + 2];
		return (flags & 2) != 0 ? y - offset - modules[parts[part * 4] * 4 + 2] : y + offset;
	}

	/**
	 * Part box of an unflipped frame at the origin as x, y, width, height into out[index..].
	 */
	void readFrameBox(int frame, int part, int[] out, int index)
	{
		part += frameStarts[frame];
		out[index] = parts[part * 4 + 1];
		out[index + 1] = parts[part * 4 + 2];
		out[index + 2] = modules[parts[part * 4] * 4 + 1];
		out[index + 3] = modules[parts[part * 4] * 4 + 2];
	}

	/**
	 * Left, top, right and bottom around all parts of the frame drawn at (x, y).
	 */
	void readFrameBoxAt(int[] out, int frame, int x, int y, int flags)
	{
		readFrameBoxAt(out, 0, frame, x, y, flags);
	}

	private void readFrameBoxAt(int[] out, int index, int frame, int x, int y, int flags)
	{
		out[index] = out[index + 1] = Integer.MAX_VALUE;
		out[index + 2] = out[index + 3] = Integer.MIN_VALUE;
		for (int part = frameStarts[frame]; part < frameStarts[frame + 1]; part++)
		{
			int left = partX(part, x, flags);
			int top = partY(part, y, flags);
			out[index] = Math.min(out[index], left);
			out[index + 1] = Math.min(out[index + 1], top);
			out[index + 2] = Math.max(out[index + 2], left + modules[parts[part * 4] * 4 + 1]);
			out[index + 3] = Math.max(out[index + 3], top + modules[parts[part * 4] * 4 + 2]);
		}
		if (out[index] == Integer.MAX_VALUE)
		{
			out[index] = out[index + 2] = x;
			out[index + 1] = out[index + 3] = y;
		}
	}

	/**
	 * Step offset of an animation step, unflipped.
	 */
	int getOffsetX(int animation, int step)
	{
		return steps[(animationStarts[animation] + step) * 5 + 2];
	}

	int getOffsetY(int animation, int step)
	{
		return steps[(animationStarts[animation] + step) * 5 + 3];
	}

	/**
	 * Flags to draw the step's frame with: the step's own flags turned by the animation's.
	 */
	int getFrameValue(int animation, int step, int flags)
	{
		return flags ^ steps[(animationStarts[animation] + step) * 5 + 4];
	}

	/**
	 * Left, top, right and bottom of an animation step drawn at (x, y), its offset included.
	 */
	void fillBounds(int[] out, int animation, int step, int x, int y, int flags)
	{
		stepBounds(out, 0, animation, step, x, y, flags, true);
	}

	/**
	 * x, y, width and height of an animation step at the origin into out[index..], without the
	 * step's offset.
	 */
	void fillBounds(int animation, int step, int index, int[] out, int flags)
	{
		fillBounds(animation, step, index, out, flags, false);
	}

	void fillBounds(int animation, int step, int index, int[] out, int flags, boolean withOffset)
	{
		stepBounds(out, index, animation, step, 0, 0, flags, withOffset);
		out[index + 2] -= out[index];
		out[index + 3] -= out[index + 1];
	}

	private void stepBounds(int[] out, int index, int animation, int step, int x, int y, int flags, boolean withOffset)
	{
		if (withOffset)
		{
			x += (flags & 1) != 0 ? -getOffsetX(animation, step) : getOffsetX(animation, step);
			y += (flags & 2) != 0 ? -getOffsetY(animation, step) : getOffsetY(animation, step);
		}
		int frame = steps[(animationStarts[animation] + step) * 5];
		readFrameBoxAt(out, index, frame, x, y, getFrameValue(animation, step, flags));
	}

	/**
	 * Splits text into lines no wider than lineWidth, breaking at spaces and newlines, from
	 * index start on. Returns the line count, then start and end of each line.
	 */
	short[] measureText(String text, int lineWidth, int start)
	{
		short[] lines = new short[1 + 2 * (text.length() + 1)];
		int length = text.length();
		while (start <= length)
		{
			int end = start;
			int fit = -1;
			while (end < length && text.charAt(end) != '\n')
			{
				if (text.charAt(end) == ' ' && font.substringWidth(text, start, end - start) <= lineWidth)
				{
					fit = end;
				}
				end++;
			}
			if (font.substringWidth(text, start, end - start) > lineWidth && fit > start)
			{
				end = fit;
			}
			lines[1 + 2 * lines[0]] = (short) start;
			lines[2 + 2 * lines[0]] = (short) end;
			lines[0]++;
			start = end + 1;
		}
		return lines;
	}

	/**
	 * Draws rowCount lines of measured text from line firstRow on, one font height apart.
	 */
	void drawTextRow(Graphics g, String text, short[] lines, int x, int y, int firstRow, int rowCount, int anchor)
	{
		for (int row = firstRow; row < firstRow + rowCount && row < lines[0]; row++)
		{
			drawText(g, text.substring(lines[1 + 2 * row], lines[2 + 2 * row]), x, y, anchor);
			y += font.getHeight();
		}
	}

	/**
	 * The text is written with the lcdui font into an image and copied row by row as runs of lit
	 * pixels in the mode's colour, turned a quarter so it reads upright in the game view (the
	 * host's drawRGB does not blend, so the gaps between letters are left untouched instead).
	 */
	void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		int textWidth = font.stringWidth(text);
		int textHeight = font.getHeight();
		if (textWidth == 0)
		{
			return;
		}
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= textWidth / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= textWidth;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= textHeight / 2;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= textHeight;
		}
		Image image = Image.createImage(textWidth, textHeight);
		Graphics imageGraphics = image.getGraphics();
		imageGraphics.setColor(0);
		imageGraphics.fillRect(0, 0, textWidth, textHeight);
		imageGraphics.setColor(0xffffff);
		imageGraphics.setFont(font);
		imageGraphics.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
		int size = textWidth * textHeight;
		int[] pixels = obtainBuffer(size > PIXEL_BUFFER_SIZE ? new int[size] : null);
		image.getRGB(pixels, 0, textWidth, 0, 0, textWidth, textHeight);
		g.setColor(colors[variant]);
		for (int row = 0; row < textHeight; row++)
		{
			int runStart = -1;
			for (int column = 0; column <= textWidth; column++)
			{
				boolean lit = column < textWidth && (pixels[row * textWidth + column] & 0xff) >= 0x80;
				if (lit && runStart < 0)
				{
					runStart = column;
				}
				else if (!lit && runStart >= 0)
				{
					GameCanvas.fillRectMirrored(g, x + runStart, y + row, column - runStart, 1);
					runStart = -1;
				}
			}
		}
	}
}
