/*
 * Shows the player's task groups as a scrolling list: each SlotList from skillGroups is laid out
 * under the previous one, and the scroll height is the sum of their computeSpacing values. The
 * static SlotList.nextId marks the selected group; each group's own scroll position is its
 * selected row, where 0 is the header and n is item n-1. Keys move that row inside the group
 * first, then move between groups, and the fire case either toggles expansion or notifies the
 * listener. paint stores each group's top in setSelectedIndex, which scrollToTask reads back to
 * keep the selected row on screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists the task groups of the player; each group paints a header row, plus one row per item
 * while it is expanded (isSpaced).
 */
public final class TaskListPanel
  extends BasePanel
{
  /**
   * Indent of item rows; panelText subtracts it again when sizing item text.
   */
  private static int ROW_GAP = 20;
  private Player2 taskBook = null;
  /**
   * Drawn with transform 1 beside an expanded group and 7 beside a collapsed one.
   */
  private Image checkIcon = null;
  
  private ClickListener listener;
  
  public TaskListPanel(Player2 book, int i, int j, int k, int l, ClickListener clickListener)
  {
    super(8, 40, k, l);
    taskBook = book;
    
    listener = clickListener;
    checkIcon = ImageManager.loadImage("/ui/updown.png");
    updateContentHeight();
  }
  
  /**
   * Needs to run again whenever a group is expanded or collapsed, or the scroll range goes stale.
   */
  private void updateContentHeight()
  {
    int i = 0;
    for (int j = 0; j < taskBook.skillGroups.size(); j++) {
      i += ((SlotList)taskBook.skillGroups.elementAt(j)).computeSpacing(Fonts.lineHeight);
    }
    setContentHeight(i);
  }
  
  protected final void paint(Graphics g, Window window)
  {
    int cnt = 0;
    try
    {
      if (taskBook.skillGroups.size() == 0)
      {
        g.setColor(14272695);
        g.drawString("Không nhận được nhiệm vụ", 0, 0, 20);
        return;
      }
      // cnt records how far painting got and is included in the logged error text.
      cnt = 1;
      int yDraw = 0;
      for (int i = 0; i < taskBook.skillGroups.size(); i++)
      {
        cnt = 2;
        SlotList skillGroup = (SlotList)taskBook.skillGroups.elementAt(i);
        if (skillGroup != null)
        {
          cnt = 3;
          // Stores the group's unscrolled top so scrollToTask can find it; scrollToTask therefore
          // depends on a paint having run.
          skillGroup.setSelectedIndex(yDraw);
          // only rows that intersect the visible area are painted
          if ((yDraw + skillGroup.computeSpacing(Fonts.lineHeight) + scrollY >= 0) && (yDraw + scrollY <= getViewHeight()))
          {
            cnt = 4;
            this.paintListRow(g, yDraw + scrollY, getViewWidth(), i == SlotList.nextId, skillGroup, window);
          }
          cnt = 5;
          yDraw += skillGroup.computeSpacing(Fonts.lineHeight);
        }
      }
      cnt = 6;
      paintScrollBar(g);
    }
    catch (Throwable ex)
    {
      Clock.logError(ex, "TaskList1:" + cnt + (window != null ? window.getPath() : ""));
    }
  }
  
  protected final boolean handleKey(long keyState, int arrowCode)
  {
    // Both ctrl and subval are the high 32 bits of keyState; zero and nonzero select different
    // branches.
    int ctrl = (int)(keyState >>> 32);
    if (taskBook.skillGroups.size() == 0) {
      return true;
    }
    SlotList task = taskBook.getCurrentSkillGroup();
    if (task == null) {
      return true;
    }
    // the key is first handled inside the current group
    boolean bMove = true;
    
    int subval = (int)(keyState >>> 32);
    // Within an expanded group, codes 1 and 6 move the row between 0 and getItemCount; at either
    // end bMove becomes false and the key moves to another group instead.
    if (arrowCode == 1)
    {
      if (subval > 0)
      {
        if ((task.isSpaced()) && (task.getScrollPosition() > 0))
        {
          task.setScrollPosition(task.getScrollPosition() - 1);
        }
        else
        {
          bMove = false;
        }
        scrollToTask(task);
      }
    }
    else if (arrowCode == 6)
    {
      if (subval > 0)
      {
        if ((task.isSpaced()) && (task.getScrollPosition() < task.getItemCount()))
        {
          task.setScrollPosition(task.getScrollPosition() + 1);
        }
        else
        {
          bMove = false;
        }
        scrollToTask(task);
      }
    }
    else if ((arrowCode == 8) && (subval == 0)) {
      // On the header row, the group expands or collapses and the height is recomputed; on an item
      // row the key goes to the listener below.
      if (task.getScrollPosition() == 0)
      {
        task.setSpaced(!task.isSpaced());
        updateContentHeight();
      }
      else
      {
        bMove = false;
      }
    }
    if (bMove) {
      return true;
    }
    if (arrowCode == 1)
    {
      if (ctrl > 0)
      {
        // Returning false at the first or last group leaves the key unhandled here.
        if (SlotList.nextId > 0) {
          SlotList.nextId--;
        } else {
          return false;
        }
        task = taskBook.getCurrentSkillGroup();
        if (task != null) {
          scrollToTask(task);
        }
      }
    }
    else if (arrowCode == 6)
    {
      if (ctrl > 0)
      {
        String debugInfo = "times = " + ctrl;
        if (SlotList.nextId < taskBook.skillGroups.size() - 1) {
          SlotList.nextId += 1;
        } else {
          return false;
        }
        task = taskBook.getCurrentSkillGroup();
        if (task != null) {
          scrollToTask(task);
        }
      }
    }
    else if ((arrowCode == 8) && (ctrl == 0)) {
      if (listener != null)
      {
        listener.handleEvent(this);
        updateContentHeight();
      }
    }
    return true;
  }
  
  public final boolean canFocus()
  {
    return true;
  }
  
  public static int getCurrentIndex()
  {
    return SlotList.nextId;
  }
  
  /**
   * Gives the item index of the selected row, so the header gives -1; with no current group the
   * result is 0.
   */
  public final int getCursorOffset()
  {
    SlotList task = taskBook.getCurrentSkillGroup();
    if (task != null) {
      return task.getScrollPosition() - 1;
    }
    return 0;
  }
  
  private void paintListRow(Graphics g, int rowTop, int packWidth, boolean selected, SlotList taskData, Window window)
  {
    int cnt = 0;
    try
    {
      if (selected)
      {
        g.setColor(14272695);
        // The bar sits on the selected row: with lineHeight 16 and position 2 it starts at
        // rowTop+32, on item 1.
        g.fillRect(this.scrollX, rowTop + taskData.getScrollPosition() * Fonts.lineHeight, packWidth - 2, Fonts.lineHeight);
      }
      cnt = 1;
      if (taskData.isSpaced())
      {
        cnt = 2;
        ImageManager.drawImageRegion(checkIcon, g, this.scrollX, rowTop + Fonts.lineHeight / 2 - checkIcon.getHeight() / 2, 1);
        cnt = 3;
        TileRenderer.drawOutlinedText(g, panelText(taskData.getFirstItemName(), true), 0, 16766976, this.scrollX + 10, rowTop, 20);
        cnt = 4;
        for (int idx = 0; idx < taskData.getItemCount(); idx++)
        {
          TaskState itemData = taskData.getItem(idx);
          if (itemData != null)
          {
            ItemData taskDef = itemData.getTaskConfig();
            if (taskDef != null)
            {
              cnt = 5;
              // Item idx is drawn one line below the header, at rowTop + lineHeight*(idx+1);
              // anchor 20 is Graphics.LEFT|TOP.
              TileRenderer.drawOutlinedText(
                g, 
                panelText(
                new StringBuffer().append("(").append(taskDef.getLevel()).append(")").append(taskDef.getCaption()).append(itemData.getRank() > 0 ? new StringBuffer().append("(第").append(itemData.getRank()).append("Trung ương)").toString() : "")
                .toString(), 
                false), 
                0, 
                taskDef.colorForLevel(taskBook.getLevel()), 
                this.scrollX + ROW_GAP, 
                rowTop + Fonts.lineHeight * (idx + 1), 
                20);
              cnt = 6;
              // State 4 gets its own label; otherwise a completed item gets another, and the rest
              // an empty string, all at anchor 24, Graphics.RIGHT|TOP, against the right edge.
              if (itemData.getState() == 4)
              {
                cnt = 7;
                TileRenderer.drawOutlinedText(g, "Thất bại", 0, taskDef.colorForLevel(taskBook.getLevel()), this.scrollX + packWidth - 10, rowTop + Fonts.lineHeight * (idx + 1), 24);
              }
              else
              {
                cnt = 8;
                if (itemData.isComplete()) {
                  TileRenderer.drawOutlinedText(g, "Hoàn thành", 0, taskDef.colorForLevel(taskBook.getLevel()), this.scrollX + packWidth - 10, rowTop + Fonts.lineHeight * (idx + 1), 24);
                } else {
                  TileRenderer.drawOutlinedText(g, "", 0, taskDef.colorForLevel(taskBook.getLevel()), this.scrollX + packWidth - 10, rowTop + Fonts.lineHeight * (idx + 1), 24);
                }
              }
              cnt = 9;
            }
          }
        }
      }
      else
      {
        cnt = 10;
        ImageManager.drawImageRegion(checkIcon, g, this.scrollX + 2, rowTop + Fonts.lineHeight / 2 - checkIcon.getHeight() / 2, 7);
        cnt = 11;
        g.setColor(16766976);
        TileRenderer.drawOutlinedText(g, panelText(taskData.getFirstItemName(), true), 0, 16766976, this.scrollX + 10, rowTop, 20);
      }
    }
    catch (Throwable ex)
    {
      Clock.logError(ex, 
        "TaskList2:" + 
        cnt + 
        (window != null ? window.getPath() : ""));
    }
  }
  
  /**
   * Header text may use the view width minus 15; item text also loses ROW_GAP, 20 pixels and the
   * status label width. The ellipsis width is subtracted in both cases.
   */
  private String panelText(String s, boolean header)
  {
    int nMaxWid;
    if (header){
      nMaxWid = k_width();
	}else{
      nMaxWid = getViewWidth() - ROW_GAP - 20;
      nMaxWid -= Fonts.font.stringWidth("Hoàn thành");
    }
    nMaxWid -= Fonts.font.stringWidth("...");
    if (nMaxWid > Fonts.font.stringWidth(s)){
      return s;
    }
    // The budget is counted in half-character units: with nMaxWid 100 and charWidth 8, nCount is
    // 25, enough for 25 Latin-1 characters or 13 wider ones, since a character is appended before
    // the limit is checked.
    int nCount = nMaxWid * 2 / Fonts.charWidth;
    int nLen = 0;
    StringBuffer newStr = new StringBuffer("");
    int i = 0;
    // Latin-1 characters count as one unit, all others as two
    while (i < s.length() && nLen < nCount) {
      char ch = s.charAt(i++);
      newStr.append(ch);
      if ((ch > 0) && (ch < 'Ā')){
        nLen++;
      }else{
        nLen += 2;
      }
    }
    return new StringBuffer().append(newStr.toString()).append("...").toString();
  }
  
  private int k_width()
  {
    return getViewWidth() - 15;
  }
  
  public final void scrollToTask(SlotList task)
  {
    // Asks for one line-high rectangle at the group's top plus its row offset to be scrolled into
    // view.
    ensureVisible(
      new Rect(0, task.getSelectedIndex() + task.getScrollPosition() * Fonts.lineHeight, getViewWidth(), 
      Fonts.lineHeight));
  }
}
