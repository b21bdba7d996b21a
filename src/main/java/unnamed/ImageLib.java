/*
 * Holds the game's UI images as static fields and loads them. load() runs in numbered stages:
 * first glyph strips and window and button skin pieces, which go to ResourceManager.init and,
 * wrapped as TextLayouts, to setColors; then the plain UI images. initialized becomes true once
 * the text layouts are installed, and fullyLoaded only after every stage succeeds. getFaceImage
 * loads portrait, head, equipment and puding images on demand from the id tables and keeps each
 * one in cache, keyed by id. drawSelectionFrame draws with selectionImage, so it needs load() to
 * have reached stage 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片资源管理器。
 */
public final class ImageLib {
	
    /**
     * Maps an id from the tables below to the image getFaceImage loaded for it, so each file is
     * read once per id.
     */
    private static LongHashMap cache = new LongHashMap();
    
    
    /**
     * Draws a 16 by 16 frame centred on (xMin, yMin): a 1 px outer line and a 2 px inner band on
     * each side, each cut short at both ends by the corner image's size so that the four corner
     * pieces fill the gaps.
     */
    public static void drawSelectionFrame(Graphics g, int xMin, int yMin) {
        final int SELECTION_WIDTH = 16;
        final int SELECTION_HEIGHT = 16;
        xMin -= 8;
        yMin -= 8;
        // The corner image must be at most 8 px on each side, or the edge lengths below turn
        // negative; with a 4 by 4 corner, each edge is 8 px long and starts 4 px in.
        int offsetX = selectionImage.getWidth();
        int offsetY = selectionImage.getHeight();
        
    	g.setColor(0x7C5B02);
    	g.fillRect(xMin + offsetX, yMin, SELECTION_WIDTH - (offsetX << 1), 1);
    	g.fillRect(xMin + offsetX, yMin + SELECTION_WIDTH - 1, SELECTION_WIDTH - (offsetX << 1), 1);
    	g.fillRect(xMin, yMin + offsetY, 1, SELECTION_HEIGHT - (offsetY << 1));
    	g.fillRect(xMin + SELECTION_WIDTH - 1, yMin + offsetY, 1, SELECTION_HEIGHT - (offsetY << 1));
    	
    	g.setColor(0xFE9E00);
    	// The inner band starts 1 px inside the outer line and is 2 px thick.
    	g.fillRect(xMin + offsetX, yMin + 1, SELECTION_WIDTH - offsetX - offsetX, 2);
    	g.fillRect(xMin + offsetX, yMin + SELECTION_WIDTH - 3, SELECTION_WIDTH - offsetX - offsetX, 2);
    	g.fillRect(xMin + 1, yMin + offsetY, 2, SELECTION_HEIGHT - offsetY - offsetY);
    	g.fillRect(xMin + SELECTION_WIDTH - 3, yMin + offsetY, 2, SELECTION_HEIGHT - offsetY - offsetY);
    	
    	// corner pieces, drawn with different transforms
    	ImageManager.drawImageRegion(selectionImage, g, xMin, yMin, 0);
    	// Right-hand corners sit offsetX in from the right edge and bottom ones offsetY up from
    	// the bottom, so each corner image stays inside the 16 px square.
    	ImageManager.drawImageRegion(selectionImage, g, xMin + SELECTION_WIDTH - offsetX, yMin, 2);
    	ImageManager.drawImageRegion(selectionImage, g, xMin, yMin + SELECTION_HEIGHT - offsetY, 1);
    	ImageManager.drawImageRegion(selectionImage, g, xMin + SELECTION_WIDTH - offsetX, yMin + SELECTION_HEIGHT - offsetY, 3);
        
    }

    // 各种图片
    public static Image jumpLrImage = null;
	public static Image jumpUdImage = null; 
	public static Image jump45Image = null; 
	
	public static Image teamLrImage = null;
	public static Image teamUdImage = null;
	public static Image team45Image = null;
	public static Image mapTeamImage = null;
	
	public static Image slider = null;
	
