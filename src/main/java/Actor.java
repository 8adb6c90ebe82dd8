/*
 * Runs one battle actor per instance: the hero (negative type codes), normal units (0 to 19) or
 * bosses (20 and up), all sharing the static game screen that the GameScreen constructor stores.
 * Each tick, updateAction promotes the pending nextAction, counts down invulnerability and picks a
 * frame driver by type: advanceFrame for the hero, advanceFrameWithInput for everyone else. Both
 * drivers find the frameTable row for the current action, set frameIndex, apply that action's
 * movement or effects, then loop the row or chain to its next action through setState.
 * loadFrameData then refreshes the hit box and spans. drawUnit clamps resources, plays timer
 * effects and draws the sprite, and for the hero applies regeneration. Key handlers only queue
 * states through setState, so the promotion step in updateAction is what makes them take effect.
 */
import app.audio.BaseGame;
import app.audio.SpriteDrawer;

public final class Actor extends BaseGame {
    // ── Static configuration ──
    public static final byte ACTION_FLOAT      = -1;
    public static final byte ACTION_FLOAT_ALT  = -2;
    public static final byte ACTION_WALK       = 0;
    public static final byte ACTION_ATTACK     = 1;
    public static final byte ACTION_HURT       = 2;
    public static final byte ACTION_JUMP       = 3;
    public static final byte ACTION_FALL       = 4;
    public static final byte ACTION_CLIMB      = 5;
    public static final byte ACTION_GUARD      = 6;
    public static final byte ACTION_DEAD       = 7;
    public static final byte ACTION_SPECIAL    = 8;

    public static final byte ACTION_SHOOT      = 20;
    public static final byte ACTION_CAST       = 21;
    public static final byte ACTION_BLOCK      = 22;
    public static final byte ACTION_RUSH       = 23;
    public static final byte ACTION_SPIN       = 24;
    public static final byte ACTION_LEAP       = 25;
    public static final byte ACTION_SLIDE      = 26;
    public static final byte ACTION_ROLL       = 27;
    public static final byte ACTION_SUMMON     = 28;
    public static final byte ACTION_TAUNT      = 29;
    public static final byte ACTION_CHARGE     = 30;
    public static final byte ACTION_BURST      = 31;
    public static final byte ACTION_SWEEP      = 32;
    public static final byte ACTION_PUNCH      = 33;
    public static final byte ACTION_KICK       = 34;
    public static final byte ACTION_THROW      = 35;
    public static final byte ACTION_ESCAPE     = 36;
    public static final byte ACTION_GRAB       = 37;
    public static final byte ACTION_HEAL       = 38;
    public static final byte ACTION_BUFF       = 39;
    public static final byte ACTION_DEBUFF     = 40;
    public static final byte ACTION_SCREAM     = 41;
    public static final byte ACTION_RECOVER    = 42;

    /**
     * Added to renderY when respawn places the hero.
     */
    public static byte groundOffset = 0;

    /**
     * One reference shared by every actor and replaced by each GameScreen constructor call.
     * initBossUnit and initNormalUnit read it, so it must be set before any actor of type 0 or
     * above is built.
     */
    public static GameScreen game;

    // ── Core state ──
    boolean isActive;

    int rangeBonus;
    int speedBonus;
    /**
     * Hold the same three Y values as the entries of laneYs.
     */
    final int lane0Y = 124, lane1Y = 134, lane2Y = 144;
    int laneIndex; // 0, 1 or 2
    /**
     * laneIndex is taken from game.random(3), so that call must yield 0 to 2 or this lookup
     * throws.
     */
    final int[] laneYs = {124, 134, 144};  // indexed by laneIndex
    boolean cantMove = false;
    public int startX   = -10;
    int comboCount;
    int shotTimer;

    /**
     * Both are cleared at the start of every updateAction.
     */
    byte[] cachedFramesA = null;
    byte[] cachedFramesB = null;

    // ── Combat properties ──
    int hitCooldown;
    int stunTimer;
    /**
     * shiftHistory writes slot 0 and shifts only slots 1 to 6, so slots 7 to 10 are never moved by
     * it.
     */
    int[] historyX = new int[11];     // position history X
    int[] historyY = new int[11];     // position history Y
    int damageTaken;

    int animOffsetY; // vertical draw offset
    boolean canAttack; // set in the idle state; gates melee hits
    int bounceCount;
    int fireDelay;

    int summonTimer;     // summon effect countdown
    int dodgeTimer;      // dodge countdown
    int lungeTimer;      // smoke effect countdown

    int castMode = 0; // spell cast kind index
    byte attackFrame;
    /**
     * updateAttackPhase writes these same four values into attackFrame as literals rather than
     * reading these fields.
     */
    final byte phaseA  = 5;  // action phase frame boundary
    final byte phaseB  = 11; // action phase frame boundary
    final byte phaseC  = 17; // action phase frame boundary
    final byte phaseD  = 34; // action phase frame boundary
    boolean autoMode;    // unit selection mode
    int cursorIndex;     // selected unit slot
    boolean isCharging      = false;

    // ── Directions ──
    public static final byte DIR_DOWN        = 0;
    public static final byte DIR_LEFT        = 1;
    public static final byte DIR_RIGHT       = 2;
    public static final byte DIR_UP          = 3;
    public static final byte DIR_UP_LEFT     = 4;
    public static final byte DIR_UP_RIGHT    = 5;
    public static final byte DIR_DOWN_LEFT   = 6;
    public static final byte DIR_DOWN_RIGHT  = 7;

    boolean hasSpecial;

    /**
     * -1 is its starting value.
     */
    int targetId        = -1;
    boolean hitDone        = false;
    /**
     * Bosses replace this with a random 15 to 25 in initBossUnit.
     */
    int idleFrames  = 20;

    int rangeCheck;

    short type;
    byte nextAction;
    /**
     * actionFrame is the column offset into a frame row (column 2 + actionFrame). invulnTimer
     * counts down once per updateAction. manaInterval and energyInterval are tick divisors in
     * regenerateResources, so neither may be zero.
     */
    int actionFrame, range, invulnTimer, mana, maxMana, energy, maxEnergy, manaInterval, energyInterval;
    int level, xpToNext, bonus, armor, homeX, homeY, moveStep, critChance;
    int bodyOffset, hitLeft, hitRight, hitHalfWidth, hitTop, hitShiftX, hitHeight;
    boolean moving, inputMoved, controlLocked, frozen;

