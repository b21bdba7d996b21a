/*
 * Holds one task's per-step progress and decides completion by comparing it with the task's
 * configuration. That configuration is loaded by taskId from App's current mode on every call,
 * including once per step inside isComplete. A task counts as complete when it is not in state 4
 * and every configured step has reached its threshold.
 */
package unnamed;

/**
 * 任务完成状态
 * 用于标记每个任务的完成进度。
 */
public final class TaskState {
    /**
     * Compared only against 4 here, a value that always makes isComplete return false.
     */
    private int state;
    /**
     * 任务ID
     */
    private int taskId;
    private short[] progress;
    private String title = "";
    private int value = 0;
    private long timestamp;
    private int rank;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(final int value) {
        this.value = value;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A missing config gives false, while a config with no entries gives true because the loop has
     * nothing to check. Example: step thresholds 5 and 3 with progress {5, 2} fail at step 1.
     */
    public final boolean isComplete() {
        if (this.state == 4) {
            return false;
        }

        final App gameState = App.getInstance();
        final ItemData entry;
        if ((entry = gameState.getMode().load(this.taskId)) != null) {
            for (int i = 0; i < entry.entries.length; ++i) {
                if (!this.isStepDone(i)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * A step is done when its index lies inside both the config entries and the progress array and
     * its progress is at least that step's getWidth() value. progress must be set before a call
     * with a valid index, since its length is read.
     */
    public final boolean isStepDone(final int index) {
        final App gameState = App.getInstance();
        final ItemData config;
        if ((config = gameState.getMode().load(this.taskId)) != null) {
            if (index >= 0 && index < config.entries.length) {
                final ShopItem step = config.entries[index];
                return index < this.progress.length && this.progress[index] >= step.getWidth();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final short[] getSteps() {
        return this.progress;
    }

    /**
     * Stores the array as given; isStepDone reads it directly.
     */
    public final void setSteps(final short[] progress) {
        this.progress = progress;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final void setTaskId(final int taskId) {
        this.taskId = taskId;
    }

    public final ItemData getTaskConfig() {
        return App.getInstance().getMode().load(this.taskId);

    }

    public final int getState() {
        return this.state;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final int getRank() {
        return this.rank;
    }

    public final void setRank(final int rank) {
        this.rank = rank;
    }
}
