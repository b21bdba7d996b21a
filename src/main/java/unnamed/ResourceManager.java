/*
 * Shared store of the UI's nine-patch frames and text layouts, reached through getInstance. init
 * must run first: it builds the frames from the given images, then fills four GridSets from common
 * defaults and adjusts each set by its index. The getters index these tables by set c, row ir and
 * state, and getColor reads the array handed to setColors.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ResourceManager {
	
	public final NinePatchFrame getPlainTile() {
		return plainTile;
	}
	
	public final TextLayout getAccentColor() {
		return cyanColor;
	}
	
	/**
	 * Valid indexes are c 0 to 3, ir 0 to 1 and state 0 to 3; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final NinePatchFrame getTile(int c, int ir, int state) {
		NinePatchFrame f = tileSets[c].lanes[ir][state];
		return f;
	}
	
	public final NinePatchFrame getBorderTile(int c, int idx) {
		// cells holds two entries, so idx is 0 or 1.
		return tileSets[c].cells[idx];
	}
	
	public final TextLayout getTextColor(int c, int ir, int state) {
		// rows is 3 by 2, so ir runs 0 to 2 and state 0 to 1.
		return tileSets[c].rows[ir][state];
	}
	
	public final TextLayout getHighlightColor(int c, int ir, int state) {
		// slots is 2 by 4, so ir runs 0 to 1 and state 0 to 3.
		return tileSets[c].slots[ir][state];
	}
	
	public final TextLayout getColor(int id) {
		// colors stays null until setColors is called, so calling this earlier throws
		// NullPointerException.
		return colors[id];
	}
	
	public final void setColors(TextLayout[] colors) {
		this.colors = colors;
	}
	private ResourceManager() {}
	
	public static ResourceManager getInstance() {
		// Returns null until init has run.
		return Rm;
	}

	// builds the shared instance; the source images are released once the frames are made
	public static void init(Image[][] tileFrames, Image[][] plainFrames) {
		// Each call replaces the shared instance with a new one.
		Rm = new ResourceManager();
		ResourceManager rm = Rm;
		rm.tileImages = tileFrames;
		rm.overlayImages = plainFrames;
		// tileFrames needs at least four rows and plainFrames at least one.
		rm.grassTile = new NinePatchFrame(rm.tileImages[0], new int[]{0xf7d781}, 0);
		rm.forestTile = new NinePatchFrame(rm.tileImages[1], new int[]{0xaa9d8f}, 0);
		rm.hillTile = new NinePatchFrame(rm.tileImages[2], new int[]{0}, 1);
		rm.waterTile = new NinePatchFrame(rm.tileImages[3], new int[]{0x240902}, 2);
		rm.emptyTile = new NinePatchFrame(null, null, 0);
		rm.plainTile = new NinePatchFrame(rm.overlayImages[0], null, 0);
		rm.roadTile = new NinePatchFrame(new int[]{0x54616f});
		rm.fogTile = new NinePatchFrame(new int[]{0xa96210});
		rm.blackTile = new NinePatchFrame(new int[]{0});
		rm.shadowTile = new NinePatchFrame(new int[]{0});
		// Every set starts from the same frame and layout objects, so those objects are shared
		// between sets.
		for (int i = 0; i < rm.tileSets.length; ++i) {
			rm.tileSets[i] = new GridSet();
			rm.tileSets[i].cells = new NinePatchFrame[2];
			rm.tileSets[i].lanes = new NinePatchFrame[2][4];
			rm.tileSets[i].lanes[0][0] = rm.emptyTile;
			rm.tileSets[i].lanes[0][1] = rm.plainTile;
			rm.tileSets[i].lanes[0][2] = rm.plainTile;
			rm.tileSets[i].lanes[0][3] = rm.emptyTile;
			rm.tileSets[i].lanes[1][0] = rm.roadTile;
			rm.tileSets[i].lanes[1][1] = rm.fogTile;
			rm.tileSets[i].lanes[1][2] = rm.blackTile;
			rm.tileSets[i].lanes[1][3] = rm.shadowTile;
			// rows and slots are new arrays for each set, so the per-index edits below change only
			// that set.
			rm.tileSets[i].rows = new TextLayout[][]{{rm.lightBrownColor, rm.grayColor}, {rm.paleColor, rm.whiteColor}, {rm.blackColor, rm.greenColor}};
			rm.tileSets[i].slots = new TextLayout[][]{{rm.paleBlueColor, rm.cyanColor, rm.cyanColor, rm.paleBlueColor}, {rm.paleBlueColor, rm.cyanColor, rm.cyanColor, rm.paleBlueColor}};
			// Sets 0 and 1 get grass or forest cells and black or white text; sets 2 and 3 get
			// hill or water cells and swap road for fog in lane 1, slot 0.
			switch (i) {
				default:
					continue;
				case 0:
					rm.tileSets[i].cells[0] = rm.grassTile;
					rm.tileSets[i].cells[1] = rm.grassTile;
					rm.tileSets[i].rows[0][0] = rm.blackColor;
					rm.tileSets[i].rows[0][1] = rm.blackColor;
					rm.tileSets[i].slots[0][0] = rm.blackColor;
					rm.tileSets[i].slots[0][1] = rm.blackColor;
					rm.tileSets[i].slots[0][2] = rm.blackColor;
					rm.tileSets[i].slots[0][3] = rm.blackColor;
					continue;
				case 1:
					rm.tileSets[i].cells[0] = rm.forestTile;
					rm.tileSets[i].cells[1] = rm.forestTile;
					rm.tileSets[i].rows[1][0] = rm.blackColor;
					rm.tileSets[i].rows[1][1] = rm.whiteColor;
					rm.tileSets[i].rows[2][0] = rm.greenColor;
					rm.tileSets[i].slots[0][0] = rm.blackColor;
					rm.tileSets[i].slots[0][1] = rm.whiteColor;
					rm.tileSets[i].slots[0][2] = rm.whiteColor;
					rm.tileSets[i].slots[0][3] = rm.whiteColor;
					continue;
				case 2:
					rm.tileSets[i].cells[0] = rm.hillTile;
					rm.tileSets[i].cells[1] = rm.hillTile;
					rm.tileSets[i].lanes[1][0] = rm.fogTile;
					continue;
				case 3:
					rm.tileSets[i].cells[0] = rm.waterTile;
					rm.tileSets[i].cells[1] = rm.waterTile;
					rm.tileSets[i].lanes[1][0] = rm.fogTile;
					continue;
			}
		}
		// After this the manager keeps no reference to the source arrays.
		Rm.tileImages = null;
		Rm.overlayImages = null;
	}

	/**
	 * These layouts are built when the constructor runs, so they already exist when init fills the
	 * rows and slots tables.
	 */
	private TextLayout lightBrownColor = new TextLayout(0xdac7b6, 0, 8, 0);
	private TextLayout grayColor = new TextLayout(0x888888, 0, 8, 0);
	private TextLayout blackColor = new TextLayout(0x000000, 0, 8, 0);
	private TextLayout paleColor = new TextLayout(0xde9d89, 0, 8, 0);
	private TextLayout whiteColor = new TextLayout(0xffffff, 0, 8, 0);
	private TextLayout greenColor = new TextLayout(0x960000, 0, 8, 0);
	private TextLayout cyanColor = new TextLayout(0xfeffff, 0, 8, 0);
	private TextLayout paleBlueColor = new TextLayout(0xe0935f, 0, 8, 0);
	/**
	 * Starts as the light-brown layout; it is public and can be reassigned.
	 */
	public TextLayout defaultColor = lightBrownColor;
	private TextLayout[] colors;
	/**
	 * A fixed set of four, matching the cases in init.
	 */
	private GridSet[] tileSets = new GridSet[4];
	private NinePatchFrame emptyTile;
	private NinePatchFrame plainTile;
	private NinePatchFrame roadTile;
	private NinePatchFrame fogTile;
	private NinePatchFrame blackTile;
	private NinePatchFrame shadowTile;
	private NinePatchFrame grassTile;
	private NinePatchFrame forestTile;
	private NinePatchFrame hillTile;
	private NinePatchFrame waterTile;
	private Image[][] tileImages = null;
	private Image[][] overlayImages = null;
	private static ResourceManager Rm;
}
