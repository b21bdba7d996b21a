/*
 * A selectable list of string options with per-option enable flags, drawn either as a vertical
 * list (layout 0) or as one row of equal cells (layout 1). Only the vertical layout consumes keys:
 * up and down move through enabled options with wraparound, and fire or a digit key reports the
 * selection to the listener. Painting scrolls the vertical list so the selected row stays in view
 * and highlights it with the window style's tile. The options and enabled arrays are matched by
 * index, and every option starts enabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import module.GameControl;

/**
 * 模拟系统的Choice组件。
 */
public class ImplicitChoice extends Component {
    /**
     * 视图布局样式: 0-Y方向，1-X方向
     */
    public final int layout;
    public final int variant;
    /**
     * 选项标题
     */
    private String[] options;
    /**
     * 选项是否启用
     */
    private boolean[] enabled2;
    /**
     * 当前选中哪个
     */
    private int selected;
    /**
     * 是否显示数字
     */
    private boolean numberKeys;
    /**
     * 确定事件
     */
    private ClickListener listener;
    /**
     * 是否可获得焦点
     */
    private boolean confirmed;
    /**
     * Free-form string for callers; starts empty rather than null.
     */
    private String tag = "";

    public ImplicitChoice(final int layout, final int variant, final String[] options) {
        this.layout = layout;
        this.variant = variant;
        // By default only the vertical layout can take focus; confirm() turns focus on for the row
        // layout.
        this.confirmed = layout == 0;
        // The enable flags are sized from options and all set to true.
        this.enabled2 = new boolean[(this.options = options).length];

        for (int i = 0; i < this.enabled2.length; ++i) {
            this.enabled2[i] = true;
        }

        TextLayout textStyle = ResourceManager.getInstance().defaultColor;
        if (this.layout == 0) {
            int height;
            // Vertical height is one line per option, capped at the screen height minus 20; e.g.
            // 15 options of 16 pixels on a 200-pixel screen give 180, and paint scrolls through
            // the rest.
            if ((height = textStyle.getHeight() * this.options.length) > GameControl.instance.getHeight() - 20) {
                height = GameControl.instance.getHeight() - 20;
            }

            this.setHeight(height);
        } else if (this.layout == 1) {
            this.setHeight(textStyle.getHeight());
        }
    }

    public final void confirm(final boolean confirm) {
        this.confirmed = true;
    }

    public final boolean canFocus() {
        return this.confirmed;
    }

    public final void setOption(final String label, final int index) {
        this.options[index] = label;
    }

    /**
     * Width comes from the widest option: vertical adds 4, plus 18 for the digit column, while the
     * row layout gives every cell the widest width plus 2, e.g. widest 30 with 3 options gives 96.
     */
    public final void resize() {
        TextLayout textStyle = ResourceManager.getInstance().defaultColor;
        int width = 0;

        int w;
        for (int i = 0; i < this.options.length; ++i) {
            if (width < (w = textStyle.measureWidth(this.options[i]))) {
                width = w;
            }
        }

        if (this.layout == 0) {
            width += 4;
            if (this.numberKeys) {
                width += 18;
            }
            this.setWidth(width);
        } else if (this.layout == 1) {
            this.setWidth((width + 2) * this.options.length);
        }
    }

    public final void setNumberKeys(final boolean numberKeys) {
        this.numberKeys = numberKeys;
    }

