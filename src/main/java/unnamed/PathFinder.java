package unnamed;

import java.util.Vector;

/**
 * The world topology: which maps border which. findPath gives the maps to walk through, in order,
 * to get from one map to another (each is also the label of the exit that leads there).
 */
public final class PathFinder {
    private final String[] maps;
    /** Pairs of map indexes (a, b): a and b are linked both ways. */
    private final short[] links;

    /**
     * types is not kept; only the map names and the link pairs take part in the search.
     */
    public PathFinder(String[] maps, byte[] types, short[] links) {
        this.maps = maps;
        this.links = links;
    }

    /**
     * First map whose name equals the argument exactly (case-sensitive), or -1.
     */
    private int indexOf(String map) {
        for (int i = 0; i < this.maps.length; ++i) {
            if (this.maps[i].equals(map)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Breadth-first search: the maps after from, up to and including to; an empty array when the
     * two are the same or not connected.
     */
    public final String[] findPath(String from, String to) {
        int start = this.indexOf(from);
        int goal = this.indexOf(to);
        if (start < 0 || goal < 0 || start == goal) {
            return new String[0];
        }
        int[] parent = new int[this.maps.length];
        for (int i = 0; i < parent.length; ++i) {
            parent[i] = -1;
        }
        // The start is its own parent, so it is never queued again and the walk back from the goal
        // stops there.
        parent[start] = start;
        Vector open = new Vector();
        open.addElement(new Integer(start));
        // Stops as soon as the goal has a parent. Each dequeued map scans every link pair, so the
        // cost grows with maps times links.
        while (!open.isEmpty() && parent[goal] < 0) {
            int at = ((Integer) open.elementAt(0)).intValue();
            open.removeElementAt(0);
            // i + 1 < length leaves out a trailing odd entry.
            for (int i = 0; i + 1 < this.links.length; i += 2) {
                int next = -1;
                if (this.links[i] == at) {
                    next = this.links[i + 1];
                } else if (this.links[i + 1] == at) {
                    next = this.links[i];
                }
                // Link indexes outside the map list are ignored, as are maps already reached.
                if (next >= 0 && next < parent.length && parent[next] < 0) {
                    parent[next] = at;
                    open.addElement(new Integer(next));
                }
            }
        }
        if (parent[goal] < 0) {
            return new String[0];
        }
        // Counted first to size the array, then filled from the end. For start 0 and goal 3
        // reached through 1 and 2, the path is {maps[1], maps[2], maps[3]}.
        int length = 0;
        for (int at = goal; at != start; at = parent[at]) {
            ++length;
        }
        String[] path = new String[length];
        for (int at = goal; at != start; at = parent[at]) {
            path[--length] = this.maps[at];
        }
        return path;
    }
}
