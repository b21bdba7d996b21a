/*
 * Implements a container component that keeps an ordered list of children, lays them out lazily
 * and moves keyboard focus among them. Adding, removing or resizing only sets layoutDirty, and the
 * next paint runs layoutChildren. layoutChildren either sizes a plain ScrollBar to the box or
 * defers to the Layout2 navigator, then recurses into nested boxes. A focus move starts in
 * findFocusTarget, which picks a child by geometry, by the navigator or by list order. findFocus
 * then descends into nested containers, and the search climbs to owner when nothing in this box
 * qualifies.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Box extends BasePanel
{
    /**
     * Paint order and fallback focus order both follow this Vector's index order, and each held
     * child's owner points back to this box.
     */
    protected final Vector children = new Vector();
    /**
     * Optional Layout2. When set, it both positions the children and decides focus moves,
     * replacing the built-in geometric search and the list-order fallback.
     */
    private Layout2 navigator;
    /**
     * Set by every change that can move children and cleared only at the end of layoutChildren, so
     * paint lays out once per batch of changes.
     */
    private boolean layoutDirty;
    /**
     * When false, focus search skips the geometric scoring and always uses the list-order
     * fallback.
     */
    public boolean navigable = true;

    public Box() {
    }

    public Box(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * A resize forces a relayout on the next paint; setHeight below does the same for height.
     */
    public final void setWidth(int width) {
        super.setWidth(width);
        layoutDirty = true;
    }

    public final void setHeight(int height) {
        super.setHeight(height);
        layoutDirty = true;
    }

    public int getPadding() {
        return 2;
    }

    /**
     * A box never takes focus itself; findFocus sees isContainer and searches inside it instead.
     */
    public final boolean canFocus() {
        return false;
    }

    public final boolean isContainer() {
        return true;
    }

    /**
     * Inserting at size() appends, so a new child paints last and comes last in fallback order.
     * Setting owner lets a focus search climb back from the child to this box.
     */
    public final void add(Component child) {
        children.insertElementAt(child, children.size());
        child.owner = this;
        layoutDirty = true;
    }

    public final int getChildCount() {
        return children.size();
    }

    public final Component getChild(int idx) {
        return (Component) children.elementAt(idx);
    }

    public final int indexOfChild(Component child) {
        return children.indexOf(child);
    }

    /**
     * The owner is cleared so the removed child no longer bubbles focus requests to this box. An
     * out-of-range index throws from Vector.
     */
    public final void removeChildAt(int idx) {
        ((Component) children.elementAt(idx)).owner = null;
        children.removeElementAt(idx);
        layoutDirty = true;
    }

    /**
     * Removes only the first child equal to the argument and does nothing if none matches.
     */
    public final void removeChild(Component child) {
        for (int i = 0; i < children.size(); ++i) {
            if (children.elementAt(i).equals(child)) {
                removeChildAt(i);
                return;
            }
        }
    }

    /**
     * Returns the component that should receive focus when moving from current in the given
     * direction, or null. Only direction codes 1, 2, 5 and 6 are scored geometrically; any other
     * code finds nothing here, and the search then passes to the owner.
     */
    public final Component findFocusTarget(Component current, int direction) {
        Component result;
        if (navigator == null) {
            int best = -1;
            int score = 0;
            // Geometric search runs only for a non-container current. With no current, a container
            // current, or navigable false, list order decides instead.
            if (current != null && !current.isContainer() && navigable) {
                // nearest focusable child in the given direction, penalising sideways offset
                switch (direction) {
                    // Code 1 keeps candidates whose centre is at or above current's top edge,
                    // measured from that edge's midpoint. For example, from (50,100) a centre at
                    // (80,60) scores 30+40+0=70, while one at (130,90) scores 80+10+70=160, so the
                    // first wins.
                    case 1: {
                        for (int n = 0; n < children.size(); ++n) {
                            // A candidate must differ from current, be visible and enabled, and be
                            // either focusable or a container that may hold something focusable.
                            if (current != getChild(n) && getChild(n).isVisible() && getChild(n).isEnabled()
                                    && (getChild(n).isContainer() || getChild(n).canFocus())) {
                                int x0 = current.getX() + current.getWidth() / 2;
                                int y0 = current.getY();
                                int x1 = getChild(n).getX() + getChild(n).getWidth() / 2;
                                int y1 = getChild(n).getY() + getChild(n).getHeight() / 2;
                                if (y1 <= y0) {
                                    int dx = x1 - x0;
                                    int dy = y1 - y0;
                                    if (dx < 0) {
                                        dx = -dx;
                                    }
                                    if (dy < 0) {
                                        dy = -dy;
                                    }
                                    int dr = (dx > dy) ? (dx - dy) : 0;
                                    // The first candidate seeds the score. Later candidates
                                    // replace it only when strictly lower, so ties keep the lower
                                    // index.
                                    if (best == -1) {
                                        best = n;
                                        score = dx + dy + dr;
                                    } else if (score > dx + dy + dr) {
                                        best = n;
                                        score = dx + dy + dr;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Code 2 keeps candidates whose centre is at or left of current's left edge,
                    // measured from that edge's midpoint. Here the penalty is the excess of dy
                    // over dx, which favours candidates on the same row.
                    case 2: {
                        for (int n = 0; n < children.size(); ++n) {
                            if (current != getChild(n) && getChild(n).isVisible() && getChild(n).isEnabled()
                                    && (getChild(n).isContainer() || getChild(n).canFocus())) {
                                int x0 = current.getX();
                                int y0 = current.getY() + current.getHeight() / 2;
                                int x1 = getChild(n).getX() + getChild(n).getWidth() / 2;
                                int y1 = getChild(n).getY() + getChild(n).getHeight() / 2;
                                if (x1 <= x0) {
                                    int dx = x1 - x0;
                                    int dy = y1 - y0;
                                    if (dx < 0) {
                                        dx = -dx;
                                    }
                                    if (dy < 0) {
                                        dy = -dy;
                                    }
                                    int dr = (dx < dy) ? (dy - dx) : 0;
                                    if (best == -1) {
                                        best = n;
                                        score = dx + dy + dr;
                                    } else if (score > dx + dy + dr) {
                                        best = n;
                                        score = dx + dy + dr;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Code 5 mirrors code 2 from the right edge midpoint, keeping candidates at or
                    // right of that edge.
                    case 5: {
                        for (int n = 0; n < children.size(); ++n) {
                            if (current != getChild(n) && getChild(n).isVisible() && getChild(n).isEnabled()
                                    && (getChild(n).isContainer() || getChild(n).canFocus())) {
                                int x0 = current.getX() + current.getWidth();
                                int y0 = current.getY() + current.getHeight() / 2;
                                int x1 = getChild(n).getX() + getChild(n).getWidth() / 2;
                                int y1 = getChild(n).getY() + getChild(n).getHeight() / 2;
                                if (x1 >= x0) {
                                    int dx = x1 - x0;
                                    int dy = y1 - y0;
                                    if (dx < 0) {
                                        dx = -dx;
                                    }
                                    if (dy < 0) {
                                        dy = -dy;
                                    }
                                    int dr = (dx < dy) ? (dy - dx) : 0;
                                    if (best == -1) {
                                        best = n;
                                        score = dx + dy + dr;
                                    } else if (score > dx + dy + dr) {
                                        best = n;
                                        score = dx + dy + dr;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Code 6 mirrors code 1 from the bottom edge midpoint, keeping candidates at
                    // or below that edge.
                    case 6: {
                        for (int n = 0; n < children.size(); ++n) {
                            if (current != getChild(n) && getChild(n).isVisible() && getChild(n).isEnabled()
                                    && (getChild(n).isContainer() || getChild(n).canFocus())) {
                                int x0 = current.getX() + current.getWidth() / 2;
                                int y0 = current.getY() + current.getHeight();
                                int x1 = getChild(n).getX() + getChild(n).getWidth() / 2;
                                int y1 = getChild(n).getY() + getChild(n).getHeight() / 2;
                                if (y1 >= y0) {
                                    int dx = x1 - x0;
                                    int dy = y1 - y0;
                                    if (dx < 0) {
                                        dx = -dx;
                                    }
                                    if (dy < 0) {
                                        dy = -dy;
                                    }
                                    int dr = (dx > dy) ? (dx - dy) : 0;
                                    if (best == -1) {
                                        best = n;
                                        score = dx + dy + dr;
                                    } else if (score > dx + dy + dr) {
                                        best = n;
                                        score = dx + dy + dr;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The winning child is resolved through findFocus, which searches inside it if it
                // is a container. If no child qualified, result stays null.
                result = (best == -1) ? null : findFocus(getChild(best), current, direction);
            } else {
                result = findFocusFallback(current, direction);
            }
        } else {
            // With a navigator, its navigate call alone decides the move within this box.
            result = navigator.navigate(this, current, direction);
        }
        // When nothing is found here, the owner is asked with this box as the current component.
        // Because this box is a container, the owner then scans by list order.
        if (result == null && owner != null) {
            result = owner.findFocusTarget(this, direction);
        }
        return result;
    }

    /**
     * Hidden or disabled components give null, and a leaf is returned only if it can take focus.
     * Containers are cast to Box, so any container component reaching here must be a Box.
     */
    public static Component findFocus(Component component, Component current, int direction) {
        if (!component.isEnabled() || !component.isVisible()) {
            return null;
        }
        if (component.isContainer()) {
            return ((Box) component).findFocusTarget(current, direction);
        }
        return component.canFocus() ? component : null;
    }

    /**
     * Codes 5 and 6 scan forward from the child after current, and all other codes scan backward
     * from the child before it. If current is not a child, the scan covers the whole list from the
     * matching end. For example, with four children and current at index 2, code 6 tries index 3,
     * while code 1 tries index 1 and then 0. The first child that findFocus resolves wins.
     */
    public final Component findFocusFallback(Component current, int direction) {
        int pos = indexOfChild(current);
        int start;
        int limit;
        int dir;
        if (direction != 5 && direction != 6) {
            start = (pos < 0) ? (children.size() - 1) : (pos - 1);
            limit = -1;
            dir = -1;
        } else {
            start = (pos < 0) ? 0 : (pos + 1);
            limit = children.size();
            dir = 1;
        }
        for (int n = start; n != limit; n += dir) {
            Component next;
            if ((next = findFocus(getChild(n), current, direction)) != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Lays out first if anything changed, then paints the children under the scroll offset. The
     * translation is undone before paintScrollBar runs, so the bar is drawn in untranslated
     * coordinates.
     */
    protected void paint(final Graphics g, final Window screen) {
        if (layoutDirty) {
            layoutChildren();
        }
        boolean xlat = scrollX != 0 || scrollY != 0;
        if (xlat) {
            g.translate(scrollX, scrollY);
        }
        for (int i = 0, n = children.size(); i < n; ++i) {
            getChild(i).paintClipped(g, screen);
        }
        if (xlat) {
            g.translate(-scrollX, -scrollY);
        }
        paintScrollBar(g);
    }

    /**
     * Without a navigator, a fresh ScrollBar sized to the box replaces the old one. With a
     * navigator, its preferred bar is used when it returns one, and the navigator then places the
     * children. Nested boxes are laid out here as well, which also clears their own dirty flags.
     */
    public final void layoutChildren() {
        if (navigator == null) {
            scrollBar = new ScrollBar(getWidth(), getHeight());
        } else {
            final ScrollBar bar = navigator.preferredSize(this);
            if (bar != null) {
                scrollBar = bar;
            }
            navigator.layout(this);
        }
        for (int i = 0, n = children.size(); i < n; ++i) {
            Component component;
            if ((component = getChild(i)) instanceof Box) {
                ((Box) component).layoutChildren();
            }
        }
        layoutDirty = false;
    }

    public final Layout2 getLayout() {
        return navigator;
    }

    public final void setLayout(final Layout2 layout) {
        navigator = layout;
        layoutDirty = true;
    }

    /**
     * The larger of actual and preferred width, minus 4, which equals twice the value getPadding
     * returns here. For example, width 100 and preferred 120 give 116. getContentHeight works the
     * same way on heights.
     */
    public int getContentWidth() {
        return Math.max(getWidth(), getPreferredWidth()) - 4;
    }

    public int getContentHeight() {
        return Math.max(getHeight(), getPreferredHeight()) - 4;
    }
}