    public final void setListener(final ClickListener listener) {
        this.listener = listener;
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void setSelected(final int selected) {
        this.selected = selected;
    }

    public final String getOption(final int index) {
        return this.options[index];
    }

    public final void setEnabled(final int index, final boolean enabled) {
        this.enabled2[index] = enabled;
    }

    public final int getOptionCount() {
        return this.options.length;
    }

    /**
     * Returns true when the key was consumed; the row layout consumes nothing, so its owner must
     * handle left and right. The upper 32 bits of the key act as a flag: digits and game action 8
     * act only when it is 0, and game actions 1 and 6 only when it is positive.
     */
    protected final boolean handleKey(final long key, final int gameAction) {
        boolean handled;
        if (this.layout == 0) {
            handled = false;
            final int keyCode = (int) key;
            final int flag = (int) (key >> 32);
            if (this.numberKeys && keyCode >= 48 && keyCode <= 57) {
                if (flag == 0) {
                    // "1" to "9" map to options 0 to 8 and "0" to option 9, matching the digits
                    // painted; a digit is consumed even when it points past the list or at a
                    // disabled option.
                    final int id = keyCode == 48 ? 9 : keyCode - 49;
                    if (id < this.options.length && this.enabled2[id]) {
                        this.selected = id;
                        if (this.listener != null) {
                            this.listener.handleEvent(this);
                        }
                    }
                }

                handled = true;
            } else {
                switch (gameAction) {
                    case 1:
                        if (flag > 0) {
                            this.selectPrevious();
                        }

                        handled = true;
                        break;
                    case 6:
                        if (flag > 0) {
                            this.selectNext();
                        }

                        handled = true;
                        break;
                    case 8:
                        // Reports the selection only when the selected option is enabled.
                        if (flag == 0 && this.listener != null && this.enabled2[this.selected]) {
                            this.listener.handleEvent(this);
                        }

                        handled = true;
                }
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Steps back with wraparound until it reaches an enabled option, trying at most options.length
     * steps; if none is enabled, the selection ends where it began. From 0 in a list of 4 it goes
     * to 3.
     */
    public final int selectPrevious() {
        for (int i = 0; i < this.options.length; ++i) {
            if (this.selected > 0) {
                --this.selected;
            } else {
                this.selected = this.options.length - 1;
            }

            if (this.enabled2[this.selected]) {
                break;
            }
        }

        return this.selected;
    }

    /**
     * Mirror of selectPrevious going forward; from the last index it wraps to 0.
     */
    public final int selectNext() {
        for (int i = 0; i < this.options.length; ++i) {
            if (this.selected < this.options.length - 1) {
                ++this.selected;
            } else {
                this.selected = 0;
            }

            if (this.enabled2[this.selected]) {
                break;
            }
        }

        return this.selected;
    }

    protected void paint(final Graphics graphics, final Window window) {
        // phase records how far painting got, so a logged error names the stage that failed.
        int phase = 0;
        try {
            if (this.layout == 0) {
                phase = 1;
                int centerX = this.getWidth() >> 1;
                if (this.numberKeys) {
                    centerX += 9;
                }

                int y = 0;
                final int lineHeight = ResourceManager.getInstance().defaultColor.getHeight();
                final int visibleLines = this.getHeight() / lineHeight;
                int startIndex = 0;
                int renderCount;
                phase = 2;
                if (visibleLines < this.options.length) {
                    // The scroll window centers on the selection, is pinned to the end near the
                    // bottom, and is clamped at 0. With 10 options and 4 visible, selected 8
                    // starts at 6 and selected 3 starts at 1.
                    if ((startIndex = this.selected + visibleLines > this.options.length ? this.options.length - visibleLines : this.selected - visibleLines / 2) < 0) {
                        startIndex = 0;
                    }

                    // Pixels left below the last full line are split so the rows sit vertically
                    // centered.
                    y += (this.getHeight() - visibleLines * lineHeight) / 2;
                    renderCount = visibleLines;
                } else {
                    renderCount = this.options.length;
                }

                phase = 3;
                // The highlight tile goes on the selected row's position within the visible
                // window.
                ResourceManager.getInstance().getTile(window.getStyle(), 1, 0).paintAt(0, lineHeight * (this.selected - startIndex) + y, this.getWidth(), lineHeight, graphics);

                TextLayout textLayout;
                for (int i = startIndex; i < startIndex + renderCount; ++i) {
                    if (this.enabled2[i]) {
                        textLayout = ResourceManager.getInstance().getTextColor(window.getStyle(), 1, i == this.selected ? 1 : 0);
                    } else {
                        textLayout = ResourceManager.getInstance().getTextColor(window.getStyle(), 2, 0);
                    }

                    // Digit labels appear only on the first ten options, using the same mapping as
                    // handleKey.
                    if (this.numberKeys && i <= 9) {
                        textLayout.drawChar(
                                graphics,
                                i == 9 ? 48 : (char) (i + 49),
                                2,
                                y,
                                20
                        );
                    }

                    // Anchor 17 is TOP | HCENTER, so each option is centered on centerX.
                    textLayout.drawText(graphics, this.options[i], centerX, y, 17);
                    y += lineHeight;
                }

                phase = 4;
            } else if (this.layout == 1) {
                phase = 5;
                int offsetX = 0;
                // Integer division gives equal cells; leftover pixels stay at the right end.
                final int cellWidth = this.getWidth() / this.options.length;
                ResourceManager.getInstance().getTile(window.getStyle(), 1, 0).paintAt(cellWidth * this.selected, 0, cellWidth, this.getHeight(), graphics);

                for (int i = 0; i < this.options.length; ++i) {
                    ResourceManager.getInstance().getTextColor(window.getStyle(), 1, i == this.selected ? 1 : 0).drawText(graphics, this.options[i], offsetX + cellWidth / 2, 0, 17);
                    // A focus rectangle is drawn only around the selected cell while this
                    // component has the window's focus.
                    if (window.getFocus() == this && i == this.selected) {
                        graphics.setStrokeStyle(1);
                        graphics.drawRect(offsetX + 2, 1, cellWidth - 5, this.getHeight() - 3);
                        graphics.setStrokeStyle(0);
                    }

                    offsetX += cellWidth;
                }
            }
        } catch (Throwable e) {
            Clock.logError(e, "ImplicitChoice:" + phase + (window != null ? window.getPath() : ""));
        }
    }

    /**
     * Renames every option equal to oldOption and re-enables it; equals is called on each option,
     * so none may be null.
     */
    public final void replaceOption(final String oldOption, final String newOption) {
        for (int i = 0; i < this.options.length; ++i) {
            if (this.options[i].equals(oldOption)) {
                this.options[i] = newOption;
                this.enabled2[i] = true;
            }
        }
    }

    /**
     * Returns the live array, so edits through it change this component.
     */
    public final String[] getOptions() {
        return this.options;
    }

    public final boolean[] getEnabled() {
        return this.enabled2;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return this.tag;
    }
}
