/*
 * Runs one combatant's skill use as a state machine. A request from useSkill becomes a
 * SkillExecution held in current, or in queued when it has to wait. update, called each tick,
 * moves that execution through phase 0 (requested), 1 (casting), 2 (attacking), 3 (cooling down)
 * and 4 (done). Executions that reach cooldown are parked in skillTable, keyed by
 * skill.getLevel(), the same number callers pass as skillID; update steps them until phase 4 and
 * then drops them. requestStop sets a waiting flag, which update turns into a move once no skill
 * is running.
 */
package unnamed;

/**
 * 技能执行器
 * <p/>
 * 技能施法期
 * 技能出招期
 * 技能红值期
 */
public class SkillCaster {

    Combatant owner;
    /**
     * The execution being started, cast or used to attack; update clears it once it reaches
     * cooldown.
     */
    SkillExecution current;
    /**
     * At most one follow-up request, held until the current attack or this skill's cooldown ends.
     */
    SkillExecution queued;

    /**
     * Executions in cooldown, keyed by skill.getLevel(), and walked and stepped on every update.
     */
    private LongHashMap skillTable = new LongHashMap();

    /**
     * Set by requestStop when a skill is busy; update then calls startMove with waitTime instead
     * of starting the next skill.
     */
    boolean waiting = false;
    int waitTime = 0;

    /**
     * True only while the skill's table entry is in phase 3 and its getDamage() is positive.
     */
    public boolean isSkillReady(int skillID) {
        SkillExecution skill = (SkillExecution) skillTable.get(skillID);
        return skill != null
                && skill.phase == 3
                && skill.skill.getDamage() > 0;
    }

    /**
     * For a cooling skill this returns {start, end}: start adds getMinRange() and getMaxRange() to
     * startTime, and end adds getDamage() on top. For example, startTime 10000 with 500, 300 and
     * 2000 gives {10800, 12800}. A non-basic current skill still in phase 2 gets the same span;
     * otherwise the result is null.
     */
    public long[] getTimeRange(int skillID) {
        SkillExecution skill = (SkillExecution) skillTable.get(skillID);
        if (skill != null && skill.phase == 3) {
            long[] range = new long[2];
            range[0] = skill.startTime
                    + skill.skill.getMinRange()
                    + skill.skill.getMaxRange();
            range[1] = skill.startTime
                    + skill.skill.getMinRange()
                    + skill.skill.getMaxRange()
                    + skill.skill.getDamage();
            return range;

        } else if (current != null && current.phase == 2 && !(current.skill instanceof BasicAttack)) {
            long[] range = new long[2];
            range[0] = current.startTime + current.skill.getMinRange() + current.skill.getMaxRange();
            range[1] = current.startTime
                    + current.skill.getMinRange()
                    + current.skill.getMaxRange()
                    + current.skill.getDamage();
            return range;
        }
        return null;
    }

    public SkillCaster(Combatant owner) {
        this.owner = owner;
    }

    /**
     * Phase 1 counts as idle, so requestStop cancels a cast at once instead of deferring.
     */
    public boolean isIdle() {
        if (current == null || current.phase == 1) {
            return true;
        }
        return false;
    }

    // Moves an attacking skill into its cooldown phase and drops the current and queued skills.
    public void getSpeed() {
        // Only phase 2 gets a cooldown entry, and here it is stored whatever the owner is, unlike
        // in update.
        if (current != null && current.phase == 2) {
            current.phase = 3;
            skillTable.put(current.skill.getLevel(), current);
        }
        waiting = false;
        current = null;
        queued = null;
    }

    /**
     * When busy, the stop is deferred: update runs startMove with the delay once current is null
     * or still in phase 0.
     */
    public void requestStop(int delay) {
        if (isIdle()) getSpeed();
        else {
            waiting = true;
            waitTime = delay;
        }
    }

