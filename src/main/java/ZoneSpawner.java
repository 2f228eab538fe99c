/*
 * Spawns actors inside a zone's bounds while the zone is on camera, and tracks them in a per-zone
 * slot array of 15 entries. Each update of a kind 14 or 25 zone first prunes slots whose actors
 * have left the camera or lost state flag 1024. It then runs a countdown and, when that fires,
 * picks a spawn path from props[3], placing the result at the static targetX/targetY written by
 * findPlacement or findTarget. onActivate must run before a zone can spawn, because it allocates
 * the slots; onStop hands the slots to the shared units list, which dropOffscreenUnits later
 * clears. activeCount, cooldown, lastBuildTick and the target are static, so all zones share them.
 */
import java.util.Vector;

public final class ZoneSpawner extends GameObject {
   /**
    * Number of live entries at the front of units; onStop raises it and dropOffscreenUnits lowers
    * it, across all zones.
    */
   static int unitCount;
   /**
    * Actors left behind by stopped zones; each stays until dropOffscreenUnits finds it outside the
    * camera rectangle and sets it to state -2.
    */
   static GameObject[] units;
   /**
    * Shared result of findPlacement and findTarget, in fixed-point units with 8 fractional bits;
    * callers copy it into locals such as spawnX and spawnY before a later call can overwrite it.
    */
   private static int targetX;
   private static int targetY;
   /**
    * Frame of the last kind-4 spawn with an attached node; another needs at least buildDelay << 1
    * frames after it, for example 60 frames when buildDelay is 30.
    */
   private static int lastBuildTick = 0;
   /**
    * Counts builds made through canBuild across all zones; it rises on each successful build and
    * falls, never below zero, when an alive kind-20 actor is dropped.
    */
   static int activeCount = 0;
   /**
    * Shared throttle for build attempts: after an attempt it is set to 3 and the next three calls
    * only count it down, so at most one call in four tries to build, counted across all zones.
    */
   private static int cooldown = 0;
   /**
    * Holds fifteen entries from onActivate on, and is null after onStop.
    */
   private GameObject[] slots;
   private int slotCount;
   /**
    * Objects found within the zone bounds; findTarget picks the one nearest the player and
    * collectInRect filters them by rectangle.
    */
   Vector candidates = null;
   /**
    * Updates left until the next spawn attempt; starts at tileSize.
    */
   private int spawnCountdown = LayoutConfig.tileSize;
   /**
    * Action type of the first kind-5 spawn, or -1 until one appears; later kind-5 spawns get it
    * copied into props[20].
    */
   private short rallyType = -1;


   /**
    * The same selectedRow also gates canBuild, which needs it above 0, and most placed spawn types
    * in update, which need it at 0.
    */
   static int getWaveNumber() {
      return GameScreen2.selectedRow;
   }

   /**
    * Looks up a sprite of the given kind in list 18 and returns a clone of it rather than the
    * found sprite itself, or null when no sprite matches.
    */
   public static GameActor takeSpawnUnit(int kind) {
      GameActor actor = GameScreen2.findSpriteInList(18, kind);
      return actor != null?(GameActor)GameScreen2.cloneObject(actor):null;
   }

   /**
    * Returns a new build or null. A call while cooldown is positive only decrements it; otherwise
    * cooldown resets to 3 before the attempt, so a failed placement still costs the next three
    * calls. Example: a call at cooldown 0 tries to build, the calls at 3, 2 and 1 return null, and
    * the fifth call tries again.
    */
   private Unit trySpawnBuilding(GameObject object) {
      Unit unit;
      if(cooldown > 0) {
         --cooldown;
         unit = null;
      } else {
         cooldown = 3;
         unit = null;
         if(this.canBuild()) {
            // When the player has a partner, the build goes to the nearest candidate.
            // Otherwise it goes to a random placement as a type-5 sprite.
            if(GameScreen2.player.partner != null) {
               if(!this.findTarget(null)) {
                  return null;
               }

               unit = GameScreen2.spawnUnit(targetX, targetY);
            } else {
               if(!this.findPlacement()) {
                  return null;
               }

               unit = (Unit)GameScreen2.getSpriteByType(5);
               unit.setPosition(targetX, targetY);
            }

            if(unit != null) {
               ++activeCount;
            }
         }
      }

      return unit;
   }

