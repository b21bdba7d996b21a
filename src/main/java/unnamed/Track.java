/*
 * Timed path of waypoints xs and ys, where weights[i] is the weight of the segment from point i to
 * point i+1, walked from startTime to endTime. timeToIndex maps a time to a position along the
 * summed weights. advance cuts off the part already walked and rebuilds the path from a given
 * point at a new speed. totalWeight must be recomputed whenever weights change: the constructor
 * and advance do this, but callers of setWeights must call computeTotalWeight themselves.
 */
package unnamed;

public final class Track
{
	private byte kind;
	private int index;

	private long startTime;
	private long endTime;
	private short speed;
	public short[] weights;
	public short[] xs;
	public short[] ys;
	private int totalWeight;

	public Track(){
	}

	public Track(long paramLong, short paramShort, short[] paramArrayOfShort1, short[] paramArrayOfShort2, short[] paramArrayOfShort3)
	{
		speed = paramShort;
		endTime = paramLong;
		weights = paramArrayOfShort1;
		xs = paramArrayOfShort2;
		ys = paramArrayOfShort3;
		computeTotalWeight();
	}

	public final void computeTotalWeight()
	{
		totalWeight = 0;
		for (int i = 0; i < weights.length; i++) {
			totalWeight += weights[i];
		}
	}

	public final byte getKind()
	{
		return kind;
	}

	public final void setKind(byte paramByte)
	{
		kind = paramByte;
	}

	public final int getIndex()
	{
		return index;
	}

	public final void setIndex(int paramInt)
	{
		index = paramInt;
	}

	public final long getEndTime()
	{
		return endTime;
	}

	public final void setEndTime(long paramLong)
	{
		endTime = paramLong;
	}

	public final void setWeights(short[] paramArrayOfShort)
	{
		weights = paramArrayOfShort;
	}

	public final void setXs(short[] paramArrayOfShort)
	{
		xs = paramArrayOfShort;
	}

	public final void setYs(short[] paramArrayOfShort)
	{
		ys = paramArrayOfShort;
	}

	public final short getLastX()
	{
		return xs[(xs.length - 1)];
	}

	public final short getLastY()
	{
		return ys[(ys.length - 1)];
	}

	public final void setStartTime(long paramLong)
	{
		startTime = paramLong;
	}

	public final long getStartTime()
	{
		return startTime;
	}

	/**
	 * Maps time linearly onto the summed weights: with totalWeight 300, startTime 0 and endTime
	 * 3000, time 1000 gives 100. Nothing clamps the result, so times outside that range give
	 * values below 0 or above totalWeight.
	 */
	public final int timeToIndex(long paramLong)
	{
		return (int)(totalWeight * (paramLong - startTime) / (endTime - startTime));
	}

	public final void advance(short paramShort, int paramInt1, int paramInt2, long paramLong)
	{
		// Does nothing once Clock.now has reached endTime.
		if (Clock.now() < endTime)
		{
			// drop the segments already walked and restart from the given position
			int    j = timeToIndex(Clock.now());
			Track   localTrack = this;
			int i = 0;
			// Subtracts whole segment weights from the walked amount to find the current segment
			// i. For weights {100,100,100} and j 150, i becomes 1 with 50 left over.
			while ((i < localTrack.weights.length) && (j > 0) && (j >= localTrack.weights[i]))
			{
				j -= localTrack.weights[i];
				i++;
			}
			int k = i;
			int m;
			// When every segment has been walked, only the last one is kept, so the new path still
			// has two points.
			if ((m = weights.length - k) <= 0)
			{
				k = weights.length - 1;
				m = 1;
			}
			short[] arrayOfShort1 = new short[m + 1];
			short[] arrayOfShort2 = new short[m + 1];
			// The new path is the given point followed by points k+1 onward. In the example above,
			// k 1 keeps xs[2] and xs[3] after the new start. Its first weight is the distance to
			// the next waypoint, and the remaining weights are copied.
			arrayOfShort1[0] = ((short)paramInt1);
			arrayOfShort2[0] = ((short)paramInt2);
			System.arraycopy(xs, k + 1, arrayOfShort1, 1, m);
			System.arraycopy(ys, k + 1, arrayOfShort2, 1, m);
			xs = arrayOfShort1;
			ys = arrayOfShort2;
			short[] arrayOfShort3;
			(arrayOfShort3 = new short[m])[0] = ((short)AutoCombat.distance(paramInt1, paramInt2, arrayOfShort1[1], arrayOfShort2[1]));
			System.arraycopy(weights, k + 1, arrayOfShort3, 1, m - 1);
			weights = arrayOfShort3;
			computeTotalWeight();
			startTime = Clock.now();
			speed = paramShort;
			// For example, a total weight of 300 at speed 150 with 2000 extra ends 2000 + 2000 =
			// 4000 after now.
			endTime = (startTime + totalWeight * 1000 / paramShort + paramLong);
		}
	}

	public final short getSpeed()
	{
		return speed;
	}
}
