/*
 * Models a player's unit on the map: it moves, ticks its combat state, tracks quests, and exposes
 * many alias getters over fields the superclass holds. Movement goes through issueMove or
 * startMove, which build a Track and hand it to startPath. Travel to another map is kept as a
 * route of exit labels in moveQueue. advanceNamedPath steps through that route, resumeMove
 * continues it, and clearPath(true) drops it. update is the per-tick driver: it promotes timed
 * pairs to blocked pairs, handles the switch to dead, advances the track, and expires owned items.
 * Listener callbacks report route, path and state changes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A player unit, either the local player (App.getPlayer()) or another player. Several methods
 * branch on that identity: for the local player, death and interrupted tracks notify the listener,
 * and team membership is read from the local player's team.
 */
public class Player2 extends Soldier implements Combatant {
    /**
     * Skill caster bound to this unit. Its isIdle gates issueMove and requestMove, and update
     * calls its update every tick.
     */
    public SkillCaster queue = new SkillCaster(this);
    public EffectList effects = new EffectList(this);
    private NotificationStack buffList = new NotificationStack();
    /**
     * CountdownInfo entries. addOwnedItem keeps at most one entry per getCount value, and update
     * discards entries whose expire time has passed.
     */
    private Vector ownedItems = new Vector();
    /**
     * Time of the last expiry sweep over ownedItems. The sweep is throttled so it runs at most
     * every 500 ms.
     */
    private long lastCleanTime = 0;
    /**
     * Animation notices (the avatar animations). findMessage looks them up by frameX, and
     * setPayload clears them all.
     */
    private Vector messages = new Vector();
    private String name;
    private ShortcutBar team;
    private ItemSlots statsMain = new ItemSlots();
    private ItemSlots statsExtra = new ItemSlots();
    private ItemSlots[] statsPool;
    private ItemCatalog pathFinder = new ItemCatalog();
    private Callback2 heldItem;
    /**
     * SlotList groups of TaskState entries. The group at index SlotList.nextId, a static shared by
     * all instances, is the current one.
     */
    public Vector skillGroups = new Vector();
    /**
     * Sum of the signed bytes of frames, recomputed by setFrames. For example, {1, -1, 5} gives 5.
     */
    public int byteSumA;
    public int byteSumB;
    /**
     * Each entry is an int[] {kind, slot}. Kind 0 refers to a Player2 and kind 1 to any other
     * combatant. attackWith returns 0 for a unit that matches an entry.
     */
    private Vector blockedPairs = new Vector();
    /**
     * Each entry is a long[] of the pair's values followed by the time at which update moves it
     * into blockedPairs.
     */
    private Vector timedPairs = new Vector();
    public boolean pendingExit;
    /**
     * Fly height. Any value above 0 makes isAirborne and isLifted return true.
     */
    public int mode = 0;
    GameListener listener = null;
    /**
     * Exit labels to walk through, in order, to reach another map. moveQueueIndex points at the
     * next label, and moveTargetX/Y is where to go on the final map.
     */
    private String[] moveQueue = null;
    private int moveQueueIndex = 0;
    private int moveTargetX = 0;
    private int moveTargetY = 0;
    
    /**
     * Returns 50 when the camp (getTrait) is 0 and 58 for any other camp.
     */
    public final short getSize() {
        return this.getTrait() == 0 ? (short) 50 : (short) 58;
    }

