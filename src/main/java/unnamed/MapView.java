/*
 * Draws a scrollable minimap of the current game map and lets a cursor pick a point on it. Map
 * coordinates are scaled so the map's shorter side fills the view: a coordinate c becomes c *
 * viewSize / scale, then shifts by scrollX or scrollY, which stay zero or negative. The
 * constructor sizes the scroll area and centres it on the player. paint re-centres when the player
 * moves, then layers edges, region names, NPCs, teammates, entities, task steps, the move path,
 * the player and finally the cursor with its coordinates. handleKey moves the cursor, scrolls at
 * the edges and turns a select key into a listener call or a stop.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView extends BasePanel {

	private Player2 mapState = null;
	private App engine = App.getInstance();
	private GameMap mapData = engine.getScreen();
	// map size in pixels of the shorter side; divides every map coordinate
	private int scale = 0;
	/**
	 * Cursor position in view pixels, not map coordinates.
	 */
	private int cursorX, cursorY;
	/**
	 * Player position at the last re-centre, compared in paint to detect movement.
	 */
	private int lastX = 0, lastY = 0;

	public MapView(int x, int y, int width, int height, Player2 player, ClickListener listener) {
		super(8, 40, width, height);
		this.mapState = player;
		this.listener = listener;
		// Pixel size of the map, as tile count times tile size.
		mapWidth = mapData.getWidth() * mapData.getTileHeight();
		mapHeight = mapData.getHeight() * mapData.getTileWidth();
		// The shorter side matches the view and the longer side is stretched by the aspect ratio;
		// a 2000x1000 map in a 160x120 view gives a scroll area of 320x120 and scale 1000.
		if (mapWidth > mapHeight) {
			scrollBar.setHeight(getViewHeight());
			scrollBar.setWidth(getViewWidth() * mapWidth / mapHeight);
			scale = mapHeight;
		} else {
			scrollBar.setWidth(getViewWidth());
			scrollBar.setHeight(getViewHeight() * mapHeight / mapWidth);
			scale = mapWidth;
		}
		// Must follow the scale assignment, because clampCamera divides by scale.
		clampCamera();
		// The cursor starts in the middle of the view.
		cursorX = getViewWidth() / 2;
		cursorY = getViewHeight() / 2;
		cursorImage = ImageManager.loadImage("/ui/map_cursor.png");
		npcImage = ImageManager.loadImage("/ui/map_npc.png");
		moveImage = ImageManager.loadImage("/ui/map_move.png");
		targetImage = ImageManager.loadImage("/ui/map_target.png");
		rangeImage = ImageManager.loadImage("/ui/mapRange.png");
	}
	
	protected final void paint(Graphics g, Window window) {
		// Re-centring only when the player has moved lets manual scrolling stay in place while the
		// player stands still.
		if (lastX != mapState.getX() || lastY != mapState.getY()) {
			lastX = mapState.getX();
			lastY = mapState.getY();
			clampCamera();
		}
		g.setColor(13937794);
		g.fillRect(0, 0, getViewWidth(), getViewHeight());
		// The caller's clip is saved so the map layers can be clipped to the view and the cursor
		// drawn afterwards without that limit.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.setColor(0);
		g.drawRect(0, 0, getViewWidth() - 1, getViewHeight() - 1);
		g.setClip(0, 0, getViewWidth(), getViewHeight());
		short[][] xCoords = mapData.graph.edgeXs;
		short[][] yCoords = mapData.graph.edgeYs;
		g.setColor(0);
		// Each row of points is a closed outline: the index wraps to 0 so the last point joins the
		// first. Each segment is drawn twice, one pixel apart, to make it two pixels wide.
		for (int j = 0; j < xCoords.length; j++) {
			for (int k = 0; k < xCoords[j].length; k++) {
				int next;
				if ((next = (k + 1)) == xCoords[j].length) {
					next = 0;
				}
				g.drawLine(scrollX + xCoords[j][k] * getViewWidth() / scale, scrollY + yCoords[j][k] * getViewHeight() / scale, scrollX + xCoords[j][next] * getViewWidth() / scale, scrollY + yCoords[j][next] * getViewHeight() / scale);
				g.drawLine(1 + scrollX + xCoords[j][k] * getViewWidth() / scale, scrollY + yCoords[j][k] * getViewHeight() / scale, 1 + scrollX + xCoords[j][next] * getViewWidth() / scale, scrollY + yCoords[j][next] * getViewHeight() / scale);
			}
		}
		for (int k = 0; k < mapData.regions.length; k++) {
			// The label point is the region's scaled top-left plus half its scaled size, which is
			// the region's centre.
			TileRenderer.drawOutlinedText(g, mapData.names[k], 2892570, 16777215, scrollX + mapData.regions[k].getX() * getViewWidth() / scale + mapData.regions[k].getWidth() * getViewWidth() / scale / 2, scrollY + mapData.regions[k].getY() * getViewHeight() / scale + mapData.regions[k].getHeight() * getViewHeight() / scale / 2, 17);
		}
		if (mapData.scripts != null) {
			// All NPC icons are drawn first and labelled in a second pass, so no later icon covers
			// an earlier label.
			for (int j = 0; j < mapData.scripts.length; j++) {
				// The script's count and price fields serve as its x and y map coordinates.
				int x = mapData.scripts[j].count * getViewWidth() / scale;
				int y = mapData.scripts[j].price * getViewHeight() / scale;
				g.drawImage(npcImage, scrollX + x, scrollY + y, 3);
			}
			for (int j = 0; j < mapData.scripts.length; j++) {
				int x = mapData.scripts[j].count * getViewWidth() / scale;
				int y = mapData.scripts[j].price * getViewHeight() / scale;
				g.setColor(0xff0000);
				// Categories 0 and 7 get no text label.
				if (mapData.scripts[j].category != 0 && mapData.scripts[j].category != 7) {
					TileRenderer.drawOutlinedText(g, mapData.scripts[j].description, 0, 16776960, scrollX + x, scrollY + y - npcImage.getHeight() / 2, 33);
				}
				int drawX = scrollX + x;
				int drawY = scrollY + y - npcImage.getHeight() / 2;
				String scriptName = mapData.scripts[j].name;
				Graphics graphics = g;
				MapView view = this;
				if (engine.getScreen() != null) {
					int targetType;
					// A positive target type selects icon targetType - 1 from the second icon row,
					// drawn just above the NPC marker.
					if ( ( targetType = TargetLookup.findTargetType(scriptName)) > 0) {
						graphics.drawImage(ImageLib.itemIcons[1][targetType - 1], drawX, drawY + 2, 33);
					}
			    }
			    
			}
		}
		if (mapState.getTeam() != null) {
			ShortcutBar team = mapState.getTeam();
			for (int j = 0; j < team.getSlots().length; j++) {
				// Only other team slots whose getName2 matches the player's are drawn.
				if (team.getSlots()[j] != mapState && team.getSlots()[j].getName2().equals(mapState.getName2())) {
					int x = team.getSlots()[j].getX() * getViewWidth() / scale;
					int y = team.getSlots()[j].getY() * getViewHeight() / scale;
					g.setColor(0x00ff00);
					g.drawImage(ImageLib.mapTeamImage, scrollX + x, scrollY + y, 3);
					TileRenderer.drawOutlinedText(g, team.getSlots()[j].getLabel(), 0, 0x00ff00, scrollX + x, scrollY + y - ImageLib.mapTeamImage.getHeight() / 2, 33);
				}
			}
		}
		for (int j = 0; j < mapData.getEntities().length; j++) {
			int x = mapData.getEntities()[j].getX() * getViewWidth() / scale;
			int y = mapData.getEntities()[j].getY() * getViewHeight() / scale;
			g.drawImage(moveImage, scrollX + x, scrollY + y, 3);
			int stringWidth = Fonts.font.stringWidth(mapData.getEntities()[j].getLabel());
			// the label goes above, below, right or left of the marker, whichever fits in the view
			if (rectContains(0 - scrollX, 0 - scrollY, getViewWidth(), getViewHeight(), x - stringWidth / 2, y - moveImage.getHeight() / 2 - Fonts.lineHeight, stringWidth, Fonts.lineHeight)) {
				TileRenderer.drawOutlinedText(g, mapData.getEntities()[j].getLabel(), 0, 65535, scrollX + x, scrollY + y - moveImage.getHeight() / 2 - Fonts.lineHeight, 17);
			} else if (rectContains(0 - scrollX, 0 - scrollY, getViewWidth(), getViewHeight(), x - stringWidth / 2, y + moveImage.getHeight() / 2, stringWidth, Fonts.lineHeight)) {
				TileRenderer.drawOutlinedText(g, mapData.getEntities()[j].getLabel(), 0, 65535, scrollX + x, scrollY + y + moveImage.getHeight() / 2, 17);
			} else if (rectContains(0 - scrollX, 0 - scrollY, getViewWidth(), getViewHeight(), x + moveImage.getWidth() / 2, y - Fonts.lineHeight / 2, stringWidth, Fonts.lineHeight)) {
				TileRenderer.drawOutlinedText(g, mapData.getEntities()[j].getLabel(), 0, 65535, scrollX + x + moveImage.getWidth() / 2, scrollY + y - Fonts.lineHeight / 2, 20);
			} else if (rectContains(0 - scrollX, 0 - scrollY, getViewWidth(), getViewHeight(), x - moveImage.getWidth() / 2 - stringWidth, y - Fonts.lineHeight / 2, stringWidth, Fonts.lineHeight)) {
				TileRenderer.drawOutlinedText(g, mapData.getEntities()[j].getLabel(), 0, 65535, scrollX + x - moveImage.getWidth() / 2 - stringWidth, scrollY + y - Fonts.lineHeight / 2, 20);
			} else {
				TileRenderer.drawOutlinedText(g, mapData.getEntities()[j].getLabel(), 0, 65535, scrollX + x, scrollY + y - Fonts.lineHeight, 17);
			}
		}
		Vector pages = mapState.skillGroups;
		for (int j = 0; j < pages.size(); j++) {
			SlotList group;
			// Items in each group are visited from last to first.
			for (int k = (group = (SlotList) pages.elementAt(j)).getItems().size() - 1; k >= 0; k--) {
				TaskState item;
				ItemData config;
				if ((config = (item = group.getItem(k)).getTaskConfig()) != null && config.getEntries() != null) {
					for (int l = 0; l < config.getEntries().length; l++) {
						// only unfinished steps located on this map
						if (!config.getEntries()[l].getIconPath().equals(mapData.getName()) || item.isStepDone(l)) {
							continue;
						}
						int x = config.getEntries()[l].getPrice() * getViewWidth() / scale;
						int y = config.getEntries()[l].getStock() * getViewHeight() / scale;
						// The step colour depends on the player's team index.
						g.setColor(config.colorForLevel(mapState.getTeamIndex()));
						UiHelper.drawSpinner(g, 5, scrollX + x, scrollY + y);
					}
				}
			}
		}
		if (mapState.getMovePath() != null) {
			g.setColor(0x00ff00);
			g.setStrokeStyle(1);
			// Points are stored interleaved as x, y pairs, already scaled to view pixels; the path
			// has one segment fewer than it has points.
			int[] points = new int[mapState.getMovePath().xs.length << 1];
			for (int j = 0; j < mapState.getMovePath().xs.length; j++) {
				points[j << 1] = mapState.getMovePath().xs[j] * getViewWidth() / scale;
				points[(j << 1) + 1] = mapState.getMovePath().ys[j] * getViewHeight() / scale;
			}
			for (int j = 0; j < mapState.getMovePath().xs.length - 1; j++) {
				g.drawLine(scrollX + points[j << 1], scrollY + points[(j << 1) + 1], scrollX + points[(j << 1) + 2], scrollY + points[(j << 1) + 3]);
				g.drawLine(1 + scrollX + points[j << 1], scrollY + points[(j << 1) + 1], 1 + scrollX + points[(j << 1) + 2], scrollY + points[(j << 1) + 3]);
			}
			int x = mapState.getMovePath().getLastX() * getViewWidth() / scale;
			int y = mapState.getMovePath().getLastY() * getViewHeight() / scale;
			// Anchor 40 is BOTTOM|RIGHT, so the target image ends at the path's last point.
			g.drawImage(targetImage, scrollX + x, scrollY + y, 40);
			g.setStrokeStyle(0);
		}
		g.setColor(0xff0000);
		int x = mapState.getX() * getViewWidth() / scale;
		int y = mapState.getY() * getViewHeight() / scale;
		int rangeW = rangeImage.getWidth();
		int rangeH = rangeImage.getHeight();
		// The facing direction picks the value passed to drawImageRegion; any direction other than
		// 0 to 3 draws no range image, but the label is still drawn.
		if (mapState.getDirection() == 1) {
			ImageManager.drawImageRegion(rangeImage, g, scrollX + x - rangeW / 2, scrollY + y - rangeH / 2, 5);
		} else if (mapState.getDirection() == 0) {
			ImageManager.drawImageRegion(rangeImage, g, scrollX + x - rangeW / 2, scrollY + y - rangeH / 2, 6);
		} else if (mapState.getDirection() == 2) {
			ImageManager.drawImageRegion(rangeImage, g, scrollX + x - rangeW / 2, scrollY + y - rangeH / 2, 2);
		} else if (mapState.getDirection() == 3) {
			ImageManager.drawImageRegion(rangeImage, g, scrollX + x - rangeW / 2, scrollY + y - rangeH / 2, 0);
		}
		TileRenderer.drawOutlinedText(g, mapState.getLabel(), 0, 0x00ff00, scrollX + x, scrollY + y - rangeImage.getHeight() / 2, 33);
		// Restored before the cursor so the cursor and the coordinate text are not clipped to the
		// map view.
		g.setClip(cx, cy, cw, ch);
		// animFrame cycles 0 to 4: values 0 to 2 show the left half of the cursor image and 3 to 4
		// the right half, so the image must hold two frames side by side.
		if (animFrame > 4) {
			animFrame = 0;
		}
		int frameWidth = cursorImage.getWidth() >> 1;
		int frameHeight = cursorImage.getHeight();
		ImageManager.drawImageClipped(cursorImage, g, (animFrame > 2 ? 1 : 0) * frameWidth, 0, frameWidth, frameHeight, cursorX - frameWidth / 2, cursorY - frameHeight / 2);
		animFrame ++;
		g.setColor(0);
		// The cursor is mapped back as in getCursorMapX and then divided by mapData.getWidth(), or
		// getHeight() on the next line.
		TileRenderer.drawOutlinedText(g, "X：" + ((cursorX - scrollX) * scale / getViewWidth() / mapData.getWidth()), 0, 16777215, getViewWidth() - 2 - (Fonts.charWidth << 2), 2, 20);
		TileRenderer.drawOutlinedText(g, "Y：" + ((cursorY - scrollY) * scale / getViewHeight() / mapData.getHeight()), 0, 16777215, getViewWidth() - 2 - (Fonts.charWidth << 2), Fonts.lineHeight + 4, 20);
	}
	
	public final int getCursorMapX() {
		// Inverse of the drawing scale: with cursorX 80, scrollX -40, view width 160 and scale
		// 1000, the result is 120 * 1000 / 160 = 750.
		return (cursorX - scrollX) * scale / getViewWidth();
	}
	
	public final int getCursorMapY() {
		return (cursorY - scrollY) * scale / getViewHeight();
	}
	
	public final boolean canFocus() {
		return true;
	}
	
	// moves the cursor by 16 pixels, scrolling the map once it reaches the view's edge
	protected final boolean handleKey(long keys, int pressedBits) {
		// Only the upper 32 bits of keys are tested; every action needs them to be nonzero.
		int bits = (int) (keys >>> 32);
		// Code 1 moves up. The cursor stays at least 4 pixels inside the edge, and at the edge the
		// map scrolls 16 pixels instead, never past scrollY 0.
		if (pressedBits == 1) {
			if (bits != 0) {
				if (cursorY - 16 > 4) {
					cursorY -= 16;
				} else {
					if (scrollY < -16) {
						scrollY += 16;
					} else {
						scrollY = 0;
					}
					cursorY = 4;
				}
			}
		} else if (pressedBits == 6) {
			if (bits != 0) {
				if (cursorY + 16 < getViewHeight() - 4) {
					cursorY += 16;
				} else {
					// The scroll limit is the scroll area minus the view; with an area 320 high
					// and a view 120 high, scrollY stops at -200.
					if (scrollBar.getHeight() - getViewHeight() - 16 > -scrollY) {
						scrollY -= 16;
					} else {
						scrollY = -(scrollBar.getHeight() - getViewHeight());
					}
					cursorY = getViewHeight() - 4;
				}
			}
		} else if (pressedBits == 2) {
			if (bits != 0) {
				if (cursorX - 16 > 4) {
					cursorX -= 16;
				} else {
					if (scrollX < -16) {
						scrollX += 16;
					} else {
						scrollX = 0;
					}
					cursorX = 4;
				}
			}
		} else if (pressedBits == 5) {
			if (bits != 0) {
				if (cursorX + 16 < getViewWidth() - 4) {
					cursorX += 16;
				} else {
					if (scrollBar.getWidth() - getViewWidth() - 16 > -scrollX) {
						scrollX -= 16;
					} else {
						scrollX = -(scrollBar.getWidth() - getViewWidth());
					}
					cursorX = getViewWidth() - 4;
				}
			}
		} else if ((pressedBits == 8 || pressedBits == 9) && bits != 0) {
			// Without a move path the listener is told to act on the cursor point; with one, the
			// current movement is stopped.
			if (mapState.getMovePath() == null) {
				if (listener != null) {
					listener.handleEvent(this);
				}
			} else {
				mapState.stopAndNotifyAll();
			}
		}
		// Every key is reported as handled.
		return true;
	}
	
	private static boolean rectContains(int vx, int vy, int vw, int vh, int cx, int cy, int cw, int ch) {
		// True when the second rectangle lies wholly inside the first, touching edges included.
		if (vx <= cx && vy <= cy && vx + vw >= cx + cw && vy + vh >= cy + ch) {
			return true;
		}
		return false;
	}

	// centres the view on the player along the longer map side, kept inside the map
	private void clampCamera() {
		// Only the longer axis is re-centred; the shorter one already fits the view. Example: map
		// 2000x1000, scale 1000, view width 160, player x 1900 gives 304 - 80 = 224; 224 + 160
		// passes 320, so it becomes 160, stored as -160.
		if (mapWidth > mapHeight) {
			scrollX = mapState.getX() * getViewWidth() / scale - getViewWidth() / 2;
			if (scrollX + getViewWidth() > mapWidth * getViewWidth() / scale) {
				scrollX = mapWidth * getViewWidth() / scale - getViewWidth();
			} else if (scrollX < 0) {
				scrollX = 0;
			}
			scrollX = -scrollX;
		} else {
			scrollY = mapState.getY() * getViewHeight() / scale - getViewHeight() / 2;
			if (scrollY + getViewHeight() > mapHeight * getViewHeight() / scale) {
				scrollY = mapHeight * getViewHeight() / scale - getViewHeight();
			} else if (scrollY < 0) {
				scrollY = 0;
			}
			scrollY = -scrollY;
		}
	}
	private int mapWidth = 0;
	private int mapHeight = 0;
	private ClickListener listener;
	private Image cursorImage = null;
	private Image moveImage = null;
	private Image targetImage = null;
	private Image npcImage = null;
	private Image rangeImage = null;// 移动方向图片
	private int animFrame;
}
