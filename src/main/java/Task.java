/*
 * Task runs one task's lifecycle as a state machine on taskState, moved by event codes through
 * onEvent: 1000 sets state 1, 1001 starts it in state 2, 1007 begins the return in state 3, 1008
 * completes it in state 4, 1009 finishes it in state 5 and 1016 deactivates it in state 6.
 * props[1] selects the task kind, and the kind decides which actors join the shared
 * GameScreen2.taskActors list, which counter or condition checkProgress tests, and which actor
 * becomes target. props[22] picks an entry in GameScreen2.taskSlots; tasks in slot 2 return to
 * state -1 and are gated by lockCount. The static fields are shared by every task. processState
 * looks actors up in taskActors, so it must run while the actors it flags are still listed.
 */
import java.util.Vector;

public final class Task extends GameObject {

   /**
    * Cleared to false by startReturn, finishTask and complete.
    */
   static boolean    busy           = false;
   static String     label          = "";
   /**
    * Holds the last money gain added by complete, which is props[16] after the kind-10 divisor.
    */
   static int        pendingReward;
   /**
    * Clone of a kind-7 target, made lazily by getCurrentActor and cleared by complete for kinds 1
    * and 24.
    */
   static GameActor  cachedActor    = null;
   /**
    * Set by onActivate only for kind-1 tasks and cleared by complete for kinds 1 and 24.
    */
   static Task       activeTask     = null;

   /**
    * Value of playFrameCount at activation; getElapsed measures from here.
    */
   private int       startTime;
   /**
    * Set to 1 by event 1000, 2 by onActivate, 3 by startReturn, 4 by complete, 5 by finishTask and
    * 6 by deactivate; slot-2 tasks drop back to -1.
    */
   int	             taskState         = -1;
   /**
    * Raised by onActorRemoved and compared with props[9] in checkProgress.
    */
   int               progress       = 0;
   /**
    * Raised by onActorEvent for kinds 4 and 24 and compared with props[11].
    */
   int               secondaryProgress = 0;
   private int       hitCount       = 0;
   /**
    * Set by onAdvance for kinds 0 and 23, and by onFlagSet for kind 19.
    */
   private boolean   triggered      = false;
   /**
    * Set by checkSpecial for kind 9.
    */
   private boolean   markReady      = false;
   /**
    * Object id stored by setSlot; its center places the marker.
    */
   private int       slot           = -1;
   GameObject        target         = null;

   /**
    * Used only by slot-2 tasks. onActivate sets it to 2 on the slot-2 task being started, and
    * lowers it by one on every other slot-2 task that is not in state 2. canStart refuses a slot-2
    * task while it is above 0, so that task can start again only after two later activations of
    * other tasks.
    */
   private int       lockCount      = -1;
   /**
    * Raised by complete for slot-1 tasks; canStart compares it with props[28].
    */
   static int        completedCount = 0;

   /**
    * Callers treat a null result as meaning there is no such task.
    */
   public static Task findTask(int index) {
      return (Task) GameScreen2.findByKey(GameScreen2.taskList, GameScreen2.taskCount, index);
   }

   @Override
   public final void writeState(ByteStream ls) {
      // Only taskState is stored, in 4 bytes. The progress counters and timers start fresh after
      // load.
      ls.writeInt(taskState, 4);
   }

   /**
    * A linear scan of the shared taskActors list, so only actors already added by addActor are
    * found; it returns null otherwise.
    */
   public static GameActor findActorById(int index) {
      Vector v = GameScreen2.taskActors;
      for (int i = 0, count = v.size(); i < count; i++) {
         // Every element of taskActors is cast to GameObject and then GameActor without a null
         // check, unlike findActorInPool.
         GameObject obj = (GameObject) v.elementAt(i);
         if (obj.index == index) {
            return (GameActor) obj;
         }
      }
      return null;
   }

