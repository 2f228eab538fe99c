class GameActor extends FadingObject
{
	static GameActor activeMenu;
	Task canMove;
	GameActor companion;
	void destroy() { }
	static int elapsedTicks;
	GameActor findNearestTarget() { return null; }
	static GameActor focusActor;
	short getActionType() { return 0; }
	void handleActorEvent(GameObject p0, int p1, int p2, int p3, int p4) { }
	int health;
	boolean isDisabled() { return false; }
	boolean isDone() { return false; }
	boolean isPlaced() { return false; }
	boolean isWithinBounds(int p0, int p1) { return false; }
	static void markTarget(GameActor p0, boolean p1) { }
	int maxHealth;
	void moveToward(GameObject p0) { }
	GameActor pickTargetDirection;
	void prepare() { }
	void setActorState(int p0) { }
	void setGoal(int p0) { }
	void setOwner(int p0) { }
	int setPosition;
	void setStatus(int p0) { }
	int spawnTime;
	int speed;
	boolean stopped;
	void syncOverlay() { }
	int targetX;
	int targetY;
	int team;
	int tryFindNextTarget;
}
