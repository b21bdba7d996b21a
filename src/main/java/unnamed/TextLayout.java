/*
 * Measures and draws text either with a device Font (fontMode 0) or with glyphs cut from a single
 * image strip (fontMode 2, set up by setupGlyphs). Device-font widths come from measureCached, a
 * static cache keyed by the string and measured with the small system font. Bitmap widths sum the
 * per-glyph widths plus one pixel of spacing between characters. drawAligned turns a box and an
 * anchor into a point and delegates to drawText. drawScrolling and drawScrollingCached move a
 * marquee offset 4 px per call for text wider than its box.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLayout {
    private Font font;
    private int fontMode;
    private int color;
    private int height;
    private Image image;
    private char[] glyphChars;
    private int[] glyphWidths;
    private int[] glyphOffsets;
    private int charSpacing;
    private int spaceWidth;

    /**
     * Shared by every instance and keyed by the exact string; entries accumulate until clearCache
     * empties the table.
     */
    private static Hashtable widthCache = new Hashtable(1000);
    private static int cacheSize = 0;

    private static final int[] crcTable = new int[256];
    private static final byte[] alphaTable = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            int val = i;
            int bit = 8;
            while (--bit >= 0) {
                val = (val & 1) != 0 ? (val >>> 1) ^ 0xEDB88320 : val >>> 1;
            }
            crcTable[i] = val;
        }
        for (int i = 0; i < 256; i++) {
            alphaTable[i] = (byte) ((i % 16) << 4);
        }
    }

    public TextLayout(int color, int face, int style, int size) {
        this.color = color;
        this.font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
        this.height = 8;
        this.fontMode = 0;
    }

    public TextLayout(int color, Font font) {
        this.color = color;
        this.font = font;
        // In device-font mode getHeight reads font.getHeight(), so this field only matters in
        // bitmap mode.
        this.height = font.getSize();
        this.fontMode = 0;
    }

    /**
     * Splits the strip evenly, e.g. a 120 px image with 12 characters gives 10 px per glyph; any
     * remainder columns at the right are never drawn.
     */
    public TextLayout(Image image, char[] glyphs) {
        int glyphW = image.getWidth() / glyphs.length;
        int[] widths = new int[glyphs.length];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = glyphW;
        }
        setupGlyphs(image, widths, glyphs, 1);
    }

    /**
     * Copies widths and characters, then computes each glyph's x-offset in the strip as the
     * running sum of earlier widths: widths 5, 7, 6 give offsets 0, 5, 12. Offsets are computed
     * before sorting so that each glyph keeps its own strip position after the swaps. Spaces are
     * not drawn from the strip; they take height/2, e.g. 8 px for a 16 px high image.
     */
    private final void setupGlyphs(Image image, int[] widths, char[] chars, int style) {
        this.image = image;
        this.height = image.getHeight();
        this.glyphWidths = new int[widths.length];
        for (int i = 0; i < widths.length; i++) {
            glyphWidths[i] = widths[i];
        }
        this.glyphChars = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            glyphChars[i] = chars[i];
        }
        this.charSpacing = 1;
        this.spaceWidth = height / 2;
        this.glyphOffsets = new int[widths.length];
        for (int i = 1; i < widths.length; i++) {
            glyphOffsets[i] = glyphOffsets[i - 1] + widths[i - 1];
        }
        this.fontMode = 2;
        // sort glyphs by character so findGlyph can binary-search them
        for (int i = 0; i < glyphChars.length; i++) {
            for (int j = i + 1; j < glyphChars.length; j++) {
                // All three arrays are swapped together so one index keeps describing one glyph;
                // with duplicate characters, findGlyph returns the first in sorted order.
                if (glyphChars[j] < glyphChars[i]) {
                    char tmpChar = glyphChars[i];
                    glyphChars[i] = glyphChars[j];
                    glyphChars[j] = tmpChar;
                    int tmpWidth = glyphWidths[i];
                    glyphWidths[i] = glyphWidths[j];
                    glyphWidths[j] = tmpWidth;
                    int tmpOffset = glyphOffsets[i];
                    glyphOffsets[i] = glyphOffsets[j];
                    glyphOffsets[j] = tmpOffset;
                }
            }
        }
    }

    /**
     * Any non-zero mode counts as bitmap; the shown setup only ever assigns 2.
     */
    private boolean isBitmapMode() {
        return fontMode != 0;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        // Bitmap glyphs take their colour from the image, so a colour change is ignored in that
        // mode.
        if (!isBitmapMode()) {
            this.color = color;
        }
    }

    public final int getHeight() {
        if (isBitmapMode()) {
            return height;
        } else {
            return font.getHeight();
        }
    }

    public static void clearCache() {
        widthCache.clear();
        cacheSize = 0;
    }

    public static int measureCached(String text) {
        Object cached = widthCache.get(text);
        if (cached == null) {
            int width = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL).stringWidth(text);
            widthCache.put(text, new Integer(width));
            cacheSize++;
            return width;
        }
        return ((Integer) cached).intValue();
    }

    public final int measureWidth(String text) {
        if (!isBitmapMode()) {
            return measureCached(text);
        }
        // An empty string measures 0 and skips the trailing-spacing subtraction below.
        if (text.length() == 0) {
            return 0;
        }
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int charWidth;
            if (c == ' ') {
                charWidth = spaceWidth;
            } else {
                int glyphIndex = findGlyph(c);
                switch (fontMode) {
                    case 1:
                        charWidth = spaceWidth;
                        break;
                    case 2:
                        if (glyphIndex < 0 || glyphIndex >= glyphWidths.length) {
                            charWidth = 0;
                        } else {
                            charWidth = glyphWidths[glyphIndex];
                        }
                        break;
                    default:
                        charWidth = 0;
                }
            }
            // Spacing follows every character, and the last one is removed after the loop: glyph
            // widths 5 and 7 with spacing 1 give 5+1+7+1-1 = 13. A character without a glyph adds
            // 0 but still adds spacing.
            totalWidth += charWidth + charSpacing;
        }
        if (text.length() > 0) {
            totalWidth -= charSpacing;
        }
        return totalWidth;
    }

    public final void drawAligned(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        // Anchor bits follow MIDP Graphics: 1 HCENTER, 8 RIGHT, 4 LEFT, 2 VCENTER, 32 BOTTOM, 16
        // TOP. x moves to the box centre or right edge, and drawText then anchors on that point.
        if ((anchor & 1) != 0) {
            x += w / 2;
        } else if ((anchor & 8) != 0) {
            x += w;
        }

        if ((anchor & 2) != 0) {
            // Vertical centring is done here and TOP (0x10) is passed instead, keeping only the
            // horizontal bits via mask 13; e.g. h 20 and height 12 place the text at y+4.
            drawText(g, text, x, y + (h - getHeight()) / 2, 0x10 | (anchor & 13));
        } else if ((anchor & 32) != 0) {
            drawText(g, text, x, y + h - getHeight(), 0x10 | (anchor & 13));
        } else {
            // Without a vertical-centre or bottom bit, the anchor passes through unchanged.
            drawText(g, text, x, y, anchor);
        }
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        int idx;
        if (isBitmapMode()) {
            char ch;
            // Right-aligned text is drawn backwards from the last character, with x as the right
            // edge; each glyph's width is subtracted before it is drawn.
            if ((anchor & 8) != 0) {
                idx = text.length() - 1;
                while (idx >= 0) {
                    ch = text.charAt(idx);
                    if (ch == ' ') {
                        x -= spaceWidth + charSpacing;
                    } else {
                        int glyphIdx = findGlyph(text.charAt(idx));
                        if (fontMode != 1 && glyphWidths != null && glyphIdx >= 0 && glyphIdx < glyphWidths.length) {
                            x -= glyphWidths[glyphIdx];
                            ImageManager.drawImageClipped(image, g, glyphOffsets[glyphIdx], 0, glyphWidths[glyphIdx], height, x, y);
                        }
                        x -= charSpacing;
                    }
                    idx--;
                }
            } else if ((anchor & 1) != 0) {
                // Centred text is drawn left to right, shifted left by half the measured width (13
                // px wide gives a shift of 6).
                int pos = measureWidth(text) / 2;
                idx = 0;
                while (idx < text.length()) {
                    ch = text.charAt(idx);
                    if (ch == ' ') {
                        x += spaceWidth + charSpacing;
                    } else {
                        int glyphIdx = findGlyph(text.charAt(idx));
                        if (fontMode != 1 && glyphWidths != null && glyphIdx >= 0 && glyphIdx < glyphWidths.length) {
                            ImageManager.drawImageClipped(image, g, glyphOffsets[glyphIdx], 0, glyphWidths[glyphIdx], height, x - pos, y);
                            x += glyphWidths[glyphIdx] + charSpacing;
                        }
                    }
                    idx++;
                }
            } else {
                // This path accepts only anchors containing the LEFT bit, or 0; e.g. TOP|LEFT (20)
                // draws, while TOP alone (16) throws.
                if ((anchor & 4) == 0 && anchor != 0) {
                    throw new IllegalArgumentException();
                }
                for (idx = 0; idx < text.length(); idx++) {
                    ch = text.charAt(idx);
                    if (ch == ' ') {
                        x += spaceWidth + charSpacing;
                    } else {
                        int glyphIdx = findGlyph(text.charAt(idx));
                        if (fontMode != 1 && glyphWidths != null && glyphIdx >= 0 && glyphIdx < glyphWidths.length) {
                            ImageManager.drawImageClipped(image, g, glyphOffsets[glyphIdx], 0, glyphWidths[glyphIdx], height, x, y);
                            x += glyphWidths[glyphIdx] + charSpacing;
                        }
                    }
                }
            }
        } else {
            // The device font applies the anchor itself through Graphics.drawString.
            g.setFont(font);
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
    }

    public final void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawChar(ch, x, y, anchor);
    }

    /**
     * Binary search over the sorted glyphChars, with lo = -1 and hi = length as sentinels, keeping
     * glyphChars[lo] < ch <= glyphChars[hi]. For chars "ACE" and 'C': mid 1 gives hi 1, mid 0
     * gives lo 0; the loop stops and index 1 matches. A missing character returns -1.
     */
    private final int findGlyph(char ch) {
        int hi = glyphChars.length;
        int lo = -1;
        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (glyphChars[mid] < ch) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        if (hi == glyphChars.length || glyphChars[hi] != ch) {
            return -1;
        }
        return hi;
    }

    /**
     * The caller stores the returned offset and passes it back each frame. For width 150 in a 100
     * px box, the offset steps 0, -4, -8, ... until offset+150 < 0 at -152, then jumps to 100 so
     * the text re-enters from the right. Text that fits always returns 0.
     */
    public final int drawScrolling(Graphics g, String text, int x, int y, int w, int h, int anchor, int scrollOffset) {
        int width = measureWidth(text);
        if (width > w) {
            scrollOffset -= 4;
            if (scrollOffset + width < 0) {
                scrollOffset = w;
            }
        } else {
            scrollOffset = 0;
        }
        drawAligned(g, text, x + scrollOffset, y, w, h, anchor);
        return scrollOffset;
    }

    /**
     * Same marquee, but the width comes from measureCached and the text is drawn with g's current
     * font at TOP|LEFT (20), so h and anchor are not used for positioning.
     */
    public static int drawScrollingCached(Graphics g, String text, int x, int y, int w, int h, int anchor, int scrollOffset) {
        int width = measureCached(text);
        if (width > w) {
            scrollOffset -= 4;
            if (scrollOffset + width < 0) {
                scrollOffset = w;
            }
        } else {
            scrollOffset = 0;
        }
        g.drawString(text, x + scrollOffset, y, 20);
        return scrollOffset;
    }
}