   /**
    * Among the actors in v that this task owns and that have the given kind, it picks the one the
    * player's isCloser prefers; it returns null when none match.
    */
   private GameActor findOwnedActor(Vector v, int kind) {
      GameActor result = null;
      for (int i = v.size() - 1; i >= 0; i--) {
         GameActor act = (GameActor) v.elementAt(i);
         // The list is scanned from the end, and an actor replaces the current pick only if
         // isCloser(act, result) holds. On ties, the later element in the list wins.
         if (act.ownerTask == this && act.kind == kind && (result == null || GameScreen2.player.isCloser(act, result))) {
            result = act;
         }
      }
      return result;
   }
   /**
    * Moves the task to state 6 and sends 1016. That event clears the task's actor flags and
    * releases its actors with transferring set. A null task is ignored.
    */
   static void deactivate(Task t) {
      if (t != null) {
         t.taskState = 6;
         t.onEvent(1016);
      }
   }
   /**
    * Resolves the id through getObject; addActor ignores anything that is not a GameActor, null
    * included.
    */
   private void addActorById(Vector v, int index) {
      addActor(v, GameScreen2.getObject(index));
   }
   /**
    * Anything that is not a GameActor, null included, is ignored.
    */
   private void removeActor(Vector v, GameObject o, boolean transferring) {
      if (o instanceof GameActor) { 
         GameActor a = (GameActor) o;
         new StringBuffer().append("OnActorBeRemoved: ").append(a.index);
         // These kind hooks run before the reference count check, so they apply even when the
         // actor stays in the list. Kind 20 puts state 4096 back on its key actor when that actor
         // is kind 9. Kind 23 sets owner 0 on every actor except props[5], props[12] and
         // props[13].
         switch (props[1]) {
            case 20:
               if (a.index == props[24] && a.kind == 9) {
                  a.setState(4096);
               }
               break;
            case 23:
               if (a.index != props[5] && a.index != props[12] && a.index != props[13]) {
                  GameScreen2.setActorOwner(a, 0);
               }
               break;
            default:
               break;
         }
         // Keeps target from pointing at an actor this task has just let go.
         if (target == a) {
            target = null;
         }
         if (--a.taskRefCount <= 0) {
            a.taskRefCount = 0;
            if (!transferring) {
               a.ownerTask = null;
            }
            // The actor is shared through a reference count in taskRefCount. It leaves the
            // list only when the count drops to zero, and the count is clamped so it never goes
            // negative. With transferring set, the owner link and state bit 268435456 are kept, so
            // another task can take the actor over.
            v.removeElement(a);
            if (!transferring) {
               a.clearState(268435456);
            }
         }
      }
   }
   /**
    * Walks backwards so that removeElement does not shift entries that have not been visited yet.
    * Only actors whose ownerTask is this task are touched.
    */
   private void removeAllActors(Vector v, boolean transferring) { 
      for (int i = v.size() - 1; i >= 0; i--) {
         GameActor a = (GameActor) (v.elementAt(i));
         if (a.ownerTask == this) {
            removeActor(v, a, transferring);
         }
      }
   }

   /**
    * For a Unit, a spriteIndex of 0 or more shows that frame of sprite sheet [1][4] in its bubble,
    * reusing the Animation when it already uses that frame; -1 removes the bubble. For a kind-19
    * actor, 30 or -1 sets state 8 and any other non-negative index clears it, so 29 and 31 clear
    * it.
    */
   private static void applyActorFlag(GameActor a, int spriteIndex) {
      if (a instanceof Unit) {
         Unit b = (Unit) a;
         if (spriteIndex > -1) {
            Animation ani = b.bubble;
            Frame frame = GameScreen2.spriteSheets[1][4];
            if (ani == null || ani.frame != frame) {
               b.bubble = new Animation(frame, 0, 0);
            }
            b.bubble.setCurrentFrame(spriteIndex, -1);
         } else {
            b.bubble = null;
         }
      }
      if (a != null) { 
         if (a.kind != 19) {
            return;
         }
         if (30 == spriteIndex || spriteIndex == -1) {
            a.setState(8);
         } else if (spriteIndex > -1) {
            a.clearState(8);
         }
      }
   }

   /**
    * State 2 is the only state counted as active; a null task is not active.
    */
   static boolean isActive(Task task) {
      return task != null && task.taskState == 2;
   }
   /**
    * props is read only when the task is active, so a null task returns false.
    */
   static boolean matchesStateValue(Task task, int propIndex, int value) {
      return isActive(task) && task.props[propIndex] == value;
   }

