/*
 * Decodes animation records from a byte array and computes a clamped bounding box over their drawn
 * parts. parse reads a type byte, four shorts passed on as left, top, right and bottom, and a part
 * count. From these it builds a single-part ShapeSegment or a multi-frame PartSequence. Subclasses
 * supply parts and frame timing through the abstract accessors, which computeBounds walks to fill
 * the public extent fields.
 */
package unnamed;

public abstract class Animation {
	public short minX;
	public short minY;
	public short maxX;
	public boolean looping;
	public int duration;
	public short maxY;
	public short frameX;

	public abstract int getPartCount();

	public abstract void applyEffect(BitSet effect);

	public abstract int getFrameTime(int index);

	public abstract ArrayTable getPart(int index);

	public abstract int getFrameCount();

	public static Animation parse(short id, byte[] data, int offset) {
		Animation animation = null;
		byte type = data[offset++];
		short left = ResourcePack.readShort(data, offset);
		offset += 2;
		short top = ResourcePack.readShort(data, offset);
		offset += 2;
		short right = ResourcePack.readShort(data, offset);
		offset += 2;
		short bottom = ResourcePack.readShort(data, offset);
		offset += 2;
		byte count;
		// A count of zero yields null.
		if((count = data[offset++]) == 0) {
			(new StringBuffer("[ERROR][动画数据错误][id=")).append(id).append("][animationType=").append(type).append("]");
		} else if(count == 1) {
			// A single part skips two bytes, the slot a frame time takes in longer records, before
			// its arrays.
			++offset;
			ArrayTable part;
			(part = new ArrayTable()).readArrays(data, ++offset);
			animation = new ShapeSegment(id, type, left, right, top, bottom, part);
		} else {
			short[] frameTimes = new short[count];
			ArrayTable[] parts = new ArrayTable[count];

			// Each frame stores a short time ahead of its arrays; readArrays returns the offset
			// just past them.
			for(int i = 0; i < parts.length; ++i) {
				frameTimes[i] = ResourcePack.readShort(data, offset);
				offset += 2;
				parts[i] = new ArrayTable();
				offset = parts[i].readArrays(data, offset);
			}

			animation = new PartSequence(id, type, left, right, top, bottom, frameTimes, parts);
		}

		return animation;
	}

	public final void computeBounds(ImageProvider images) {
		// Extremes start at the opposite limits so the first element sets them.
		this.minX = 32767;
		this.maxY = -32768;
		this.minY = 32767;
		this.maxX = -32768;

		for(int partIndex = 0; partIndex < this.getPartCount(); ++partIndex) {
			ArrayTable part = this.getPart(partIndex);

			for(int i = 0; i < part.xCoords.length; ++i) {
				// For each element, xCoords holds the image id, yCoords the value tracked by minX
				// and maxY, and zCoords the one tracked by minY and maxX.
				short imageId = part.xCoords[i];
				short x = part.yCoords[i];
				short y = part.zCoords[i];
				if(this.minX > x) {
					this.minX = x;
				}

				if(this.minY > y) {
					this.minY = y;
				}

				short width = (short)images.getWidth(imageId);
				short height = (short)images.getHeight(imageId);
				byte kind = part.kinds[i];
				// these kinds are rotated, so width and height trade places
				if(kind == 4 || kind == 7 || kind == 6 || kind == 5) {
					short swap = width;
					width = height;
					height = swap;
				}

				if(this.maxY < x + width) {
					this.maxY = (short)(x + width);
				}

				if(this.maxX < y + height) {
					this.maxX = (short)(y + height);
				}
			}
		}

		// Clamping guarantees minX ≤ -12, maxY ≥ 12 and maxX ≥ 6; minY is not clamped. Example:
		// one kind-0 element at x -5, y -20 sized 10×8 gives minX -12, maxY 12, minY -20, maxX 6.
		if(this.minX > -12) {
			this.minX = -12;
		}

		if(this.maxY < 12) {
			this.maxY = 12;
		}

		if(this.maxX < 6) {
			this.maxX = 6;
		}

	}
}