    public void useSkill(int skillID, int level, Combatant dest, int minRange, int maxRange, boolean autoDequeue) {

        // A new request cancels any stop deferred by requestStop.
        waiting = false;
        CombatAction skill = WeaponRegistry.getById(skillID);
        // Unknown ids, and the failed checks below, only add a message to the local player's stats
        // and start nothing.
        if (skill == null) {
            String str = "Mã số" + skillID + "Kỹ năng hoạt động không tồn tại";
            if (owner == App.getInstance().getPlayer()) {
                BounceAnimator msg = new BounceAnimator("Kỹ năng không tồn tại", 16711680);
                owner.getStats().add(msg);
            }
            return;
        }

        int validCode;
        // autoDequeue specifies that the skill should be validated.
        if (autoDequeue && (validCode = skill.evaluate(owner, dest, level)) != 0) {
            String str = "Hoạt động Kỹ năng [" + skill.getLevel() + "]不能使用，原因为" + validCode + "[" + CombatAction.describeFailure(validCode) + "]";
            if (owner == App.getInstance().getPlayer()) {
                BounceAnimator msg = new BounceAnimator(CombatAction.describeFailure(validCode), 16711680);
                owner.getStats().add(msg);
            }
            return;
        }

        // Stunned players may still use skills whose isHit() is true.
        if (owner instanceof Player2 &&
                ((Player2) owner).isStunned() &&
                !skill.isHit()) {
            String str = "Hoạt động Kỹ năng [" + skill.getLevel() + "]不能使用，原因为用户处于眩晕状态";
            if (owner == App.getInstance().getPlayer()) {
                BounceAnimator msg = new BounceAnimator("Bạn đang chóng mặt ", 16711680);
                owner.getStats().add(msg);
            }
            return;
        }

        if (owner instanceof Player2) {
            ((Player2) owner).setActionState((byte) 0);
        }
        // Casts owner to MapUnit, so any owner that reaches this line with another target must be
        // one.
        if (dest != null && dest != owner) {
            ((MapUnit) owner).moveTo(dest.getX(), dest.getY());
        }

        SkillExecution inClass = (SkillExecution) skillTable.get(skillID);

        // 如果技能处于红值期
        if (inClass != null && inClass.phase == 3) {

            // The request waits in queued until update sees this skill's cooldown entry end; any
            // older queued request is overwritten.
            queued = new SkillExecution(owner, skill, dest, level, minRange, maxRange, autoDequeue);

        } else {
            if (current != null) {
                // 如果当前技能处于出招期
                if (current.phase == 2) {

                    // A basic attack in progress is replaced at once, while any other attack keeps
                    // running and the request is queued.
                    if (current.skill instanceof BasicAttack) {
                        current = new SkillExecution(owner, skill, dest, level, minRange, maxRange, autoDequeue);
                    } else {
                        queued = new SkillExecution(owner, skill, dest, level, minRange, maxRange, autoDequeue);
                    }

                } else {

                    // Any other phase is overwritten, which drops a cast still in progress.
                    current = new SkillExecution(owner, skill, dest, level, minRange, maxRange, autoDequeue);

                }
            } else {
                current = new SkillExecution(owner, skill, dest, level, minRange, maxRange, autoDequeue);
            }
        }

        if (owner instanceof Structure) {
            String str = "【Strange hoặc sử dụng các kỹ năng】 【NPC" + owner.getName3() + "】" +
                    " 【Kỹ năng: lớp:" + skill.getClass().getName().substring(skill.getClass().getName().lastIndexOf('.') + 1) +
                    ",name:" + skill.getLevel() + ",level:" + level + ",style1:" + skill.getCost() + ",style2:" + skill.getCooldown() +
                    ",施法：" + skill.getMinRange() + "Attack:" + skill.getMaxRange() +
                    ",目标：" + ((dest != null) ? dest.getName3() : "Không") + "】";

            return;
        }


        if (owner == App.getInstance().getPlayer()) {
            String str = "【】 【tự chơi" + owner.getName3() + "】" +
                    " 【Kỹ năng: lớp:" + skill.getClass().getName().substring(skill.getClass().getName().lastIndexOf('.') + 1) +
                    ",name:" + skill.getLevel() + ",level:" + level + ",style1:" + skill.getCost() + ",style2:" + skill.getCooldown() +
                    ",施法：" + skill.getMinRange() + "Attack:" + skill.getMaxRange() +
                    ",目标：" + ((dest != null) ? dest.getName3() : "Không") + "】";


            return;
        }

        String str = "【】 【Người chơi khác" + owner.getName3() + "】" +
                " 【Kỹ năng: lớp:" + skill.getClass().getName().substring(skill.getClass().getName().lastIndexOf('.') + 1) +
                ",name:" + skill.getLevel() + ",level:" + level + ",style1:" + skill.getCost() + ",style2:" + skill.getCooldown() +
                ",施法：" + skill.getMinRange() + "Attack:" + skill.getMaxRange() +
                ",目标：" + ((dest != null) ? dest.getName3() : "Không") + "】";


    }