    /**
     * Sets only the shared screen reference. Per-actor fields stay at their defaults until
     * initType or respawn runs.
     */
    public Actor(GameScreen game) {
        Actor.game = game;
    }
    // Animation-set index → { frameTable, gridTable, animId }
    void loadAnimSet(int animSet) {
        // Any code without a case falls to default, which leaves frameTable, gridTable and animId
        // as they were. For a fresh actor that means gridTable stays null until something loads
        // it. The hero codes -1 and -2 share one set.
        switch (animSet) {
            case -1: case -2:
                frameTable       = SpriteData.spriteData1;
                gridTable        = SpriteData.gridTable0;
                animId       = 85;
                break;
            case 0:
                frameTable       = SpriteData.spriteData2;
                gridTable        = SpriteData.gridTable1;
                animId       = 86;
                break;
            case 1:
                frameTable       = SpriteData.spriteData3;
                gridTable        = SpriteData.image87Frames;
                animId       = 87;
                break;
            case 2:
                frameTable       = SpriteData.spriteData4;
                gridTable        = SpriteData.gridTable3;
                animId       = 88;
                break;
            case 3:
                frameTable       = SpriteData.spriteData5;
                gridTable        = SpriteData.gridTable4;
                animId       = 89;
                break;
            case 4:
                frameTable       = SpriteData.spriteData6;
                gridTable        = SpriteData.gridTable5;
                animId       = 90;
                break;
            case 5:
                frameTable       = SpriteData.spriteData7;
                gridTable        = SpriteData.gridTable6;
                animId       = 91;
                break;
            case 6:
                frameTable       = SpriteData.spriteData8;
                gridTable        = SpriteData.gridTable7;
                animId       = 92;
                break;
            case 7:
                frameTable       = SpriteData.spriteData9;
                gridTable        = SpriteData.gridTable8;
                animId       = 93;
                break;
            case 8:
                frameTable       = SpriteData.spriteData10;
                gridTable        = SpriteData.gridTable9;
                animId       = 94;
                break;
            case 20:
                frameTable       = SpriteData.spriteData11;
                gridTable        = SpriteData.eventTable0;
                animId       = 12;
                break;
            case 21:
                frameTable       = SpriteData.spriteData12;
                gridTable        = SpriteData.eventTable1;
                animId       = 13;
                break;
            case 22:
                frameTable       = SpriteData.spriteData13;
                gridTable        = SpriteData.image20Frames;
                animId       = 20;
                break;
            case 23:
                frameTable       = SpriteData.spriteData14;
                gridTable        = SpriteData.eventTable3;
                animId       = 21;
                break;
            case 24:
                frameTable       = SpriteData.spriteData15;
                gridTable        = SpriteData.eventTable4;
                animId       = 22;
                break;
            case 25:
                frameTable       = SpriteData.spriteData16;
                gridTable        = SpriteData.eventTable5;
                animId       = 23;
                break;
            case 26:
                frameTable       = SpriteData.spriteData17;
                gridTable        = SpriteData.eventTable6;
                animId       = 24;
                break;
            case 27:
                frameTable       = SpriteData.spriteData18;
                gridTable        = SpriteData.eventTable7;
                animId       = 25;
                break;
            case 28:
                frameTable       = SpriteData.spriteData19;
                gridTable        = SpriteData.eventTable8;
                animId       = 26;
                break;
            case 29:
                frameTable       = SpriteData.spriteData20;
                gridTable        = SpriteData.eventTable9;
                animId       = 27;
                break;
            case 30:
                frameTable       = SpriteData.spriteData21;
                gridTable        = SpriteData.eventTable10;
                animId       = 14;
                break;
            case 31:
                frameTable       = SpriteData.spriteData22;
                gridTable        = SpriteData.eventTable11;
                animId       = 15;
                break;
            case 32:
                frameTable       = SpriteData.spriteData23;
                gridTable        = SpriteData.eventTable12;
                animId       = 16;
                break;
            case 33:
                frameTable       = SpriteData.spriteData24;
                gridTable        = SpriteData.image17Frames;
                animId       = 17;
                break;
            case 34:
                frameTable       = SpriteData.spriteData25;
                gridTable        = SpriteData.eventTable14;
                animId       = 18;
                break;
            case 35:
                frameTable       = SpriteData.spriteData26;
                gridTable        = SpriteData.eventTable15;
                animId       = 19;
                break;
            case 36:
                frameTable       = SpriteData.spriteData27;
                gridTable        = SpriteData.elderTable;
                animId       = 46;
                break;
            case 37:
                frameTable       = SpriteData.spriteData31;
                gridTable        = SpriteData.bankTable0;
                animId       = 0;
                break;
            case 38:
                frameTable       = SpriteData.spriteData28;
                gridTable        = SpriteData.bankTable1;
                animId       = 1;
                break;
            case 39:
                frameTable       = SpriteData.spriteData29;
                gridTable        = SpriteData.image2Frames;
                animId       = 2;
                break;
            case 40:
                frameTable       = SpriteData.spriteData30;
                gridTable        = SpriteData.bankTable3;
                animId       = 3;
                break;
            case 41:
                frameTable       = SpriteData.formationTable;
                gridTable        = SpriteData.bankTable4;
                animId       = 4;
                break;
            case 42:
                frameTable       = SpriteData.spriteData32;
                gridTable        = SpriteData.bankTable5;
                animId       = 5;
                break;
            default: break;
        }
    }

    /**
     * Needs the static game already set, because initType reaches game.random for types 0 and
     * above.
     */
    public Actor(byte typeCode) {
        initType(typeCode);
    }

    // ══════════════════════════════════════════════════════════════
    //  Initialise from unit type
    // ══════════════════════════════════════════════════════════════

    void initNormalUnit() {
        // Both tables hold nine entries, so this path works only for types 0 to 8; a larger type
        // throws ArrayIndexOutOfBoundsException here. Type 4 gets speed 0.
        int[] defaultRange = {50, 160, 68, 45, 50, 70, 60, 150, 84};
        int[] defaultSpeed = {3, 5, 8, 12, 0, 15, 18, 21, 25};
        // Normal units spawn just off the left edge and walk right.
        posX   = -10;
        laneIndex  = game.random(3);

        posY = laneYs[laneIndex];
        // Type 4 always ends up in the middle lane, whatever lane was rolled.
        if (type == 4) { posY = 134; laneIndex = 1; }
        // Direction 1 makes the walk state (21) in advanceFrameWithInput add +walkSpeed, so the
        // unit heads right.
        setDirection((byte) 1);
        flipped    = false;
        range = defaultRange[type];
        moveStep    = defaultSpeed[type];

        // Attack and health come from the menu controller for this type's stored level, with maxHp
        // starting equal to health.
        damage = GameCanvas.menuController.computeAttackPower(type, StoryController.unitLevels[type]);
        health = maxHp = GameCanvas.menuController.computeMaxHealth(type, StoryController.unitLevels[type]);
        // Kind 0 scales damage by a percentage and kind 1 scales health only, not maxHp. For
        // example, health 200 with a modifier of 10 becomes 220, but drawUnit clamps it back to
        // maxHp 200 on the next draw.
        switch (StoryController.bonusKind) {
            case 0:
                damage = damage + damage * GameCanvas.menuController.getModifier(StoryController.bonusKind) / 100;
                break;
            case 1:
                health = health + health * GameCanvas.menuController.getModifier(StoryController.bonusKind) / 100;
                break;
            default: break;
        }
    }


    /**
     * The animation set is loaded first because loadFrameData at the end reads gridTable. Codes
     * 0 to 19 take the normal-unit path, 20 and above the boss path; -1 and -2 take neither.
     */
    void initType(byte typeCode) {
        type = typeCode;
        loadAnimSet(typeCode);
        if (typeCode >= 20) { initBossUnit(); } else if (typeCode >= 0) { initNormalUnit(); }

        // Every new actor but type 36, which initBossUnit leaves idle, starts with action 21
        // pending, the walk state that advanceFrameWithInput moves along its direction.
        if (typeCode != ACTION_ESCAPE) setState((byte) 21);

        // -2 has no break, so it falls into -1. Both get walk speed 3, posX 500 and lane 1, and
        // only -2 also gets 200 hp. posY is not recomputed from laneIndex here.
        switch (typeCode) {
            case -2:
                maxHp = 200;
                health = 200;
            case -1:
                walkSpeed = 3;
                walkSpeedY = 0;
                posX = 500;
                laneIndex = 1;
                break;
            // Type 36 keeps the zero walk speeds and the position that initBossUnit gave it.
            case ACTION_ESCAPE:
                break;
            default:
                // Normal units and the other bosses leave this switch walking at 3 px per frame.
                walkSpeed = 3;
                walkSpeedY = 0;
                break;
        }

        // Needs gridTable from the loadAnimSet call above. With a null table, the exception is
        // caught and logged inside loadFrameData.
        loadFrameData();

        // Save initial spawn position
        homeX = posX;
        homeY = posY;
    }