    /**
     * When the flag is cleared on the unit in the local player's slot, all combat-rule activity
     * stops. The stop is skipped if no player or no combat rules exist yet.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            Player2 player = App.getInstance().getPlayer();
            CombatRules rules = App.getInstance().getCombatRules();
            if (player != null && rules != null && this.slot == player.getSlot()) {
                rules.stopAll();
            }
        }

    }

    public final void setMoving(boolean moving) {
        GameMap screen;
        GraphNode[] candidates;
        // The test runs against the old flag value before the assignment at the end. Snapping only
        // happens when free movement switches off and the graph finds no candidate node at the
        // current position.
        if (this.moving && !moving
                && ((candidates = (screen = App.getInstance().getScreen()).graph.findCandidates((short) this.x, (short) this.y)) == null || candidates.length <= 0)) {
            // leaving free movement off the graph: snap to the nearest graph node
            PathFinder2 graph = screen.graph;
            short posX = (short) this.x;
            short posY = (short) this.y;
            GraphNode nearest = null;
            // The starting bound does not matter much, because the first node is always taken
            // while nearest is null.
            long bestDistance = 10000000L;

            for (int i = 0; i < graph.nodes.length; ++i) {
                GraphNode node = graph.nodes[i];
                // Squared distance, with no square root, since only the ordering matters. For
                // example, from (100,100), a node at (110,100) scores 100 and one at (100,130)
                // scores 900, so the first node wins.
                long distance = (posX - node.x) * (posX - node.x) + (posY - node.y) * (posY - node.y);
                if (nearest == null || distance < bestDistance) {
                    nearest = node;
                    bestDistance = distance;
                }
            }

            if (nearest != null) {
                this.setX((int) nearest.x);
                this.setY((int) nearest.y);
                // The position jumped, so the old track and any named route no longer apply and
                // are discarded.
                this.clearPath(true);
            }
        }

        this.moving = moving;
    }

    public final void resumeMove() {
        if (this.movePath != null || this.moveQueue != null) {
            // With no named route pending, the unit resumes toward the end of its current track.
            // With a route through portals (kept when a portal stops the walk), it walks on to the
            // route's next exit, or to its target on the route's last map.
            if (this.moveQueue == null) {
                this.issueMove(this.movePath.getLastX(), this.movePath.getLastY(), App.getInstance().getScreen(), false, this.getMoveSpeed());
                return;
            }
            // An empty route array, left by moveToTarget when findPath finds nothing, leads to no
            // move.
            if (this.moveQueue.length > 0) {
                this.advanceNamedPath();
            }
        }

    }

    public final void setPayload(byte[] payload) {
        // Resets the read position and drops the notices, because the avatar animations are
        // rebuilt from the new payload.
        this.payload = payload;
        this.payloadIndex = -1;
        this.messages.removeAllElements();
    }

    public final void setReach(short direction) {
        // The track is only re-advanced when the value actually changes. It is re-advanced from
        // the current x and y with a time argument of 0.
        if (this.reach != direction) {
            this.reach = direction;
            if (this.movePath != null) {
                this.movePath.advance(this.reach, this.x, this.y, 0L);
            }
        }

    }

    public final Callback2 getHeldItem() {
        return this.heldItem;
    }

    public final void clearHeldItem(Callback2 item) {
        this.heldItem = null;
    }

    public final NotificationStack getStats() {
        return this.buffList;
    }

    public final int getOwnedCount() {
        return this.ownedItems.size();
    }

    public final CountdownInfo getOwnedItem(int index) {
        // The size check and the element read happen under the vector's lock, so they see the same
        // contents. An index outside 0..size-1 yields null instead of an exception.
        synchronized (this.ownedItems) {
            return index >= 0 && index < this.ownedItems.size() ? (CountdownInfo) this.ownedItems.elementAt(index) : null;
        }
    }

    public final CountdownInfo[] getOwnedItems() {
        CountdownInfo[] items;
        // Copies the entries into a fresh array under the lock. Callers get a snapshot that later
        // additions or expiries do not change.
        synchronized (this.ownedItems) {
            int size = this.ownedItems.size();
            items = new CountdownInfo[size];
            this.ownedItems.copyInto(items);
        }
        return items;
    }

    public void setFrames(byte[] data) {
        this.frames = data;
        this.byteSumA = 0;

        for (int i = 0; i < data.length; ++i) {
            this.byteSumA += data[i];
        }

    }

    public void setPalette(byte[] data) {
        this.palette = data;
        this.byteSumB = 0;

        for (int i = 0; i < data.length; ++i) {
            this.byteSumB += data[i];
        }

    }

    /**
     * Returns 0, 1 or 2. The checks run in a fixed order: self, then blocked pairs, then team,
     * then structures, then players. Each check can return early, so an earlier rule wins. For
     * example, a blocked teammate gets 0, because the pair check comes before the team check.
     * Every unit type not handled here gets 1.
     */
    public final int attackWith(MapUnit unit) {
        if (unit == this) {
            return 2;
        }
        if (unit instanceof Combatant && this.isPairBlocked((Combatant) unit)) {
            return 0;
        }
        if (this.isSameTeam(unit)) {
            return 2;
        }
        if (unit instanceof Structure) {
            Structure structure = (Structure) unit;
            // A structure with zero strength gets 0 before any clan or camp rule is checked.
            if (structure.getStrength() == 0) {
                return 0;
            }
            // A unit in a clan compares clan ids. Its own clan's structure gets 2, an unowned
            // structure (group index 0) gets 1, and anything else gets 0.
            if (this.isPlayerSide()) {
                if (this.getGroupId() == structure.getGroupIndex()) {
                    return 2;
                }
                if (structure.getGroupIndex() == 0) {
                    return 1;
                }
                return 0;
            }
            // Without a clan, camps decide: a neutral structure (side 0) gets 1, a foreign camp
            // gets 0, and the unit's own camp gets 2.
            if (structure.getSide() == 0) {
                return 1;
            }
            if (structure.getSide() != this.getSide()) {
                return 0;
            }
            return 2;
        }
        if (unit instanceof Player2) {
            Player2 other = (Player2) unit;
            // If either side has the war flag set, the result is 0, whatever the clan or camp.
            if (this.isUntargetable()) {
                return 0;
            }
            if (other.isUntargetable()) {
                return 0;
            }
            if (this.isPlayerSide()) {
                if (this.getGroupId() == other.getGroupId()) {
                    return 2;
                }
                return 0;
            }
            if (other.getSide() == this.getSide()) {
                // When the other unit is the local player in the same camp, its own view of this
                // unit is asked as well. That reverse call cannot recurse again, because this unit
                // is not the local player unless both are the same object, which the first check
                // catches.
                if (other == App.getInstance().getPlayer() && other.attackWith(this) == 0) {
                    return 0;
                }
                return 2;
            }
            // On a looping map, players of different camps get 1, as neutral-camp players do.
            if (App.getInstance().getScreen().isLooping()) {
                return 1;
            }
            if (other.getSide() == 0) {
                return 1;
            }
            return 0;
        }
        return 1;
    }

    public final boolean isDead() {
        // Dead means state 5 and health at or below 0. A unit still in state 5 whose health went
        // back up is not dead.
        return this.state == 5 && this.getHealth() <= 0;
    }

    public final boolean isSameTeam(MapUnit unit) {
        // Only Player2 units whose slot is in this unit's team count, besides the unit itself.
        // Without a team, only the unit itself counts.
        return unit == this ? true : (unit instanceof Player2 && this.team != null && this.team.containsId(unit.getSlot()));
    }

    public final void update(App game) {
        this.tickEffects();

        // timed pairs become blocked once their delay has passed
        for (int i = this.timedPairs.size() - 1; i >= 0; --i) {
            long[] timed = (long[]) this.timedPairs.elementAt(i);
            if (Clock.getTime() >= timed[timed.length - 1]) {
                this.timedPairs.removeElementAt(i);
                int[] pair = new int[timed.length - 1];

                for (int j = 0; j < pair.length; ++j) {
                    pair[j] = (int) timed[j];
                }

                this.blockedPairs.addElement(pair);
            }
        }

        // The switch to dead happens once, because state 5 stops this branch from running again.
        // The local player also tells the listener its track was cut, while other units only drop
        // theirs.
        if (this.state != 5 && this.getHealth() <= 0) {
            this.state = 5;
            this.deathTimer = 0;
            if (game.getPlayer() == this) {
                this.stopAndNotifyAll();
            } else {
                this.clearPath(true);
            }

            game.getSelector().reset();
            this.queue.getSpeed();
            this.effects.clearTimers();
            this.setAttacking(false);
            this.setGuarding(false);
            this.setCharging(false);
            this.setHidden(false);
            this.setFrozen(false);
            this.setFacing((byte) -1);
            // Dying clears all blocked and timed pairs. The early return skips the rest of the
            // tick, so the track, effects and items are not processed on the death tick.
            this.clearPairs();
            return;
        }

        // A unit healed while still in state 5 gets its animation state and stance reset every
        // tick. The state byte itself is left unchanged.
        if (this.state == 5 && this.getHealth() > 0) {
            this.setAnimState((byte) 1);
            this.setStance((byte) 0);
        }

        if (this.getMovePath() != null) {
            // A busy (blocked) or stunned unit does not walk. Its track is dropped instead, with
            // listener notice only for the local player.
            if (!this.isBusy() && !this.isStunned()) {
                this.advanceAlongPath();
            } else if (game.getPlayer() == this) {
                this.stopAndNotifyAll();
            } else {
                this.clearPath(true);
            }
        }

        this.effects.tick();
        this.queue.update(game);
        this.buffList.update();
        long now;
        // The expiry sweep runs at most every 500 ms. For example, with lastCleanTime 1000, a tick
        // at 1400 skips the sweep and a tick at 1600 runs it.
        if ((now = Clock.getTime()) - this.lastCleanTime > 500L) {
            this.lastCleanTime = now;

            // Walks backwards so removals do not skip entries. Any entry whose expire time is at
            // or before now is removed.
            for (int i = this.ownedItems.size() - 1; i >= 0; --i) {
                CountdownInfo item;
                if ((item = (CountdownInfo) this.ownedItems.elementAt(i)) != null && item.getExpireTime() <= now) {
                    this.ownedItems.removeElementAt(i);
                }
            }
        }

        if (this.team != null) {
            this.team.refreshIfStale();
        }

    }