	public static Image puding0Image = null;
	public static Image puding1Image = null; 
	public static Image puding3Image = null; 
	public static Image puding4Image = null;
	public static Image winSkinImage = null; 
	public static Image puding5Image = null; 
	public static Image puding6Image = null; 
	public static Image enemyImage = null; 
    public static Image pageDownImage = null;
    private static Image pageDownNumImage = null;
    private static Image selectionImage = null; 
    public static Image arrowImage = null;

    public static Image moneyImage = null;
    public static Image rmbImage = null;
    private static Image moneyNumImage = null;
    public static Image guideImage;

    public static Image warImage;
    public static Image emailImage;
    
    public static Image levelNumImage = null;
    public static Image shortCutsNumImage = null;
    private static Image qualityNumImage;
    
    // 各种ID
    public static long[] faceIds = new long[]{
    		0x0, 0x1, 0x2, 0x3, 0x4, 
    		0x5, 0x6, 0x7, 0x8, 0x9,
    		0xa, 0xb, 0xc, 0xd, 0xe, 
    		0xf, 0x10, 0x11, 0x12, 0x13,
    		0x14, 0x15, 0x16, 0x17, 0x18, 
    		0x19, 0x1a, 0x1b, 0x1c, 0x1d,
    		0x1e, 0x1f, 0x20, 0x21, 0x22,
    		0x23, 0x24, 0x25, 0x26, 0x27,
    		0x28, 0x29
    		};// 人头像
    
    /**
     * Two rows of five ids; headIds[row][col] pairs with headImages[row][col].
     */
    public static long[][] headIds = new long[][]{
    		new long[]{0x64,0x65,0x66,0x67, 0x68},
    		new long[]{0xc8, 0xc9, 0xca, 0xcb, 0xcc}
    		};
    
   /**
    * Nine ids, each paired by index with a cell of equipImages.
    */
   public static long[] equipIds = new long[]{
    		0x12c, 0x12d, 0x12e, 0x12f, 0x130, 
    		0x131, 0x132, 0x133, 0x134
    		};// 装备 ID
   
   /**
    * Images for these ids are kept only in the cache, not in an array.
    */
   public static long[] pudingIds = new long[]{
	    	0x190,  0x191, 0x192, 0x193, 0x194,
	    	0x195, 0x196, 0x197, 0x198
	    	};
    // 各种Image对象 //

    private static Image[] faceImages = new Image[faceIds.length];
    /**
     * Sized to match headIds and equipIds; getFaceImage fills a cell only when its id is first
     * asked for.
     */
    private static Image[][] headImages = new Image[2][5];
    private static Image[] equipImages = new Image[9];

    public static Image triangleImage = null;
    
    //small number images
    private static Image smallBlueNumImage = null;
    private static Image smallGreenNumImage = null;
    private static Image smallRedNumImage = null;
    private static Image smallYellowNumImage = null;
    private static Image bigRedNumImage = null;
    private static Image bigGreenNumImage = null;
    private static Image bigYellowNumImage = null;
    
    /**
     * Two rows of six icons filled by load(); each row-1 file name is its row-0 name with a 2
     * added.
     */
    public static Image[][] itemIcons;
    
    public static Image jingyanImage = null;
    
    public static Image translucenceBlueImage = null;
    public static Image translucenceRedImage = null;
    public static Image hpImage = null;
    /**
     * load() fills each cell from /cloudN.png at the resource root, where N is the index.
     */
    public static Image[] cloudImages = new Image[3];
    
    public static Image buttonImages[] = new Image[2];
    
    public static Image itemBackImage = null;
    
    /**
     * Set by load() once ResourceManager has its text layouts; it stays false if load fails before
     * that.
     */
    public static boolean initialized = false;
    
    /**
     * Set by load() only after every image has loaded and start3 has returned.
     */
    public static boolean fullyLoaded = false;
    