   /**
    * Removes every map object of the given kind that carries state 16384, casting each to Unit; a
    * partner is set to state -2 after the unit stops moving, then the unit itself. Slots and
    * activeCount are left untouched.
    */
   public static void destroyByType(int kind) {
      GameActor[] mapObjects = GameScreen2.mapObjects;
      int count = GameScreen2.mapObjectCount;
      for(int idx = 0; idx < count; ++idx) {
         if(mapObjects[idx].kind == kind && mapObjects[idx].hasState(16384)) {
            Unit unit = (Unit)mapObjects[idx];
            if(unit.partner != null) {
               GameActor partner = unit.partner;
               unit.stopMoving();
               partner.setActorState(-2);
            }

            unit.setActorState(-2);
         }
      }

   }

   /**
    * Keeps the last array entry free: with 15 slots it adds only while slotCount is below 14, so
    * the count tops out at 14 and further objects are not added.
    */
   private void addSlot(GameObject object) {
      if(this.slotCount < this.slots.length - 1) {
         this.slotCount = GameScreen2.addIfAbsent(this.slots, this.slotCount, object);
      }

   }

   /**
    * Removes the slot at idx before any linked actor, since removeFromSlots shifts entries and
    * would make idx point elsewhere. A unit's partner, or the Unit that claims a kind-5 actor, is
    * ended with it, and an alive kind-20 actor gives back one activeCount. The same steps run
    * inline in update's pruning loop.
    */
   private void dropUnit(GameActor actor, int idx) {
      this.removeSlotAt(idx);
      if(actor instanceof Unit) {
         Unit unit = (Unit)actor;
         if(unit.partner != null) {
            GameActor partner = unit.partner;
            this.removeFromSlots(unit.partner);
            unit.stopMoving();
            partner.setActorState(-2);
         }
      } else if(actor.kind == 5 && actor.claimedBy instanceof Unit) {
         this.removeFromSlots(actor.claimedBy);
         actor.claimedBy.setActorState(-2);
      }

      if(actor.kind == 20 && actor.health > 0) {
         if(--activeCount < 0) {
            activeCount = 0;
         }
      }

      actor.setActorState(-2);
   }

   /**
    * Picks a random point in the part of the camera rectangle that lies inside the zone bounds,
    * both held as left, top, right, bottom. If that point fails isValidPosition it tries the four
    * diagonal neighbours one cell away, in the order (-1,-1), (-1,+1), (+1,-1), (+1,+1), and on
    * false the last neighbour stays in the target.
    */
   private boolean findPlacement() {
      int[] rect = new int[4];
      // Works on a copy so that clamping does not change the shared camera buffer.
      System.arraycopy(GameScreen2.cameraBoundsBufB, 0, rect, 0, 4);
      if(rect[0] < this.bounds[0]) {
         rect[0] = this.bounds[0];
      }

      if(rect[1] < this.bounds[1]) {
         rect[1] = this.bounds[1];
      }

      if(rect[2] > this.bounds[2]) {
         rect[2] = this.bounds[2];
      }

      if(rect[3] > this.bounds[3]) {
         rect[3] = this.bounds[3];
      }

      targetX = GameCanvas.randomRange(rect[0], rect[2]);
      targetY = GameCanvas.randomRange(rect[1], rect[3]);
      if(!isValidPosition()) {
         // try the four diagonal neighbour cells
         int baseX = targetX;
         int baseY = targetY;
         for(int i = -1; i < 2; i += 2) {
            for(int j = -1; j < 2; j += 2) {
               // Multiplication binds before the shift, so the step is (±40) << 8 = ±10240, one
               // 40-pixel cell; a base of 25600 (100 pixels) becomes 15360 or 35840.
               targetX = baseX + (i * 40 << 8);
               targetY = baseY + (j * 40 << 8);
               if(isValidPosition()) {
                  return true;
               }
            }
         }
         return false;
      }
      return true;
   }

