/*
 * Scrolls a text string sideways through a fixed window, drawing it one 35-pixel column at a time
 * into a ring of totalCols slots. init measures the text and builds the ring, and must run before
 * scrollBy or paint. scrollBy moves the pixel position and draws or clears only the column just
 * exposed, and paint draws the ring so the slot order turns into screen order. The ring is either
 * one buffer image or one RGB image per slot, chosen by useImages, which init sets to false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollReel {

    private String text;
    private Graphics buffer;
    private Image bufferImage;
    private boolean wrap;
    private Image[] tileImages;
    private short[] charWidths;
    /**
     * x holds the screen row passed to init as y; cellSize is one column's width in pixels,
     * visibleCols the columns that fit the view, and totalCols one more.
     */
    private int x, rightMargin, cellSize, height, viewWidth, visibleCols, totalCols;
    private int strideWidth;
    /**
     * currentCol is the ring slot of the newest column; lastCol is the column count at the last
     * scroll, used to tell direction.
     */
    private int currentCol;
    private int pendingOffset;
    private int lastCol;
    private int scrollPos;
    private int columnCount = 0;
    /**
     * Static, so each init replaces the Frame used by every reel.
     */
    private static Frame loader = null;
    private boolean useImages;

    private void clearBuffer() {
        if (buffer != null) {
            buffer.setColor(0);
            buffer.fillRect(0, 0, strideWidth, height);
        }
        currentCol = 0;
        // lastCol = -1 makes the next scroll to column 0 count as forward, so column 0 gets drawn.
        lastCol = -1;
        scrollPos = 0;

    }

    private void renderColumn(int sourceCol, int targetSlot) {
        clearColumn(targetSlot);
        // The clip is set to the ring size while drawing and restored to 800 by 480 afterwards.
        Frame.setClipSize(height, strideWidth);
        if (false == useImages)
            loader.drawTextRow(buffer, text, charWidths, height / 2, targetSlot * cellSize, sourceCol, 1, Graphics.TOP | Graphics.HCENTER);
        else {
            Image tile = Image.createImage(height, cellSize);
            Graphics tileGraphics = tile.getGraphics();
            tileGraphics.setColor(0);
            tileGraphics.fillRect(0, 0, height, cellSize);
            loader.drawTextRow(tileGraphics, text, charWidths, height / 2, cellSize / 2, sourceCol, 1, Graphics.HCENTER | Graphics.VCENTER);
            // black pixels become transparent
            int buf[] = new int[height * cellSize];
            tile.getRGB(buf, 0, height, 0, 0, height, cellSize);
            for (int i = 0; i < buf.length; i++)
                if ((buf[i] & 0xffffff) == 0)
                    buf[i] = 0;
            tileImages[targetSlot] = Image.createRGBImage(buf, height, cellSize, true);
        }
        Frame.setClipSize(800, 480);
    }

    private void clearColumn(int slot) {
        if (false == useImages) {
            buffer.setColor(0);
            // Slots count from the right edge: slot 0 clears x from strideWidth - 35 to
            // strideWidth.
            buffer.fillRect(strideWidth - slot * cellSize - cellSize, 0, cellSize, height);
        } else
            tileImages[slot] = null;
    }

    public final void scrollBy(int delta) {
        scrollPos += delta;
        // Below 0 the position clamps to 0; past cellSize * (columnCount + visibleCols), when the
        // text has fully left the view, wrap restarts from 0 through clearBuffer and otherwise
        // clamps: 10 columns give 35 * 23 = 805.
        if (scrollPos < 0)
            if (wrap)
                scrollPos = 0;
            else
                scrollPos = 0;
        else if (scrollPos > cellSize * (columnCount + visibleCols))
            if (wrap) {
                clearBuffer();
            } else
                scrollPos = cellSize * (columnCount + visibleCols);
        int scrolledCols = scrollPos / cellSize; // total			

        // With totalCols 14, scrollPos 500 gives 14 columns passed, slot 0, and 10 pixels into it.
        currentCol = scrolledCols % (totalCols);// position			
        // Going forward, the newest slot gets text column scrolledCols, or is blanked past the
        // end; only one column is drawn per call, so a delta over cellSize skips columns.
        if (scrolledCols > lastCol) {
            if (scrolledCols < columnCount && scrolledCols >= 0)
                renderColumn(scrolledCols, currentCol);
            else
                clearColumn(currentCol);
        } else if (scrolledCols < lastCol)
        {
            // Going back, the slot after currentCol gets column scrolledCols - totalCols + 1, the
            // one coming back in at the other edge, or is blanked when that index lies outside the
            // text.
            if (scrolledCols < (totalCols - 1) || scrolledCols > (columnCount + totalCols))
                clearColumn((currentCol + 1) % (totalCols));
            else
                renderColumn(scrolledCols - totalCols + 1, (currentCol + 1) % (totalCols));
        }

        lastCol = scrolledCols;
    }

    public final void init(String source, int y, int scrollStart, int scrollEnd, int cellHeight, int speed, Frame f, boolean kern, boolean wrap) {
        text = source;
        x = y;
        // Margin, cell width and view width are fixed at 70, 35 and 455 pixels.
        rightMargin = 70;
        cellSize = 35;
        height = cellHeight;
        viewWidth = 455;
        loader = f;
        pendingOffset = 0;
        this.wrap = wrap;
        useImages = false;
        charWidths = loader.measureText(text, height, 0);
        // The first entry from measureText is used as the number of columns.
        columnCount = charWidths[0];
        // (455 + 17) / 35 gives 13 visible columns, so the ring has 14 slots and strideWidth is
        // 490.
        visibleCols = (viewWidth + cellSize / 2) / cellSize;
        totalCols = visibleCols + 1;
        strideWidth = totalCols * cellSize;
        // On a first init buffer is still null, so only the counters reset; the new image is
        // filled black just below.
        clearBuffer();

        if (!useImages) {
            bufferImage = Image.createImage(strideWidth, height);
            buffer = bufferImage.getGraphics();
            buffer.setColor(0);
            buffer.fillRect(0, 0, strideWidth, height);
        } else {
            tileImages = new Image[totalCols];
            for (int i = 0; i < totalCols; ++i)
                clearColumn(i);
        }


    }

    public final void paint(Graphics g) {
        int xOff = scrollPos % cellSize;
        // The view spans 455 pixels ending 70 pixels before x = 480, so its left edge is at -45.
        g.setClip(480 - rightMargin - viewWidth, x, viewWidth, height);
        if (!useImages) {
            // The second copy sits strideWidth to the right of the first, so slots that wrapped
            // past the ring's end show in order.
            g.drawImage(bufferImage, 480 - (rightMargin + viewWidth - currentCol * cellSize - xOff) - strideWidth, x, 0);
            g.drawImage(bufferImage, 480 - (rightMargin + viewWidth - strideWidth - currentCol * cellSize - xOff) - strideWidth, x, 0);
        } else {
            // Slots up to currentCol are placed back from the right edge, and later slots, which
            // hold older columns, one strideWidth further back.
            for (int i = 0; i <= currentCol; ++i) {
                if (tileImages[i] != null)
                    g.drawImage(tileImages[i], x, rightMargin + viewWidth + (i - currentCol) * cellSize - xOff, 0);
            }
            for (int i = currentCol + 1; i < totalCols; ++i) {
                if (tileImages[i] != null)
                    g.drawImage(tileImages[i], x, rightMargin + viewWidth - strideWidth + (i - currentCol) * cellSize - xOff, 0);
            }
        }

    }

}
