/*
 * Plans a route between two points around polygon obstacles, using a fixed set of graph nodes.
 * isLineClear tests a segment against every polygon edge, and findCandidates lists the nodes
 * visible from a point. findPath returns an empty array when start and target see each other
 * directly. Otherwise it gathers the visible nodes at both ends, resets the search state of every
 * node and hands the work to PathSolver.findPath. It may move the target to the nearest node and
 * write that point back into the caller's array.
 */
package unnamed;

import java.util.Vector;

public final class PathFinder2
{
	public GraphNode[] nodes;
	/**
	 * Each row holds one polygon's vertices; edgeYs[i][j] pairs with edgeXs[i][j], and the last
	 * vertex joins back to the first.
	 */
	public short[][] edgeXs;

	public short[][] edgeYs;
	public int index = 0;
	/** The number of obstacle polygons (edgeXs.length). */
	public int nodeCount;

	public PathFinder2(){
	}

	/**
	 * Scans the nodes in array order, so the result keeps that order. It is empty when no node has
	 * a clear line to the point.
	 */
	public final GraphNode[] findCandidates(short paramShort1, short paramShort2)
	{
		GraphNode[] arrayOfGraphNode1 = this.nodes;
		Vector localVector = new Vector();
		for (int i = 0; i < arrayOfGraphNode1.length; i++)
		{
			GraphNode localGraphNode = arrayOfGraphNode1[i];
			if (isLineClear(paramShort1, paramShort2, localGraphNode.x, localGraphNode.y)) {
				localVector.addElement(localGraphNode);
			}
		}
		GraphNode[] arrayOfGraphNode2 = new GraphNode[localVector.size()];
		for (int j = 0; j < localVector.size(); j++) {
			arrayOfGraphNode2[j] = ((GraphNode)localVector.elementAt(j));
		}
		return arrayOfGraphNode2;
	}

	/**
	 * A hit farther than Manhattan distance 4 from both ends blocks the segment. A hit within 4 of
	 * the end point is ignored. A hit within 4 of only the start blocks the segment only when
	 * orientationShort puts the end point on the positive side of that edge.
	 */
	public final boolean isLineClear(short paramShort1, short paramShort2, short paramShort3, short paramShort4)
	{
		for (int i = 0; i < this.edgeXs.length; i++) {
			for (int j = 0; j < this.edgeXs[i].length; j++)
			{
				int k = j + 1;
				if (k >= this.edgeXs[i].length) {
					k = 0;
				}
				short[] arrayOfShort;
				if ((arrayOfShort = AutoCombat.segmentIntersection(paramShort1, paramShort2, paramShort3, paramShort4, this.edgeXs[i][j], this.edgeYs[i][j], this.edgeXs[i][k], this.edgeYs[i][k], (short)4)) != null) {
					if ((Math.abs(paramShort1 - arrayOfShort[0]) + Math.abs(paramShort2 - arrayOfShort[1]) > 4) && (Math.abs(paramShort3 - arrayOfShort[0]) + Math.abs(paramShort4 - arrayOfShort[1]) > 4)) {
						return false;
					}
					if ((Math.abs(paramShort3 - arrayOfShort[0]) + Math.abs(paramShort4 - arrayOfShort[1]) > 4) && (AutoCombat.orientationShort(this.edgeXs[i][j], this.edgeYs[i][j], this.edgeXs[i][k], this.edgeYs[i][k], paramShort3, paramShort4) > 0)) {
						return false;
					}
				}
			}
		}
		return true;
	}


	public final GraphNode[] findPath(short paramShort1, short paramShort2, short[] paramArrayOfShort){
		short s1 = paramArrayOfShort[0];
		short s2 = paramArrayOfShort[1];
		// An empty array, not null, means the target is reachable without waypoints; null below
		// means there is no route.
		if (isLineClear(paramShort1, paramShort2, s1, s2))
		{
			StringBuffer localStringBuffer = new StringBuffer();
			localStringBuffer.append("StartPoint(").append(paramShort1).append(",").append(paramShort2).append(") --> ");
			localStringBuffer.append("EndPoint(").append(s1).append(",").append(s2).append(")").toString();
			return new GraphNode[0];
		}
		GraphNode[] arrayOfGraphNode1;
		if ((arrayOfGraphNode1 = findCandidates(paramShort1, paramShort2)).length == 0) {
			return null;
		}
		GraphNode[] arrayOfGraphNode2;
		if ((arrayOfGraphNode2 = findCandidates(s1, s2)).length == 0)
		{
			// no node reachable from the target: snap the target to the nearest node
			GraphNode  localObject = null;
			int    j = Integer.MAX_VALUE;
			for (int i = 0; i < nodes.length; i++)
			{
				GraphNode  localGraphNode = nodes[i];
				int k;
				// The strict < keeps the first of equally near nodes. For a target at (10,10) with
				// nodes (12,11) then (7,10), both at distance 3, (12,11) is kept.
				if ((k = Math.abs(s1 - localGraphNode.x) + Math.abs(s2 - localGraphNode.y))
						< j)
				{
					j = k;
					localObject = localGraphNode;
				}
			}
			if (localObject != null)
			{
				s1 = localObject.x;
				s2 = localObject.y;
				// The moved target is written back so the caller learns where the route actually
				// ends.
				paramArrayOfShort[0] = s1;
				paramArrayOfShort[1] = s2;
			}
			arrayOfGraphNode2 = findCandidates(s1, s2);
		}
		if (arrayOfGraphNode2.length == 0) {
			return null;
		}
		// Clears the flags, scores and parent of every node before each search, because the same
		// nodes array is reused on every call.
		for (int i = 0; i < nodes.length; i++)
		{
			GraphNode  localObject;
			(localObject = nodes[i]).closed = false;
			localObject.open = false;
			localObject.gScore = 0;
			localObject.hScore = 0;
			localObject.parent = null;
		}
		GraphNode[]  localObject;
		// Start and target are wrapped in fresh nodes. An empty result is turned into null, so
		// null is the only failure value callers see.
		if (((localObject = PathSolver.findPath(new GraphNode(paramShort1, paramShort2), new GraphNode(s1, s2), arrayOfGraphNode1, arrayOfGraphNode2)) == null) || (localObject.length == 0)) {
			return null;
		}
		return localObject;}

}
