/*
 * Declares the position, size, spacing, padding, margin and item accessors.
 */
package unnamed;

public interface Bounded {
    Animation getItems();

    int getPosX();

    int getPosY();

    int getSizeH();

    int getSpacing();

    int getSizeW();

    int getPadding();

    int getMargin();
}