   /**
    * The same search as findActorById, except that null entries are skipped.
    */
   private static GameActor findActorInPool(int index) {
      for (int i = 0; i < GameScreen2.taskActors.size(); i++) {
         GameActor act = (GameActor) GameScreen2.taskActors.elementAt(i);
         if (act != null && index == act.index) {
            return act;
         }
      }
      return null;
   }
   /**
    * Passes the target task's props[3] to changeScreen; nothing happens when targetTaskIndex names
    * no task.
    */
   public static void notifyTaskStep(int taskIndex, int targetTaskIndex) {
      GameObject t = findTask(targetTaskIndex);
      if (t != null) {
         GameScreen2.changeScreen(taskIndex, t.props[3], targetTaskIndex);
      }
   }
   /**
    * The slot is stored only when slotId resolves to an object. The task is started with 1001 only
    * from state -1 or 1, so calling this on an active task just updates the slot.
    */
   public static void setSlot(int slotId, int taskIndex) {
      Task task = findTask(taskIndex);
      if (task != null && task.canStart()) {
         if (GameObject.findById(slotId) != null) {
            task.slot = slotId;
         }
         if (task.taskState == -1 || task.taskState == 1) {
            task.onEvent(1001);
         }
      }
   }
   /**
    * Drops act from taskActors; a null act is ignored by removeActor. For kinds 1, 4 and 24 it
    * then retargets the nearest remaining owned actor: kind 7 for kind 1, the slot looked up from
    * props[10] for kind 4, and for kind 24 kind 7 first with the props[10] lookup as the fallback.
    * processState passes null only to pick the first target.
    */
   private void updateAfterRemoval(GameActor act) {
      removeActor(GameScreen2.taskActors, act, false);
      // Once taskState is 3, the target stays on the props[13] actor chosen by processState and is
      // not recalculated here.
      if (taskState != 3) {
         switch (props[1]) {
            case 1:
               setTarget(findOwnedActor(GameScreen2.taskActors, 7));
               break;

            case 4:
               short type = props[10];
               setTarget(findOwnedActor(GameScreen2.taskActors, GameScreen2.lookupSlot(type)));
               break;

            case 24:
               GameActor mirror = findOwnedActor(GameScreen2.taskActors, 7);
               if (mirror != null) {
                  setTarget(mirror);
               }else {
                  type = props[10];
                  setTarget(findOwnedActor(GameScreen2.taskActors, GameScreen2.lookupSlot(type)));
               }
               break;
         }
      }
   }
   /**
    * Returns true when the props[24] actor is gone from taskActors or the player is outside range
    * props[26] of it. For kind 14, only a Unit with a partner can count as out of range.
    */
   private boolean checkCondition() {
      GameActor target = null;
      boolean completed = false;
      target = findActorById(props[24]);
      if (target == null) {
         completed = true;
      } else {
         switch (props[1]) {
            case 14:
               Unit u = (Unit) target;
               completed = u.partner != null ? !GameScreen2.player.isWithinRangeOf(u, props[26]) : false;
               break;

            default:
               completed = !GameScreen2.player.isWithinRangeOf(target, props[26]);
         }
      }
      return completed;
   }
   /**
    * A missing actor counts as not done.
    */
   private boolean isActorDone() {
      GameActor target = null;
      target = findActorById(props[24]);
      return target == null ? false : target.isDone();
   }
   /**
    * True only when the props[24] actor is a Unit in combat state; a missing actor or one that is
    * not a Unit gives false.
    */
   private boolean isPrimaryDone() {
      GameActor target = null;
      target = findActorInPool(props[24]);
      if (target instanceof Unit) {
         Unit u = (Unit) target;
         if (u != null) {
            return u.isCombatState();
         }
      }
      return false;
   }
   /**
    * Any non-null slot counts, whatever its taskState.
    */
   private static boolean hasActiveTask() {
      for (int i = 0; i < GameScreen2.taskSlots.length; i++) {
         if (GameScreen2.taskSlots[i] != null) {
            return true;
         }
      }
      return false;
   }
   /**
    * Locking calls applyNodeFlag with false only when getWaveNumber is above 0, so with no wave
    * the flag is left unchanged; unlocking always passes true.
    */
   private static void setLocked(boolean lock) {
      int count = 0;
      if (lock) {
         count = ZoneSpawner.getWaveNumber();
         if (count > 0) {
            GameScreen2.applyNodeFlag(GameScreen2.rootNode, 8, false);
         }
      } else {
         GameScreen2.applyNodeFlag(GameScreen2.rootNode, 8, true);
      }
   }