   /**
    * Does nothing when the object is not in the slots.
    */
   private void removeFromSlots(GameObject object) {
      int index = GameScreen2.indexOfObject(this.slots, this.slotCount, object);
      if(index != -1) {
         this.removeSlotAt(index);
      }
   }

   /**
    * Tests the shared target: it fails on a blocked position or on cell type 20 or 21.
    */
   private static boolean isValidPosition() {
      boolean result;
      if(GameScreen2.isBlockedAt(targetX, targetY)) {
         result = false;
      } else {
         // fixed-point coordinates converted to 40-pixel cells
         // Negative coordinates are shifted by magnitude and then negated, so the fixed-point to
         // pixel step rounds toward zero like the division by 40 does. For example, -300 gives -1
         // here, whereas -300 >> 8 would give -2.
         int type = GameScreen2.cellTypeAt((targetX < 0 ? -(-targetX >> 8) : targetX >> 8) / 40, (targetY < 0 ? -(-targetY >> 8) : targetY >> 8) / 40);
         result = type != 20 && type != 21;
      }
      return result;
   }

   /**
    * Writes the nearest candidate's position into the target only when one exists; on false the
    * previous target stays.
    */
   private boolean findTarget(GameObject object) {
      GameObject nearest = GameScreen2.findNearestObject(this.candidates, 0, GameScreen2.player);
      boolean result;
      if(nearest == null) {
         result = false;
      } else {
         targetX = nearest.x;
         targetY = nearest.y;
         result = true;
      }
      return result;
   }

   /**
    * Frees actors left by stopped zones once their bounds leave the camera rectangle, killing and
    * unlinking a Unit's partner before the unit itself.
    */
   static void dropOffscreenUnits() {
      for(int i = 0; i < unitCount; ++i) {
         GameActor actor = (GameActor)units[i];
         if(!GameScreen2.rectsOverlap(actor.bounds, GameScreen2.cameraBoundsBufB)) {
            // The index steps back after removal because removeObjectAt moves the next entry into
            // position i, which would otherwise be skipped.
            unitCount = GameScreen2.removeObjectAt(units, unitCount, i--);
            if(actor instanceof Unit && ((Unit)actor).partner != null) {
               ((Unit)actor).partner.setActorState(-2);
               ((Unit)actor).partner = null;
            }

            actor.setActorState(-2);
         }
      }

   }

   /**
    * removeObjectAt returns the shortened count, which must be stored back.
    */
   private void removeSlotAt(int idx) {
      this.slotCount = GameScreen2.removeObjectAt(this.slots, this.slotCount, idx);
   }

   /**
    * Allows builds only in rows above 0, only for spawn types 11, 4 and 17, and only while
    * activeCount is at most selectedRow; with selectedRow 2 that permits three builds at once.
    */
   private boolean canBuild() {
      return GameScreen2.selectedRow > 0 && activeCount < GameScreen2.selectedRow + 1 && (11 == this.props[3] || 4 == this.props[3] || 17 == this.props[3]);
   }

   /**
    * Bounds are recomputed first so the candidate search uses the current area.
    */
   final void reset() {
      this.computeBounds();
      this.candidates = GameScreen2.findObjectsInBounds(this.bounds);
   }

   /**
    * Appends, without clearing the vector, each candidate whose position lies inside rect; with no
    * candidates nothing is added.
    */
   final void collectInRect(Vector vector, int[] rect) {
      if(this.candidates != null) {
         for(int i = 0; i < this.candidates.size(); ++i) {
            GameObject object = (GameObject)this.candidates.elementAt(i);
            if(GameScreen2.inRect(object.x, object.y, rect)) {
               vector.addElement(object);
            }
         }
      }

   }

   @Override
   public final void handleEvent(GameObject object, int event, int p1, int p2, int p3) {
      switch(event) {
      case 6:
         this.onActivate();
         break;
      case 7:
         this.onStop();
         break;
      case 35:
         if(p3 == 1) {
            this.setInactive(true);
            this.onStop();
         } else {
            this.setInactive(false);
            this.onActivate();
         }
         break;
      case 1000:
         this.removeFromSlots(object);
         break;
      default:
         break;
      }

   }

