package unnamed;

import java.util.Vector;

/**
 * A way point of a map's walk graph, with the search state the A* solver keeps on it.
 */
public final class GraphNode {
    public short x;
    public short y;
    public short weight;
    public short index;
    public Vector neighbors = new Vector();
    /**
     * In A* terms, fScore is gScore plus hScore, and parent leads back toward the start.
     */
    public int gScore;
    public int hScore;
    public int fScore;
    public boolean open;
    public boolean closed;
    public GraphNode parent;

    public GraphNode(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
