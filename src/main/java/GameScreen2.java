import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class GameScreen2 extends GameCanvas
{
	static int actorCount2;
	static int[] boundsScratch = new int[4];
	static int bulletCount2;
	static int[] cameraBoundsBufB = new int[4];
	static GameObject[] carriedItems;
	static boolean clicked;
	static GameScreen currentState;
	static boolean debugDraw;
	static boolean debugFlag;
	static GameObject focusNode;
	static int frameCounter2;
	static int idleFrames;
	static int inputMode;
	static int levelIndex;
	static GameActor[] mapObjects;
	static int[][] pageTable;
	static Vector pendingEvents = new Vector();
	static int rowCount;
	static int scrollX;
	static int scrollY;
	static GameObject[] slotItems;
	static int state;
	static boolean vibrateOn;
	static int mapWidth;
	static int mapHeight;
	static byte[] mapCells;
	static byte[] mapMarks;
	static int addIfAbsent(GameObject[] list, int count, GameObject object)
	{
		if (indexOfObject(list, count, object) == -1)
		{
			list[count++] = object;
		}
		return count;
	}
	static void addToList(GameObject p0) { }
	static int approxDistance(int p0, int p1) { return 0; }
	static int cellTypeAt(int p0, int p1) { return 0; }
	static int clearObjectArray(GameObject[] list, int count)
	{
		for (int i = 0; i < count; i++)
		{
			list[i] = null;
		}
		return 0;
	}
	static int decodeLength(int p0, int p1) { return 0; }
	static void drawBackground(Graphics p0) { }
	static void drawOverlay(Graphics p0, int[] p1) { }
	static void fillTileBuffer(int[] p0, int p1, int p2) { }
	static int findAngleIndex(int p0, int p1, int p2) { return 0; }
	static GameObject findByKey(GameObject[] list, int count, int key)
	{
		for (int i = 0; i < count; i++)
		{
			if (list[i] != null && list[i].index == key)
			{
				return list[i];
			}
		}
		return null;
	}
	static GameObject findNearestObject(Vector p0, int p1, GameObject p2) { return null; }
	static Vector findObjectsInBounds(int[] p0) { return null; }
	static GameObject getObject(int p0) { return null; }
	/**
	 * Rectangles are {left, top, right, bottom}; the right and bottom edges are outside.
	 */
	static boolean inRect(int x, int y, int[] rect)
	{
		return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
	}
	static int indexOfObject(GameObject[] list, int count, GameObject object)
	{
		for (int i = 0; i < count; i++)
		{
			if (list[i] == object)
			{
				return i;
			}
		}
		return -1;
	}
	static void insertSprite(GameObject p0) { }
	static boolean isCursorSet(int p0) { return false; }
	static boolean isGreater(FadingObject p0, FadingObject p1) { return false; }
	static boolean isKeyHeld(int p0) { return false; }
	static boolean isOnScreen(int[] p0) { return false; }
	static boolean labelText2(int p0, int p1) { return false; }
	static void loadSection(int p0, boolean p1) { }
	static int lookupTable(int p0, int p1) { return 0; }
	static int normalizeAngle(int p0, int p1, int p2) { return 0; }
	static boolean overlapsVisible(int[] p0) { return false; }
	static void playEffect(int p0) { }
	static boolean rectsOverlap(int[] a, int[] b)
	{
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
	static void removeMapObject(GameObject p0) { }
	/**
	 * Keeps the order of the entries after index; returns the new count.
	 */
	static int removeObjectAt(GameObject[] list, int count, int index)
	{
		System.arraycopy(list, index + 1, list, index, count - index - 1);
		list[--count] = null;
		return count;
	}
	static void resetTimer() { }
	static boolean resolveFlag(boolean p0, int p1) { return false; }
	static int scaledOffset(int p0, int p1, int p2) { return 0; }
	static void selectUnit(Unit p0, boolean p1, int p2) { }
	static int setPackFlag(int p0) { return 0; }
	static void showMessage(int p0) { }
	static GameActor spriteAt(int p0) { return null; }
	static void updateHud() { }

	static Frame itemTable;
	static Frame[] messageBoxes;
	static Frame[][] spriteSheets;
	static int sumFrameSizes(Frame p0, int p1) { return 0; }

	static int bossCount;
	static boolean canContinue;
	static int countdown;
	static boolean eventTriggered;
	static boolean extraSpawnsEnabled;
	static boolean hasTarget;
	static boolean highlightFlag;
	static boolean inMenu;
	static int itemCount2;
	static Task[] itemList;
	static int lives;
	static int mapOffsetY;
	static int maxRadius;
	static int money;
	static int offsetY;
	static int[] pageCounters = new int[4];
	static Vector queuedEvents = new Vector();
	static boolean randomSpawnsEnabled;
	static Vector recentEvents = new Vector();
	static boolean refreshFlag;
	static boolean rewardActive;
	static int rewardTimer;
	static GameObject rootNode;
	static int selectedRow;
	static boolean taskStarted;
	static boolean turnEnded;
	static Task[] uiSlots = new Task[3];
	static int volume;
	static void applyNodeFlag(GameObject p0, int p1, boolean p2) { }
	static void changeScreen(int p0, int p1, int p2) { }
	static GameObject cloneObject(GameObject p0) { return null; }
	static GameActor createNode(int p0) { return null; }
	static boolean dialogBox2() { return false; }
	static GameActor findSpriteInList(int p0, int p1) { return null; }
	static GameActor getSpriteByType(int p0) { return null; }
	static void initLabels() { }
	static boolean isFinished() { return false; }
	static boolean isInInventory(GameObject p0) { return false; }
	static boolean isTriggerEnabled() { return false; }
	static int lookupSlot(int p0) { return 0; }
	static GameActor placeSprite(int p0, int p1, int p2) { return null; }
	static void refreshSprite(Animation p0) { }
	static void reset() { }
	static void resetCounters() { }
	static void setCountdown(int p0, int p1, boolean p2) { }
	static void setObjectFlag(GameActor p0, int p1) { }
	static void setSelected(int p0, boolean p1) { }
	static Unit spawnDialog(int p0, int p1) { return null; }
	static void tickCountdown() { }

	static int creditsPage;
	static boolean loadRequest;
	static int loopCount;
	static int menuSelection;
	static boolean paused3;
	static void enterState(int p0) { }
	static void openMenuOne(int p0) { }
	static void openMenuThree(int p0) { }
	static void setScreenState(int p0) { }
	static void setState(int p0) { }

	GameScreen2(Object midlet, Object display)
	{
		super(midlet, display);
		// The host shows the canvas asynchronously; a second setCurrent before the first is done
		// makes it hide the canvas again, so the frame loop starts only once it is shown.
		for (int i = 0; i < 200 && !isShown(); i++)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	void tick()
	{
		if (!tickScreen(GameCanvas.currentGraphics))
		{
			tickPlay(GameCanvas.currentGraphics);
		}
	}

	/**
	 * One frame of the screens beyond play (menus, credits, level end); false while in play.
	 */
	static boolean tickScreen(Graphics g)
	{
		return false;
	}

	/**
	 * One frame of play: updates, camera, painting and HUD.
	 */
	static void tickPlay(Graphics g)
	{
	}
}
