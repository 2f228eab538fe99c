/*
 * Gives game objects a sprite and a table of fade effects shared by all of them. addEffect,
 * tickEffects and removeAt keep up to ten fades in parallel static arrays and move each level by 5
 * per tick. Blink state 0x8000000 makes drawSprite draw through GameScreen2.drawBlinking. refresh
 * builds the Animation, sets state flags by kind, then positions the object. setPosition updates
 * the player's escort leash and the shade. paint draws the body and can redraw overlapping objects
 * behind it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class FadingObject extends GameObject {
	// Fade effects: object id, mode (1 fade in, 2 fade out and deactivate, 3 fade out then in) and level 0..255
	private static int activeCount = 0;
	/**
	 * Slots 0..activeCount-1 hold live effects; capacity is 10.
	 */
	private static short[] effectIds = new short[10];
	private static short[] effectModes = new short[10];
	private static short[] effectLevels = new short[10];
	Animation sprite = null;
	byte shade = 0;
	static void placeSprite(Animation a, int x, int y) { if (a != null) { a.setPosition(x, y); a.drawNow(); if (!GameScreen2.debugDraw) a.advanceTime(1); } }
	static void removeById(int itemID) { final int index = indexOf(itemID); if (index >= 0) removeAt(index); }
	static void addEffect(int itemID, int effectMode) {
		// A full table ignores the request, and so does any object that is not a FadingObject.
		// Duplicate ids are not checked, so removeById removes only the first match. Mode 1 starts
		// at level 0 and the other modes start at 255.
		if (activeCount <= 9) { final GameObject obj = GameScreen2.getObject(itemID);
		// State 0x8000000 sends drawing through drawBlinking in drawSprite. Only a finished mode 2
		// effect clears it.
		if (obj instanceof FadingObject) { obj.setState(0x8000000); obj.clearState(8);
		effectIds[activeCount] = (short)itemID; effectModes[activeCount] = (short)effectMode; effectLevels[activeCount] = (short)(effectMode == 1 ? 0 : 255);
		activeCount++; } }
	}
	static boolean isEnabled() { return GameScreen2.isCountdownIdle() && GameScreen2.bossCount == -1 && GameScreen2.state == 1; }
	private static int indexOf(int itemID) {
		for (int i = 0; i < activeCount; i++) { if (effectIds[i] == itemID) return i; }
		return -1;
	}
	private static void removeAt(int index) {
		// Removal swaps the last entry into the freed slot, so entry order is not kept. Only mode
		// 2 deactivates its object.
		if (activeCount >= 1) { if (effectModes[index] == 2) { final GameObject obj = GameScreen2.getObject(effectIds[index]);
		if (obj instanceof FadingObject) { obj.clearState(0x8000000); obj.setActive(false); } }
		int i = activeCount - 1; effectIds[index] = effectIds[i]; effectModes[index] = effectModes[i]; effectLevels[index] = effectLevels[i]; activeCount--; }
	}
	static void tickEffects() {
	// One step per call. Mode 1 goes 0, 5 … 255 and is removed on the 52nd call, when 260 is
	// clamped. Mode 2 mirrors this from 255 down. Mode 3 falls to 0 and then turns into mode 1.
	// After removeAt(i), the entry moved into slot i is stepped on the next call.
	for (int i = 0; i < activeCount; i++) { switch (effectModes[i]) {
						case 1:
							effectLevels[i] += 5; if (effectLevels[i] > 255) { effectLevels[i] = 255; removeAt(i); } break;
						case 2:
							effectLevels[i] -= 5; if (effectLevels[i] < 0) { effectLevels[i] = 0; removeAt(i); } break;
						case 3:
							effectLevels[i] -= 5; if (effectLevels[i] < 0) { effectLevels[i] = 0; effectModes[i] = 1; } break;
					} }
	}
	final int getSpriteIndex() { return lookupFrame(sprite.getAnimation()); }
	final int lookupFrame(int i) { return GameScreen2.firstStepIndex(sprite.frame, i); }
	final void playAction(int i) { playAnimation(i, -1, false); }
	@Override
	final void setPosition(int x, int y) { super.setPosition(x, y);
			if (this instanceof GameActor) { GameActor actor = (GameActor)this;
			actor.syncOverlay(); if (actor.stopped) { if (GameScreen2.player != null && GameScreen2.player.escortTarget != null)
			{ if (actor instanceof GameScreen || GameScreen2.player.partner != null && GameScreen2.player.partner.index == this.index)
			{ GameScreen2.player.escortTarget.tileCode = actor.tileCode; GameScreen2.player.clampLeash(); } } return; }
			if (GameScreen2.player != null && GameScreen2.player.escortTarget != null)
			{ if (actor instanceof GameScreen || GameScreen2.player.partner != null && GameScreen2.player.partner.index == this.index)
			{ if ((GameScreen2.player.escortTarget.isWithinBounds(GameScreen2.player.escortTarget.x, GameScreen2.player.escortTarget.y)) == false) {
			GameScreen2.player.escortTarget.tileCode = actor.tileCode; GameScreen2.player.clampLeash(); } } } }
			// These kinds, and kind 5 unless its actorState is 1006, get no shade update.
			switch (kind) { case 5: if (((GameActor)this).actorState != 1006) break; return; case 32: case 35: case 33: case 37: case 30: case 27: return; }
			// Shifting the absolute value rounds negative coordinates toward zero before dividing
			// into 40-pixel cells. For example, x = 0x5000 gives 80 px and cell column 2. A cell
			// value of 200 gives shade 3 (200 >> 6), 255 is kept whole, and the raw value goes to
			// event 33.
			if (!isFloating()) { int i = this.x < 0 ? -(-this.x >> 8) : this.x >> 8; int j = this.y < 0 ? -(-this.y >> 8) : this.y >> 8; i = GameScreen2.cellValueAt(i / 40, j / 40);
			this.shade = (byte) (i == 255 ? i : (i & 0xFF) >> 6); handleEvent(this, 33, 0, 0, i); }
	}
	final void playAnimation(int animation, int firstStep, boolean restart) {
		// Animation ids outside -1..getAnimationCount()-1 become -1.
		if (this.sprite == null) { return; } if (animation < -1 || animation >= this.sprite.getAnimationCount()) { animation = -1; }
		// Bits 0 and 1 of state become sprite flags, which drawFrameAt uses to negate the x and y
		// offsets.
		this.sprite.flags = this.state & 3; this.sprite.play(animation, firstStep, restart);
	}
	void applyLayer(Frame frame) { }
	@Override
	public void writeState(ByteStream stream) { super.writeState(stream); stream.writeInt((short)(this.sprite == null ? -1 : this.sprite.getAnimation()), 2); }
	boolean isFloating() {
	// Kind 8 falls through to false unless state 0x4000 is set.
	switch (this.kind) { case 8: if (this.hasState(0x4000)) return true; default: return false; }
	}
	@Override
	final void blockCells(boolean block) {
		// Needs a frame with at least one part. Part 0's offset plus the step's bounds give a
		// world rectangle. When unblocking, relation stays 0.
		if (this.sprite == null) return; final Frame frame = this.sprite.frame; if (this.sprite.getFrameId() < 0 || frame.getPartCount(this.sprite.getFrameId()) < 1) { return; }
		final int i = this.sprite.getAnimation(); final int x = frame.getOffsetX(i, 0); final int y = frame.getOffsetY(i, 0);
		frame.fillBounds(i, this.sprite.getStep(), 0, GameObject.tmpQuad, this.sprite.flags); final int rx = GameObject.tmpQuad[0]; final int ry = GameObject.tmpQuad[1];
		// Addition binds tighter than <<, so the pixel sum is shifted. For example, rx 3 and x -1
		// add 512.
		GameObject.tmpQuad[0] = this.x + (rx + x << 8); GameObject.tmpQuad[1] = this.y + (ry + y << 8);
		// Slots 2 and 3 arrive as width and height and leave as right and bottom.
		GameObject.tmpQuad[2] = GameObject.tmpQuad[0] + (GameObject.tmpQuad[2] << 8); GameObject.tmpQuad[3] = GameObject.tmpQuad[1] + (GameObject.tmpQuad[3] << 8);
		int relation = 0;
		if (block) { final int kind = this.getKind(); final int dir = this.getDirection();
		// The switch tests the kind field, but the kind-18 check uses getKind(), which is 0 or 12
		// for a Unit.
		switch (this.kind) { case 28: case 13: relation = 21; break; default: relation = 20; if (dir == 0 && kind == 18) { relation = 21; } break; } }
		GameObject.fillCells(GameObject.tmpQuad, relation);
	}
	/**
	 * Requires a sprite; converts the filled rectangle to world fixed-point in place.
	 */
	final void computeBounds(int[] rect) { final Animation a = this.sprite; a.frame.fillBounds(a.getAnimation(), a.getStep(), 0, rect, a.flags, true);
	rect[0] = this.x + (rect[0] << 8); rect[1] = this.y + (rect[1] << 8); rect[2] = rect[0] + (rect[2] << 8); rect[3] = rect[1] + (rect[3] << 8); }
	@Override
	int[] computeBounds() {
	// A floating kind 8 collapses to the point (x, y). Without a sprite, the array keeps its old
	// contents, which are zeros on first use.
	if (this.bounds == null) { this.bounds = new int[4]; } switch (this.kind) { case 8: if (this.hasState(0x4000)) { this.bounds[0] = this.bounds[2] = this.x; this.bounds[1] = this.bounds[3] = this.y; } else { this.bounds = ensureBounds(this.bounds); } break; default: if (this.sprite != null) { this.bounds = ensureBounds(this.bounds); } break; } return this.bounds; }
	/**
	 * With no sprite, tmpRect comes back unchanged. A null rect uses tmpQuad. Animation -1 leaves
	 * the array as it was.
	 */
	final int[] ensureBounds(int[] rect) { int[] res = null; if (this.sprite == null) res = GameObject.tmpRect; else { res = rect == null ? GameObject.tmpQuad : rect; if (this.sprite.getAnimation() != -1)
	{ applyLayer(this.sprite.frame); final Animation a = this.sprite; a.frame.fillBounds(res, a.getAnimation(), a.getStep(), 0, 0, a.flags); toWorldCoords(res); } } return res; }
	@Override
	public void update() { }
	@Override
	public final void paint(Graphics g) { if (this.sprite != null) { this.sprite.setPosition(this.x - GameScreen2.scrollX >> 8, this.y - GameScreen2.scrollY >> 8); }
	// State Integer.MIN_VALUE turns on the overlap pass. Every paintOrder element is cast to
	// FadingObject. Objects in state 256, objects not behind this one, and objects not overlapping
	// it are skipped.
	paintBody(g); if (!this.hasState(Integer.MIN_VALUE)) return; ensureBounds(GameObject.tmpQuad); Vector vector = GameScreen2.paintOrder;
	for (int i = 0; i < vector.size(); i++) { FadingObject obj = (FadingObject)vector.elementAt(i);
	if (obj.hasState(256) || GameScreen2.isBehind(this, obj) == false || GameScreen2.rectsOverlap(GameObject.tmpQuad, obj.bounds) == false) continue;
	int[] tq = GameObject.tmpQuad; int[] b = obj.bounds; int left = Math.max(tq[0], b[0]); int top = Math.max(tq[1], b[1]);
	// The intersection of both rectangles is turned into screen pixels, truncating toward zero,
	// before the other object repaints. The full clip is then restored.
	int right = Math.min(tq[2], b[2]); int bottom = Math.min(tq[3], b[3]); GameCanvas.fillRectMirrored(g, (left - GameScreen2.scrollX) < 0 ? -(-(left - GameScreen2.scrollX) >> 8) : (left - GameScreen2.scrollX) >> 8,
	(top - GameScreen2.scrollY) < 0 ? -(-(top - GameScreen2.scrollY) >> 8) : (top - GameScreen2.scrollY) >> 8, right - left < 0 ? -( -(right - left) >> 8) : (right - left) >> 8, bottom - top < 0 ? -(-(bottom - top) >> 8) : (bottom - top) >> 8);
	obj.paint(g); GameScreen2.restoreFullClip(g); } GameScreen2.drawDebugBox(g, GameObject.tmpQuad); }
	boolean isActive() { return true; }
	/**
	 * In game state 17, Units and kinds 24, 23, 11, 5 and 8 are not drawn.
	 */
	final void drawSprite(Graphics g) { if (this.sprite == null) return; if (GameScreen2.state == 17) { if (!(this instanceof Unit) && this.kind != 24 && this.kind != 23 && this.kind != 11 && this.kind != 5 && this.kind != 8) {
	applyLayer(this.sprite.frame); if (this.hasState(0x8000000)) GameScreen2.drawBlinking(this.sprite); else { this.sprite.drawNow(); } } } else { applyLayer(this.sprite.frame); if (this.hasState(0x8000000)) GameScreen2.drawBlinking(this.sprite); else this.sprite.drawNow(); } }
	@Override
	public void refresh() {
	if (isActive()) { final int dir = getDirection();
	// A Unit gets direction 0 and kind 12 when props[2] is 1, and otherwise direction 2, which
	// uses itemTable. A non-Unit with direction 2 gets no sprite. Any exception while building
	// leaves sprite null.
	final int variant = getKind(); if (dir != 2) { try { this.sprite = new Animation(GameScreen2.spriteSheets[dir][variant], 0, 0); playAnimation(props[3], -1, false); onInit(); } catch (Exception e1) { this.sprite = null; } } else { if (this instanceof Unit) { ((Unit)this).applyStatFromSlot(); this.sprite = new Animation(GameScreen2.itemTable, 0, 0); playAnimation(props[3], -1, false); } } }
	int flags = 0; switch (this.kind) { case 1: if (!this.hasState(16)) { flags = 67108864; } break; case 13: case 30: flags = 16; break; case 28: flags = 67112976; break; case 22: flags = 65808; break; case 20: case 9: case 2: case 11: case 18: case 34: flags = -1073672176; break; case 27: case 32: flags = 1073741824; break; case 8: if (!this.hasState(16384)) { flags = 256; } break; case 101: case 102: case 26: case 1001: case 12: flags = 32768+128; break; case 7: flags = 1073807360; break; case 19: flags = 65536; break; case 3: case 5: flags = -1073676272; break; case 31: flags = 67108880; break; case 21: flags = 0x80000010; break; }
	this.setState(flags); refreshBounds();
	// Positioning runs before blockCells, so the cells are filled from the updated bounds.
	if (this.hasState(67108864) && !this.hasState(8)) { updateAt(); blockCells(true); } else { updateAt(); }
	if (this.hasState(128)) this.tileCode = 25600; else if (this.hasState(256)) this.tileCode = -25600;
	// State bits 0x10 or 0x20 make the bounds recompute after flags and position are set.
	if (this.hasState(0x30)) computeBounds(); }
	final void updateAt() { setPosition(x, y); }
	void refreshBounds() { switch (this.kind) { case 29: case 36: computeBounds(); break; } }
	final int[] getScratchBounds() { return ensureBounds(GameObject.tmpQuad); }
	final void triggerSound() { if (!GameScreen2.debugDraw && this.sprite != null && this.hasState(0x400)) this.sprite.advanceTime(1); }
	/**
	 * Part 0's offsets are mirrored by flag bits 0 and 1, added to the truncated world pixel
	 * position, and drawn with no scroll applied.
	 */
	final void drawFrameAt() { final Frame f = this.sprite.getFrame(); final int index = this.sprite.getAnimation(); final int layer = this.sprite.getStep(); int x = 0; int y = 0;
	x = f.getOffsetX(index, 0); y = f.getOffsetY(index, 0); int i = this.sprite.flags; x = (i & 0x1) != 0 ? -x : x; y = (i & 0x2) != 0 ? -y : y;
	x = x + (this.x < 0 ? -(-this.x >> 8) : this.x >> 8); y = y + (this.y < 0 ? -(-this.y >> 8) : this.y >> 8); Animation.drawAt(0, f, this.sprite.getFrameId(), x, y, f.getFrameValue(index, layer, this.sprite.flags)); }
	final boolean isOnScreen() { return GameScreen2.isOnScreen(this.bounds); }
	final boolean isMarked() { return this.props[4] == 1; }
	void paintBody(Graphics g) { switch (this.kind) { case 29: case 36: break; default: drawSprite(g); break; } }
	@Override
	public void load(ByteStream stream) { super.load(stream); try { this.sprite.setStateValue((short)stream.readInt(2), -1); } catch (Exception e) { } }
	/**
	 * For a Unit, direction and kind both come from props[2]: 1 gives (0, 12) and anything else
	 * gives (2, 0).
	 */
	final int getDirection() { return (this instanceof Unit) ? (this.props[2] == 1 ? 0 : 2) : this.props[1]; }
	final int getKind() { final short s1 = this.props[2]; return (this instanceof Unit) ? (s1 == 1 ? 12 : 0) : s1; }
	final void setFrameAt(int j, int majorFrame) { playAnimation(j, majorFrame, false); }
	void onInit() { }
}
