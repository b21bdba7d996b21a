package unnamed;

/**
 * Lays children out in a grid where this.rows is the number of cells per line and this.columns the
 * number of lines, adding lines when children outnumber the cells. layout sizes and places the
 * cells, and preferredSize reports the size the grid wants. navigate moves focus a whole line at a
 * time within the same column for direction codes 1 and 6.
 */
public final class GridLayout extends Layout2 {

    public boolean centerCells;

    private int columns;
    private int rows;

    public GridLayout(int columns, int rows) {
        this.centerCells = true;

        // Zero or negative counts become 1, so the divisions in layout never divide by zero.
        if (columns <= 0) columns = 1;
        if (rows <= 0) rows = 1;
        this.columns = columns;
        this.rows = rows;
    }

    public final void layout(Box container) {
        int avWidth = container.innerWidth();
        // A grid taller than its box (its preferred size) scrolls instead of squeezing its cells.
        int avHeight = Math.max(container.innerHeight(), container.getPreferredHeight());
        int count = container.getChildCount();
        int cellWidth = avWidth / this.rows;

        int y;
        int cellHeight;
        // With 3 cells per line, 2 lines and 7 children, 3 lines are needed and each gets a third
        // of the height.
        if (count > this.columns * this.rows) {
            cellHeight = count / this.rows;
            if (count % this.rows > 0) cellHeight++;
            cellHeight = avHeight / cellHeight;
        } else {
            cellHeight = avHeight / this.columns;
        }

        y = container.getPadding();
        for (int i = 0; i < count; i++) {
            Component kid = container.getChild(i);

            // Only containers are stretched to the cell size; the others keep their own size
            // and are centred.
            if (kid.isContainer())
            {
                kid.setWidth(cellWidth);
                kid.setHeight(cellHeight);
            }
            // A child wider than its cell gets a negative centring offset and shifts left of the
            // cell.
            kid.setX(container.getPadding() + (i % this.rows) * cellWidth + (this.centerCells ? cellWidth - kid.getWidth() >> 1 : 0));

            kid.setY(y + (cellHeight - kid.getHeight() >> 1));

            // y moves down after each full line of this.rows children.
            if ((i + 1) % this.rows == 0) {
                y += cellHeight;
            }
        }
    }

    public final ScrollBar preferredSize(Box container)
    {
        int mw = 0; int mh = 0;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            Component kid = container.getChild(i);
            mw = Math.max(mw, kid.getWidth());
            mh = Math.max(mh, kid.getHeight());
        }

        // Width and height come from the widest and tallest child; the width is capped at the
        // container's, the height is not.
        mw *= this.rows;

        int rows = this.columns;
        if (count > this.columns * this.rows) {
            rows = count / this.rows;
            if (count % this.rows > 0) rows++;
        }
        mh *= rows;

        return new ScrollBar(
          Math.min(mw + (container.getPadding() << 1), container.getWidth()), mh + (container
          .getPadding() << 1));
    }

    public final Component navigate(Box container, Component current, int directionCode)
    {
        int i = container.indexOfChild(current);
        if (i < 0) {
            return super.navigate(container, current, directionCode);
        }

        int count = container.getChildCount();
        switch (directionCode)
        {
        case 1:
            // Steps back one line at a time in the same column and takes the first child that
            // yields a focus target.
            for (i -= this.rows; i >= 0; i -= this.rows) {
                Component atarget = container.getChild(i);
                Component target = Box.findFocus(atarget, current, directionCode);
                if (target != null) {
                    return target;
                }
            }
            break;
        case 2:
        case 5:
            return super.navigate(container, current, directionCode);
        case 6:
            i += this.rows;
            while (i < count) {
                Component atarget = container.getChild(i);
                Component target = Box.findFocus(atarget, current, directionCode);
                if (target != null) {
                    return target;
                }
                i += this.rows;
            }
            // Fall back to the last child when the last row is only partly filled.
            if (i / this.rows == (count - 1) / this.rows) {
                Component atarget = container.getChild(count - 1);
                Component target = Box.findFocus(atarget, current, directionCode);
                if (target != null) {
                    return target;
                }
            }
            break;
        default:
            break;
        }

        return null;
    }
}