   /**
    * hitCount is left as it is here; onActivate resets it.
    */
   private void resetCounters() {
      progress = 0;
      secondaryProgress = 0;
      triggered = false;
      markReady = false;
      startTime = 0;
   }
   /**
    * Ends the task in state 5. Slot-2 tasks reset spawnTimer and go back to state -1. Tasks in any
    * other slot clear selection 7, halt the partner and the player, and call enterState(1).
    */
   private void finishTask() {
      taskState = 5;
      busy = false;
      processState();
      // processState clears the actor flags here, and it has to run before the actors are removed.
      // findActorById only searches taskActors, so once an actor is removed its flag would stay
      // set.
      removeAllActors(GameScreen2.taskActors, false);
      if (props[1] == 25) {
         GameScreen2.resetCounters();
      }
      GameScreen2.resetCounters();
      if (props[22] != 2) {
         GameScreen2.reset();
      }
      // A positive props[18] is shown as a message, with the marker placed at the slot's center.
      if (props[18] > 0) {
         GameScreen2.markerX = GameObject.getCenterXById(slot);
         GameScreen2.markerY = GameObject.getCenterYById(slot);
         GameScreen2.showMessage(props[18]);
      }
      // A props[22] of -1 means the task holds no slot.
      if (props[22] != -1) {
         GameScreen2.taskSlots[props[22]] = null;
      }
      if (!hasActiveTask()) {
         setLocked(true);
      }
      resetCounters();
      if (props[22] == 2) {
         GameObject.spawnTimer = 0;
         taskState = -1;
      }else {
         GameScreen2.setSelected(7, false);
         if (GameScreen2.player.partner != null) {
            GameScreen2.player.partner.speed = 0;
            GameScreen2.player.stopMoving();
         }
         GameScreen2.enterState(1);
      }
   }
   /**
    * processState runs first, so the props[24] actor is still in taskActors when its flag is
    * cleared; only then is that actor dropped. setCountdown then runs on props[13], and a
    * props[13] of 0 or less completes the task at once through event 1008.
    */
   private void startReturn() {
      taskState = 3;
      busy = false;
      processState();
      GameObject gate = GameScreen2.getObject(props[24]);
      removeActor(GameScreen2.taskActors, gate, false);
      GameScreen2.setCountdown(props[13], 8, false);
      if (props[13] <= 0) {
         onEvent(1008);
      }
   }
   /**
    * Applies the side effects of the current taskState. It picks the target and sets or clears
    * actor bubbles and flags, finding the actors by the ids held in props[5], props[12], props[13]
    * and props[24].
    */
   private void processState() {
	   GameActor act;
      switch (taskState) {
         default:
            break;

         case 6:
            applyActorFlag(findActorById(props[5]), -1);
            break;

         case 2:
        	 // lay toan bo doi tuong dang ton tai
        	 
        	 
        	// danh sach cac doi tuong dang ton tai trong game
            Vector v = GameScreen2.taskActors;
            GameObject[] arr = GameScreen2.sectionObjects;
            int count = GameScreen2.sectionObjectCount;           
            
            // collect the actors that belong to this task
            for (int i = 0; i < count; i++) {
               GameObject o = arr[i];
               GameActor a;
               int stateValue;
               if (o instanceof GameActor) {
                  a = (GameActor) o;
                  stateValue = 0;
                  // Kind 1 takes kind-7 actors whose props[3] matches props[8] and whose props[4]
                  // is this task's index. Kinds 4 and 23 take actors on team index. Kind 24 takes
                  // either kind, since && binds before ||.
                  switch (props[1]) {
                     case 1: // '\001'
                        if (a.kind == 7) {
                           stateValue = a.props[3] == props[8] && a.props[4] == index ? 1 : 0;
                        }
                        break;

                     case 4: // '\004'
                     case 23: // '\027'
                    	 stateValue = a.team == index ? 1 : 0 ;
                    	 break;
                     case 24: // '\030'
                        stateValue = a.kind == 7 && a.props[3] == props[8] || a.team == index ? 1 : 0;
                        break;

                     default:
                        break;
                  }
                  if (stateValue != 0) {
                     addActor(v, a);
                  }
               }
            }

            // Kinds 9, 10, 17, 19 and 20 target the props[24] actor. Kinds 0 and 23 target the
            // props[12] actor and give it frame 31.
            switch (props[1]) {
               case 9: // '\t'
               case 10: // '\n'
               case 17: // '\021'
               case 19: // '\023'
               case 20: // '\024'
                  setTarget(findActorById(props[24]));
                  break;

               case 0: // '\0'
               case 23: // '\027'
                  act = findActorById(props[12]);
                  setTarget(act);
                  applyActorFlag(act, 31);
                  break;

               case 1: // '\001'
               case 4: // '\004'
               case 24: // '\030'
                  updateAfterRemoval(null);
                  break;

               default:
                  break;
            }
           
            // props[5] loses its bubble and props[13] gets frame 30; on a kind-19 actor that frame
            // also sets state 8.
            applyActorFlag(findActorById(props[5]), -1);
            applyActorFlag(findActorById(props[13]), 30);
            break;

         // While returning, the target and frame 31 move to the props[13] actor, and the other key
         // actors are cleared.
         case 3:
            GameActor gate = findActorById(props[13]);
            setTarget(gate);
            applyActorFlag(findActorById(props[24]), -1);
            applyActorFlag(findActorById(props[5]), -1);
            applyActorFlag(findActorById(props[12]), -1);
            applyActorFlag(gate, 31);
            break;

         // States 4 and 5 clear the bubble on all four key actors.
         case 4: // '\004'
         case 5: // '\005'
            applyActorFlag(findActorById(props[24]), -1);
            applyActorFlag(findActorById(props[5]), -1);
            applyActorFlag(findActorById(props[12]), -1);
            applyActorFlag(findActorById(props[13]), -1);
            break;

         // Event 1000 adds the props[5] actor to taskActors before calling this, so the lookup
         // finds it.
         case 1: // '\001'
            GameActor ship = findActorById(props[5]);
            setTarget(ship);
            applyActorFlag(ship, 29);
            break;
      }

   }

   /**
    * Integer division of the frames since activation, so 90 frames with a unitSize of 30 gives 3.
    */
   final int getElapsed() {
      return (GameScreen2.playFrameCount - startTime) / LayoutConfig.unitSize;
   }

