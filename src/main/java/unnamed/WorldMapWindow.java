/*
 * Shows the world map in one focusable view under the window's header; the back key (action 55)
 * closes the window. The view works out the map's pixel size from the tile grid. It then finds the
 * region whose name matches the current screen's name, remembers it and centres on it. Arrow keys
 * move the top-left map point through scrollTo, which keeps the view inside the map. Painting
 * draws only the tiles in view, then outlines the current region and draws every region's name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world map: the world's tiles with the names of its regions, scrolled with the arrow keys.
 * It opens centred on the region of the player's current map, which is outlined.
 */
public final class WorldMapWindow extends Window2 {
    public WorldMapWindow(GameMap world, Image[] images, Player2 player) {
        // No left soft-key label; the right one shows mode 1.
        super("Bản đồ thế giới", -1, 1);
        this.name = "WorldMapWindow";
        // The view starts 40 pixels down, ends 8 pixels above the soft-key bar and leaves 8 pixels
        // at each side.
        WorldView view = new WorldView(world, images, getWidth() - 16, getHeight() - 48 - titleHeight);
        add(view);
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();
    }

    public final void handleEvent(Component component) {
        if (component instanceof ButtonWidget && ((ButtonWidget) component).getActionId() == 55) {
            back();
        }
    }

    private static final class WorldView extends Component {
        private final GameMap world;
        private final Image[] images;
        private final int mapWidth;
        private final int mapHeight;
        /** Map point at the top-left corner of the view. */
        private int left;
        private int top;
        /**
         * Stays -1 when no region name matches, so nothing is outlined.
         */
        private int current = -1;

        WorldView(GameMap world, Image[] images, int width, int height) {
            super(8, 40, width, height);
            this.world = world;
            this.images = images;
            byte[][] tiles = world.getTiles();
            // Until the world's tiles are loaded only the region names show.
            this.mapWidth = tiles == null ? getWidth() : world.getWidth() * tiles.length;
            this.mapHeight = tiles == null || tiles.length == 0 ? getHeight() : world.getHeight() * tiles[0].length;
            String here = App.getInstance().getScreen() == null ? null : App.getInstance().getScreen().getName();
            if (world.names != null && here != null) {
                for (int i = 0; i < world.names.length; i++) {
                    // The loop does not stop at a match, so with duplicate names the last matching
                    // region is used.
                    if (here.equals(world.names[i])) {
                        this.current = i;
                        Rect region = world.regions[i];
                        // Centres the region: a region at x 300 and 100 wide in a 200-wide view
                        // asks for left 250, which scrollTo may then reduce.
                        scrollTo(region.getX() + region.getWidth() / 2 - width / 2, region.getY() + region.getHeight() / 2 - height / 2);
                    }
                }
            }
        }

        public final boolean canFocus() {
            return true;
        }

        private void scrollTo(int x, int y) {
            // For example a map 400 wide and a view 224 wide turn x 250 into 176; a map narrower
            // than the view keeps left at 0.
            this.left = Math.max(0, Math.min(x, this.mapWidth - getWidth()));
            this.top = Math.max(0, Math.min(y, this.mapHeight - getHeight()));
        }

        protected final boolean handleKey(long keyState, int gameAction) {
            // The arrow actions are claimed even when the upper 32 bits are zero or less, but only
            // a positive value scrolls.
            if ((int) (keyState >> 32) <= 0) {
                return gameAction == 1 || gameAction == 2 || gameAction == 5 || gameAction == 6;
            }
            // A quarter of the view height, at least 8 pixels: a view 200 tall moves 50 per press.
            int step = Math.max(8, getHeight() / 4);
            switch (gameAction) {
                // Actions 1, 6, 2 and 5 are the lcdui Canvas UP, DOWN, LEFT and RIGHT codes.
                case 1:
                    scrollTo(this.left, this.top - step);
                    return true;
                case 6:
                    scrollTo(this.left, this.top + step);
                    return true;
                case 2:
                    scrollTo(this.left - step, this.top);
                    return true;
                case 5:
                    scrollTo(this.left + step, this.top);
                    return true;
                default:
                    return false;
            }
        }

        protected final void paint(Graphics g, Window window) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            byte[][] tiles = this.world.getTiles();
            int tileWidth = this.world.getWidth();
            int tileHeight = this.world.getHeight();
            if (tiles != null && tileWidth > 0 && tileHeight > 0) {
                // Only visible columns are drawn, capped at the last real column; with left 176
                // and 16-pixel tiles drawing starts at column 11.
                int lastColumn = Math.min(tiles.length - 1, (this.left + getWidth()) / tileWidth);
                for (int c = this.left / tileWidth; c <= lastColumn; c++) {
                    int lastRow = Math.min(tiles[c].length - 1, (this.top + getHeight()) / tileHeight);
                    for (int r = this.top / tileHeight; r <= lastRow; r++) {
                        // Masking reads the byte as 0 to 255; a tile with no image leaves the
                        // black fill.
                        int tile = tiles[c][r] & 0xFF;
                        if (this.images != null && tile < this.images.length && this.images[tile] != null) {
                            g.drawImage(this.images[tile], c * tileWidth - this.left, r * tileHeight - this.top, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            if (this.world.names == null) {
                return;
            }
            for (int i = 0; i < this.world.names.length; i++) {
                // regions is read at the same index as names.
                Rect region = this.world.regions[i];
                int x = region.getX() - this.left;
                int y = region.getY() - this.top;
                if (i == this.current) {
                    g.setColor(16776960);
                    g.drawRect(x, y, region.getWidth(), region.getHeight());
                }
                // The name is anchored top-centre at the region's middle, in yellow for the
                // current region and white otherwise.
                TileRenderer.drawOutlinedText(g, this.world.names[i], i == this.current ? 16776960 : 16777215, 0, x + region.getWidth() / 2, y + region.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