    /**
     * Each tick steps and expires cooldown entries, promotes the queued request, starts or cancels
     * a phase-0 request, and then steps current and parks it once it cools down.
     */
    public void update(App state) {

        boolean isStunned = false;
        boolean isInvisible = false;
        if (owner instanceof Player2) {
            Player2 player = (Player2) owner;
            isStunned = player.isStunned();
            isInvisible = player.isHidden();
        }

        // Iterates the map's live buckets; removing the node being visited works because remove
        // leaves that node's next pointer intact.
        LinkNode[] table = skillTable.getBuckets();
        for (int i = 0; i < table.length; i++) {
            LinkNode walk = table[i];
            while (walk != null) {
                SkillExecution ag =
                        (SkillExecution) walk.getValue();
                if (ag != null) {
                    ag.step(state);
                    if (ag.phase == 4) {
                        skillTable.remove(walk.getKey());
                        // A queued request for the skill that just expired becomes current if
                        // nothing else is running.
                        if (queued != null &&
                                queued.skill.getLevel() == ag.skill.getLevel() &&
                                current == null) {
                            current = queued;
                            queued = null;
                        }
                    }
                }
                walk = walk.getNext();
            }
        }

        SkillExecution slot;

        // Promotes queued when its skill has no cooldown entry, or has only a finished one.
        if (current == null && queued != null) {
            if ((slot = (SkillExecution)
                    skillTable.get(queued.skill.getLevel())) == null ||
                    slot.phase == 4) {
                current = queued;
                queued = null;
            }
        }

        if (current != null) {
            if (current.phase == 0) {

                // A stun cancels skills whose isHit() is false; being hidden cancels them too,
                // except a BasicAttack. Either case also clears queued.
                if ((isStunned && !current.skill.isHit()) ||
                        (isInvisible && !current.skill.isHit() &&
                                !(current.skill instanceof BasicAttack))) {

                    waiting = false;
                    current = null;
                    queued = null;

                } else if (waiting) {

                    waiting = false;
                    if (owner instanceof Player2) {
                        ((Player2) owner).startMove(waitTime, state.getScreen(), false);
                    }
                    current = null;
                    queued = null;

                } else {
                    SkillExecution skill = current;
                    if (skill.phase == 0) {
                        skill.phase = 1;
                        skill.startTime = System.currentTimeMillis();
                        skill.nextTime = skill.startTime;

                        // Only skills with a positive getMinRange() set stance 2 and the attack
                        // style from getCost(); Player2 and Structure each have their own setter.
                        if (skill.skill.getMinRange() > 0) {
                            skill.source.setStance((byte) 2);
                            if (skill.source instanceof Player2) {
                                ((Player2) skill.source).setAttackStyle((byte) skill.skill.getCost());
                            } else if (skill.source instanceof Structure) {
                                ((Structure) skill.source).setAttackStyle((byte) skill.skill.getCost());
                            }
                        }
                        ((MapUnit) skill.source).moveTo(skill.hitCount, skill.index);
                    }

                    // For the local player, starting a skill stops any current task and the
                    // ActionTimer, then reports the action against the destination or, without
                    // one, at hitCount and index.
                    if (owner == state.getPlayer()) {
                        if (state.getPlayer().getCurrentTask() != null) {
                            state.getPlayer().stopAndNotifyAll();
                        }
                        ActionTimer.getInstance().stop();
                        if (current.destination != null) {
                            state.getPlayer().notifyAttack(current.skill, current.destination);
                        } else {
                            state.getPlayer().notifyActionAt(current.skill, current.hitCount, current.index);
                        }
                    }
                }
            }

            // Only the local player's executions are stored in skillTable here and below, so other
            // owners keep no cooldown records from update.
            if (current != null &&
                    (current.phase == 3 ||
                            current.phase == 4)) {
                if (owner == App.getInstance().getPlayer()) {
                    skillTable.put(current.skill.getLevel(), current);
                }
                current = null;
            }

        } else if (isStunned) {
            waiting = false;
            current = null;
            queued = null;
        } else if (waiting) {
            waiting = false;
            if (owner instanceof Player2) {
                ((Player2) owner).startMove(waitTime, state.getScreen(), false);
            }
            current = null;
            queued = null;
        }

        // Steps the execution; if it reaches phase 3 in this tick it is parked the same way.
        if (current != null) {
            current.step(state);
            if (current.phase == 3) {
                if (owner == App.getInstance().getPlayer()) {
                    skillTable.put(current.skill.getLevel(), current);
                }
                current = null;
            }
        }
    }

