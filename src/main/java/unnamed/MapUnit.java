/*
 * Abstract base for units placed on the map. It keeps a position, derives a facing from the
 * direction of movement, and follows a timed Track by interpolating between waypoints on each call
 * to advanceAlongPath. Every position or animation change recomputes a set of inherited point
 * fields from the animation's bounds. It also owns a list of effect entries; tickEffects ages and
 * prunes them. Units compare equal by slot and kind, which UnitList relies on to avoid duplicates.
 */
package unnamed;

import java.util.Vector;

public abstract class MapUnit extends SpriteBase implements Mover {

    protected int slot;
    /**
     * Stays -1 until attachTo assigns a lane.
     */
    protected int lane = -1;
    /**
     * Null while the unit is not moving, and advanceAlongPath does nothing then; startPath sets it
     * and stopPath clears it.
     */
    protected Track movePath = null;
    private Vector effects = new Vector();
    public int targetX;
    public int targetY;

    public int computeCost(int terrainType) {
        return 0;
    }

    public int getRange() {
        return 0;
    }

    public abstract byte getAnimState();

    public abstract void setAnimState(byte state);

    public abstract void setFacing(byte facing);

    public abstract byte getFacing();

    /**
     * Picks one of four facings from the dominant axis of the move; ties go to the vertical
     * facings. Example: from (10,10) to (13,5) gives diffX 3 and diffY 5 with the target above, so
     * the facing is 0.
     */
    private void chooseFacing(int curX, int curY, int targetX, int targetY) {
        short diffX = (short)(curX > targetX ? curX - targetX : targetX - curX);
        short diffY = (short)(curY > targetY ? curY - targetY : targetY - curY);
        byte facing;
        if (targetY <= curY && diffY >= diffX) {
            facing = 0;
        } else if (targetY >= curY && diffY >= diffX) {
            facing = 1;
        } else if (targetX <= curX && diffX >= diffY) {
            facing = 2;
        } else {
            facing = 3;
        }
        this.setFacing(facing);
    }

    /**
     * Only turns the unit toward (x,y); the position itself changes through setPosition. A
     * zero-length move keeps the current facing.
     */
    public final void moveTo(int x, int y) {
        if (this.x != x || this.y != y) {
            this.chooseFacing(this.x, this.y, x, y);
        }
    }

    public abstract void applyEffect(App state);

    /**
     * Places the unit on its path for the current clock time, or does nothing when there is no
     * path.
     */
    protected final void advanceAlongPath() {
        Track track;
        if ((track = this.movePath) == null) {
            return;
        }
        long now;
        // Once the end time has passed, the unit snaps to the last waypoint and the path is
        // dropped.
        if ((now = Clock.now()) >= track.getEndTime()) {
            this.setPosition(track.getLastX(), track.getLastY());
            this.stopPath();
            return;
        }
        // Before the start time the unit holds at the first waypoint.
        if (now < track.getStartTime()) {
            this.setPosition(track.xs[0], track.ys[0]);
            return;
        }
        // The value from timeToIndex is measured against weights: the loop subtracts whole segment
        // weights until the leftover fits inside segment i, which leaves remaining as progress
        // within that segment.
        int remaining = track.timeToIndex(now);
        int i = 0;
        while (remaining > 0 && remaining >= track.weights[i]) {
            remaining -= track.weights[i];
            ++i;
        }
        int x;
        int y;
        if (remaining == 0) {
            x = track.xs[i];
            y = track.ys[i];
            // Landing exactly on a waypoint with no segments left means the path is finished.
            if (i == track.weights.length) {
                this.stopPath();
            }
        } else {
            short s;
            int rem;
            int numX;
            // Linear interpolation weighted by progress: x = ((w - r) * xs[i] + r * xs[i+1]) / w,
            // with w the segment weight and r the progress.
            x = (numX = (rem = (s = track.weights[i]) - remaining) * track.xs[i] + remaining * track.xs[i + 1]) / s;
            // Rounds up when the remainder is more than half the weight. Example: xs 0 to 7, w 4,
            // r 1 gives 7 / 4 = 1 with remainder 3 > 2, so x becomes 2.
            if (numX % s > s >> 1) {
                ++x;
            }
            int numY;
            y = (numY = rem * track.ys[i] + remaining * track.ys[i + 1]) / s;
            if (numY % s > s >> 1) {
                ++y;
            }
        }
        this.setPosition(x, y);
        // Faces along the current segment, not toward the path's end.
        this.chooseFacing(track.xs[i], track.ys[i], track.xs[i + 1], track.ys[i + 1]);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.updateHotspots();
    }

    public final void attachTo(Animation anim, int lane) {
        this.setAnimation(anim);
        this.lane = lane;
    }

    public final void setAnimation(Animation anim) {
        super.setAnimation(anim);
        this.updateHotspots();
    }

