import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class GameScreen2 extends GameCanvas
{
	static int actorCount2;
	static int addIfAbsent(GameObject[] p0, int p1, GameObject p2) { return 0; }
	static void addToList(GameObject p0) { }
	static void applyNodeFlag(GameObject p0, int p1, boolean p2) { }
	static int approxDistance(int p0, int p1) { return 0; }
	static int bossCount;
	static int[] boundsScratch;
	static int bulletCount2;
	static int[] cameraBoundsBufB;
	static boolean canContinue;
	static GameObject[] carriedItems;
	static int cellTypeAt(int p0, int p1) { return 0; }
	static void changeScreen(int p0, int p1, int p2) { }
	static int clearObjectArray(GameObject[] p0, int p1) { return 0; }
	static boolean clicked;
	static GameObject cloneObject(GameObject p0) { return null; }
	static int countdown;
	static GameActor createNode(int p0) { return null; }
	static int creditsPage;
	static GameScreen currentState;
	static boolean debugDraw;
	static boolean debugFlag;
	static int decodeLength(int p0, int p1) { return 0; }
	static boolean dialogBox2() { return false; }
	static void drawBackground(Graphics p0) { }
	static void drawOverlay(Graphics p0, int[] p1) { }
	static void enterState(int p0) { }
	static boolean eventTriggered;
	static boolean extraSpawnsEnabled;
	static void fillTileBuffer(int[] p0, int p1, int p2) { }
	static int findAngleIndex(int p0, int p1, int p2) { return 0; }
	static GameObject findByKey(GameObject[] p0, int p1, int p2) { return null; }
	static GameObject findNearestObject(Vector p0, int p1, GameObject p2) { return null; }
	static Vector findObjectsInBounds(int[] p0) { return null; }
	static GameActor findSpriteInList(int p0, int p1) { return null; }
	static GameObject focusNode;
	static int frameCounter2;
	static GameObject getObject(int p0) { return null; }
	static GameActor getSpriteByType(int p0) { return null; }
	static boolean hasTarget;
	static boolean highlightFlag;
	static int idleFrames;
	static int indexOfObject(GameObject[] p0, int p1, GameObject p2) { return 0; }
	static void initLabels() { }
	static boolean inMenu;
	static int inputMode;
	static boolean inRect(int p0, int p1, int[] p2) { return false; }
	static void insertSprite(GameObject p0) { }
	static boolean isCursorSet(int p0) { return false; }
	static boolean isFinished() { return false; }
	static boolean isGreater(FadingObject p0, FadingObject p1) { return false; }
	static boolean isInInventory(GameObject p0) { return false; }
	static boolean isKeyHeld(int p0) { return false; }
	static boolean isOnScreen(int[] p0) { return false; }
	static boolean isTriggerEnabled() { return false; }
	static int itemCount2;
	static Task[] itemList;
	static Frame itemTable;
	static boolean labelText2(int p0, int p1) { return false; }
	static int levelIndex;
	static int lives;
	static boolean loadRequest;
	static void loadSection(int p0, boolean p1) { }
	static int lookupSlot(int p0) { return 0; }
	static int lookupTable(int p0, int p1) { return 0; }
	static int loopCount;
	static GameActor[] mapObjects;
	static int mapOffsetY;
	static int maxRadius;
	static int menuSelection;
	static Frame[] messageBoxes;
	static int money;
	static int normalizeAngle(int p0, int p1, int p2) { return 0; }
	static int offsetY;
	static void openMenuOne(int p0) { }
	static void openMenuThree(int p0) { }
	static boolean overlapsVisible(int[] p0) { return false; }
	static int[] pageCounters;
	static int[][] pageTable;
	static boolean paused3;
	static Vector pendingEvents;
	static GameActor placeSprite(int p0, int p1, int p2) { return null; }
	static void playEffect(int p0) { }
	static Vector queuedEvents;
	static boolean randomSpawnsEnabled;
	static Vector recentEvents;
	static boolean rectsOverlap(int[] p0, int[] p1) { return false; }
	static boolean refreshFlag;
	static void refreshSprite(Animation p0) { }
	static void removeMapObject(GameObject p0) { }
	static int removeObjectAt(GameObject[] p0, int p1, int p2) { return 0; }
	static void reset() { }
	static void resetCounters() { }
	static void resetTimer() { }
	static boolean resolveFlag(boolean p0, int p1) { return false; }
	static boolean rewardActive;
	static int rewardTimer;
	static GameObject rootNode;
	static int rowCount;
	static int scaledOffset(int p0, int p1, int p2) { return 0; }
	static int scrollX;
	static int scrollY;
	static int selectedRow;
	static void selectUnit(Unit p0, boolean p1, int p2) { }
	static void setCountdown(int p0, int p1, boolean p2) { }
	static void setObjectFlag(GameActor p0, int p1) { }
	static int setPackFlag(int p0) { return 0; }
	static void setScreenState(int p0) { }
	static void setSelected(int p0, boolean p1) { }
	static void setState(int p0) { }
	static void showMessage(int p0) { }
	static GameObject[] slotItems;
	static Unit spawnDialog(int p0, int p1) { return null; }
	static GameActor spriteAt(int p0) { return null; }
	static Frame[][] spriteSheets;
	static int state;
	static int sumFrameSizes(Frame p0, int p1) { return 0; }
	static boolean taskStarted;
	static void tickCountdown() { }
	static boolean turnEnded;
	static Task[] uiSlots;
	static void updateHud() { }
	static boolean vibrateOn;
	static int volume;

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
	}
}
