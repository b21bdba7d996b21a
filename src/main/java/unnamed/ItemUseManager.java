package unnamed;

import java.util.Hashtable;

import module.GameControl;

/**
 * Store of task definitions by task id (despite the name, it manages no items). A definition that
 * is not here yet is requested from the server once; the reply is stored with store().
 */
public final class ItemUseManager {
    private static ItemUseManager instance;

    /** The available tasks shown by the auto-path screen. */
    public SaveData[] items = new SaveData[0];
    /** Task picked in the task list for insertion into a chat message. */
    public int taskId;
    private final Hashtable tasks = new Hashtable();
    private final Hashtable requested = new Hashtable();

    public static ItemUseManager getInstance() {
        if (instance == null) {
            instance = new ItemUseManager();
        }
        return instance;
    }

    /**
     * The definition of a task, or null while it is being requested.
     */
    public final ItemData load(int taskId) {
        Integer key = new Integer(taskId);
        ItemData task = (ItemData) this.tasks.get(key);
        // The requested mark means a missing task costs one server query. Later calls return null
        // until store() brings the reply.
        if (task == null && !this.requested.containsKey(key)) {
            this.requested.put(key, key);
            GameControl.instance.setTransition(PacketBuilder.queryTask(taskId), false);
        }
        return task;
    }

    /**
     * Keeps a definition; its kind is the task id.
     */
    public final void store(ItemData task) {
        Integer key = new Integer(task.getKind());
        this.tasks.put(key, task);
        // Dropping the mark also covers replies that were never requested; they are stored the
        // same way.
        this.requested.remove(key);
    }

    public final void clear() {
        this.tasks.clear();
        // Clearing requested too means a task asked before clear() is queried again on its next
        // load. A late reply is still stored.
        this.requested.clear();
        this.items = new SaveData[0];
        this.taskId = 0;
    }
}
