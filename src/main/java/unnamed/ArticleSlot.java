package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One item slot in a window: an 18-pixel item cell with a label beside it. itemId is -1 for an
 * empty slot. Firing a clickable slot reports it to the owner; a focused slot shows its item in
 * the window's tooltip.
 */
public class ArticleSlot extends Component
{
  public long itemId;
  /** The index given at construction, e.g. the equipment slot plus 100 in the backpack. */
  public int iconIndex;
  public boolean focusable = true;
  public boolean clickable = true;
  public boolean refreshable = true;
  /** Shows the item name before the label. */
  public boolean showDetail;
  public boolean selected;
  private final ClickListener owner;
  private String label = "";
  private String description;
  private int sourceSlot = -1;
  /** The player's equipment slot this cell shows (the bag's worn items), -1 for a plain item cell. */
  private int equipSlot = -1;

  public ArticleSlot(long itemId, int mode, ClickListener owner, int index, GameHost host)
  {
    super(0, 0, 18, 18);
    this.itemId = itemId;
    this.owner = owner;
    this.iconIndex = index;
  }

  /** A cell of the player's worn equipment: its item is whatever the player wears in that slot. */
  public ArticleSlot(byte equipSlot, int mode, ClickListener owner, int index, GameHost host)
  {
    // itemId stays -1, so getItem never reads the registry for this cell. A negative equipSlot
    // makes it a plain empty cell.
    this(-1L, mode, owner, index, host);
    this.equipSlot = equipSlot;
    // The bag opens the slot's menu with iconIndex and reads it back as the equipment slot.
    this.iconIndex = equipSlot;
  }

  public final void setLabel(String label)
  {
    this.label = label == null ? "" : label;
  }

  public final void setDescription(String description)
  {
    this.description = description;
  }

  public final Item getItem()
  {
    if (this.equipSlot >= 0)
    {
      Player2 player = App.getInstance().getPlayer();
      // Read live on every call, so the cell follows equipment changes without being refreshed.
      return player.getPathFinder().getItem(player.getEquipmentTableIndex(), (byte)this.equipSlot);
    }
    return this.itemId == -1L ? null : Registry.instance.getItem(this.itemId);
  }

  public final int getIndex()
  {
    return this.iconIndex;
  }

  /**
   * The slot the item was taken from, -1 if none.
   */
  public final int getSlotIndex()
  {
    return this.sourceSlot;
  }

  public final void setSourceSlot(int slot)
  {
    this.sourceSlot = slot;
  }

  public boolean canFocus()
  {
    return this.focusable;
  }

  protected boolean handleKey(long keyState, int gameAction)
  {
    // Only game action 8 is handled; other keys go back to the window.
    if (gameAction != 8)
      return false;

    // Fires only when the upper 32 bits of keyState are zero. The key is consumed even when
    // nothing fires.
    if ((keyState >> 32 == 0L) && this.clickable && (this.owner != null))
      this.owner.handleEvent(this);

    return true;
  }

  protected void onFocusGained()
  {
    if (this.refreshable)
      refreshState();
  }

  /**
   * Shows the item in the tooltip of the window while this slot has the focus: its name beside
   * the cell in tooltip mode 0, its description (or name) in mode 1.
   */
  public final void refreshState()
  {
    Window window = getOwner() == null ? null : getWindow();
    // Only the slot that has the focus in a Window2 writes to the tooltip.
    if (!(window instanceof Window2) || (window.getFocus() != this))
      return;

    Tooltip popup = ((Window2)window).getPopup();
    Item item = getItem();

    // An empty slot clears the tooltip.
    if (item == null)
      popup.reset();
    else if (popup.getMode() == 0)
      popup.setText(new Rect(getX() + 14, getY() + 1, 7, 17), item.getDisplayName(), UiHelper.colorAt(item.getQuality()));
    else
      popup.setContent(this.description != null && this.description.length() > 0 ? this.description : item.getDisplayName());
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    int centerY = getHeight() / 2;
    Item item = getItem();

    UiHelper.drawLogo(graphics, 9, centerY);

    if (item != null)
    {
      Image image;
      if ((image = ImageManager.INSTANCE.getRecordImage(item.getStackCount())) != null)
        graphics.drawImage(image, 9, centerY, 3);
    }

    if (this.selected || (drawingWindow.getFocus() == this))
      ImageLib.drawSelectionFrame(graphics, 9, centerY);

    String text = (this.showDetail && (item != null)) ? item.getDisplayName() + " " + this.label : this.label;
    graphics.setFont(Fonts.font);
    // An empty slot's label is white; otherwise it takes the item's quality colour.
    graphics.setColor(item == null ? 16777215 : UiHelper.colorAt(item.getQuality()));
    graphics.drawString(text, 20, centerY - Fonts.lineHeight / 2, 20);
  }
}
