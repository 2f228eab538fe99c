class GameActor extends FadingObject
{
	static GameActor workMarker;
	static GameActor focusActor;
	/**
	 * Frames the player has spent in its current state.
	 */
	static int elapsedTicks;

	/**
	 * The state id; rows of stateTable are {state id, animation, -, speed in pixels, next state id}.
	 */
	int actorState;
	short[][] stateTable;
	short[] stateRow;
	GameObject listener;

	Task ownerTask;
	GameActor companion;
	GameActor claimedBy;
	int health;
	int maxHealth;
	int spawnTime;
	int speed;
	boolean stopped;
	int targetX;
	int targetY;
	int team;
	int taskRefCount;

	void setActorState(int stateId)
	{
		actorState = stateId;
		if (this == GameScreen2.player)
		{
			elapsedTicks = 0;
		}
		if (stateId == -2)
		{
			// Out of play: the engine drops objects without 0x400 from its lists.
			release(true);
			if (listener != null)
			{
				listener.handleEvent(this, 1000, 0, 0, 0);
			}
			// The owning task counts the actor as a step and lets it go (Task.updateAfterRemoval).
			if (ownerTask != null)
			{
				ownerTask.onActorRemoved(this);
			}
			return;
		}
		stateRow = null;
		for (int i = 0; stateTable != null && i < stateTable.length; i++)
		{
			if (stateTable[i][0] == stateId)
			{
				stateRow = stateTable[i];
				break;
			}
		}
		if (stateRow != null)
		{
			speed = stateRow[3] << 8;
			playAnimation(stateRow[1], -1, true);
		}
	}

	/**
	 * The engine calls this once per frame for every active actor, after update().
	 */
	void animate()
	{
		if (this == GameScreen2.player)
		{
			elapsedTicks++;
		}
		// A state that leads on follows its next state once its animation is over (or it has none).
		if (stateRow != null && stateRow[4] != -1 && (sprite == null || sprite.getAnimation() < 0 || sprite.isDone()))
		{
			setActorState(stateRow[4]);
		}
		else
		{
			triggerSound();
		}
		if (phase >= 0)
		{
			// Facing left mirrors the sprite (state bit 1, see playAnimation).
			if (phase > 90 && phase < 270)
			{
				state |= 1;
			}
			else
			{
				state &= ~1;
			}
			if (sprite != null)
			{
				sprite.flags = state & 3;
			}
		}
		if (this != GameScreen2.player)
		{
			if ((kind == 23 || kind == 24) && actorState != -2 && GameScreen2.player != null
					&& isTouchingPlayer())
			{
				// Pickups: kind 23 yields event 1010, kind 24 event 1012, then leave play.
				GameScreen2.player.handleEvent(this, kind == 23 ? 1010 : 1012, 0, 0, 0);
				setActorState(-2);
			}
			else if ((targetX != 0 || targetY != 0) && speed != 0)
			{
				stepToward(targetX, targetY);
			}
		}
	}

	void handleActorEvent(GameObject sender, int eventId, int data1, int data2, int data3)
	{
		// A worked actor (1007, see GameScreen state 1015) tells the task that owns it.
		if (eventId == 1007 && ownerTask != null)
		{
			ownerTask.onActorEvent(this);
		}
		onEvent(sender, eventId);
		// The player's own events (work done 1002, pickups 1010 and 1012, ...) go on to the
		// running tasks, as the countdown's 1004 does.
		if (this == GameScreen2.player)
		{
			GameScreen2.sendToSlots(eventId);
		}
	}

	void onEvent(GameObject sender, int eventId)
	{
	}

	boolean isDisabled()
	{
		return actorState == 7 || actorState == -2;
	}

	boolean isDone()
	{
		return actorState == -2;
	}

	boolean isPlaced()
	{
		return hasState(0x400);
	}

	void destroy()
	{
		health = 0;
		setActorState(7);
	}

	/**
	 * True when the point lies on the map and not on a blocking cell (types 20 and 21).
	 */
	boolean isWithinBounds(int px, int py)
	{
		if (px < 0 || py < 0)
		{
			return false;
		}
		int cellX = (px >> 8) / 40;
		int cellY = (py >> 8) / 40;
		if (cellX >= GameScreen2.mapWidth || cellY >= GameScreen2.mapHeight)
		{
			return false;
		}
		int type = GameScreen2.cellTypeAt(cellX, cellY);
		return type != 20 && type != 21;
	}

	/**
	 * One step of speed along phase, unless the map blocks it.
	 */
	final void step()
	{
		int nextX = getOffsetX(speed);
		int nextY = getOffsetY(speed);
		if (isWithinBounds(nextX, nextY))
		{
			stopped = false;
			setPosition(nextX, nextY);
		}
		else
		{
			speed = 0;
			stopped = true;
		}
	}

	private void stepToward(int goalX, int goalY)
	{
		int dx = goalX - x;
		int dy = goalY - y;
		if (dx != 0 || dy != 0)
		{
			phase = GameCanvas.fixedToDegrees(GameCanvas.computeAngle(dx, dy));
		}
		if (speed > 0)
		{
			if (GameScreen2.approxDistance(dx, dy) <= speed)
			{
				setPosition(goalX, goalY);
			}
			else
			{
				step();
			}
		}
	}

	/**
	 * Turns to the object and closes in on it at the state's speed.
	 */
	void moveToward(GameObject goal)
	{
		if (goal != null)
		{
			stepToward(goal.x, goal.y);
		}
	}

	void setGoal(int angle)
	{
		phase = angle;
		// A goal ten cells away along the angle.
		targetX = getOffsetX(10 * 10240);
		targetY = getOffsetY(10 * 10240);
	}

	/**
	 * Starts a spawn: like the player and its tool it takes the state table of its kind, and
	 * state 2 walks it toward its goal (setGoal). Kind 2, the level's only spawn, goes by
	 * enemyDefs.
	 */
	void prepare()
	{
		if (kind == 2)
		{
			stateTable = LevelTables.enemyDefs;
		}
		setActorState(2);
		activate();
	}

	GameActor findNearestTarget()
	{
		GameActor nearest = null;
		for (int i = 0; i < GameScreen2.mapObjectCount; i++)
		{
			GameActor actor = GameScreen2.mapObjects[i];
			if (actor != null && actor != this && actor.hasState(0x400) && !actor.isDisabled()
					&& (actor.kind == 9 || actor.kind == 5 && actor.claimedBy == null)
					&& (nearest == null || isCloser(actor, nearest)))
			{
				nearest = actor;
			}
		}
		return nearest;
	}

	/**
	 * Puts the marker (workMarker) on the target being worked, or takes it away.
	 */
	static void markTarget(GameActor marked, boolean show)
	{
		if (!show)
		{
			if (workMarker != null)
			{
				workMarker.setActorState(-2);
			}
			workMarker = null;
			return;
		}
		if (workMarker == null)
		{
			workMarker = new GameActor();
			workMarker.props = new short[30];
		}
		workMarker.companion = marked;
		workMarker.setPosition(marked.x, marked.y);
	}

	void syncOverlay()
	{
		if (workMarker != null && workMarker != this && workMarker.companion == this)
		{
			workMarker.setPosition(x, y);
		}
	}

	short getActionType()
	{
		return props[20];
	}

	void setOwner(int owner)
	{
		team = owner;
	}

	void setStatus(int status)
	{
		setActorState(status);
	}
}
