/*
 * Runs one battle stage. It holds the hero, a vector of enemies, a vector of the player's units
 * and static vectors of int-array records for projectiles, enemy-side attacks, area effects and
 * one-shot animations. update spawns waves from per-world tables, then moves actors and
 * projectiles. paint draws everything but also advances projectile frames, resolves every hit and
 * drives the end-of-stage phases, so it must run once per tick as well. handleCommand rebuilds the
 * lists (command 4) before a battle is set up (command 9); until then enemies and units are null
 * and most methods that index them would fail.
 */
import app.audio.BaseGame;
import app.audio.ResourceLoader;
import app.audio.SpriteDrawer;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Most battle state is static and shared through instance, so only one screen is live at a time; a
 * new GameScreen replaces the hero and controller for everyone.
 */
public final class GameScreen {
   /**
    * spawnWave, getReward and the star table all split stage into world stage / 24 and level stage
    * % 24. Example: stage 30 is world 1, level 6, and its best rating is kept in stageStars[2][6].
    */
   static byte stage = 0;
   /**
    * Set by command 9 to stage / 24, the same world number spawnWave computes each tick.
    */
   static byte worldIndex;
   static byte difficulty = 0;
   /**
    * One generator feeds chance, random, randomBetween, pick, pickInt and initStars. The helpers
    * shift nextInt() right by one unsigned, so the remainder is never negative.
    */
   static Random random = new Random();
   /**
    * Counts update ticks while phase is 0 and is reset by command 9. It sets how many enemies
    * arrive per wave, the clock in the HUD (frameCount / 10 shown as seconds) and the star rating
    * in phase 3.
    */
   static int frameCount = 0;
   static GameCanvas engine;
   static GameScreen instance;
   static Actor hero;
   static BattleController battleController;
   boolean running = false;
   /**
    * Rows come from the wavesWorld tables: row 0 regular enemy types, row 1 rare types, and an
    * optional row 2 with a single type for the revived kind-36 enemy. drawAnimations kind 67 also
    * reads row 1.
    */
   short[][] spawnTable;
   Vector enemies;
   Vector units;
   /**
    * While above zero, update freezes actors and projectiles and paint blacks out the scene.
    * update drops it by one per tick; command 2 clears it at once.
    */
   int blackoutTicks;
   static final byte panelHeight = 80;
   /**
    * 0 while fighting, 1 after every enemy is gone, 2 after the hero reaches action 8, 3 while the
    * results panel shows. updatePhase moves it forward; only command 9 sets it back to 0.
    */
   int phase = 0;
   /**
    * Counts paints since phase left 0. updatePhase uses it to slide the banner, to leave phase 1
    * or 2 after 50 and to close the results after 150.
    */
   int phaseTimer;
   byte mode;
   byte subMode;
   int score = 0;
   /**
    * One counter per unit slot, decremented once per HUD draw and drawn as a shrinking bar.
    * Command 5 replaces the array with zeros.
    */
   static int[] cooldowns = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Drawn under each unit icon. Slot i pairs with cooldowns[i], so both arrays need at least as
    * many entries as StoryController.unitLevels.
    */
   static int[] unitCosts = new int[]{10, 20, 30, 40, 50, 70, 90, 120, 180};
   /**
    * Enemy-side records (types 20 to 27). updatePendingAttacks and updateUnitAttacks test them
    * against the hero and units. Records use the addProjectile layout.
    */
   static Vector pendingAttacks;
   /**
    * Area effects built by addEffect as int[10]: x, y, type, time, then extra slots. updateEffects
    * tests them against the hero.
    */
   static Vector pendingEffects;
   /**
    * Player-side records tested against enemies in updateEnemyAttacks. Both projectile vectors are
    * replaced by command 4, so that command must run before the first update or paint.
    */
   static Vector projectiles;

   /**
    * Sets the static instance, engine, battleController and hero, so the statics always refer to
    * the newest screen. GameCanvas.instance has to exist before this runs.
    */
   public GameScreen() {
      instance = this;
      engine = GameCanvas.gameCanvas;
      // Builds the battle view at 320 by 240. Other code here assumes the same size: the HUD spans
      // 320 pixels, its bottom panel sits at viewY + 240, and banners are centred at viewX + 160.
      battleController = new BattleController(320, 240, this);
      hero = new Actor(this);
   }

   /**
    * Clamps percent into 1..99, so chance(0) still succeeds about 1 time in 100 and chance(100)
    * fails about 1 time in 100. Example: chance(10) is true when the remainder is 0 to 9.
    */
   public final boolean chance(int percent) {
      if (percent > 99) {
         percent = 99;
      }

      if (percent < 1) {
         percent = 1;
      }

      return (random.nextInt() >>> 1) % 100 < percent;
   }

   /**
    * Returns 0 to bound - 1. A bound of 0 throws ArithmeticException from the remainder.
    */
   public final int random(int bound) {
      return (random.nextInt() >>> 1) % bound;
   }

   /**
    * Returns a value in [min, max), after swapping the bounds if they arrive reversed, and returns
    * min when they are equal. Example: randomBetween(1, -320) swaps to -320 and 1 and yields -320
    * to 0, which is how initStars spreads stars left of the view.
    */
   public final int randomBetween(int min, int max) {
      if (min == max) {
         return min;
      } else {
         if (min > max) {
            int swap = max;
            max = min;
            min = swap;
         }

         return (random.nextInt() >>> 1) % (max - min) + min;
      }
   }

   /**
    * Partial Fisher-Yates shuffle. For each of the first count positions it swaps in a random
    * later element and copies it out. values is reordered in place, and count must not exceed
    * values.length.
    */
   public final int[] partialShuffle(int count, int[] values) {
      int[] result = new int[count];

      for(int index = 0; index < count; ++index) {
         // swapIndex is index to values.length - 1, so an element may stay put. result[index]
         // serves as the temporary for the swap and then receives the element that ended up at
         // index.
         int swapIndex = this.randomBetween(index, values.length);
         result[index] = values[index];
         values[index] = values[swapIndex];
         values[swapIndex] = result[index];
         result[index] = values[index];
      }

      return result;
   }

   /**
    * Uniform pick. A duplicated entry raises its weight: {20, 20, 20, 22} yields 20 three times in
    * four. An empty array throws.
    */
   public final int pick(short[] values) {
      return values[(random.nextInt() >>> 1) % values.length];
   }

   public final int pickInt(int[] values) {
      return values[(random.nextInt() >>> 1) % values.length];
   }

   /**
    * Each case performs one reset or setup step; commands 1, 3 and any value not listed do
    * nothing. Command 9 adds to enemies, so command 4 has to create the vectors first.
    */
   public void handleCommand(int command) {
      switch(command) {
      // Ends a blackout and resets heroX. Past stage 0 it also clears tutorialActive, which lets
      // spawnWave start adding enemies.
      case 2:
         this.blackoutTicks = 0;
         heroX = 0;
         if (stage > 0) {
            this.tutorialActive = false;
         }
         break;
      // Stops the battle, empties the animation queue and the loader cache, and installs fresh
      // empty vectors for every list, dropping any live actors or projectiles.
      case 4:
         this.running = false;
         pendingAnimations.removeAllElements();
         ResourceLoader.clearCache();
         pendingAttacks = new Vector();
         projectiles = new Vector();
         pendingEffects = new Vector();
         this.enemies = new Vector();
         this.units = new Vector();
         break;
      case 5:
         cooldowns = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
         break;
      // Puts the hero back through Actor.respawn for the current stage.
      case 6:
         hero.respawn(stage);
         break;
      // Lets the hero and the screen take input again and reapplies the hero's stats for its
      // current level.
      case 7:
         this.inputLocked = false;
         hero.controlLocked = false;
         hero.setLevelStats(hero.level);
         break;
      case 8:
         battleController.loadStage(stage);
         break;
      // Sets up a fresh battle: clears the movement keys, applies menu attribute 11, adds the
      // opening enemy and zeroes frameCount, phase and phaseTimer.
      case 9:
         GameCanvas.keyFlags = 0;
         GameCanvas.clearFlag(GameCanvas.KEY_6);
         GameCanvas.clearFlag(GameCanvas.KEY_RIGHT);
         GameCanvas.clearFlag(GameCanvas.KEY_4);
         GameCanvas.clearFlag(GameCanvas.KEY_LEFT);
         GameCanvas.menuController.applyAttribute(GameCanvas.menuController.getAttribute(11));
         // Added while the list is empty, so this kind-36 enemy sits at index 0. drawHud shows its
         // health bar from there, and updatePhase watches that slot.
         this.enemies.addElement(new Actor((byte)36));
         frameCount = 0;
         this.phase = 0;
         this.phaseTimer = 0;
         hero.controlLocked = false;
         engine.miniMapMode = false;
         // Commands 1 and 3 share the empty default, so command 9 ends here with no further work.
         worldIndex = (byte)(stage / 24);
      case 1:
      case 3:
      default:
      }
   }

   public void handleEvent(int event) {
      switch(event) {
      }
   }

   /**
    * Skipped while paused. Each enemy acts, then one test ends the battle and another removes or
    * revives it. The index is stepped back after each removal so the next enemy is not skipped.
    */
   public void updateEnemies() {
      if (!this.paused) {
         if (this.enemies != null) {
            for(int i = 0; i < this.enemies.size(); ++i) {
               Actor actor = (Actor)this.enemies.elementAt(i);
               actor.updateAction();
               // An enemy that walks past x = -10 while still active sets the hero's health to 0.
               // The else branch is reached only when this test fails, so in practice it handles
               // action 19.
               if (actor.posX < -10 && actor.action != 19) {
                  hero.health = 0;
               } else if (actor.action == 19 || actor.posX < -10) {
                  // A kind-36 enemy comes back at the level given in the table's third row
                  if (actor.type == 36 && this.spawnTable.length == 3) {
                     actor.setType((byte)this.spawnTable[2][0]);
                     actor.initType((byte)actor.type);

                     // The revival hits every unit with zero damage and effect code 3 through
                     // applyHit.
                     for(int j = 0; j < this.units.size(); ++j) {
                        ((Actor)this.units.elementAt(j)).applyHit(0, 3, true);
                     }
                  } else {
                     // Removal of any other finished enemy; the i-- keeps the loop on the element
                     // that slid into this slot.
                     this.enemies.removeElementAt(i--);
                  }
               }
            }

         }
      }
   }

   /**
    * Enemies in action 19 are still listed until the next update but are not drawn.
    */
   public void drawEnemies() {
      if (this.enemies != null) {
         for(int i = 0; i < this.enemies.size(); ++i) {
            Actor actor = (Actor)this.enemies.elementAt(i);
            if (actor != null && actor.action != 19) {
               actor.drawUnit();
            }
         }

      }
   }

   /**
    * Appends a new unit of the given type; units must already exist (command 4).
    */
   void spawnUnit(int type) {
      this.units.addElement(new Actor((byte)type));
   }

