/*
 * Renders a scrolling tile map and its objects through an lcdui Graphics, keeping a wrapping
 * off-screen back buffer so that only tiles newly scrolled into view are redrawn. setViewport must
 * run before loadMap, which reads the map, sets the map's pixel size and creates or clears the
 * buffers. moveViewTo, centerViewOn and resizeViewport then change the scroll offset, which is
 * stored negated in viewport[6] and [7]. Each paint collects the objects overlapping the buffer or
 * the view, has drawTiles refresh the back buffer and copy it to the screen, then paints the
 * ground queue and hands over to paintSky. Layers with a negative type have no back buffer and
 * draw every visible tile directly each frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayer implements Layer
{
    /**
     * Indices of the negated horizontal and vertical scroll offset inside viewport.
     */
    private static final int COOR_X = 6;
    private static final int COOR_Y = 7;

    private Image[]      tileImages;         //the images for the tiles
    /**
     * Indexed as [column][row]: drawTiles takes the column count from the outer length and the row
     * count from tileIndices[0].length, and reads each byte as an unsigned tile image index.
     */
    private byte[][]     tileIndices;        //the tile indices
    private AnimatedSprite[] staticObjects;      // static objects of the map
    private SpriteBase[] dynamicObjects;     // sprites of the map
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;
    private ObjectList groundList;
    private ObjectList frontList;
    private ObjectList overlayList;
    /**
     * Largest distances found over all dynamic objects' animation bounds in loadMap; each starts
     * at 0, so none is negative.
     */
    private int leftExtent;
    private int topExtent;
    private int rightExtent;
    private int bottomExtent;
    private TileBlock[] blockRenderers;

    /**
       Describes the viewport into the level.
       An array is used to allow allocations to be made in advance.
       [0], [1] - screen position, [2], [3] - width and height,
       [4], [5] - map size in pixels, [6], [7] - scroll offset.
     */
    private int[] viewport;

    /**
       The buffers for painting the current frame.
       Layers with a negative type only use the first element.
       Array elements:
       <ol>
       <li> [0] - int[], info
       <li> [1] - Image, backBuffer
       <li> [2] - Graphics, backBufferGraphics
       </ol>
       The info holds tile width and height, the cached scroll position
       and the column and row count of the back buffer.
     */
    private Object[] buffers;

    /**
     * Negative values select direct tile drawing with a one-element buffers array; zero or more
     * selects the cached back buffer.
     */
    private int layerType;

    private SceneRenderer objectRenderer;

    // Paint output lists, rebuilt every frame; capacity grows once and stays.
    private Bounded[] visibleStatics = new Bounded[32];
    /**
     * Number of used entries in visibleStatics; slots past it may still hold objects from earlier
     * frames, but paint only reads below the count.
     */
    private int visibleStaticCount;
    private Bounded[] visibleDynamics = new Bounded[32];  // single-part objects, painted into the back buffer
    /**
     * Number of used entries in visibleDynamics; the ground-queue overlap loop also stops at the
     * first null slot.
     */
    private int visibleDynamicCount;

    // Objects painted over the ground tiles and objects painted in the sky layer.
    private PaintQueue groundQueue = new PaintQueue(this);
    /**
     * Receives the player and the front-list objects that report isAirborne(); paintSky paints it
     * after the ground layer.
     */
    private PaintQueue skyQueue    = new PaintQueue(this);
    /**
     * Holds the objects painted in the current pass so that drawScreen can be called for each of
     * them after all sprites are drawn, in the same order.
     */
    private Vector     paintedObjects = new Vector();   // rebuilt each frame

    public MapLayer(int layerType, SceneRenderer sr, Image[] tiles)
    {
        this.layerType = layerType;
        objectRenderer = sr;
        // TileBlock.images is static, so every MapLayer shares the images set by the most recently
        // constructed layer.
        TileBlock.images = tiles;
    }

    /**
     * Sets the screen position and size of the viewport.
     */
    public final void setViewport(int x, int y, int w, int h)
    {
        // Allocates a fresh array, so the scroll offset and map size go back to 0; loadMap writes
        // into this array, so this call must come first.
        viewport = new int[8];
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = w;
        viewport[3] = h;
    }

    /**
     * Cleans up (deletes memory for) this layer.
     * <P>
     * After this has been called on a layer, <code>paint()</code>
     * will no longer work unless <code>loadMap()</code> is called again.
     *
     */
    public final void reset()
    {
        // Drops queued and painted objects so nothing from the old map is painted once a new map
        // is loaded.
        groundQueue.clear();
        skyQueue.clear();
        paintedObjects.removeAllElements();

        tileImages      = null;
        tileIndices      = null;
        dynamicObjects   = null;
        staticObjects     = null;
        // The collection arrays keep their grown capacity but release their references.
        for (int i = 0; i < visibleStatics.length; i++)
          visibleStatics[i] = null;
        for (int i = 0; i < visibleDynamics.length; i++)
          visibleDynamics[i] = null;

        // All three lists must have been set through their setters beforehand, or these calls
        // throw NullPointerException.
        frontList.clear();
        groundList.clear();
        overlayList.clear();

        blockRenderers = null;
        // With buffers null, paint returns at once and the next loadMap creates new buffers;
        // viewport is kept, so loadMap can follow without another setViewport.
        buffers              = null;
    }

    /**
     * Loads the tiles and objects of a map into this layer.
     */
    public final void loadMap(GameMap def, Image[] tiles)
    {
        tileImages = tiles;

        tileWidth = def.getWidth();
        tileHeight = def.getHeight();
        columns = def.getTileHeight();
        rows = def.getTileWidth();
        tileIndices = def.getTiles();
        dynamicObjects = def.getObjects();
        staticObjects = def.getTriggers();

        // Records the farthest animation bounds over all objects that have items: bottomExtent
        // takes the largest minY, topExtent the largest maxY, rightExtent the largest -minX and
        // leftExtent the largest -maxX.
        for (int i = 0; i < dynamicObjects.length; i++) {
            Animation items;
            if ((items = dynamicObjects[i].getItems()) != null) {
                if (items.minY > bottomExtent) {
                    bottomExtent = items.minY;
                }
                if ((0 - items.minX) > rightExtent) {
                    rightExtent = 0 - items.minX;
                }

                if (items.maxY  > topExtent) {
                    topExtent = items.maxY;
                }
                if ((0 - items.maxX) > leftExtent) {
                    leftExtent = 0 - items.maxX;
                }
            }
        }

        // Map size in pixels; for 16-pixel tiles and 40 columns, WIDTH is 640.
        final int WIDTH = tileWidth * columns;
        final int HEIGHT = tileHeight * rows;

        viewport[4] = WIDTH;
        viewport[5] = HEIGHT;

        // When the map is narrower than the view it is centred: a 240-pixel view over a 200-pixel
        // map gives an offset of 20; otherwise scrolling starts at the map's top-left corner.
        if (viewport[2] > WIDTH) {
            viewport[6] = (viewport[2] - WIDTH) >> 1;
        }
        else {
            viewport[6] = 0;
        }
        if (viewport[3] > HEIGHT) {
            viewport[7] = (viewport[3] - HEIGHT) >> 1;
        }
        else {
            viewport[7] = 0;
        }

        //create the buffers
        if (buffers == null) {
          // Buffers are sized only on first load; a later map reuses them, so its tile size should
          // match the first one's, and resizeViewport is the place that rebuilds them.
          buffers = createBuffers(tileWidth, tileHeight, layerType, viewport[2], viewport[3]);
        }
        // Existing buffers may hold another map's contents. Clear the buffers.
        clearBuffer(buffers);

        // The block size and renderers used by paintSky are static in TileBlock, so they are
        // shared by every layer; the values are 176 by 208 pixels.
        TileBlock.blockWidth = 16 * 11;
        TileBlock.blockHeight = 16 * 13;
        blockRenderers = new TileBlock[9];
        for (int i = 0; i < blockRenderers.length; i++)
            blockRenderers[i] = TileBlock.create();
    }

    /**
     * @return the horizontal scroll offset
     */
    public final int getScrollX()
    {
        // The stored value is the negated scroll, so a view scrolled 100 pixels right returns
        // -100.
        return viewport[COOR_X];
    }

    /**
     * @return the vertical scroll offset
     */
    public final int getScrollY()
    {
        return viewport[COOR_Y];
    }

    /**
     * Orders two objects by their getSizeW() value for painting.
     *
     * @param a first Object to be compared.
     * @param b second Object to be compared.
     * @return -1, 0 or 1.
     */
    public final int compare(Object a, Object b)
    {
        // Orders ascending by getSizeW(); for values 5 and 9 the result is -1, and equal values
        // give 0 whatever the other fields hold.
        int da;
        int db;

        da = ((Bounded)a).getSizeW();
        db = ((Bounded)b).getSizeW();

        if (da < db) {
            return -1;
        }
        if (da > db) {
            return 1;
        }
        return 0;
    }

    /**
     * Moves the viewport relative to the current scroll offset.
     */
    public final void moveViewTo(int x, int y)
    {
        // Because the stored offset is negated, subtracting it adds the current scroll: scrolled
        // to 100 (stored -100), moveViewTo(10, ...) asks clampScroll for 110.
        final int xdiff = x - viewport[COOR_X];
        final int ydiff = y - viewport[COOR_Y];

        clampScroll(viewport, xdiff, ydiff);
    }

    /**
       Center the viewport over x and y.
     */
    public final void centerViewOn(int x, int y)
    {
        // Moves the view's top-left corner half a view back from the point; with a 240-pixel view
        // and x = 500, the request is 380, which on a 1000-pixel map lies within the limit of 760
        // and is stored as -380.
        final int xcenter = x - (viewport[2] / 2);
        final int ycenter = y - (viewport[3] / 2);

        clampScroll(viewport, xcenter, ycenter);
    }

    public final void setGroundList(ObjectList groundList)
    {
        this.groundList = groundList;
    }

    public final void setFrontList(ObjectList itemList)
    {
        frontList = itemList;
    }

    public final void setOverlayList(ObjectList items)
    {
        overlayList = items;
    }

    /**
       Paints the tiles and the visible objects of this layer.
     */
    public final void paint(Graphics g)
    {
        // Nothing has been loaded yet, or reset has run.
        if (buffers == null) {
          return;
        }

        // Negating the stored offsets gives the view's left and top edges in map coordinates; the
        // next lines add the view size to get its right and bottom edges.
        final int VP_x = - viewport[COOR_X];
        final int VP_y = - viewport[COOR_Y];
        final int VP_w = viewport[2];
        final int VP_h = viewport[3];
        final int VIEW_x = VP_x;
        final int VIEW_y = VP_y;
        // the following two variables define the bottom corner of the viewport
        final int VIEW_xnext = VIEW_x + VP_w;
        final int VIEW_ynext = VIEW_y + VP_h;

        // Records the current stage so an exception logged in the outer catch names it.
        int where = 0;
        try {
            where = 10;
            // UPDATE BUFFERS
            final int[] info = (int[]) buffers[0];
            // The buffer column and row counts come from createBuffers and are 0 for negative
            // layer types.
            final int TILE_WIDTH = tileWidth;
            final int TILE_HEIGHT = tileHeight;
            final int BUFFER_COL_COUNT = info[4];
            final int BUFFER_ROW_COUNT = info[5];

            int buffer_xprev, buffer_xnext, buffer_yprev, buffer_ynext;
            // Objects are gathered against the area the back buffer covers, which can be larger
            // than the view.
            if (layerType < 0) {
                buffer_xprev = VIEW_x;
                buffer_yprev = VIEW_y;
                buffer_xnext = VIEW_xnext;
                buffer_ynext = VIEW_ynext;
            }
            else {
                // Account for integer divide to align where the first column
                // of the back paint buffer will start.
                buffer_xprev = (VIEW_x / TILE_WIDTH) * TILE_WIDTH;
                // Aligns the buffer area to a tile boundary: with 16-pixel tiles and VIEW_x = 40,
                // buffer_xprev is 32 and, for 16 buffer columns, buffer_xnext is 288.
                buffer_yprev = (VIEW_y / TILE_HEIGHT) * TILE_HEIGHT;

                buffer_xnext = buffer_xprev + TILE_WIDTH * BUFFER_COL_COUNT;
                buffer_ynext = buffer_yprev + TILE_HEIGHT * BUFFER_ROW_COUNT;

            }

            // COLLECT OBJECTS

            visibleStaticCount = 0;
            // The counts restart each frame while the arrays keep their size.
            visibleDynamicCount = 0;

            // collect items within back buffer
            for (int i = 0; staticObjects != null && i < staticObjects.length; i++) {
                // Null slots in the static object array are skipped.
                final Bounded ti;
                if ((ti = staticObjects[i]) == null) {
                    continue;
                }

                // The object's getSizeH, getMargin, getPadding and getSpacing values are passed in
                // the same positions as the area's left, top, right and bottom.
                if (AutoCombat.rectsOverlap(
                    ti.getSizeH(), ti.getMargin(), ti.getPadding(), ti.getSpacing(),
                    buffer_xprev, buffer_yprev, buffer_xnext, buffer_ynext))
                {
                    // When the array is full its capacity doubles, for example from 32 to 64, and
                    // the used entries are copied over.
                    if (visibleStaticCount == visibleStatics.length) {
                        final Bounded[] old = visibleStatics;
                        visibleStatics = new Bounded[old.length << 1];
                        System.arraycopy(old, 0, visibleStatics, 0, visibleStaticCount);
                    }
                    visibleStatics[ visibleStaticCount++ ] = ti;
                }
            }

            where = 11;
            // Dynamic objects are split by their animation: single-part objects go into the back
            // buffer list, the rest are painted each frame from the ground queue.
            for (int i = 0; dynamicObjects != null && i < dynamicObjects.length; i++) {
                final SpriteBase oi;

                if ((oi = dynamicObjects[i]) == null) {
                    continue;
                }

                if (AutoCombat.rectsOverlap(
                    oi.getSizeH(), oi.getMargin(), oi.getPadding(), oi.getSpacing(),
                    buffer_xprev, buffer_yprev, buffer_xnext, buffer_ynext))
                {
                    // Objects with no animation, or with more than one part, are queued only if
                    // they overlap the view itself, not just the buffer area.
                    if (oi.getItems() == null || oi.getItems().getPartCount() != 1) {
                        if (AutoCombat.rectsOverlap(
                            oi.getSizeH(), oi.getMargin(), oi.getPadding(), oi.getSpacing(),
                            VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext))
                        {
                            groundQueue.add(oi);
                        }
                    }
                    else {
                        if (visibleDynamicCount == visibleDynamics.length) {
                            final Bounded[] old = visibleDynamics;
                            visibleDynamics = new Bounded[old.length << 1];
                            System.arraycopy(old, 0, visibleDynamics, 0, visibleDynamicCount);
                        }

                        visibleDynamics[ visibleDynamicCount++ ] = oi;
                    }
                }
            }

            where = 12;
            MapLayer layer;
            ObjectList items;
            // The front-list pass runs only when a front list was set; the player is queued first
            // and only here.
            if ((items = frontList) != null) {
                layer = this;
                // Both the player and the combat rules come from the App singleton; the player
                // must not be null.
                final Player2 player = App.getInstance().getPlayer();
                final MapUnit activeUnit = App.getInstance().getCombatRules().getActiveUnit();
                boolean airborne = player.isAirborne();
                // Airborne objects go to the sky queue so they are painted after the ground layer.
                if (airborne) {
                    layer.skyQueue.add(player);
                } else {
                    layer.groundQueue.add(player);
                }

                // Read once before the loop; a null team means no entry is treated as a team
                // member.
                final ShortcutBar team = player.getTeam();
                ListNode node = items.first();

                // Every front-list value is cast to Player2, so the list must hold only Player2
                // objects.
                while (node != null) {
                    final Player2 oi = (Player2) node.getValue();
                    // The player is skipped because it was queued above, and entries outside the
                    // view are not queued.
                    if (oi == player || !AutoCombat.rectsOverlap(
                        oi.getSizeH(), oi.getMargin(), oi.getPadding(), oi.getSpacing(),
                        VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext))
                    {
                        node = items.next(node);
                        continue;
                    }

                    // Entries that are not the active unit, not pending exit and not on the
                    // player's team take this branch; both branches queue an entry by its
                    // isAirborne() state.
                    if (!oi.equals(activeUnit) && !oi.pendingExit &&
                        (team == null || !team.containsId(oi.getId())))
                    {
                        boolean npcAirborne = oi.isAirborne();
                        if (npcAirborne) {
                            layer.skyQueue.add(oi);
                        } else {
                            layer.groundQueue.add(oi);
                        }
                    } else {
                        boolean myAirborne = oi.isAirborne();
                        if (myAirborne) {
                            layer.skyQueue.add(oi);
                        } else {
                            layer.groundQueue.add(oi);
                        }
                    }

                    node = items.next(node);
                }
            }

            // Ground-list and overlay-list objects that overlap the view also go into the ground
            // queue.
            collectVisible(groundList, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);
            collectVisible(overlayList, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);

            // PASS 1: buffer painting
            where = 13;
            // Moves the origin to the viewport's screen position; tile coordinates from here on
            // are relative to it.
            g.translate(viewport[0], viewport[1]);
            // Negative layer types pass no objects, because they have no back buffer to paint them
            // into.
            if (layerType < 0) {
                where = 131;
                drawTiles(
                    g, viewport,
                    buffers, tileImages, tileIndices,
                    layerType,
                    null, 0,
                    null, 0,
                    null);
            } else {
                where = 132;
                drawTiles(
                    g, viewport,
                    buffers, tileImages, tileIndices,
                    layerType,
                    visibleStatics, visibleStaticCount,
                    visibleDynamics, visibleDynamicCount,
                    objectRenderer);
            }

            where = 14;
            // Adds the negated scroll, so a map point at VIEW_x lands on the viewport's left edge
            // and later objects are drawn in map coordinates.
            g.translate(viewport[COOR_X], viewport[COOR_Y]);

            // Records the stage for the log if painting the ground layer fails.
            int step = 0;
            try
            {
                // Objects
                for (int i = 0; i < visibleStaticCount; i++) {
                    // With a back buffer, single-part statics are already in it, so only
                    // multi-part ones are drawn here; negative layer types draw every collected
                    // static here.
                    if ((layerType < 0 || (visibleStatics[i] != null &&
                            visibleStatics[i].getItems() != null && visibleStatics[i].getItems().getPartCount() > 1)))
                    {
                        objectRenderer.drawTile(visibleStatics[i], g, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);
                    }
                }

                step = 1;
                // Dynamic items
                if (layerType < 0) {
                    // Without a back buffer, the single-part dynamics collected earlier have not
                    // been drawn yet, so they are drawn here.
                    for (int i = 0; i < visibleDynamicCount; i++) {
                        if (visibleDynamics[i] != null) {
                            objectRenderer.drawOverlay((SpriteBase) visibleDynamics[i], g, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);
                        }
                    }
                }

                // Paint the ground queue in order; single-part objects covering a sprite are
                // painted again over it.
                step = 2;
                int paintClipH;

                // Saved so the clip can be restored to the view after each narrowed redraw below.
                paintClipH = g.getClipHeight();

                paintedObjects.removeAllElements();

                step = 3; // start
                // Objects are taken from the ground queue until next() returns null.
                Object _oi = groundQueue.next();
                while (_oi != null) {
                    step = 3000;
                    // Kept for the drawScreen pass that follows the queue.
                    paintedObjects.addElement(_oi);

                    int i = 0;
                    SpriteBase v2;
                    v2 = (SpriteBase)_oi;

                    step = 30;
                    objectRenderer.drawSprite(v2, g, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);
                    step = 31;
                    objectRenderer.drawOverlay(v2, g, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);

                    step = 32;
                    // Compares the sprite just drawn with each single-part dynamic from the back
                    // buffer; a dynamic that passes the tests below is drawn again over the
                    // sprite.
                    while (i < visibleDynamicCount) {
                        if (visibleDynamics[i] == null) {
                            break;
                        }

                        final SpriteBase v3 = (SpriteBase) visibleDynamics[i];

                        step = 33;
                        final SpriteBase B2 = v2;
                        int a0 = B2.getSizeH();
                        int a1 = B2.getMargin();
                        int a2 = B2.getPadding();
                        int a3 = B2.getSpacing();
                        // For a Player2 with a non-negative mode, the bounds are widened by the
                        // animation the renderer returns: a0 is lowered to getPosY()+minX, a2 is
                        // raised to getPosY()+minY and a3 is raised to getSizeW()+maxY when those
                        // exceed the object's own bounds.
                        if (B2 instanceof Player2) {
                            final Player2 pl = (Player2) B2;
                            if (pl.getMode() >= 0) {
                                final Animation vp = objectRenderer.getRenderable(pl.getMode());
                                if (vp != null) {
                                    // widen the bounds by the extent of the player's current animation
                                    if (vp.minX < a0 - B2.getPosY()) {
                                        a0 = B2.getPosY() + vp.minX;
                                    }
                                    if (vp.minY > a2 - B2.getPosY()) {
                                        a2 = B2.getPosY() + vp.minY;
                                    }
                                    if (vp.maxY > a3 - B2.getSizeW()) {
                                        a3 = B2.getSizeW() + vp.maxY;
                                    }
                                }
                            }
                        }

                        final SpriteBase B3 = v3;
                        step = 34;
                        // Redraws only if the bounds overlap and the point (getPosY(), getSizeW())
                        // of the drawn sprite gives a negative AutoCombat.orientation against both
                        // lines built from v3's fields.
                        if (AutoCombat.rectsOverlap(a0, a1, a2, a3, B3.getSizeH(), B3.getMargin(), B3.getPadding(), B3.getSpacing()) &&
                            AutoCombat.orientation(B3.selectedOption, B3.offsetX, B3.stepY, B3.stepCount, B2.getPosY(), B2.getSizeW()) < 0 &&
                            AutoCombat.orientation(B3.stepY, B3.stepCount, B3.stepX, B3.offsetY, B2.getPosY(), B2.getSizeW()) < 0)
                        {
                            final int ox1 = a0;
                            final int oy1 = a1;
                            final int ox2 = a2;
                            final int oy2 = a3;
                            // The clip limits the redraw to the sprite's bounds, so only the part
                            // of v3 over the sprite is repainted.
                            g.setClip(ox1, oy1, ox2 - ox1, oy2 - oy1);
                            step = 35;
                            objectRenderer.drawOverlay(v3, g, ox1, oy1, ox2, oy2);
                            step = 36;
                            // Restores the clip to the view's width and the clip height saved
                            // before the loop.
                            g.setClip(VIEW_x, VIEW_y, VP_w, paintClipH);
                        }
                        step = 37;
                        i++;
                    }

                    _oi = groundQueue.next();
                    step = 38; // end
                }

                step = 4;
                // drawScreen runs after all sprites, so what it draws is not painted over by later
                // sprites.
                final int pC = paintedObjects.size();
                for (int i2 = 0; i2 < pC; i2++) {
                    final SpriteBase v = (SpriteBase)paintedObjects.elementAt(i2);
                    objectRenderer.drawScreen(v, g);
                }
            } catch (Throwable _t) {
                // An error here is logged with its step and painting still continues with the sky
                // layer.
                Clock.logError(_t, "paintGroundLayer:"+step);
            }

            where = 15;
            // Normal painter's algorithm for sky layer.
            paintSky(g, VIEW_x, VIEW_y, VIEW_xnext, VIEW_ynext);
            // Undoes both earlier translations so the caller's origin is unchanged.
            g.translate(-viewport[COOR_X] - viewport[0], -viewport[COOR_Y] - viewport[1]);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception from the stages is logged with the stage marker in where.
            Clock.logError(e, "Layer Paint:" + where);
        }
    }

    /**
     * The last two parameters are the right and bottom edges of the view in map coordinates.
     */
    private void paintSky(Graphics g, int xview, int yview, int xviewprev, int yviewprev)
    {
        int reset = 0;
        try {
            final Player2 pc = App.getInstance().getPlayer();

            reset = 1;
            // The block renderers are drawn only while the player is airborne; the sky queue is
            // painted in either case.
            if (pc.isAirborne()) {
                reset = 2;
                for (int i = 0; i < blockRenderers.length; i++) {
                    blockRenderers[i].setFrame((short) 1);
                }

                reset = 3;
                // Finds the range of sky blocks covering the view. The end block steps back when
                // the right edge falls exactly on a block boundary, because that edge is
                // exclusive: 352 with 176-pixel blocks gives block 1, not 2.
                int viewXBlock = xview / TileBlock.blockWidth;
                int viewXPrev = xviewprev / TileBlock.blockWidth;
                if (xviewprev % TileBlock.blockWidth == 0) {
                    viewXPrev--;
                }
                // When the view's left edge lies less than 44 pixels into a block, the block to
                // its left is included too: xview 200 is 24 pixels into block 1, so the range
                // starts at block 0.
                if (xview % TileBlock.blockWidth < 44) {
                    viewXBlock--;
                }

                int viewYBlock = yview / TileBlock.blockHeight;
                int viewYPrev = yviewprev / TileBlock.blockHeight;
                if (yviewprev % TileBlock.blockHeight == 0) {
                    viewYPrev--;
                }

                reset = 4;
                int viewXPos, viewYPos;

                // For each block position covered, every block renderer draws with the view bounds
                // and that block's map position.
                for (int i1 = viewXBlock; i1 <= viewXPrev; i1++) {
                    viewXPos = i1 * TileBlock.blockWidth;

                    for (int i2 = viewYBlock; i2 <= viewYPrev; i2++) {
                        viewYPos = i2 * TileBlock.blockHeight;


                        for (int i = 0; i < blockRenderers.length; i++) {
                            blockRenderers[i].draw(g, xview, yview, xviewprev, yviewprev,
                                                   viewXPos, viewYPos);
                        }
                    }
                }

                reset = 5;
            }
            // The list is reused from the ground pass and must be emptied before the sky objects
            // are added.
            paintedObjects.removeAllElements();

            Object _oi;
            reset = 6; // start
            // Sky objects are painted in the order the queue returns them, until next() returns
            // null.
            _oi = skyQueue.next();
            reset = 7;

            while (_oi != null) {
                paintedObjects.addElement(_oi);
                SpriteBase v2 = (SpriteBase)_oi;

                reset = 8;
                objectRenderer.drawSprite(v2, g, xview, yview, xviewprev, yviewprev);
                reset = 9;
                objectRenderer.drawOverlay(v2, g, xview, yview, xviewprev, yviewprev);
                reset = 10;
                _oi = skyQueue.next();
            }

            // draw overlays with screen metrics.
            reset = 11;
            // drawScreen runs after all sky sprites so nothing covers it.
            final int pC = paintedObjects.size();
            for (int i2 = 0; i2 < pC; i2++) {
                final SpriteBase v = (SpriteBase)paintedObjects.elementAt(i2);
                objectRenderer.drawScreen(v, g);
            }
        } catch (Throwable t) {
            // The log message carries the stage counter; the sky pass fails on its own without
            // stopping the caller.
            Clock.logError(t, "paintSkyLayer" + reset);
        }
    }

    /**
     * Adds every entry of the list that overlaps the given rectangle to the ground queue; a null
     * list adds nothing, and each value must be a Bounded.
     */
    private void collectVisible(ObjectList list, int left, int top, int right, int bottom)
    {
        if (list != null) {
            for (ListNode node = list.first();
                node != null; node = list.next(node))
            {
                final Bounded it = (Bounded) node.getValue();
                if (AutoCombat.rectsOverlap(
                    it.getSizeH(), it.getMargin(), it.getPadding(), it.getSpacing(),
                    left, top, right, bottom))
                {
                    groundQueue.add(it);
                }
            }
        }
    }

    /**
       Clamps the scroll offsets to the map bounds and stores them,
       negated, in the viewport. An axis on which the map fits into
       the viewport is left unchanged.
     */
    private static void clampScroll(int[] viewport, int xdiff, int ydiff)
    {
        // Sizes of the view and of the map in pixels, from setViewport and loadMap.
        final int WIDTH = viewport[2];
        final int HEIGHT = viewport[3];
        final int BOUNDS_WIDTH = viewport[4];
        final int BOUNDS_HEIGHT = viewport[5];

        // Only an axis on which the map is larger than the view scrolls: a 240-pixel view over a
        // 640-pixel map limits the request to 0..400, so 450 becomes 400 and is stored as -400.
        if (WIDTH < BOUNDS_WIDTH) {
            final int limit = BOUNDS_WIDTH - WIDTH;
            if (xdiff > limit) {
                xdiff = limit;
            }
            if (xdiff < 0) {
                xdiff = 0;
            }
            // Stored negated, because paint and drawTiles read the offset as a translation.
            viewport[6] = -xdiff;
        }

        // On an axis where the map fits, the centring offset set by loadMap or resizeViewport
        // stays in place.
        if (HEIGHT < BOUNDS_HEIGHT) {
            final int limit = BOUNDS_HEIGHT - HEIGHT;
            if (ydiff > limit) {
                ydiff = limit;
            }

            if (ydiff < 0) {
                ydiff = 0;
            }
            viewport[7] = -ydiff;
        }
    }

    /**
       Create the buffers for paint cache.
     */
    private static Object[] createBuffers(
        int tileWidth, int tileHeight, int layerType, int screenWidth, int screenHeight)
    {
        // The info array holds the tile size, the cached scroll position and the buffer's column
        // and row counts.
        final int[] info = new int[6];
        info[0] = tileWidth;
        info[1] = tileHeight;
        // Integer.MAX_VALUE marks a buffer that has not been painted yet; drawTiles treats it as a
        // full initial paint.
        info[2] = Integer.MAX_VALUE;
        info[3] = Integer.MAX_VALUE;

        // Negative layer types get zero buffer columns and rows, which makes drawTiles draw every
        // visible tile directly.
        if (layerType < 0) {
            info[4] = 0;
            info[5] = 0;
        }
        else {

            // Rounds the screen size up to whole tiles: 240/16 = 15 exactly, while 250/16 = 15
            // rounds up to 16.
            int w = (screenWidth / info[0]);
            int h = (screenHeight / info[1]);

            if ((w * info[0]) < screenWidth) { 
              ++w;
            }
            if ((h * info[1]) < screenHeight) {
              ++h;
            }

            // One extra column and row lets the buffer cover a view that does not start on a tile
            // boundary; a 240-pixel screen with 16-pixel tiles gets 16 columns.
            info[4] = w + 1;
            info[5] = h + 1;
        }
        final Object[] ret;
        if (layerType < 0) {
            ret = new Object[1];
            ret[0] = info;
        }
        else {
            // The back buffer holds one tile per column and row, for example 256 by 224 pixels for
            // 16 by 14 tiles of 16 pixels.
            final Image bufferImage = Image.createImage(info[4] * info[0], info[5] * info[1]);
            final Graphics g = bufferImage.getGraphics();

            //0- info, 1- image, 2- graphics
            ret = new Object[3];
            ret[0] = info;
            ret[1] = bufferImage;
            ret[2] = g;
        }
        return ret;
    }

    /**
     * Forces the next drawTiles call to repaint every tile and object by resetting the cached
     * scroll position.
     */
    private static void clearBuffer(Object[] bufferSet)
    {
        final int[] info = (int[]) bufferSet[0];
        info[2] = Integer.MAX_VALUE;
        info[3] = Integer.MAX_VALUE;

        // Only back-buffered sets have an image to fill; it is filled with black.
        if (bufferSet.length >= 2) {
            Image backBuffer = (Image) bufferSet[1];
            Graphics g = (Graphics) bufferSet[2];
            g.setColor(0x00000000);
            g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        }
    }

    /**
       Prepares the map caches for the size of the screen.
    */
    public final void resizeViewport(int width, int height, int xcenter, int ycenter) {
        // Rebuilds only when a back buffer exists and the width and height differences together
        // reach 200 pixels: a 256x224 buffer against a 240x208 request differs by 32, so nothing
        // changes, not even the view size.
        if (buffers == null || buffers.length < 2 ||
            Math.abs(((Image) buffers[1]).getWidth() - width) + 
            Math.abs(((Image) buffers[1]).getHeight() - height) < 200)
        {
            return;
        }

        // New buffers are built and cleared before the old ones are replaced, so they start with a
        // full repaint.
        final Object[] newBuffers = createBuffers(
            tileWidth, tileHeight, layerType, width, height);
        clearBuffer(newBuffers);

        // Repeats loadMap's sizing and centring for the new view size.
        final int WIDTH = tileWidth * columns;
        final int HEIGHT = tileHeight * rows;

        viewport[2] = width;
        viewport[3] = height;

        viewport[4] = WIDTH;
        viewport[5] = HEIGHT;

        if (viewport[2] > WIDTH) { // viewport width & bounds width
            viewport[6] = (viewport[2] - WIDTH) >> 1;
        }
        else {
            viewport[6] = 0;
        }
        if (viewport[3] > HEIGHT) {
            viewport[7] = (viewport[3] - HEIGHT) >> 1;
        }
        else {
            viewport[7] = 0;
        }

        // The buffers are replaced first, then centerViewOn clamps the requested centre against
        // the new view and map sizes.
        buffers = newBuffers;
        // On an axis where the map is narrower than the view, clampScroll leaves the centring
        // offset computed above unchanged.
        centerViewOn(xcenter, ycenter);
    }

    /**
     * Draws buffered objects into one rectangle of the back buffer, so that map point (viewX,
     * viewY) lands at buffer point (clipX, clipY).
     */
    private static void drawObjectsClipped(
        Graphics g, int clipX, int clipY, int clipW, int clipH,
        Bounded[] staticObjects, int staticCount,
        Bounded[] dynamicObjects, int dynamicCount,
        SceneRenderer sr,
        int viewX, int viewY)
    {
        // A zero-width or zero-height region has nothing to draw, for example the wrapped part
        // when the ring starts at slot 0.
        if (clipW == 0 || clipH == 0) {
            return;
        }

        // The clip is left set on return; callers reset it to the whole buffer after their last
        // region.
        g.setClip(clipX, clipY, clipW, clipH);
        // After this translation, objects drawn at map coordinates fall into the buffer region.
        g.translate(clipX - viewX, clipY - viewY);

        // Only single-part statics are drawn into the buffer; paint draws multi-part ones directly
        // each frame.
        for (int i = 0; i < staticCount; i++) {
            if ((staticObjects[i].getItems() != null &&
                    staticObjects[i].getItems().getPartCount() == 1))
            {
                sr.drawTile(staticObjects[i], g, viewX, viewY, viewX+clipW, viewY+clipH);
            }
        }

        // Every dynamic passed in is drawn; paint passes only the single-part ones.
        for (int i = 0; i < dynamicCount; i++) {
            sr.drawOverlay(dynamicObjects[i], g, viewX, viewY, viewX+clipW, viewY+clipH);
        }
        // Restores the translation so the next region starts from the buffer's own origin.
        g.translate(viewX - clipX, viewY - clipY);
    }

    /**
     * Updates the wrapping back buffer for the current scroll offset, repaints objects where tiles
     * changed, copies the buffer to the screen in four parts, then draws directly any visible
     * tiles the buffer cannot hold.
     */
    private static void drawTiles(
        Graphics g, int[] viewport, Object[] bufferSet, Image[] tileImages, byte[][] tileMap,
        int layerType,
        Bounded[] staticObjects, int staticCount,
        Bounded[] dynamicObjects, int dynamicCount,
        SceneRenderer sr
        )
        // tileMap - values between 0 and tiles.length-1

    {
        // Stage counter for the log if drawing fails.
        int reset = 0;
        // Without tile images nothing is drawn, including the direct fallback tiles.
        if (tileImages == null) {
            return;
        }

        try {
            reset = 1;
            // Holds the tile size, the cached scroll position and the buffer's column and row
            // counts.
            final int[] info = (int[]) bufferSet[0];

            reset = 2;
            // Negated scroll offsets; -xoff is the view's left edge in map pixels.
            final int xoff = viewport[6];
            final int yoff = viewport[7];

            reset = 3;
            // xprev and yprev start at the cached scroll position, or Integer.MAX_VALUE if the
            // buffer has never been painted.
            final int TILE_WIDTH = info[0], TILE_HEIGHT = info[1];
            int xprev = info[2], yprev = info[3];

            final int BUFFER_COL_COUNT = info[4], BUFFER_ROW_COUNT = info[5];

            final int colXBlock;
            final int rowYBlock;
            final int xprevBlock;
            final int yprevBlock;
            final int colXSec;
            final int rowYSec;

            // First and last map columns and rows touched by the view: with xoff -40, a 240-pixel
            // view and 16-pixel tiles, columns 2 to 17 are touched, 16 in all.
            colXBlock = (0-xoff) / TILE_WIDTH;
            rowYBlock = (0-yoff) / TILE_HEIGHT;
            xprevBlock = (-xoff + viewport[2] - 1) / TILE_WIDTH;
            yprevBlock = (-yoff + viewport[3] - 1) / TILE_HEIGHT;


            // These counts decide below whether the view needs more tiles than the buffer holds.
            colXSec = xprevBlock - colXBlock+1;
            rowYSec = yprevBlock - rowYBlock+1;

            reset = 4;
            // Paint the inside of the buffer just as it was defined
            if (layerType >= 0) {
                // The back buffer is a ring: slot i holds the map column whose index leaves
                // remainder i when divided by the column count, and the same holds for rows.
                reset = 5;
                final int EMPTY_COLOR = 0x00;

                // The back buffer has not been painted since it was cleared
                final boolean panInit;
                // Integer.MAX_VALUE is set by createBuffers and clearBuffer.
                if (xprev == Integer.MAX_VALUE) {
                    panInit = true;
                }
                else {
                    panInit = false;
                }
                // Only back-buffered layers reach here, so buffers has image and graphics entries.
                final Image backBufferImage = (Image) bufferSet[1];
                final Graphics gl = (Graphics) bufferSet[2];

                reset = 6;

                // Column and row counts of the map.
                final int COL_COUNT = tileMap.length, ROW_COUNT = tileMap[0].length;

                // Columns and rows of the back buffer that got new tiles and need their objects repainted
                boolean[] vrbdirty = null, hrbdirty = null;

                reset = 7;
                // Tiles are refreshed only when the scroll position differs from the cached one;
                // an unchanged view only copies the buffer.
                if (xprev != -xoff || yprev != -yoff) {
                    // Each flag marks a buffer column or row that received tiles from another map
                    // block.
                    vrbdirty = new boolean[BUFFER_COL_COUNT];
                    hrbdirty = new boolean[BUFFER_ROW_COUNT];

                    int yBlockPrev, yBlockNext, xBlockNext, xBlockPrev;

                    // For each buffer slot, compares the block it held at the cached position with
                    // the block it must hold now.
                    for (int yDelta = 0; yDelta < BUFFER_ROW_COUNT; yDelta++) {
                        final int y = TILE_HEIGHT * yDelta;

                        reset = 8;
                        // Block for this row slot at the new position and at the cached one.
                        yBlockNext = bufferBlock(TILE_HEIGHT, -yoff, yDelta, BUFFER_ROW_COUNT);
                        yBlockPrev = bufferBlock(TILE_HEIGHT, yprev, yDelta, BUFFER_ROW_COUNT);

                        reset = 9;
                        // During an initial paint no rows are flagged, because every object is
                        // redrawn below anyway; rows past the map's last row are not flagged.
                        if (!panInit && yBlockNext != yBlockPrev && yBlockNext < ROW_COUNT)
                        {
                            hrbdirty[yDelta] = true;
                        }

                        reset = 10;
                        // Within the row, each column slot is checked the same way.
                        for (int xDelta = 0; xDelta < BUFFER_COL_COUNT; xDelta++) {
                            xBlockNext = bufferBlock(TILE_WIDTH, -xoff, xDelta, BUFFER_COL_COUNT);
                            xBlockPrev = bufferBlock(TILE_WIDTH, xprev, xDelta, BUFFER_COL_COUNT);

                            reset = 11;
                            // not same block as previous cache, use new block.
                            if (xBlockNext != xBlockPrev || yBlockNext != yBlockPrev) {
                                // Pixel position of the slot inside the back buffer.
                                final int x = TILE_WIDTH * xDelta;

                                // Slots whose block lies past the map's last column or row are
                                // filled with black.
                                if (xBlockNext < COL_COUNT && yBlockNext < ROW_COUNT) {
                                    Image tile = null;
                                    int tileValue;
                                    // The tile is drawn only when the block lies inside the map
                                    // and the unsigned byte index 0 to 255 selects an existing
                                    // image; otherwise the slot keeps its old pixels.
                                    if (xBlockNext >= 0 && xBlockNext < tileMap.length &&
                                        yBlockNext >= 0 && yBlockNext < tileMap[xBlockNext].length &&
                                        (tileValue = tileMap[xBlockNext][yBlockNext] & 0x00FF) >= 0 &&
                                        tileValue < tileImages.length)
                                    {
                                        tile = tileImages[tileValue];
                                    }

                                    reset = 12;
                                    if (tile != null) {
                                        gl.drawImage(
                                            tile, x, y, Graphics.TOP | Graphics.LEFT);
                                    }

                                    reset = 13;
                                    // A changed column is flagged so its objects are repainted
                                    // over the new tiles.
                                    if (!panInit && xBlockNext != xBlockPrev) {
                                        vrbdirty[xDelta] = true;
                                    }
                                }
                                else {
                                    reset = 14;
                                    // paint a black square outside the map
                                    gl.setColor(EMPTY_COLOR);
                                    // Fills the whole slot with the empty colour.
                                    gl.fillRect(x, y, TILE_WIDTH, TILE_HEIGHT);

                                    reset = 15;
                                }
                            }
                        }
                        reset = 16;
                    }

                    // The new position becomes the cached one, so the next frame compares against
                    // it.
                    xprev = -xoff;
                    yprev = -yoff;

                    reset = 17;
                    info[2] = xprev;
                    info[3] = yprev;

                    reset = 18;
                }

                reset = 19;

                // Map block at the cached scroll position
                final int xprevNextBlock = xprev / TILE_WIDTH;
                final int yprevNextBlock = yprev / TILE_HEIGHT;

                // Map pixel position of the first block at the cached scroll position; with xprev
                // 40 and 16-pixel tiles this is 32.
                final int xpos = xprevNextBlock * TILE_WIDTH;
                final int ypos = yprevNextBlock * TILE_HEIGHT;

                // Back buffer column and row holding that block
                int cacheCol = xprevNextBlock % BUFFER_COL_COUNT;
                // The remainder is made non-negative so a scroll position left of or above the map
                // still gives a valid slot.
                if (cacheCol < 0) {
                    cacheCol += BUFFER_COL_COUNT;
                }
                int cacheRow = yprevNextBlock % BUFFER_ROW_COUNT;
                if (cacheRow < 0) {
                    cacheRow += BUFFER_ROW_COUNT;
                }

                // Buffer pixels from cacheXStart to the right edge hold the map starting at xpos;
                // pixels before cacheXStart hold the wrapped part, which continues the map after
                // cacheX3NormalX pixels.
                final int cacheXStart = TILE_WIDTH * cacheCol;
                final int cacheYStart = TILE_HEIGHT * cacheRow;
                // Width and height of the part from the start slot to the buffer edge: with 16
                // columns and start slot 2 the width is 224, so buffer x 32 to 255 shows map x 32
                // to 255 and buffer x 0 to 31 shows map x 256 to 287.
                final int cacheX3NormalX = TILE_WIDTH * (BUFFER_COL_COUNT - cacheCol);
                final int cacheY3NormalY = TILE_HEIGHT * (BUFFER_ROW_COUNT - cacheRow);

                reset = 20;
                // After a clear, all objects are painted into all four parts of the buffer instead
                // of only the changed columns and rows.
                if (panInit) {
                    reset = 21;
                    // Main part, from the start slot to the buffer's right and bottom edges.
                    drawObjectsClipped(gl, cacheXStart, cacheYStart,
                                       cacheX3NormalX, cacheY3NormalY,
                                       staticObjects, staticCount,
                                       dynamicObjects, dynamicCount,
                                       sr, xpos, ypos);
                    reset = 22;
                    // Wrapped columns at the buffer's left, holding the map to the right of the
                    // main part.
                    drawObjectsClipped(gl, 0, cacheYStart,
                                       cacheXStart, cacheY3NormalY,
                                       staticObjects, staticCount,
                                       dynamicObjects, dynamicCount,
                                       sr, xpos + cacheX3NormalX, ypos);
                    reset = 23;
                    // Wrapped rows at the buffer's top, holding the map below the main part.
                    drawObjectsClipped(gl, cacheXStart, 0,
                                       cacheX3NormalX, cacheYStart,
                                       staticObjects, staticCount,
                                       dynamicObjects, dynamicCount,
                                       sr, xpos, ypos + cacheY3NormalY);
                    reset = 24;
                    // Corner that wraps on both axes.
                    drawObjectsClipped(gl, 0, 0,
                                       cacheXStart, cacheYStart,
                                       staticObjects, staticCount,
                                       dynamicObjects, dynamicCount,
                                       sr, xpos + cacheX3NormalX, ypos + cacheY3NormalY);
                    reset = 25;
                    // drawObjectsClipped leaves its clip set, so the whole buffer is opened again.
                    gl.setClip(0, 0, backBufferImage.getWidth(), backBufferImage.getHeight());
                    reset = 26;
                }
                else {

                    reset = 27;
                    // repaint the objects over the columns that got new tiles
                    if (vrbdirty != null) {
                        // For each flagged column, objects are repainted over it, in the part
                        // below and the part above the wrap row.
                        for (int i = 0; i < vrbdirty.length; i++) {
                            if (vrbdirty[i]) {
                                // xdraw is the slot's position in the buffer; cacheX is the map
                                // position of the block it now holds.
                                final int xdraw = TILE_WIDTH * i;
                                // With offset 40, 16-pixel tiles and 16 slots, slot 0 holds block
                                // 16, so cacheX is 256.
                                final int cacheX = TILE_WIDTH * bufferBlock(TILE_WIDTH, -xoff, i, BUFFER_COL_COUNT);

                                // Part of the column from the start row down to the buffer's
                                // bottom edge.
                                drawObjectsClipped(gl, xdraw, cacheYStart,
                                                   TILE_WIDTH, cacheY3NormalY,
                                                   staticObjects, staticCount,
                                                   dynamicObjects, dynamicCount,
                                                   sr, cacheX, ypos);

                                // Wrapped part of the column at the buffer's top, holding the map
                                // below the main part.
                                drawObjectsClipped(gl, xdraw, 0,
                                                   TILE_WIDTH, cacheYStart,
                                                   staticObjects, staticCount,
                                                   dynamicObjects, dynamicCount,
                                                   sr, cacheX, ypos + cacheY3NormalY);

                                gl.setClip(0, 0, backBufferImage.getWidth(), backBufferImage.getHeight());
                            }
                        }
                    }

                    reset = 28;
                    // repaint the objects over the rows that got new tiles
                    if (hrbdirty != null) {
                        // Flagged rows are repainted the same way, split at the wrap column.
                        for (int i = 0; i < hrbdirty.length; i++) {
                            if (hrbdirty[i]) {
                                final int ydraw = TILE_HEIGHT * i;
                                // Map position of the row block now held by this slot.
                                final int cacheY = TILE_HEIGHT * bufferBlock(TILE_HEIGHT, -yoff, i, BUFFER_ROW_COUNT);

                                drawObjectsClipped(gl, cacheXStart, ydraw,
                                                   cacheX3NormalX, TILE_HEIGHT,
                                                   staticObjects, staticCount,
                                                   dynamicObjects, dynamicCount,
                                                   sr, xpos, cacheY);

                                drawObjectsClipped(gl, 0, ydraw,
                                                   cacheXStart, TILE_HEIGHT,
                                                   staticObjects, staticCount,
                                                   dynamicObjects, dynamicCount,
                                                   sr, xpos + cacheX3NormalX, cacheY);

                                gl.setClip(0, 0, backBufferImage.getWidth(), backBufferImage.getHeight());
                            }
                        }
                    }
                    reset = 29;
                }

                reset = 30;
                // Reduces the scroll position to the negated offset within one tile: 40 with
                // 16-pixel tiles gives -8, so the first visible column starts 8 pixels left of the
                // view.
                xprev %= TILE_WIDTH;
                yprev %= TILE_HEIGHT;
                xprev = -xprev;
                yprev = -yprev;
                reset = 31;

                // copy the four parts of the wrapped back buffer to the screen
                ImageManager.drawImageClipped(backBufferImage, g, cacheXStart, cacheYStart,
                                              cacheX3NormalX, cacheY3NormalY, xprev, yprev);
                // The four parts are placed in map order: the main part at the sub-tile offset,
                // the wrapped columns cacheX3NormalX pixels to its right, the wrapped rows the
                // same distance below, and the corner at both.
                ImageManager.drawImageClipped(backBufferImage, g, 0, cacheYStart,
                                              cacheXStart, cacheY3NormalY,
                                              xprev + cacheX3NormalX, yprev);
                ImageManager.drawImageClipped(backBufferImage, g, cacheXStart, 0,
                                              cacheX3NormalX, cacheYStart, xprev, yprev + cacheY3NormalY);
                // Corner part wrapping on both axes.
                ImageManager.drawImageClipped(backBufferImage, g, 0, 0,
                                              cacheXStart, cacheYStart,
                                              xprev + cacheX3NormalX, yprev + cacheY3NormalY);
                reset = 32;
            }


            reset = 33;
            // tiles of the view that the back buffer does not cover are drawn directly
            if (BUFFER_COL_COUNT < colXSec || BUFFER_ROW_COUNT < rowYSec) {
                // Reached when the buffer holds fewer columns or rows than the view touches; for
                // negative layer types the counts are 0, so every visible tile is drawn here each
                // frame.
                int x, y;
                int pc, pr;

                for (int c = 0; c < colXSec; c++) {
                    for (int r = 0; r < rowYSec; r++) {
                        // Cells the back buffer already covers are skipped.
                        if (c < BUFFER_COL_COUNT && r < BUFFER_ROW_COUNT) {
                            continue;
                        }

                        // The map column and row indices wrap around the map size, which keeps
                        // them in range for view positions down to one map width or height before
                        // the map.
                        pc = (c + colXBlock + tileMap.length) % tileMap.length;
                        pr = (r + rowYBlock + tileMap[pc].length) % tileMap[pc].length;
                        x = TILE_WIDTH * pc + xoff;
                        y = TILE_HEIGHT * pr + yoff;

                        // Draws the tile only when an image exists for its unsigned byte index.
                        if (null != tileImages[tileMap[pc][pr] & 0x00FF]) {
                            g.drawImage(
                                tileImages[tileMap[pc][pr] & 0x00FF],
                                x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

        }
        catch (Throwable _t) {
            // Logs the stage counter so the failing step is known; the rest of paint continues.
            Clock.logError(_t, "drawBackground"+reset);
        }
    }

    /**
       Returns the map block held by back buffer slot <code>index</code>
       for the given scroll offset, where the back buffer wraps around
       every <code>count</code> blocks.
     */
    private static int bufferBlock(int size, int offset, int index, int count)
    {
        // Returns the smallest block at or after the offset's block whose slot in a ring of count
        // entries is index.
        int block = offset / size;
        final int trueIndex = block % count;

        // With size 16, offset 40 and count 16, block is 2 and its slot is 2; index 5 gives 5,
        // while index 0 wraps forward to block 16.
        if (index > trueIndex) {
            block += index - trueIndex;
        }

        if (index < trueIndex) {
            block += index + count - trueIndex;
        }
        // The result always lies between the offset's block and count - 1 blocks after it.
        return block;
    }
}
