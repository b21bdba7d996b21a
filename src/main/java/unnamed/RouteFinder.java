package unnamed;

import java.util.Vector;

/**
 * Finds how far a unit can walk in one direction inside a box without crossing the map's
 * obstacle polygons: the route runs from the start straight toward the box edge and ends a few
 * units before the first polygon edge it would cross.
 */
public final class RouteFinder {
    private final int polygonCount;
    private final short[][] edgeXs;
    private final short[][] edgeYs;

    public RouteFinder(int polygonCount, short[][] edgeXs, short[][] edgeYs) {
        this.polygonCount = polygonCount;
        this.edgeXs = edgeXs;
        this.edgeYs = edgeYs;
    }

    /**
     * Direction 0 up, 1 down, 3 right, anything else left. Returns the points of the route as
     * short[]{x, y}, the start first; a single point means the unit cannot move that way.
     */
    public final Vector findRoute(short x, short y, short direction, short left, short right, short top, short bottom) {
        int endX = x;
        int endY = y;
        // Only one axis changes. Direction 2 and any other value go left.
        if (direction == 0) {
            endY = top;
        } else if (direction == 1) {
            endY = bottom;
        } else if (direction == 3) {
            endX = right;
        } else {
            endX = left;
        }
        // The nearest crossing with any polygon edge shortens the leg.
        int best = AutoCombat.distance(x, y, endX, endY);
        int bestX = endX;
        int bestY = endY;
        boolean blocked = false;
        // Polygons without edge arrays are skipped, even when polygonCount is larger.
        for (int i = 0; i < this.polygonCount && i < this.edgeXs.length; ++i) {
            short[] xs = this.edgeXs[i];
            short[] ys = this.edgeYs[i];
            for (int j = 0; j < xs.length; ++j) {
                // Edge j joins vertex j to j + 1, and the last vertex back to vertex 0, closing
                // the polygon.
                int k = j + 1 < xs.length ? j + 1 : 0;
                short[] cross = AutoCombat.segmentIntersection(x, y, (short) endX, (short) endY, xs[j], ys[j], xs[k], ys[k], (short) 0);
                if (cross != null) {
                    int d = AutoCombat.distance(x, y, cross[0], cross[1]);
                    if (d <= best) {
                        best = d;
                        bestX = cross[0];
                        bestY = cross[1];
                        blocked = true;
                    }
                }
            }
        }
        if (blocked) {
            // Stop 4 units short of the edge.
            int back = best > 4 ? best - 4 : 0;
            if (best > 0) {
                // Scaled along the same line with integer division, so the result rounds toward
                // the start.
                bestX = x + (bestX - x) * back / best;
                bestY = y + (bestY - y) * back / best;
            } else {
                bestX = x;
                bestY = y;
            }
        }
        Vector route = new Vector();
        route.addElement(new short[]{x, y});
        // A move of 2 units or less, summed over x and y, counts as none, so the route holds only
        // the start.
        if (Math.abs(bestX - x) + Math.abs(bestY - y) > 2) {
            route.addElement(new short[]{(short) bestX, (short) bestY});
        }
        return route;
    }
}
