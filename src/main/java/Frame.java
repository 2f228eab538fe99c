import javax.microedition.lcdui.Graphics;

class Frame
{
	static int[] allocLineBuffer(int[] p0, int p1, int p2) { return null; }
	void drawFrame(Graphics p0, int p1, int p2, int p3, int p4) { }
	void drawText(Graphics p0, String p1, int p2, int p3, int p4) { }
	void drawTextRow(Graphics p0, String p1, short[] p2, int p3, int p4, int p5, int p6, int p7) { }
	void fillBounds(int p0, int p1, int p2, int[] p3, int p4) { }
	void fillBounds(int p0, int p1, int p2, int[] p3, int p4, boolean p5) { }
	void fillBounds(int[] p0, int p1, int p2, int p3, int p4, int p5) { }
	int getFrameValue(int p0, int p1, int p2) { return 0; }
	int getOffsetX(int p0, int p1) { return 0; }
	int getOffsetY(int p0, int p1) { return 0; }
	int getPartCount(int p0) { return 0; }
	static int height = 800;
	short[] measureText(String p0, int p1, int p2) { return null; }
	int moduleKind(int p0) { return 0; }
	byte[] moduleSlots;
	static int[] obtainBuffer(int[] p0) { return null; }
	void paint(Graphics p0, int p1, int p2, int p3, int p4) { }
	void paintFrame(Graphics p0, int p1, int p2, int p3, int p4) { }
	static int[] pixelBuffer;
	void readFrameBox(int p0, int p1, int[] p2, int p3) { }
	void readFrameBoxAt(int[] p0, int p1, int p2, int p3, int p4) { }
	static void setClipSize(int p0, int p1) { }
	void setMode(int p0) { }
	void setVariant(int p0) { }
	static int[] transformRgb(int[] p0, int p1, int p2, int p3) { return null; }
	static int width = 480;
}
