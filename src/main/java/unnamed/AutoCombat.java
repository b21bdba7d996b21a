/*
 * Drives a player's automatic attack on the unit reported by the CombatRules controller.
 * selectSkill (or apply) checks the player's state, arms the loop and records the chosen skill,
 * and autoCombat, called each update, casts that skill or the weapon's basic attack once
 * nextAttackTime has passed. castSkill and basicAttack ask the action's evaluate for a status,
 * then either queue the action, walk toward the unit through approachTarget, or stop with reset().
 * Shared fields hold the armed flag, the chosen skill and level, the next allowed attempt time and
 * the progress counters for basic attacks. Static helpers provide rectangle, orientation,
 * distance, integer square root, polygon and segment-intersection geometry.
 */
package unnamed;

public class AutoCombat {
    /**
     * Set by selectSkill when the loop is armed and cleared only by reset(); autoCombat does
     * nothing while it is false.
     */
    private boolean active;
    /**
     * The player being driven; every message, queue call and path call goes through it.
     */
    private Player2 target;
    /**
     * Supplies the attacked unit through getUnit(); advance() is called at most once each time the
     * loop is armed.
     */
    private CombatRules controller;
    /**
     * The unit's getDefense() value when the loop was armed or at the last drop basicAttack saw,
     * or -1 after reset; a drop below it clears both counters.
     */
    private int lastTargetHp;
    /**
     * Basic attacks queued without a drop; once it reaches 5, the next update repositions instead
     * of attacking.
     */
    private int missCount;
    /**
     * Repositions since the last drop; when it has reached 3, the next repositioning turn ends the
     * combat instead.
     */
    private int retryCount;
    /**
     * Skill to cast, or null for weapon basic attacks.
     */
    private CombatAction skill;
    /**
     * Passed as the level argument to the skill's evaluate and enqueue; reset() leaves it
     * unchanged.
     */
    private int skillLevel;
    /**
     * Earliest System.currentTimeMillis() value for the next attempt; it is set 1000 ms ahead
     * after a walk starts, and reset() does not touch it.
     */
    private long nextAttackTime;

    /**
     * A value of -1 for lastTargetHp and nextAttackTime means nothing is recorded yet, so the
     * first update after arming runs at once.
     */
    public AutoCombat(Player2 target, CombatRules controller) {
        active = false;
        lastTargetHp = -1;
        missCount = 0;
        retryCount = 0;
        nextAttackTime = -1L;
        this.target = target;
        this.controller = controller;
    }

    /**
     * Arms the loop for the given skill (null means basic attacks) and level. Each refusal shows a
     * floating message on the player's stats and leaves the state unchanged; a selection made
     * while already active changes only the skill and level and may cancel the action queue.
     */
    public final void selectSkill(CombatAction title, int type) {
        // A missing or dead player returns silently, with no message.
        if (target == null || target.isDead()) return;
        // Flying blocks every selection, including null.
        if (target.isFlying()) {
            BounceAnimator autoLabel = new BounceAnimator("Tình trạng Chuyến bay", 16711680);
            target.getStats().add(autoLabel);
            return;
        }
        // A hidden player may select only null or a skill whose isHit() is true.
        if (target.isHidden() && title != null && !title.isHit()) {
            BounceAnimator autoLabel = new BounceAnimator("Bot BrightShadow nhà nước không thể sử dụng các kỹ năng", 16711680);
            target.getStats().add(autoLabel);
            return;
        }
        // A stunned player needs a non-null skill with isHit() true; null is refused as well.
        if (target.isStunned() && (title == null || !title.isHit())) {
            BounceAnimator autoLabel = new BounceAnimator("Vertigo nhà nước không thể sử dụng kỹ năng này", 16711680);
            target.getStats().add(autoLabel);
            return;
        }
        MapUnit target2;
        if ((target2 = controller.getUnit()) instanceof Combatant) {
            Combatant autoReason = (Combatant) target2;
            // On first arming, the unit's current getDefense() becomes the baseline for
            // basicAttack's progress check. controller.advance() runs unless the unit is dead or
            // attackWith returns 2, and active is set in either case.
            if (!active) {
                lastTargetHp = autoReason.getDefense();
                if (!autoReason.isDead() && target.attackWith(target2) != 2) {
                    controller.advance();
                }
                active = true;
            }
            skill = title;
            if (title != null) {
                skillLevel = type;
                SkillExecution autoStarted;
                // If the queue's current execution belongs to a different skill and isQueued() is
                // true, the queue is cancelled and the method returns. skill and skillLevel are
                // already updated, so the next update casts the new choice.
                if (target.actionQueue.current != null && (autoStarted = target.actionQueue.current).skill != title && target.actionQueue.isQueued()) {
                    target.actionQueue.cancel();
                    return;
                }
                // The queue is also cancelled when nothing is current; a current execution of the
                // same skill, or one that is not queued, is left running.
                if (target.actionQueue.current == null) {
                    target.actionQueue.cancel();
                }
            }
        } else {
            // Any unit that is not a Combatant, including null, is refused with a message.
            BounceAnimator autoLabel = new BounceAnimator("Không thể được đúc vào các mục tiêu kỹ năng lựa chọn", 16711680);
            target.getStats().add(autoLabel);
        }
    }