    /** Returns the lane index (0/1/2) of the given actor. */
    int laneOf(Actor actor) {
        // Reads the field directly from the given actor.
        return actor.laneIndex;
    }

    /**
     * Resets the hero for a new run.
     */
    public void respawn(int level) {
        // The hero walks at 6 and starts idle (9) with action and nextAction matched. setType(-1)
        // reloads the hero animation set when type differs.
        walkSpeed = 6;
        walkSpeedY = 0;
        nextAction = 9;
        action = 9;
        actionFrame = 0;
        invulnTimer = 0;
        setType((byte) -1);
        posY = 134;
        posX = 10;

        // The menu controller is reset first. setLevelStats then rebuilds maxHp, maxEnergy,
        // maxMana and the rest before health and energy are refilled below.
        GameCanvas.menuController.reset();
        setLevelStats(this.level);

        homeY = posY;
        dying = false;
        // The render position is set directly, so a draw that runs before the next updateAction
        // already shows the hero at its spawn point.
        renderX = posX;
        renderY = posY + groundOffset;

        // Energy is filled here and then zeroed below, so a respawned hero starts with full health
        // but empty mana and energy.
        health    = maxHp;
        energy    = maxEnergy;

        // type is -1 after setType, so this always reloads the hero set, even when setType skipped
        // the reload because the type did not change.
        loadAnimSet(type);
        mana = 0;
        energy = 0;
    }


    /**
     * For actions 15, 7, 29, 17 and 25 only. A charging actor is forced into 8 with health 0, and
     * any other actor is sent back to idle 9. Other actions are left alone.
     */
    private void checkTargetState() {
        switch (action) {
            case 15:
            case 7:
            case 29:
            case 17:
            case 25:
                if (isCharging) {
                    setState((byte) 8);
                    health = 0;
                } else {
                    setState((byte) 9);
                }
            default: break;
        }
    }

    /**
     * Moves by (dx, dy) and clamps to the play area while the game runs.
     */
    public void applyMove(int dx, int dy) {
        // The move is applied first and clamped afterwards, and only while gameStatus is 7. In any
        // other status, positions can go anywhere.
        posX  += dx;
        posY  += dy;
        if (GameCanvas.gameStatus == 7) { // running
            if (type < 0) { // is player
                // The hero stays between 10 and maxScrollX - hitHalfWidth. loadFrameData resets
                // hitHalfWidth to 30, so with maxScrollX 600 the right limit is 570.
                posX = (short) Math.max(10, posX);
                posX = (short) Math.min(posX, BattleController.maxScrollX - hitHalfWidth);
            } else if (type < 20) { // normal unit
                // Normal units get only a left limit, so they may walk past the right edge.
                posX = (short) Math.max(10, posX);
            } else { // boss
                // A boss pushed more than 40 px past the left edge snaps back to its recorded
                // spawn X instead of being clamped.
                if (posX < -40) {
                    posX = homeX;  // return to spawn position
                }
                posX = (short) Math.min(posX, BattleController.maxScrollX - hitHalfWidth);
            }
            // All types share the vertical band from ORIGIN * 2 to maxScrollY - 1. The short casts
            // truncate results to 16 bits.
            posY = (short) Math.max(BattleController.ORIGIN * 2, posY);

            posY = (short) Math.min(posY, BattleController.maxScrollY - 1);
        }
    }

    public void shiftHistory(Actor n) {
        // This actor's current position always goes into its own slot 0. n's trail is shifted only
        // when n is in action 21, 15, 6 or 7. If n is this actor, that gives a normal one-step
        // shift.
        historyX[0] = posX;
        historyY[0] = posY;
        if (n.action == 21 || n.action == 15 || n.action == 6 || n.action == 7)
        {
            for (int i = 6; i > 0; i--) {
                 n.historyX[i] = n.historyX[i - 1];
                 n.historyY[i] = n.historyY[i - 1];
            }
        }
        // The actor always takes n's facing, whether or not the trail moved.
        flipped = n.flipped;

    }

    public void updateAction() {
        // Lazily loads the animation set for an actor whose table was never filled.
        if (gridTable == null) {
            loadAnimSet(type);
        }
        cachedFramesA = null;
        cachedFramesB = null;


        // Both render coordinates are rebuilt from zero each tick. bodyOffset was reset to 0 by
        // the previous loadFrameData.
        renderX =  0;

        renderY =  0;

        // This is the only place a queued state becomes the current action. Until it runs, a
        // setState call has no visible effect.
        if (nextAction != action) {
            actionFrame = 0;
            action = nextAction;
        }

        // One tick of invulnerability is spent per update, so applyHit's 4 lasts four updates.
        if (invulnTimer > 0) {
            --invulnTimer;
        }
        switch (type) {
            case ACTION_FLOAT: // player
                // Actions 8 and 19 are excluded so that a death already under way is not restarted
                // every tick. Entering it slows the frame delay to 500 and turns on the mini-map
                // mode.
                if (health <= 0 && action != 8 && action != 19) {
                    setState(ACTION_SPECIAL);  // death
                    dying = true;
                    GameMIDlet.frameDelay = 500;
                    GameScreen.engine.miniMapMode = true;
                }

                // Action 19 restores the 70 frame delay and turns the mini-map mode off.
                if (action == 19) {
                    GameMIDlet.frameDelay = 70;
                    GameScreen.engine.miniMapMode = false;
                }
                advanceFrame(frameTable);
                renderY += posY + bodyOffset;
                renderX = posX;
                break;

            // Type 36 always runs the boss-side collisions, with game.units and the hero.
            case ACTION_ESCAPE:
                advanceFrameWithInput(frameTable, true);
                renderY += posY + bodyOffset;
                renderX = posX;
                break;

            default:
                // The same death trigger as the hero's, but without the dying flag or the
                // frame-delay change.
                if (health <= 0 && action != 8 && action != 19) {
                    setState(ACTION_SPECIAL);  // death
                }
                // Types 20 and up collide with units and the hero; normal units collide with
                // enemies.
                advanceFrameWithInput(frameTable, type >= 20);
                renderY += posY + bodyOffset;
                renderX = posX;
                break;
        }
        // Runs after the drivers so the spans match the frameIndex chosen this tick.
        loadFrameData();
    }


    /**
     * Acts only while walker is in action 21 and walker is less than distance pixels right of
     * target. This is a signed X difference, so walker anywhere left of target also qualifies.
     * Then 30 percent of the time this actor enters 12, otherwise 10.
     */
    void checkApproach(BaseGame walker, BaseGame target, int distance) {
        switch (walker.action) {
            case 21:
                if (walker.posX - target.posX < distance) {
                    // The break leaves the switch right after choosing 12, so the setState(10)
                    // below runs only in the other 70 percent.
                    if (game.chance(30)) {
                        setState((byte) 12);
                        break;
                    }
                    setState((byte) 10);
                }
                break;
            default: break;
        }
    }