    public static void load() {
    	initialized = false;
    	fullyLoaded = false;
    	
    	// Records the last stage reached, so the error log shows where loading stopped.
    	int code = 0;
    	try{
    		// winSkinImage is loaded first because stage 2 reuses it in the skin grid.
    		winSkinImage = ImageManager.loadImage("/ui/win_skin_2_9.png");
    		moneyNumImage = ImageManager.loadImage("/ui/moneynum.png");
    		qualityNumImage = ImageManager.loadImage("/ui/quality_num.png");
    		smallBlueNumImage = ImageManager.loadImage("/ui/smallnumberblue.png");
    		smallGreenNumImage = ImageManager.loadImage("/ui/smallnumbergreen.png");
    		smallRedNumImage = ImageManager.loadImage("/ui/smallnumberred.png");
    		smallYellowNumImage = ImageManager.loadImage("/ui/smallnumberyellow.png");
    		bigRedNumImage = ImageManager.loadImage("/ui/bignumberred.png");
    		bigGreenNumImage = ImageManager.loadImage("/ui/bignumbergreen.png");
    		bigYellowNumImage = ImageManager.loadImage("/ui/bignumberyellow.png");
    		shortCutsNumImage = ImageManager.loadImage("/ui/shortCutsNum.png");
    	
    		
			code = 1;
	    	// Only a few cells of this 4 by 11 grid are filled and the rest stay null; the loop
	    	// loads cells [0][0] to [1][1] from files named by row, then column.
	    	Image[][] imgWinSkin = new Image[4][11];
	    	for(int i = 0; i < 2; ++i) {
	    		for(int j = 0; j < 2; ++j)
	    			imgWinSkin[i][j] = ImageManager.loadImage("/ui/win_skin_" + i + "_" + j + ".png");
	    	}
	    		
			code = 2;
	    	// Several cells share one image: [2][0], [2][4], [3][0] and [3][4] all hold
	    	// win_skin_2_0; [2][6] and [3][6] hold win_skin_2_6; and [2][9] and [3][9] hold
	    	// winSkinImage.
	    	imgWinSkin[2][0] = imgWinSkin[2][4] = ImageManager.loadImage("/ui/win_skin_2_0.png");
	    	imgWinSkin[2][6] = imgWinSkin[3][6] = ImageManager.loadImage("/ui/win_skin_2_6.png");
	    	imgWinSkin[3][0] = imgWinSkin[2][4];
	    	imgWinSkin[3][4] = imgWinSkin[2][4];
	    	imgWinSkin[2][9] = imgWinSkin[3][9] = winSkinImage;
	    		
			code = 3;
	    	// Only cell [0][1] of the button skin grid is loaded.
	    	Image[][] imgButSkin = new Image[1][9];
	    	imgButSkin[0][1] = ImageManager.loadImage("/ui/but_skin_0_1.png");
	    	
	    	// init receives both grids before getInstance is used at stage 5.
	    	ResourceManager.init(imgWinSkin, imgButSkin);
			code = 4;
	    	// Each TextLayout pairs a glyph strip with the characters it holds, in strip order;
	    	// the money strip holds these 16 characters.
	    	char[] charSet = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	    			'(', ')', '/', ':', '%', ','
	    	};
	    	TextLayout l1 = new TextLayout(moneyNumImage, charSet);
	    	
	    	System.out.println("imgMoneyNum = " + moneyNumImage.getWidth());
	    	
	    	// l1s is the same object as l1, so that layout appears at both index 1 and index 2 of
	    	// the array passed to setColors.
	    	TextLayout l1s = l1;
	    	charSet = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	    			'/', ','
	    	};
	    	TextLayout l1q = new TextLayout(qualityNumImage, charSet);
	    	// The coloured number strips and the shortcut strip hold digits only.
	    	charSet = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	    	TextLayout l2 = new TextLayout(smallBlueNumImage, charSet);
	    	TextLayout l3 = new TextLayout(smallGreenNumImage, charSet);
	    	TextLayout l4 = new TextLayout(smallRedNumImage, charSet);
	    	TextLayout l5 = new TextLayout(smallYellowNumImage, charSet);
	    	TextLayout l6 = new TextLayout(bigRedNumImage, charSet);
	    	TextLayout l7 = new TextLayout(bigGreenNumImage, charSet);
	    	TextLayout l8 = new TextLayout(bigYellowNumImage, charSet);
	    	TextLayout l9 = new TextLayout(shortCutsNumImage, charSet);
	    	