    /**
     * Disarms the loop and clears the counters and the skill. nextAttackTime and skillLevel keep
     * their values, so a later selectSkill rearms from scratch but still waits out any pending
     * delay.
     */
    public final void reset() {
        active = false;
        lastTargetHp = -1;
        missCount = 0;
        retryCount = 0;
        skill = null;
    }

    /**
     * Called each update. Acts only while active and past nextAttackTime, and only when the player
     * is alive, has no effect timer running and can act. Flying players never act here.
     */
    public final void autoCombat(App nextUpdate) {
        // The -1 start value lets the first update act; starting a walk pushes nextAttackTime 1000
        // ms ahead.
        if (active && System.currentTimeMillis() > nextAttackTime) {
            // These checks return without reset(), so the loop resumes once the effect ends or the
            // queue can act again.
            if (target == null || target.isDead() || !target.effects.isEmpty() || !target.actionQueue.canAct()) {
                return;
            }
            int x = 0;
            Combatant autoReason;
            autoReason = (Combatant) controller.getUnit();
            // Looked up on each update from the current weapon id; it may be null, which
            // basicAttack treats as nothing to do.
            BasicAttack autoCurrent = WeaponRegistry.getNormalAttack(target.getWeaponId());
            // A flying player falls through with x at 0, which keeps the loop armed but idle.
            if (!target.isFlying()) {
                // Stunned: only an isHit() skill is cast, and basic attacks and other skills wait.
                // hasPendingFor stops a second copy of the skill from being queued before the
                // first is handled.
                if (target.isStunned()) {
                    if (skill != null && skill.isHit() && !target.actionQueue.hasPendingFor(skill.getLevel())) {
                        x = castSkill(nextUpdate, target, autoReason, skill, skillLevel);
                    }
                } else if (target.isHidden()) {
                    // Hidden: basic attacks still run, but a selected skill is cast only if
                    // isHit() is true.
                    if (skill == null) {
                        basicAttack(nextUpdate, target, autoReason, autoCurrent);
                    } else if (skill.isHit() && !target.actionQueue.hasPendingFor(skill.getLevel())) {
                        x = castSkill(nextUpdate, target, autoReason, skill, skillLevel);
                    }
                } else if (skill == null) {
                    basicAttack(nextUpdate, target, autoReason, autoCurrent);
                } else if (!target.actionQueue.hasPendingFor(skill.getLevel())) {
                    x = castSkill(nextUpdate, target, autoReason, skill, skillLevel);
                }
            }
            // x stays 0 when nothing was cast or only a walk began, which keeps the state for the
            // next update. On success, target type 0 ends the combat, type 1 drops only the skill
            // so basic attacks follow, and any other type keeps casting the same skill; -1 ends
            // the combat.
            if (x == 1) {
                if (skill.getTargetType() == 0) {
                    reset();
                } else if (skill.getTargetType() == 1) {
                    skill = null;
                }
            } else if (x == -1) {
                reset();
            }
        }
    }