    /**
     * Resets the hit box and recomputes the frame spans of the current frame.
     */
    public void loadFrameData() {
        // The hit-box numbers are constants reset on every call and do not depend on the frame;
        // only spanA and spanB follow frameIndex and flipped.
        hitLeft = 18;  hitRight = 18; hitHalfWidth = 30; hitTop = 8; bodyOffset = 0; hitShiftX = 0; hitHeight = 40;
        try {
            // The previous spans are passed in, and computeFrameBox's results are assigned back to
            // them.
            spanA = BaseGame.computeFrameBox(gridTable[1], frameIndex, true, !flipped, spanA);
            spanB = BaseGame.computeFrameBox(gridTable[1], frameIndex, false, !flipped, spanB);
        } catch (Exception e) {
            System.out.println("type:" + type + "   " + frameIndex);
        }
    }


    int randomGold() {
        byte stage = GameScreen.stage;
        // The range grows with the stage. For example, stage 12 gives randomBetween(17, 23), since
        // 12 / 10 adds 1 to the upper end.
        return game.randomBetween(5 + stage, 10 + stage + stage / 10);
    }

    public void hitTarget(Actor unit, int quantity) {
        // An already-dead receiver earns nothing, neither XP nor gold.
        if (unit.health <= 0) {
            return;
        }
        // XP gets a percentage bonus from menu slot 4, so 20 with a bonus of 10 becomes 22. Bonus
        // kind 4 adds a further percentage of the base quantity.
        int xp = quantity + quantity * GameCanvas.menuController.getBonus(4) / 100;
        int xpExtra;
        if (StoryController.bonusKind == 4) {
            xpExtra = quantity * GameCanvas.menuController.getModifier(StoryController.bonusKind) / 100;
        } else {
            xpExtra = 0;
        }
        unit.bonus += xp + xpExtra;

        // Gold is rolled independently of quantity and gets the slot-2 percentage plus the
        // bonus-kind-3 extra.
        int gold = randomGold();
        int boostedGold = gold + gold * GameCanvas.menuController.getBonus(2) / 100;
        int goldExtra;
        if (StoryController.bonusKind == 3) {
            goldExtra = gold * GameCanvas.menuController.getModifier(StoryController.bonusKind) / 100;
        } else {
            goldExtra = 0;
        }
        StoryController.addGold(boostedGold + goldExtra);

        // Crossing the threshold drops any surplus XP, because bonus resets to 0. Only level,
        // bonus, health and energy change; the refill uses the current maxHp and maxEnergy, then
        // the level-up state 18 is queued.
        if (unit.bonus >= unit.xpToNext) {
            signalEnd();
            unit.level++;
            unit.bonus = 0;
            GameCanvas.menuController.reset();
            unit.health    = unit.maxHp;
            unit.energy    = unit.maxEnergy;
            unit.setState((byte) 18);  // level-up animation
        }
    }

    public void onIdle() {
    }

    /**
     * Scan the frame table for the first entry whose action matches.
     * Column 0 = action, column 1 = next action, columns 2..N = frame numbers.
     *
     * @param action the action to look up
     * @return the row index, or -1 if not found
     */
    public int indexOfFrame(int action, byte[][] frames) {
        // A null table logs the type and returns -1, so the frame drivers return early and the
        // actor freezes on its current frame.
        if (frames == null) {
            System.out.println("type:" + type);
            return -1;
        }
        // Rows are scanned in order and the first match wins, so a later row with the same action
        // is never reached.
        for (int i = 0; i < frames.length; ++i) {
            if (frames[i][0] == action) return i;
        }
        return -1;
    }

    /**
     * Scan the frame table for an entry matching both action and next state.
     *
     * @return the row index, or -1 if not found
     */
    public int indexOfFramePair(int action, int nextAction, byte[][] frames) {
        // Matches the first row whose two header columns are exactly (action, nextAction).
        for (int i = 0; i < frames.length; ++i) {
            if (frames[i][0] == action && frames[i][1] == nextAction) return i;
        }
        return -1;
    }

    public void signalEnd() {
        // Only sets the counter to 7 on the shared screen.
        game.blackoutTicks = 7;
    }