   /**
    * Clones the target once, only when it is kind 7 and its props[2] is not 13. Later calls return
    * the same static clone until complete clears it, even if target has changed or is null.
    */
   final GameActor getCurrentActor() {
      if (target != null && target.kind == 7 && cachedActor == null) {
         if (target.props[2] == 13) {
            return null;
         }
         cachedActor = (GameActor) GameScreen2.cloneObject(target);
      }
      return cachedActor;
   }

   /**
    * Tests the goal for kind props[1] and sends 1007 to start the return when it is met. Kinds 1,
    * 2, 3 and 5 need progress to reach props[9], and kind 4 needs secondaryProgress to reach
    * props[11]. Kind 24 needs both, so props[9]=3 with props[11]=2 takes three removals and two
    * actor events. Kinds not listed never pass.
    */
   final void checkProgress() {
      boolean flag = false;

      switch (props[1]) {
         case 0: // '\0'
         case 23: // '\027'
            flag = triggered;
            break;

         case 1: // '\001'
         case 2: // '\002'
         case 3: // '\003'
         case 5: // '\005'
            flag = progress >= props[9];
            break;
         case 9: // '\t'
            flag = markReady;
            break;

         case 7: // '\007'
            flag = isActorDone();
            break;

         case 4: // '\004'
            flag = secondaryProgress >= props[11];
            break;

         case 10: // '\n'
            // Also passes when the props[24] actor is missing, because isActorDone returns false
            // for it.
            flag = isPrimaryDone() || !isActorDone();
            break;

         case 19: // '\023'
           // Needs onFlagSet to have set triggered, and the player's partner must be the props[24]
           // actor.
           GameObject follower = GameScreen2.player.partner;
            flag = triggered && follower != null
                  && follower.index == props[24];
            break;

         case 24: // '\030'
            flag = progress >= props[9]
                  && secondaryProgress >= props[11];
            break;

          case 17: // '\021'
            flag = isPrimaryDone();
            break;
          case 14:
              Unit u = (Unit)findActorById(props[24]);
              flag = u != null ? u.isMoveOrdered() : false;
              break;
	        default:
	            break;
          }
      if (flag) {
         onEvent(1007);
      }
   }

   /**
    * Acts only in state 2. props[23] chooses the finish test, and a pass sends 1009 to finishTask.
    * Mode 1 is a timer: props[4]=10 finishes once getElapsed reaches 10, and 0 turns the timer
    * off. Mode 2 passes when the nearest target of the props[24] actor has no health left. Mode 3
    * also accepts event 1011.
    */
   final void checkFinish(int recursiveEventId) {
      if (taskState == 2) {
         boolean flag = false;
         switch (props[23]) {
            case 0: // '\0'
               flag = this.checkCondition();
               break;

            case 1: // '\001'
                int duration = props[4];
                flag = duration > 0 && duration <= getElapsed();
                break;
               
            case 2: // '\002'
               GameActor target = findActorById(props[24]);
               if (target != null) {
                  GameActor nearest = target.findNearestTarget();
                  if (nearest != null && nearest.health <= 0) {
                     flag = true;
                  }
               }
               break;

            case 3: // '\003'
                flag = recursiveEventId == 1011 || this.checkCondition();
                break;
            }
            if (flag) {
               onEvent(1009);
            }
         }
      }

   /**
    * The reference count rises only when the actor is not already owned by this task, so adding it
    * again does not inflate the count, and the list never gets duplicates. Ownership then moves to
    * this task even if another task held the actor.
    */
   final void addActor(Vector v,GameObject o){
      if (o instanceof GameActor) {
         new StringBuffer().append("AddToTaskActorList: ").append(o.index);
         GameActor actor = (GameActor)o;
         if(actor.ownerTask != this){
            actor.taskRefCount++;
         }
         if(!v.contains(actor)){
            v.addElement(actor);
         }
         // Slot-2 tasks refresh every actor they add.
         if(props[22] == 2){
            actor.refresh();
         }
         new StringBuffer().append("OnActorBeAdded: ").append(actor.index);
         actor.ownerTask = this;
         switch(props[1]){
         // Kind 20 clears state 4096 and the engaged flag on its key actor; removeActor puts 4096
         // back when that actor is kind 9.
         case 20: // '\024'
            if(actor.index == props[24]){
               actor.clearState(4096);
               if(actor instanceof Unit){
                  ((Unit)actor).engaged = false;
               }
            }
            break;
         case 23: // '\027'
            GameScreen2.setActorOwner(actor, 1);
            break;
         default:
            break;
         }
         // Bit 268435456 is set on every added actor and cleared by removeActor once the count
         // reaches zero outside a transfer. Actors that are not placed yet are activated.
         actor.setState(268435456);
         if(!actor.isPlaced()){
            actor.activate();
         }
      }
   }

   final void setTarget(GameObject o) {
      if (o == null) {
         target = null;
      } else {
         target = o;
      }
   }

