package unnamed;

/**
 * A floating text over a unit (damage numbers, notices): it springs up, settles and drifts until
 * its steps run out. Steps at or below 0 are a delay before it shows. mode 0 draws the text in
 * the colour, MODE_IMAGE draws the record image whose id is the text, and any other mode draws
 * the text with that digit font of ResourceManager.getColor(mode).
 */
public final class BounceAnimator
{
  public static final int MODE_TEXT = 0;
  /** Small yellow digits behind the experience icon. */
  public static final int MODE_OUTLINED = 7;
  /** Big red digits (13-pixel glyphs). */
  public static final int MODE_LARGE = 8;
  /** Big green digits (13-pixel glyphs). */
  public static final int MODE_SMALL = 9;
  public static final int MODE_IMAGE = 12;
  /** Steps shown before the text is finished. */
  public static final int MAX_STEPS = 20;
  /** Vertical offset of the first steps: up fast, a small bounce, then up slowly. */
  private static final int[] RISE = { 0, -5, -9, -12, -14, -15, -14, -12, -13, -14, -15 };

  private final String name;
  private final int color;
  public int mode = MODE_TEXT;
  /**
   * Starts at 1 so the text shows at once. Set 0 or lower to delay it by that many steps.
   */
  public int step = 1;
  /** Frames left for texts shown in a list of alerts. */
  public int offset = 40;

  public BounceAnimator(String name, int color)
  {
    this.name = name;
    this.color = color;
  }

  public final String getName()
  {
    return this.name;
  }

  public final int getColor()
  {
    return this.color;
  }

  /**
   * Steps 1 to 10 come from RISE; later steps drift one more pixel up each. E.g. step 11 gives -16
   * and step 19 gives -24.
   */
  public final int getOffset()
  {
    if (this.step <= 0)
      return 0;

    if (this.step < RISE.length)
      return RISE[this.step];

    return RISE[RISE.length - 1] - (this.step - RISE.length + 1);
  }

  public final boolean isFinished()
  {
    // Steps 1 to 19 are shown; step 20 ends it.
    return this.step >= MAX_STEPS;
  }

  public final void advance()
  {
    this.step++;
  }
}