	    	charSet = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '(', ')', '/', ':'};
	    	pageDownNumImage = ImageManager.loadImage("/ui/pagedownnum.png");
	    	TextLayout l10 = new TextLayout(pageDownNumImage, charSet);
	    	
	    	
	    	code = 5;
	    	ResourceManager fs = ResourceManager.getInstance();
			// The position of each layout in this array is what ResourceManager receives, with the
			// page-number layout at index 0.
			fs.setColors(new TextLayout[] {l10, l1, l1s, l1q,
					l2, l3, l4, l5,
	    			l6, l7, l8, l9
	    	});
			// Set before the remaining images load, so a failure from stage 6 on leaves
			// initialized true and fullyLoaded false; a failure on hp.png, for example, is logged
			// as ImageLib.load:6.
			initialized = true;
			
	        code = 6;
	        hpImage = ImageManager.loadImage("/ui/hp.png");
	        selectionImage = ImageManager.loadImage("/ui/selection.png");
	        puding4Image = ImageManager.loadImage("/ui/puding_4.png");
 	        // autoIcon and shadowImage are declared at the end of the class.
 	        autoIcon = ImageManager.loadImage("/ui/auto.png");
	        shadowImage = ImageManager.loadImage("/ui/shadow.png");
	        mapTeamImage = ImageManager.loadImage("/ui/map_team.png");
	        slider = ImageManager.loadImage("/ui/sl.png");
	        itemIcons = new Image[2][4 + 2];
	        itemIcons[0][0] = ImageManager.loadImage("/ui/i1.png");
	        itemIcons[0][1] = ImageManager.loadImage("/ui/q1.png");
	        itemIcons[0][2] = ImageManager.loadImage("/ui/i2.png");
	        itemIcons[0][3] = ImageManager.loadImage("/ui/q2.png");
	        itemIcons[0][4] = ImageManager.loadImage("/ui/r1.png");
	        itemIcons[0][5] = ImageManager.loadImage("/ui/r2.png");
	        itemIcons[1][0] = ImageManager.loadImage("/ui/i12.png");
	        itemIcons[1][1] = ImageManager.loadImage("/ui/q12.png");
	        itemIcons[1][2] = ImageManager.loadImage("/ui/i22.png");
	        itemIcons[1][3] = ImageManager.loadImage("/ui/q22.png");
	        itemIcons[1][4] = ImageManager.loadImage("/ui/r12.png");
	        itemIcons[1][5] = ImageManager.loadImage("/ui/r22.png");
	        
	        code = 7;
	        jumpLrImage = ImageManager.loadImage("/ui/jump_lr.png");
	        jumpUdImage = ImageManager.loadImage("/ui/jump_ud.png");
	        jump45Image = ImageManager.loadImage("/ui/jump_45.png");
	        teamLrImage = ImageManager.loadImage("/ui/team_lr.png");
	        teamUdImage = ImageManager.loadImage("/ui/team_ud.png");
	        team45Image = ImageManager.loadImage("/ui/team_45.png");
	        puding0Image = ImageManager.loadImage("/ui/puding_0.png");
	        puding1Image = ImageManager.loadImage("/ui/puding_1.png");
	        puding3Image = ImageManager.loadImage("/ui/puding_3.png");          
	        levelNumImage = ImageManager.loadImage("/ui/levelNum.png");
	        puding5Image = ImageManager.loadImage("/ui/puding_5.png");
	        puding6Image = ImageManager.loadImage("/ui/puding_6.png");
	        enemyImage = ImageManager.loadImage("/ui/enemy.png");

	        
	        code = 8;
	        triangleImage = ImageManager.loadImage("/ui/triangle.png");
	        pageDownImage = ImageManager.loadImage("/ui/pagedown.png");
	        moneyImage = ImageManager.loadImage("/ui/money.png");
	        rmbImage = ImageManager.loadImage("/ui/rmb.png");
	        arrowImage = ImageManager.loadImage("/ui/shortcutArrow.png");
	        guideImage = ImageManager.loadImage("/ui/guide3.png");
	        warImage = ImageManager.loadImage("/ui/war.png");
	        emailImage = ImageManager.loadImage("/ui/email.png");
	        itemBackImage = ImageManager.loadImage("/ui/itemback.png");
	        
	        translucenceBlueImage = ImageManager.loadImage("/ui/translucence_b.png");
	        translucenceRedImage = ImageManager.loadImage("/ui/translucence_r.png");
	        jingyanImage = ImageManager.loadImage("/ui/jingyan.png");
	        for (int i = 0; i < cloudImages.length; i++) {
		        cloudImages[i] = ImageManager.loadImage("/cloud" + i  + ".png");
	        }
	        code = 91;
	        ImageManager.INSTANCE.start3();
	        fullyLoaded = true;
			return;
		}catch(Throwable e) {
			// Any Throwable ends loading: the stack trace is printed, the stage number is logged
			// through Clock.logError, and the method returns normally, keeping the images loaded
			// so far.
			e.printStackTrace();
			Clock.logError(e, "ImageLib.load:" + code);
			return;
		}
    }
    
    /**
     * 根据给定的ID返回图片
     */
    public static Image getFaceImage(long id) {
    	// A cached image is returned at once; the tables are searched only on a miss.
    	if (cache.get(id) != null) {
    		return (Image)cache.get(id);
    	}
    	
    	for (int i = 0; i < faceIds.length; i++) {
    		// Indexes below 10 are zero-padded in the file name: id 0x3 loads /ui/face03.png,
    		// while id 0x1a, at index 26, loads /ui/face26.png.
    		if (i < 10) {
    			if (faceIds[i] == id) {
    				faceImages[i] = ImageManager.loadImage("/ui/face0" + i + ".png");
    				cache.put(faceIds[i], faceImages[i]);
    				return faceImages[i];
    			}
    		}
    		else if (faceIds[i] == id) {
				faceImages[i] = ImageManager.loadImage("/ui/face" + i + ".png");
				cache.put(faceIds[i], faceImages[i]);
				return faceImages[i];
			}
		}
    	for (int i = 0; i < 5; i++) {
	    	for (int j = 0; j < 2; j++) {
				// File names put the column before the row: id 0xca is headIds[1][2] and loads
				// /ui/head_2_1.png.
				if (headIds[j][i] == id) {
					headImages[j][i]  = ImageManager.loadImage("/ui/head_" + i + "_" + j + ".png");
    				cache.put(headIds[j][i], headImages[j][i]);
    				return headImages[j][i];
				}
			}
    	}
    	for (int i = 0; i < 9; i++) {
			// For example, id 0x12e sits at index 2 and loads /ui/equip2.png.
			if (equipIds[i] == id) {
				equipImages[i] = ImageManager.loadImage("/ui/equip" + i + ".png");
				cache.put(equipIds[i], equipImages[i]);
				return equipImages[i];
			}
		}
    	
    	for (int i = 0; i < pudingIds.length; i++) {
			if (pudingIds[i] == id) {
	        	// The index is appended after puding_2, so id 0x192, at index 2, loads
	        	// /ui/puding_22.png.
	        	Image pudingImage = ImageManager.loadImage("/ui/puding_2" + i + ".png");
				cache.put(pudingIds[i], pudingImage);
				return pudingImage;
			}
		}

    	// Reached only when no table lists the id, so this returns what the cache holds for it,
    	// which the check at the top found to be null.
    	return (Image)cache.get(id);
    }
    public static Image autoIcon;
	public static Image shadowImage;
}