    void spawnCastEffect() {
        // castMode is the chosen skill id minus 8, set in onKeyPressed, and advanceFrame calls
        // this at frame 5 of action 10. Modes 0, 1, 2 and 4 overwrite this actor's damage with a
        // menu bonus before or after spawning; modes 3 and 5 keep the current damage. Any other
        // value spawns nothing.
        switch (castMode) {
            case 0:
                GameScreen.addProjectile(posX + 85, posY - 40, 28, flipped, 20, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                damage = GameCanvas.menuController.getBonus(8);
                break;
            case 1:
                GameScreen.addProjectile(posX + 120, posY, 31, flipped, 20, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                damage = GameCanvas.menuController.getBonus(9);
                break;
            case 2: {
                damage = GameCanvas.menuController.getBonus(10);
                // Mode 2 lands at the X of the enemy found by findEnemyAt, or 120 px ahead when it
                // returns -1. The Y is always 119.
                int enemyIndex = game.findEnemyAt();
                if (enemyIndex == -1) {
                    GameScreen.addProjectile(posX + 120, 119, 29, flipped, 30, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                    break;
                }
                Actor enemy = (Actor) game.enemies.elementAt(enemyIndex);
                GameScreen.addProjectile(enemy.posX, 119, 29, flipped, 30, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                break;
            }
            case 3:
                GameScreen.addProjectile(posX + 5, posY - 10, 33, flipped, 30, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                break;
            case 4:
                damage = GameCanvas.menuController.getBonus(12);
                GameScreen.addProjectile(posX + 85, posY - 40, 30, flipped, 30, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                break;
            case 5:
                GameScreen.addProjectile(posX + 15, posY - 50, 32, flipped, 30, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                break;
            default: break;
        }
    }

    public void advanceFrame(byte[][] frames) {
        int idx = indexOfFrame(action, frames);
        if (idx == -1) {
            return; // no frame entry
        }

        // The first two columns are the action and next-action headers, so frames start at column
        // 2.
        frameIndex = frames[idx][2 + actionFrame];
        switch (action) {

            case 9:
                // Idle clears the vertical offset, re-runs the clamp with a zero move and sets
                // canAttack, which takeMeleeDamage requires before it deals damage.
                animOffsetY = 0;
                applyMove(0, 0);
                canAttack = true;
                break;

            case 10:
                if (actionFrame == 5) {
                    spawnCastEffect();
                }
                break;
            case 17:
                // Moves 4 px per frame toward the side the actor is not facing (flipped means
                // facing left). takeMeleeDamage queues this action after a hit.
                applyMove(flipped ? 4 : -4, 0);
                break;
            case 18:
                // Frame 0 only, so the level-up animation spawns once per play of the row.
                if (actionFrame == 0) {
                    GameScreen.addAnimation(posX, posY, (byte) 22, 0, 0, posY);
                }
                break;

            case ACTION_CAST:
                // Directions 2 and 3 use walkSpeedY, which initType and respawn set to 0, so those
                // moves are vertical no-ops unless something else changes it.
                switch (direction) {
                    case 0:
                        applyMove(-walkSpeed, 0);   // LEFT  → negative dx
                        break;
                    case 1:
                        applyMove( walkSpeed, 0);   // RIGHT → positive dx
                        break;
                    case 2:
                        applyMove(0, -walkSpeedY);
                        break;
                    case 3:
                        applyMove(0,   walkSpeedY);
                        break;
                    default: break;
                }
                animOffsetY = 0;

                break;

            default: break;

        }

        actionFrame++;
        // A row's frame count is its length minus the two header columns. For example, a row of
        // length 8 plays frames 0 to 5, and on reaching 6 it either loops or queues its next
        // action, which updateAction promotes on the next tick.
        if (actionFrame == frames[idx].length - 2) {
            if (frames[idx][0] == frames[idx][1]) {
                actionFrame = 0; // loop the same action

            } else {      // transition to a different action
                setState(frames[idx][1]); // next action
            }
        }
    }

    /**
     * isBoss is true for bosses and type 36: they test collisions against game.units and the
     * hero, while others test game.enemies.
     */
    public void advanceFrameWithInput(byte[][] frames, boolean isBoss) {
        int idx = indexOfFrame(action, frames);
        if (idx == -1) return;
        // A walking actor that touches anything in its opposing list, or a boss that touches the
        // hero, returns before frameIndex or actionFrame change, so it stands on its current frame
        // until the path clears.
        if (action == 21) {
            if (game.collidesAny(this, isBoss ? game.units : game.enemies)) {
                return;
            }
            if (isBoss && game.collidesWithHero(this)) {
                return;
            }
        }
        frameIndex = frames[idx][2 + actionFrame];

        switch (action) {
            // Knockback of 10 px per frame for the first five frames, against direction 1's walk:
            // a right-walker moves left and everyone else moves right. Type 36 is never pushed.
            case 8:
            case 43:
                hitDone = false;
                if (actionFrame < 5 && type != 36) {
                    applyMove(direction == 1 ? -10 : 10, 0);
                }
                animOffsetY = 0;
                break;

            case 12:
                // Frame 5 of action 12 also spawns an animation 60 px above, then shares action
                // 10's per-type effects.
                if (actionFrame == 5) {
                    GameScreen.addAnimation(posX, posY - 60, (byte) 36, 0, posY - 5, 0);
                }
                // falls through
            case 10:
                spawnSkillEffects();
                break;
            case 21:
                hitDone = false;
                // Direction 1 walks right and any other value walks left, at walkSpeed per frame.
                applyMove(direction == 1 ? walkSpeed : -walkSpeed, 0);
                animOffsetY = 0;
                break;
            case 38:
                // Action 38 holds while something blocks it. Once clear, it queues the walk and
                // returns, so actionFrame is not advanced past the reset that setState made.
                if (!game.isBlockedBy(this, isBoss ? game.units : game.enemies)) {
                    setState((byte) 21);
                    return;                 // skip frame increment this tick
                }
                break;
            default:    break;
        }

        actionFrame++;
        if (actionFrame == frames[idx].length - 2) {
            if (frames[idx][0] == frames[idx][1]) {  // same action → loop
                actionFrame = 0;
            } else {    // transition to new action
                setState(frames[idx][1]);
                // Chaining into the walk also clears hitDone, as entering the walk state does
                // above.
                if (frames[idx][1] == 21) {
                    hitDone = false;
                }
            }
        }
    }

    void spawnSkillEffects() {
        // Spawns come from the type and the current frame, so each fires only once per play of a
        // row. Action 10 or 12 picks the projectile kind where two kinds exist. Types 1 and 7 add
        // to GameScreen.projectiles; the rest add to pendingAttacks.
        switch (type) {
            case 1:
                if (actionFrame == 5) {
                    GameScreen.addProjectile(posX, posY - 18, action == 10 ? 2 : 3, flipped, 20, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                }
                break;
            case 7:
                if (actionFrame == 5) {
                    GameScreen.addProjectile(posX + 63, posY - 30, action == 10 ? 4 : 5, flipped, 10, 0, 0, 0, 0, GameScreen.projectiles, posY + 1);
                }
                break;
            case 22:
                if (actionFrame == 4) {
                    // The spawn X is mirrored by facing: 50 px left when flipped, 20 px right
                    // otherwise.
                    GameScreen.addProjectile(posX + (flipped ? -50 : 20), posY - 20, action == 10 ? 21 : 22, flipped, -15, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 1);
                }
                break;
            case 24:
                if (actionFrame == 6 || actionFrame == 9) {
                    GameScreen.addProjectile(posX + (flipped ? -50 : 20), posY - 20, action == 10 ? 21 : 22, flipped, -15, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 1);
                }
                break;
            case 33:
                if (actionFrame == 4) {
                    GameScreen.addProjectile(posX + (flipped ? -50 : 20), posY - 2, 20, flipped, -10, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 1);
                }
                break;
            case 37:
                if (actionFrame == 12 || (action == 12 && actionFrame == 18) || (action == 12 && actionFrame == 23)) {
                    // findUnitAt gives -1 for no target, -2 to aim at the hero, otherwise an
                    // index into game.units. The landing X varies by up to 5 pixels around the
                    // target.
                    int tankIdx = game.findUnitAt();
                    if (tankIdx == -1) break;
                    if (tankIdx == -2) {
                        GameScreen.addProjectile(posX + (flipped ? -20 : 20), posY - 50, 23, flipped, 0, -25, game.randomBetween(GameScreen.hero.posX - 5, GameScreen.hero.posX + 5), GameScreen.hero.posY, 0, GameScreen.pendingAttacks, posY + 1);
                        break;
                    }
                    Actor enemy = (Actor) game.units.elementAt(tankIdx);
                    GameScreen.addProjectile(posX + (flipped ? -20 : 20), posY - 50, 23, flipped, 0, -25, game.randomBetween(enemy.posX - 5, enemy.posX + 5), enemy.posY, 0, GameScreen.pendingAttacks, posY + 1);
                }
                break;
            case 38:
                if (actionFrame == 6 && action == 10) {
                    // These animations land at Y 144 and 124, the Y values of lanes 2 and 0, not
                    // at this actor's own Y.
                    GameScreen.addAnimation(posX - 40, 144, (byte) 67, 0, posY, 0);
                    GameScreen.addAnimation(posX - 40, 124, (byte) 67, 0, posY, 0);
                }
                if (action == 12) {
                    if (actionFrame == 6) {
                        GameScreen.addAnimation(posX - 40, 144, (byte) 67, 0, posY, 0);
                    }
                    if (actionFrame == 10) {
                        GameScreen.addAnimation(posX + 30, 124, (byte) 67, 0, posY, 0);
                    }
                    if (action == 12 && actionFrame == 15) {
                        GameScreen.addAnimation(posX - 40, 124, (byte) 67, 0, posY, 0);
                    }
                    if (action == 12 && actionFrame == 20) {
                        GameScreen.addAnimation(posX + 30, 144, (byte) 67, 0, posY, 0);
                    }
                }
                break;
            case 39:
                if (actionFrame == 13) {
                    GameScreen.addProjectile(posX + (flipped ? -50 : 20), posY - 20, 25, flipped, -10, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 1);
                }
                if (actionFrame == 18) {
                    GameScreen.addProjectile(posX + (flipped ? -50 : 20), posY - 20, 25, flipped, -10, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 1);
                }
                break;
            case 40:
                if (actionFrame == 6 && action == 10) {
                    // Facing left, the spawn sits 180 px behind posX, giving an area attack
                    // starting well ahead of the boss.
                    GameScreen.addProjectile(posX + (flipped ? -180 : 20), posY + 5, 26, flipped, 0, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 5 + 1);
                }
                break;
            case 41:
                if (actionFrame == 2 || (action == 12 && actionFrame == 5) || (action == 12 && actionFrame == 8)) {
                    GameScreen.addProjectile(posX + (flipped ? -50 : 20), posY - 30, 27, flipped, -15, 0, 0, 0, 0, GameScreen.pendingAttacks, posY + 1);
                }
                break;
            default: break;
        }
    }

    public void onBoundsChanged(int boundRight, int boundBottom) {
    }

    // ══════════════════════════════════════════════════════════════
    // HP / energy bars
    // ══════════════════════════════════════════════════════════════
    public void drawHealthBar(int x, int y) {
        // Type 36 shows no bar.
        if (type == 36) return;
        SpriteDrawer.drawRegion(66, x, y, 0, 6, 39, 9, 20, (byte) 0, y);
        // The fill is 35 px scaled by health over maxHp, so 1500 of 3000 draws 17 px. maxHp must
        // not be zero.
        SpriteDrawer.drawRegion(66, x + 2, y + 2, 2, 16, 35 * health / maxHp, 5, 20, (byte) 0, y);
        switch (type) {
            default: break;
        }

    }

    public void onDrawOverlay() {
    }

    public void drawUnit() {
        // Recomputed here too, since drawing may follow changes made after updateAction.
        loadFrameData();
        // The clamps absorb the unclamped additions from regenerateResources and the bonus-kind-1
        // health boost.
        if (health > maxHp) {
            health = maxHp;
        }
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
        if (mana > maxMana) mana = maxMana;
        // A frame of -1 in the table means nothing is drawn this tick, not even the health bar.
        if (frameIndex == -1) {
            return;
        }
        // Other actors show their bar only while invulnerable, that is for a few updates after a
        // hit.
        if (type != Actor.ACTION_FLOAT && invulnTimer > 0) {
            drawHealthBar(renderX - 20, renderY - 60);
        }
        if (action == 19) return;
        // Lunge, dodge and summon timers come from applyHit kinds 7, 6 and 5, and only the first
        // active one runs. While any runs, the sprite itself is not drawn, and when it reaches
        // zero the actor goes back to walk 21. The timers count draw calls, not updates.
        if (lungeTimer > 0) {
            --lungeTimer;
            drawSmokeEffect(renderX - 10, renderY, posY);
            if (lungeTimer == 0) {
                setState((byte) 21);
            }
        } else if (dodgeTimer > 0) {
            --dodgeTimer;
            if (dodgeTimer == 0) {
                setState((byte) 21);
            }
        } else if (summonTimer > 0) {
            --summonTimer;
            drawSummonEffect(renderX, renderY - 30, posY);
            if (summonTimer == 0) setState((byte) 21);
        } else if (type == ACTION_ESCAPE) {
            // Type 36 draws an extra frame first: 26 under frames 0 to 3, and 27 under frames 24
            // and 25.
            if (frameIndex < 4) {
                SpriteDrawer.drawFrame(animId, 26, renderX, renderY + animOffsetY, gridTable, flipped, false, posY / 2, 0, 0);
            } else if (frameIndex == 24 || frameIndex == 25) {
                SpriteDrawer.drawFrame(animId, 27, renderX, renderY + animOffsetY, gridTable, flipped, false, posY / 2, 0, 0);
            }

            SpriteDrawer.drawFrame(animId, frameIndex, renderX, renderY + animOffsetY, gridTable, flipped, false, posY * 2, 0, 0);

            if (health > 0) {
                // Damage overlays cycle through four frames by tick count. For example, with maxHp
                // 3000, health 900 is below a third and uses frames 8 to 11, while health 1400 is
                // below half and uses frames 4 to 7.
                if (health < maxHp / 3) SpriteDrawer.drawFrame(animId, 8 + GameCanvas.tickCount % 4, renderX, renderY + animOffsetY, gridTable, flipped, false, 300, 0, 0);
                else if (health < maxHp / 2) SpriteDrawer.drawFrame(animId, 4 + GameCanvas.tickCount % 4, renderX, renderY + animOffsetY, gridTable, flipped, false, 300, 0, 0);
            }
        } else {
            // Type 4 draws one layer lower than its Y.
            SpriteDrawer.drawFrame(animId, frameIndex, renderX, renderY + animOffsetY, gridTable, flipped, false, (type == 4 ? posY - 1 : posY), 0, 0);

        }
        // Regeneration is driven from drawing, so it runs once per hero draw, not per update.
        if (type == ACTION_FLOAT) {
            GameCanvas.menuController.applyEffect(posX, posY, StoryController.bonusKind);
            regenerateResources();
        }
        onDrawOverlay();
    }

    /**
     * Runs only in game state 7; manaInterval and energyInterval must not be zero. Every 20 ticks
     * the bonuses add to mana, energy and health without a clamp here; drawUnit clamps them on the
     * next draw.
     * Not while dying: hp regained then would count the lost stage as won (paintMoveStep).
     */
    void regenerateResources() {
        if (GameCanvas.gameStatus == 7 && !dying) {
            // With manaInterval 6, mana gains 1 on ticks 0, 6, 12, and so on.
            if (GameCanvas.tickCount % manaInterval == 0) {
                mana++;
                if (mana > maxMana) mana = maxMana;
            }

            if (GameCanvas.tickCount % 20 == 0) {
                mana += GameCanvas.menuController.getBonus(0);
                energy += GameCanvas.menuController.getBonus(3);
                health += GameCanvas.menuController.getBonus(6);
            }

            if (GameCanvas.tickCount % energyInterval == 0) {
                energy++;
                if (energy > maxEnergy) energy = maxEnergy;
            }
        }

    }

    void drawSummonEffect(int x, int y, int level) {
        // Alternates between two 52 px wide cells as summonTimer counts down.
        SpriteDrawer.drawRegion(32, x, y, summonTimer % 2 * 52, 0, 52, 67, 3, (byte) 0, level);
    }

    void drawMarker(int x, int y, int level) {
        SpriteDrawer.drawFrame(2, 17, x, y, SpriteData.image2Frames, flipped, false, level, 0, 0);
    }

    void drawSmokeEffect(int x, int y, int level) {
        // Cycles through three 46 px wide cells with the global tick.
        SpriteDrawer.drawRegion(35, x, y, GameCanvas.tickCount % 3 * 46, 0, 46, 50, 36, (byte) 0, level);
    }

    // ══════════════════════════════════════════════════════════════
    // Input
    // ══════════════════════════════════════════════════════════════
    public void onKeyPressed(int key) {
        // when dying the hero is immune to the input
        if (dying) return;
        // Locked or paused input is dropped before the key flag is recorded.
        if (game.inputLocked) return;
        if (game.paused) return;
        // The flag is recorded before any tutorial or action handling, so updateInputState sees
        // the key even if the tutorial consumes it.
        GameCanvas.setFlag(key);
        if (GameCanvas.gameStatus == 7 && game.tutorialActive) {
            game.advanceTutorial(key);
            return;
        }
        switch (key) {
            case GameCanvas.KEY_SOFT_RIGHT:
                StoryController.showMessage(10);
                break;
            case GameCanvas.KEY_SOFT_LEFT:
                GameCanvas.changeStatus((byte) 3);
                break;

            case -5:
            case 53: // '5'
                // In unit-selection mode, fire buys the unit in the cursor slot. It needs a
                // finished cooldown, a unit level above 0 and enough mana, and only then takes the
                // mana, restarts that slot's cooldown and spawns the unit.
                if (autoMode) {
                    if (game.getCooldown(cursorIndex) <= 0 && StoryController.unitLevels[cursorIndex] > 0) {
                        if (mana >= GameScreen.unitCosts[cursorIndex]) {
                            mana -= GameScreen.unitCosts[cursorIndex];
                            GameScreen.cooldowns[cursorIndex] = GameCanvas.menuController.getCooldownTime(cursorIndex);
                            game.spawnUnit(cursorIndex);
                        }
                    }
                    break;
                }
                // Otherwise fire casts the skill in slot 2, only from idle 9. castMode is computed
                // before the -1 check, but an empty slot never reaches the cast. Energy is paid
                // only when the cast is queued.
                if (action == 9) {
                    castMode = StoryController.skillIds[2] - 8;
                    if (StoryController.skillIds[2] != -1) {
                        int cost = game.getSkillCost(StoryController.skillIds[2]);
                        if (energy >= cost) {
                            setState((byte) 10);
                            energy -= cost;
                        }
                    }
                }
                break;
            case -4:
            case 54: // '6'
                if (autoMode) {
                    // The cursor wraps across nine slots, 0 to 8: right past 8 returns to 0, and
                    // left below 0 goes to 8.
                    if (cursorIndex < 8) {
                        cursorIndex++;
                        break;
                    }
                    cursorIndex = 0;
                    break;
                }
                // From idle only, starts walking right, facing right.
                if (action == 9) {
                    setState((byte) 21);
                    setDirection((byte) 1);
                    flipped = false;
                }
                break;

            case -3:
            case 52: // '4'
                if (autoMode) {
                    if (cursorIndex > 0) {
                        cursorIndex--;
                        break;
                    }
                    cursorIndex = 8;
                    break;
                }
                // From idle only, starts walking left, facing left.
                if (action == 9) {
                    setState((byte) 21);
                    setDirection((byte) 0);
                    flipped = true;
                }
                break;

            case -2:
            case 56: // '8'
                // Up enters unit-selection mode and down leaves it. Both keys are idempotent.
                if (!autoMode) {
                    autoMode = true;
                }
                break;

            case -1:
            case 50: // '2'
                if (autoMode) {
                    autoMode = false;
                }
                break;

            case 35: // '#'
                // '#' casts slot 4, '*' casts slot 2 like fire, and '0' casts slot 3, each under
                // the same idle and energy rules.
                if (action == 9) {
                    castMode = StoryController.skillIds[4] - 8;
                    if (StoryController.skillIds[4] != -1) {
                        int cost = game.getSkillCost(StoryController.skillIds[4]);
                        if (energy >= cost) {
                            setState((byte) 10);
                            energy -= cost;
                        }
                    }
                }
                break;
            case 42: // '*'
                if (action == 9) {
                    castMode = StoryController.skillIds[2] - 8;
                    if (StoryController.skillIds[2] != -1) {
                        int cost = game.getSkillCost(StoryController.skillIds[2]);
                        if (energy >= cost) {
                            setState((byte) 10);
                            energy -= cost;
                        }
                    }
                }
                break;
            case 48: // '0'
                if (action == 9) {
                    castMode = StoryController.skillIds[3] - 8;
                    if (StoryController.skillIds[3] != -1) {
                        int cost = game.getSkillCost(StoryController.skillIds[3]);
                        if (energy >= cost) {
                            setState((byte) 10);
                            energy -= cost;
                        }
                    }
                }
                break;
            default: break;
        }
    }

    // when dying the hero is immune to the input
    public void onKeyReleased(int key) {
        if (dying) {
            return;
        }
        if (game.inputLocked) {
            return;
        }
        if (action != 10 && nextAction != 10 || GameCanvas.hasFlag(GameCanvas.KEY_FIRE) || GameCanvas.hasFlag(GameCanvas.KEY_5)) {
        }

        // Releasing any key stops walking (21, whether current or queued) and states 23 and 31. It
        // returns the hero to idle facing right, even after a walk to the left.
        if (action == 21 || nextAction == 21 || action == 23 || action == 31 || nextAction == 31)
        {
            setState((byte) 9);
            flipped = false;
        }

    }

    // ══════════════════════════════════════════════════════════════
    // State / direction
    // ══════════════════════════════════════════════════════════════

    public void updateAttackPhase() {
        // actionFrame is bucketed to the upper bound of its phase, so 7 becomes 11 and anything
        // above 17 becomes 34.
        if      (actionFrame <= 5)  attackFrame = 5;
        else if (actionFrame <= 11) attackFrame = 11;
        else if (actionFrame <= 17) attackFrame = 17;
        else                        attackFrame = 34;

    }

    /**
     * Sets the pending next action and restarts the frame counter.
     */
    public void setState(byte action) {
        // Only the last call before the next updateAction counts. The frame counter restarts at
        // once, so the rest of the current tick runs at frame 0.
        this.nextAction = action;
        actionFrame = 0;
    }

    public void setDirection(byte dir) {
        this.direction = dir;
    }

    /** Switches the unit type and reloads its animation set when it changes. */
    public void setType(byte newType) {
        // The animation set and frame counter reset only on a real change, and type is then
        // assigned either way.
        if (type != newType) {
            actionFrame = 0;
            loadAnimSet(newType);
        }
        this.type = newType;
    }

    public void applyHit(int baseDamage, int skillKind, boolean stun) {
        // This single early return makes the later invulnTimer check always pass.
        if (invulnTimer > 0) {
            return;
        }
        // Dead actors and actions 19, 8, 45, 12 and 13 ignore hits entirely and start no
        // invulnerability.
        if (action != 19 && action != 8 && action != 45 && action != 12 && action != 13 && health > 0) {
            // Type 41 is never stunned, whatever the caller asks.
            if (this.type == 41) {
                stun = false;
            }
            // The roll spans base to base plus a fifth, minus armor. For example, base 50 with
            // armor 5 gives 45 to 55.
            int dmg = game.randomBetween(baseDamage, baseDamage + baseDamage / 5) - armor;
            if (invulnTimer <= 0) { // not in immunity frames
                health -= dmg;
                invulnTimer  =  4;      // 4 frames immune after hit
                // A kill queues state 8 and gives the hero this actor's bonus as XP through
                // hitTarget, which for a boss is 4 times its level.
                if (health <= 0) {
                    setState((byte) 8);
                    GameScreen.addAnimation(posX, posY - 20, (byte) 46, 0, posY, 0);
                    hitTarget(GameScreen.hero, this.bonus);
                } else {
                    // Type 36 flinches into 17 on every surviving hit, and the check further down
                    // stops it from being stunned.
                    if (this.type == 36) {
                        setState((byte) 17);
                    }
                    switch (skillKind) {
                        case 0:
                            GameScreen.addAnimation(posX, posY - 20, (byte) 64, 0, posY, 0);
                            break;
                        case 1:
                            GameScreen.addAnimation(posX, posY - 20, (byte) 46, 0, posY, 0);
                            break;
                        case 2:
                            // For types 36 and above, kind 2 shows only the hit animation and
                            // returns before the state 58 and stun steps.
                            if (this.type >= 36) {
                                GameScreen.addAnimation(posX, posY - 20, (byte) 46, 0, posY, 0);
                                return;
                            }
                            GameScreen.addAnimation(posX, posY - 20, (byte) 46, 0, posY, 0);
                            setState((byte) 58);
                            break;
                        case 3:
                            GameScreen.addAnimation(posX, posY - 20, (byte) 65, 0, posY, 0);
                            break;
                        case 4:
                            GameScreen.addAnimation(posX, posY, (byte) 66, 0, posY + 1, 0);
                            break;
                        case 5:
                            if (this.type >= 36) {
                                return;
                            }
                            // Kinds 5, 6 and 7 all queue 35 and start a timer that drawUnit counts
                            // down before returning the actor to walk 21.
                            setState((byte) 35);
                            summonTimer = 10;
                            break;
                        case 6:
                            setState((byte) 35);
                            GameScreen.addAnimation(posX, posY, (byte) 68, 0, posY, 0);
                            dodgeTimer = 40;
                            break;
                        case 7:
                            setState((byte) 35);
                            GameScreen.addAnimation(posX, posY - 20, (byte) 65, 0, posY, 0);
                            lungeTimer = 20;
                            break;
                        default: break;
                    }
                    if (this.type == 36) return;
                    // The stun state 43 is handled like death state 8 in advanceFrameWithInput, so
                    // it knocks the actor back for five frames.
                    if (stun) setState((byte) 43);
                }
            }
            return;
        }
    }

    public void takeMeleeDamage(int damage, boolean isPlayerHit) {
        // Accepted only while canAttack is set, which idle 9 in advanceFrame sets, and only
        // outside actions 19, 8, 12, 13, 20 and 14.
        if (action != 19 && action != 8 && action != 12 && action != 13 && action != 20 && action != 14 && canAttack) {
            int dmg = damage;
            // Every accepted hit costs at least 1 hp.
            if (dmg < 1) dmg = 1;
            // A hit is applied only at zero invulnerability, and then grants 15 updates of
            // immunity. A fatal hit queues nothing here; updateAction's health check starts the
            // death.
            if (invulnTimer == 0) {
                health -= dmg;
                invulnTimer  =  15;      // 15 frames immune after hit
                if (health > 0) {
                    GameScreen.addAnimation(posX, posY - 20, isPlayerHit ? (byte) 46 : (byte) 64, 0, posY, 0);
                    setState((byte) 17);
                }
            }
            return;
        }
    }

    public void setLevelStats(int level) {
        // Level 3 gives maxMana 44, maxEnergy 104, maxHp 190, damage 80, armor 6, moveStep 13,
        // weight 8 and xpToNext 55, before any bonuses.
        maxMana     = 40 + level * 2 - 2;
        maxEnergy     = 100 + level * 2 - 2;
        manaInterval     =   6;
        energyInterval     =   6;
        maxHp       =       100 + level * 30;
        damage       = 50  +  level * 10;
        armor     =       3 + level;
        moveStep     =          10 + level;
        weight     = 5 + level;
        xpToNext     = 10 + 5 * level * level;
        // Bonuses are reset before being read. Mana and energy bonuses are flat, while the hp
        // bonus is a percentage.
        GameCanvas.menuController.resetBonuses();
        maxMana        = maxMana + GameCanvas.menuController.getBonus(1);
        maxHp      = maxHp + maxHp * GameCanvas.menuController.getBonus(5) / 100;
        maxEnergy     = maxEnergy + GameCanvas.menuController.getBonus(7);
    }

    public void updateInputState() {
        // inputMoved is set here but never cleared in this method.
        if (GameCanvas.hasFlag(GameCanvas.KEY_4) || GameCanvas.hasFlag(GameCanvas.KEY_LEFT) || GameCanvas.hasFlag(GameCanvas.KEY_6) || GameCanvas.hasFlag(GameCanvas.KEY_RIGHT)) {
            inputMoved = true;
        }

        // update direction if needed
        if (action == 9 && nextAction == 9) {
            if (!GameCanvas.hasFlag(GameCanvas.KEY_4) && !GameCanvas.hasFlag(GameCanvas.KEY_LEFT)) {
                if (GameCanvas.hasFlag(GameCanvas.KEY_6) || GameCanvas.hasFlag(GameCanvas.KEY_RIGHT)) {
                    flipped = false;
                    setState((byte) 21);
                }
            } else {
                flipped = true;
                setState((byte) 21);
            }
        }
    }

    /**
     * Adds the delta to the position without clamping.
     */
    public void moveBy(int dx, int dy) {
         // Unlike applyMove, nothing here clamps the result.
         posX += dx;
         posY += dy;
    }

    void initBossUnit() {
        // ── Position and lanes ──
        posX   = 800 + game.randomBetween(1, 20);
        laneIndex  = game.random(3);
        posY = laneYs[laneIndex];
        // Types above 36 are pinned to the middle lane.
        if (type > 36) { posY = 134; laneIndex = 1; }
        setDirection((byte) 0);
        flipped    = true;
        level = GameScreen.stage + game.randomBetween(1, 4);
        int[] defaultRange = {50, 50, 150, 55, 150, 70, 70, 60, 120, 150, 85, 100, 50, 130, 70, 90, 0, 200, 200, 200, 200, 200, 200};
        // The speed and range tables hold 23 entries, so this path accepts types 20 to 42 only.
        int[] defaultSpeed = {3, 5, 7, 7, 10, 15, 15, 18, 18, 24, 27, 27, 30, 30, 35, 30, 0, 40, 45, 35, 100, 40, 0};
        // ── Speed ──
        moveStep     = defaultSpeed[type - 20];
        range     = defaultRange[type - 20];
        int[] defaultHp = {1500, 1700, 1100, 2000, 1500, 3500, 3200, 3200, 4600, 3500, 5000, 5500, 6500, 8000, 12000, 18000,
                18000, 18000, 18000, 18000, 18000, 18000, 18000, 18000};

        int[] defaultGold = {15, 20, 25, 20, 30, 40, 40, 45, 45, 55, 50, 60, 80, 100, 200, 300, 300, 300, 300, 300, 300, 300,
                300, 300, 300};

        int baseHp = defaultHp[type - 20];
        int goldReward = defaultGold[type - 20];
        // Level scales hp by one percent per level, multiplied before dividing. For example, base
        // 1500 at level 5 gives 1500 + 7500 / 100 = 1575.
        maxHp     = baseHp + level * baseHp / 100;
        damage       = 10 + 2 * level;
        maxEnergy     = 60 + level * 5;
        idleFrames   = game.randomBetween(15, 25);

        renderY = posY;
        width = 200;
        homeX = (short) posX;
        homeY = (short) posY;
        bonus = 4 * level;
        health    = maxHp;

        // Types above 36 get fixed placement and damage scaled from the hero's level, so
        // GameScreen.hero must exist first. Every type this path allows above 36 (37 to 42) is in
        // the switch below, which replaces the 10000 hp.
        if (type > 36) {
            posY = 134;
            laneIndex = 1;
            maxHp = 10000;
            health = 10000;
            posX = 770;
            damage = 50 + GameScreen.hero.level * 10;
        }

        switch (type) {
            case ACTION_ESCAPE:
                // Type 36 is stationary, placed at X 780 and Y 73 facing right, and starts idle;
                // this is why initType skips its walk state.
                health = maxHp = 3000 + 1000 * GameScreen.stage;
                walkSpeed     = 0;
                walkSpeedY     = 0;
                posX     = 780;
                posY     =  73;
                laneIndex = 1;
                flipped    = false;
                setState((byte) 9);
                break;

            case 37: case 38: case 39: case 40: case 41: case 42:
                health = maxHp = 3000 + 1000 * GameScreen.stage;
                break;
            default:  break;
        }
    }

    /**
     * Choose facing and direction from this unit's position relative to a target.
     */
    public void chooseFacing(int monX, int monY, int targetX, int targetY) {
        // The actor faces the target horizontally. Half the time it steps horizontally toward it,
        // and otherwise vertically: direction 3 (down, +walkSpeedY) when the target is lower and 2
        // otherwise, using the movement switch in advanceFrame.
        if (monX > targetX) {
            flipped = true;
            if (monY < targetY) {
                if (game.chance(50)) setDirection((byte) 0); else setDirection((byte) 3);
            } else if (game.chance(50)) {
                setDirection((byte) 0);
            } else {
                setDirection((byte) 2);
            }
        } else {
            flipped = false;
            if (monY < targetY) {
                if (game.chance(50)) setDirection((byte) 1); else setDirection((byte) 3);
            } else if (game.chance(50)) {
                setDirection((byte) 1);
            } else {
                setDirection((byte) 2);
            }
        }
    }

    void onHighlight(int x) {
    }

}