   /**
    * Shows the marker, restarts the countdown and counts one removal. It retargets before calling
    * checkProgress, so a count that reaches its goal moves straight to the return.
    */
   final void onActorRemoved(GameActor actor) {
      GameScreen2.markerShown = true;
      GameScreen2.countdown = GameScreen2.countdownLength;
      progress++;
      updateAfterRemoval(actor);
      checkProgress();
   }

   /**
    * A props[26] of 0 or less, or a missing props[24] actor, gives false. Otherwise the distance
    * is shifted right by 8 and compared with props[26]*40-200: with props[26]=10 the limit is 200,
    * so a shifted distance of 201 or more returns true.
    */
   final boolean isReady() {
      boolean flag = false;
      int targetDistance = props[26];
      if (targetDistance > 0) {
         GameActor m = findActorById(props[24]);
         if (m == null)
            return false;
         int currDistance = GameObject.distanceBetween(GameScreen2.player, m);
         if ((currDistance >> 8) > targetDistance*40 - 200) {
            flag = true;
         }
      }
      return flag;
   }

   /**
    * Handles event codes after the superclass has seen them. Several handlers call onEvent again:
    * 1003 forwards to 1001 from state 1, and 1019 and 1020 send 1007.
    */
   @Override
   final void onEvent(int recursiveEventId) {
      super.onEvent(recursiveEventId);
      switch (recursiveEventId) {
         default:
            break;

         // Moves a task that can start to state 1, points the marker at its slot, adds the
         // props[5] actor and shows props[20].
         case 1000:
            if (canStart()) {
               taskState = 1;
               GameScreen2.markerX = GameObject.getCenterXById(slot);
               GameScreen2.markerY = GameObject.getCenterYById(slot);
               if (props[1] == 6) {
                  GameScreen2.canContinue = true;
               }
               addActorById(GameScreen2.taskActors, props[5]);
               processState();
               GameScreen2.inMenu = false;
               GameScreen2.showMessage(props[20]);
            }
            break;

         case 1002:
             onAdvance();
             break;
             
         case 1001:
            onActivate();
            break;

         case 1016:
            GameScreen2.reset();
            processState();
            removeAllActors(GameScreen2.taskActors, true);
            break;

         case 1007:
            startReturn();
            break;

         case 1003:
            if (taskState == 1) {
               onEvent(1001);
            }
            break;

         // Starts the return only for kinds 6, 11 and 14.
         case 1013:
            switch (props[1]) {
               case 6: // '\006'
               case 11: // '\013'
               case 14: // '\016'
                  startReturn();
                  break;
            }
            break;
            
         case 1008:
            complete();
            break;
            
         case 1010:
         case 1011:
         case 1012:
         case 1018:
                checkFinish(recursiveEventId);
                break;
                
         case 1009:
            finishTask();
            break;

         case 1004:
            onFlagSet();
            break;

         case 1019:
            if (props[1] == 25) {
               onEvent(1007);
            }
            break;

         case 1015:
            GameScreen.penalize();
            checkProgress();
            break;
            
         // For kind 26, starts the return when the props[24] Unit's health is above 0 and at most
         // props[29] percent of maxHealth: a maxHealth of 200 with props[29]=25 triggers at 50 or
         // less.
         case 1020:
            if (props[1] == 26) {
               GameActor r = (Unit) findActorInPool(props[24]);
               if (r != null && r.health <= (r.maxHealth * props[29] / 100) && r.health > 0) {
                  onEvent(1007);
               }
            }
            break;
         }
      }

   /**
    * Starts the return for kinds 7 and 4 when obj is the key actor and its props[5] is 2.
    */
   final void inBoundsOf(GameObject obj) {
      if (props[24] == obj.index && ((Unit) obj).props[5] == 2
            && (props[1] == 7 || props[1] == 4)) {
         onEvent(1007);
      }
   }

   /**
    * Kind 17 finishes and kind 10 starts the return when act is the key actor. Kinds 4 and 24
    * count act when it is on team index, or when it is a kind-18 actor owned by this task; any
    * other actor is ignored. All other kinds run checkFinish with 1011 for the key actor.
    */
   final void onActorEvent(GameActor act) {
      boolean recursiveEventId = act.index == props[24];
      switch (props[1]) {
      default:
         if (recursiveEventId) {
            checkFinish(1011);
         }
         break;
      case 17: // '\021'
         if (recursiveEventId) {
            onEvent(1009);
         }
         break;

      case 4: // '\004'
      case 24: // '\030'
         if (act.team != index && (act.ownerTask != this || act.kind != 18)) {
            break;
         }
         secondaryProgress++;
         updateAfterRemoval(act);
         checkProgress();
         break;

      case 10: // '\n'
         if (recursiveEventId) {
            onEvent(1007);
         }
         break;
      }
   }