    /**
     * Returns 1 when the skill was queued, -1 when it cannot be used and the caller should reset,
     * and 0 when nothing was queued yet (possibly after starting a walk toward the unit).
     */
    private int castSkill(App autoStarted, Player2 target, Combatant autoReason, CombatAction autoCurrent, int weaponId) {
        int autoCurrent2 = 0;
        // A Turret in target mode 0 targets the player itself when there is no unit or when
        // attackWith returns 0 for that unit.
        if (autoCurrent instanceof Turret && ((Turret) autoCurrent).getTargetMode() == 0) {
            if (autoReason == null || target.attackWith((MapUnit) autoReason) == 0) {
                autoReason = target;
            }
        }
        int result;
        // evaluate receives the player, the chosen unit and the level; 0 leads to queueing, 2 to
        // walking closer, and any other value to failure.
        switch (result = autoCurrent.evaluate(target, autoReason, weaponId)) {
            case 0:
                // With no unit, the skill is queued at the player's own coordinates with a null
                // target.
                if (autoReason == null) {
                    (new StringBuffer()).append("Auto Combat: Sử dụng phạm vi kỹ năng 【tên:").append(autoCurrent.getLevel()).append(",style1:").append(autoCurrent.getCost()).append(",style2:").append(autoCurrent.getCooldown()).append(",施法：").append(autoCurrent.getMinRange()).append("Attack:").append(autoCurrent.getMaxRange()).append("】").toString();
                    target.actionQueue.enqueue(autoCurrent.level, weaponId, null, target.getX(), target.getY(), true);
                    autoCurrent2 = 1;
                } else if (autoReason != target && autoCurrent.isValid() && !autoStarted.getScreen().graph.isLineClear((short) target.getX(), (short) target.getY(), (short) autoReason.getX(), (short) autoReason.getY())) {
                    BounceAnimator training = new BounceAnimator("Mục tiêu là không thể nhìn thấy", 16711680);
                    target.getStats().add(training);
                    autoCurrent2 = -1;
                } else {
                    (new StringBuffer()).append("Auto Combat: Sử dụng các kỹ năng nhắm mục tiêu 【tên:").append(autoCurrent.getLevel()).append(",style1:").append(autoCurrent.getCost()).append(",style2:").append(autoCurrent.getCooldown()).append(",施法：").append(autoCurrent.getMinRange()).append("Attack:").append(autoCurrent.getMaxRange()).append("】").toString();
                    target.actionQueue.enqueue(autoCurrent.level, weaponId, autoReason, autoReason.getX(), autoReason.getY(), true);
                    autoCurrent2 = 1;
                }
                break;
            // Starts a walk toward the unit only if the player has no path yet, and delays the
            // next attempt by 1000 ms. It returns 0, so the same skill is tried again later.
            case 2:
                if (target.getMovePath() == null) {
                    approachTarget(autoStarted, autoReason.getX(), autoReason.getY());
                    nextAttackTime = System.currentTimeMillis() + 1000L;
                    (new StringBuffer()).append("Auto Combat: Sử dụng các kỹ năng 【tên:").append(autoCurrent.getLevel()).append(",range:未知,style1:").append(autoCurrent.getCost()).append(",style2:").append(autoCurrent.getCooldown()).append(",施法：").append(autoCurrent.getMinRange()).append("Attack:").append(autoCurrent.getMaxRange()).append("】 Quá xa, tự động tìm đường tới mục tiêu trong vùng lân cận!").toString();
                }
                break;
            // Any other evaluate result returns -1, which makes autoCombat reset.
            default:
                (new StringBuffer()).append("Auto Combat: Bạn có thể sử dụng kỹ năng này, bởi vì:").append(CombatAction.describeFailure(result)).toString();
                autoCurrent2 = -1;
        }
        return autoCurrent2;
    }

