/*
 * Tracks per-item cooldowns and decides whether an item may be used. A catalog of NamedValue2
 * entries, looked up by name, gives each item's cooldown length. An active cooldown is the entry
 * itself, stored in a Hashtable under its name, with expiresAt as the window start and lastUpdated
 * as its end. tryUseItem checks level, cooldown, stock and casting state, then either starts an
 * ActionTimer or starts the cooldown directly.
 */
package unnamed;

import java.util.Hashtable;

public final class Camera {
    private NamedValue2[] entries;
    private Hashtable cooldowns = new Hashtable();

    /**
     * Linear scan by exact name. setEntries must have been called first, because a null array
     * throws here.
     */
    public final NamedValue2 findEntry(final String name) {
        for (int i = 0; i < this.entries.length; ++i) {
            if (this.entries[i].name.equals(name)) {
                return this.entries[i];
            }
        }
        return null;
    }

    /**
     * Only entries with a positive value start a cooldown. For value 5000 started at local time t,
     * the window runs from t up to t+5000.
     */
    public final void startCooldown(final MenuEntry ball) {
        NamedValue2 bean;
        if ((bean = this.findEntry(ball.getTitle())) == null) {
            final String text = "[警告]道具分类不存在！(";
            new StringBuffer().append(text).append(ball.getTitle()).append(")").toString();
        } else if (bean.getValue() > 0L) {
            bean.expiresAt = System.currentTimeMillis();
            bean.lastUpdated = bean.expiresAt + bean.value;
            this.cooldowns.put(bean.getName(), bean);
        }
    }

    /**
     * Action 0 restarts the window from the given time instead of the local clock, and action 1
     * ends the cooldown. Any other action changes nothing.
     */
    public final void updateCooldown(final String ballName, final long time, final byte action) {
        if (action == 0) {
            NamedValue2 bean;
            if ((bean = this.findEntry(ballName)) != null) {
                bean.expiresAt = time;
                bean.lastUpdated = bean.expiresAt + bean.value;
                this.cooldowns.put(bean.getName(), bean);
            }
        } else if (action == 1) {
            this.cooldowns.remove(ballName);
        }
    }

    public final long[] getCooldownRange(final String ballName) {
        NamedValue2 bean;
        if ((bean = (NamedValue2) this.cooldowns.get(ballName)) != null) {
            final long now = System.currentTimeMillis();
            // Inside the window means expiresAt <= now < lastUpdated. An expired entry stays in
            // the table but no longer counts.
            if (bean.lastUpdated > now && now >= bean.expiresAt) {
                return new long[]{bean.expiresAt, bean.lastUpdated};
            }
        }
        return null;
    }

    public final boolean isCoolingDown(final String ballName) {
        NamedValue2 bean;
        if ((bean = (NamedValue2) this.cooldowns.get(ballName)) != null) {
            final long now = System.currentTimeMillis();
            if (bean.lastUpdated > now && now >= bean.expiresAt) {
                return true;
            }
        }
        return false;
    }

    public final void setEntries(final NamedValue2[] values) {
        this.entries = values;
    }

    /**
     * Returns null when the use went ahead and a message text when it was refused. Entries with
     * positive type and count hand off to ActionTimer, with count narrowed to short. All others
     * start the cooldown at once.
     */
    public final String tryUseItem(final Player2 localPlayer, final MenuEntry ball) {
        String text = null;
        if (localPlayer.getLevel() < ball.getSortOrder()) {
            text = "您的等级不够！";
        } else {
            final MenuEntry ball2 = ball;
            if (this.isCoolingDown(ball2.getTitle())) {
                text = "物品正在冷却.";
            } else if (App.getInstance().getPlayer().getStatsMain().getAmount(ball.getItemId()) == 0) {
                text = "物品已经用完.";
            } else if (!ActionTimer.getInstance().running && !localPlayer.queue.isCasting()) {
                NamedValue2 bean;
                if ((bean = this.findEntry(ball.getTitle())) != null && bean.getType() > 0 && bean.getCount() > 0L) {
                    ActionTimer.getInstance().start(localPlayer, ball, 0, (short) bean.count, bean.type);
                } else {
                    this.startCooldown(ball);
                }
            } else {
                text = "引导中不能使用道具.";
            }
        }
        return text;
    }

    public final void clearCooldowns() {
        this.cooldowns.clear();
    }
}
