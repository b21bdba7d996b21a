package unnamed;

import java.util.Hashtable;

/**
 * Links the function NPCs of the current map (GameMap.scripts) to their tasks: the task ids of an
 * NPC, and the 1-based task marker icon (ImageLib.itemIcons column) shown over it, 0 for none.
 * Markers are cached per NPC name until a task changes or another map is loaded.
 */
public final class TargetLookup {
    /**
     * NPC name to Integer marker; only complete results are stored.
     */
    private static final Hashtable markers = new Hashtable();
    /**
     * Identity of the scripts array the markers belong to.
     */
    private static ItemInfo[] markedScripts;

    private TargetLookup() {
    }

    /**
     * The task ids of the NPC of that name on the current map, or null when there is none.
     */
    public static int[] findTargetIds(String npcName) {
        GameMap map = App.getInstance().getScreen();
        if (map == null || map.scripts == null || npcName == null) {
            return null;
        }
        for (int i = 0; i < map.scripts.length; i++) {
            // The first NPC with that name wins.
            if (npcName.equals(map.scripts[i].name)) {
                short[] taskIds = map.scripts[i].taskIds;
                int[] ids = new int[taskIds.length];
                for (int k = 0; k < ids.length; k++) {
                    // Widens each short into a new array, so callers cannot change the map's task
                    // ids.
                    ids[k] = taskIds[k];
                }
                return ids;
            }
        }
        return null;
    }

    /**
     * The marker of an NPC, by the player's task states and icon kinds as NpcWindow shows them
     * per task: a task to hand in (4, or 6 for flagged tasks) wins over one to accept (3, or 5),
     * which wins over one in progress (2). A task whose definition is not loaded yet is skipped
     * and the result is then not cached.
     */
    public static int findTargetType(String npcName) {
        GameMap map = App.getInstance().getScreen();
        if (map == null || npcName == null) {
            return 0;
        }
        // Compared by reference: a new scripts array means another map was loaded, so every cached
        // marker is dropped.
        if (map.scripts != markedScripts) {
            markers.clear();
            markedScripts = map.scripts;
        }
        Integer cached = (Integer) markers.get(npcName);
        if (cached != null) {
            return cached.intValue();
        }
        int[] ids = findTargetIds(npcName);
        if (ids == null) {
            return 0;
        }
        Player2 player = App.getInstance().getPlayer();
        int type = 0;
        boolean complete = true;
        for (int i = 0; i < ids.length; i++) {
            ItemData task = ItemUseManager.getInstance().load(ids[i]);
            if (task == null) {
                complete = false;
                continue;
            }
            int status = player.getStatusOf(ids[i]);
            // Status 2 is to hand in, 0 to accept, anything else in progress, e.g. status 0 with a
            // nonzero flag gives 5.
            int t = status == 2 ? (task.getFlag() == 0 ? 4 : 6) : status == 0 ? (task.getFlag() == 0 ? 3 : 5) : 2;
            // Strictly greater, so between equal ranks (4 and 6) the first task found keeps the
            // marker.
            if (rank(t) > rank(type)) {
                type = t;
            }
        }
        // Not caching a result with missing definitions lets it be worked out again once they
        // load.
        if (complete) {
            markers.put(npcName, new Integer(type));
        }
        return type;
    }

    private static int rank(int type) {
        return type == 0 ? 0 : type == 2 ? 1 : (type == 3 || type == 5) ? 2 : 3;
    }

    /**
     * A task was added, changed or removed (actionType as in Player2.getDescriptionsFor): the
     * markers are worked out again.
     */
    public static void updateMarkers(TaskState task, byte actionType) {
        // Drops the whole cache whatever the task or action, so every NPC is worked out again on
        // its next lookup.
        markers.clear();
    }
}