    /**
     * Uses the weapon's basic attack and ends the combat itself through reset() instead of
     * returning a status. It tracks whether attacks lower the unit's getDefense() value: five
     * attacks without a drop trigger a reposition, and after three repositions without progress
     * the combat ends.
     */
    private void basicAttack(App autoStarted, Player2 target, Combatant autoReason, BasicAttack autoCurrent) {
        if (autoCurrent == null || target.actionQueue.hasPendingFor(autoCurrent.getLevel())) {
            return;
        }
        // An absent unit or a nonzero attackWith result stops the combat.
        if (autoReason == null || target.attackWith((MapUnit) autoReason) != 0) {
            if (autoReason != null) {
                (new StringBuffer()).append("Auto combat：Tổng chỉ tiêu [").append(autoReason.getName3()).append("]不可攻击[").append(target.attackWith((MapUnit) autoReason)).append("]，停止攻击").toString();
            }
            reset();
            return;
        }
        int result;
        // Here evaluate and enqueue both receive 1 as the level, where castSkill passes
        // skillLevel.
        switch (result = autoCurrent.evaluate(target, autoReason, 1)) {
            case 0:
                if (missCount < 5) {
                    // A blocked line of sight shows a message and ends the combat rather than
                    // waiting.
                    if (!autoStarted.getScreen().graph.isLineClear((short) target.getX(), (short) target.getY(), (short) autoReason.getX(), (short) autoReason.getY())) {
                        BounceAnimator training = new BounceAnimator("Mục tiêu là không thể nhìn thấy", 16711680);
                        target.getStats().add(training);
                        reset();
                        return;
                    }
                    target.actionQueue.enqueue(autoCurrent.level, 1, autoReason, autoReason.getX(), autoReason.getY(), true);
                    (new StringBuffer()).append("Auto Combat: Sử dụng một cuộc tấn công bình thường 【tên:").append(autoCurrent.getLevel()).append(",range:").append(autoCurrent.getRadius()).append(",style1:").append(autoCurrent.getCost()).append(",style2:").append(autoCurrent.getCooldown()).append(",施法：").append(autoCurrent.getMinRange()).append("Attack:").append(autoCurrent.getMaxRange()).append("】").toString();
                    // For example, with lastTargetHp 100 and getDefense() now 90, both counters
                    // clear and 90 is stored; if the value is still 90 on the next attack,
                    // missCount rises to 1. A stored -1 never exceeds a nonnegative value, so that
                    // case counts as a miss.
                    if (lastTargetHp > autoReason.getDefense()) {
                        missCount = 0;
                        retryCount = 0;
                        lastTargetHp = autoReason.getDefense();
                    } else {
                        ++missCount;
                    }
                    return;
                }
                // Reached once missCount is 5. Up to three times, missCount restarts and the
                // player walks to a point near the unit when not already moving, with no attack on
                // that update. For example, 20 attacks without a drop lead to three repositions
                // and then the stop below.
                if (retryCount < 3) {
                    ++retryCount;
                    missCount = 0;
                    if (target.getMovePath() == null) {
                        // nextInt() % 100 lies in -99..99 because Java's remainder keeps the sign
                        // of the dividend, so the walk aims at a random point up to 99 units off
                        // on each axis.
                        approachTarget(autoStarted, autoReason.getX() + Clock.random.nextInt() % 100, autoReason.getY() + Clock.random.nextInt() % 100);
                        nextAttackTime = System.currentTimeMillis() + 1000L;
                    }
                } else {
                    // A fourth repositioning turn without a drop ends the combat.
                    lastTargetHp = -1;
                    missCount = 0;
                    retryCount = 0;
                    reset();
                }
                break;
            // As in castSkill, the loop stays armed and retries after the 1000 ms delay once the
            // walk has started.
            case 2:
                if (target.getMovePath() == null) {
                    approachTarget(autoStarted, autoReason.getX(), autoReason.getY());
                    nextAttackTime = System.currentTimeMillis() + 1000L;
                    (new StringBuffer()).append("Auto combat: Tổng tấn công【Tên :").append(autoCurrent.getLevel()).append(",range:").append(autoCurrent.getRadius()).append(",style1:").append(autoCurrent.getCost()).append(",style2:").append(autoCurrent.getCooldown()).append(",施法：").append(autoCurrent.getMinRange()).append("Attack:").append(autoCurrent.getMaxRange()).append("】 Quá xa, tự động tìm đường tới mục tiêu trong vùng lân cận!").toString();
                }
                break;
            // Any other evaluate result ends the combat.
            default:
                (new StringBuffer()).append("Auto chiến：khm【name:").append(autoCurrent.getLevel()).append(",range:").append(autoCurrent.getRadius()).append(",style1:").append(autoCurrent.getCost()).append(",style2:").append(autoCurrent.getCooldown()).append(",施法：").append(autoCurrent.getMinRange()).append("Attack:").append(autoCurrent.getMaxRange()).append("】 Lý do:").append(CombatAction.describeFailure(result)).append("]").toString();
                reset();
        }
    }