   /**
    * Only runs in phase 0 with the tutorial off. The table is looked up again every tick from
    * stage; worlds above 4 leave the previous table in place. Nothing spawns before frame 40, and
    * a spawn tick is skipped once more than 10 enemies are alive.
    */
   void spawnWave() {
      if (this.phase <= 0) {
         if (!this.tutorialActive) {
            // index equals stage % 24, so each world table is read with 0..23 for any non-negative
            // stage.
            int world = stage / 24;
            int index = stage - world * 24;
            switch(world) {
            case 0:
               this.spawnTable = this.wavesWorldA(index);
               break;
            case 1:
               this.spawnTable = this.wavesWorldB(index);
               break;
            case 2:
               this.spawnTable = this.wavesWorldC(index);
               break;
            case 3:
               this.spawnTable = this.wavesWorldD(index);
               break;
            case 4:
               this.spawnTable = this.wavesWorldE(index);
            }

            if (frameCount >= 40) {
               // The cap is checked before spawning, so a three-enemy tick from 11 or fewer can
               // end at up to 13 enemies.
               if (this.enemies.size() > 10) {
                  return;
               }

               // Row 0 holds the regular enemy types, row 1 the ones picked 10% of the time
               int spawnInterval = 60;
               // One enemy every 60 frames until frame 1200, two until 2400, then three. Example:
               // frame 1260 is divisible by 60 and between 1200 and 2400, so two enemies are
               // added. Each pick is rare with 10% chance.
               if (frameCount < 1200) {
                  if (frameCount % spawnInterval == 0) {
                     this.enemies.addElement(new Actor(this.chance(10) ? (byte)this.pick(this.spawnTable[1]) : (byte)this.pick(this.spawnTable[0])));
                  }
               } else if (frameCount < 2400) {
                  if (frameCount % spawnInterval == 0) {
                     this.enemies.addElement(new Actor(this.chance(10) ? (byte)this.pick(this.spawnTable[1]) : (byte)this.pick(this.spawnTable[0])));
                     this.enemies.addElement(new Actor(this.chance(10) ? (byte)this.pick(this.spawnTable[1]) : (byte)this.pick(this.spawnTable[0])));
                  }
               } else if (frameCount % spawnInterval == 0) {
                  this.enemies.addElement(new Actor(this.chance(10) ? (byte)this.pick(this.spawnTable[1]) : (byte)this.pick(this.spawnTable[0])));
                  this.enemies.addElement(new Actor(this.chance(10) ? (byte)this.pick(this.spawnTable[1]) : (byte)this.pick(this.spawnTable[0])));
                  this.enemies.addElement(new Actor(this.chance(10) ? (byte)this.pick(this.spawnTable[1]) : (byte)this.pick(this.spawnTable[0])));
               }

            }
         }
      }
   }

   /**
    * Skipped while paused. Units in action 19 are dropped right after acting, with the index
    * stepped back so the next unit is still visited.
    */
   public void updateUnits() {
      if (!this.paused) {
         if (this.units != null) {
            for(int i = 0; i < this.units.size(); ++i) {
               Actor actor = (Actor)this.units.elementAt(i);
               actor.updateAction();
               if (actor.action == 19) {
                  this.units.removeElementAt(i--);
               }
            }

         }
      }
   }

   public void drawUnits() {
      if (this.units != null) {
         for(int i = 0; i < this.units.size(); ++i) {
            Actor actor = (Actor)this.units.elementAt(i);
            if (actor != null && actor.action != 19) {
               actor.drawUnit();
            }
         }

      }
   }

   /**
    * Called from paint with the view origin. It checks for the win and loss conditions while phase
    * is 0, then draws the banner or results for the current phase and advances phaseTimer.
    */
   void updatePhase(int baseX, int baseY) {
      // An empty enemy list in phase 0 means the stage is won: controls lock and music 3 starts.
      if (this.enemies.size() < 1 && this.phase == 0) {
         this.phase = 1;
         hero.controlLocked = true;
         GameCanvas.playMusicById(3);
      }

      // The wave tables hold types 20 to 35, so this fires once the leading enemy of kind 36 or
      // above has left index 0. Every remaining enemy with positive health then has its health set
      // to 0.
      if (this.enemies.size() > 0) {
         Actor enemy = (Actor)this.enemies.elementAt(0);
         if (enemy.type < 36) {
            for(int i = 0; i < this.enemies.size(); ++i) {
               Actor actor = (Actor)this.enemies.elementAt(i);
               if (actor.health > 0) {
                  actor.health = 0;
               }
            }
         }
      }

      // Hero action 8 during play leads to phase 2, with locked controls and music 4.
      if (hero.action == 8 && this.phase == 0) {
         this.phase = 2;
         hero.controlLocked = true;
         GameCanvas.playMusicById(4);
      }

      if (this.phase > 0) {
         // The banner slides down 10 pixels per paint and stops at 100, reaching its resting place
         // after 10 paints.
         int yOffset = this.phaseTimer * 10;
         if (yOffset > 100) {
            yOffset = 100;
         }

         switch(this.phase) {
         case 1:
            SpriteDrawer.drawImage(103, baseX + 160, baseY + yOffset, 3, (byte)0, 500);
            break;
         case 2:
            SpriteDrawer.drawImage(48, baseX + 160, baseY + yOffset, 3, (byte)0, 500);
            break;
         // Results panel: clock, reward and a star count from frameCount. Under 3000 frames (05:00
         // on the clock) gives 3 stars, under 5400 (09:00) gives 2, otherwise 1.
         case 3:
            int anchorY = 120;
            SpriteDrawer.drawRegion(52, baseX + 160, baseY + anchorY, 0, 0, 139, 76, 33, (byte)0, 500);
            this.drawTimer(baseX + 160 - 15, baseY + anchorY - 52, frameCount, 1, 500);
            this.drawTimer(baseX + 160 + 17, baseY + anchorY - 52, frameCount, 0, 500);
            SpriteDrawer.drawPaddedNumber(76, this.getReward(), baseX + 160 - 3, baseY + anchorY - 31, 7, 1, 36, 500, 9, 9, true, 6);
            int dotCount;
            if (frameCount < 3000) {
               dotCount = 3;
            } else if (frameCount < 5400) {
               dotCount = 2;
            } else {
               dotCount = 1;
            }

            for(int dot = 0; dot < dotCount; ++dot) {
               SpriteDrawer.drawRegion(70, baseX + 160 - 9 + dot * 25, baseY + anchorY - 13, 0, 155, 9, 8, 36, (byte)0, 500);
            }

            // phaseTimer carries over from phase 1, which ended above 50, so the panel stays about
            // 100 more paints. Then the reward is added and the best rating is stored as dotCount
            // + 1, replacing the old value only when higher.
            if (this.phaseTimer > 150) {
               StoryController.addReward(this.getReward());
               if (dotCount + 1 > StoryController.stageStars[1 + stage / 24][stage % 24]) {
                  StoryController.stageStars[1 + stage / 24][stage % 24] = (byte)(dotCount + 1);
               }
               GameCanvas.changeStatus((byte)15);
               engine.onEvent();
            }
         case 0:
         }

         // After 50 paints the banner ends: phase 2 leaves at once through status 15, while phase
         // 1 moves on to the results panel of phase 3.
         ++this.phaseTimer;
         if (this.phaseTimer > 50) {
            engine.miniMapMode = false;
            if (this.phase == 2) {
               GameCanvas.changeStatus((byte)15);
               engine.onEvent();
            } else if (this.phase == 1) {
               this.phase = 3;
            }
         }
      }
   }

   /**
    * Linear in the global stage number. Example: stage 5 pays 2000 + 500 = 2500.
    */
   int getReward() {
      return 2000 + 100 * stage;
   }

   /**
    * This pass also runs part of the simulation. updateProjectiles advances each projectile's
    * frame into index 10, and the hit checks in updateCombat read that index, so combat must stay
    * after the projectile pass to test the frame just drawn. While blackoutTicks is above zero the
    * scene is filled with colour 0 and the HUD is skipped, so unit cooldowns do not count down
    * either.
    */
   public void paint(Graphics graphics, boolean repaintAll) {
      // tickWait counts waitTicks before anything is drawn, and only while input is locked in game
      // status 7.
      this.tickWait();
      if (this.blackoutTicks < 1) {
         battleController.draw(graphics, true, true);
      } else {
         // During a blackout the battle view is still drawn while BattleController.fadeTimer is
         // positive, with its third argument false, and the screen is then filled with colour 0.
         if (BattleController.fadeTimer > 0) {
            battleController.draw(graphics, true, false);
         }

         GameCanvas.fillScreen(graphics, 0);
      }

      if (hero != null) {
         hero.drawUnit();
      }

      this.drawEnemies();
      this.drawUnits();
      this.updateProjectiles(pendingAttacks);
      this.updateProjectiles(projectiles);
      drawEffects(graphics);
      this.updateCombat();
      this.drawAnimations(graphics);
      if (this.blackoutTicks < 1) {
         // drawHud takes the bottom of the view as y and draws the top bar at y - 240.
         this.drawHud(ResourceLoader.viewX, ResourceLoader.viewY + 240);
      }

      // The phase banner and the tutorial icon follow the HUD in the draw order.
      this.updatePhase(ResourceLoader.viewX, ResourceLoader.viewY);
      this.drawTutorialIcon(ResourceLoader.viewX, ResourceLoader.viewY);
   }

   public void onFocus(boolean focused) {
   }

   /**
    * Simulation steps pause while blackoutTicks is above zero, and it drops by one per tick. The
    * hero is not updated in game state 10, which startStage sets. frameCount, which feeds the
    * clock and the rating, only advances during phase 0.
    */
   public void update() {
      // spawnWave sits outside the blackout guard, so enemies can still be added while actors and
      // projectiles are frozen.
      this.spawnWave();
      if (this.blackoutTicks < 1) {
         this.updateEnemies();
         this.updateUnits();
         this.moveProjectiles(pendingAttacks);
         this.moveProjectiles(projectiles);
      }

      if (this.blackoutTicks > 0) {
         --this.blackoutTicks;
      }

      if (GameCanvas.gameStatus != 10) {
         hero.updateAction();
      }

      // The camera follows the hero after the hero's own step, so the view uses this tick's
      // position.
      battleController.follow(hero.posX, hero.posY, hero.flipped);
      battleController.update();
      this.onFocus(false);
      // frameCount stops once the stage is won or lost, which freezes the clock and the rating
      // that phase 3 reads.
      if (this.phase <= 0) {
         ++frameCount;
      }
   }

   /**
    * Prepares a story scene rather than a battle: clears movement keys, resets the canvas tick and
    * dialog position, and switches to game status 10. newStage is stored as a byte in storyIndex;
    * the battle's stage field is left unchanged.
    */
   public void startStage(int newStage) {
      GameCanvas.keyFlags = 0;
      GameCanvas.clearFlag(GameCanvas.KEY_6);
      GameCanvas.clearFlag(GameCanvas.KEY_RIGHT);
      GameCanvas.clearFlag(GameCanvas.KEY_4);
      GameCanvas.clearFlag(GameCanvas.KEY_LEFT);
      GameCanvas.tick = 0;
      GameCanvas.gameStatus = 10;
      GameCanvas.storyIndex = (byte)newStage;
      GameCanvas.dialogPointer = 0;
      GameCanvas.lineOffset = 0;
      ++this.waitTicks;
   }

