/*
 * Finds a route across a graph of nodes by A* search and supplies the comparator that orders
 * queued nodes by estimated total cost. The search state lives on the nodes themselves: findPath
 * writes their open, closed, gScore, fScore and parent fields and leaves them set when it returns.
 * Success is signalled through the end node's parent field. The start node expands a separate
 * neighbour array, while every other node uses its own neighbour list.
 */
package unnamed;

import java.util.Vector;

public final class PathSolver implements Layer {
    /**
     * Orders nodes by ascending fScore. The same object compares as 0, and so do two distinct
     * nodes with equal fScore.
     */
    public final int compare(Object node1, Object node2) {
        GraphNode node11 = (GraphNode) node1;
        GraphNode node21 = (GraphNode) node2;
        return node11 == node21 ? 0 : node11.fScore < node21.fScore ? -1 : node11.fScore > node21.fScore ? 1 : 0;
    }

    // A* search; returns the nodes between start and end, or an empty array when no path is found.
    public static GraphNode[] findPath(GraphNode start, GraphNode end, GraphNode[] startNeighbors,
                                       GraphNode[] endGateways) {
        PaintQueue queue = new PaintQueue(new PathSolver());
        Vector close = new Vector();
        queue.add(start);
        start.open = true;
        while (queue.size() > 0) {
            GraphNode current = (GraphNode) queue.poll();
            current.open = false;
            // The search stops once a polled node equals a gateway, and end.parent records that
            // gateway. If end.parent is already set on entry, the loop ends after its first poll.
            for (int j = 0; j < endGateways.length; j++) {
                if (current.equals(endGateways[j])) {
                    end.parent = endGateways[j];
                    break;
                }
            }
            if (end.parent != null) {
                break;
            }
            close.addElement(current);
            current.closed = true;
            // Only the start node expands startNeighbors, scored with a Manhattan step cost. They
            // are queued without checking whether they are already open or closed.
            if (current == start) {
                for (int i = 0; i < startNeighbors.length; i++) {
                    startNeighbors[i].gScore = current.gScore + manhattanDistance(current, startNeighbors[i]);
                    startNeighbors[i].fScore = startNeighbors[i].gScore + manhattanDistance(startNeighbors[i], end);
                    startNeighbors[i].parent = current;
                    queue.add(startNeighbors[i]);
                    startNeighbors[i].open = true;
                }
            } else {
                for (int i = 0; i < current.neighbors.size(); i++) {
                    GraphNode neighbor = (GraphNode) current.neighbors.elementAt(i);
                    int tentativeG = current.gScore + AutoCombat.distance(neighbor.x, neighbor.y, current.x,
                            current.y);
                    // A cheaper route reopens a node by taking it out of the queue or the closed
                    // set, so the block below re-scores and requeues it. An open or closed node
                    // that gains nothing is skipped.
                    if (neighbor.open && tentativeG < neighbor.gScore) {
                        queue.remove(neighbor);
                        neighbor.open = false;
                    }
                    if (neighbor.closed && tentativeG < neighbor.gScore) {
                        close.removeElement(neighbor);
                        neighbor.closed = false;
                    }
                    if (!neighbor.open && !neighbor.closed) {
                        neighbor.gScore = tentativeG;
                        neighbor.fScore = neighbor.gScore + manhattanDistance(neighbor, end);
                        neighbor.parent = current;
                        queue.add(neighbor);
                        neighbor.open = true;
                    }
                }
            }
        }
        if (end.parent == null) {
            return new GraphNode[0];
        }
        GraphNode current = end.parent;
        Vector slot = new Vector();
        // Collects nodes from the gateway back toward start, then reverses them. For start→A→B the
        // list is [B, A] and the result is [A, B].
        while (current != start && current != null) {
            slot.addElement(current);
            current = current.parent;
        }
        GraphNode[] result = new GraphNode[slot.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (GraphNode) slot.elementAt(result.length - 1 - i);
        }
        queue.clear();
        close.removeAllElements();
        return result;
    }

    /**
     * Adds the two axis gaps, so (1,2) to (4,6) gives 3 + 4 = 7. It serves as the heuristic and as
     * the start node's step cost.
     */
    private static int manhattanDistance(GraphNode n1, GraphNode n2) {
        return Math.abs(n2.y - n1.y) + Math.abs(n2.x - n1.x);
    }
}