   @Override
   public final void update() {
      exit:
      switch(this.kind) {
      case 14:
      case 25:
         // Pruning and spawning, including the countdown, both pause while the menu is open.
         if(GameScreen2.isMenuClosed()) {
            // Runs backwards so that removing entry i leaves the entries still to visit in place.
            for(int i = this.slotCount - 1; i >= 0; --i) {
               GameActor actor = (GameActor)this.slots[i];
               // An actor leaves the slots when it lacks state 1024 or no longer overlaps the
               // camera rectangle.
               if(!actor.hasState(1024) || !GameScreen2.rectsOverlap(actor.bounds, GameScreen2.cameraBoundsBufB)) {
                  this.removeSlotAt(i);
                  if(actor instanceof Unit) {
                     Unit unit = (Unit)actor;
                     if(unit.partner != null) {
                        GameActor partner = unit.partner;
                        this.removeFromSlots(unit.partner);
                        unit.stopMoving();
                        partner.setActorState(-2);
                     }
                  } else if(actor.kind == 5 && actor.claimedBy instanceof Unit) {
                     this.removeFromSlots(actor.claimedBy);
                     actor.claimedBy.setActorState(-2);
                  }

                  if(actor.kind == 20 && actor.health > 0) {
                     if(--activeCount < 0) {
                        activeCount = 0;
                     }
                  }

                  actor.setActorState(-2);
               }
            }

            int spawn;
            // The timer fires on the tick it reaches zero and is reloaded only when it fires. A
            // timer already at zero stays idle until onActivate resets it.
            if(this.spawnCountdown > 0) {
               this.spawnCountdown = spawn = this.spawnCountdown - 1;
               if(spawn == 0) {
                  spawn = 1;
               } else {
                  spawn = 0;
               }
            } else {
               spawn = 0;
            }
            // Kind 25 reloads ten times slower: with a tileSize of 16, kind 14 fires every 16
            // updates and kind 25 every 160, though the first timer after onActivate is tileSize
            // for both.
            int multiplier = this.kind == 25?10:1;
            if(spawn != 0) {
               this.spawnCountdown = LayoutConfig.tileSize * multiplier;
            }

            // A firing while the zone is off camera is lost, since the timer has already been
            // reloaded.
            if(spawn != 0 && GameScreen2.rectsOverlap(GameScreen2.cameraBoundsBufB, this.bounds)) {
               short spawnType = this.props[3];
               // A spawn type of -1 switches the zone off.
               if(spawnType == -1) {
                  this.setActive(false);
                  break;
               }

               // Parsed as (a && b) || c: once the slots reach props[4], spawning stops unless
               // canBuild still allows more, and 15 slots always stop it.
               if(this.slotCount >= this.props[4] && !this.canBuild() || this.slotCount >= 15) {
                  break;
               }

               GameActor actor = null;
               // Type 15 balances two types: with props[4] at 6, fewer than 3 kind-9 slots gives
               // type 13, and 3 or more gives type 14.
               if(15 == spawnType) {
                  int kind9Count = 0;
                  for(int i = 0; i < this.slotCount; ++i) {
                     if(this.slots[i].kind == 9) {
                        ++kind9Count;
                     }
                  }
                  if(kind9Count < this.props[4] / 2) {
                     spawnType = 13;
                  } else {
                     spawnType = 14;
                  }
               }

               switch(spawnType) {
               case 1:
               case 2:
               case 5:
               case 7:
               case 9:
               case 10:
               case 12:
               case 13:
               case 14:
               case 16:
                  // Types 7 and 12 need both canContinue and extraSpawnsEnabled, and in rows above
                  // 0 only type 5 of this group may spawn.
                  if((spawnType == 7 || spawnType == 12) && (!GameScreen2.canContinue || !GameScreen2.extraSpawnsEnabled) || spawnType != 5 && GameScreen2.selectedRow > 0) {
                     break exit;
                  }

                  // The placement runs first; the sprite is placed only if the slots are still
                  // below both props[4] and 15.
                  if(this.findPlacement() && (slotCount >= props[4] || slotCount >= 15 ? 0 : 1) != 0) {
                     actor = GameScreen2.placeSprite(spawnType, targetX, targetY);
                     break;
                  }
                  break exit;
               case 4:
                  // trySpawnBuilding can succeed only in rows above 0, through canBuild; the
                  // fallback below covers row 0 and spawns at the nearest candidate.
                  actor = this.trySpawnBuilding(null);
                  if(GameScreen2.canContinue && GameScreen2.extraSpawnsEnabled) {
                     if(actor == null && GameScreen2.selectedRow == 0 && this.findTarget(null)) {
                        int spawnX = targetX;
                        int spawnY = targetY;
                        if(GameCanvas.frameCount - lastBuildTick < LayoutConfig.buildDelay << 1) {
                           actor = null;
                           break;
                        }

                        // The timestamp is taken before the clone, so a missing sprite still uses
                        // up the delay window.
                        lastBuildTick = GameCanvas.frameCount;
                        Unit unit = (Unit)takeSpawnUnit(4);
                        if(unit == null) {
                           actor = unit;
                           break;
                        }

                        unit.setPosition(spawnX, spawnY);
                        // The new kind-4 unit is attached to a fresh node at the same point, whose
                        // props[20] gets a random value.
                        GameActor target = GameScreen2.createNode(1);
                        target.targetX = spawnX;
                        target.targetY = spawnY;
                        target.setPosition(spawnX, spawnY);
                        target.props[20] = (short)GameCanvas.randomRange(0, 2);
                        unit.attachTo(target);
                        actor = unit;
                     }
                     break;
                  }
                  break exit;
               case 11:
                  // Runs only while Unit.eventCounter is at most 2 and random spawns are on.
                  if(Unit.eventCounter <= 2 && GameScreen2.randomSpawnsEnabled) {
                     Unit unit;
                     actor = unit = this.trySpawnBuilding(null);
                     if(unit == null && GameScreen2.selectedRow == 0) {
                        // The random kind is remapped: 5 becomes 1 and 2 becomes 4, and 4 becomes
                        // 0 when extra spawns are off. Kind 4 goes to the nearest candidate, every
                        // other kind to a random placement.
                        int spawnKind = GameCanvas.randomRange(0, 6);
                        if(spawnKind == 5) {
                           spawnKind = 1;
                        }

                        if(spawnKind == 2) {
                           spawnKind = 4;
                        }

                        if((!GameScreen2.canContinue || !GameScreen2.extraSpawnsEnabled) && spawnKind == 4) {
                           spawnKind = 0;
                        }

                        if(spawnKind != 4?!this.findPlacement():!this.findTarget(null)) {
                           break exit;
                        }

                        int spawnX = targetX;
                        int spawnY = targetY;
                        // Only kind 4 waits out the buildDelay << 1 window, and unlike case 4 the
                        // timestamp moves only once a clone exists.
                        if(GameCanvas.frameCount - lastBuildTick < LayoutConfig.buildDelay << 1 && spawnKind == 4) {
                           actor = null;
                           break;
                        }

                        Unit spawned = (Unit)takeSpawnUnit(spawnKind);
                        if(spawned != null) {
                           spawned.setPosition(spawnX, spawnY);
                           if(spawnKind == 4) {
                              lastBuildTick = GameCanvas.frameCount;
                              GameActor target = GameScreen2.createNode(1);
                              target.targetX = spawnX;
                              target.targetY = spawnY;
                              target.setPosition(spawnX, spawnY);
                              target.props[20] = (short)GameCanvas.randomRange(0, 2);
                              spawned.attachTo(target);
                           }
                        }

                        actor = spawned;
                     }
                     break;
                  }
                  break exit;
               case 17:
                  // Uses the same gate as type 11. It shares cooldown with trySpawnBuilding but
                  // places the build by findPlacement, which overwrites the target findTarget just
                  // wrote.
                  if(Unit.eventCounter <= 2 && GameScreen2.randomSpawnsEnabled) {
                     this.findTarget(null);
                     if(cooldown > 0) {
                        --cooldown;
                        actor = null;
                        break;
                     }

                     cooldown = 3;
                     Unit unit = null;
                     if(this.canBuild()) {
                        if(!this.findPlacement()) {
                           actor = null;
                           break;
                        }

                        unit = GameScreen2.spawnUnit(targetX, targetY);
                        if(unit != null) {
                           ++activeCount;
                        }
                     }

                     actor = unit;
                     break;
                  }
                  break exit;
               default:
                  break;
               }

               // props[8] gives the goal angle; -1 asks for a random one from randomRange(0, 360).
               int angleValue;
               if(actor != null) {
                  angleValue = this.props[8];
                  if(angleValue == -1) {
                     angleValue = GameCanvas.randomRange(0, 360);
                  }

                  switch(actor.kind) {
                  case 5:
                     // The first kind-5 spawn fixes the zone's rally type and keeps its own action
                     // type, while later ones are given it.
                     if(this.rallyType == -1) {
                        this.rallyType = actor.getActionType();
                     } else {
                        actor.props[20] = this.rallyType;
                     }
                     break;
                  case 18:
                     ((Unit)actor).rollRandomStat();
                     if(((Unit)actor).autoMove) {
                        // A result of 6 keeps the current block index; any other result replaces
                        // it.
                        int blockIndex = GameCanvas.randomRange(6, 10);
                        if(blockIndex != 6) {
                           ((Unit)actor).setBlockIndex(blockIndex);
                        }
                     }
                     break;
                  default:
                     break;
                  }

                  actor.setGoal(angleValue);
                  actor.prepare();
                  // The partner joins the slots too, so pruning and dropUnit handle the pair
                  // together; listener is set to this zone.
                  this.addSlot(actor);
                  if(actor instanceof Unit) {
                     Unit unit = (Unit)actor;
                     unit.listener = this;
                     if(unit.partner != null) {
                        this.addSlot(unit.partner);
                     }
                  }

                  // drop the new spawn again if it already overlaps the scratch bounds
                  for(int i = this.slotCount - 1; i >= 0; --i) {
                     if(actor == this.slots[i]) {
                        GameActor slotActor = (GameActor)this.slots[i];
                        int[] rect = slotActor.bounds;
                        if(slotActor instanceof Unit) {
                           Unit unit = (Unit)slotActor;
                           if(unit.partner != null) {
                              rect = unit.partner.bounds;
                              if(GameScreen2.rectsOverlap(rect, GameScreen2.boundsScratch)) {
                                 this.dropUnit(slotActor, i);
                                 actor = null;
                                 break;
                              }
                           }

                           if(GameScreen2.rectsOverlap(rect, GameScreen2.boundsScratch)) {
                              this.dropUnit(slotActor, i);
                              actor = null;
                              break;
                           }
                        } else if(GameScreen2.rectsOverlap(rect, GameScreen2.boundsScratch)) {
                           this.dropUnit(slotActor, i);
                           actor = null;
                           break;
                        }
                     }
                  }
               }
            }
         }
         break;
      default:
         break;
      }
   }

