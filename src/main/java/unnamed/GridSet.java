/*
 * Holds public arrays of nine-patch frames and text layouts, with no behavior.
 */
package unnamed;

public final class GridSet
{
  public NinePatchFrame[] cells;
  public NinePatchFrame[][] lanes;
  public TextLayout[][] rows;
  public TextLayout[][] slots;
}
