/*
 * Static drawing and utility helpers shared by the UI. They draw small widgets such as the focus
 * frame, countdown overlay, tiled background, avatar with level digits and spinner. They also wrap
 * and count text lines measured in half-width units, and build list and confirm windows. The
 * remaining helpers split and parse strings and send automatic bug reports. Confirm dialogs reuse
 * the single static dialogFrame field, so each call resets its settings. Bug reports go through
 * GameControl.instance, using the game connection when it exists and otherwise the other
 * connection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import module.GameControl;

public final class UiHelper {

    public static void drawLogo(Graphics g, int x, int y) {
        // Anchor 3 is HCENTER | VCENTER in the lcdui Graphics constants, so the image is centred
        // on (x, y).
        g.drawImage(ImageLib.itemBackImage, x, y, 3);
    }

    /**
     * Draws a 16 × 16 frame with cut corners, centred on (x, y). It outlines the frame in the
     * given colour and then draws a black inner outline and fill.
     */
    public static void drawFocusFrame(Graphics g, int x, int y, int color, int thickness) {
        x -= 8;
        y -= 8;

        g.setColor(color);
        g.drawRect(x + 2, y, 12, 16);
        g.drawRect(x, y + 2, 16, 12);
        g.drawRect(x + 1, y + 1, 14, 14);

        g.setColor(0);
        g.drawRect(x + 2, y + 1, 12, 14);
        g.drawRect(x + 1, y + 2, 14, 12);
        g.setColor(0);
        g.fillRect(x + 2, y + 2, 13, 13);
    }

    public static void drawCountdown(Graphics g, int x, int y, long begin, long end) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // The overlay height is the remaining fraction of begin..end scaled to 13 px. For begin 0,
        // end 10000 and 5000 ms remaining, the result is 13 × 5000 / 10000 = 6 px, drawn up from
        // the bottom of the cell.
        long remaining = end - System.currentTimeMillis();
        int filledHeight = 13 * (int) remaining / (int) (end - begin);

        // In the last second, a frame drawn on even frames only makes the cell blink.
        if (remaining < 1000L) {
            g.setColor(16777215);
            if (Clock.frame % 2 == 0) {
                g.drawRect(x - 1, y - 1, 14, 14);
            }
        }

        // The tile is drawn only where the shrinking band overlaps the caller's clip. The original
        // clip is restored afterwards either way.
        boolean visible = ImageManager.setClipIntersection(
                g, x, y + 13 - filledHeight, 13, filledHeight,
                clipX, clipY, clipW, clipH);
        if (visible) {
            drawImageAt(g, ImageLib.translucenceBlueImage, x, y);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawTiledBackground(Graphics g, int x, int y, int w, int h) {
        // Covers w × h in 13 px steps starting at (x, y). The last row and column of tiles can
        // extend past the area.
        for (int row = 0; row < h; row += 13) {
            for (int col = 0; col < w; col += 13) {
                // The column is drawn at x + col and the row at y + row, so both shift the grid.
                drawImageAt(g, ImageLib.translucenceBlueImage, x + col, y + row);
            }
        }
    }

    /**
     * Builds a window that holds the list and is sized around it and centred on screen by the
     * PlaceholderDialog layout.
     */
    public static Window createListScreen(String[] items, int width, ClickListener listener, boolean numberMode) {
        ImplicitChoice choice = new ImplicitChoice(
                0,
                width,
                items
        );
        // The number-key mode and listener are set before resize.
        choice.setNumberKeys(numberMode);
        choice.setListener(listener);
        choice.resize();

        Window header = new Window(0, 0, 0, 0);
        header.setLayout(new PlaceholderDialog());
        header.setStyle(1);
        header.add(choice);

        // Soft key -7 is bound to a button that fires action 53 to the same listener.
        header.bindKey(-7, new ButtonWidget("", listener, 53));
        header.setFocus(choice);
        return header;
    }

    public static Window createConfirmDialog(int action, ClickListener listener, String prompt, GameHost host) {
        // The input field is created once, on the first call, with the first host. Every later
        // call reuses it and resets its modes, text, height and colours below.
        if (dialogFrame == null) {
            TextInputField field = new TextInputField("1", 9, host);
            dialogFrame = field;
        }

        // The width comes from the prompt text plus 30 and is clamped to the host width. x centres
        // the dialog horizontally.
        int width = Fonts.font.stringWidth(prompt + 60) + 30;
        if (width > host.getWidth()) {
            width = host.getWidth();
        }
        int height = 128;
        int x = host.getWidth() - width >> 1;
        int y = host.getHeight() - width >> 1;

        Window dialog = new Window(x, y, width, height);
        GridLayout grid = new GridLayout(2, 1);
        dialog.setLayout(grid);
        TextWidget text = new TextWidget(prompt);
        dialog.add(text);
        dialog.setStyle(0);

        TextInputField field = dialogFrame;
        field.setModes(new int[]{2});
        field.setInputMode(0);
        field.setRowHeight(Fonts.lineHeight);
        field.setText("1");
        field.fillColor = 16242561;
        field.borderColor = 16311211;
        dialog.add(field);

        Box buttonBox = new Box();
        GridLayout grid2 = new GridLayout(1, 2);
        buttonBox.setLayout(grid2);
        // The confirm button fires the caller's action code, and the back button fires 51 to the
        // same listener.
        ButtonWidget confirmButton = new ButtonWidget("X\u00E1c \u0111\u1ECBnh", listener, action);
        buttonBox.add(confirmButton);
        ButtonWidget cancelButton = new ButtonWidget("Quay tr\u1EDF l\u1EA1i", listener, 51);
        buttonBox.add(cancelButton);
        dialog.add(buttonBox);
        dialog.setFocus(confirmButton);

        dialog.bindKey(-7, confirmButton);
        dialog.bindKey(-7, cancelButton);

        return dialog;
    }

    /**
     * Draws the background image when loaded and the level digits at (+41, +14). The face is
     * looked up from headIds by the player's head set and index, and is skipped when that image is
     * missing.
     */
    public static void drawAvatar(Graphics g, int baseX, int baseY, Player2 player) {
        if (ImageLib.puding0Image != null) {
            g.drawImage(ImageLib.puding0Image, baseX, baseY, 20);
        }

        drawDigits(g, player.getLevel(), baseX + 41, baseY + 14);

        Image face = ImageLib.getFaceImage(ImageLib.headIds[player.getHeadSet()][player.getHeadIndex()]);
        if (face != null) {
            g.drawImage(face, baseX + 10, baseY + 3, 20);
        }
    }

    /**
     * Digits are 3 × 6 cells in one strip, cut out by offset 3 × digit. For 27, tens uses the cell
     * at 6 (drawn at x - 2) and ones the cell at 21 (drawn at x + 2). Nothing is drawn without the
     * strip.
     */
    public static void drawDigits(Graphics g, int value, int x, int y) {
        Image digits = ImageLib.levelNumImage;
        if (digits == null) {
            return;
        }

        int ones = value % 10;
        int tens = value / 10;
        int cell = 3;
        int height = 6;

        if (value >= 10) {
            ImageManager.drawImageClipped(digits, g, cell * tens, 0, cell, height, x - 2, y);
            ImageManager.drawImageClipped(digits, g, cell * ones, 0, cell, height, x + 2, y);
        } else {
            ImageManager.drawImageClipped(digits, g, cell * ones, 0, cell, height, x, y);
        }
    }

    public static Window findComponent(Window root, String name) {
        // Walks from root through each getDialog link and returns the first window whose title
        // matches. Titles along the path must be non-null.
        for (Window w = root; w != null; w = w.getDialog()) {
            if (w.title.equals(name)) {
                return w;
            }
        }
        return null;
    }

    public static void drawWrappedText(Graphics g, String text, int x, int y, int width, int viewHeight, int borderColor, int fillColor) {
        // The line limit is in half-width units, width × 2 / charWidth - 1. For a width of 100 and
        // charWidth 8, that is 24 units: 24 characters in 1..255 or 12 others. A newline also ends
        // a line.
        int maxChars = (width << 1) / Fonts.charWidth - 1;
        int lineIndex = 0;
        StringBuffer line = new StringBuffer("");
        int charCount = 0;

        int pos = 0;
        while (pos < text.length()) {
            while (pos < text.length()) {
                if (charCount >= maxChars) {
                    break;
                }
                char ch = text.charAt(pos++);
                if (ch == '\n') {
                    break;
                }
                line.append(ch);
                // single-byte characters take one unit, all others two
                if (ch > 0 && ch < 256) {
                    charCount++;
                } else {
                    charCount += 2;
                }
            }

            // Lines past viewHeight end the drawing. Empty lines, such as those from consecutive
            // newlines, are skipped without taking vertical space.
            if ((lineIndex + 1) * (Fonts.lineHeight + 2) < 0) {
                lineIndex++;
            } else if (lineIndex * (Fonts.lineHeight + 2) > viewHeight) {
                return;
            } else if (line.length() > 0) {
                String content = line.toString();
                int yy = y + lineIndex * (Fonts.lineHeight + 2);

                // The outline colour is drawn at four 1 px offsets behind the text, except when it
                // equals borderColor.
                if (7030282 != borderColor) {
                    g.setColor(7030282);
                    g.drawString(content, x - 1, yy, 20);
                    g.drawString(content, x + 1, yy, 20);
                    g.drawString(content, x, yy - 1, 20);
                    g.drawString(content, x, yy + 1, 20);
                }

                g.setColor(borderColor);
                g.drawString(content, x, yy, 20);
                lineIndex++;
            }

            line.setLength(0);
            charCount = 0;
        }
    }

    /**
     * Uses the same breaking rule as drawWrappedText and skips empty lines the same way. The count
     * matches the number of lines it draws when all of them fit.
     */
    public static int countLines(String text, int width) {
        int maxChars = (width << 1) / Fonts.charWidth - 1;
        int lines = 0;
        StringBuffer line = new StringBuffer("");
        int charCount = 0;

        int pos = 0;
        while (pos < text.length()) {
            while (pos < text.length()) {
                if (charCount >= maxChars) {
                    break;
                }

                char ch = text.charAt(pos++);
                if (ch == '\n') {
                    break;
                }
                line.append(ch);
                if (ch > 0 && ch < 256) {
                    charCount++;
                } else {
                    charCount += 2;
                }
            }

            if (line.length() > 0) {
                lines++;
            }

            line.setLength(0);
            charCount = 0;
        }

        return lines;
    }

    /**
     * Does nothing for a null message. It prefixes platform, firmware and version tags and appends
     * the message directly after them. The payload is cut to 2000 characters and sent on the right
     * command when present, else on the left. The report is dropped when neither connection exists
     * or GameControl.instance is null.
     */
    public static void reportBug(String message, String platform, String firmware, String version) {
        if (message != null) {
            StringBuffer buffer = new StringBuffer(2000);
            if (platform != null) {
                buffer.append("[3] plat:" + platform);
            }
            if (firmware != null) {
                buffer.append(",fm:" + firmware);
            }
            if (version != null) {
                buffer.append(",v:" + version);
            }
            buffer.append(message);

            String payload = buffer.toString();
            if (payload.length() > 2000) {
                payload = payload.substring(0, 2000);
            }

            if (GameControl.instance != null) {
                if (GameControl.instance.getRightCommand() != null) {
                    Packet packet = PacketBuilder.buildArrayPacket("GM02", "BUG自动报告", payload, new int[]{-1, -1, -1, -1, -1, -1}, new int[]{0}, 0, 0);
                    GameControl.instance.setTransition(packet, false);
                } else if (GameControl.instance.getLeftCommand() != null) {
                    Packet packet = PacketBuilder.buildArrayPacket("GM02", "BUG自动报告", payload, new int[]{-1, -1, -1, -1, -1, -1}, new int[]{0}, 0, 0);
                    GameControl.instance.startTransition(packet, false);
                }
            }
        }
    }

    public static void resetClip(Graphics g) {
        // Clears any translation and resets the clip to the full screen, the colour and the font,
        // so later drawing starts from a known state.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Window.getScreen().getWidth(), Window.getScreen().getHeight());
        g.setColor(16777215);
        g.setFont(Fonts.font);
    }

    public static void drawImageAt(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 20);
    }

    /**
     * Any exception while splitting, such as a null delimiter, returns the whole text as one
     * element.
     */
    public static String[] splitString(String text, String delimiter) {
        try {
            return splitOnDelimiter0(text, delimiter);
        } catch (Throwable x) {
            return new String[]{text};
        }
    }

    private static String[] splitOnDelimiter0(String str, String delimiter) {
        int delimiterLength = delimiter.length();

        int tokenCount = countTokens(str, delimiter);

        // The result always has one more entry than the delimiter count. Adjacent or trailing
        // delimiters give empty strings: "a,,b" with "," yields "a", "" and "b".
        String[] results = new String[tokenCount + 1];

        int startIndex = 0;
        for (int r = 0; r < results.length; r++) {
            if (r < results.length - 1) {
                int endIndex = str.indexOf(delimiter, startIndex);
                results[r] = str.substring(startIndex, endIndex);
                startIndex = endIndex + delimiterLength;
            } else {
                results[r] = str.substring(startIndex);
            }
        }
        return results;
    }

    private static int countTokens(String str, String delimiter) {
        int delimiterLength = delimiter.length();
        if (delimiterLength <= 0) {
            return 1;
        }

        int dataLength = str.length();
        int count = 0;

        // Matches do not overlap, because a match skips the whole delimiter. "aaa" with "aa"
        // counts 1, which matches how the split steps through indexOf.
        for (int index = 0; index < dataLength; ) {
            int remaining = dataLength - index;
            int readDelimiterLength = remaining > delimiterLength ? delimiterLength : remaining;
            String substring = str.substring(index, index + readDelimiterLength);
            if (substring.equals(delimiter)) {
                index += delimiterLength;
                count++;
            } else {
                index++;
            }
        }

        return count;
    }

    public static int colorAt(int index) {
        // An index outside the palette returns the fixed default colour.
        if (index < 0 || index >= Fonts.palette.length) {
            return 16777215;
        }
        return Fonts.palette[index];
    }

    public static void drawSpinner(Graphics g, int unused, int centerX, int centerY) {
        // idx runs 4, 3, 2, 1, 0 and changes every two frames. The circle drawn goes through sizes
        // 17, 11, 7, 5 and 3, then restarts.
        int idx = 4 - Clock.frame / 2 % 5;
        g.drawArc(centerX - arcOffsets[idx], centerY - arcOffsets[idx], arcSizes[idx], arcSizes[idx], 0, 360);
    }

    public static int parseIntOrZero(String text) {
        // null, empty or unparseable text gives 0; a parse failure also prints its stack trace.
        if (text == null || text.length() <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Both arrays are indexed together by drawSpinner: an offset from the centre and the matching
     * circle size.
     */
    private static int[] arcOffsets = new int[]{3, 4, 5, 7, 10, 14};
    private static int[] arcSizes = new int[]{3, 5, 7, 11, 17, 25};
    /**
     * The one input field shared by every confirm dialog, created lazily by createConfirmDialog.
     */
    public static TextInputField dialogFrame = null;
}
