/*
 * Player-controlled unit that runs a per-frame state machine on actorState, reading held
 * directions and action keys from GameScreen2 to move between walking, action, charging and work
 * states. update drives it: it tracks idle time, heals over time, dispatches on the state, then
 * has each task slot check for completion. While GameScreen2.state is 8 it only forces state 0.
 * Work on a target runs from approach (1013) through the work meter (1015, 1016) to a finish
 * animation (1017), with progress kept in workProgress and shown by drawWorkBar. onEvent turns
 * incoming events into healing, state changes, score and resource counts. Every field declared
 * here is static, so all instances share its value.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen
extends Unit
{
	static GameActor menuState;
	static short defaultHealth;

	static boolean effect = false;

	static int regenTicks = 0;
	static int score = 0;

	static GameActor targetUnit = null;


	public static boolean flagSet;

	static boolean pendingReset = false;

	/**
	 * -1 while not idle. Otherwise it holds the currentTimeMillis value from the first frame spent
	 * in state 0 while GameScreen2.state was not 1.
	 */
	static long idleStartMillis = -1;

	static int effectTimer = 0;

	/**
	 * Direction seen by the previous hasPendingInput call, or -1 for none.
	 */
	private static int lastDirection = -1;
	/**
	 * Work meter for states 1015 and 1016. It starts at 25, and abandonWork and completed work set
	 * it back to 25.
	 */
	private static int workProgress = 25;

	/**
	 * Set to 100 by event 1012 when the source's props[4] is 7, instead of adding a resource
	 * count.
	 */
	static int pendingBonus		= 0;

	static short[ ][ ] savedCounts;

	/**
	 * Returns whether a direction is held, and steers as it checks. A held direction sets speed to
	 * 3072 and becomes phase, and updateMotion runs on every call, so the number of calls in a
	 * frame matters. With a partner it returns false and changes nothing.
	 */
	private boolean hasPendingInput()
	{
		if (partner != null) {
			return false;
		}
		int direction = GameScreen2.heldDirection(0xFF);
		boolean hasDirection = direction != -1;
		if (hasDirection)
		{
			speed = 3072;
		}
		updateMotion();
		// Pressing, releasing or changing direction zeroes GameScreen2.idleFrames.
		if (direction != lastDirection)
		{
			GameScreen2.idleFrames = 0;
			lastDirection = direction;
		}
		if (direction != -1)
		{
			phase = direction;
		}
		return hasDirection;
	}

	/**
	 * Decides the move to state 1054 from states 1055 and 1005. A kind-28 target never qualifies.
	 */
	private boolean canDropUnit()
	{
		return target != null
		&& inRange(target, range)
		&& !isNearPlayerTarget()
		&& target.kind != 28;
	}

	private void stopWork()
	{
		// The work marker is removed with state -2 and the shared reference cleared, so later
		// checks see no marker.
		setActorState(1005);
		if (GameActor.workMarker != null)
		{
			GameActor.workMarker.setActorState(-2);
			GameActor.workMarker = null;
		}

		if (currentAction.companion != null
		&& currentAction.kind == 102)
		{
			currentAction.sendEvent(1002);
			currentAction.companion.sendEvent(28);
		}
	}

	/**
	 * Picks the state to enter while a direction is held: 1034 when cellFlag is set on a cell
	 * marked 17, otherwise walk state 1. On a 17 cell it checks the cell ahead. If that cell is
	 * not marked 17 and is free and affordable, it opens build menu 55 and keeps the current
	 * state. If that cell is not free, the unit walks.
	 */
	private void handleDirection()
	{
		int nextState;
		if (cellFlag && cellMark == 17) {
			nextState = 1034;
		} else {
			nextState = 1;
		}
		if (cellMark == 17)
		{
			// Fixed-point position turned into a cell index of 40 units
			int touchCellXRaw = probeX(10240);
			int touchCellYRaw = probeY(10240);
			// Shifting the magnitude makes the shift round toward zero, like the division. Raw
			// -10496 gives -41 and then -1, and raw 10496 gives 41 and then 1.
			int touchCellX = (touchCellXRaw < 0 ? -((-touchCellXRaw) >> 8) : touchCellXRaw >> 8) / 40;
			int touchCellY = (touchCellYRaw < 0 ? -((-touchCellYRaw) >> 8) : touchCellYRaw >> 8) / 40;
			if (GameScreen2.cellMarkAt(
					touchCellX,
					touchCellY) != 17)
			{
				if (isCellFree(touchCellX, touchCellY))
				{
					if (canAffordBuild())
					{
						GameScreen2.openBuildMenu(55);
						return;
					}
				} else {
					nextState = 1;
				}
			}
		}

		if (nextState != actorState) {
			setActorState(nextState);
		}
	}

	static void penalize()
	{
		GameScreen2.tickCountdown();
		score += (short)-10;
	}

	static boolean isFlagSet()
	{
		return flagSet;
	}

	static void clearFlag()
	{
		flagSet = false;
	}

	public final void update()
	{

		{
			// Leaving state 0, or GameScreen2.state becoming 1, clears the idle start back to -1.
			if (actorState == 0
					&& GameScreen2.state != 1) {
				if (idleStartMillis == -1) {
					idleStartMillis = System
							.currentTimeMillis();
				}
			} else {
				idleStartMillis = -1;
			}
		}

		// The else branch below holds the rest of update, including the state switch and the
		// task-slot loop, so none of it runs while GameScreen2.state is 8.
		if (GameScreen2.state == 8) {

			if (actorState != 0) {
				setActorState(0);
			}
		} else {

			if (GameScreen2.debugFlag) {
				health = maxHealth;
			}

			

		if (!isDisabled()) {


			// The secondary key is ignored while there is a partner, while disabled, and during
			// work in state 1015.
			if (
					GameScreen2.resolveFlag(GameScreen2.clicked, 17)
					||
					GameScreen2.isActionPressed(19)) {
				if (partner == null
						&& !isDisabled()
						&& actorState != 1015) {
					handleSecondaryKey();
				}

			}

			// With GameScreen2.vibrateOn set, the current slot's count is refilled from chargesOf
			// whenever it reaches 0 or below.
			if (GameScreen2.vibrateOn && currentAction != null && actionCounts != null) {
				if (actionCounts[currentSlot][0] <= 0) {
					actionCounts[currentSlot][0] = (short) chargesOf(currentAction);
				}
			}
			// regenTicks is static and shared. Past 48 frames (16 * 3), every frame sends 2000,
			// healing 2 until maxHealth. Case 6 resets the count.
			if (++regenTicks > LayoutConfig.baseSize * 3
					&& health < maxHealth) {
				sendEvent(2000);
			}
		}
		switch (actorState) {
		default:
			break;
		case 1:
			if (GameScreen2.inputMode != 3) {
				GameScreen2.inputMode = 0;
			}
			updateWalk();
			break;
		case 2:
			if (GameActor.focusActor == null
			|| (GameActor.focusActor != null && GameActor.focusActor.hasState(8))) {
				setActorState(0);
			}
			break;
		case 1012:
			if (hasPendingInput()) {
				handleDirection();
			}
			break;
		// A held direction leaves 1041 straight for walking, skipping the build check in
		// handleDirection.
		case 1041:
			if (hasPendingInput()) {
				setActorState(1);
			}
			break;
		case 0:
			if (hasPendingInput()) {
				handleDirection();
			} else
			if (currentAction != null && GameScreen2.isActionPressed(11)) {
				switch(currentAction.kind) {
				default:
					break;
				case 27:
				case 32:
					selectUnit(target);
					break;
				case 100:
					useAction();
					break;
				case 104:
					setActorState(1052);
					break;
				}
			}
			break;
		case 6:
			regenTicks = 0;
			break;
		case 1055:
			if (hasPendingInput()) {
				handleDirection();
			} else
			if (GameScreen2.isActionPressed(11)) {
				if (target != null && target.kind == 28) {
					target = null;
				}
				// Here a target at exactly 50 health already goes to 1052. A kind-28 target was
				// cleared just above, so it also leads to 1052.
				if (target == null || (target != null && (target.health >= 50 || !inRange(target, range)))) {
					setActorState(1052);
				} else {
					setActorState(1053);
				}
				// canDropUnit can replace 1052 or 1053 in the same frame, but not while standing
				// on a cell marked 17.
				if (canDropUnit()) {
					if (cellMark != 17) {
						setActorState(1054);
					}
				}
			}
			break;
		case 1000:
			if (currentAction != null && GameScreen2.isActionPressed(11)) {
				switch(currentAction.kind) {
				case 100:
					useAction();
					break;
				default:
					break;
				}
			}
			break;

		case 1001:
			if (hasPendingInput()) {
				handleDirection();
			}
			break;
		case 1002:
			if (partner != null && GameActor.elapsedTicks > 5000) {
				setActorState(1000);
			}
			break;
		case 1005:
			if (hasPendingInput()) {
				handleDirection();
			} else
			if (currentAction != null) {
				switch(currentAction.kind) {
				case 27:
				case 32:
					if (GameScreen2.isActionHeld(11)) {
						selectUnit(target);
					}
					break;
				case 100:
					if (GameScreen2.isActionPressed(11)) {
						useAction();
					}
					break;
				case 104:
					if (GameScreen2.isActionPressed(11)) {
						if (target != null && target.kind == 28) {
							target = null;
						}
						// Unlike state 1055, this does not check range, a target at exactly 50
						// health goes to 1053, and 1054 ignores the cell mark.
						if (target != null && target.health > 50) {
							setActorState(1052);
						} else
							setActorState(1053);
						if (canDropUnit()) {
							setActorState(1054);
						}
					}
					break;
				case 102:
					if (target != null && linkedUnit != null && inRange(target, range)) {
						engage();
					}
					break;
				}
			}
			break;
		case 1006:
			// After 7 ticks one charge is spent. The unit returns to 1005 while charges remain and
			// drops to 1018 when none do.
			if (GameActor.elapsedTicks > 7) {
				useCharge();
				if (!hasCharge())
					setActorState(1018);
				else
					setActorState(1005);
			}
			break;
		case 1009:
			if (hasPendingInput()) {
				// This overrides the 3072 that hasPendingInput set after it has already run
				// updateMotion. A count of 12 gives 3072 again, and a count of 0 stops the unit.
				speed = getCount(3) << 8;
			} else {
				speed = 0;
			}
			break;
		case 1013:
			// A lost, disabled or out-of-range target ends the approach through stopWork.
			// Otherwise holding key 11 starts the work in 1014, and with no key and no partner the
			// unit keeps closing in on the target.
			if (target == null
			|| target.isDisabled()
			|| !inRange(target, range)) {
				stopWork();
			} else
			if (hasPendingInput()) {
				handleDirection();
			} else
			if (GameScreen2.isActionHeld(11)) {
				setActorState(1014);
			} else
			if ((GameCanvas.lastPressedKey() == -1) && partner == null) {
				moveToward(target);
			}
			break;
		case 1014:
			// State 1014 follows the action's own state: 0 restarts it, 2002 cancels to idle, and
			// 2001 starts the work meter in 1015.
			switch (currentAction.actorState) {
			default:
				break;
			case 0:
				restartAction();
				break;
			case 2002:
				setActorState(0);
				break;
			case 2001:
				setActorState(1015);
				break;
			}
			if (GameScreen2.focusNode == this)
				GameScreen2.updateHud();
			break;
		case 1015:
			currentAction.moveToward(this);
			if (!inRange(target, range)) {
				stopWork();
			} else {
				// Moving switches to 1016, but the meter still updates in this frame.
				if (hasPendingInput()) {
					setActorState(1016);
				}
				GameActor.markTarget(target, true);
				if (target != null
				&& GameActor.workMarker != null) {
					if (GameScreen2.isActionPressed(11)) {
						// Each press adds 8, capped at 50, and each frame without one takes 1.
						// Reaching 50 completes the work, and dropping below 0 abandons it through
						// abandonWork.
						if ((workProgress += 8) > 50)
							workProgress = 50;
						GameScreen2.playEffect(39);
					} else {
						workProgress--;
					}
					// On completion a kind-5 target gets owner 1 and is claimed, while a kind-9
					// target gets event 1007 as this unit plays 1017.
					if (workProgress >= 50) {
						switch (target.kind) {
						default:
							break;
						case 5:
							target.setOwner(1);
							claim(target);
							Task.busy = true;
							break;
						case 9:
							setActorState(1017);
							target.handleEvent(this, 1007, 0, 0, 0);
							break;
						}
						if (GameActor.workMarker != null) {
							GameActor.workMarker.setActorState(-2);
							GameActor.workMarker = null;
						}
						// The meter goes back to 25 only when finishAction reports true.
						if (finishAction()) {
							sendEvent(1002);
							currentAction.setActorState(0);
							workProgress = 25;
						}
					}
					if (workProgress < 0) {
						abandonWork();
					}
				}
			}
			break;
		case 1016:
			currentAction.moveToward(this);
			GameActor.markTarget(target, true);
			if (!inRange(target, range)) {
				stopWork();
			} else if (!hasPendingInput()) {
				if (partner == null) {
					moveToward(target);
				}
				setActorState(1015);
			}
			// Moving drains one point per frame, including the frame the direction is released.
			// From 25 that takes 25 frames, and landing exactly on 0 abandons the work.
			if (workProgress > 0) {
				if (--workProgress == 0)
					abandonWork();
			}
			break;
		case 1017:
			// The -2 state here is the same one that removes the work marker.
			if (sprite.isDone()) {
				target.handleEvent(this, 31, 0, 0, 0);
				target.setActorState(-2);
			}
			break;
		case 1018:
			if (hasPendingInput()) {
				handleDirection();
			} else if (currentAction != null) {
				// With no key pressed and no partner, every frame walks toward the target and sets
				// GameScreen2 state 2.
				if ((GameCanvas.lastPressedKey() == -1) && partner == null) {
					moveToward(target);
					GameScreen2.setState(2);
				}
				switch (currentAction.kind) {
				default:
					break;
				case 100:
					if (GameScreen2.isActionHeld(11)) {
						useAction();
					}
					break;
				case 102:
					if (target != null && linkedUnit != null
							&& inRange(target, range)) {
						engage();
					}
					break;
				}
			}
			break;
		}
		for (int i = 0; i < GameScreen2.taskSlots.length; i++) {
			if (GameScreen2.taskSlots[i] != null) {
				GameScreen2.taskSlots[i].checkFinish(0);
			}
		}

		
		}
	}

	// Marker and countdown bar drawn above the target while it is being worked on
	final void drawWorkBar(Graphics graphics) {
		Frame font;

		// Screen positions are world minus scroll, shifted right by 8 and rounded toward zero. A
		// target 25600 right of scrollX sits at screen x 100, so frame 261 is drawn at x 125.
		if ((actorState == 1015 || actorState == 1016) && target != null) {

			font = GameScreen2.spriteSheets[1][4];
			font.paintFrame(graphics, 261, 25 + ((target.x - GameScreen2.scrollX < 0) ? -((-(target.x - GameScreen2.scrollX)) >> 8) : (target.x
					- GameScreen2.scrollX) >> 8), -50 + ((target.y - GameScreen2.scrollY < 0) ? -((-(target.y - GameScreen2.scrollY)) >> 8)
							: (target.y - GameScreen2.scrollY) >> 8), 0);

			GameCanvas.setColor(16711680);
			// 50 * d / 50 is just workProgress, so the bar is 50 + countdown tall and its
			// bottom stays at screen y + 49. A countdown of 25 gives a 75-pixel bar.
			GameCanvas.fillRectAt(27 + ((target.x - GameScreen2.scrollX < 0) ? -((-(target.x - GameScreen2.scrollX)) >> 8) : (target.x - GameScreen2.scrollX) >> 8),
					((target.y - GameScreen2.scrollY < 0) ? -((-(target.y - GameScreen2.scrollY)) >> 8) : (target.y - GameScreen2.scrollY) >> 8) - 50 * workProgress / 50 - 1, 10,
					50 + 50*workProgress/50);
		}
	}

	public final void onEvent(GameObject sender, int actionId)
	{
		GameActor source;
		switch (actionId) {
		default:
			break;

		case 2000:
			health += 2;
			if (health > maxHealth)
				health = maxHealth;
			break;

		case 2002:
			setActorState(0);
			clearOrders();
			break;

		case 2001:
			setActorState(1009);
			break;

		case 1012:
			source = (GameActor) sender;



			int resource = -1;

			// props[4] values 0 to 2 map to indices 2 to 4, and 4 to 6 map to 6 to 8. A value of 7
			// only sets pendingBonus, and any other value, 3 included, returns. Indices 7 and 8
			// gain 1 and the others gain 10, so props[4] of 1 adds 10 to index 3.
			switch(source.props[4])
			{
			case 0:
				resource = 2;
				break;
			case 1:
				resource = 3;
				break;

			case 2:
				resource = 4;
				break;

			case 4:
				resource = 6;
				break;

			case 5:
				resource = 7;
				break;

			case 6:
				resource = 8;
				break;

			case 7:
				pendingBonus = 100;

				break;
			default:
				return;
			}
			if (resource != -1)
			{
				if (resource == 7 || resource == 8)
					addCount(resource, 1);
				else
					addCount(resource, 10);
			}
			break;
		case 1010:
			source = (GameActor) sender;
			int amount = 0;

			switch(source.props[4])
			{
			case 0:
				// The score award is rolled once and stored in the source's props[5], so later
				// events from the same source give the same amount.
				if ((amount = source.props[5]) <= 0)
					amount = source.props[5] = (short) GameCanvas
					.randomRange(40, 100);
				score += amount;
				return;
			default:
				return;

			case 1:
				resource = 2;
				break;

			case 2:
				resource = 2;
				break;

			case 3:
				resource = 3;
				break;

			case 4:
				resource = 4;
				break;

			case 5:
				resource = 5;
				break;
			case 6:
				resource = 6;
				break;
			case 7:
				resource = 7;
				break;
			case 8:
				resource = 8;
				break;


			}
			// An unset amount is rolled and stored back in props[5], with the roll depending on
			// the resource index and GameScreen2.levelIndex, so the same source keeps paying the
			// same.
			if ((amount = source.props[5]) <= 0)
			{
				if (7 != resource && resource != 8)
				{
					if (GameScreen2.levelIndex == 0)
					{
						amount = source.props[5] = (short) GameCanvas
						.randomRange(2, 5);
					}
					else
						amount = source.props[5] = (short) GameCanvas
						.randomRange(5, 10);
				}
				else
					amount = source.props[5] = 1;
			}
			addCount(resource, amount);
			break;
		case 21:
			GameScreen2.openGameMenu(51);
			break;

		}
	}

	/**
	 * In state 1009 the unit counts as mobile even while disabled.
	 */
	final boolean isMobile()
	{
		return health > 0
		&& !hasState(536870912)
		&& (actorState == 1009 || !isDisabled());
	}

	/**
	 * The starting health comes from props[4] and also becomes the maxHealth that healing stops
	 * at.
	 */
	public final void enter()
	{
		stateTable = LevelTables.entityDefs;

		resetBase();
		GameScreen2.selectUnit(this, true, 0);
		GameScreen2.player = this;
		initUnit();
		health = props[4];
		maxHealth = health;
		chooseAndEnterAction();
		setActorState(0);
	}

	/**
	 * The bubble is created on first use. effectTimer counts down and ends the effect at 0, and a
	 * later call drops the bubble once the effect is off.
	 */
	final void updateEffect()
	{
		if (effect && effectTimer > 0)
		{
			if (bubble == null)
			{
				bubble = new Animation(GameScreen2.spriteSheets[1][6], 0, 0);
				bubble.setSequence (8, -1);
			}
			if (bubble != null) {
				if (--effectTimer <= 0) {
					effect = false;
					effectTimer = 0;
				}
				// In debug drawing the decrement is undone, so the timer holds still and the
				// bubble is never placed.
				if (GameScreen2.debugDraw) {
					effectTimer++;
				} else {
					FadingObject.placeSprite(bubble, sprite.drawX, sprite.drawY);
				}
			}
		} else if (!effect && bubble != null)
			bubble = null;
	}

	final void restoreState()
	{
		{
			props[5] = defaultHealth;
			if (actionCounts == null)
			{
				// savedCounts needs at least as many rows as actionCounts, each with 2 entries, or
				// arraycopy throws.
				actionCounts = new short[9][2];
			}
			for (int i = 0; i < actionCounts.length; i++) {
				System.arraycopy(savedCounts[i], 0, actionCounts[i], 0, 2);
			}
		}
	}

	/**
	 * A walk step is not cut short. Only once the animation stops does the unit keep walking on a
	 * held direction or return to idle.
	 */
	final void updateWalk()
	{
		if (!isAnimating()) {
			if (hasPendingInput()) {
				handleDirection();
			} else {
				setActorState(0);
			}
		}
	}

	/**
	 * Checks in priority order: an action press, then a held direction, then a step toward the
	 * target every fifth frame with no key and no partner, then an idle animation after 100 ticks.
	 */
	final void handleAction()
	{
		if (GameScreen2.isActionPressed(11)) {
			useAction();
		} else if (hasPendingInput()) {
			handleDirection();
		} else if (partner == null && GameCanvas.lastPressedKey() == -1 && (GameCanvas.frameCount % 5) == 0) {
			moveToward(target);
		} else if (GameActor.elapsedTicks > 100 && canIdle()) {
			playIdle();
		}
	}

	/**
	 * Reached when the work meter empties in 1015 or 1016. stopWork moves the unit to 1005 and
	 * leaves target set, which the status change relies on.
	 */
	final void abandonWork()
	{
		workProgress = 25;
		stopWork();
		// stopWork leaves target in place, and target must be non-null here.
		target.setStatus(3);
	}

}
