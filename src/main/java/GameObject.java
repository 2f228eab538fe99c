/*
 * Models a map object whose position is fixed point with 8 fractional bits, whose behaviour is
 * chosen by kind, whose level data sits in props and whose runtime flags are bits of state.
 * loadFlags builds the first state from the props[0] attributes, activate sets the 0x400 active
 * bit and registers the object with GameScreen2, and release clears it. setActive and setInactive
 * flip bits 8 and 8192 and route the change through handleEvent so activation and map-cell
 * blocking follow. update does work only for active objects: kind 51 hands a random startable task
 * to a task slot, and kind 6 acts as a trigger area that loads sections or switches screens.
 * writeState and load save and restore x, y and state in that order.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {
    /**
     * Fixed point: one map unit is 256, as the shifts by 8 in isWithinRange and computeBounds
     * show.
     */
    int x, y;
    int tileCode;
    /**
     * Bit flags: 0x400 marks an active object, 8 a deactivated one, 8192 an inactive one, and
     * 67108864 an area that blocks map cells.
     */
    int state;
    int kind;
    /**
     * Starts at -1; kind 6 areas use 0 and 1 as a latch for whether the player was inside, and
     * getOffsetX/Y pass it to GameScreen2.
     */
    int phase = -1;
    int index;
    /**
     * props[0] holds attribute bits read by hasAttribute, and props[1] and props[2] give width and
     * height in map units for computeBounds; higher indexes depend on kind.
     */
    short[] props;
    /**
     * Left, top, right and bottom in the same fixed point as x and y.
     */
    int[] bounds;
    static int[] tmpQuad = new int[4];
    
    static int[] tmpPair = new int[2];
    
    static int[] tmpRect = new int[4];

    /**
     * A null argument gives 0, the same as two objects at one spot.
     */
    static int distanceBetween(GameObject a, GameObject b) {
        if (a == null || b == null)
            return 0;
        return GameScreen2.approxDistance(b.x - a.x, b.y - a.y);
    }

    /**
     * spawnTimer starts equal to spawnDelay, so the first kind 51 check can hand out a task
     * without waiting.
     */
    private static int spawnDelay = LayoutConfig.baseRate * 120;
    static int spawnTimer = spawnDelay;
    static int lastTargetIndex = -1;

    static GameObject findById(int id) {
        return GameScreen2.findByKey(GameScreen2.sectionObjects, GameScreen2.sectionObjectCount, id);
    }

    static void fillCells(int[] r, int cellType) {
        GameScreen2.fillMapCells(r, cellType, 1);
    }

    /**
     * A null object never counts as inside.
     */
    static boolean containsPoint(GameObject o, int[] pts) {

        return o != null && GameScreen2.inRect(o.x, o.y, pts);
    }

    static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    /**
     * Tests whether o's position lies inside this object's bounds, so bounds must be filled first.
     */
    private boolean inBoundsOf(GameObject o) {
        return containsPoint(o, bounds);
    }

    /**
     * With x = 0x1000 and props[1] = 11 this gives 0x1000 + (5 << 8) = 0x1500, since the odd width
     * halves down; an unknown id gives 0.
     */
    static int getCenterXById(int id) {
        GameObject o = findById(id);
        return (o == null ? 0 : (o.x + ((o.props[1] / 2) << 8)));
    }

    static int getCenterYById(int id) {
        GameObject o = findById(id);
        return (o == null ? 0 : (o.y + ((o.props[2] / 2) << 8)));
    }

    /**
     * After normalizing to 0..360, only angles strictly within 45 degrees of 90 or 270 count: 100
     * gives true, 135 gives false.
     */
    static boolean isVerticalAngle(int angle) {
        angle = GameScreen2.normalizeAngle(angle, 0, 360);
        return (angle > 45 && angle < 135) || (angle > 225 && angle < 315);
    }

    void setPosition(int px, int py) {
        x = px;
        y = py;
        // Keeps the bounds in step with the new position.
        computeBounds();
    }

    public final void setActive(boolean active) {
        // Bit 8 means deactivated, so active = true clears it, and the event 34 that follows
        // carries 1 and reaches onActiveChanged(true).
        setFlagState(8, !active);
    }

    public final void setInactive(boolean inactive) {
        // Event 35 carries 1 when the bit is set, so onInactiveChanged gets the same value.
        setFlagState(8192, inactive);
    }

    final void setFlagState(int flag, boolean add) {
        // The bit changes before the event is sent so the handlers see the new state; other flags
        // are only set or cleared.
        if (add)
            setState(flag);
        else
            clearState(flag);
        if (flag == 8192)
            handleEvent(null, 35, 0, 0, add ? 1 : 0);
        if (flag == 8)
            handleEvent(null, 34, 0, 0, add ? 0 : 1);
    }

    public void handleEvent(GameObject sender, int eventId, int data1, int data2, int data3) {
        // Events 34 and 35 return early and never reach handleActorEvent; every other id, unknown
        // ones too, goes on to it when this is a GameActor.
        switch (eventId) {
            case 6:
                onActivate();
                break;
            case 35:
                onInactiveChanged(data3 == 1);
                return;
            case 34:
                onActiveChanged(data3 == 1);
                return;
            case 7:
                onStop();
                break;
            case 12:
                // Event 12 sets bit 0x20000000, adds flag 64 unless GameScreen2 reports this as a
                // task actor, and resets a Unit's reloadTimer.
                state |= 0x20000000;
                if (!GameScreen2.isTaskActor(this))
                    setState(64);
                if (this instanceof Unit) {
                    Unit u = (Unit) this;
                    u.reloadTimer = 0;
                    if (u instanceof GameScreen)
                        u.setActorState(0);
                }
                break;
            case 13:
                // Event 13 undoes event 12 by clearing 0x20000000 and 64, then sends events 19 and
                // 38 to itself.
                state &= 0xdfffffff;
                clearState(64);
                sendEvent(19);
                sendEvent(38);
                break;
        }
        if (this instanceof GameActor)
            ((GameActor) this).handleActorEvent(sender, eventId, data1, data2, data3);
    }

    public void refresh() {
        switch (kind) {
            case 6:
                // A kind 6 area whose props[3] is 6 becomes blocking, and it blocks cells only
                // while neither flag 8 nor 8192 (8200 together) is set.
                if (props[3] == 6)
                    setState(67108864);
                if (hasState(67108864) && !hasState(8200)) {
                    // blockCells writes over bounds, so they are refreshed first.
                    computeBounds();
                    blockCells(true);
                }
                break;
            case 4:
                ((ZoneSpawner) this).reset();
                break;
            case 14:
                ((ZoneSpawner) this).reset();
                // props[4] is clamped to at most 3 for kind 14.
                if (props[4] > 3)
                    props[4] = 3;
                break;
        }
        computeBounds();
    }

    public void writeState(ByteStream b) {
        // Writes 12 bytes in the stream's byte order; load reads the same three fields in the same
        // order.
        b.writeInt(x, 4);
        b.writeInt(y, 4);
        b.writeInt(state, 4);        
    }

    public void load(ByteStream b) {
        setPosition(b.readInt(4), b.readInt(4));        
        // The mask clears bit 0x20000000 from event 12 and bit 0x800.
        state = b.readInt(4) & 0xdffff7ff;
        boolean saved = hasState(1024);
        // A kind 6 area saved as inactive is forced deactivated; any other object is active unless
        // bit 8 was saved.
        setActive(kind == 6 && hasState(8192) ? false : !hasState(8));

        // objects saved as active are activated again (setActive(false) releases a kind 6 area)
        if (saved) {
            // activate does nothing while 0x400 is set, so the bit is cleared first to make it
            // register the object and send event 6.
            clearState(1024);
            activate();
        }
        switch (kind) {
            case 6:
                // A loaded area starts with phase 0, so it fires if the player is found inside.
                phase = 0;
                break;
        }
    }

    final boolean hasAttribute(int index) {
        // Index 5 tests bit 0x20 of props[0].
        return hasFlag(props[0], (1 << index));
    }

    final boolean canMove() {
        boolean result = false;
        switch (kind) {
            case 1:
                // Kind 1 moves only when attributes 5, 6 and 9 are all clear; kind 8 needs flag
                // 16384 and attribute 5 clear; any other kind gives false.
                result = (!hasAttribute(5)) && (!hasAttribute(6)) && (!hasAttribute(9));
                break;
            case 8:
                result = !hasState(16384) && (!hasAttribute(5));
                break;
            default:
                break;
        }
        return result;
    }

    final boolean isSolid() {
        boolean result = true;
        switch (kind) {
            case 10:
            case 22:
            case 23:
            case 24:
            case 19:
            case 104:
            case 100:
                // The kinds listed are not solid; every other kind is.
                result = false;
                break;
        }
        return result;
    }

    public final boolean isNearPlayer(int r) {
        // r counts steps of 40 map units, as isWithinRange multiplies it.
        return isWithinRangeOf(GameScreen2.player, r);
    }

    public final boolean isNearObject(GameObject opponent) {
        return isWithinRangeOf(opponent, 1);
    }

    public final boolean isWithinRangeOf(GameObject opponent, int range) {
        return isWithinRange(opponent.x, opponent.y, range);
    }

    public final boolean isWithin(int x, int y) {
        return isWithinRange(x, y, 1);
    }

    public final boolean isWithinRange(int x, int y, int range) {
        // The fixed-point gap is shifted by its size so negatives round toward zero: -300 becomes
        // -1, not the -2 a plain shift gives.
        int dx = (this.x - x < 0) ? (-(-(this.x - x) >> 8)) : (this.x - x) >> 8;
        int dy = (this.y - y < 0) ? (-(-(this.y - y) >> 8)) : (this.y - y) >> 8;
        // Range 2 accepts an approximate distance of up to 80 whole units.
        return GameScreen2.approxDistance(dx, dy) <= (range * 40);
    }

    public final boolean isTouchingPlayer() {
        return isNearPlayer(2);
    }

    /**
     * True when oa is closer to this object than ob is.
     */
    final boolean isCloser(GameObject oa, GameObject ob) {
        // da measures ob and db measures oa, so da > db means oa is nearer; equal distances give
        // false.
        int da = GameScreen2.approxDistance(this.x - ob.x, this.y - ob.y);
        int db = GameScreen2.approxDistance(this.x - oa.x, this.y - oa.y);
        return da > db;
    }

    void blockCells(boolean block) {
        // Cells under the bounds get value 20 when blocking and 0 when freed.
        int off = (block ? 20 : 0);
        GameScreen2.fillMapCells(bounds, off, 1);
    }

    final boolean hasState(int flag) {
        return (state & flag) != 0;
    }

    final void setState(int flag) {
        state |= flag;
    }

    final void clearState(int flag) {
        state &= ~flag;
    }

    public final boolean isVisible() {
        boolean result = false;
        // Kinds 29 and 36 are never visible; other kinds are when flag 16384 is clear and canMove
        // is false.
        switch (kind) {
            case 29:
            case 36:
                result = false;
                break;
            default:
                result = !hasState(16384) && !canMove();
                break;
        }
        return result;
    }

    public void paint(Graphics g) {
    }

    public void update() {
        // Inactive objects, lacking bit 0x400, skip all per-frame work.
        if (!hasState(0x400))
            return;
        switch (kind) {
            case 51:
                if (GameScreen2.isCountdownIdle()) {
                    // The timer advances only while task slot 2 is empty.
                    if (GameScreen2.taskSlots[2] == null)
                        spawnTimer++;
                    // Bit 0x00800000 marks a task already handed out; it is cleared once slot 2 is
                    // empty and the bounds are off screen, so the spawner can give another when
                    // seen again.
                    if (GameScreen2.taskSlots[2] == null && hasState(0x00800000) && !GameScreen2.overlapsVisible(bounds))
                        clearState(0x00800000);
                    boolean targetsEnabled = false;
                    for (int j = 0; j < GameScreen2.taskSlots.length; j++)
                        if (GameScreen2.taskSlots[j] != null) {
                            targetsEnabled = true;
                            break;
                        }
                    // A task is handed out only when every task slot is empty, the timer has run,
                    // the area is on screen and no task is pending.
                    if (!targetsEnabled && spawnTimer >= spawnDelay && GameScreen2.overlapsVisible(bounds) && !hasState(0x00800000)) {
                        // props[5] = 1 makes the spawner one-shot: it goes inactive and is
                        // released with removal.
                        if (props[5] == 1) {
                            setState(8192);
                            release(true);
                        }
                        // pick a random task among those that can start
                        int listbuf[] = new int[10];
                        int targetCount = 0;
                        // The candidate task ids sit in props[6] to props[14]; each slot kept
                        // holds the offset i, not the id.
                        for (int i = 0; i < 9; i++) {
                            Task currentMission = Task.findTask(props[6 + i]);
                            if (currentMission == null)
                                continue;
                            if (!currentMission.canStart())
                                continue;
                            listbuf[targetCount++] = i;
                        }
                        if (targetCount > 0) {
                            setState(0x00800000);
                            // One collected offset is picked at random and its task id is put in
                            // the slot given by this object's index.
                            Task.setSlot(index, props[6 + listbuf[GameCanvas.randomRange(0, targetCount)]]);
                        }
                    }
                }
                break;
            case 6:
                // With props[7] = 7 the area waits until GameScreen2 enables triggers.
                if (props[7] == 7 && GameScreen2.isTriggerEnabled() == false)
                    break;
                boolean teleported = false;
                // props[3] picks the behaviour; teleported marks that the area fired on this
                // frame.
                int behavior = props[3];
                switch (behavior) {
                    case 7:
                        // Behaviour 7 copies the bounds into pageCounters on every frame and never
                        // fires.
                        GameScreen2.pageCounters[0] = bounds[0];
                        GameScreen2.pageCounters[1] = bounds[1];
                        GameScreen2.pageCounters[2] = bounds[2];
                        GameScreen2.pageCounters[3] = bounds[3];
                        break;
                    case 1:
                        // Behaviour 1 fires when the object with id props[4] enters the bounds,
                        // then deactivates the area so it does not fire again until reactivated.
                        teleported = inBoundsOf(GameScreen2.getObject(props[4]));
                        if (teleported)
                            release(false);
                        break;
                    case 5:
                    case 0:
                    case 8:
                        // fire once when the player enters the area
                        if (GameScreen2.player.isMobile()) {
                            if (inBoundsOf(GameScreen2.player)) {
                                // While the player stays inside, phase stays 1 and nothing fires;
                                // it fires again only after the player leaves, which resets phase
                                // to 0.
                                if (phase != 1) {
                                    teleported = true;
                                    phase = 1;
                                }
                            } else if (phase == 1)
                                phase = 0;
                        }
                        break;
                }
                if (teleported) {
                    // Attribute 15 makes the area one-shot: it becomes inactive and is released
                    // with removal.
                    if (hasAttribute(15)) {
                        setState(8192);
                        release(true);
                    }
                }
                if (teleported) {
                    switch (behavior) {
                        default: {
                            // Behaviours other than 5 load section props[5], saving progress
                            // unless attribute 14 is set.
                            boolean saveProgress = !hasAttribute(14);
                            GameScreen2.loadSection(props[5], saveProgress);
                            if (8 == behavior) {
                                // Behaviour 8 also zeroes the page table row at levelIndex - 1,
                                // read after loadSection has run, and sets its fourth entry to -1.
                                GameScreen2.pageTable[GameScreen2.levelIndex - 1][3] = -1;
                                GameScreen2.pageTable[GameScreen2.levelIndex - 1][2] = 0;
                                GameScreen2.pageTable[GameScreen2.levelIndex - 1][1] = 0;
                                GameScreen2.pageTable[GameScreen2.levelIndex - 1][0] = 0;
                            }
                        }
                        break;
                        case 5:
                            // Behaviour 5 acts on props[7]: 1 raises eventTriggered, 4 enters
                            // state 1, 5 and 6 open screen 20 on credits page 0 or 1 only when the
                            // player has no partner, 7 opens screen 23 and 8 completes task
                            // props[6].
                            switch (props[7]) {		                                  
                                case 1:
                                    GameScreen2.eventTriggered = true;
                                    break;
                                case 4:
                                    GameScreen2.enterState(1);
                                    break;
                                case 5:
                                    if (GameScreen2.player.partner == null) {
                                        GameScreen2.creditsPage = (0);
                                        GameScreen2.setScreenState(20);
                                    }
                                    break;
                                case 6:
                                    if (GameScreen2.player.partner == null) {
                                        // The firing area's index is kept in the static
                                        // lastTargetIndex before the screen changes.
                                        lastTargetIndex = (index);
                                        GameScreen2.creditsPage = (1);
                                        GameScreen2.setScreenState(20);
                                        if (GameScreen2.mapObjectById(props[5]) != null) {
                                        }
                                    }
                                    break;
                                case 7:
                                    GameScreen2.setScreenState(23);
                                    break;
                        
                                case 8:
                                    {
                                        Task ms = Task.findTask(props[6]);
                                        if (ms != null)
                                            ms.complete();
                                        break;
                                    }                                
                            }
                            break;
                    }
                }
                break;
        }
    }

    final void release(boolean sim) {
        // An object being released stops being the focus actor.
        if (GameActor.focusActor == this)
            GameActor.focusActor = null;
        		
        if (kind == 5) {
            GameActor act = (GameActor) this;
            // A kind 5 actor also releases its claimedBy, unless that is the GameScreen.
            if (act.claimedBy != null && act.claimedBy instanceof GameScreen == false)
                act.claimedBy.release(sim);
        }
        // Event 7 goes out only while 0x400 is still set, and the bit is cleared below, so a
        // second release does not stop the object twice.
        if (hasState(0x400)) 
            handleEvent(this, 7, 0, 0, 0);        
        if (sim) {
            // With sim, 2056 sets bits 8 and 0x800, event 10 is sent, and the object leaves the
            // map if flag 0x4000 is set.
            setState(2056);
            handleEvent(this, 10, 0, 0, 0);
            if (hasState(0x4000))
                GameScreen2.removeMapObject(this);
        }
        state &= ~0x400;
    }

    final int getOffsetX(int gran)
    {
        return x + GameScreen2.stepX(0, phase, gran);
    }

    final int getOffsetY(int gran)
    {
        return y + GameScreen2.stepY(0, phase, gran);
    }

    final boolean hasSlot(int slot) {
        // Only kind 15 objects have slots, and props[2] holds them as a bit mask.
        return (kind == 15 && (props[2] & (1 << slot)) != 0);
    }

    void onActivate() {
        switch (kind) {
            case 6:
                // Keeping phase while the player is inside means an area that already fired with
                // phase 1 does not fire again on reactivation.
                if (!inBoundsOf(GameScreen2.player))
                    phase = 0;
                break;
        }
    }

    void onStop() {        
    }

    void onEvent(int eventId) {
    }

    void onStep(int step) {
    }

    final void onInactiveChanged(boolean inactive) {
        // Inactive objects are released and active ones activated, then a blocking kind 6 area
        // frees or blocks its cells to match.
        if (inactive)
            release(false);
        else
            activate();
        if (kind == 6 && hasState(67108864))
            blockCells(!inactive);
    }

    void sendEvent(int type)
    {
        handleEvent(null, type, 0, 0, 0);
    }

    void onActiveChanged(boolean active) {
        // Cell blocking follows the flag for any kind, but only kind 6 is also activated or
        // released here.
        if (hasState(67108864))
            blockCells(active);
        if (kind == 6) {
            if (active)
                activate();
            else
                release(false);
        }
    }

    final void activate() {
        // Nothing happens when 0x400 (already active) or 0x2000 (inactive) is set, the two bits
        // that make up 0x2400.
        if (!hasState(0x2400)) {
            state |= 0x400;
            state &= ~0x800;
            boolean skip = false;
            switch (kind) {
                case 1:
                case 100:
                case 104:
                    // Kinds 1, 100 and 104 get the active bit but are not listed and get no event
                    // 6.
                    skip = true;
                    break;
            }
            if (!skip) {
                GameScreen2.addToList(this);
                if (this instanceof GameActor)
                    if (hasState(16))
                        GameScreen2.insertSprite(this);
                // Event 6 runs onActivate, resetting a kind 6 area's phase when the player is
                // outside.
                handleEvent(this, 6, 0, 0, 0);
                if (this instanceof GameActor)
                    ((GameActor) this).spawnTime = GameCanvas.frameCount;
            }
        }
    }

    // stays active while inside the bounds of an active object, else is released
    final void resolveCollisions() {
        boolean intersects = false;
        int count = GameScreen2.otherObjectCount;
        for (int u = 0; u < count; u++) {
            // Entries below otherObjectCount must be non-null.
            GameObject obj = GameScreen2.otherObjects[u];
            // The first active object whose bounds hold this position ends the search.
            if (obj.hasState(0x400) && GameScreen2.inRect(x, y, obj.bounds)) {
                intersects = true;
                break;
            }
        }
        if (intersects)
            activate();
        else if (!hasState(269492224))
            release(false);
    }

    final void loadFlags() {
        // Overwrites the whole state, keeping only bits 0 and 1 of props[0], so calling it on a
        // live object also drops its active bit.
        state = props[0]&3;
        if (hasAttribute(3))
            setState(8);
        if(hasAttribute(13))
        	setState(8192);
        if (hasAttribute(11))
            setState(2097152);
        if (hasAttribute(6))
            setState(134217728);
        if (hasAttribute(9))
            setState(128);
        if (hasAttribute(2))
            setState(4);
        if (canMove())
            setState(32);
       
    }

    // bounds in 8.8 fixed point, only filled for kinds that need them
    int[] computeBounds()
    {
        // The array is allocated once and refilled from the position on every call. Kinds not
        // listed keep it unfilled.
        if (bounds == null)
            bounds = new int[4];
        {
            int objectClass = -1;
            switch (kind)
            {
                case 6:
                    objectClass = 1;
                    break;
                case 14:
                case 25:
                case 4:
                case 0x33:
                    objectClass = 1;
                    break;
            }
            // Kinds 6, 14, 25, 4 and 51 (0x33) get bounds; with x = 0x1000 and props[1] = 4 the
            // right edge is 0x1400.
            if (objectClass > -1)
            {
                bounds[0] = x;
                bounds[1] = y;
                bounds[2] = x + (props[1] << 8);
                bounds[3] = y + (props[2] << 8);
            }
        }
        return bounds;
    }

    final void toWorldCoords(int[] n) {
        // Turns a rectangle given in whole units relative to this object into world fixed point in
        // place: n[0] = 2 with x = 0x1000 becomes 0x1200.
        n[0] = x + (n[0] << 8);
        n[1] = y + (n[1] << 8);
        n[2] = x + (n[2] << 8);
        n[3] = y + (n[3] << 8);
    }
}