    public final ItemSlots getStatsMain() {
        return this.statsMain;
    }

    public final ItemSlots getStatsExtra() {
        return this.statsExtra;
    }

    public final ItemCatalog getPathFinder() {
        return this.pathFinder;
    }

    /**
     * Removes every entry whose getCount equals kind, walking backwards so removals do not skip
     * neighbours.
     */
    public final void removeOwnedItemsOfKind(int kind) {
        for (int i = this.ownedItems.size() - 1; i >= 0; --i) {
            CountdownInfo item;
            if ((item = (CountdownInfo) this.ownedItems.elementAt(i)) != null && item.getCount() == kind) {
                this.ownedItems.removeElementAt(i);
            }
        }

    }

    public final void addOwnedItem(CountdownInfo newItem) {
        // An entry with the same getCount is replaced in place and keeps its position. Otherwise
        // the new item is appended at the end.
        for (int i = this.ownedItems.size() - 1; i >= 0; --i) {
            CountdownInfo item;
            if ((item = (CountdownInfo) this.ownedItems.elementAt(i)) != null && item.getCount() == newItem.getCount()) {
                this.ownedItems.setElementAt(newItem, i);
                return;
            }
        }

        this.ownedItems.addElement(newItem);
    }

    public final void requestMove(int direction, boolean fullScreen) {
        // The selector is reset even when the unit is dead and no move follows.
        App.getInstance().getSelector().reset();
        if (this.isDead()) {
            return;
        }
        // With an idle caster, the move starts at once. Otherwise the direction is handed to the
        // caster through requestStop.
        if (this.queue.isIdle()) {
            this.queue.getSpeed();
            this.startMove(direction, App.getInstance().getScreen(), fullScreen);
            return;
        }
        this.queue.requestStop(direction);
    }

    public final void startMove(int direction, GameMap map, boolean fullScreen) {
        // While locked or blocked nothing happens, including the stopTracking call at the end.
        if (!this.locked && !this.blocked) {
            if (this.moving) {
                // free movement: head straight for a point one map size away
                int mapWidth = map.getWidth() * map.getTileHeight();
                int mapHeight = map.getTileWidth() * map.getHeight();
                int targetX = this.x;
                int targetY = this.y;
                if (direction == 0) {
                    targetY -= mapHeight;
                } else if (direction == 1) {
                    targetY += mapHeight;
                } else if (direction == 3) {
                    targetX += mapWidth;
                } else {
                    targetX -= mapWidth;
                }

                // For example, on a 1000 by 800 map at (500, 400), direction 0 gives targetY =
                // -400, which is clamped to 16. That makes one 384 px segment.
                if (targetX < 16) {
                    targetX = 16;
                }

                if (targetY < 16) {
                    targetY = 16;
                }

                if (targetX > mapWidth - 16) {
                    targetX = mapWidth - 16;
                }

                if (targetY > mapHeight - 16) {
                    targetY = mapHeight - 16;
                }

                short[] xs = new short[2];
                short[] ys = new short[2];
                short[] lengths = new short[1];
                lengths[0] = (short) AutoCombat.distance(targetX, targetY, this.x, this.y);
                xs[0] = (short) this.x;
                xs[1] = (short) targetX;
                ys[0] = (short) this.y;
                ys[1] = (short) targetY;
                long distance = 0L + lengths[0];
                // Arrival time is now plus distance * 1000 / speed in milliseconds. For example,
                // 384 px at speed 128 arrives 3000 ms from now.
                this.setTrack(new Track(Clock.getTime() + distance * 1000L / this.getMoveSpeed(), this.getMoveSpeed(), lengths, xs, ys));
                this.notifyPathUpdated();
            } else {
                // On the graph, the search box reaches 400 px ahead, or the full map extent when
                // fullScreen is set, and is centred across the direction. It starts 2 px behind
                // the unit, so the unit's own position lies inside it.
                int rangeX = 400;
                int rangeY = 400;
                if (fullScreen) {
                    rangeX = map.getWidth() * map.getTileHeight();
                    rangeY = map.getTileWidth() * map.getHeight();
                }

                int bottom;
                int top;
                int left;
                int right;
                // For example, direction 3 at (300, 200) gives left 298, right 698, top -0
                // (clamped to 16) and bottom 400.
                if (direction == 0) {
                    bottom = this.y + 2;
                    top = bottom - rangeY;
                    left = this.x - rangeX / 2;
                    right = this.x + rangeX / 2;
                } else if (direction == 1) {
                    top = this.y - 2;
                    bottom = top + rangeY;
                    left = this.x - rangeX / 2;
                    right = this.x + rangeX / 2;
                } else if (direction == 3) {
                    left = this.x - 2;
                    right = left + rangeX;
                    top = this.y - rangeY / 2;
                    bottom = this.y + rangeY / 2;
                } else {
                    right = this.x + 2;
                    left = right - rangeX;
                    top = this.y - rangeY / 2;
                    bottom = this.y + rangeY / 2;
                }

                if (left < 16) {
                    left = 16;
                }

                if (top < 16) {
                    top = 16;
                }

                if (right > map.getWidth() * map.getTileHeight() - 16) {
                    right = map.getWidth() * map.getTileHeight() - 16;
                }

                if (bottom > map.getTileWidth() * map.getHeight() - 16) {
                    bottom = map.getTileWidth() * map.getHeight() - 16;
                }

                RouteFinder routeFinder = new RouteFinder(map.graph.nodeCount, map.graph.edgeXs, map.graph.edgeYs);
                Vector route = routeFinder.findRoute((short) this.x, (short) this.y, (short) direction, (short) left, (short) right, (short) top, (short) bottom);
                // A route of fewer than two points has no segment to walk, so the track and the
                // named route are cleared instead.
                if (route.size() <= 1) {
                    this.clearPath(true);
                } else {
                    long distance = 0L;
                    short[] xs = new short[route.size()];
                    short[] ys = new short[route.size()];
                    short[] lengths = new short[route.size() - 1];

                    // Point i comes from the route. lengths[i-1] is the segment from point i-1 to
                    // point i, and distance is the sum of all segments.
                    for (int i = 0; i < route.size(); ++i) {
                        short[] point = (short[]) route.elementAt(i);
                        xs[i] = point[0];
                        ys[i] = point[1];
                        if (i > 0) {
                            short length = (short) AutoCombat.distance(xs[i], ys[i], xs[i - 1], ys[i - 1]);
                            lengths[i - 1] = length;
                            distance += (long) length;
                        }
                    }

                    this.setTrack(new Track(Clock.getTime() + distance * 1000L / this.getMoveSpeed(), this.getMoveSpeed(), lengths, xs, ys));
                    this.notifyPathUpdated();
                }
            }

            // Any attempted move that was not refused by the lock checks ends following, with a
            // fixed message.
            App.getInstance().stopTracking("打断跟随！");
        }

    }