    /**
     * Starts a straight walk from the player toward (maxX, maxY) that stops 25 units short of it.
     * It does nothing when the point is 25 units away or less, when the straight line is blocked,
     * or when the move speed is 0. It does not check for an existing path itself; every caller
     * checks getMovePath() first.
     */
    private void approachTarget(App autoStarted, int maxX, int maxY) {
        int autoReason;
        if ((autoReason = distance(target.getX(), target.getY(), maxX, maxY)) > 25) {
            GameMap autoIndex = autoStarted.getScreen();
            if (autoIndex.graph.isLineClear((short) target.getX(), (short) target.getY(), (short) maxX, (short) maxY)) {
                short[] autoValue = new short[2];
                short[] autoName = new short[2];
                short[] autoLabel = new short[1];
                autoValue[0] = (short) target.getX();
                autoName[0] = (short) target.getY();
                // Walk towards the point but stop 25 units short of it
                int moveDistance = autoReason - 25;
                // The end point splits the segment in the ratio moveDistance:25, and integer
                // division truncates. For example, player (0,0) and point (100,0) give distance
                // 100, moveDistance 75 and end point (75,0).
                autoValue[1] = (short) ((moveDistance * maxX + 25 * autoValue[0]) / autoReason);
                autoName[1] = (short) ((moveDistance * maxY + 25 * autoName[0]) / autoReason);
                autoLabel[0] = (short) moveDistance;
                // A speed of 0 is skipped, which keeps the division in the travel time below from
                // failing.
                if (target.getMoveSpeed() != 0) {
                    // The end time is the clock plus moveDistance*1000/speed; for example, 75
                    // units at speed 150 adds 500. The arrays hold the single segment length and
                    // the start and end x and y values.
                    Track autoFloat = new Track(Clock.currentTime() + moveDistance * 1000 / target.getMoveSpeed(), target.getMoveSpeed(), autoLabel, autoValue, autoName);
                    target.startPath(autoFloat);
                    target.notifyPathUpdated();
                }
            }
        }
    }