    /**
     * The left and right x bounds go into selectedOption and stepX, their midpoint into stepY, and
     * offsetX, offsetY and stepCount all take y. Example: x 100, minX -8, minY 12 gives 92, 112
     * and 102.
     */
    private void updateHotspots() {
        // When minX equals minY, or there is no animation, a fixed span of x-2 to x+2 is used
        // instead.
        if (this.animation != null && this.animation.minX != this.animation.minY) {
            this.selectedOption = this.x + this.animation.minX;
            this.offsetX = this.y;
            this.stepX = this.x + this.animation.minY;
            this.offsetY = this.y;
            this.stepY = (this.selectedOption + this.stepX) / 2;
            this.stepCount = this.y;
        } else {
            this.selectedOption = this.x - 2;
            this.offsetX = this.y;
            this.stepX = this.x + 2;
            this.offsetY = this.y;
            this.stepY = this.x;
            this.stepCount = this.y;
        }
    }

    public abstract void handleEvent(int event, Object payload);

    public abstract byte getKind();

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final int getSlot() {
        return this.slot;
    }

    /**
     * Equality ignores the runtime class and position: any two units with the same slot and kind
     * are equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        final MapUnit u;
        if (o instanceof MapUnit && (u = (MapUnit)o).slot == this.slot && u.getKind() == this.getKind()) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // the shift distance is 24 + slot
        return this.getKind() << 24 + this.slot;
    }

    public final int getLane() {
        return this.lane;
    }

    public final Track getMovePath() {
        return this.movePath;
    }

    /**
     * Tracks with fewer than two points are ignored and leave the current path and state alone. An
     * accepted track is stamped with this unit's kind, slot and the current time, so its timing is
     * measured from this call.
     */
    public final void startPath(Track track) {
        if (track != null && track.xs.length > 1) {
            this.movePath = track;
            track.setKind(this.getKind());
            track.setIndex(this.slot);
            track.setStartTime(Clock.now());
        } else {
            return;
        }

        // Sets animation state 1, which stopPath later resets to 0, and turns toward the first
        // waypoint after the start.
        this.setAnimState((byte)1);
        this.moveTo(track.xs[1], track.ys[1]);
    }

    public void stopPath() {
        this.movePath = null;
        // Only state 1 is reset, so a different state set during the move survives the stop.
        if (this.getAnimState() == 1) {
            this.setAnimState((byte)0);
        }
    }

    /**
     * Data that does not loop is also handed to the resource provider's request.
     */
    public final void addEffect(SlotInfo effect) {
        this.effects.addElement(effect);
        if (!effect.data.looping) {
            ResourcePack.instance.provider.request(effect.data, false);
        }
    }

    /**
     * Matches entries with posX 4 whose posY equals the given slot. Walking backward keeps the
     * indices still to be visited valid after a removal.
     */
    public final void removeTimedEffect(int kind, int slot) {
        for (int index = this.effects.size() - 1; index >= 0; --index) {
            SlotInfo info = (SlotInfo)this.effects.elementAt(index);
            if (info.posX == 4 && info.posY == slot) {
                this.effects.removeElementAt(index);
            }
        }
    }

    /**
     * Removes every entry with posX 5, walking backward for the same reason.
     */
    public final void clearStatusEffects(int kind) {
        for (int index = this.effects.size() - 1; index >= 0; --index) {
            SlotInfo info = (SlotInfo)this.effects.elementAt(index);
            if (info.posX == 5) {
                this.effects.removeElement(info);
            }
        }
    }

    public final void clearEffects() {
        this.effects.removeAllElements();
    }

    /**
     * Searching from the end returns the most recently added match.
     */
    public final SlotInfo findEffect(int positionX, int positionY) {
        for (int index = this.effects.size() - 1; index >= 0; --index) {
            SlotInfo info = (SlotInfo)this.effects.elementAt(index);
            if (info.posX == positionX && info.posY == positionY) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns a new array of the entries, of length zero when the list is empty.
     */
    public final SlotInfo[] getEffects() {
        int size;
        SlotInfo[] result = new SlotInfo[size = this.effects.size()];
        if (size > 0) {
            this.effects.copyInto(result);
        }
        return result;
    }

    /**
     * Each call ages every entry by 100, steps its frame index cyclically, and then decides
     * whether to keep it.
     */
    protected final void tickEffects() {
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            SlotInfo info = (SlotInfo)this.effects.elementAt(i);
            info.rangeMin -= 100;
            if (info.data != null) {
                info.index = (info.index + 1) % info.data.getFrameCount();
            }
            boolean keep;
            if (info.data != null) {
                // rangeMax picks the lifetime: 0 keeps the entry forever, 1 until the frame index
                // wraps back to 0, 2 until rangeMin reaches zero or below, and any other value
                // drops it. Example: mode 2 with rangeMin 250 goes to 150, then 50, then -50, and
                // is removed on the third tick.
                if (info.rangeMax == 0) {
                    keep = true;
                } else if (info.rangeMax == 1) {
                    keep = (info.index != 0);
                } else if (info.rangeMax == 2) {
                    keep = (info.rangeMin > 0);
                } else {
                    keep = false;
                }
            } else {
                keep = false;
            }
            // Entries with no data are always dropped.
            if (!keep) {
                this.effects.removeElementAt(i);
            }
        }
    }

    /** The frame table group (ResourcePack.getGroup) that picks this unit's animations. */
    public abstract int getResourceGroup();

    /** Height of the current animation above the unit's feet (overlays above the head). */
    public final int getHeight() {
        return this.animation != null ? -this.animation.maxX : 0;
    }
}