    public final void moveToTarget(int targetX, int targetY, String mapName) {
        // A null or empty map name does nothing. A target on the current map is walked to
        // directly, and the named route is left as it was.
        if (mapName != null && mapName.length() != 0) {
            if (App.getInstance().getScreen().getName().equals(mapName)) {
                this.issueMove(targetX, targetY, App.getInstance().getScreen(), false, this.getMoveSpeed());
                return;
            }
            PathFinder levelData = App.getInstance().levelData;
            // The name field is passed as the starting point of the route search. The result is a
            // list of exit labels to pass through.
            this.moveQueue = levelData.findPath(this.name, mapName);
            // An empty route leaves moveQueue as an empty array without moving. resumeMove then
            // ignores it because of its length check.
            if (this.moveQueue.length > 0) {
                this.moveTargetX = targetX;
                this.moveTargetY = targetY;
                this.moveQueueIndex = 0;
                this.advanceNamedPath();
            }
        }
    }

    public final void advanceNamedPath() {
        // Each call handles one step. While labels remain, the unit walks to the exit whose label
        // matches the current one. After the last label, the route is cleared and the unit walks
        // to the stored target. For example, with route {A, B}, the calls go to exit A, then exit
        // B, then the target.
        if (this.moveQueue != null) {
            ProximityTrigger[] triggers = App.getInstance().getScreen().getEntities();
            if (this.moveQueueIndex < this.moveQueue.length) {
                // walk to the exit leading to the next map on the route
                for (int i = 0; i < triggers.length; ++i) {
                    if (triggers[i].getLabel().equals(this.moveQueue[this.moveQueueIndex])) {
                        this.issueMove(triggers[i].getX(), triggers[i].getY(), App.getInstance().getScreen(), false, this.getMoveSpeed());
                        break;
                    }
                }

                // The index advances even when no exit on this map matches the label. In that case
                // no move is issued for that label.
                ++this.moveQueueIndex;
            } else {
                this.moveQueueIndex = 0;
                this.moveQueue = null;
                this.issueMove(this.moveTargetX, this.moveTargetY, App.getInstance().getScreen(), false, this.getMoveSpeed());
            }

        }
    }

    /**
     * Returns 1 when a non-silent request is refused (locked, blocked, dead or caster busy), 2
     * when the graph finds no path, and 0 once a track is set. A silent call skips both the checks
     * and the listener notice.
     */
    public final int issueMove(int targetX, int targetY, GameMap map, boolean silent, int speed) {
        if (!silent) {
            if (this.locked || this.blocked || this.isDead() || !this.queue.isIdle()) {
                return 1;
            }

            App.getInstance().getSelector().reset();
            this.queue.getSpeed();
        }

        // The target is passed to findPath as an array, and endX/endY are read back from it after
        // the call.
        short[] target = new short[]{(short) targetX, (short) targetY};
        // Free movement uses no nodes, which makes a straight two-point track.
        GraphNode[] nodes = this.moving ? new GraphNode[0] : map.graph.findPath((short) this.x, (short) this.y, target);
        short endX = target[0];
        short endY = target[1];
        if (nodes != null) {
            // Track layout: the points are start, each node, then end, which is nodes+2 points.
            // lengths holds the nodes+1 segments between them. For example, two nodes give
            // lengths[0] from start to n0, lengths[1] from n0 to n1, and lengths[2] from n1 to
            // end.
            short[] lengths = new short[nodes.length + 1];
            short[] xs = new short[nodes.length + 2];
            short[] ys = new short[nodes.length + 2];
            short[] weights = new short[nodes.length];
            int distance = 0;

            for (int i = 0; i < nodes.length - 1; ++i) {
                int segment = AutoCombat.distance(nodes[i].x, nodes[i].y, nodes[i + 1].x, nodes[i + 1].y);
                lengths[i + 1] = (short) segment;
                distance += segment;
            }

            for (int i = 0; i < nodes.length; ++i) {
                xs[i + 1] = nodes[i].x;
                ys[i + 1] = nodes[i].y;
                weights[i] = nodes[i].weight;
            }

            int total;
            if (nodes.length == 0) {
                lengths[0] = (short) AutoCombat.distance(endX, endY, this.x, this.y);
                xs[0] = (short) this.x;
                xs[1] = (short) endX;
                ys[0] = (short) this.y;
                ys[1] = (short) endY;
                total = distance + lengths[0];
            } else {
                lengths[0] = (short) AutoCombat.distance(nodes[0].x, nodes[0].y, this.x, this.y);
                xs[0] = (short) this.x;
                ys[0] = (short) this.y;
                lengths[nodes.length] = (short) AutoCombat.distance(nodes[nodes.length - 1].x, nodes[nodes.length - 1].y, endX, endY);
                xs[nodes.length + 1] = (short) endX;
                ys[nodes.length + 1] = (short) endY;
                total = distance + lengths[0] + lengths[nodes.length];
            }

            // The arithmetic is done in int milliseconds, and speed must be nonzero. For example,
            // a total of 600 px at speed 150 arrives 4000 ms from now.
            long arrivalTime = Clock.getTime() + total * 1000 / speed;
            this.setTrack(new Track(arrivalTime, (short) speed, lengths, xs, ys));
            if (!silent) {
                if (this.listener != null) {
                    // The route is reported to the listener with the node weights, so the move can
                    // be mirrored elsewhere.
                    this.listener.onMoveRoute(this, arrivalTime, (short) speed, endX, endY, weights);
                }
            }

            return 0;
        } else {
            return 2;
        }
    }

    public final void stop() {
        this.clearPath(true);
    }

    public final void clearPath(boolean resetQueue) {
        // Passing false keeps the named route, so resumeMove can go on to the next exit after a
        // portal stops the walk.
        if (resetQueue) {
            this.moveQueueIndex = 0;
            this.moveQueue = null;
        }

        super.stopPath();
    }

    public final void stopAndNotify(boolean resetQueue) {
        this.clearPath(resetQueue);
        this.notifyChanged();
    }

    public final void stopAndNotifyAll() {
        this.clearPath(true);
        this.notifyChanged();
    }

    public final void addNotice(Animation notice) {
        this.messages.addElement(notice);
    }

