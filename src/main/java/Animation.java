class Animation
{
	Frame frame;

	Animation(Frame frame, int x, int y)
	{
		this.frame = frame;
	}

	void advanceTime(int p0) { }
	static void drawAt(int p0, Frame p1, int p2, int p3, int p4, int p5) { }
	void drawNow() { }
	int drawX;
	int drawY;
	int flags;
	Frame getFrame() { return null; }
	int getFrameCount() { return 0; }
	int getFrameId() { return 0; }
	int getIndex() { return 0; }
	int getLayer() { return 0; }
	boolean isDone() { return false; }
	static void pause() { }
	void play(int p0, int p1, boolean p2) { }
	void setCurrentFrame(int p0, int p1) { }
	void setPosition(int p0, int p1) { }
	void setSequence(int p0, int p1) { }
	void setStateValue(int p0, int p1) { }
}
