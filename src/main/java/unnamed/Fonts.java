package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The system font every text widget measures with, its metrics, and the shared name tables the
 * windows show (camps, careers, ranks, quick chat and face actions).
 */
public final class Fonts
{
  /**
   * Created once at class load, so every widget measures with the same font.
   */
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int lineHeight = font.getHeight();
  /** Width of one wide character; text lengths are estimated as length times this. */
  public static final int charWidth = font.charWidth('W');
  /** Height of one row in a list. */
  public static final int rowHeight = lineHeight + 6;
  /** Side of one item grid cell. */
  public static final int cellSize = 18;
  /** How far centred images such as the splash logo are moved up. */
  public static final int verticalOffset = 0;

  /** Text colours of the item quality grades, from common upwards. */
  public static final int[] palette = { 16777215, 65280, 3381759, 13382604, 16750848, 16711680 };

  /**
   * Indexed by camp trait, with 0 as neutral; stanceNames starts at trait 1.
   */
  public static final String[] campNames = { "Trung lập", "Chính phái", "Tà phái" };
  /** Camps a player can join, indexed by trait - 1 (trait 0 is neutral). */
  public static final String[] stanceNames = { "Chính phái", "Tà phái" };
  /** In the order of the descriptions in /careerinfo.dat. */
  public static final String[] careerNames = { "Chiến binh", "Thích khách", "Pháp sư", "Cung thủ", "Thầy thuốc" };
  /** By Player2.getRace(), which is the career. */
  public static final String[] raceNames = careerNames;
  public static final String[] rankNames = { "Tân binh", "Binh sĩ", "Đội trưởng", "Tướng quân", "Nguyên soái" };

  /**
   * Quick chat phrases.
   */
  public static final String[] speechOptions = { "Xin chào!", "Cảm ơn!", "Tạm biệt!", "Cần giúp đỡ!", "Đi theo tôi!" };
  /** Face actions; defaultLabels, prefixes and suffixes are indexed the same way. */
  public static final String[] faceOptions = { "Chào", "Cười", "Khóc", "Giận", "Cúi chào" };
  public static final String[] defaultLabels = { "chào mọi người", "cười lớn", "khóc òa", "nổi giận", "cúi chào mọi người" };
  public static final String[] prefixes = { "chào ", "cười với ", "khóc với ", "nổi giận với ", "cúi chào " };
  /**
   * All empty, but kept the same length as faceOptions so that every face index is valid.
   */
  public static final String[] suffixes = { "", "", "", "", "" };

  /**
   * Holds only static tables and is never instantiated.
   */
  private Fonts()
  {
  }
}