    public boolean hasNoPending() {
        if (current == null && queued == null) return true;
        return false;
    }


    /**
     * Returns cast progress in percent during phase 1, otherwise 0; 750 ms into a 1500 ms cast
     * gives 50. The value is not capped at 100.
     */
    public int isDead() {
        if (current != null && current.phase == 1) {
            if (current.getCastTime() == 0) return 0;
            return (int) ((System.currentTimeMillis() - current.startTime) * 100
                    / current.getCastTime());
        }
        return 0;
    }

    /**
     * Applies the same ratio to a given elapsed time; current must not be null.
     */
    public int percentOf(long time) {
        if (current.getCastTime() == 0) return 0;
        return (int) (time * 100 / current.getCastTime());
    }


    public boolean isCasting() {
        if (current != null && current.phase == 1) {
            return true;
        }
        return false;
    }

    /**
     * Phases above 4 are clamped to 4. An existing entry just takes the given time and phase.
     * Otherwise only phase 3 for a known skill creates an entry, with startTime moved back by
     * cooldown, so time 10000 and cooldown 3000 give 7000.
     */
    public void restoreState(int level, int phase, long time, long cooldown) {
        if (phase > 4) {
            phase = 4;
        }

        SkillExecution tran = (SkillExecution) this.skillTable.get(level);
        if (null != tran) {
            tran.startTime = time;
            tran.phase = phase;
            return;
        }

        CombatAction skill;
        if (phase == 3 && (skill = WeaponRegistry.getById(level)) != null) {
            tran = new SkillExecution(
                    this.owner,
                    skill, null, 1, 0, 0, false);
            // jiang时间提前
            tran.startTime = time - cooldown;
            tran.phase = phase;
            this.skillTable.put(level, tran);
        }
    }
    // ---- names the combat code and the shortcut slots use ----

    public void enqueue(int skillID, int level, Combatant dest, int x, int y, boolean autoDequeue) {
        // x and y become useSkill's minRange and maxRange.
        useSkill(skillID, level, dest, x, y, autoDequeue);
    }

    public void cancel() {
        // Same as getSpeed: ends an attack into cooldown and drops current and queued.
        getSpeed();
    }

    public boolean canAct() {
        return isIdle();
    }

    /** A skill waits behind the current one. */
    public boolean isQueued() {
        return queued != null;
    }

    public boolean isEmpty() {
        return hasNoPending();
    }

    /** The skill is running or waiting to run. */
    public boolean hasPendingFor(int skillID) {
        return (current != null && current.skill.getLevel() == skillID)
                || (queued != null && queued.skill.getLevel() == skillID);
    }

    /** The skill is cooling down. */
    public boolean contains(int skillID) {
        return getTimeRange(skillID) != null;
    }

    /** {start, end} of the skill's cooldown, see getTimeRange. */
    public long[] get(int skillID) {
        return getTimeRange(skillID);
    }
}
