class Unit extends GameActor
{
	short[][] actionCounts;
	void addCount(int p0, int p1) { }
	void applyStatFromSlot() { }
	void attachTo(GameActor p0) { }
	boolean autoMove;
	Animation bubble;
	boolean canIdle() { return false; }
	boolean cellFlag;
	short[][] cellTypes;
	void chooseAndEnterAction() { }
	void claim(GameActor p0) { }
	void clampLeash() { }
	void clearOrders() { }
	int computeDamage(GameActor p0) { return 0; }
	GameActor currentAction;
	int currentSlot;
	int cursorSlot;
	void engage() { }
	boolean engaged;
	GameActor escortTarget;
	static int eventCounter;
	boolean finishAction() { return false; }
	int getCount(int p0) { return 0; }
	void handleSecondaryKey() { }
	void initUnit() { }
	boolean inRange(GameObject p0, int p1) { return false; }
	boolean isActionReady() { return false; }
	boolean isAnimating() { return false; }
	boolean isCellFree(int p0, int p1) { return false; }
	boolean isCombatState() { return false; }
	boolean isMoveOrdered() { return false; }
	boolean isNearPlayerTarget() { return false; }
	Unit linkedUnit;
	GameObject listener;
	GameActor partner;
	void playIdle() { }
	int probeX(int p0) { return 0; }
	int probeY(int p0) { return 0; }
	int range;
	int reloadTimer;
	void resetBase() { }
	void restartAction() { }
	void rollRandomStat() { }
	void selectUnit(GameActor p0) { }
	void setBlockIndex(int p0) { }
	void stepAction() { }
	void stopMoving() { }
	GameActor target;
	boolean tryFortify() { return false; }
	void updateMotion() { }
	void useAction() { }
}
