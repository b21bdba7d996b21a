/*
 * Shows a popup in one of two modes. In mode 0 it draws plain text lines in a rounded box beside a
 * target rectangle, with a triangle pointing at it. In mode 1 it draws a rich, possibly multi-page
 * panel centred on the screen. setText and setLines lay out the text box at once. setContent only
 * records a key: paint later looks up a ValueStream for that key in the shared textCache and
 * builds an InfoPanel from it once. setMode clears both kinds of content, so content is set after
 * the mode is chosen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tooltip {
    /**
     * Bit flags set by layout. 4 means the target ends in the left half of the owner and 8 means
     * the right half. 16 is added when the box sits below the target and 32 when it sits above.
     * paint compares the combined value (20, 36, 24 or 40) to choose the arrow frame.
     */
    private int direction;
    private int lineHeight;
    private int anchorX;
    private int anchorY;
    private int boxX;
    private int boxY;
    /**
     * Built lazily by paint from the cached stream. It is set back to null whenever the content
     * key changes, so the next paint rebuilds it.
     */
    InfoPanel richView;
    public Object contentKey;
    private int boxWidth;
    private int boxHeight;
    private Window owner;
    private String[] lines;
    private int textColor;
    /**
     * 0 paints the text lines and 1 paints the cached rich content; paint draws nothing for any
     * other value.
     */
    private int mode;
    /**
     * Shared by all tooltips and maps a content key to its ValueStream. paint builds a panel only
     * once an entry for the current key is present, so until then mode 1 draws nothing.
     */
    public static Hashtable textCache = new Hashtable();

    /**
     * The owner supplies the width, height and origin that layout and the text-mode paint measure
     * against.
     */
    public Tooltip(Window owner) {
        this.lineHeight = 0;
        this.owner = null;
        this.textColor = 0;
        this.contentKey = null;
        this.mode = 0;
        this.owner = owner;
        this.mode = 0;
    }

    /**
     * Splits on newlines and drops empty segments. For "a\n\nb\n" the result is "a" and "b". A
     * null text clears the lines but keeps the previous colour. An empty string still yields one
     * empty line.
     */
    public final void setText(Rect bounds, String s, int color) {
        String text = s;
        if (text == null) {
            this.lines = null;
            return;
        }
        this.textColor = color;

        Vector vector = new Vector();
        int pos;
        do {
            pos = text.indexOf("\n");
            if (pos < 0) {
                vector.addElement(text);
                break;
            }
            if (pos > 0) {
                vector.addElement(text.substring(0, pos));
            }
            // Stops when the newline is the last character, so a trailing newline adds no extra
            // line.
            if (pos + 1 >= text.length()) {
                break;
            }
            text = text.substring(pos + 1);
        } while (true);
        this.lines = new String[vector.size()];
        vector.copyInto(this.lines);

        // Placement is computed now, so later changes to the owner's size take effect only after
        // new text is set.
        this.layout(bounds);
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        // Clearing here means that content set before the mode change is always discarded.
        this.reset();
    }

    /**
     * The array is kept as given and laid out immediately. The stored colour comes from the
     * constant on the next line.
     */
    public final void setLines(Rect bounds, String[] lines, int color) {
        this.lines = lines;
        this.textColor = 16777215;
        this.layout(bounds);
    }

    /**
     * Dropping the built panel forces paint to look up and rebuild content for the new key.
     */
    public final void setContent(Object key) {
        this.contentKey = key;
        this.richView = null;
    }

    public final void reset() {
        this.lines = null;
        this.richView = null;
        this.contentKey = null;
    }

    public final boolean hasContent() {
        return this.lines != null || this.contentKey != null;
    }

    /**
     * The box is the widest line plus 10 wide and lines × lineHeight + 10 high. For example, two
     * lines in a font 12 high give a lineHeight of 13 and a box height of 36. lines must be
     * non-null.
     */
    private void layout(Rect bounds) {
        this.lineHeight = Fonts.font.getHeight() + 1;
        this.boxWidth = 0;
        this.boxHeight = this.lines.length * this.lineHeight + 10;

        int i = 0;
        while (i < this.lines.length) {
            if (this.boxWidth < Fonts.font.stringWidth(this.lines[i])) {
                this.boxWidth = Fonts.font.stringWidth(this.lines[i]);
            }
            ++i;
        }
        this.boxWidth += 10;

        // If the target ends left of the owner's centre, the box starts 6 left of the target. A
        // box narrower than the target width + 25 is shifted right, so its right edge lands at the
        // target's right edge + 19. For a target at x 10 and width 20 with a box 30 wide, boxX is
        // 4 + 15 = 19 and the right edge is 49. The else branch mirrors this to the left.
        if (bounds.getX() + bounds.getWidth() < this.owner.getWidth() / 2) {
            this.direction = 4;
            this.anchorX = bounds.getX() + bounds.getWidth();
            this.boxX = bounds.getX() - 6;
            if (this.boxWidth < bounds.getWidth() + 25) {
                this.boxX += bounds.getWidth() + 25 - this.boxWidth;
            }
        } else {
            this.direction = 8;
            this.anchorX = bounds.getX();
            this.boxX = bounds.getX() + bounds.getWidth() + 6 - this.boxWidth;
            if (this.boxWidth < bounds.getWidth() + 25) {
                this.boxX -= bounds.getWidth() + 25 - this.boxWidth;
            }
        }
        // Pulls the box back inside the owner's horizontal extent.
        if (this.boxX < 0) {
            this.boxX = 0;
        } else if (this.boxX + this.boxWidth > this.owner.getWidth()) {
            this.boxX = this.owner.getWidth() - this.boxWidth;
        }

        // The box goes above only when it would overflow the owner's bottom and there is room
        // above the target. Otherwise it goes below, 6 px under the target, even if it overflows.
        if (bounds.getY() + bounds.getHeight() + this.boxHeight > this.owner.getHeight() && bounds.getY() - this.boxHeight > 0) {
            this.direction |= 32;
            this.anchorY = bounds.getY();
            this.boxY = bounds.getY() - 7 - this.boxHeight;
        } else {
            this.direction |= 16;
            this.anchorY = bounds.getY() + bounds.getHeight();
            this.boxY = bounds.getY() + bounds.getHeight() + 6;
        }
    }

    final void paint(Graphics g) {
        int screenWidth = Window.getScreen().getWidth();
        int screenHeight = Window.getScreen().getHeight();

        if (this.mode == 0 && this.lines != null) {
            // Translation is reset to the origin and then moved to the owner's position, because
            // layout coordinates are owner-relative. The closing translates restore the caller's
            // state.
            int translateX = g.getTranslateX();
            int translateY = g.getTranslateY();
            g.translate(-translateX, -translateY);
            g.translate(this.owner.getX(), this.owner.getY());

            g.setColor(4917248);
            g.fillRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 16, 16);
            g.setColor(3475456);
            g.drawRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 16, 16);
            g.setColor(16155910);
            g.drawRoundRect(this.boxX + 1, this.boxY + 1, this.boxWidth - 2, this.boxHeight - 2, 14, 14);
            g.setColor(this.textColor);
            int i = 0;
            while (i < this.lines.length) {
                TileRenderer.drawOutlinedText(g, this.lines[i], 0, this.textColor, 5 + this.boxX, 5 + this.boxY + i * this.lineHeight, 20);
                ++i;
            }

            // Each frame index 0–3 picks a triangle variant. The anchor is shifted by the image's
            // width or height, so the triangle touches the target edge on the chosen side.
            if (ImageLib.triangleImage != null) {
                if (this.direction == 20) {
                    ImageManager.drawImageRegion(ImageLib.triangleImage, g, this.anchorX, this.anchorY, 0);
                } else if (this.direction == 36) {
                    ImageManager.drawImageRegion(ImageLib.triangleImage, g, this.anchorX, this.anchorY - ImageLib.triangleImage.getHeight(), 1);
                } else if (this.direction == 24) {
                    ImageManager.drawImageRegion(ImageLib.triangleImage, g, this.anchorX - ImageLib.triangleImage.getWidth(), this.anchorY, 2);
                } else if (this.direction == 40) {
                    ImageManager.drawImageRegion(ImageLib.triangleImage, g, this.anchorX - ImageLib.triangleImage.getWidth(), this.anchorY - ImageLib.triangleImage.getHeight(), 3);
                }
            }
            g.translate(-this.owner.getX(), -this.owner.getY());
            g.translate(translateX, translateY);
            return;
        }

        if (this.mode == 1 && this.contentKey != null) {
            Object cached;
            // The panel is built once per key, only when none exists yet and the cache has an
            // entry.
            if (this.richView == null && (cached = textCache.get(this.contentKey)) != null) {
                ValueStream stream = (ValueStream) cached;
                Font font = Fonts.font;

                // The stream is rewound and then measured. Type 7 ends the scan. Type 1 text adds
                // character widths, and a newline closes the current line. Type 2 holds an image
                // id whose width counts, or 13 when the image is not loaded. Other types add
                // nothing.
                stream.reset();
                int contentWidth = 0;
                int currentLineWidth = 0;
                while (true) {
                    byte type;
                    if ((type = stream.nextType()) == 7) {
                        break;
                    }
                    switch (type) {
                        case 1: {
                            char[] chars = stream.currentString().toCharArray();
                            int i = 0;
                            while (i < chars.length) {
                                char ch = chars[i];
                                if (ch == '\n') {
                                    if (currentLineWidth > contentWidth) {
                                        contentWidth = currentLineWidth;
                                    }
                                    currentLineWidth = 0;
                                } else {
                                    currentLineWidth += font.charWidth(ch);
                                }
                                ++i;
                            }
                            break;
                        }
                        case 2: {
                            Image image;
                            if ((image = ImageManager.INSTANCE.getRecordImage(Integer.parseInt(stream.currentString()))) == null) {
                                currentLineWidth += 13;
                                break;
                            }
                            currentLineWidth += image.getWidth();
                            break;
                        }
                    }
                }
                if (currentLineWidth > contentWidth) {
                    contentWidth = currentLineWidth;
                }
                // The width is the widest line + 4, capped at three quarters of the screen width.
                // The height starts at three quarters of the screen height minus 16, which is 224
                // on a 320-high screen.
                this.boxWidth = contentWidth + 4;
                this.boxHeight = screenHeight / 4 * 3 - 16;
                if (this.boxWidth > screenWidth / 4 * 3) {
                    this.boxWidth = screenWidth / 4 * 3;
                }
                this.richView = new InfoPanel(this.boxWidth, this.boxHeight, "", 16777215);
                this.richView.loadMarkup(stream);

                int contentHeight;
                // Shrinks the box to the content height + 4 when the content fits in less than the
                // starting height.
                if ((contentHeight = this.richView.getContentHeight() + 4) < this.boxHeight) {
                    this.boxHeight = contentHeight;
                    this.richView.setHeight(contentHeight);
                }
                // Adds a 16 px strip at the bottom for the page indicator.
                if (this.richView.getPageCount() > 1) {
                    this.boxHeight += 16;
                }

                // Centred on the whole screen, not on the owner or any target.
                this.boxX = (screenWidth - this.boxWidth) / 2;
                this.boxY = (screenHeight - this.boxHeight) / 2;
            }

            if (this.richView != null) {
                // The caller's clip and translation are saved here and restored after drawing.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                int translateX = g.getTranslateX();
                int translateY = g.getTranslateY();

                g.translate(-translateX, -translateY);
                g.setClip(this.boxX + 1, this.boxY + 1, this.boxWidth - 1, this.boxHeight - 1);

                // Covers the box with 13 px translucent tiles. The clip set just above keeps the
                // tiles inside the border.
                int x = 0;
                while (x < this.boxWidth) {
                    int y = 0;
                    while (y < this.boxHeight) {
                        UiHelper.drawImageAt(g, ImageLib.translucenceBlueImage, this.boxX + x, this.boxY + y);
                        y += 13;
                    }
                    x += 13;
                }

                if (this.richView.getPageCount() > 1) {
                    g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight - 16);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                // The panel draws with the box's top-left corner as its origin.
                g.translate(this.boxX, this.boxY);
                this.richView.paint(g);
                g.translate(-this.boxX, -this.boxY);

                g.setColor(10923464);
                g.drawRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 5, 5);
                if (this.richView.getPageCount() > 1) {
                    // Shows "(current/count)" with the page-down arrow before it, and centres both
                    // as one group 14 px above the box's bottom. For a box 200 wide, text 30 wide
                    // and an arrow 10 wide, the group starts at boxX + 80.
                    String text = new StringBuffer().append("(").append(this.richView.getCurrentPage()).append('/').append(this.richView.getPageCount()).append(')').toString();
                    TextLayout layout;
                    int textWidth = (layout = ResourceManager.getInstance().getColor(0)).measureWidth(text);
                    int arrowWidth = ImageLib.pageDownImage.getWidth();
                    int startX = this.boxX + (this.boxWidth - textWidth - arrowWidth >> 1);
                    int y = this.boxY + this.boxHeight - 14;
                    g.drawImage(ImageLib.pageDownImage, startX, y, 20);
                    layout.drawAligned(g, text, startX + arrowWidth, y + 2, textWidth, 16, 20);
                }

                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.translate(translateX, translateY);
            }
        }
    }

}
