/*
 * Holds up to 1024 characters and turns them into a compact byte list of layout ops, which paint
 * replays to draw wrapped, coloured text and inline images inside a 2-pixel padding. Text set with
 * setText or appendText is reflowed on the next paint when dirty, and reflow parses [color] tags
 * as it wraps by font width. loadMarkup instead builds the ops straight from a ValueStream of
 * text, image, colour and reset tokens. Either path sets visibleLines, which drives page counting,
 * and scrollDown steps through the text one page at a time, keeping one line of overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoPanel extends Component {
    private boolean bordered = false;
    /**
     * Fixed capacity: setText keeps only the first 1024 characters, and appendChars drops the
     * oldest ones to make room.
     */
    private char[] chars = new char[1024];
    private int charCount;
    private Image[] images;
    private Font font;
    protected int visibleLines;
    protected int lineHeight;
    private int textColor;
    // Layout ops: high 3 bits are the op (0 text run, 1 set color, 2 reset color,
    // 3 line break, 4 image), low 5 bits are the run length or image index.
    private byte[] markup = new byte[0];
    /**
     * Set when the text or width changes, and paint then calls reflow before drawing. setHeight
     * does not set it; it only recomputes the page count.
     */
    private boolean dirty;
    /**
     * Zero or a negative pixel offset. scrollDown lowers it by one page at a time, and paint adds
     * it to the drawing origin.
     */
    private int scrollY;
    private int pageIndex = 1;
    private int pageCount;
    private boolean centered;

    public InfoPanel(int width, int height) {
        this(width, height, "", 0);
    }

    /**
     * The font and line height are set after setText but before reflow, so the markup is built
     * with the real font. lineHeight is the font height plus one pixel of spacing.
     */
    public InfoPanel(int width, int height, String text, int color) {
        super(0, 0, width, height);
        setText(text);
        Font defaultFont = Fonts.font;
        InfoPanel self = this;
        font = defaultFont;
        self.lineHeight = defaultFont.getHeight() + 1;
        self.dirty = true;
        int c = color;
        InfoPanel self2 = this;
        self2.textColor = c;
        reflow();
    }

    public InfoPanel(String text, int width, boolean centered) {
        this(width, 100, text, 0);
        this.centered = centered;
        // Shrinks the panel to its wrapped content plus 2 pixels of padding above and below, after
        // first laying it out against a provisional height of 100.
        setHeight(getContentHeight() + 4);
    }

    public final int getCurrentPage() {
        return pageIndex;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final void paint(Graphics graphics) {
        paint(graphics, (Window) null);
    }

    public final void resetScroll() {
        scrollY = 0;
        pageIndex = 1;
    }

    public final void setBordered(boolean value) {
        bordered = value;
    }

    protected void paintBorder(Graphics graphics, Window window) {
        if (bordered) {
            graphics.setColor(5260083);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(11312785);
            graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    protected void paint(Graphics graphics, Window window) {
        int stage = 0;
        try {
            if (dirty) {
                reflow();
            }
            stage = 1;
            paintBorder(graphics, window);
            stage = 2;
            graphics.setFont(font);
            graphics.setColor(textColor);
            // Translating by scrollY shifts every line up, so the per-op tests compare j + scrollY
            // against the top. The stage values only record how far painting got, for the error
            // log.
            int baseY = scrollY + 2;
            graphics.translate(2, baseY);
            int clipY = graphics.getClipY();
            int clipHeight = graphics.getClipHeight();
            stage = 3;
            int i = 0;
            int j = 0;
            int charOffset = 0;
            // Centering applies only to single-line text. Example: a 100-pixel panel holding 60
            // pixels of text starts drawing at x 20.
            if (visibleLines == 1 && centered) {
                i = (getWidth() - font.charsWidth(chars, 0, charCount)) / 2;
            }
            stage = 4;
            // Stops at the first op whose line would fall past the bottom of the text area, so
            // lines below the visible page are never walked.
            for (int idx = 0; markup != null && idx < markup.length && j + scrollY + lineHeight <= getTextHeight(); ++idx) {
                int len = markup[idx] & 31;
                switch ((markup[idx] & 255) >>> 5) {
                    case 0:
                        // Runs above the top or outside the clip are skipped without advancing i.
                        // charOffset still advances below, which keeps later runs aligned with the
                        // buffer.
                        if (j + scrollY >= 0 && j + lineHeight > clipY && j < clipY + clipHeight) {
                            graphics.drawChars(chars, charOffset, len, i, j, 20);
                            i += font.charsWidth(chars, charOffset, len);
                        }
                        break;
                    case 1:
                        // The three RGB bytes follow the op byte, so idx skips them. The op's low
                        // bits hold the tag length, and charOffset then skips that many characters
                        // so the literal tag text is never drawn.
                        graphics.setColor(markup[idx + 1] & 255, markup[idx + 2] & 255, markup[idx + 3] & 255);
                        idx += 3;
                        break;
                    case 2:
                        graphics.setColor(textColor);
                        break;
                    case 3:
                        i = 0;
                        j += lineHeight;
                        break;
                    case 4:
                        // Images count as 13 pixels tall for clipping. A missing image is drawn as
                        // a 13 by 13 filled square, so the line keeps the width that loadMarkup
                        // assumed.
                        if (j + scrollY >= 0 && j + 13 > clipY && j < clipY + clipHeight) {
                            Image image = null;
                            if (images != null) {
                                image = images[len];
                            }
                            if (image == null) {
                                int color = graphics.getColor();
                                graphics.setColor(16777215);
                                graphics.fillRect(i, j, 13, 13);
                                graphics.setColor(color);
                                i += 13;
                            } else {
                                graphics.drawImage(image, i, j, 20);
                                i += image.getWidth();
                            }
                        }
                        // In image ops the low bits are an index, not a character count, so they
                        // must not move charOffset.
                        len = 0;
                        break;
                }
                charOffset += len;
            }
            stage = 5;
            graphics.translate(-2, -baseY);
        } catch (Throwable error) {
            Clock.logError(error, new StringBuffer().append("TextBox paint:").append(stage).append(window != null ? window.getPath() : "").toString());
        }
    }

    public void scrollDown(boolean down) {
        int textHeight = getTextHeight();
        // Advances a page while content still extends past the text area at the current offset,
        // otherwise wraps back to the top. Example: text height 60, line height 12 and 10 lines
        // (120): offsets go 0, -48, -96 and back to 0, with pageIndex 1, 2, 3, 1.
        if (getContentHeight() + scrollY > textHeight) {
            scrollY -= textHeight - lineHeight;
            ++pageIndex;
        } else {
            scrollY = 0;
            pageIndex = 1;
        }
    }

    private void computePages() {
        int pages = 1;
        int offset = 0;
        int textHeight = getTextHeight();
        int contentHeight = getContentHeight();
        // Repeats scrollDown's steps to count pages. The guard prevents an endless loop when the
        // text area is no taller than one line, since the step would then never shrink the offset.
        // The numbers above give 3 pages.
        if (textHeight > lineHeight) {
            while (contentHeight + offset > textHeight) {
                offset -= textHeight - lineHeight;
                ++pages;
            }
        }
        pageCount = pages;
    }

    public final String getText() {
        return charCount <= 0 ? "" : new String(chars, 0, charCount);
    }

    public final void setText(String text) {
        char[] src = text.toCharArray();
        int n = src.length > chars.length ? chars.length : src.length;
        System.arraycopy(src, 0, chars, 0, n);
        charCount = n;
        dirty = true;
    }

    public final void appendText(String text) {
        appendChars(text.toCharArray());
        dirty = true;
    }

    // Drops the oldest characters when the buffer would overflow.
    private void appendChars(char[] src) {
        if (charCount + src.length > chars.length) {
            int shift = charCount + src.length - chars.length;
            // shift exceeds charCount only when src alone is longer than the buffer; in that case
            // only its last 1024 characters are kept.
            if (shift > charCount) {
                System.arraycopy(src, src.length - chars.length, chars, 0, chars.length);
            } else {
                // Example: with 1000 characters held and 50 added, shift is 26, characters 26 to
                // 999 move to the front, and the new ones fill 974 to 1023.
                System.arraycopy(chars, shift, chars, 0, charCount - shift);
                System.arraycopy(src, 0, chars, charCount - shift, src.length);
            }
            charCount = chars.length;
        } else {
            System.arraycopy(src, 0, chars, charCount, src.length);
            charCount += src.length;
        }
    }

    /**
     * Empties the buffer and layout directly without touching dirty; the empty markup draws
     * nothing until new text arrives.
     */
    public final void clear() {
        charCount = 0;
        markup = new byte[0];
        images = null;
        scrollY = 0;
        pageIndex = 1;
    }

    public final void setWidth(int width) {
        super.setWidth(width);
        dirty = true;
    }

    public final void setHeight(int height) {
        super.setHeight(height);
        computePages();
    }

    public final void reflow() {
        try {
            int lines = 1;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Wrapping uses the width minus the 2-pixel padding on each side.
            int maxWidth = getTextWidth();
            int lineWidth = 0;
            byte run = 0;

            for (int idx = 0; idx < charCount; ++idx) {
                char ch;
                if ((ch = chars[idx]) == '\n') {
                    if (run > 0) {
                        // A newline closes the pending run and writes op 3 with length 1 (byte
                        // 97), so paint's charOffset also steps over the newline character itself.
                        stream.write(0 | run);
                    }
                    run = 0;
                    lineWidth = 0;
                    stream.write(97);
                    ++lines;
                } else {
                    String tag;
                    int close;
                    // Only tags that parseColorTag accepts are consumed. idx jumps to the closing
                    // bracket, and paint later skips the tag's characters using the op's length.
                    // Any other bracket is drawn as text.
                    if (ch == '[' && (close = findCloseBracket(chars, 93, idx, charCount)) > 0 && (tag = new String(chars, idx + 1, close - idx - 1)).length() > 0 && parseColorTag(tag, run, stream)) {
                        idx = close;
                        run = 0;
                    } else {
                        int charWidth = font.charWidth(ch);
                        // A run is capped at 31 characters because its length must fit in the 5
                        // low bits. Reaching the cap forces a line break here, just as exceeding
                        // the width does.
                        if (lineWidth + charWidth <= maxWidth && run < 31) {
                            lineWidth += charWidth;
                            ++run;
                        } else {
                            stream.write(0 | run);
                            // Automatic wraps write op 3 with length 0 (byte 96), because unlike
                            // the newline case no character is consumed.
                            stream.write(96);
                            ++lines;
                            lineWidth = charWidth;
                            run = 1;
                        }
                    }
                }
            }

            if (run > 0) {
                stream.write(0 | run);
            }

            markup = stream.toByteArray();
            // lines counts the first line plus every break written; setVisibleLines also
            // recomputes the page count.
            setVisibleLines(lines);
            dirty = false;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("TextBox解析文本出错)").append(ex.toString()).toString());
        }
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final int getTextWidth() {
        return getWidth() - 2 - 2;
    }

    protected int getTextHeight() {
        return getHeight() - 2 - 2;
    }

    /**
     * Builds the ops from a token stream rather than from [color] tags: type 1 is text, 2 an image
     * record id, 5 a colour, 6 a colour reset and 7 the end, and other types are ignored. source
     * is rewound first, so the same stream can be loaded again.
     */
    public final void loadMarkup(ValueStream source) {
        if (source == null) {
            return;
        }
        source.reset();
        int lines = 1;
        Vector vector = new Vector();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int maxWidth = getTextWidth();
        int lineWidth = 0;
        byte run = 0;

        byte type;
        while ((type = source.nextType()) != 7) {
            switch (type) {
                case 1:
                    char[] text = source.currentString().toCharArray();
                    // The text also goes into the character buffer, because paint reads the op-0
                    // runs from it in order.
                    appendChars(text);

                    for (int idx = 0; idx < text.length; ++idx) {
                        char ch;
                        if ((ch = text[idx]) == '\n') {
                            if (run > 0) {
                                stream.write(0 | run);
                            }
                            stream.write(97);
                            run = 0;
                            lineWidth = 0;
                            ++lines;
                        } else {
                            int charWidth = font.charWidth(ch);
                            if (lineWidth + charWidth <= maxWidth && run < 31) {
                                lineWidth += charWidth;
                                ++run;
                            } else {
                                if (run > 0) {
                                    stream.write(0 | run);
                                }
                                stream.write(96);
                                lineWidth = charWidth;
                                run = 1;
                                ++lines;
                            }
                        }
                    }

                    // Each text token closes its own run, so a run never spans two tokens.
                    if (run > 0) {
                        stream.write(0 | run);
                        run = 0;
                    }
                    continue;
                case 2:
                    // An image that cannot be loaded is laid out as 13 pixels wide, matching the
                    // placeholder square that paint draws.
                    int width = 13;
                    Image image;
                    if ((image = ImageManager.INSTANCE.getRecordImage(Integer.parseInt(source.currentString()))) != null) {
                        width = image.getWidth();
                    }

                    if (lineWidth + width > maxWidth) {
                        stream.write(96);
                        lineWidth = width;
                        run = 0;
                        ++lines;
                    } else {
                        lineWidth += width;
                    }

                    // Op 4 (bit 128) with the image's index in the low 5 bits; the images array is
                    // filled in the same order.
                    stream.write(128 | vector.size());
                    vector.addElement(image);
                    continue;
                case 5:
                    // Op 1 with length 0, followed by the colour's three low bytes from high to
                    // low; write keeps only the low 8 bits of each value.
                    stream.write(32);
                    int value = source.currentInt();
                    stream.write(value >>> 16);
                    stream.write(value >>> 8);
                    stream.write(value);
                    continue;
                case 6:
                    stream.write(64);
                    continue;
                default:
                    continue;
            }
        }

        // Replaces any previous markup and images, and clears dirty so that a later paint does not
        // reflow the buffer and discard these ops.
        markup = stream.toByteArray();
        images = new Image[vector.size()];
        vector.copyInto(images);
        setVisibleLines(lines);
        dirty = false;
    }

    public final int getContentHeight() {
        return lineHeight * visibleLines;
    }

    protected void setVisibleLines(int lines) {
        visibleLines = lines;
        computePages();
    }

    // Handles "[color=#rrggbb]" and "[/color]" tags.
    private static boolean parseColorTag(String tag, int run, ByteArrayOutputStream stream) {
        // Returns false without writing anything unless the tag is exactly /color or color=#
        // followed by hex, and the caller then draws the bracket as text. tagLen adds 2 for the
        // brackets.
        int eq;
        String value;
        if (tag.length() <= 0) {
            return false;
        } else {
            int tagLen = tag.length() + 2;
            if (tag.charAt(0) == 47) {
                if (tag.substring(1).equals("color")) {
                    if (run > 0) {
                        stream.write(0 | run);
                    }
                    // Example: "[/color]" gives a tag length of 6 and a tagLen of 8, so the byte
                    // is 72 and paint skips those 8 characters.
                    stream.write(64 | tagLen);
                    return true;
                } else {
                    return false;
                }
            } else if ((eq = tag.indexOf(61)) > 0 && tag.substring(0, eq).equals("color") && (value = tag.substring(eq + 1)).charAt(0) == 35) {
                try {
                    // A hex value that fails to parse is reported and rejected, which leaves the
                    // tag as plain text. Example: "[color=#112233]" has a tagLen of 15, giving op
                    // byte 47 before the three colour bytes.
                    int rgb = Integer.parseInt(value.substring(1), 16);
                    if (run > 0) {
                        stream.write(0 | run);
                    }
                    stream.write(32 | tagLen);
                    stream.write(rgb >>> 16);
                    stream.write(rgb >>> 8);
                    stream.write(rgb);
                    return true;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    private static int findCloseBracket(char[] src, int close, int from, int to) {
        for (int k = from; k < to; ++k) {
            // Finds the first closing bracket at or after from, or -1 if there is none; the caller
            // accepts only results above 0.
            if (src[k] == 93) {
                return k;
            }
        }

        return -1;
    }

}