   @Override
   final void onStep(int step) {
      super.onStep(step);
      this.handleEvent(this, step, 0, 0, 0);
   }

   @Override
   final void onStop() {
      switch(this.kind) {
      case 14:
      case 25:
         for(int i = 0; i < this.slotCount; ++i) {
            GameActor actor = (GameActor)this.slots[i];
            // On stop, every slot is handed to the static units list, which keeps them alive until
            // dropOffscreenUnits finds them off camera.
            unitCount = GameScreen2.addIfAbsent(units, unitCount, actor);
         }

         // clearObjectArray returns the new count, which is stored before the array is released.
         this.slotCount = GameScreen2.clearObjectArray(this.slots, this.slotCount);
         // The slots become null here, and onActivate allocates a new array before update runs
         // again.
         this.slots = null;
         if(this.candidates != null) {
            this.candidates.removeAllElements();
         }
         break;
      default:
         break;
      }
   }

   @Override
   final void onActivate() {
      switch(this.kind) {
      case 14:
      case 25:
         this.slots = new GameObject[15];
         this.slotCount = 0;
         if(this.kind == 25 && !GameScreen2.canContinue) {
            this.setActive(false);
            break;
         }

         this.spawnCountdown = LayoutConfig.tileSize;
         this.candidates = GameScreen2.findObjectsInBounds(this.bounds);
         break;
      default:
         break;
      }
   }
}