   /**
    * Reads back only the 4-byte taskState; every other field keeps its current value.
    */
   @Override
   public final void load(ByteStream ls) {
      taskState = ls.readInt(4);
   }

   /**
    * A load request passes every check. Otherwise a slot-2 task with lockCount above 0 is refused,
    * and completedCount must reach props[28]. props[21] adds one more rule: 0 needs a level of at
    * least props[7], 1 needs the player to have a partner, and 3 needs a score above props[27].
    * Finally the task named by props[6] must be in state 4; an id that finds no task adds no rule.
    */
   final boolean canStart() {
      boolean result;
      if (GameScreen2.loadRequest) {
         result = true;
      } else if (props[22] == 2 && lockCount > 0) {
         result = false;
      } else {
         new StringBuffer().append("check SECONDARY_TASK_FINISH_TOTAL: ").append(props[28]).append(", current = ").append(Task.completedCount);
         result = true & props[28] <= Task.completedCount;
         
         switch (props[21]) {
            default:
               break;

            case 0:
               new StringBuffer().append("check REQUIRED_LEVEL: ").append(props[7]).append(", current = ").append(GameScreen2.levelIndex);
               result &= props[7] <= GameScreen2.levelIndex;
               break;

            case 1:
               result &= GameScreen2.player.partner != null;
               break;

            case 3:
               result &= props[27] < GameScreen.score;
         }
         if (result) {
            Task requiredTask = findTask(props[6]);
            if (requiredTask != null) {
               result &= requiredTask.taskState == 4;
            }
         }
      }
      return result;
   }

   /**
    * In state 3 the flag completes the task; in state 2 it only triggers kind 19.
    */
   final void onFlagSet() {
      switch (taskState) {
      default:
         break;

      case 3:
         onEvent(1008);
         break;

      case 2:
         if (props[1] == 19) {
            triggered = true;
            checkProgress();
         }
         break;
      }
   }

   /**
    * Refused when this task's own slot already holds a task in state 2; a slot holding a task that
    * is not active is overwritten.
    */
   @Override
   final void onActivate() {
      boolean conflict = false;
      int prio = props[22];
      if (prio != -1) {
      Task tasks[] = GameScreen2.taskSlots;
	      for (int i = 0; i < tasks.length; i++) {
	         if (prio == i && isActive(tasks[i])) {
	           conflict = true;
	           break;
	         }
	      }
      }
      if (!conflict) {
        // Unlock runs before the task takes its taskSlots entry. finishTask and complete lock again
        // only once every slot is empty.
        setLocked(false);
        if (props[22] != -1) {
          GameScreen2.taskSlots[props[22]] = this;
        }
        if (GameScreen2.offeredTasks.contains(this)) {
          GameScreen2.offeredTasks.removeElement(this);
        }
        taskState = 2;
        progress = 0;
        secondaryProgress = 0;
        hitCount = 0;
        triggered = false;
        markReady = false;
        // Kind 1 becomes the static activeTask. Kinds 2, 3 and 24 share the case and change
        // nothing further.
        switch (props[1]) {
          case 1: // '\001'
          case 2:
          case 3:
          case 24: // '\030'
            if (props[1] == 1) {
              Task.activeTask = this;
            }
          break;
          
          case 6:
            GameScreen2.canContinue = true;
            GameScreen2.refreshFlag = true;
            // rewardTimer is set only when no reward is active, so a running timer is not
            // restarted.
            if (!GameScreen2.rewardActive) {
              GameScreen2.rewardActive = true;
              GameScreen2.rewardTimer = 30;
            }
          break;
        }

        // getElapsed counts from this start; the shared frame counter runs on for the other slots.
        startTime = GameScreen2.playFrameCount;
        GameScreen2.markerX = GameObject.getCenterXById(slot);
        GameScreen2.markerY = GameObject.getCenterYById(slot);
        // When the task is not in slot 2, every task in offeredTasks is sent to state 6 (event
        // 1016). Their actors are released with transferring set.
        if (props[22] != 2) {
           Vector ev = GameScreen2.offeredTasks;
           for (int i = ev.size() - 1; i >= 0; i--) {
              Task active = (Task) ev.elementAt(i);
              deactivate(active);
           }
        }
        // A different task in slot 2 is finished through 1009 and the slot is cleared, so starting
        // any task ends the current slot-2 task.
        if (GameScreen2.taskSlots[2] != null && this != GameScreen2.taskSlots[2]) {
           GameScreen2.taskSlots[2].onEvent(1009);
           GameScreen2.taskSlots[2] = null;
        }
        if (props[22] == 2) {
           lockCount = 2;
        }
        for (int i = 0; i < GameScreen2.taskCount; i++) {
          if (GameScreen2.taskList[i] != null && GameScreen2.taskList[i].props[22] == 2 && this != GameScreen2.taskList[i]
              && GameScreen2.taskList[i].taskState != 2) {
            Task currentTask = GameScreen2.taskList[i];
            if (currentTask.props[22] == 2 && currentTask.lockCount > 0) {
              currentTask.lockCount--;
            }
          }
        }
        // The key actors are added before processState so its lookups find them; checkProgress
        // then catches a goal that is already met.
        addActorById(GameScreen2.taskActors, props[12]);
        addActorById(GameScreen2.taskActors, props[13]);
        addActorById(GameScreen2.taskActors, props[24]);
        processState();
        checkProgress();
        GameScreen2.showMessage(props[17]);
        GameScreen2.taskStarted = true;
      }
   }