   /**
    * Returns true for the first actor in list within actor.range on the x axis, and sets the
    * attacker's state first: 12 with critChance percent, else 10. resolveHits and attackHero later
    * read action 12 as the strong variant.
    */
   public boolean collidesAny(Actor actor, Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         Actor other = (Actor)list.elementAt(i);
         // Only horizontal distance counts and the test is strict. Example: range 30 at x = 100
         // reaches x = 129 but not x = 130.
         if (Math.abs(actor.posX - other.posX) < actor.range) {
            if (this.chance(actor.critChance)) {
               actor.setState((byte)12);
            } else {
               actor.setState((byte)10);
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Same range and state choice as collidesAny, tested against the hero alone; a hero with no
    * health is never a target.
    */
   public boolean collidesWithHero(Actor actor) {
      if (hero.health <= 0) {
         return false;
      } else if (Math.abs(actor.posX - hero.posX) < actor.range) {
         if (this.chance(actor.critChance)) {
            actor.setState((byte)12);
         } else {
            actor.setState((byte)10);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Same range test as collidesAny without changing the actor's state, so a caller can tell
    * whether anything stands within reach.
    */
   public boolean isBlockedBy(Actor actor, Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         Actor other = (Actor)list.elementAt(i);
         if (Math.abs(actor.posX - other.posX) < actor.range) {
            return true;
         }
      }

      return false;
   }

   /**
    * Each attacker that has not landed a hit, and is not kind 36, damages at most one overlapping
    * defender. Defenders are scanned from last to first and skipped when in action 43, dead or
    * invulnerable.
    */
   private void resolveHits(Vector attackers, Vector defenders) {
      if (attackers == null || defenders == null) {
         return;
      }

      for(int i = 0; i < attackers.size(); ++i) {
         Actor attacker = (Actor)attackers.elementAt(i);
         if (!attacker.hitDone && attacker.type != 36) {
            for(int j = defenders.size() - 1; j >= 0; --j) {
               Actor defender = (Actor)defenders.elementAt(j);
               if (defender.action != 43 && defender.health > 0 && defender.invulnTimer <= 0 && ResourceLoader.overlaps(attacker, defender)) {
                  // Types below 20 always mark hitDone. Type 5 uses effect code 3; the others use
                  // 1 on a strong action-12 hit and 0 otherwise.
                  if (attacker.type < 20) {
                     if (attacker.type == 5) {
                        defender.applyHit(attacker.damage, 3, attacker.action == 12);
                     } else {
                        defender.applyHit(attacker.damage, attacker.action == 12 ? 1 : 0, attacker.action == 12);
                     }

                     attacker.hitDone = true;
                     break;
                  }

                  // For types 20 and above, a type-4 unit overlapping the attacker takes the hit
                  // first, through tryAssistAttack.
                  if (this.tryAssistAttack(attacker)) {
                     break;
                  }

                  // Types 28 and 40 break without setting hitDone, so they strike again on each
                  // pass while still overlapping; every other type is marked as done after one
                  // hit.
                  if (attacker.type == 28) {
                     defender.applyHit(attacker.damage, attacker.action == 12 ? 5 : 0, false);
                     break;
                  }

                  if (attacker.type == 40) {
                     defender.applyHit(attacker.damage, attacker.action == 12 ? 1 : 0, true);
                     break;
                  }

                  defender.applyHit(attacker.damage, attacker.action == 12 ? 1 : 0, attacker.action == 12);
                  attacker.hitDone = true;
                  break;
               }
            }
         }
      }

   }

   /**
    * Projectile hits come first, then enemy-side attacks, then melee both ways and finally melee
    * on the hero. Projectile checks read index 10, which paint has just filled through
    * updateProjectiles.
    */
   public void updateCombat() {
      this.updateEnemyAttacks();
      this.updateUnitAttacks();
      this.updatePendingAttacks();
      this.resolveHits(this.units, this.enemies);
      this.resolveHits(this.enemies, this.units);
      this.attackHero();
   }

   /**
    * Each enemy that is alive, not in action 43, not itself invulnerable and overlapping the hero
    * deals its damage, unless a type-4 unit absorbs the blow. The strong flag is set on action 12.
    */
   void attackHero() {
      if (this.enemies != null) {
         for(int i = 0; i < this.enemies.size(); ++i) {
            Actor enemy = (Actor)this.enemies.elementAt(i);
            if (enemy.action != 43 && enemy.health > 0 && enemy.invulnTimer <= 0 && ResourceLoader.overlaps(enemy, hero) && !this.tryAssistAttack(enemy)) {
               hero.takeMeleeDamage(enemy.damage, enemy.action == 12);
               enemy.hitDone = true;
            }
         }

      }
   }

   /**
    * The first type-4 unit that overlaps the attacker takes its damage with effect code 0, or 4
    * when the attacker is type 33. The attacker is marked hitDone, and the caller treats true as
    * the hit being spent.
    */
   boolean tryAssistAttack(Actor actor) {
      for(int i = 0; i < this.units.size(); ++i) {
         Actor unit = (Actor)this.units.elementAt(i);
         if (unit.type == 4 && ResourceLoader.overlaps(actor, unit)) {
            unit.applyHit(actor.damage, actor.type == 33 ? 4 : 0, false);
            actor.hitDone = true;
            return true;
         }
      }

      return false;
   }

   /**
    * Builds the attack box from row 1 of rects at the given frame and the target's box from its
    * own grid table at its current frame. Each box is mirrored by its facing, then offset by the
    * attack origin or the target's render position.
    */
   public final boolean checkHitbox(int x, int y, short[][] rects, int frame, boolean faceLeft, BaseGame target) {
      int[] attackBuf = new int[]{0, 0, 0, 0};
      int[] targetBuf = new int[]{0, 0, 0, 0};
      int[] attackBox = BaseGame.computeFrameBox(rects[1], frame, true, !faceLeft, attackBuf);
      int[] targetBox = BaseGame.computeFrameBox(target.gridTable[1], target.frameIndex, false, !target.flipped, targetBuf);
      // A zero-width attack box marks a frame with no active hit, so it never connects.
      if (attackBox[2] == 0) {
         return false;
      } else {
         return ResourceLoader.intersects(x + attackBox[0], y + attackBox[1], attackBox[2], attackBox[3], target.renderX + targetBox[0], target.renderY + targetBox[1], targetBox[2], targetBox[3]) ? true : false;
      }
   }

   public boolean checkRing() {
      for(int i = pendingEffects.size() - 1; i >= 0; --i) {
         int[] effect = (int[])pendingEffects.elementAt(i);
         if (ResourceLoader.intersects(hero.posX, hero.posY, hero.width, hero.height - 2, effect[0], effect[1], 20, 20)) {
         }
      }

      return false;
   }

   /**
    * Slots 0 to 8 only; any other index throws.
    */
   int getCooldown(int skill) {
      return cooldowns[skill];
   }

   /**
    * Skills 8 to 12 read skillCosts[0..4], skill 13 reads the menu's skill power, and any other
    * skill costs 0.
    */
   int getSkillCost(int skill) {
      int cost = 0;
      switch(skill) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
         cost = this.skillCosts[skill - 8];
         break;
      case 13:
         cost = GameCanvas.menuController.getSkillPower(13);
      }

      return cost;
   }

   /**
    * value is in ticks, shown as value / 10 seconds. Mode 0 draws the seconds within the minute,
    * mode 1 whole minutes, and any other mode draws nothing. Example: 754 ticks is 75 seconds,
    * drawn as 01 and 15.
    */
   void drawTimer(int x, int y, int value, int mode, int layer) {
      switch(mode) {
      case 0:
         // Single digits get a leading zero at x and the digit at x + 8, so the field keeps two
         // columns.
         int seconds = value / 10 % 60;
         if (seconds < 10) {
            SpriteDrawer.drawNumber(76, 0, x, y, 7, 1, 36, layer, 9, 0, true);
            SpriteDrawer.drawNumber(76, seconds, x + 8, y, 7, 1, 36, layer, 9, 0, true);
         } else {
            SpriteDrawer.drawNumber(76, seconds, x, y, 7, 1, 36, layer, 9, 0, true);
         }
         break;
      case 1:
         // Minutes do not wrap at 60; at 10 or more they draw without padding.
         int minutes = value / 10 / 60;
         if (minutes < 10) {
            SpriteDrawer.drawNumber(76, 0, x, y, 7, 1, 36, layer, 9, 0, true);
            SpriteDrawer.drawNumber(76, minutes, x + 8, y, 7, 1, 36, layer, 9, 0, true);
         } else {
            SpriteDrawer.drawNumber(76, minutes, x, y, 7, 1, 36, layer, 9, 0, true);
         }
      }

   }

   /**
    * y is the bottom of the view; the top bar is drawn at y - 240. Health and mana are clamped to
    * their maximums here, so overshoot from boostUnits or skills is removed on the next HUD draw.
    */
   public void drawHud(int x, int y) {
      if (hero.health >= hero.maxHp) {
         hero.health = hero.maxHp;
      }

      if (hero.mana >= hero.maxMana) {
         hero.mana = hero.maxMana;
      }

      SpriteDrawer.drawRegion(61, x, y - 240, 0, 89, 320, 30, 20, (byte)0, 20);
      SpriteDrawer.drawNumber(76, hero.level, x + (hero.level < 10 ? 42 : 37), y - 240 + 24, 7, 1, 36, 20, 9, 0, true);
      this.drawTimer(x + 290, y - 240 + 18, frameCount, 0, 20);
      this.drawTimer(x + 260, y - 240 + 18, frameCount, 1, 20);
      // Bars scale to 74 pixels. Example: energy 37 of 50 gives 74 * 37 / 50 = 54 pixels. A
      // maximum of 0 throws.
      SpriteDrawer.drawRegion(61, x + 43, y - 74, 0, 122, 74 * hero.energy / hero.maxEnergy, 5, 36, (byte)0, 200);
      SpriteDrawer.drawRatio(76, 76, hero.energy, hero.maxEnergy, x + 74, y - 72, 6, 7, 200, 36, 32);
      // The mana bar takes its source from 154 - width, so it empties toward the right. Example:
      // mana 30 of 60 gives width 37 from source x 117.
      SpriteDrawer.drawRegion(61, x + 205 + 74, y - 74, 154 - 74 * hero.mana / hero.maxMana, 122, 74 * hero.mana / hero.maxMana, 5, 40, (byte)0, 200);
      SpriteDrawer.drawRatio(76, 76, hero.mana, hero.maxMana, x + 244, y - 72, 6, 7, 200, 36, 32);
      SpriteDrawer.drawRegion(61, x, y, 0, 0, 320, 88, 36, (byte)0, 50);

      // One slot per StoryController.unitLevels entry. A level above 0 chooses the icon variant
      // and digit colour, and the cursor highlight only appears in the hero's auto mode.
      for(int i = 0; i < StoryController.unitLevels.length; ++i) {
         StoryController.drawUnitIcon(x + 33 + i * 32, y - 49, i, StoryController.unitLevels[i] > 0 ? 0 : 1, !hero.autoMode ? false : hero.cursorIndex == i, true);
         SpriteDrawer.drawDigits(76, unitCosts[i], x + 33 + i * 32, y - 38, 6, 7, 200, 33, StoryController.unitLevels[i] > 0 ? 32 : 18);
         // Cooldowns tick here, once per HUD draw, rather than in update.
         if (cooldowns[i] > 0) {
            --cooldowns[i];
         }

         // Bar height is 27 * remaining / getCooldownTime(i). Example: 50 of 100 remaining gives
         // 13 pixels.
         int barLength = 27 * cooldowns[i];
         SpriteDrawer.drawRegion(63, x - 15 + 33 + i * 32, y + 15 - 50, 0, 0, 27, barLength / GameCanvas.menuController.getCooldownTime(i), 36, (byte)0, 200);
      }

      // The hero's health bar is 43 pixels wide and empties toward the right, like the mana bar.
      SpriteDrawer.drawRegion(66, x + 139 + 1, y - 240 + 13, 43 - 43 * hero.health / hero.maxHp, 0, 43 * hero.health / hero.maxHp, 2, 24, (byte)0, 20);
      Actor first;
      // The second bar shows only when the enemy at index 0 is kind 36 or above, the slot the
      // opening enemy of command 9 occupies.
      if (this.enemies.size() > 0) {
         first = (Actor)this.enemies.elementAt(0);
         if (first.type == 36 || first.type > 36) {
            SpriteDrawer.drawRegion(66, x + 179, y - 240 + 13, 0, 3, 43 * first.health / first.maxHp, 2, 20, (byte)0, 301);
         }
      }

      // A skill slot value below 8 shows nothing. Values 8 to 12 choose the icon column and read
      // the cost from skillCosts, the same mapping getSkillCost uses.
      if (StoryController.skillIds[2] - 8 >= 0) {
         SpriteDrawer.drawRegion(53, x + 73, y - 17, 30 * (StoryController.skillIds[2] - 8), 0, 30, 30, 3, (byte)0, 200);
         SpriteDrawer.drawDigits(76, this.skillCosts[StoryController.skillIds[2] - 8], x + 73 + 4, y - 5, 6, 7, 200, 33, 32);
      }

      if (StoryController.skillIds[3] - 8 >= 0) {
         SpriteDrawer.drawRegion(53, x + 109, y - 17, 30 * (StoryController.skillIds[3] - 8), 0, 30, 30, 3, (byte)0, 200);
         SpriteDrawer.drawDigits(76, this.skillCosts[StoryController.skillIds[3] - 8], x + 109 + 4, y - 5, 6, 7, 200, 33, 32);
      }

      if (StoryController.skillIds[4] - 8 >= 0) {
         SpriteDrawer.drawRegion(53, x + 146, y - 17, 30 * (StoryController.skillIds[4] - 8), 0, 30, 30, 3, (byte)0, 200);
         SpriteDrawer.drawDigits(76, this.skillCosts[StoryController.skillIds[4] - 8], x + 146 + 4, y - 5, 6, 7, 200, 33, 32);
      }

      SpriteDrawer.drawRegion(55, x + 156, y - 11, 34, 50, 9, 8, 20, (byte)0, 301);
      SpriteDrawer.drawRegion(55, x + 83, y - 11, 34, 26, 9, 8, 20, (byte)0, 301);
      SpriteDrawer.drawNumber(76, 0, x + 118 + 1, y - 11, 7, 0, 20, 301, 9, 0, true);
      this.drawMiniMap(x + 173, y);
      SpriteDrawer.drawRegion(61, x + 304, y - 33, 304, 55, 16, 33, 20, (byte)0, 1002);
   }

   /**
    * Positions are scaled into a 130-pixel strip as x + 130 * posX / maxScrollX. Example: posX 600
    * with maxScrollX 1200 lands at x + 65.
    */
   void drawMiniMap(int x, int y) {
      int rowOffset = 0;
      int scaledX;
      Actor actor;
      int i;
      for(i = 0; i < this.enemies.size(); ++i) {
         actor = (Actor)this.enemies.elementAt(i);
         // Lanes 0, 1 and 2 map to rows -21, -15 and -9. Any other lane keeps the row of the
         // previous actor, since rowOffset outlives each pass of the loop.
         switch(actor.laneIndex) {
         case 0:
            rowOffset = -21;
            break;
         case 1:
            rowOffset = -15;
            break;
         case 2:
            rowOffset = -9;
         }

         // Only kind-36 enemies are drawn on their lane row; the rest share row -15 with the hero,
         // in a separate colour and layer.
         if (actor.type == 36) {
            scaledX = 130 * actor.posX;
            SpriteDrawer.fillBox((byte)1, x + scaledX / BattleController.maxScrollX, y + rowOffset, 5, 5, true, 36, 16730698, 1000);
         } else {
            scaledX = 130 * actor.posX;
            SpriteDrawer.fillBox((byte)1, x + scaledX / BattleController.maxScrollX, y - 15, 5, 5, true, 36, 12545498, 1001);
         }
      }

      scaledX = 130 * hero.posX;
      SpriteDrawer.fillBox((byte)1, x + scaledX / BattleController.maxScrollX, y - 15, 5, 5, true, 36, 16776218, 1000);

      for(i = 0; i < this.units.size(); ++i) {
         actor = (Actor)this.units.elementAt(i);
         switch(actor.laneIndex) {
         case 0:
            rowOffset = -21;
            break;
         case 1:
            rowOffset = -15;
            break;
         case 2:
            rowOffset = -9;
         }

         // Units at or beyond maxScrollX are left off so their marker stays inside the strip.
         if (actor.posX < BattleController.maxScrollX) {
            scaledX = 130 * actor.posX;
            SpriteDrawer.fillBox((byte)1, x + scaledX / BattleController.maxScrollX, y + rowOffset, 5, 5, true, 36, 65514, 1001);
         }
      }

   }

   /**
    * Appends to the static pendingEffects, so command 4 must have created it.
    */
   public void addEffect(int x, int y, int type, int time) {
      int[] effect = new int[10];
      effect[0] = x;
      effect[1] = y;
      effect[2] = type;
      effect[3] = time;
      // Type -3 also seeds slots 4 to 7 with the start y, 1, -8 and 0.
      if (type == -3) {
         effect[4] = y;
         effect[5] = 1;
         effect[6] = -8;
         effect[7] = 0;
      }

      pendingEffects.addElement(effect);
   }

   public static void drawEffects(Graphics graphics) {
      for(int i = 0; i < pendingEffects.size(); ++i) {
         int[] effect = (int[])pendingEffects.elementAt(i);
         switch(effect[2]) {
         case 105:
            int width = 15;
            int height = 17;
         default:
            break;
         }
      }

   }

   /**
    * An effect overlapping the hero's box (height less 2) against a 20 by 20 area is removed.
    * Types 101 and 102 also set the hero's health to 0.
    */
   public void updateEffects() {
      for(int i = 0; i < pendingEffects.size(); ++i) {
         int[] effect = (int[])pendingEffects.elementAt(i);
         if (ResourceLoader.intersects(hero.posX, hero.posY, hero.width, hero.height - 2, effect[0], effect[1], 20, 20)) {
            switch(effect[2]) {
            case 101:
               hero.health = 0;
               break;
            case 102:
               hero.health = 0;
               break;
            default:
               break;
            }

            pendingEffects.removeElementAt(i);
         }
      }

   }

   /**
    * Splits the distance into steps equal parts with integer division that truncates toward zero.
    * Example: (0, 0) to (100, 35) in 10 steps gives (10, 3). steps of 0 throws.
    */
   public static int[] computeStep(int fromX, int fromY, int toX, int toY, int steps) {
      int[] step = new int[2];
      step[0] = (toX - fromX) / steps;
      step[1] = (toY - fromY) / steps;
      // When both parts truncate to zero the step falls back to (10, 10), so the mover never
      // stands still.
      if (step[0] == 0 && step[1] == 0) {
         step[0] = 10;
         step[1] = 10;
      }

      return step;
   }

   /**
    * Walks the queue from the end so removing finished entries does not shift unvisited ones. Each
    * case draws frame anim[2], advances it and removes the entry once it reaches its sequence
    * length, so each animation lasts one paint per frame entry.
    */
   public void drawAnimations(Graphics graphics) {
      for(int i = pendingAnimations.size() - 1; i >= 0; --i) {
         int[] anim = (int[])pendingAnimations.elementAt(i);
         boolean faceLeft = anim[4] == 0;
         byte[] frames;
         short[][] rects;
         switch(anim[3]) {
         // Holds the last frame for seven extra paints, then starts story event 4 as the entry is
         // removed.
         case 22:
            frames = new byte[]{0, 1, 2, 3, 4, 5, 6, 6, 6, 6, 6, 6, 6};
            SpriteDrawer.drawFrame(101, frames[anim[2]], anim[0], anim[1], SpriteData.image101Frames, false, false, 200, 0, 0);
            if (++anim[2] == frames.length) {
               StoryController.startEvent(4);
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 35:
            rects = new short[][]{{0, 0, 53, 88}, {53, 0, 77, 103}, {130, 0, 122, 115}, {0, 105, 142, 137}};
            frames = new byte[]{0, 1, 2, 3};
            // Uses hero.posY + 10 as its last argument where the other kinds use anim[5].
            SpriteDrawer.drawClip(30, anim[0], anim[1], rects[anim[2]], 3, (byte)(faceLeft ? 0 : 1), hero.posY + 10);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 36:
            frames = new byte[]{0, 1, 2, 2, 2};
            // Source rows are 50 pixels apart, so frame 2 reads from y = 100; the list holds it
            // for three paints.
            SpriteDrawer.drawRegion(42, anim[0], anim[1], 0, frames[anim[2]] * 50, 51, 50, 3, (byte)0, anim[5]);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 46:
            rects = new short[][]{{0, 0, 36, 33}, {37, 0, 51, 50}, {89, 0, 42, 43}, {131, 0, 40, 43}};
            frames = new byte[]{0, 1, 2, 3};
            SpriteDrawer.drawClip(30, anim[0], anim[1], rects[frames[anim[2]]], 3, (byte)0, anim[5]);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 64:
            rects = new short[][]{{0, 3, 16, 16}, {18, 1, 31, 25}, {51, 0, 40, 31}};
            frames = new byte[]{0, 1, 2};
            SpriteDrawer.drawClip(29, anim[0], anim[1], rects[frames[anim[2]]], 3, (byte)0, anim[5]);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 65:
            frames = new byte[]{4, 5, 6, 7, 8};
            SpriteDrawer.drawFrame(31, frames[anim[2]], anim[0], anim[1], SpriteData.image31Frames, faceLeft, false, 200, 0, 0);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 66:
            frames = new byte[]{16, 17, 18, 19, 20};
            SpriteDrawer.drawFrame(17, frames[anim[2] % frames.length], anim[0], anim[1], SpriteData.image17Frames, faceLeft, false, 200, 0, 0);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 67:
            frames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
            SpriteDrawer.drawFrame(34, frames[anim[2] % frames.length], anim[0], anim[1], SpriteData.image34Frames, faceLeft, false, 200, 0, 0);
            // On the second frame, and only below 11 enemies, a rare-row enemy from spawnTable
            // appears at the animation's position and is put into state 11. spawnTable must
            // already be set by spawnWave.
            if (anim[2] == 1 && this.enemies.size() < 11) {
               this.enemies.addElement(new Actor((byte)this.pick(this.spawnTable[1])));
               Actor spawned = (Actor)this.enemies.elementAt(this.enemies.size() - 1);
               spawned.posX = anim[0];
               spawned.posY = anim[1];
               spawned.setState((byte)11);
            }

            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         case 68:
            // Frames 8 to 18, then frame 17 held; 39 entries in all, so the entry lasts 39 paints.
            frames = new byte[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
                  17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17};
            SpriteDrawer.drawFrame(34, frames[anim[2] % frames.length], anim[0], anim[1] + 5, SpriteData.image34Frames, faceLeft, false, 200, 0, 0);
            if (++anim[2] == frames.length) {
               pendingAnimations.removeElementAt(i);
            }
            break;
         default:
            break;
         }
      }

   }

   // Entry layout: x, y, frame, kind, faceFlag, arg, extra
   public static void addAnimation(int x, int y, byte kind, int faceFlag, int arg, int extra) {
      // The frame counter starts at 0 and drawAnimations advances it.
      pendingAnimations.addElement(new int[]{x, y, 0, kind, faceFlag, arg, extra});
   }

   /**
    * Does nothing when no units exist, not even for the hero. Otherwise every unit strictly inside
    * the 320-pixel view span and the hero gain skill power 11 as health, with no clamp; drawHud
    * later trims the hero's health.
    */
   void boostUnits() {
      if (this.units.size() >= 1) {
         for(int i = 0; i < this.units.size(); ++i) {
            Actor actor = (Actor)this.units.elementAt(i);
            if (actor.posX > ResourceLoader.viewX && actor.posX < ResourceLoader.viewX + 320) {
               actor.health += GameCanvas.menuController.getSkillPower(11);
            }
         }

         hero.health += GameCanvas.menuController.getSkillPower(11);
      }
   }

   // Entry layout: x, y, type, facing, dx, dy, originX, targetY, age, extra, frame
   public static void addProjectile(int x, int y, int type, boolean mirror, int dx, int dy, int originX, int targetY, int age, Vector list, int extra) {
      int[] projectile = new int[11];
      projectile[0] = x;
      projectile[1] = y;
      projectile[2] = type;
      // Facing is kept as -1 or 1, and every reader turns -1 back into faceLeft.
      projectile[3] = mirror ? -1 : 1;
      projectile[4] = dx;
      projectile[5] = dy;
      projectile[6] = originX;
      projectile[7] = targetY;
      projectile[8] = age;
      projectile[9] = extra;
      // Slot 10 holds the frame drawn last; updateProjectiles fills it for frame-driven types and
      // the hit checks read it.
      projectile[10] = 0;
      list.addElement(projectile);
   }

   /**
    * Draws every record and, for types with a frame sequence, advances age in index 8 and stores
    * the drawn frame in index 10. Types 2 to 5, 20 to 22, 25 and 27 only draw here; their age is
    * advanced by moveProjectiles.
    */
   public void updateProjectiles(Vector list) {
      for(int i = list.size() - 1; i >= 0; --i) {
         int[] p = (int[])list.elementAt(i);
         // A record aged 30 or more is removed and the pass ends for this call.
         if (p[8] >= 30) {
            list.removeElementAt(i);
            break;
         }

         boolean faceLeft = p[3] == -1;
         byte[] frames;
         switch(p[2]) {
         case 2:
         case 3:
            SpriteDrawer.drawFrame(87, p[2] == 2 ? 31 : 32, p[0], p[1], SpriteData.image87Frames, faceLeft, false, 200, 0, 0);
            break;
         case 4:
         case 5:
            if (p[2] == 4) {
               frames = new byte[]{0, 1, 2};
            } else {
               frames = new byte[]{3, 4, 5};
            }

            SpriteDrawer.drawFrame(37, frames[p[8] % 3], p[0], p[1], SpriteData.image37Frames, faceLeft, false, 200, 0, 0);
            break;
         case 20:
            frames = new byte[]{14, 15};
            SpriteDrawer.drawFrame(17, frames[p[8] % 2], p[0], p[1], SpriteData.image17Frames, faceLeft, false, 200, 0, 0);
            break;
         case 21:
         case 22:
            if (p[2] == 21) {
               frames = new byte[]{21, 22, 23};
            } else {
               frames = new byte[]{19, 20, 8};
            }

            SpriteDrawer.drawFrame(20, frames[p[8] % 3], p[0], p[1], SpriteData.image20Frames, faceLeft, false, 200, 0, 0);
            break;
         case 23:
            frames = new byte[]{14, 15, 16, 17, 14, 15, 16, 17, 14, 15, 16, 17, 6, 7, 8, 9, 6, 7, 8, 9, 6, 7, 8, 9, 6};
            // Type 23 plays 25 frames. At frame 11 the vertical step flips and x jumps back to the
            // origin in slot 6; the final frame is drawn at the target y in slot 7.
            p[10] = frames[p[8]];
            if (p[8] == 11) {
               p[5] = -p[5];
               p[0] = p[6];
            }

            // A two-frame marker at the origin and target alternates every two ticks while the
            // shot is in flight.
            SpriteDrawer.drawFrame(38, p[10], p[0], p[8] == frames.length - 1 ? p[7] : p[1], SpriteData.image38Frames, faceLeft, false, 200, 0, 0);
            SpriteDrawer.drawRegion(33, p[6], p[7], p[8] / 2 % 2 * 45, 0, 45, 23, 3, (byte)0, 20);
            // On completion a type-24 record appears in pendingAttacks at the target point with
            // extra y + 1, and this record is removed.
            if (++p[8] == frames.length) {
               addProjectile(p[0], p[7], 24, faceLeft, 0, 0, 0, 0, 0, pendingAttacks, p[1] + 1);
               list.removeElementAt(i);
            }
            break;
         case 24:
            frames = new byte[]{0, 1, 2, 3, 5};
            p[10] = frames[p[8]];
            SpriteDrawer.drawFrame(38, p[10], p[0], p[1], SpriteData.image38Frames, faceLeft, false, 200, 0, 0);
            if (++p[8] == frames.length) {
               list.removeElementAt(i);
            }
            break;
         case 25:
            frames = new byte[]{27, 28};
            p[10] = frames[p[8] % 2];
            SpriteDrawer.drawFrame(2, p[10], p[0], p[1], SpriteData.image2Frames, faceLeft, false, 200, 0, 0);
            break;
         case 26:
            frames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
            p[10] = frames[p[8]];
            SpriteDrawer.drawFrame(39, p[10], p[0], p[1], SpriteData.image39Frames, faceLeft, false, 200, 0, 0);
            if (++p[8] == frames.length) {
               list.removeElementAt(i);
            }
            break;
         case 27:
            frames = new byte[]{10, 11, 12, 13};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(38, p[10], p[0], p[1], SpriteData.image38Frames, faceLeft, false, 200, 0, 0);
            break;
         case 28:
            frames = new byte[]{0, 1, 2, 3, 4};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(95, p[10], p[0], p[1], SpriteData.image95Frames, faceLeft, false, 200, 0, 0);
            if (++p[8] == frames.length) {
               list.removeElementAt(i);
            }
            break;
         case 29:
            frames = new byte[]{0, 1, 3, 2, 4};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(96, p[10], p[0], p[1], SpriteData.image96Frames, faceLeft, false, 200, 0, 0);
            if (++p[8] == frames.length) {
               list.removeElementAt(i);
            }
            break;
         case 30:
            frames = new byte[]{0, 1, 2, 3};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(97, p[10], p[0], p[1], SpriteData.image97Frames, faceLeft, false, 200, 0, 0);
            // Its four frames repeat twice, so type 30 lasts 8 ticks.
            if (++p[8] == 8) {
               list.removeElementAt(i);
            }
            break;
         case 31:
            frames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(98, p[10], p[0], p[1], SpriteData.image98Frames, faceLeft, false, 200, 0, 0);
            if (++p[8] == frames.length) {
               list.removeElementAt(i);
            }
            break;
         case 32:
            frames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(99, p[10], p[0], p[1], SpriteData.image99Frames, faceLeft, false, 200, 0, 0);
            // When the type-32 sequence ends the hero gains twice skill power 13 as energy, capped
            // at maxEnergy.
            if (++p[8] == frames.length) {
               int skillPower = GameCanvas.menuController.getSkillPower(13);
               hero.energy += skillPower * 2;
               if (hero.mana < 0) {
                  hero.mana = 0;
               }

               if (hero.energy > hero.maxEnergy) {
                  hero.energy = hero.maxEnergy;
               }

               list.removeElementAt(i);
            }
            break;
         case 33:
            frames = new byte[]{0, 1, 2, 3, 4};
            p[10] = frames[p[8] % frames.length];
            SpriteDrawer.drawFrame(100, p[10], p[0], p[1], SpriteData.image100Frames, faceLeft, false, 200, 0, 0);
            if (++p[8] == frames.length) {
               this.boostUnits();
               list.removeElementAt(i);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Moves records by their step in slots 4 and 5. Types 24, 26, 28, 29, 31, 32 and 33 stay where
    * they were created.
    */
   public void moveProjectiles(Vector list) {
      for(int i = list.size() - 1; i >= 0; --i) {
         int[] projectile = (int[])list.elementAt(i);
         int facing = projectile[3] == -1 ? 1 : 0;
         switch(projectile[2]) {
         case 23:
            if (projectile[8] > 0) {
               projectile[0] += projectile[4];
               projectile[1] += projectile[5];
            }
            break;
         case 24:
         case 26:
         case 28:
         case 29:
         case 31:
         case 32:
         case 33:
            break;
         case 30:
            if (projectile[8] > 0) {
               projectile[0] += projectile[4];
               projectile[1] += projectile[5];
            }
            break;
         default:
            // Default types hold still on their first tick and move from age 1, and this method
            // ages them itself. Example: dx 6 moves 29 times before age 30, 174 pixels in all, and
            // is then removed.
            if (projectile[8] > 0) {
               projectile[0] += projectile[4];
               projectile[1] += projectile[5];
            }

            if (++projectile[8] == 30) {
               list.removeElementAt(i);
            }
            break;
         }
      }

   }

   /**
    * Index of the first enemy that ResourceLoader.isVisible accepts with a 10 by 10 box, or -1
    * when none or the list is empty.
    */
   int findEnemyAt() {
      if (this.enemies.size() < 1) {
         return -1;
      } else {
         for(int i = 0; i < this.enemies.size(); ++i) {
            Actor enemy = (Actor)this.enemies.elementAt(i);
            if (ResourceLoader.isVisible(enemy.posX, enemy.posY, 10, 10, 36)) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * First visible unit's index. With no visible unit, -2 when the hero passes the same test with
    * a 40 by 40 box, else -1.
    */
   int findUnitAt() {
      if (this.units.size() < 1) {
         return ResourceLoader.isVisible(hero.posX, hero.posY, 40, 40, 36) ? -2 : -1;
      } else {
         for(int i = 0; i < this.units.size(); ++i) {
            Actor unit = (Actor)this.units.elementAt(i);
            if (ResourceLoader.isVisible(unit.posX, unit.posY, 10, 10, 36)) {
               return i;
            }
         }

         return ResourceLoader.isVisible(hero.posX, hero.posY, 40, 40, 36) ? -2 : -1;
      }
   }

   /**
    * Tests every player projectile against each enemy that is alive and not in action 35, 17, 19
    * or 8.
    */
   public void updateEnemyAttacks() {
      if (this.enemies != null) {
         for(int i = 0; i < this.enemies.size(); ++i) {
            Actor enemy = (Actor)this.enemies.elementAt(i);
            if (enemy.health > 0 && enemy.action != 35 && enemy.action != 17 && enemy.action != 19 && enemy.action != 8) {
               for(int j = 0; j < projectiles.size(); ++j) {
                  int[] projectile = (int[])projectiles.elementAt(j);
                  boolean faceLeft = projectile[3] == -1;
                  switch(projectile[2]) {
                  case 2:
                     // Types 2 and 3 use fixed frames 31 and 32 and take their damage from unit
                     // slot 1's level; types 4 and 5 use slot 7's level. These four are consumed
                     // on the first hit.
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image87Frames, 31, faceLeft, enemy)) {
                        enemy.applyHit(GameCanvas.menuController.computeAttackPower(1, StoryController.unitLevels[1]), 0, false);
                        projectiles.removeElementAt(j);
                     }
                     break;
                  case 3:
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image87Frames, 32, faceLeft, enemy)) {
                        enemy.applyHit(GameCanvas.menuController.computeAttackPower(1, StoryController.unitLevels[1]), 3, true);
                        projectiles.removeElementAt(j);
                     }
                     break;
                  case 4:
                  case 5:
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image37Frames, 0, faceLeft, enemy)) {
                        enemy.applyHit(GameCanvas.menuController.computeAttackPower(7, StoryController.unitLevels[7]), projectile[2] == 4 ? 0 : 2, false);
                        projectiles.removeElementAt(j);
                     }
                     break;
                  // Types 28 to 31 use the frame stored in slot 10 and the hero's damage, and stay
                  // in the list, so one blast can strike several enemies and keep striking while
                  // the boxes overlap.
                  case 28:
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image95Frames, projectile[10], faceLeft, enemy)) {
                        enemy.applyHit(hero.damage, 1, false);
                     }
                     break;
                  case 29:
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image96Frames, projectile[10], faceLeft, enemy)) {
                        enemy.applyHit(hero.damage, 5, false);
                     }
                     break;
                  case 30:
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image97Frames, projectile[10], faceLeft, enemy)) {
                        enemy.applyHit(hero.damage, 1, false);
                     }
                     break;
                  case 31:
                     if (this.checkHitbox(projectile[0], projectile[1], SpriteData.image98Frames, projectile[10], faceLeft, enemy)) {
                        enemy.applyHit(hero.damage, 2, false);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Enemy-side records against the hero for a fixed 10 damage each. Types 20 to 22 are consumed
    * on a hit; type 24 stays for its remaining frames.
    */
   public void updatePendingAttacks() {
      for(int i = 0; i < pendingAttacks.size(); ++i) {
         int[] attack = (int[])pendingAttacks.elementAt(i);
         boolean faceLeft = attack[3] == -1;
         switch(attack[2]) {
         case 20:
            if (this.checkHitbox(attack[0], attack[1], SpriteData.image17Frames, 14, faceLeft, hero)) {
               hero.takeMeleeDamage(10, false);
               pendingAttacks.removeElementAt(i);
            }
            break;
         case 21:
         case 22:
            if (this.checkHitbox(attack[0], attack[1], SpriteData.image20Frames, 21, faceLeft, hero)) {
               hero.takeMeleeDamage(10, false);
               pendingAttacks.removeElementAt(i);
            }
            break;
         case 24:
            if (this.checkHitbox(attack[0], attack[1], SpriteData.image38Frames, attack[10], faceLeft, hero)) {
               hero.takeMeleeDamage(10, false);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Each unit that is alive, outside actions 35, 17, 19 and 8 and with both its dodge and summon
    * timers run down, tests every enemy-side record. Checks are made against the unit first and
    * the hero second, both for 10 damage.
    */
   public void updateUnitAttacks() {
      if (this.units != null) {
         for(int i = 0; i < this.units.size(); ++i) {
            Actor unit = (Actor)this.units.elementAt(i);
            if (unit.health > 0 && unit.action != 35 && unit.action != 17 && unit.action != 19 && unit.action != 8 && unit.dodgeTimer <= 0 && unit.summonTimer <= 0) {
               for(int j = 0; j < pendingAttacks.size(); ++j) {
                  int[] attack = (int[])pendingAttacks.elementAt(j);
                  boolean faceLeft = attack[3] == -1;
                  // Types 24 and 26 are not consumed when they hit a unit, so they can strike the
                  // same unit again on later ticks; all other hits remove the record.
                  switch(attack[2]) {
                  case 20:
                     if (this.checkHitbox(attack[0], attack[1], SpriteData.image17Frames, 14, faceLeft, unit)) {
                        unit.applyHit(10, 4, false);
                        pendingAttacks.removeElementAt(j);
                     } else if (this.checkHitbox(attack[0], attack[1], SpriteData.image17Frames, 14, faceLeft, hero)) {
                        hero.takeMeleeDamage(10, false);
                        pendingAttacks.removeElementAt(j);
                     }
                     break;
                  case 21:
                  case 22:
                     if (this.checkHitbox(attack[0], attack[1], SpriteData.image20Frames, 21, faceLeft, unit)) {
                        unit.applyHit(10, attack[2] == 21 ? 4 : 2, false);
                        pendingAttacks.removeElementAt(j);
                     } else if (this.checkHitbox(attack[0], attack[1], SpriteData.image20Frames, 21, faceLeft, hero)) {
                        hero.takeMeleeDamage(10, false);
                        pendingAttacks.removeElementAt(j);
                     }
                     break;
                  case 24:
                     if (this.checkHitbox(attack[0], attack[1], SpriteData.image38Frames, attack[10], faceLeft, unit)) {
                        unit.applyHit(10, 1, true);
                     } else if (this.checkHitbox(attack[0], attack[1], SpriteData.image38Frames, attack[10], faceLeft, hero)) {
                        hero.takeMeleeDamage(10, false);
                        pendingAttacks.removeElementAt(j);
                     }
                     break;
                  case 25:
                     if (this.checkHitbox(attack[0], attack[1], SpriteData.image2Frames, attack[10], faceLeft, unit)) {
                        unit.applyHit(10, 6, false);
                        pendingAttacks.removeElementAt(j);
                     } else if (this.checkHitbox(attack[0], attack[1], SpriteData.image2Frames, attack[10], faceLeft, hero)) {
                        hero.takeMeleeDamage(10, false);
                        pendingAttacks.removeElementAt(j);
                     }
                     break;
                  case 26:
                     if (this.checkHitbox(attack[0], attack[1], SpriteData.image39Frames, attack[10], faceLeft, unit)) {
                        unit.applyHit(10, 7, false);
                     } else if (this.checkHitbox(attack[0], attack[1], SpriteData.image39Frames, attack[10], faceLeft, hero)) {
                        hero.takeMeleeDamage(10, false);
                        pendingAttacks.removeElementAt(j);
                     }
                     break;
                  case 27:
                     if (this.checkHitbox(attack[0], attack[1], SpriteData.image38Frames, attack[10], faceLeft, unit)) {
                        unit.applyHit(10, 7, false);
                        pendingAttacks.removeElementAt(j);
                     } else if (this.checkHitbox(attack[0], attack[1], SpriteData.image38Frames, attack[10], faceLeft, hero)) {
                        hero.takeMeleeDamage(10, false);
                        pendingAttacks.removeElementAt(j);
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
         }

      }
   }

   /**
    * While input is free in game status 7, selects the first slot not yet marked in slotUsed, or
    * keeps the previous choice when all are used, then counts waitTicks.
    */
   public void checkReady() {
      if (!this.inputLocked && GameCanvas.gameStatus == 7) {
         for(int i = 0; i < this.slotUsed.length; ++i) {
            if (this.slotUsed[i] == 0) {
               this.selectedSlot = i;
               break;
            }
         }

         switch(this.selectedSlot) {
         default:
            if (GameCanvas.gameStatus == 7) {
               ++this.waitTicks;
            }

         }
      }
   }

   /**
    * Locks input and restarts the wait count; tickWait counts it while locked.
    */
   public void lockInput() {
      this.inputLocked = true;
      this.waitTicks = 0;
   }

   /**
    * Marks the selected slot as used, so the next checkReady moves on to the next free slot.
    */
   public void unlockInput() {
      this.inputLocked = false;
      this.waitTicks = 0;
      this.slotUsed[this.selectedSlot] = 1;
   }

   /**
    * Called at the start of paint; counts only in game status 7.
    */
   public void tickWait() {
      if (this.inputLocked) {
         switch(this.selectedSlot) {
         default:
            if (GameCanvas.gameStatus == 7) {
               ++this.waitTicks;
            }

         }
      }
   }

   public void onTouch(int x, int y, int action) {
   }

   public void onExit() {
   }

   /**
    * True for an empty list too. Only health is checked, so enemies waiting for removal in action
    * 19 count as dead once their health is 0.
    */
   public boolean allEnemiesDead() {
      for(int i = 0; i < this.enemies.size(); ++i) {
         if (((Actor)this.enemies.elementAt(i)).health > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Reallocates sliceCount entries each call. Direction and horizontal span follow hero.flipped:
    * flipped gives +25 and 1 to 319 pixels right of viewX, otherwise -25 and -320 to 0.
    */
   public void initStars() {
      starXY = new int[sliceCount][2];
      starSpeed = new int[sliceCount][2];
      this.starKind = new byte[sliceCount];
      int span = 320;
      if (hero.flipped) {
         starDirection = 25;
      } else {
         starDirection = -25;
         span = -320;
      }

      for(int i = 0; i < sliceCount; ++i) {
         // Even entries start above the top with y = -(viewY + 1..19); odd entries spread down the
         // view using starRange.
         if (i % 2 == 0) {
            starXY[i][0] = (short)(ResourceLoader.viewX + this.randomBetween(1, span));
            starXY[i][1] = -((short)(ResourceLoader.viewY + this.randomBetween(1, 20)));
         } else {
            starXY[i][0] = (short)(ResourceLoader.viewX + this.randomBetween(20, span));
            starXY[i][1] = (short)(ResourceLoader.viewY + this.randomBetween(1, this.starRange));
         }

         // Horizontal speed is 2 plus the direction, 27 or -23; vertical speed is always 27.
         starSpeed[i][0] = (byte)(2 + starDirection);
         starSpeed[i][1] = (byte)(2 + Math.abs(starDirection));
         this.starKind[i] = (byte)(Math.abs(random.nextInt()) % 3);
      }

   }

   /**
    * Puts the camera at the left edge and the hero at (-10, 263), and clears the slot choice and
    * tutorial counters.
    */
   public void resetPosition() {
      ResourceLoader.viewX = 0;
      hero.posX = -10;
      hero.posY = 263;
      this.selectedSlot = 0;
      this.tutorialCount = 0;
      this.tutorialTimer = 0;
   }

   public void onIdle() {
   }

   public static final byte ANIM_HIT = 101;
   public static final byte ANIM_GUARD = 102;
   public static final byte ANIM_SWING = 107;
   public static final byte ANIM_DEATH = 109;
   public static final byte ANIM_CAST = 108;
   public static final byte ANIM_BLOCK = 106;
   public static final byte ANIM_RUN = 104;
   public static final byte ANIM_IDLE = 105;
   public static final byte MAX_HEALTH = 8;
   public static final byte SKILL_FIRE = 13;
   public static final byte KIND_ARCHER = 19;
   public static final byte KIND_CAVALRY = 20;
   public static final byte KIND_SHIELD = 21;
   public static final byte KIND_PIKE = 27;
   public static final byte KIND_MAGE = 22;
   public static final byte KIND_CATAPULT = 24;
   public static final byte KIND_SCOUT = 26;
   public static final byte KIND_BANNER = 31;
   public static final byte KIND_HEALER = 32;
   public static final byte KIND_ENEMY_GRUNT = 35;
   public static final byte KIND_ENEMY_RIDER = 36;
   public static final byte KIND_ENEMY_BOSS = 43;
   public static final byte KIND_ENEMY_TOWER = 45;
   public static final byte KIND_ENEMY_SPY = 46;
   public static final byte ACT_STRIKE = 64;
   public static final byte ACT_DEFEND = 65;
   public static final byte ACT_CHARGE = 66;
   public static final byte ACT_RETREAT = 67;
   public static final byte ACT_HOLD = 68;
   /**
    * Created once at class load and emptied, not replaced, by command 4.
    */
   public static Vector pendingAnimations = new Vector();
   int selectedSlot;
   int waitTicks;
   /**
    * One flag per slot; unlockInput sets the selected one to 1 and checkReady looks for the first
    * 0.
    */
   byte[] slotUsed = new byte[23];
   boolean inputLocked;
   boolean unusedFlag;
   boolean heroRage;
   boolean showHints;
   boolean resumeAfterDialog;
   /**
    * Indexed by skill id - 8, so skills 8 to 12 use the first five entries, as in getSkillCost and
    * the HUD's skill slots.
    */
   int[] skillCosts = new int[]{20, 32, 25, 27, 40, 10};
   public static final byte TEAM_PLAYER = 1;
   public static final byte TEAM_ALLY = 2;
   public static final byte TEAM_NEUTRAL = 3;
   public static final byte TEAM_ENEMY = 4;
   public static final byte TEAM_ROGUE = 5;
   public static final byte STATE_IDLE = 20;
   public static final byte STATE_WALK = 21;
   public static final byte STATE_ATTACK = 22;
   public static final byte STATE_HURT = 23;
   public static final byte STATE_DIE = 24;
   public static final byte STATE_CAST = 25;
   public static final byte STATE_SKILL = 26;
   public static final byte STATE_WIN = 27;
   public static final byte STATE_LOSE = 28;
   public static final byte STATE_PAUSE = 29;
   public static final byte STATE_MENU = 30;
   public static final byte STATE_MAP = 31;
   public static final byte STATE_INTRO = 32;
   public static final byte STATE_END = 33;
   public static final byte LANE_LEFT = 0;
   public static final byte LANE_MID = 1;
   public static final byte LANE_RIGHT = 2;
   public static final byte LANE_AIR = 3;
   public static final byte LANE_GROUND = 4;
   public static final byte LANE_BACK = 5;
   public static final byte LANE_FRONT = 6;
   public static final byte LANE_BRIDGE = 7;
   public static final byte LANE_GATE = 8;
   public static final byte LANE_TOWER = 9;
   public static final byte LANE_CENTER = 35;
   /**
    * Number of star entries initStars builds; starKind is sized from it at construction.
    */
   public static byte sliceCount = 40;
   public static int[][] starXY;
   public static int[][] starSpeed;
   public static byte starDirection = 20;
   int starRange = 240;
   int screenWidth = 320;
   int heroX = 0;
   byte[] starKind = new byte[sliceCount];
   int tutorialCount;
   int tutorialTimer;
   boolean paused;
   byte tutorialStep = 0;
   /**
    * Starts true. While true the help icons show, spawnWave adds nothing and runTutorial is idle;
    * command 2 past stage 0 or the last help page clears it.
    */
   boolean tutorialActive = true;
   int tutorialTicks;
   int tutorialIndex;
   String[] tutorialText = null;

   /**
    * Help pages 0 to 4 map to frames 5 to 9; any other index shows frame 0. tutorialTicks counts
    * paints since the last page turn.
    */
   void drawTutorialIcon(int x, int y) {
      if (this.tutorialActive) {
         int iconIndex = 0;
         ++this.tutorialTicks;
         switch(this.tutorialIndex) {
         case 0:
            iconIndex = 5;
            break;
         case 1:
            iconIndex = 6;
            break;
         case 2:
            iconIndex = 7;
            break;
         case 3:
            iconIndex = 8;
            break;
         case 4:
            iconIndex = 9;
         }

         SpriteDrawer.drawFrame(41, iconIndex, x + 160 + 13, y + 120 + 10, SpriteData.helpTable, false, false, 1000, 0, 0);
      }
   }

   /**
    * Fire or 5 turns the page only after more than 10 ticks, so a held key does not skip pages.
    * After page 4 the help mode ends.
    */
   void advanceTutorial(int key) {
      if (this.tutorialActive) {
         switch(key) {
         case GameCanvas.KEY_FIRE:
         case GameCanvas.KEY_5:
            if (this.tutorialTicks > 10) {
               this.tutorialTicks = 0;
               ++this.tutorialIndex;
            }

            if (this.tutorialIndex > 4) {
               this.tutorialActive = false;
            }
         default:
         }
      }
   }

   /**
    * Runs only with the help mode off. Each call refills the hero's mana, shows the text for the
    * current step and moves on when engine.lastKey matches. Steps go up by 10; some accept any
    * key, others need a specific one.
    */
   public void runTutorial() {
      if (!this.tutorialActive) {
         hero.mana = hero.maxMana;
         String[][] texts = new String[][]{{"\u6b22\u8fce\u6765\u5230\u4e09\u56fd\u4e16\u754c,\u5728",
               "\u8fd9\u4e2a\u4e16\u754c\u91cc\u60a8\u5c06\u63a7\u5236\u5357",
               "\u5bab\u8bc0\u4e0e\u86a9\u5c24\u5bf9\u6297,\u9996\u5148", "\u5148\u719f\u6089\u4e0b\u64cd\u4f5c:"},
               {"\u63094\u30016\u952e\u63a7\u5236\u4e3b\u89d2\u5de6", "\u53f3\u79fb\u52a8\uff0c"},
               {"\u6309\u4e0b\u952e\u9009\u62e9\u6b65\u5175", "", "\u63095\u952e\u9020\u5175\uff1b"},
               {"\u63092\u952e\u8fd4\u56de\u63a7\u5236\u4eba\u7269\u754c\u9762", ""},
               {"\u597d\u5566\uff0c\u57fa\u672c\u79fb\u52a8\u64cd\u4f5c\u5e94",
               "\u8be5\u5df2\u7ecf\u719f\u7ec3\u4e86\uff0c\u4e0b\u9762\u662f", "\u653b\u51fb\u65b9\u5f0f\uff1a"},
               {"\u9996\u5148\u662f\u63095\u952e\u666e\u901a\u653b\u51fb\uff0c",
               "\u8fde\u7eed\u63095\u952e\u53ef\u4ee5\u4f7f\u51fa",
               "\u4e09\u8fde\u51fb\uff0c\u75be\u8dd1\u65f6\u63095\u952e", "\u53ef\u4ee5\u6ed1\u6b65\u653b\u51fb\uff1b"},
               {"\u63a5\u7740\u662f\u7a7a\u4e2d\u7684\u653b\u51fb\uff0c\u5728",
               "\u8df3\u8dc3\u4e0a\u5347\u65f6\u53ef\u4ee5\u63095\u952e", "\u8fdb\u884c\u653b\u51fb\uff1b"},
               {"\u6700\u540e\u662f\u6d88\u706d\u654c\u4eba\u7684\u5173\u952e",
               "\u64cd\u4f5c\u4e86\uff0c\u90a3\u5c31\u662f\u4f7f\u7528\u6280", "\u80fd\uff1a"},
               {"\u6280\u80fd\u53ef\u4ee5\u901a\u8fc7\u6309\u53f3\u8f6f\u952e",
               "\u8c03\u51fa\u83dc\u5355\u5728\u4eba\u7269\u6280\u80fd\u9009",
               "\u9879\u4e2d\u8bbe\u7f6e\u5feb\u6377\u952e\uff0c\u4e00\u5171",
               "\u67094\u4e2a\u6280\u80fd\uff0c\u53ef\u4ee5\u540c\u65f6",
               "\u8bbe\u7f6e7\u30019\u952e\u4f5c\u4e3a\u6280\u80fd", "\u4f7f\u7528\u7684\u5feb\u6377\u952e\uff0c"},
               {"\u6bcf\u79cd\u6280\u80fd\u7684\u5a01\u529b\u3001\u8303\u56f4\u3001",
               "\u6548\u679c\u5404\u4e0d\u76f8\u540c\uff0c\u8981\u5728\u9002",
               "\u5f53\u7684\u573a\u5408\u5207\u6362\u4f7f\u7528\u54e6\uff0c",
               "\u5f53\u7136\u6280\u80fd\u4e0d\u662f\u514d\u8d39\u4e86\uff0c",
               "\u4f7f\u7528\u6280\u80fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u7684",
               "\u6012\u6c14\u503c\uff0c\u5982\u679c\u6012\u6c14\u503c\u4e0d",
               "\u591f\u5c31\u4e0d\u80fd\u4f7f\u7528\u4e86\u3002"},
               {"\u5728\u6012\u6c14\u503c\u6ee1\u7684\u60c5\u51b5\u4e0b\u53ef",
               "\u4ee5\u63090\u952e\u65bd\u653e\u8d85\u5fc5\u6740\uff0c",
               "\u4f7f\u7528\u4f1a\u6d88\u8017\u6240\u6709\u6012\u6c14\uff0c",
               "\u5f53\u7136\u5a01\u529b\u4e5f\u662f\u975e\u5e38\u60ca\u4eba", "\u7684\uff01"},
               {"\u597d\u5566\uff0c\u6240\u6709\u7684\u64cd\u4f5c\u60a8\u5e94",
               "\u8be5\u90fd\u5b66\u4f1a\u4e86\u5427\uff0c\u6211\u7684\u5730",
               "\u76d8\u60a8\u505a\u4e3b\uff01\u62ef\u6551\u82cd\u795e\u4e00", "\u89e6\u5373\u53d1\uff01"}};
         switch(this.tutorialStep) {
         case 0:
            this.tutorialText = texts[0];
            if (engine.lastKey != 0) {
               this.tutorialStep = 10;
            }
            break;
         case 10:
            this.tutorialText = texts[1];
            if (engine.lastKey == GameCanvas.KEY_LEFT || engine.lastKey == GameCanvas.KEY_RIGHT) {
               this.tutorialStep = 20;
            }
            break;
         case 20:
            this.tutorialText = texts[2];
            if (engine.lastKey == GameCanvas.KEY_LEFT || engine.lastKey == GameCanvas.KEY_RIGHT) {
               this.tutorialStep = 30;
            }
            break;
         case 30:
            this.tutorialText = texts[3];
            if (engine.lastKey == GameCanvas.KEY_FIRE || engine.lastKey == GameCanvas.KEY_5) {
               this.tutorialStep = 40;
            }
            break;
         case 40:
            this.tutorialText = texts[4];
            if (engine.lastKey != 0) {
               this.tutorialStep = 50;
            }
            break;
         case 50:
            this.tutorialText = texts[5];
            if (engine.lastKey == GameCanvas.KEY_5 || engine.lastKey == GameCanvas.KEY_FIRE) {
               this.tutorialStep = 60;
            }
            break;
         case 60:
            this.tutorialText = texts[6];
            if (engine.lastKey == GameCanvas.KEY_FIRE || engine.lastKey == GameCanvas.KEY_5) {
               this.tutorialStep = 70;
            }
            break;
         case 70:
            this.tutorialText = texts[7];
            if (engine.lastKey != 0) {
               this.tutorialStep = 80;
            }
            break;
         case 80:
            this.tutorialText = texts[8];
            if (engine.lastKey == GameCanvas.KEY_7 || engine.lastKey == GameCanvas.KEY_9) {
               this.tutorialStep = 90;
            }
            break;
         case 90:
            this.tutorialText = texts[9];
            if (engine.lastKey != 0) {
               this.tutorialStep = 100;
            }
            break;
         case 100:
            this.tutorialText = texts[10];
            if (engine.lastKey == GameCanvas.KEY_0) {
               this.tutorialStep = 110;
            }
            break;
         case 110:
            this.tutorialText = texts[11];
            if (engine.lastKey != 0) {
               this.tutorialStep = 120;
            }
            break;
         // The last step returns to game status 1, resets stage to 0 and turns the help mode back
         // on, which stops later calls from doing anything.
         case 120:
            GameCanvas.changeStatus((byte)1);
            stage = 0;
            this.tutorialActive = true;
            return;
         }

         // Lines are centred at viewX + 160 and spaced 25 pixels apart from viewY + 50; every
         // reachable step sets tutorialText before this loop runs.
         for(int i = 0; i < this.tutorialText.length; ++i) {
            SpriteDrawer.drawString((byte)4, this.tutorialText[i], ResourceLoader.viewX + 160, ResourceLoader.viewY + 50 + i * 25, 17, 0, 300);
         }

      }
   }

   /**
    * Returns the table for one level of world 0. Levels 0, 11 and 23 add the third row that
    * updateEnemies uses to revive the kind-36 enemy. Indexes outside 0..23 return null.
    */
   short[][] wavesWorldA(int index) {
      short[][] table = null;
      switch(index) {
      case 0:
         table = new short[][]{{20, 20, 20, 20}, {21}, {41}};
         break;
      case 1:
         table = new short[][]{{20, 20, 20, 22}, {21}};
         break;
      case 2:
         table = new short[][]{{20, 20, 20, 20}, {21}};
         break;
      case 3:
         table = new short[][]{{20, 20, 20, 22}, {21}};
         break;
      case 4:
         table = new short[][]{{20, 20, 22}, {21}};
         break;
      case 5:
         table = new short[][]{{20, 20, 22}, {21}};
         break;
      case 6:
         table = new short[][]{{21, 22, 20}, {23}};
         break;
      case 7:
         table = new short[][]{{21, 22, 20}, {23}};
         break;
      case 8:
         table = new short[][]{{22, 21, 21}, {23}};
         break;
      case 9:
         table = new short[][]{{22, 21, 20}, {23}};
         break;
      case 10:
         table = new short[][]{{22, 21, 20}, {23}};
         break;
      case 11:
         table = new short[][]{{22, 21, 20}, {23}, {41}};
         break;
      case 12:
         table = new short[][]{{22, 21, 21, 21}, {23}};
         break;
      case 13:
         table = new short[][]{{22, 21, 21, 21}, {23}};
         break;
      case 14:
         table = new short[][]{{22, 21, 21, 21}, {23}};
         break;
      case 15:
         table = new short[][]{{22, 22, 21, 21, 21}, {23, 24}};
         break;
      case 16:
         table = new short[][]{{22, 22, 21, 21, 21}, {23, 24}};
         break;
      case 17:
         table = new short[][]{{23, 23, 21, 21, 21}, {24}};
         break;
      case 18:
         table = new short[][]{{23, 23, 22, 22, 21, 21, 21}, {24}};
         break;
      case 19:
         table = new short[][]{{23, 23, 22, 22, 21, 21, 21}, {24}};
         break;
      case 20:
         table = new short[][]{{23, 23, 21, 21, 21}, {24, 24}};
         break;
      case 21:
         table = new short[][]{{23, 23, 21, 21, 21}, {24, 24}};
         break;
      case 22:
         table = new short[][]{{23, 23, 21, 21, 21}, {24, 24}};
         break;
      case 23:
         table = new short[][]{{23, 23, 23, 21, 21}, {24, 24, 24}, {41}};
      }

      return table;
   }

   /**
    * Same layout for world 1; levels 0, 11 and 23 carry a revival row, each with a different type.
    */
   short[][] wavesWorldB(int index) {
      short[][] table = null;
      switch(index) {
      case 0:
         table = new short[][]{{23, 23, 23, 23, 23}, {25}, {39}};
         break;
      case 1:
         table = new short[][]{{23, 23, 23, 23, 23}, {25}};
         break;
      case 2:
         table = new short[][]{{23, 23, 23, 23, 23}, {25}};
         break;
      case 3:
         table = new short[][]{{20, 20, 20, 20}, {25, 25}};
         break;
      case 4:
         table = new short[][]{{23, 23, 23, 24, 24}, {25, 25}};
         break;
      case 5:
         table = new short[][]{{23, 23, 23, 24, 24}, {25, 25}};
         break;
      case 6:
         table = new short[][]{{23, 23, 25, 24, 24}, {26}};
         break;
      case 7:
         table = new short[][]{{23, 23, 25, 24, 24}, {26}};
         break;
      case 8:
         table = new short[][]{{23, 23, 25, 24, 24}, {26}};
         break;
      case 9:
         table = new short[][]{{23, 23, 25, 25, 24}, {26, 26}};
         break;
      case 10:
         table = new short[][]{{23, 23, 25, 25, 24}, {26, 26}};
         break;
      case 11:
         table = new short[][]{{23, 23, 25, 25, 24}, {26, 26}, {40}};
         break;
      case 12:
         table = new short[][]{{23, 23, 25, 25, 24}, {26, 26}};
         break;
      case 13:
         table = new short[][]{{23, 23, 25, 25, 24}, {26, 26}};
         break;
      case 14:
         table = new short[][]{{25, 25, 25, 24, 24}, {26, 26}};
         break;
      case 15:
         table = new short[][]{{25, 25, 25, 24, 24}, {26, 26}};
         break;
      case 16:
         table = new short[][]{{26, 26, 25, 25, 24}, {27}};
         break;
      case 17:
         table = new short[][]{{26, 26, 25, 25, 24}, {27}};
         break;
      case 18:
         table = new short[][]{{26, 26, 25, 25, 24}, {27}};
         break;
      case 19:
         table = new short[][]{{26, 26, 25, 25, 24}, {27}};
         break;
      case 20:
         table = new short[][]{{26, 26, 25, 25, 24}, {27, 27}};
         break;
      case 21:
         table = new short[][]{{26, 26, 25, 25, 24}, {27, 27}};
         break;
      case 22:
         table = new short[][]{{26, 26, 25, 25, 24}, {27, 27}};
         break;
      case 23:
         table = new short[][]{{26, 26, 25, 25, 24}, {27, 27}, {38}};
      }

      return table;
   }

   /**
    * Same layout for world 2; only levels 11 and 23 carry a revival row.
    */
   short[][] wavesWorldC(int index) {
      short[][] table = null;
      switch(index) {
      case 0:
         table = new short[][]{{26, 26, 26, 26, 26}, {27}};
         break;
      case 1:
         table = new short[][]{{26, 26, 26, 26, 26}, {27}};
         break;
      case 2:
         table = new short[][]{{26, 26, 26, 26, 26}, {27}};
         break;
      case 3:
         table = new short[][]{{26, 26, 26, 26, 25}, {27, 28, 28}};
         break;
      case 4:
         table = new short[][]{{26, 26, 26, 26, 25}, {27, 28, 28}};
         break;
      case 5:
         table = new short[][]{{26, 26, 26, 26, 25}, {27, 28, 28}};
         break;
      case 6:
         table = new short[][]{{26, 26, 26, 26, 25}, {27, 28, 28}};
         break;
      case 7:
         table = new short[][]{{26, 26, 29, 29, 25}, {27, 28, 28}};
         break;
      case 8:
         table = new short[][]{{26, 26, 29, 29, 25}, {27, 28, 28}};
         break;
      case 9:
         table = new short[][]{{25, 25, 29, 29, 25}, {27, 28, 28}};
         break;
      case 10:
         table = new short[][]{{25, 25, 29, 29, 25}, {27, 28, 28}};
         break;
      case 11:
         table = new short[][]{{25, 25, 29, 29, 25}, {27, 28, 28}, {39}};
         break;
      case 12:
         table = new short[][]{{25, 25, 29, 29, 25}, {28, 28, 28}};
         break;
      case 13:
         table = new short[][]{{25, 25, 29, 29, 25}, {28, 28, 28}};
         break;
      case 14:
         table = new short[][]{{25, 25, 25, 24, 24}, {26, 26}};
         break;
      case 15:
         table = new short[][]{{25, 25, 29, 29, 25}, {28, 28, 28}};
         break;
      case 16:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 17:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 18:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 19:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 20:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 21:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 22:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}};
         break;
      case 23:
         table = new short[][]{{25, 25, 29, 29, 26}, {30, 30, 28}, {39}};
      }

      return table;
   }

   /**
    * Same layout for world 3; levels 11 and 23 carry a revival row.
    */
   short[][] wavesWorldD(int index) {
      short[][] table = null;
      switch(index) {
      case 0:
         table = new short[][]{{23, 26, 25, 23, 23}, {30}};
         break;
      case 1:
         table = new short[][]{{23, 26, 25, 23, 23}, {30}};
         break;
      case 2:
         table = new short[][]{{23, 26, 25, 23, 23}, {30}};
         break;
      case 3:
         table = new short[][]{{23, 26, 25, 23, 23}, {30, 30}};
         break;
      case 4:
         table = new short[][]{{23, 26, 25, 23, 23}, {30, 30}};
         break;
      case 5:
         table = new short[][]{{23, 26, 25, 23, 23}, {30, 30}};
         break;
      case 6:
         table = new short[][]{{23, 26, 25, 29, 29}, {30, 30, 31}};
         break;
      case 7:
         table = new short[][]{{23, 26, 25, 29, 29}, {30, 30, 31}};
         break;
      case 8:
         table = new short[][]{{26, 26, 25, 29, 29}, {30, 30, 31}};
         break;
      case 9:
         table = new short[][]{{26, 26, 25, 29, 29}, {30, 30, 31}};
         break;
      case 10:
         table = new short[][]{{26, 26, 25, 29, 29}, {30, 30, 31}};
         break;
      case 11:
         table = new short[][]{{26, 26, 25, 29, 29}, {30, 30, 31}, {37}};
         break;
      case 12:
         table = new short[][]{{32, 32, 29, 29, 25}, {30, 31, 31}};
         break;
      case 13:
         table = new short[][]{{32, 32, 29, 29, 25}, {30, 31, 31}};
         break;
      case 14:
         table = new short[][]{{32, 32, 29, 29, 25}, {30, 31, 31}};
         break;
      case 15:
         table = new short[][]{{32, 32, 29, 29, 25}, {30, 31, 31}};
         break;
      case 16:
         table = new short[][]{{32, 32, 29, 29, 26}, {31, 31, 31}};
         break;
      case 17:
         table = new short[][]{{32, 32, 29, 29, 26}, {31, 31, 31}};
         break;
      case 18:
         table = new short[][]{{32, 32, 25, 29, 26}, {31, 31, 27}};
         break;
      case 19:
         table = new short[][]{{32, 32, 25, 25, 28}, {31, 31, 27}};
         break;
      case 20:
         table = new short[][]{{32, 32, 25, 28, 28}, {31, 31, 27}};
         break;
      case 21:
         table = new short[][]{{32, 32, 25, 28, 28}, {31, 31, 27}};
         break;
      case 22:
         table = new short[][]{{32, 32, 25, 28, 28}, {31, 31, 27}};
         break;
      case 23:
         table = new short[][]{{32, 32, 25, 28, 28}, {31, 31, 27}, {37}};
      }

      return table;
   }

   /**
    * Same layout for world 4, the last world spawnWave looks up; levels 11 and 23 carry a revival
    * row.
    */
   short[][] wavesWorldE(int index) {
      short[][] table = null;
      switch(index) {
      case 0:
         table = new short[][]{{32, 32, 27, 27, 27}, {31}};
         break;
      case 1:
         table = new short[][]{{32, 32, 27, 27, 27}, {31}};
         break;
      case 2:
         table = new short[][]{{32, 32, 27, 27, 27}, {31}};
         break;
      case 3:
         table = new short[][]{{32, 32, 27, 27, 27}, {31}};
         break;
      case 4:
         table = new short[][]{{32, 32, 27, 27, 27}, {31}};
         break;
      case 5:
         table = new short[][]{{32, 32, 27, 27, 27}, {31}};
         break;
      case 6:
         table = new short[][]{{28, 28, 32, 32, 29}, {31, 30}};
         break;
      case 7:
         table = new short[][]{{28, 28, 32, 32, 29}, {31, 30}};
         break;
      case 8:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 30}};
         break;
      case 9:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 30}};
         break;
      case 10:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 30}};
         break;
      case 11:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 30}, {42}};
         break;
      case 12:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 30}};
         break;
      case 13:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 35}};
         break;
      case 14:
         table = new short[][]{{33, 33, 30, 30, 28}, {34, 35}};
         break;
      case 15:
         table = new short[][]{{33, 33, 30, 30, 28}, {35, 35}};
         break;
      case 16:
         table = new short[][]{{33, 33, 30, 30, 28}, {35, 35}};
         break;
      case 17:
         table = new short[][]{{33, 33, 30, 30, 28}, {35, 35}};
         break;
      case 18:
         table = new short[][]{{33, 33, 30, 30, 28}, {35, 35}};
         break;
      case 19:
         table = new short[][]{{33, 33, 27, 30, 28}, {35, 35}};
         break;
      case 20:
         table = new short[][]{{33, 33, 27, 30, 28}, {35, 35}};
         break;
      case 21:
         table = new short[][]{{33, 33, 27, 30, 28}, {35, 35}};
         break;
      case 22:
         table = new short[][]{{33, 33, 27, 30, 28}, {35, 35}};
         break;
      case 23:
         table = new short[][]{{33, 33, 27, 30, 28}, {35, 35}, {42}};
      }

      return table;
   }
}
