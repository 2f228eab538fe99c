/*
 * Holds a menu entry's hit rectangle and draws it from a Frame, using the next frame index for its
 * highlighted look and optionally centring a text label from its string id in shared message box
 * 1. contains does the hit test; the rectangle may differ from the draw anchor kept in baseX and
 * baseY.
 */
import javax.microedition.lcdui.Graphics;

final class MenuItem {
    public int left, top, width, height;
    public int iconId, frame;
    public boolean highlighted;
    private int baseX, baseY;

    MenuItem(int x, int y, int w, int h, int strId) {
        left = x;  
        top = y;   
        height = h;         
        width = w;
        iconId = strId;
        // With frame -1 draw does nothing, so this item only serves hit tests.
        frame = -1;
        highlighted = false;
    }

    MenuItem(Frame f, int x, int y, int idx, int strId) {
        int rc[] = new int[4];
        // A frame with parts gives its first box as an offset and size from x, y; otherwise
        // readFrameBoxAt gives absolute corners, turned here into width and height.
        if (f.getPartCount(idx) > 0) {
            f.readFrameBox(idx, 0, rc, 0);
            left = x + rc[0];
            top = y + rc[1];
            width = rc[2];
            height = rc[3];
        } else {
            f.readFrameBoxAt(rc, idx, x, y, 0);
            left = rc[0];
            top = rc[1];
            width = rc[2] - rc[0];
            height = rc[3] - rc[1];
        }
        baseX = x;
        baseY = y;

        frame = idx;
        iconId = strId;
        highlighted = false;
    }

    public final void draw(Graphics g, Frame cacheFrame, boolean showdesc) {
        if (cacheFrame == null)
            return;
        if (frame == -1)
            return;
        
        // the highlighted look is the next frame
        if(!highlighted)
        	cacheFrame.drawFrame(g, frame, baseX, baseY, 0);
        else
        {
        	cacheFrame.drawFrame(g, frame + 1, baseX, baseY, 0);
        }
        if(showdesc)
        {
        	// The message box is shared, so its mode is reset to 0 on every draw before a
        	// highlighted item sets 1.
        	GameScreen2.messageBoxes[1].setMode(0);
        	if(highlighted )
        		GameScreen2.messageBoxes[1].setMode(1);
        	GameScreen2.messageBoxes[1].drawText(g, GameScreen2.getString(iconId), baseX, baseY,Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final boolean contains(int cursorX, int cursorY) {
        // The edges do not count: with left = 10 and width = 20, only x from 11 to 29 hits.
        return cursorX > left && cursorX < left + width && cursorY > top && cursorY < top + height;
    }

}
