import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

final class GameScreen2 extends GameCanvas
{
	static int mapObjectCount;
	static int[] boundsScratch = new int[4];
	static int otherObjectCount;
	static int[] cameraBoundsBufB = new int[4];
	static GameObject[] otherObjects;
	static boolean clicked;
	static GameScreen player;
	static boolean debugDraw;
	static boolean debugFlag;
	static GameObject focusNode;
	static int playFrameCount;
	static int idleFrames;
	static int inputMode;
	static int levelIndex;
	static GameActor[] mapObjects;
	static int[][] pageTable;
	static Vector paintOrder = new Vector();
	static int sectionObjectCount;
	static int scrollX;
	static int scrollY;
	static GameObject[] sectionObjects;
	static int state;
	static boolean vibrateOn;
	static int mapWidth;
	static int mapHeight;
	static byte[] mapCells;
	static byte[] mapMarks;
	/**
	 * Map cells are 40 units square; positions are 8.8 fixed point.
	 */
	private static final int CELL = 40;
	/**
	 * Frames a message stays up, about three seconds.
	 */
	private static final int MESSAGE_FRAMES = 48;
	private static final int HUD_HEIGHT = 48;
	/**
	 * Objects that activate() listed; the frame loop updates them while they keep state 0x400.
	 */
	private static GameObject[] activeObjects = new GameObject[32];
	private static int activeCount;
	private static String message;
	private static int messageTimer;
	private static String[] hudLines = new String[2];
	private static boolean pointerClick;
	static int addIfAbsent(GameObject[] list, int count, GameObject object)
	{
		if (indexOfObject(list, count, object) == -1)
		{
			list[count++] = object;
		}
		return count;
	}
	/**
	 * Lists an activated object for the frame loop; sprites also join the paint order.
	 */
	static void addToList(GameObject object)
	{
		if (activeCount == activeObjects.length)
		{
			GameObject[] grown = new GameObject[activeCount * 2];
			System.arraycopy(activeObjects, 0, grown, 0, activeCount);
			activeObjects = grown;
		}
		activeCount = addIfAbsent(activeObjects, activeCount, object);
		if (object instanceof FadingObject)
		{
			insertSprite(object);
		}
	}
	/**
	 * Octagonal estimate of the length of (dx, dy): the longer side plus 3/8 of the shorter.
	 */
	static int approxDistance(int dx, int dy)
	{
		dx = Math.abs(dx);
		dy = Math.abs(dy);
		return dx > dy ? dx + (dy * 3 >> 3) : dy + (dx * 3 >> 3);
	}
	/**
	 * Type of a map cell; outside the map reads as wall. 20 and 21 block movement.
	 */
	static int cellTypeAt(int cellX, int cellY)
	{
		return isInMap(cellX, cellY) ? mapCells[cellY * mapWidth + cellX] : 20;
	}
	private static boolean isInMap(int cellX, int cellY)
	{
		return mapCells != null && cellX >= 0 && cellY >= 0 && cellX < mapWidth && cellY < mapHeight;
	}
	static int clearObjectArray(GameObject[] list, int count)
	{
		for (int i = 0; i < count; i++)
		{
			list[i] = null;
		}
		return 0;
	}
	/**
	 * Value of a map cell for what moves onto it (FadingObject.setPosition hands it on with event
	 * 33): its mark (cellMarkAt, 17 = a built cell), whose top two bits FadingObject keeps as the
	 * shade, so the level's marks leave every cell unshaded; 255 off the map.
	 */
	static int cellValueAt(int cellX, int cellY)
	{
		return isInMap(cellX, cellY) ? cellMarkAt(cellX, cellY) : 255;
	}
	/**
	 * Restores the full-screen clip after a partial repaint.
	 */
	static void restoreFullClip(Graphics g)
	{
		setClipMirrored(g, 0, 0, getScreenWidth(), getScreenHeight());
	}
	/**
	 * Outlines a tall object's box (8.8 world rectangle) when debugDraw is on.
	 */
	static void drawDebugBox(Graphics g, int[] rect)
	{
		if (debugDraw)
		{
			int left = rect[0] - scrollX >> 8;
			int top = rect[1] - scrollY >> 8;
			int right = rect[2] - scrollX >> 8;
			int bottom = rect[3] - scrollY >> 8;
			g.setColor(0xFFFF00);
			drawLineAt(g, left, top, right, top);
			drawLineAt(g, right, top, right, bottom);
			drawLineAt(g, right, bottom, left, bottom);
			drawLineAt(g, left, bottom, left, top);
		}
	}
	/**
	 * Sets every map cell the 8.8 rectangle covers to cellType: layer 1 is the cell types
	 * (cellTypeAt, 20 and 21 block), any other layer the marks (cellMarkAt).
	 */
	static void fillMapCells(int[] rect, int cellType, int layer)
	{
		byte[] cells = layer == 1 ? mapCells : mapMarks;
		int left = Math.max(0, (rect[0] >> 8) / CELL);
		int top = Math.max(0, (rect[1] >> 8) / CELL);
		int right = Math.min(mapWidth - 1, ((rect[2] >> 8) - 1) / CELL);
		int bottom = Math.min(mapHeight - 1, ((rect[3] >> 8) - 1) / CELL);
		for (int cellY = top; cellY <= bottom; cellY++)
		{
			for (int cellX = left; cellX <= right; cellX++)
			{
				cells[cellY * mapWidth + cellX] = (byte) cellType;
			}
		}
	}
	/**
	 * The y part of a step of length along direction degrees (0 = +x, 90 = +y), added to base.
	 */
	static int stepY(int base, int degrees, int length)
	{
		return base + (int) ((long) length * sine(degreesToFixed(degrees) & fullCircle - 1) >> 12);
	}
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
	/**
	 * The element of objects from index start on that lies nearest to origin, or null.
	 */
	static GameObject findNearestObject(Vector objects, int start, GameObject origin)
	{
		GameObject nearest = null;
		int nearestDistance = Integer.MAX_VALUE;
		for (int i = start; i < objects.size(); i++)
		{
			GameObject object = (GameObject) objects.elementAt(i);
			int distance = GameObject.distanceBetween(origin, object);
			if (distance < nearestDistance)
			{
				nearest = object;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
	/**
	 * The section's sprite objects (placed markers and actors) whose position lies in the 8.8
	 * rectangle.
	 */
	static Vector findObjectsInBounds(int[] rect)
	{
		Vector found = new Vector();
		for (int i = 0; i < sectionObjectCount; i++)
		{
			if (sectionObjects[i] instanceof FadingObject && inRect(sectionObjects[i].x, sectionObjects[i].y, rect))
			{
				found.addElement(sectionObjects[i]);
			}
		}
		return found;
	}
	/**
	 * An object of the section, or an active one made later, by its id.
	 */
	static GameObject getObject(int id)
	{
		GameObject object = findByKey(sectionObjects, sectionObjectCount, id);
		return object != null ? object : findByKey(activeObjects, activeCount, id);
	}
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
	/**
	 * Puts a sprite into the paint order (paintOrder), before the first sprite drawn in front
	 * of it.
	 */
	static void insertSprite(GameObject object)
	{
		if (!paintOrder.contains(object))
		{
			int i = 0;
			while (i < paintOrder.size() && !isBehind((FadingObject) object, (FadingObject) paintOrder.elementAt(i)))
			{
				i++;
			}
			paintOrder.insertElementAt(object, i);
		}
	}
	/**
	 * Game key of an action id: 11, the fire action, is the fire key 5; other ids are game keys
	 * (17 '#', 19 the right soft key).
	 */
	private static int actionKey(int action)
	{
		return action == 11 ? 5 : action;
	}
	/**
	 * True in the frame the action's key went down.
	 */
	static boolean isActionPressed(int action)
	{
		return isJustPressed(actionKey(action));
	}
	/**
	 * True while sprite b is drawn in front of sprite a: it stands lower on the view.
	 */
	static boolean isBehind(FadingObject a, FadingObject b)
	{
		return b.y > a.y;
	}
	/**
	 * True while the action's key is down.
	 */
	static boolean isActionHeld(int action)
	{
		return isPressed(actionKey(action));
	}
	/**
	 * True when the 8.8 rectangle shows in the camera view.
	 */
	static boolean isOnScreen(int[] rect)
	{
		return rectsOverlap(rect, cameraBoundsBufB);
	}
	/**
	 * True when an 8.8 position is off the map or on a built cell.
	 */
	static boolean isBlockedAt(int x, int y)
	{
		int cellX = (x >> 8) / CELL;
		int cellY = (y >> 8) / CELL;
		return x < 0 || y < 0 || !isInMap(cellX, cellY) || cellMarkAt(cellX, cellY) != 0;
	}
	/**
	 * Builds one section of the level: the rows of the objects block whose section column is
	 * section, in table order (see the level format in README), each with its props, flags,
	 * sprite (refresh) and started (activate); the player enters before the others start. The
	 * previous section's objects leave the lists.
	 */
	static void loadSection(int section, boolean saveProgress)
	{
		loadPack(LevelTables.resourcePathsA[0]);
		short[][] rows = (short[][]) readObject(LevelTables.pairIndexTable[0][1]);
		releaseResources();
		int count = 0;
		int sections = 0;
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i][3] == section)
			{
				count++;
			}
			sections = Math.max(sections, rows[i][3] + 1);
		}
		if (sectionObjects != null)
		{
			keepSection();
		}
		if (player != null)
		{
			// The section builds a new player; its counts and props[5] carry over (restoreState).
			GameScreen.savedCounts = player.actionCounts;
			GameScreen.defaultHealth = player.props[5];
		}
		activeCount = clearObjectArray(activeObjects, activeCount);
		paintOrder.removeAllElements();
		sectionObjects = new GameObject[count];
		taskList = new Task[count];
		mapObjects = new GameActor[count];
		otherObjects = new GameObject[count];
		// Spawners hand their units over here when they stop (ZoneSpawner.onStop), 15 at most each.
		ZoneSpawner.units = new GameObject[15 * count];
		ZoneSpawner.unitCount = 0;
		sectionObjectCount = 0;
		taskCount = 0;
		mapObjectCount = 0;
		otherObjectCount = 0;
		GameScreen newPlayer = null;
		for (int i = 0; i < rows.length; i++)
		{
			short[] row = rows[i];
			if (row[3] != section)
			{
				continue;
			}
			GameObject object = createObject(row[0]);
			object.kind = row[1];
			object.index = row[2];
			object.x = row[4] << 8;
			object.y = row[5] << 8;
			object.props = new short[30];
			System.arraycopy(row, 6, object.props, 0, row.length - 6);
			object.loadFlags();
			sectionObjects[sectionObjectCount++] = object;
			if (object instanceof Task)
			{
				taskList[taskCount++] = (Task) object;
			}
			else if (object instanceof GameActor)
			{
				mapObjects[mapObjectCount++] = (GameActor) object;
				if (object instanceof GameScreen)
				{
					newPlayer = (GameScreen) object;
				}
			}
			else
			{
				otherObjects[otherObjectCount++] = object;
			}
		}
		for (int i = 0; i < sectionObjectCount; i++)
		{
			sectionObjects[i].refresh();
		}
		if (newPlayer != null)
		{
			newPlayer.enter();
			if (GameScreen.savedCounts != null)
			{
				newPlayer.restoreState();
			}
		}
		for (int i = 0; i < sectionObjectCount; i++)
		{
			// A task starts on activate (event 6 runs Task.onActivate), so tasks wait for their board.
			if (!(sectionObjects[i] instanceof Task))
			{
				sectionObjects[i].activate();
			}
		}
		levelIndex = section;
		if (pageTable == null)
		{
			pageTable = new int[sections][4];
		}
		restoreSection();
		restartTasks();
		updateCamera();
		if (saveProgress)
		{
			saveProgress();
		}
	}
	/**
	 * Class column of the level's object rows: 0 GameObject, 1 ZoneSpawner, 2 Task,
	 * 3 FadingObject, 4 GameActor, 5 Unit, 6 GameScreen (the player).
	 */
	private static GameObject createObject(int objectClass)
	{
		switch (objectClass)
		{
		case 1:
			return new ZoneSpawner();
		case 2:
			return new Task();
		case 3:
			return new FadingObject();
		case 4:
			return new GameActor();
		case 5:
			return new Unit();
		case 6:
			return new GameScreen();
		default:
			return new GameObject();
		}
	}
	/**
	 * Reads the level's map, block pairIndexTable[0][0] of pack resourcePathsA[0]: byte arrays
	 * {width, height}, the cell types and the marks, one byte per cell, row by row.
	 */
	private static void loadMap()
	{
		loadPack(LevelTables.resourcePathsA[0]);
		byte[][] map = (byte[][]) readObject(LevelTables.pairIndexTable[0][0]);
		releaseResources();
		mapWidth = map[0][0];
		mapHeight = map[0][1];
		mapCells = map[1];
		mapMarks = map[2];
	}
	/**
	 * The marks layer of the map (17 = a built cell); 0 off the map.
	 */
	static int cellMarkAt(int cellX, int cellY)
	{
		return isInMap(cellX, cellY) ? mapMarks[cellY * mapWidth + cellX] : 0;
	}
	/**
	 * Wraps angle into low..high - 1.
	 */
	static int normalizeAngle(int angle, int low, int high)
	{
		int range = high - low;
		return ((angle - low) % range + range) % range + low;
	}
	/**
	 * Same as isOnScreen: the 8.8 rectangle overlaps the camera view.
	 */
	static boolean overlapsVisible(int[] rect)
	{
		return isOnScreen(rect);
	}
	/**
	 * The game ships no sound, so effects play nothing.
	 */
	static void playEffect(int effectId)
	{
	}
	static boolean rectsOverlap(int[] a, int[] b)
	{
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
	/**
	 * Takes a released temporary actor (state 0x4000) off the map lists.
	 */
	static void removeMapObject(GameObject object)
	{
		int index = indexOfObject(mapObjects, mapObjectCount, object);
		if (index != -1)
		{
			mapObjectCount = removeObjectAt(mapObjects, mapObjectCount, index);
		}
		paintOrder.removeElement(object);
	}
	/**
	 * Keeps the order of the entries after index; returns the new count.
	 */
	static int removeObjectAt(GameObject[] list, int count, int index)
	{
		System.arraycopy(list, index + 1, list, index, count - index - 1);
		list[--count] = null;
		return count;
	}
	/**
	 * Stops the play timers: the message on screen and the idle count.
	 */
	static void resetTimer()
	{
		messageTimer = 0;
		idleFrames = 0;
	}
	/**
	 * A pointer click or the press of the given game key.
	 */
	static boolean resolveFlag(boolean clicked, int gameKey)
	{
		return clicked || isJustPressed(gameKey);
	}
	/**
	 * The x part of a step of length along direction degrees (0 = +x, 90 = +y), added to base.
	 */
	static int stepX(int base, int degrees, int length)
	{
		return base + (int) ((long) length * cosine(degreesToFixed(degrees) & fullCircle - 1) >> 12);
	}
	/**
	 * Gives the HUD and the focus to a unit; mode becomes the input mode.
	 */
	static void selectUnit(Unit unit, boolean focus, int mode)
	{
		focusNode = focus ? unit : null;
		inputMode = mode;
	}
	/**
	 * Direction of the held direction keys in degrees (0 right, 90 down, diagonals for two
	 * keys), or -1. keyMask bits 0..3 allow up, down, left and right (game keys 1..4).
	 */
	static int heldDirection(int keyMask)
	{
		int dx = 0;
		int dy = 0;
		if ((keyMask & 1) != 0 && isPressed(1))
		{
			dy--;
		}
		if ((keyMask & 2) != 0 && isPressed(2))
		{
			dy++;
		}
		if ((keyMask & 4) != 0 && isPressed(3))
		{
			dx--;
		}
		if ((keyMask & 8) != 0 && isPressed(4))
		{
			dx++;
		}
		return DIRECTIONS[(dy + 1) * 3 + dx + 1];
	}
	private static final int[] DIRECTIONS = { 225, 270, 315, 180, -1, 0, 135, 90, 45 };
	/**
	 * Shows a string of the string table over play for a few seconds.
	 */
	static void showMessage(int stringId)
	{
		message = getString(stringId);
		messageTimer = MESSAGE_FRAMES;
	}
	/**
	 * The actor of the section with that id, or null.
	 */
	static GameActor mapObjectById(int id)
	{
		return (GameActor) findByKey(mapObjects, mapObjectCount, id);
	}
	/**
	 * Rebuilds the HUD text: money (with the reward label while rewardActive), score and health,
	 * then the player's counts 2..8 (labels are strings 0..2 and 3..9).
	 */
	static void updateHud()
	{
		StringBuffer text = new StringBuffer();
		text.append(getString(0)).append(' ').append(money);
		if (rewardActive)
		{
			text.append(' ').append(Task.label);
		}
		text.append("    ").append(getString(1)).append(' ').append(GameScreen.score);
		StringBuffer counts = new StringBuffer();
		if (player != null)
		{
			text.append("    ").append(getString(2)).append(' ').append(player.health).append('/').append(player.maxHealth);
			for (int i = 2; i <= 8; i++)
			{
				counts.append(getString(i + 1)).append(' ').append(player.getCount(i)).append("   ");
			}
		}
		hudLines[0] = text.toString();
		hudLines[1] = counts.toString();
	}

	static GroupRenderer itemTable;
	static Frame[] messageBoxes;
	static Frame[][] spriteSheets;
	/**
	 * Index of the first step of an animation among all steps of the sheet: the step counts of
	 * the animations before it, added up.
	 */
	static int firstStepIndex(Frame frame, int animation)
	{
		return frame.animationStarts[animation];
	}

	static int bossCount;
	static boolean canContinue;
	static int countdown;
	static boolean eventTriggered;
	static boolean extraSpawnsEnabled;
	static boolean markerShown;
	static boolean rewardEarned;
	static boolean inMenu;
	static int taskCount;
	static Task[] taskList;
	static int markerY;
	static int markerX;
	static int countdownLength;
	static int money;
	static int offsetY;
	static int[] pageCounters = new int[4];
	static Vector taskActors = new Vector();
	static boolean randomSpawnsEnabled;
	static Vector offeredTasks = new Vector();
	static boolean refreshFlag;
	static boolean rewardActive;
	static int rewardTimer;
	static GameObject rootNode;
	static int selectedRow;
	static boolean taskStarted;
	static boolean turnEnded;
	static Task[] taskSlots = new Task[3];
	static int volume;
	/**
	 * Sets or clears a state flag on the node with the event it raises. On a sprite object flag 8
	 * (hidden) comes and goes through a fade: out, then hidden; or shown, then in.
	 */
	static void applyNodeFlag(GameObject node, int flag, boolean add)
	{
		if (node instanceof FadingObject && flag == 8)
		{
			FadingObject.addEffect(node.index, add ? 2 : 1);
		}
		else if (node != null)
		{
			node.setFlagState(flag, add);
		}
	}
	/**
	 * The tasks' root node is the section's first plain sprite object (not an actor).
	 */
	private static void findRootNode()
	{
		rootNode = null;
		for (int i = 0; i < sectionObjectCount && rootNode == null; i++)
		{
			if (sectionObjects[i] instanceof FadingObject && !(sectionObjects[i] instanceof GameActor))
			{
				rootNode = sectionObjects[i];
			}
		}
	}
	/**
	 * Steps from one task to the next: the old one is dismissed, the next one's section is loaded
	 * and the next task is offered (event 1000); offers wait in offeredTasks until a task starts.
	 */
	static void changeScreen(int fromTask, int section, int toTask)
	{
		Task.deactivate(Task.findTask(fromTask));
		loadSection(section, true);
		Task next = Task.findTask(toTask);
		if (next != null)
		{
			next.onEvent(1000);
			offeredTasks.addElement(next);
		}
	}
	/**
	 * A temporary copy (state 0x4000) of a built object, with its props, flags and sprite; an
	 * actor copy joins the map's actors. The caller starts it (prepare or activate).
	 */
	static GameObject cloneObject(GameObject source)
	{
		GameObject copy;
		try
		{
			copy = (GameObject) source.getClass().newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
		copy.kind = source.kind;
		copy.index = source.index;
		copy.x = source.x;
		copy.y = source.y;
		copy.props = new short[source.props.length];
		System.arraycopy(source.props, 0, copy.props, 0, copy.props.length);
		copy.loadFlags();
		copy.setState(0x4000);
		copy.refresh();
		if (copy instanceof GameActor)
		{
			addMapObject((GameActor) copy);
		}
		return copy;
	}
	/**
	 * A temporary goal node of the kind for a unit to head to (Unit.attachTo).
	 */
	static GameActor createNode(int kind)
	{
		GameActor node = new GameActor();
		node.kind = kind;
		node.props = new short[30];
		node.setState(0x4000);
		addMapObject(node);
		return node;
	}
	/**
	 * Adds an actor made in play to the map's actors, growing the list when it is full.
	 */
	private static void addMapObject(GameActor actor)
	{
		if (mapObjects == null || mapObjectCount == mapObjects.length)
		{
			GameActor[] grown = new GameActor[mapObjectCount + 16];
			if (mapObjects != null)
			{
				System.arraycopy(mapObjects, 0, grown, 0, mapObjectCount);
			}
			mapObjects = grown;
		}
		mapObjects[mapObjectCount++] = actor;
	}
	/**
	 * Zone spawners run only while no menu or dialog is open over play.
	 */
	static boolean isMenuClosed()
	{
		return !inMenu;
	}
	/**
	 * The first actor of the map of that kind whose action type (props[20]) is type.
	 */
	static GameActor findSpriteInList(int kind, int type)
	{
		for (int i = 0; i < mapObjectCount; i++)
		{
			if (mapObjects[i].kind == kind && mapObjects[i].props[20] == type)
			{
				return mapObjects[i];
			}
		}
		return null;
	}
	/**
	 * A new actor for the spawn type: a copy of the level's first actor of the kind lookupSlot
	 * gives, or null when the level has none.
	 */
	static GameActor getSpriteByType(int spawnType)
	{
		int kind = lookupSlot(spawnType);
		for (int i = 0; i < mapObjectCount; i++)
		{
			if (mapObjects[i].kind == kind && !mapObjects[i].hasState(0x4000))
			{
				return (GameActor) cloneObject(mapObjects[i]);
			}
		}
		return null;
	}
	/**
	 * The label of the last board job's reward.
	 */
	static void setRewardLabel()
	{
		Task.label = "+" + Task.pendingReward;
	}
	/**
	 * True while no task countdown is running.
	 */
	static boolean isCountdownIdle()
	{
		return countdown == 0;
	}
	/**
	 * True for an actor that a running task holds (in taskActors).
	 */
	static boolean isTaskActor(GameObject object)
	{
		return taskActors.contains(object);
	}
	/**
	 * Areas whose mode (props[7]) is 7 wait until an area of mode 1 has fired.
	 */
	static boolean isTriggerEnabled()
	{
		return eventTriggered;
	}
	/**
	 * The actor kind that placeSprite creates for a spawn type: type 13 places kind 9, the
	 * others their own number.
	 */
	static int lookupSlot(int spawnType)
	{
		return spawnType == 13 ? 9 : spawnType;
	}
	/**
	 * A new actor of the spawn type at the 8.8 position. boundsScratch becomes the player's box,
	 * where the spawner drops a spawn again.
	 */
	static GameActor placeSprite(int spawnType, int x, int y)
	{
		if (player != null)
		{
			System.arraycopy(player.computeBounds(), 0, boundsScratch, 0, 4);
		}
		GameActor actor = getSpriteByType(spawnType);
		if (actor != null)
		{
			actor.setPosition(x, y);
		}
		return actor;
	}
	/**
	 * Draws a sprite under a fade: it shows on every other frame.
	 */
	static void drawBlinking(Animation sprite)
	{
		if ((GameCanvas.frameCount & 1) == 0)
		{
			sprite.drawNow();
		}
	}
	/**
	 * Ends what a task left running in play: its countdown and the marker flag.
	 */
	static void reset()
	{
		countdown = 0;
		markerShown = false;
	}
	/**
	 * Clears the play state a type 6 task started: extra spawns and the reward display.
	 */
	static void resetCounters()
	{
		canContinue = false;
		rewardActive = false;
		rewardTimer = 0;
	}
	/**
	 * Starts a countdown of the given seconds that ends with event 1004 to the running tasks
	 * (tickCountdown). The marker moves to the target object; no target, no countdown.
	 */
	static void setCountdown(int targetId, int seconds, boolean showTarget)
	{
		countdownLength = seconds * LayoutConfig.baseSize;
		countdown = 0;
		if (GameObject.findById(targetId) != null)
		{
			countdown = countdownLength;
			markerX = GameObject.getCenterXById(targetId);
			markerY = GameObject.getCenterYById(targetId);
		}
		markerShown = showTarget;
	}
	/**
	 * Type 23 tasks give the actors they take to the player (owner 1) and back (owner 0).
	 */
	static void setActorOwner(GameActor actor, int owner)
	{
		actor.setOwner(owner);
	}
	/**
	 * Selects a wave row for the zone spawners; deselecting clears it only if it is the current one.
	 */
	static void setSelected(int row, boolean selected)
	{
		if (selected)
		{
			selectedRow = row;
		}
		else if (selectedRow == row)
		{
			selectedRow = 0;
		}
	}
	/**
	 * A build (spawn type 5) at the 8.8 position, when that is a unit.
	 */
	static Unit spawnUnit(int x, int y)
	{
		GameActor actor = placeSprite(5, x, y);
		return actor instanceof Unit ? (Unit) actor : null;
	}
	/**
	 * One step of the countdown; at its end the running and returning tasks get event 1004.
	 */
	static void tickCountdown()
	{
		if (countdown > 0 && --countdown == 0)
		{
			markerShown = false;
			sendToSlots(1004);
		}
	}
	/**
	 * Hands an event to the tasks in the slots.
	 */
	static void sendToSlots(int eventId)
	{
		for (int i = 0; i < taskSlots.length; i++)
		{
			if (taskSlots[i] != null)
			{
				taskSlots[i].onEvent(eventId);
			}
		}
	}
	/**
	 * Per-frame task logic in play: the countdown, the score check of running tasks and the
	 * reward display timer. The engine calls it once per frame.
	 */
	static void tickTasks()
	{
		if (rootNode == null || indexOfObject(sectionObjects, sectionObjectCount, rootNode) == -1)
		{
			findRootNode();
		}
		playFrameCount++;
		tickCountdown();
		for (int i = 0; i < taskSlots.length; i++)
		{
			if (Task.isActive(taskSlots[i]))
			{
				taskSlots[i].checkSpecial();
			}
		}
		if (rewardEarned && !rewardActive)
		{
			rewardActive = true;
			rewardTimer = 30;
		}
		if (rewardActive && --rewardTimer <= 0)
		{
			rewardActive = false;
			rewardEarned = false;
		}
	}

	static int creditsPage;
	static boolean loadRequest;
	static int bonusFlashes;
	static int menuSelection;
	static boolean bonusPending;
	/**
	 * String ids of the screens' labels (lines appended to the string table).
	 */
	private static final int STR_RESUME = 11;
	private static final int STR_CREDITS = 12;
	private static final int STR_BUILD = 13;
	private static final int STR_CANCEL = 14;
	private static final int STR_BONUS = 15;
	private static final int STR_LEVEL_END = 16;
	private static final int STR_PRESS_FIRE = 17;
	private static final int STR_ANY_KEY = 18;
	/**
	 * Credits page p is the lines creditLines[p] .. creditLines[p + 1] - 1.
	 */
	private static final int[] creditLines = { 19, 24, 27 };
	/**
	 * ScrollReel's line height and the rows it shows: it wraps after lines + 13 rows of scrolling.
	 */
	private static final int REEL_ROW = 35;
	private static final int REEL_ROWS = 13;
	private static final int REEL_SPEED = 3;
	private static final int MENU_GAP = 80;
	private static final String RECORD_NAME = "progress";
	/**
	 * Room per object in a section's state bytes; the longest writeState layout is 14 bytes.
	 */
	private static final int STATE_BYTES = 32;
	/**
	 * The open menu (51 or 55), or 0 for the reward hold.
	 */
	private static int menuId;
	private static MenuItem[] menuItems;
	/**
	 * Map index of the cell the build menu builds on.
	 */
	private static int buildCell;
	private static int holdFrames;
	/**
	 * The menu item a tap picked, or -1.
	 */
	private static int tappedItem = -1;
	private static ScrollReel reel;
	private static int reelDistanceLeft;
	/**
	 * The last states of each visited section's objects (section number to writeState bytes).
	 */
	private static Hashtable sectionStates = new Hashtable();
	/**
	 * Switches the screen state; keys held for the old screen do not reach the new one.
	 */
	static void enterState(int newState)
	{
		if (newState != state)
		{
			clearKeyStates();
		}
		state = newState;
	}
	/**
	 * The game menu (the player's '#' or right soft key) over play, the player held.
	 */
	static void openGameMenu(int id)
	{
		openMenu(id, new int[] { STR_RESUME, STR_CREDITS });
		enterState(8);
	}
	/**
	 * The build menu for the free cell ahead of the player (GameScreen.handleDirection's cell), over
	 * play with the units hidden so the cell shows.
	 */
	static void openBuildMenu(int id)
	{
		int cellX = (player.probeX(10240) >> 8) / 40;
		int cellY = (player.probeY(10240) >> 8) / 40;
		buildCell = cellY * mapWidth + cellX;
		openMenu(id, new int[] { STR_BUILD, STR_CANCEL });
		enterState(17);
	}
	/**
	 * One menu item per label down the middle of the view, item i drawn with frames 2i and 2i + 1
	 * of the menu sheet.
	 */
	private static void openMenu(int id, int[] labels)
	{
		menuId = id;
		menuItems = new MenuItem[labels.length];
		int top = getScreenHeight() / 2 - (labels.length - 1) * MENU_GAP / 2;
		for (int i = 0; i < labels.length; i++)
		{
			menuItems[i] = new MenuItem(spriteSheets[2][0], getScreenWidth() / 2, top + i * MENU_GAP, 2 * i, labels[i]);
		}
		menuSelection = 0;
		tappedItem = -1;
	}
	/**
	 * Opens screen 20 (the credits page creditsPage, scrolled) or 23 (level end).
	 */
	static void setScreenState(int screen)
	{
		if (screen == 20)
		{
			StringBuffer text = new StringBuffer();
			for (int id = creditLines[creditsPage]; id < creditLines[creditsPage + 1]; id++)
			{
				text.append(getString(id)).append('\n');
			}
			text.setLength(text.length() - 1);
			int width = getScreenWidth() * 3 / 4;
			reel = new ScrollReel();
			reel.init(text.toString(), (getScreenWidth() - width) / 2, 0, 0, width, REEL_SPEED, messageBoxes[1], false, true);
			reelDistanceLeft = REEL_ROW * (messageBoxes[1].measureText(text.toString(), width, 0)[0] + REEL_ROWS);
		}
		enterState(screen);
	}
	/**
	 * Sets the state as it is, keys kept (GameScreen's 1018 walks the player on in state 2).
	 */
	static void setState(int newState)
	{
		state = newState;
	}
	/**
	 * A tap on an item of the open menu picks it (the device point turned into game pixels).
	 */
	protected void pointerReleased(int x, int y)
	{
		for (int i = 0; menuId != 0 && i < menuItems.length; i++)
		{
			if (menuItems[i].contains(y, getScreenHeight() - 1 - x))
			{
				tappedItem = i;
			}
		}
	}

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
		loadStringTable("/strings", 0);
		loadSineTable("/sine", 0, 65);
		Frame.loadSheets();
		loadMap();
		if (!loadProgress())
		{
			loadSection(0, false);
		}
		state = 1;
		showMessage(10);
	}

	protected void pointerPressed(int x, int y)
	{
		pointerClick = true;
	}

	void tick()
	{
		if (!tickScreen(GameCanvas.currentGraphics))
		{
			tickPlay(GameCanvas.currentGraphics);
		}
	}

	/**
	 * One frame of the screens beyond play; false while in play (states 1 and 2, a key ending 2).
	 * In 8 (a menu or the reward hold) and 17 (the build menu) play runs underneath without keys;
	 * 20 scrolls the credits and 23 is the level end.
	 */
	static boolean tickScreen(Graphics g)
	{
		int width = getScreenWidth();
		int height = getScreenHeight();
		if (bonusPending && (state == 1 || state == 2))
		{
			// A type-18 task's reward: item menuSelection flashes bonusFlashes + 1 times over play.
			bonusPending = false;
			menuId = 0;
			menuItems = new MenuItem[] { new MenuItem(spriteSheets[2][0], width / 2, height / 2, 2 * menuSelection, STR_BONUS) };
			holdFrames = 0;
			enterState(8);
		}
		switch (state)
		{
		case 2:
			if (lastPressedKey() != -1)
			{
				state = 1;
			}
			return false;
		case 8:
		case 17:
			if (menuId != 0)
			{
				tickMenu();
			}
			else if (++holdFrames % 8 == 0 && --bonusFlashes < 0)
			{
				enterState(1);
			}
			if (state != 8 && state != 17)
			{
				return tickScreen(g);
			}
			clearKeyStates();
			pointerClick = false;
			tickPlay(g);
			for (int i = 0; i < menuItems.length; i++)
			{
				menuItems[i].highlighted = menuId != 0 ? i == menuSelection : holdFrames % 8 >= 4;
				menuItems[i].draw(g, spriteSheets[2][0], true);
			}
			return true;
		case 20:
			setColor(0);
			fillRectAt(0, 0, width, height);
			messageBoxes[1].setMode(0);
			reel.scrollBy(REEL_SPEED);
			reel.paint(g);
			setClipAt(0, 0, width, height);
			messageBoxes[0].drawText(g, getString(STR_ANY_KEY), width / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
			reelDistanceLeft -= REEL_SPEED;
			if (reelDistanceLeft <= 0 || lastPressedKey() != -1)
			{
				enterState(1);
			}
			return true;
		case 23:
			setColor(0);
			fillRectAt(0, 0, width, height);
			messageBoxes[1].setMode(1);
			messageBoxes[1].drawText(g, getString(STR_LEVEL_END), width / 2, height / 4, Graphics.HCENTER | Graphics.VCENTER);
			messageBoxes[1].setMode(0);
			messageBoxes[0].drawText(g, getString(0) + " " + money + "    " + getString(1) + " " + GameScreen.score, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			messageBoxes[0].drawText(g, getString(STR_PRESS_FIRE), width / 2, height * 3 / 4, Graphics.HCENTER | Graphics.VCENTER);
			if (isJustPressed(5))
			{
				enterState(1);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Up and down move the highlight, fire or a tap chooses, the right soft key goes back to play.
	 */
	private static void tickMenu()
	{
		int count = menuItems.length;
		boolean chosen = isJustPressed(5);
		if (isJustPressed(1))
		{
			menuSelection = (menuSelection + count - 1) % count;
		}
		if (isJustPressed(2))
		{
			menuSelection = (menuSelection + 1) % count;
		}
		if (tappedItem != -1)
		{
			menuSelection = tappedItem;
			tappedItem = -1;
			chosen = true;
		}
		if (isJustPressed(19))
		{
			enterState(1);
		}
		else if (chosen)
		{
			if (menuId == 51 && menuSelection == 1)
			{
				creditsPage = 0;
				setScreenState(20);
				return;
			}
			if (menuId == 55 && menuSelection == 0)
			{
				// Building takes the 10 of count 2 that Unit.canAffordBuild asks for.
				mapMarks[buildCell] = 17;
				player.addCount(2, -10);
			}
			enterState(1);
		}
	}

	/**
	 * Saves the section, what the player has earned (money, score, props[5] and the counts that
	 * loadSection carries to the next player) and the states of the objects of every visited
	 * section.
	 */
	static void saveProgress()
	{
		keepSection();
		short[][] counts = player.actionCounts;
		int size = 14 + counts.length * 4;
		for (Enumeration e = sectionStates.elements(); e.hasMoreElements();)
		{
			size += 8 + ((byte[]) e.nextElement()).length;
		}
		ByteStream out = new ByteStream(new byte[size]);
		out.writeInt(levelIndex, 4);
		out.writeInt(money, 4);
		out.writeInt(GameScreen.score, 4);
		out.writeInt(player.props[5], 2);
		for (int i = 0; i < counts.length; i++)
		{
			out.writeInt(counts[i][0], 2);
			out.writeInt(counts[i][1], 2);
		}
		for (Enumeration e = sectionStates.keys(); e.hasMoreElements();)
		{
			Integer section = (Integer) e.nextElement();
			byte[] states = (byte[]) sectionStates.get(section);
			out.writeInt(section.intValue(), 4);
			out.writeInt(states.length, 4);
			System.arraycopy(states, 0, out.data, out.pos, states.length);
			out.skip(states.length);
		}
		try
		{
			RecordStore store = RecordStore.openRecordStore(RECORD_NAME, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(out.data, 0, size);
			}
			else
			{
				store.setRecord(1, out.data, 0, size);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * With a save, loads its section, gives its objects their saved states and the new player what
	 * was earned (restoreState); false without one.
	 */
	static boolean loadProgress()
	{
		byte[] data;
		try
		{
			RecordStore store = RecordStore.openRecordStore(RECORD_NAME, false);
			data = store.getRecord(1);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			return false;
		}
		ByteStream in = new ByteStream(data);
		int section = in.readInt(4);
		money = in.readInt(4);
		GameScreen.score = in.readInt(4);
		GameScreen.defaultHealth = (short) in.readInt(2);
		GameScreen.savedCounts = new short[9][2];
		for (int i = 0; i < GameScreen.savedCounts.length; i++)
		{
			GameScreen.savedCounts[i][0] = (short) in.readInt(2);
			GameScreen.savedCounts[i][1] = (short) in.readInt(2);
		}
		sectionStates = new Hashtable();
		while (!in.atEnd())
		{
			Integer key = new Integer(in.readInt(4));
			byte[] states = new byte[in.readInt(4)];
			System.arraycopy(data, in.pos, states, 0, states.length);
			in.skip(states.length);
			sectionStates.put(key, states);
		}
		loadRequest = true;
		// The objects from before the load are not kept, nor what their player carried.
		sectionObjects = null;
		player = null;
		loadSection(section, false);
		loadRequest = false;
		return true;
	}

	/**
	 * Keeps the states of the current section's objects for the next visit and the save.
	 */
	private static void keepSection()
	{
		ByteStream out = new ByteStream(new byte[sectionObjectCount * STATE_BYTES]);
		for (int i = 0; i < sectionObjectCount; i++)
		{
			sectionObjects[i].writeState(out);
		}
		byte[] states = new byte[out.pos];
		System.arraycopy(out.data, 0, states, 0, out.pos);
		sectionStates.put(new Integer(levelIndex), states);
	}

	/**
	 * Gives a rebuilt section's objects the states they had when it was last left. The player
	 * keeps the place loadSection gave it: the kept one is inside the area it left by.
	 */
	private static void restoreSection()
	{
		byte[] states = (byte[]) sectionStates.get(new Integer(levelIndex));
		if (states != null)
		{
			int x = player.x;
			int y = player.y;
			ByteStream in = new ByteStream(states);
			for (int i = 0; i < sectionObjectCount; i++)
			{
				sectionObjects[i].load(in);
			}
			player.setPosition(x, y);
		}
	}

	/**
	 * The slots take the rebuilt section's own tasks (the last section's objects and the actors
	 * they held are gone): a running one (2) starts again with its actors, its progress fresh as
	 * after a load (event 1001); a returning one (3) waits for its countdown again (1007). Slot 2
	 * comes last, as a start ends a running slot-2 task.
	 */
	private static void restartTasks()
	{
		taskActors.removeAllElements();
		for (int i = 0; i < taskSlots.length; i++)
		{
			taskSlots[i] = null;
		}
		for (int slot = -1; slot < taskSlots.length; slot++)
		{
			for (int i = 0; i < taskCount; i++)
			{
				Task task = taskList[i];
				if (task.props[22] != slot)
				{
					continue;
				}
				if (task.taskState == 2)
				{
					task.onEvent(1001);
				}
				else if (task.taskState == 3)
				{
					if (slot != -1)
					{
						taskSlots[slot] = task;
					}
					task.onEvent(1007);
				}
			}
		}
	}

	/**
	 * One frame of play: updates, camera, painting and HUD.
	 */
	static void tickPlay(Graphics g)
	{
		clicked = pointerClick;
		pointerClick = false;
		for (int i = 0; i < activeCount; i++)
		{
			GameObject object = activeObjects[i];
			if (!object.hasState(0x400))
			{
				activeCount = removeObjectAt(activeObjects, activeCount, i--);
				paintOrder.removeElement(object);
			}
			else if (!object.hasState(8))
			{
				object.update();
				if (object instanceof GameActor)
				{
					((GameActor) object).animate();
				}
			}
		}
		FadingObject.tickEffects();
		updateCamera();
		ZoneSpawner.dropOffscreenUnits();
		tickTasks();
		idleFrames++;
		if (messageTimer > 0)
		{
			messageTimer--;
		}
		updateHud();
		paintMap();
		sortSprites();
		for (int i = 0; i < paintOrder.size(); i++)
		{
			FadingObject sprite = (FadingObject) paintOrder.elementAt(i);
			if (!sprite.hasState(8) && isOnScreen(sprite.bounds))
			{
				sprite.paint(g);
			}
		}
		if (player != null)
		{
			player.drawWorkBar(g);
		}
		paintHud(g);
	}

	/**
	 * Centres the view on the player, kept inside the map (at the top the map starts below the
	 * HUD bar); cameraBoundsBufB is the view in 8.8.
	 */
	private static void updateCamera()
	{
		int viewWidth = getScreenWidth() << 8;
		int viewHeight = getScreenHeight() << 8;
		if (player != null)
		{
			scrollX = Math.max(0, Math.min(player.x - viewWidth / 2, (mapWidth * CELL << 8) - viewWidth));
			scrollY = Math.max(-HUD_HEIGHT << 8, Math.min(player.y - viewHeight / 2, (mapHeight * CELL << 8) - viewHeight));
		}
		cameraBoundsBufB[0] = scrollX;
		cameraBoundsBufB[1] = scrollY;
		cameraBoundsBufB[2] = scrollX + viewWidth;
		cameraBoundsBufB[3] = scrollY + viewHeight;
	}

	/**
	 * Keeps paintOrder in paint order after the sprites moved (insertion sort by isBehind).
	 */
	private static void sortSprites()
	{
		for (int i = 1; i < paintOrder.size(); i++)
		{
			FadingObject sprite = (FadingObject) paintOrder.elementAt(i);
			int j = i;
			while (j > 0 && isBehind(sprite, (FadingObject) paintOrder.elementAt(j - 1)))
			{
				j--;
			}
			if (j != i)
			{
				paintOrder.removeElementAt(i);
				paintOrder.insertElementAt(sprite, j);
			}
		}
	}

	/**
	 * The visible map cells as plain coloured squares; built cells get a brown block.
	 */
	private static void paintMap()
	{
		int left = scrollX >> 8;
		int top = scrollY >> 8;
		setColor(0);
		fillRectAt(0, 0, getScreenWidth(), getScreenHeight());
		for (int cellY = top / CELL; cellY <= (top + getScreenHeight()) / CELL && cellY < mapHeight; cellY++)
		{
			for (int cellX = left / CELL; cellX <= (left + getScreenWidth()) / CELL && cellX < mapWidth; cellX++)
			{
				int type = cellTypeAt(cellX, cellY);
				setColor(type == 20 ? 0x707070 : type == 21 ? 0x3060C0 : type == 1 ? 0xC8A870 : 0x4C9A3C);
				fillRectAt(cellX * CELL - left, cellY * CELL - top, CELL, CELL);
				if (cellMarkAt(cellX, cellY) == 17)
				{
					setColor(0x8B5A2B);
					fillRectAt(cellX * CELL - left + 6, cellY * CELL - top + 6, CELL - 12, CELL - 12);
				}
			}
		}
	}

	/**
	 * The task marker at (markerX, markerY) while markerShown, the HUD bar (updateHud's two lines)
	 * and the message of showMessage, drawn with the text renderer messageBoxes[0] once the sprite
	 * sheets are loaded.
	 */
	private static void paintHud(Graphics g)
	{
		int width = getScreenWidth();
		int height = getScreenHeight();
		if (markerShown)
		{
			setColor(0xFFE000);
			fillRectAt(((markerX - scrollX) >> 8) - 5, ((markerY - scrollY) >> 8) - 5, 10, 10);
		}
		setColor(0x202020);
		fillRectAt(0, 0, width, HUD_HEIGHT);
		boolean showText = messageTimer > 0 && message != null;
		if (showText)
		{
			fillRectAt(0, height - 40, width, 40);
		}
		if (messageBoxes != null)
		{
			messageBoxes[0].drawText(g, hudLines[0], 8, 4, Graphics.TOP | Graphics.LEFT);
			messageBoxes[0].drawText(g, hudLines[1], 8, HUD_HEIGHT / 2 + 2, Graphics.TOP | Graphics.LEFT);
			if (showText)
			{
				messageBoxes[0].drawText(g, message, width / 2, height - 20, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
}