    public final void addTimedPair(int[] pair, int unused) {
        // Copies the pair and appends a time 3500 ms from now, after which update blocks the pair.
        // For example, {0, 17} at time 10000 becomes {0, 17, 13500}. The second argument is not
        // read.
        long[] timed = new long[pair.length + 1];

        for (int i = 0; i < pair.length; ++i) {
            timed[i] = (long) pair[i];
        }

        // the last slot holds the time at which the pair becomes blocked
        timed[pair.length] = Clock.getTime() + 3500L;
        this.timedPairs.addElement(timed);
    }

    private boolean isPairBlocked(Combatant other) {
        // A kind-0 entry matches only Player2 units by slot, and a kind-1 entry matches any other
        // combatant by slot.
        for (int i = this.blockedPairs.size() - 1; i >= 0; --i) {
            int[] pair = (int[]) this.blockedPairs.elementAt(i);
            if (other instanceof Player2) {
                if (pair[0] == 0 && pair[1] == ((MapUnit) other).getSlot()) {
                    return true;
                }
            } else if (pair[0] == 1 && pair[1] == ((MapUnit) other).getSlot()) {
                return true;
            }
        }

        return false;
    }

    public final void removePair(int[] pair) {
        // Only two-element pairs are handled. Every matching entry is removed, both blocked and
        // still pending, so a pair added twice is fully cleared.
        if (pair != null && pair.length == 2) {
            int i;
            int[] blocked;
            for (i = this.blockedPairs.size() - 1; i >= 0; --i) {
                if ((blocked = (int[]) this.blockedPairs.elementAt(i))[0] == pair[0] && blocked[1] == pair[1]) {
                    this.blockedPairs.removeElementAt(i);
                }
            }

            for (i = this.timedPairs.size() - 1; i >= 0; --i) {
                long[] timed;
                if ((timed = (long[]) this.timedPairs.elementAt(i))[0] == pair[0] && timed[1] == pair[1]) {
                    this.timedPairs.removeElementAt(i);
                }
            }

        }
    }

    public final void clearPairs() {
        this.blockedPairs.removeAllElements();
        this.timedPairs.removeAllElements();
    }

    public final Animation findMessage(short id) {
        // Returns the first notice whose frameX equals id, or null when none matches.
        Enumeration elements = this.messages.elements();
        while (elements.hasMoreElements()) {
            Animation notice;
            if ((notice = (Animation) elements.nextElement()).frameX == id) {
                return notice;
            }
        }

        return null;
    }

    public final Animation[] getMessages() {
        Animation[] notices = new Animation[this.messages.size()];
        this.messages.copyInto(notices);
        return notices;
    }

    public final void setListener(GameListener listener) {
        this.listener = listener;
    }

    private void notifyChanged() {
        if (this.listener != null) {
            this.listener.onChanged(this);
        }

    }

    public final void notifyPathUpdated() {
        if (this.listener != null) {
            this.listener.onPathUpdated(this);
        }

    }

    public final void notifyAttack(CombatAction action, Combatant target) {
        if (this.listener != null) {
            this.listener.onAttack(action, target);
        }

    }

    public final void notifyActionAt(CombatAction action, int targetX, int targetY) {
        if (this.listener != null) {
            this.listener.onActionAt(action, targetX, targetY);
        }

    }

    public final void notifyCode(int code) {
        if (this.listener != null) {
            this.listener.onCode(code);
        }

    }

    public final void notifyRaw(byte kind, short value, byte extra) {
        if (this.listener != null) {
            this.listener.onRaw((byte) 0, value, extra);
        }

    }

    public final String getName2() {
        return this.name;
    }

    public final byte getKind() {
        return 0;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return this.getLabel();
    }

    public final ShortcutBar getTeam() {
        return this.team;
    }

    public final void setTeam(ShortcutBar team) {
        this.team = team;
    }

    public final TaskState findGroupItem(int taskId) {
        // Searches all groups in order and returns the first task with a config and the given id.
        // Tasks without a config are never matched.
        for (int i = 0; i < this.skillGroups.size(); ++i) {
            SlotList group = (SlotList) this.skillGroups.elementAt(i);

            for (int j = 0; j < group.getItems().size(); ++j) {
                TaskState task;
                if ((task = group.getItem(j)).getTaskConfig() != null && task.getTaskId() == taskId) {
                    return task;
                }
            }
        }

        return null;
    }

