class Unit extends GameActor
{
	static int eventCounter;

	GameActor target;
	int range;
	Unit linkedUnit;
	GameActor partner;
	GameActor escortTarget;
	boolean autoMove;
	boolean engaged;
	Animation bubble;
	int reloadTimer;

	/**
	 * The carried action (a tool of kind 27, 32, 100, 102 or 104); its states are questDefs rows.
	 */
	GameActor currentAction;
	int currentSlot;
	int cellMark;
	boolean cellFlag;
	/**
	 * Per row: {charges left, -}. Row currentSlot (0) holds the carried action's charges, rows
	 * 2..8 the counts the HUD shows (resources 2..8).
	 */
	short[][] actionCounts;

	/**
	 * Every move ends with event 33 and the value of the cell now stood on (cellValueAt): the
	 * mark of that cell becomes cellMark.
	 */
	void handleActorEvent(GameObject sender, int eventId, int data1, int data2, int data3)
	{
		if (eventId == 33)
		{
			cellMark = data3;
		}
		super.handleActorEvent(sender, eventId, data1, data2, data3);
	}

	void addCount(int resource, int amount)
	{
		actionCounts[resource][0] += amount;
	}

	int getCount(int resource)
	{
		return actionCounts[resource][0];
	}

	void resetBase()
	{
		target = null;
		partner = null;
		currentAction = null;
		speed = 0;
		stopped = false;
		elapsedTicks = 0;
	}

	void initUnit()
	{
		// Two cells: 80 pixels.
		range = 2;
		if (actionCounts == null)
		{
			actionCounts = new short[9][2];
		}
	}

	/**
	 * Takes the first tool on the map as the carried action and puts it in its first state.
	 */
	void chooseAndEnterAction()
	{
		for (int i = 0; i < GameScreen2.mapObjectCount && currentAction == null; i++)
		{
			GameActor actor = GameScreen2.mapObjects[i];
			switch (actor.kind)
			{
			case 27:
			case 32:
			case 100:
			case 102:
			case 104:
				currentAction = actor;
				break;
			}
		}
		if (currentAction != null)
		{
			currentAction.stateTable = LevelTables.questDefs;
			currentAction.setActorState(0);
			actionCounts[currentSlot][0] = (short) chargesOf(currentAction);
		}
	}

	int chargesOf(GameActor action)
	{
		return action.props[4];
	}

	boolean inRange(GameObject other, int cells)
	{
		return other != null && isWithinRangeOf(other, cells);
	}

	boolean isNearPlayerTarget()
	{
		GameScreen player = GameScreen2.player;
		return player != null && player.target != null && isNearObject(player.target);
	}

	void updateMotion()
	{
		// Only states with a speed in their row move; the first frame of a key press does not.
		if (stateRow != null && stateRow[3] != 0 && speed != 0 && phase >= 0)
		{
			step();
		}
	}

	void stopMoving()
	{
		speed = 0;
		stopped = true;
	}

	int probeX(int distance)
	{
		return getOffsetX(distance);
	}

	int probeY(int distance)
	{
		return getOffsetY(distance);
	}

	boolean isCellFree(int cellX, int cellY)
	{
		return isWithinBounds(cellX * 10240, cellY * 10240);
	}

	boolean canAffordBuild()
	{
		return getCount(2) >= 10;
	}

	/**
	 * Picks the target to work (the given one when in range, else the nearest) and steps up to it.
	 */
	void selectUnit(GameActor candidate)
	{
		if (!inRange(candidate, range))
		{
			candidate = findNearestTarget();
		}
		if (inRange(candidate, range))
		{
			target = candidate;
			currentAction.setActorState(0);
			setActorState(1012);
		}
	}

	/**
	 * The carried action starts (2001) on a target it can work, else refuses (2002).
	 */
	void restartAction()
	{
		boolean workable = target != null && (target.kind == 5 || target.kind == 9) && inRange(target, range);
		currentAction.setActorState(workable ? 2001 : 2002);
	}

	void engage()
	{
		engaged = true;
		currentAction.companion = linkedUnit;
		currentAction.setActorState(2001);
		setActorState(1015);
	}

	void claim(GameActor claimed)
	{
		claimed.claimedBy = this;
		target = null;
		setActorState(0);
	}

	boolean finishAction()
	{
		useCharge();
		return currentAction.actorState == 2001;
	}

	void useAction()
	{
		if (hasCharge())
		{
			setActorState(1006);
		}
	}

	void useCharge()
	{
		if (actionCounts[currentSlot][0] > 0)
		{
			actionCounts[currentSlot][0]--;
		}
	}

	boolean hasCharge()
	{
		return actionCounts[currentSlot][0] > 0;
	}

	void clearOrders()
	{
		target = null;
		engaged = false;
		stopMoving();
	}

	void handleSecondaryKey()
	{
		sendEvent(21);
	}

	boolean isAnimating()
	{
		return stateRow != null && stateRow[4] != -1 && sprite != null && !sprite.isDone();
	}

	boolean canIdle()
	{
		return actorState == 0;
	}

	/**
	 * Plays the idle animation again from its start.
	 */
	void playIdle()
	{
		setActorState(0);
	}

	boolean isCombatState()
	{
		return engaged;
	}

	boolean isMoveOrdered()
	{
		return speed != 0;
	}

	void attachTo(GameActor node)
	{
		partner = node;
	}

	/**
	 * Pulls the escort onto this unit once it strays off the map.
	 */
	void clampLeash()
	{
		if (escortTarget.x != x || escortTarget.y != y)
		{
			escortTarget.setPosition(x, y);
		}
	}

	void rollRandomStat()
	{
		autoMove = GameCanvas.randomRange(0, 2) == 1;
	}

	void setBlockIndex(int blockIndex)
	{
		props[3] = (short) blockIndex;
	}

	/**
	 * Fits GameScreen2.itemTable to this unit: slot i draws sheet props[10 + i] of spriteSheets[i].
	 */
	void applyStatFromSlot()
	{
		if (GameScreen2.itemTable != null)
		{
			GroupRenderer table = GameScreen2.itemTable;
			int slots = GameScreen2.spriteSheets.length;
			table.limit = slots;
			table.children = GameScreen2.spriteSheets;
			table.indexes = new int[slots];
			table.values = new int[slots];
			table.xOffsets = new int[slots];
			for (int i = 0; i < slots; i++)
			{
				table.indexes[i] = props[10 + i];
				table.values[i] = team;
			}
		}
	}
}
