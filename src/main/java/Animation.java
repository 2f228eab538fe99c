/**
 * Plays the animations of a Frame: steps through their frames by tick durations and draws the
 * current one at drawX, drawY (game pixels relative to the camera).
 */
class Animation
{
	Frame frame;
	int drawX;
	int drawY;
	/** Bit 1 mirrors x, bit 2 mirrors y. */
	int flags;
	private int animation = -1;
	private int step;
	private int ticks;
	private boolean done;

	Animation(Frame frame, int x, int y)
	{
		this.frame = frame;
		setPosition(x, y);
	}

	/**
	 * Animations advance only by game ticks, and GameCanvas runs none while paused, so nothing
	 * has to be held here.
	 */
	static void pause()
	{
	}

	static void drawAt(int layer, Frame frame, int frameId, int x, int y, int flags)
	{
		// The screen is the only layer (0).
		frame.drawFrame(GameCanvas.currentGraphics, frameId, x, y, flags);
	}

	/**
	 * Starts an animation (-1 for none) at a step (-1 for the first). The running animation goes
	 * on untouched when it is asked for again, unless restart is set.
	 */
	void play(int id, int firstStep, boolean restart)
	{
		if (restart || id != animation)
		{
			animation = id;
			step = firstStep < 0 ? 0 : firstStep;
			ticks = 0;
			done = false;
		}
	}

	void setSequence(int id, int firstStep)
	{
		play(id, firstStep, true);
	}

	void setCurrentFrame(int id, int firstStep)
	{
		play(id, firstStep, true);
	}

	void setStateValue(int id, int firstStep)
	{
		play(id, firstStep, true);
	}

	/**
	 * A looping animation wraps to its first step; any other stops on its last and is done.
	 */
	void advanceTime(int elapsed)
	{
		if (animation < 0 || done)
		{
			return;
		}
		ticks += elapsed;
		int first = frame.animationStarts[animation];
		int duration;
		while (ticks >= (duration = frame.steps[(first + step) * 5 + 1]))
		{
			ticks -= duration;
			if (first + step + 1 < frame.animationStarts[animation + 1])
			{
				step++;
			}
			else if (frame.loops[animation] != 0)
			{
				step = 0;
			}
			else
			{
				done = true;
				return;
			}
		}
	}

	void drawNow()
	{
		if (animation < 0)
		{
			return;
		}
		int x = frame.getOffsetX(animation, step);
		int y = frame.getOffsetY(animation, step);
		drawAt(0, frame, getFrameId(), drawX + ((flags & 1) != 0 ? -x : x), drawY + ((flags & 2) != 0 ? -y : y),
				frame.getFrameValue(animation, step, flags));
	}

	void setPosition(int x, int y)
	{
		drawX = x;
		drawY = y;
	}

	/**
	 * The animation playing, or -1.
	 */
	int getAnimation()
	{
		return animation;
	}

	/**
	 * The step of the animation shown now.
	 */
	int getStep()
	{
		return step;
	}

	/**
	 * The frame of the sheet shown now, or -1 with no animation.
	 */
	int getFrameId()
	{
		return animation < 0 ? -1 : frame.steps[(frame.animationStarts[animation] + step) * 5];
	}

	/**
	 * Number of animations in the sheet.
	 */
	int getAnimationCount()
	{
		return frame.animationStarts.length - 1;
	}

	Frame getFrame()
	{
		return frame;
	}

	boolean isDone()
	{
		return done;
	}
}