    /**
     * Builds one line per objective that names label, formatted as "caption step/width". For
     * example: "Caption 3/10". Type-0 entries match on their own label, and type-1 entries match
     * any of their tags. Steps are read at the entry's index, so each task's step array must cover
     * all its entries.
     */
    public final Vector findMatchingEntries(String label) {
        Vector result = new Vector();

        for (int i = 0; i < this.skillGroups.size(); ++i) {
            SlotList group = (SlotList) this.skillGroups.elementAt(i);

            for (int j = 0; j < group.getItems().size(); ++j) {
                ItemData config;
                if ((config = group.getItem(j).getTaskConfig()) != null && group.getItem(j).getSteps().length > 0) {
                    ShopItem[] entries = config.getEntries();

                    for (int k = 0; k < entries.length; ++k) {
                        if (entries[k].getType() == 0) {
                            if (entries[k].getLabel().equals(label)) {
                                result.addElement(config.getCaption() + " " + group.getItem(j).getSteps()[k] + "/" + entries[k].getWidth());
                            }
                        } else if (entries[k].getType() == 1) {
                            for (int t = 0; t < entries[k].getTags().length; ++t) {
                                if (entries[k].getTags()[t].equals(label)) {
                                    result.addElement(config.getCaption() + " " + group.getItem(j).getSteps()[k] + "/" + entries[k].getWidth());
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public final int getStatusOf(int taskId) {
        TaskState task;
        // 0 when the task is absent, 1 while it is in progress, 2 when it is complete.
        return (task = this.findGroupItem(taskId)) == null ? 0 : (task.isComplete() ? 2 : 1);
    }

    public final TaskState getGroupItem(int groupIndex, int taskIndex) {
        // Returns null when either index is past the end of its list.
        return groupIndex < this.skillGroups.size() ? ((SlotList) this.skillGroups.elementAt(groupIndex)).getItems().size() > taskIndex ? (TaskState) ((SlotList) this.skillGroups.elementAt(groupIndex)).getItems().elementAt(taskIndex) : null : null;
    }

    public final String[] getDescriptionsFor(TaskState update, int action) {
        // Action 0 applies a progress update to a task already held. Actions 1, 2 and 3 accept,
        // complete or abandon a task, each returning a one-line message. Any other action returns
        // null.
        if (action == 0) {
            TaskState task;
            if ((task = this.findGroupItem(update.getTaskId())) == null) {
                return null;
            } else {
                // The state is copied before the failure check, so a failed task keeps state 4.
                task.setState(update.getState());
                if (update.getState() == 4) {
                    String[] failed;
                    (failed = new String[1])[0] = "任务失败";
                    return failed;
                } else {
                    ItemData config;
                    if ((config = task.getTaskConfig()) == null) {
                        return null;
                    } else {
                        ShopItem[] entries;
                        if ((entries = config.getEntries()) != null && task.getSteps().length > 0) {
                            // The array has one slot per objective plus a final slot for the
                            // completion message. Only the first objective whose step count
                            // changed gets a line, and all other slots stay null. For example,
                            // with old steps {1, 0} and new steps {2, 0}, only lines[0] is filled.
                            String[] lines = new String[entries.length + 1];
                            short[] oldSteps = task.getSteps();
                            short[] newSteps = update.getSteps();

                            for (int i = 0; i < entries.length; ++i) {
                                if (oldSteps[i] != newSteps[i]) {
                                    lines[i] = new String(entries[i].getDescription() + "  " + newSteps[i] + " / " + entries[i].getWidth() + entries[i].getLabel());
                                    break;
                                }
                            }

                            // The steps are stored after the comparison, so the next update is
                            // compared against these values.
                            task.setSteps(update.getSteps());
                            if (task.isComplete()) {
                                lines[lines.length - 1] = new String("目标已完成");
                            }

                            return lines;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } else {
            String[] lines;
            if (action == 1) {
                // Accepting a task shows an effect built from a resource pack avatar before the
                // task is added.
                this.addMessage(new SlotInfo(4, 6, ResourcePack.instance.getAvatar(ResourcePack.instance.getGroup(4).getIdAt(6)), 2, 2000, 0, 0));
                this.addTask(update);
                lines = new String[1];
                lines[0] = "任务已接受";
                return lines;
            } else if (action == 2) {
                this.removeTask(update.getTaskId());
                lines = new String[1];
                lines[0] = "任务已完成";
                return lines;
            } else if (action == 3) {
                this.removeTask(update.getTaskId());
                lines = new String[1];
                lines[0] = "任务已放弃";
                return lines;
            } else {
                return null;
            }
        }
    }

    public final void addTask(TaskState task) {
        if (task != null) {
            SlotList group;
            for (int i = 0; i < this.skillGroups.size(); ++i) {
                // A task joins the first group whose first item's name equals its title.
                if ((group = (SlotList) this.skillGroups.elementAt(i)).getItemCount() > 0 && group.getFirstItemName().equals(task.getTitle())) {
                    for (int j = 0; j < group.getItems().size(); ++j) {
                        // Only the first item's value is compared, so the loop exits on its first
                        // pass or not at all. For example, if the first item's value is 3 and the
                        // task's value is 5, the task goes to the front. Otherwise it is appended
                        // to the group.
                        if (group.getFirstItemValue() < task.getValue()) {
                            group.insertItem(task, j);
                            return;
                        }
                    }

                    if (group != null) {
                        group.addItem(task);
                        return;
                    }
                }
            }

            // No group matched, so the task starts a new group at the end.
            if (task != null) {
                (group = new SlotList()).addItem(task);
                this.skillGroups.addElement(group);
            }
        }

    }

    private boolean removeTask(int taskId) {
        for (int i = 0; i < this.skillGroups.size(); ++i) {
            SlotList group = (SlotList) this.skillGroups.elementAt(i);

            for (int j = 0; j < group.getItems().size(); ++j) {
                TaskState task;
                if ((task = group.getItem(j)).getTaskId() == taskId) {
                    group.removeItem(j);
                    // A group left empty is removed, which shifts later groups down by one.
                    if (group.getItemCount() == 0) {
                        this.skillGroups.removeElementAt(i);
                    }

                    // Keeps the static current-group index in range. For example, with 3 groups
                    // and nextId 2, removing the last group's only task leaves 2 groups, and
                    // nextId drops to 1. An index already at 0 returns at once.
                    if (SlotList.nextId > this.skillGroups.size() - 1) {
                        if (SlotList.nextId <= 0) {
                            return true;
                        }
                        --SlotList.nextId;
                    }

                    SlotList current;
                    if ((current = this.getCurrentSkillGroup()) != null && current.getScrollPosition() > current.getItemCount() - 1) {
                        current.setScrollPosition(current.getItemCount());
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public final void markPendingExit() {
        this.pendingExit = true;
        // Also stops the action timer when it runs in single mode.
        ActionTimer.getInstance().stopIfSingleMode();
    }

    public final byte getDataByte(UnitRecord record) {
        byte value = 0;
        // A record with extra 0 reads from frames, and any other value reads from palette. A row
        // index past the end of the array gives 0.
        if (record.extra == 0) {
            if (record.getRowIndex() < this.frames.length) {
                value = this.frames[record.getRowIndex()];
            }
        } else if (record.getRowIndex() < this.palette.length) {
            value = this.palette[record.getRowIndex()];
        }

        return value;
    }

    public final SlotList getCurrentSkillGroup() {
        // Returns null when the shared index is past this unit's groups, for example when no
        // groups exist.
        return SlotList.nextId < this.skillGroups.size() ? (SlotList) this.skillGroups.elementAt(SlotList.nextId) : null;
    }

    public final ItemSlots[] getStatsPool() {
        // Three ItemSlots are created on first use. Later calls return the same array.
        if (this.statsPool == null) {
            this.statsPool = new ItemSlots[3];

            for (int i = 0; i < this.statsPool.length; ++i) {
                this.statsPool[i] = new ItemSlots();
            }

        }

        return this.statsPool;
    }
    // ---- state the code above uses that no superclass holds ----

    /** 5 means dead. */
    protected byte state;
    protected int deathTimer;
    /** Free movement: tracks run straight instead of over the map graph. */
    protected boolean moving;
    /** Set while the map is loading or the player waits for the server. */
    protected boolean locked;
    protected int payloadIndex = -1;
    private int career;
    private PendingAction pendingAction;
    private short sceneA;
    private short sceneB;
    private short heartbeat;
    private byte equipSet;
    private int battleCamp;
    private String partner;
    private int count;
    private int wingLevel;
    /** The same caster as queue, under the name the combat code uses. */
    public final SkillCaster actionQueue = this.queue;

    public final void handleEvent(int index, Object value) {
        this.setByIndex(index, value);
    }

    /**
     * Runs the whole per-tick update.
     */
    public final void applyEffect(App state) {
        this.update(state);
    }

    /** The animation axes of the frame table, as getByIndex maps them. */
    public final int getValue(int axis) {
        return this.getByIndex(axis);
    }

    /** The action axis: 0 standing, 1 moving. */
    public final void setAnimState(byte value) {
        // Writes the superclass phase field. setAttackStyle writes the same field through
        // setPhase.
        this.phase = value;
    }

    public final byte getAnimState() {
        return this.phase;
    }

    /** The direction axis: 0 up, 1 down, 2 left, 3 right. */
    public final void setFacing(byte value) {
        this.setBonus(value);
    }

    public final byte getFacing() {
        return this.getBonus();
    }

    public final byte getDirection() {
        return this.getBonus();
    }

    /** Player animations come from frame table group 0. */
    public int getResourceGroup() {
        return 0;
    }

    public final int getId() {
        // The slot number serves as this unit's id under several names here. It is also the value
        // matched by team lookups and blocked pairs.
        return this.slot;
    }

    public final int getSid() {
        return this.slot;
    }

    public final String getName() {
        return this.getLabel();
    }

    public final String getName3() {
        return this.getLabel();
    }

    public final String getDisplayName() {
        return this.getLabel();
    }

    public final String getNickname() {
        return this.getLabel();
    }

    public final int getLevel() {
        return this.getTier();
    }

    public final byte getRank() {
        return 0;
    }

    public final int getMode() {
        return this.getRank();
    }

    public final int getTeamIndex() {
        return this.getTier();
    }

    public final int getLevelStat() {
        return this.getTier();
    }

    /** Facing, which turns the spawn offsets of projectile skills. */
    public final byte getWeapon() {
        return this.getFacing();
    }

    /** The weapon type: picks the normal attack and the element skills need. */
    public final byte getWeaponId() {
        return this.getPower();
    }

    public final byte getElement() {
        return this.getPower();
    }

    public final void setRole(byte role) {
        this.setPower(role);
    }

    public final void setGender(byte gender) {
        this.setGroup(gender);
    }

    public final int getRace() {
        return this.getPower();
    }

    public final int getStatSet() {
        return this.getPower();
    }

    public final void setCareer(int career) {
        this.career = career;
    }

    public final int getCareer() {
        return this.career;
    }

    /** The action animation: 0 normal, 4 while a queued pose plays. */
    public final void setStatus(byte status) {
        this.setStance(status);
    }

    public final byte getStatus() {
        return this.getStance();
    }

    public final void setActionState(byte state) {
        this.setStance(state);
    }

    public final void setAttackStyle(byte style) {
        this.setPhase(style);
    }

    public final byte[] getAppearance() {
        return this.getPayload();
    }

    public final void setAppearance(byte[] appearance) {
        this.setPayload(appearance);
    }

    public final void setAvatar(Animation avatar) {
        this.addNotice(avatar);
        this.setAnimation(avatar);
    }

    /** The avatar animations built from the appearance (payload) are kept as the notices. */
    public final void addAvatar(Animation avatar) {
        this.addNotice(avatar);
    }

    public final Animation findAvatar(short id) {
        return this.findMessage(id);
    }

    public final Animation[] getAvatars() {
        return this.getMessages();
    }

    // ---- stats (around updates through setByIndex, self updates through setByIndexExt) ----

    public final int getHp() {
        // HP and MP map onto superclass fields: MP is getDamage and max MP is getShield.
        return this.getHealth();
    }

    public final int getMaxHp() {
        return this.getMaxHealth();
    }

    public final int getMp() {
        return this.getDamage();
    }

    public final int getMaxMp() {
        return this.getShield();
    }

    public final int getMana() {
        return this.getMp();
    }

    public final int getStamina() {
        return this.getMp();
    }

    public final int getExp() {
        return this.getExperience();
    }

    public final int getMaxExp() {
        return this.getCharge();
    }

    public final int getProgress() {
        return this.getExperience();
    }

    public final int getMaxProgress() {
        return this.getCharge();
    }

    /**
     * Gold, money and max gold all read the same superclass value.
     */
    public final long getGold() {
        return this.getLastAction();
    }

    public final long getMoney() {
        return this.getLastAction();
    }

    public final long getMaxGold() {
        return this.getLastAction();
    }

    public final long getRmb() {
        return this.getStartTime();
    }

    public final long getPhoi() {
        return this.getStartTime();
    }

    public final long getBonusPoints() {
        return this.getEndTime();
    }

    public final short getSpeed() {
        return this.getMoveSpeed();
    }

    public final short getNavigationMode() {
        return this.getMoveSpeed();
    }

    public final short getSpeedStat() {
        return this.getMoveSpeed();
    }

    public final short getIntelligence() {
        return this.getIntellect();
    }

    public final short getMagic() {
        return this.getIntellect();
    }

    public final short getHitRate() {
        return this.getHitChance();
    }

    public final short getDodgeRate() {
        return this.getDodgeChance();
    }

    public final short getCrit() {
        return this.getCritChance();
    }

    public final short getDodge() {
        return this.getDodgeChance();
    }

    public final short getQuickness() {
        return this.getAgility();
    }

    public final int getMinDamage() {
        return this.getAttack();
    }

    public final int getMaxDamage() {
        // Adds crit damage to attack. For example, 40 attack and 15 crit damage give 55.
        return this.getAttack() + this.getCritDamage();
    }

    public final short getSideJob() {
        return this.getWeight();
    }

    public final short getExterior() {
        return this.getExtraDef();
    }

    public final short getInRoom() {
        return this.getExtraHp();
    }

    public final short getViewCount() {
        return this.getLuck();
    }

    public final short getReduction() {
        return this.getRegen();
    }

    public final short getInternalPower() {
        return this.getDrain();
    }

    public final String getPartner() {
        return this.partner;
    }

    public final void setPartner(String partner) {
        this.partner = partner;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    // ---- camp, team and guild ----

    /** The camp (0 neutral). */
    public final byte getSide() {
        return this.getTrait();
    }

    public final byte getFaction() {
        return this.getTrait();
    }

    public final byte getSortSide() {
        return this.getTrait();
    }

    public final byte getOwnerFaction() {
        return this.getTrait();
    }

    public final byte getOwnerClanId() {
        return this.getGroupId();
    }

    /** In a clan: clan rules decide friend or foe instead of the camp. */
    public final boolean isPlayerSide() {
        // A nonzero clan id sends attackWith through its clan rules instead of its camp rules.
        return this.getGroupId() != 0;
    }

    /** War flag: hostile to everyone while set. */
    public final boolean isUntargetable() {
        return this.isActive();
    }

    public final boolean isAtWar() {
        return this.isActive();
    }

    public final boolean isInBattle() {
        return this.isActive();
    }

    public final boolean isInCombat() {
        return this.isActive();
    }

    public final int getTeamId() {
        return this.team != null ? this.team.getBarId() : 0;
    }

    /**
     * 2 for the team leader, 1 for a member, 0 without a team. Only the local player holds the
     * team, so another player's role is read from it (0 when not in it).
     */
    public final int getTeamRole() {
        // Another player's role is found by looking for its slot in the local player's team. The
        // unit's own team is used only when no local player exists.
        ShortcutBar team = App.getInstance().getPlayer() != null ? App.getInstance().getPlayer().getTeam() : this.team;
        if (team == null || !team.containsId(this.slot)) {
            return 0;
        }
        // The leader is the team's active id.
        return team.getActiveId() == this.slot ? 2 : 1;
    }

    public final int getRole() {
        return this.getTeamRole();
    }

    /** The guild name (setByIndex 28). */
    public final String getGuildName() {
        return this.getDescription();
    }

    public final void setGuildName(String guildName) {
        this.setDescription(guildName);
    }

    /** The player's team (the team window and quick phrases call it so). */
    public final ShortcutBar getGang() {
        return this.team;
    }

    /** The rank in the guild (setByIndex 21), -1 for none. */
    public final int getRankIndex() {
        // Without a guild name the rank is -1, whatever getPose holds.
        return this.getDescription() == null || this.getDescription().length() == 0 ? -1 : this.getPose();
    }

    /** Unread mail (self update ext 7). */
    public final boolean hasMail() {
        return this.isTouched();
    }

    /** Wing level, 0 without wings (overlay of frame table 5). */
    public final int getWingLevel() {
        return this.wingLevel;
    }

    public final void setWingLevel(int wingLevel) {
        this.wingLevel = wingLevel;
    }

    public final int getBattleCamp() {
        return this.battleCamp;
    }

    public final void setBattleCamp(int battleCamp) {
        this.battleCamp = battleCamp;
    }

    /** The title shown under the name (setByIndex 30). */
    public final String getSuffix() {
        return this.getIconName();
    }

    public final int getTextColor() {
        // One of two fixed colours, chosen by the war flag.
        return this.isActive() ? 16711680 : 16777215;
    }

    public final int getIconId() {
        // Alignment minus one, so an alignment of 0 gives -1.
        return this.getAlignment() - 1;
    }

    public final int getHeadSet() {
        // Any nonzero group maps to head set 1.
        return this.getGroup() == 0 ? 0 : 1;
    }

    public final int getHeadIndex() {
        // Power outside 0 to 4 falls back to head 0.
        return this.getPower() < 0 || this.getPower() > 4 ? 0 : this.getPower();
    }

    public final byte getFlags() {
        return 0;
    }

    public final int getIndex() {
        return this.slot;
    }

    public final long getOwnId() {
        return this.slot;
    }

    public final byte getGroup() {
        return this.group;
    }

    // ---- equipment sets ----

    /** Which equipment set (0 body, 1 wings) the equipment table shows. */
    public final void setEquipmentMask(byte equipSet) {
        this.equipSet = equipSet;
    }

    public final byte getEquipmentTableIndex() {
        return this.equipSet;
    }

    public final byte getStageId() {
        return this.equipSet;
    }

    public final byte getKindId() {
        return this.equipSet;
    }

    // ---- flags ----

    /** Flying: the body rises (mode) up to 40 while set. */
    public final boolean isFlying() {
        return this.isSummoned();
    }

    public final boolean isAirborne() {
        return this.mode > 0;
    }

    public final boolean isLifted() {
        return this.mode > 0;
    }

    public final int getFlyHeight() {
        return this.mode;
    }

    /** Drops the current track when flying starts or ends, so the move restarts from here. */
    public final void refreshFlying() {
        // Only acts when a track exists. It drops the track and the named route and notifies the
        // listener.
        if (this.getMovePath() != null) {
            this.stopAndNotifyAll();
        }
    }

    public final boolean isBusy() {
        return this.blocked;
    }

    public final boolean isFrozen() {
        return this.blocked;
    }

    public final void setFrozen(boolean frozen) {
        this.setBlocked(frozen);
    }

    public final void setAttacking(boolean on) {
        this.setReady(on);
    }

    public final void setGuarding(boolean on) {
        this.setMarked(on);
    }

    public final void setCharging(boolean on) {
        this.setSilenced(on);
    }

    public final boolean isDisabled() {
        // A hidden unit counts as disabled even while alive.
        return this.isDead() || this.isHidden();
    }

    public final boolean isAutoSeek() {
        // True whenever any track exists, whether or not a named route is pending.
        return this.getCurrentTask() != null;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final byte getState() {
        return this.state;
    }

    public final void onTargeted() {
        this.markPendingExit();
    }

    public final PendingAction getPendingAction() {
        return this.pendingAction;
    }

    public final void setPendingAction(PendingAction action) {
        this.pendingAction = action;
    }

    public final short getSceneA() {
        return this.sceneA;
    }

    public final void setSceneA(short value) {
        this.sceneA = value;
    }

    public final short getSceneB() {
        return this.sceneB;
    }

    public final void setSceneB(short value) {
        this.sceneB = value;
    }

    public final short getHeartbeat() {
        return this.heartbeat;
    }

    public final void setHeartbeat(short value) {
        this.heartbeat = value;
    }

    // ---- names other classes use for members above ----

    public final Track getCurrentTask() {
        return this.getMovePath();
    }

    public final Track getCurrentAction() {
        return this.getMovePath();
    }

    public final MapUnit getCurrentTarget() {
        // Returns null when no combat rules exist.
        CombatRules rules = App.getInstance().getCombatRules();
        return rules != null ? rules.getTarget() : null;
    }

    public final void follow(int x, int y, String mapName) {
        // follow, requestAction and purchase all lead to the same multi-map walk.
        this.moveToTarget(x, y, mapName);
    }

    public final void requestAction(int x, int y, String mapName) {
        this.moveToTarget(x, y, mapName);
    }

    public final void purchase(int x, int y, String mapName) {
        this.moveToTarget(x, y, mapName);
    }

    public final int getTaskStatus(int taskId) {
        return this.getStatusOf(taskId);
    }

    public final TaskState getTask(Integer taskId) {
        return this.findGroupItem(taskId.intValue());
    }

    public final void addSlot(SlotInfo info) {
        this.addEffect(info);
    }

    public final void addMessage(SlotInfo info) {
        this.addEffect(info);
    }

    public final void useItem(byte kind, short value, MapUnit target) {
        // Reports through notifyRaw. The target is not used.
        this.notifyRaw(kind, value, (byte) 0);
    }

    public final void interact(int id) {
        this.notifyCode(id);
    }

    public final int navigateTo(int targetX, int targetY, GameMap map, boolean silent, short speed) {
        // Widens the short speed into issueMove. A speed of 0 makes issueMove's arrival division
        // throw.
        return this.issueMove(targetX, targetY, map, silent, speed);
    }

    public final void setTrack(Track track) {
        // All track setting in this class ends here and goes through startPath.
        this.startPath(track);
    }

    public final byte[] getDataA() {
        return this.getFrames();
    }

    public final byte[] getDataB() {
        return this.getPalette();
    }
}