    /**
     * Fields keep Java defaults here, so lastTargetHp and nextAttackTime are 0, not -1. With a
     * null target, selectSkill returns at once and the instance never becomes active.
     */
    public AutoCombat() {
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not overlap. For
     * example, (0,0,10,10) and (10,0,20,10) give false because 10 < 10 fails.
     */
    public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        if (left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the sign of the cross product of p1→p2 and p1→q, with 0 when q is collinear. For
     * example, with p1 (0,0) and p2 (1,0), q (0,1) gives 1 and q (0,-1) gives -1.
     */
    public static int orientation(int p1X, int p1Y, int p2X, int p2Y, int qX, int qY) {
        int cross;
        if ((cross = (p2X - p1X) * (qY - p1Y) - (qX - p1X) * (p2Y - p1Y)) < 0) {
            return -1;
        } else {
            return cross != 0 ? 1 : 0;
        }
    }

    /**
     * Exact for axis-aligned offsets; otherwise the floor of the Euclidean length through isqrt.
     * For example, (0,0) to (3,4) gives 5 and (0,0) to (1,1) gives 1.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx == 0) {
            if (dy > 0) {
                return dy;
            } else {
                return -dy;
            }
        } else if (dy == 0) {
            if (dx > 0) {
                return dx;
            } else {
                return -dx;
            }
        } else {
            return (int) isqrt(dx * dx + dy * dy);
        }
    }

    /**
     * Digit-by-digit integer square root that returns floor(sqrt(value)); isqrt(10) is 3. A
     * negative value never passes the comparison and yields 0.
     */
    public static long isqrt(long value) {
        long root = 0L;

        // bit starts at 2^62, the largest power of four in a long, and drops two bits per step.
        // root is halved on each step, so it ends as the root itself; for 10, the steps at bit 4
        // and bit 1 give 4 and then 3.
        for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }

        return root;
    }

    /**
     * Treats the point as inside unless it lies strictly on the negative side of some edge from
     * vertex i to i+1, where the last edge wraps to vertex 0. This suits convex polygons whose
     * interior is on the positive side, and points on an edge count as inside. For example, the
     * square (0,0),(10,0),(10,10),(0,10) contains (5,5) because each edge gives 50. Empty arrays
     * return true, and the vertex count comes from pointsX.
     */
    public static boolean polygonContains(short[] pointsX, short[] pointsY, int x, int y, boolean flag) {
        for (int i = 0; i < pointsX.length; ++i) {
            int next;
            if ((next = i + 1) >= pointsX.length) {
                next = 0;
            }

            if (orientation(pointsX[i], pointsY[i], pointsX[next], pointsY[next], x, y) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same sign test as orientation, taking and returning shorts.
     */
    public static short orientationShort(short p1X, short p1Y, short p2X, short p2Y, short qX, short qY) {
        int cross;
        if ((cross = (p2X - p1X) * (qY - p1Y) - (qX - p1X) * (p2Y - p1Y)) < 0) {
            return -1;
        } else {
            return (short) (cross != 0 ? 1 : 0);
        }
    }

    // Intersection point of segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) with the given tolerance, or null
    public static short[] segmentIntersection(short x1, short y1, short x2, short y2, short x3, short y3, short x4, short y4, short tolerance) {
        // Quick rejection: returns null when both endpoints of the second segment lie beyond the
        // same end of the first segment's x or y range by more than tolerance.
        if (x1 <= x2 && x3 < x1 - tolerance && x4 < x1 - tolerance) {
            return null;
        }
        if (x1 <= x2 && x3 > x2 + tolerance && x4 > x2 + tolerance) {
            return null;
        }
        if (x1 >= x2 && x3 > x1 + tolerance && x4 > x1 + tolerance) {
            return null;
        }
        if (x1 >= x2 && x3 < x2 - tolerance && x4 < x2 - tolerance) {
            return null;
        }
        if (y1 <= y2 && y3 < y1 - tolerance && y4 < y1 - tolerance) {
            return null;
        }
        if (y1 <= y2 && y3 > y2 + tolerance && y4 > y2 + tolerance) {
            return null;
        }
        if (y1 >= y2 && y3 > y1 + tolerance && y4 > y1 + tolerance) {
            return null;
        }
        if (y1 >= y2 && y3 < y2 - tolerance && y4 < y2 - tolerance) {
            return null;
        }
        // (dx1,dy1) runs along the first segment and (dx2,dy2) along the second.
        int dy1 = y2 - y1;
        int dx1 = x2 - x1;
        int dy2 = y4 - y3;
        int dx2 = x4 - x3;
        int det = dy1 * dx2 - dy2 * dx1;
        // det is the cross product of the directions and is zero for parallel lines. The test also
        // rejects crossings where |det| is below 1/100 of the dot product's magnitude, meaning the
        // tangent of the angle is under 0.01; perpendicular segments have a dot product of 0 and
        // always pass.
        if (det != 0 && Math.abs(det) * 100 >= Math.abs(dy1 * dy2 + dx1 * dx2)) {
            // Intersection of the two infinite lines, computed in long and truncated by the
            // division. For example, (0,0)-(10,10) and (0,10)-(10,0) give det 200, crossX 1000/200
            // = 5 and crossY -1000/-200 = 5, so (5,5) is returned.
            long crossX = (1L * dy1 * dx2 * x1 - 1L * dy2 * dx1 * x3 - 1L * dx1 * dx2 * y1 + 1L * dx1 * dx2 * y3) / det;
            long crossY = (1L * dx1 * dy2 * y1 - 1L * dx2 * dy1 * y3 + 1L * dy1 * dy2 * x3 - 1L * dy1 * dy2 * x1) / (det * -1);
            // A product of 0 or less means crossX lies within that segment's x range; exactly 0
            // means it sits at one of the segment's end x values.
            long spanX1 = 1L * (crossX - x1) * (crossX - x2);
            long spanX2 = 1L * (crossX - x3) * (crossX - x4);
            if (spanX1 <= 0L && spanX2 <= 0L) {
                // The point is at an x bound of the first segment and strictly inside the second's
                // x range, so y is checked against the first segment, with tolerance allowed at
                // its ends.
                if (spanX1 == 0L && spanX2 < 0L) {
                    if (1L * (crossY - y1) * (crossY - y2) <= 0L || Math.abs(crossY - y1) <= tolerance || Math.abs(crossY - y2) <= tolerance) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                } else if (spanX1 < 0L && spanX2 == 0L) {
                    if (1L * (crossY - y3) * (crossY - y4) <= 0L || Math.abs(crossY - y3) <= tolerance || Math.abs(crossY - y4) <= tolerance) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                } else {
                    // Here the spans are either both negative, meaning strictly inside both x
                    // ranges and accepted at once, or both zero, which requires y to fall inside
                    // each segment or within tolerance of one of its ends.
                    if (spanX1 != 0L || spanX2 != 0L) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                    if ((1L * (crossY - y1) * (crossY - y2) <= 0L || Math.abs(crossY - y1) <= tolerance || Math.abs(crossY - y2) <= tolerance)
                            && (1L * (crossY - y3) * (crossY - y4) <= 0L || Math.abs(crossY - y3) <= tolerance || Math.abs(crossY - y4) <= tolerance)) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                }
            } else {
                // Outside one of the x ranges: the point is still accepted if it lies within
                // tolerance (Manhattan distance) of an end of the second segment and inside the
                // first segment's x range, or at its x bound with y inside.
                if (Math.abs(crossX - x3) + Math.abs(crossY - y3) <= tolerance || Math.abs(crossX - x4) + Math.abs(crossY - y4) <= tolerance) {
                    if (spanX1 < 0L) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                    if (spanX1 == 0L && 1L * (crossY - y1) * (crossY - y2) <= 0L) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                }
                // Mirror check: within tolerance of an end of the first segment and inside the
                // second segment's x range.
                if (Math.abs(crossX - x1) + Math.abs(crossY - y1) <= tolerance || Math.abs(crossX - x2) + Math.abs(crossY - y2) <= tolerance) {
                    if (spanX2 < 0L) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                    if (spanX2 == 0L && 1L * (crossY - y3) * (crossY - y4) <= 0L) {
                        return new short[]{(short) crossX, (short) crossY};
                    }
                }
            }
        }
        // Reached for parallel or near-parallel lines and for crossings that none of the checks
        // above accept.
        return null;
    }
    /** Starts the automatic attack with a skill (a shortcut slot was used). */
    public final void apply(CombatAction action, int level) {
        selectSkill(action, level);
    }
}