   /**
    * Acts only in state 2.
    */
   final void onAdvance() {
        if (taskState == 2) {
          switch (props[1]) {
          default:
            break;

          case 0: // '\0'
          case 23: // '\027'
            triggered = true;
            checkProgress();
            break;

          case 22: // '\026'
            // hitCount is reset to 0 at start and raised by incrementHits. A count at or below
            // props[4] takes the startReturn path.
            if (hitCount <= props[4]) {
              startReturn();
            } else {
              finishTask();
            }
           break;
          }
        }
      }

   /**
    * For kind 9 with a score of 10 or more, sets markReady and sends 1015, which calls penalize
    * before checkProgress reads the flag.
    */
   final void checkSpecial() {
      if (props[1] == 9 && GameScreen.score >= 10) {
         markReady = true;
         onEvent(1015);
      }
   }

   final void incrementHits() {
      hitCount++;
   }

   /**
    * With a volume of 0 or less, destroys the key Unit and starts the return; otherwise destroys
    * the player and finishes through 1009.
    */
   final void skip() {
      GameActor keyActor = null;
      if (GameScreen2.volume <= 0) {
         keyActor = findActorById(props[24]);
         if (keyActor instanceof Unit) {
            keyActor.destroy();
         }
         onEvent(1007);
      } else {
         GameScreen2.player.destroy(); 
         onEvent(1009);
      }
   }

   /**
    * Ends the task in state 4, the state canStart accepts for a prerequisite task.
    */
   final void complete() {
      switch (props[1]){
      case 1: // '\001'
      case 24: // '\030'
            cachedActor = null;
            activeTask = null;
            break;
      default:
            break;
      }
        if(props[22] != 2){
            GameScreen2.reset();
        }
        busy = false;
        taskState = 4;
        // Only slot-1 completions count toward completedCount.
        if(props[22] == 1){
            completedCount++;
        }else if(props[22] == 2){
            GameObject.spawnTimer = 0;
        }
        if(props[22] != -1){
            GameScreen2.taskSlots[props[22]] = null;
        }
        if(!hasActiveTask()){
            setLocked(true);
        }
        // processState must come before removeAllActors for the same reason as in finishTask: the
        // flagged actors have to still be in taskActors when they are looked up.
        processState();
        removeAllActors(GameScreen2.taskActors, false);
        // Slot-2 tasks go back to state -1 once state 4 has cleared their actors' flags.
        if(props[22] == 2){
            taskState = -1;
        }
        if(props[1] == 18 && GameScreen2.offsetY > 0){
        	GameScreen2.bonusPending = true;
        	GameScreen2.menuSelection = 2;
        	// For example, offsetY = 2 gives bonusFlashes = 5.
        	GameScreen2.bonusFlashes = GameScreen2.offsetY * 3  - 1;
        }
        GameScreen2.showMessage(props[19]);         
        resetCounters();
        // props[16] is the money reward. For kind 10 it is halved by integer division when the key
        // Unit is not in combat, so 25 becomes 12. A positive props[14] on its own enters this
        // block but adds no money.
        if(props[16] > 0 || props[14] > 0){
             int factor = 1;
             if(props[1] == 10 && !isPrimaryDone()){
                 factor = 2;
             }
             int moneyGain = props[16] / factor;
             if(moneyGain > 0){
                 pendingReward = moneyGain;
                 GameScreen2.money += pendingReward;
                 GameScreen2.rewardEarned = true;
             }
             if(props[22] == 2){
                 GameScreen2.setRewardLabel(); 
             }
        }
        GameScreen2.turnEnded = true;
   }

   /**
    * Acts like a progress goal being met: it starts the return.
    */
   final void retry() {
      onEvent(1007);
   }

   /**
    * Sets the props[12] and props[24] objects active and clears their inactive flag; id 1839 is
    * skipped only at level 0.
    */
   final void resetSlots() {
      short taskIds[] = new short[]{
    		  props[12],
    		  props[24]
      };
      for (int i = 0; i < taskIds.length; i++) {
         GameObject a = GameScreen2.getObject(taskIds[i]);
         if (a != null && (a.index != 1839  || GameScreen2.levelIndex != 0)) {
            a.setActive(true);
            a.setInactive(false);
         }
      }
   }
}
