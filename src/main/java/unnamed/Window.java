/*
 * A window is a Box that heads a chain of stacked dialogs: openDialog hangs a new window below the
 * deepest one and hides its parent, and closeDialog or back unlinks it again. Key input goes to
 * the deepest window, which records press counts in a sorted table shared with its ancestors. It
 * then tries key bindings, the focused component, focus movement and finally onKeyDown. paintTree
 * walks the same chain, storing each window's clip before painting it. Subclasses add behaviour by
 * overriding consumesKey, onKeyDown, handleEvent and the item data methods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Window
  extends Box
  implements ItemDataSource, ClickListener, ItemSource2, KeyListener
{
  /**
   * Host shared by all windows; it supplies the screen size, game actions and the reset that back
   * uses on a root window.
   */
  protected static GameHost screen;
  protected Window childWindow;
  private Window parentWindow;
  protected Component focusedComponent;
  /**
   * Number of slots in keyStates in use; slots beyond it are ignored.
   */
  private int keyStateCount;
  // sorted by key code: press count in the high 32 bits, key code in the low 32 bits
  private long[] keyStates;
  /**
   * Absolute clip rectangle set by paintTree, then narrowed and restored by Component.paintClipped
   * while painting.
   */
  int translateX;
  int translateY;
  int clipWidth;
  int clipHeight;
  /**
   * Selects the border tile drawn by paint.
   */
  protected int style;
  public String title;
  public String name;
  public boolean opaque;
  /**
   * Static, so repeat timing is shared by every window and key.
   */
  private static long lastPressTime;
  private static long lastRepeatTime;
  /**
   * Maps a key code to a button that updateKey fires on key release.
   */
  private LongHashMap bindings;

  protected Window()
  {
    keyStates = new long[20];
    this.style = 0;
    this.title = "";
    this.name = "Window";
    this.opaque = false;
    this.bindings = new LongHashMap();
  }

  public Window(int x, int y, int width, int height)
  {
    super(x, y, width, height);
    this.keyStates = new long[20];
    this.style = 0;
    this.title = "";
    this.name = "Window";
    this.opaque = false;
    this.bindings = new LongHashMap();
  }

  public final int getType()
  {
    return 8;
  }

  /**
   * findKeySlot inserts a zero-count slot for an unseen key, so the result is 0 rather than a
   * failure.
   */
  public final int getKeyState(int keyCode)
  {
    synchronized (this.keyStates)
    {
      return (int)(this.keyStates[findKeySlot(keyCode)] >> 32);
    }
  }

  public static int toGameAction(int keyCode)
  {
    return screen.getGameAction(keyCode);
  }

  /**
   * keyState -1 is a repeat, 0 a release and 1 a press; any other value throws
   * IllegalArgumentException.
   */
  public final void updateKey(int keyCode, int keyState, boolean allowDispatch)
  {
    Window dialog;
    // Input always goes to the deepest dialog, whichever window receives the call.
    for (dialog = this; dialog.childWindow != null; dialog = dialog.childWindow);

    synchronized (dialog.keyStates)
    {
      int keyIndex = dialog.findKeySlot(keyCode);

      switch (keyState)
      {
        case -1:
          // For example, key 50 held with slot (1 << 32) | 50 becomes (2 << 32) | 50. A repeat for
          // a key that is not held is neither counted nor dispatched.
          if ((dialog.keyStates[keyIndex] >> 32) > 0L)
            dialog.keyStates[keyIndex] = (dialog.keyStates[keyIndex] & 0xFFFFFFFFL) | ((dialog.keyStates[keyIndex] >> 32) + 1L << 32);
          else
            allowDispatch = false;
          break;
        case 0:
          // A release clears the count but is dispatched only if the key was down.
          if ((dialog.keyStates[keyIndex] >> 32) <= 0L)
            allowDispatch = false;
          dialog.keyStates[keyIndex] &= 4294967295L;
          break;
        case 1:
          dialog.keyStates[keyIndex] = (dialog.keyStates[keyIndex] & 0xFFFFFFFFL) | 4294967296L;
          break;
        default:
          throw new IllegalArgumentException("Invalid key state");
      }

      // Subclasses can swallow keys through consumesKey, after the count has already been updated.
      if ((allowDispatch) && (dialog.consumesKey(dialog.keyStates[keyIndex])))
        allowDispatch = false;

      if (allowDispatch)
      {
        boolean handled = false;
        ButtonWidget binding;

        // The low 32 bits hold the key code. A bound key counts as handled on press and repeat,
        // but its button fires only on release.
        if ((binding = (ButtonWidget)dialog.bindings.get((int)dialog.keyStates[keyIndex])) != null)
        {
          if (keyState == 0)
            binding.fire();

          handled = true;
        }
        else if (dialog.focusedComponent != null)
        {
          handled = dialog.focusedComponent.handleKey(dialog.keyStates[keyIndex], toGameAction((int)dialog.keyStates[keyIndex]));
        }

        if (!handled)
        {
          long currentTime = System.currentTimeMillis();

          // The first press dispatches at once and starts repeat timing. Later events within 750
          // ms of the press or 200 ms of the last repeat reach only onKeyDown, which skips focus
          // movement. A release also takes this path, since its count is now 0.
          if ((dialog.keyStates[keyIndex] >> 32) == 1L)
          {
            lastPressTime = currentTime;
            lastRepeatTime = 0L;
          }
          else
          {
            if ((currentTime - lastPressTime < 750L) || (currentTime - lastRepeatTime < 200L))
            {
              dialog.onKeyDown(dialog.keyStates[keyIndex]);
              return;
            }

            lastRepeatTime = System.currentTimeMillis();
          }

          dialog.dispatchKey(dialog.keyStates[keyIndex]);
        }
      }
    }
  }

  /**
   * Sends a repeat event for each key whose count is non-zero.
   */
  public final void repeatHeldKeys(boolean dispatchRepeat)
  {
    Window dialog;
    for (dialog = this; dialog.childWindow != null; dialog = dialog.childWindow);

    synchronized (dialog.keyStates)
    {
      for (int trackedKeyState = 0; trackedKeyState < dialog.keyStateCount; trackedKeyState++)
      {
        if (dialog.keyStates[trackedKeyState] >> 32 != 0L)
          dialog.updateKey((int)dialog.keyStates[trackedKeyState], -1, dispatchRepeat);
      }
    }
  }

  protected void dispatchKey(long keyState)
  {
    int gameAction;

    // Only game actions 1, 6, 2 and 5 move focus; every other key goes to onKeyDown.
    if (((gameAction = toGameAction((int)keyState)) == 1) || (gameAction == 6) || (gameAction == 2) || (gameAction == 5))
    {
      Component targetComponent;
      // The search starts from the focused component's own box, or from the whole window when
      // nothing has focus.
      Box searchRoot = this.focusedComponent == null ? this : ((Component)this.focusedComponent).owner;

      // When no other target is found, the key falls through to onKeyDown instead of being lost.
      if (((targetComponent = searchRoot.findFocusTarget(this.focusedComponent, gameAction)) == null) || (targetComponent == this.focusedComponent))
      {
        onKeyDown(keyState);
        return;
      }

      setFocus(targetComponent);
    }
    else
    {
      onKeyDown(keyState);
    }
  }

  protected boolean consumesKey(long keyState)
  {
    return false;
  }

  protected void onKeyDown(long keyState)
  {
  }

  public final void paintTree(Graphics graphics)
  {
    Window currentWindow = this;

    while (true)
    {
      currentWindow.translateX = graphics.getTranslateX();
      currentWindow.translateY = graphics.getTranslateY();
      currentWindow.clipWidth = graphics.getClipWidth();
      // clipHeight gets one pixel more than the Graphics clip.
      currentWindow.clipHeight = (graphics.getClipHeight() + 1);

      // The deepest window is always painted. Any other is painted only if its child leaves part
      // of the screen uncovered and it is not opaque, so a full-screen dialog hides everything
      // below it.
      if ((currentWindow.childWindow == null) || (((currentWindow.childWindow.getHeight() < screen.getHeight()) || (currentWindow.childWindow.getWidth() < screen.getWidth())) && (!currentWindow.opaque)))
        currentWindow.paintClipped(graphics, currentWindow);

      if (currentWindow.childWindow == null)
        return;

      currentWindow = currentWindow.childWindow;
    }
  }

  protected void paint(Graphics graphics, Window renderingWindow)
  {
    ResourceManager resourceManager;

    if ((resourceManager = ResourceManager.getInstance()) != null)
    {
      NinePatchFrame frame;
      (frame = isVisibleInTree() ? resourceManager.getBorderTile(this.style, 0) : resourceManager.getBorderTile(this.style, 1)).paint(this, graphics);
    }

    super.paint(graphics, renderingWindow);
  }

  public final Window getWindow()
  {
    return this;
  }

  /**
   * Walks to the deepest window, rejecting a dialog that is already one of the windows passed on
   * the way, which would form a loop.
   */
  public final void openDialog(Window dialog)
  {
    Window currentWindow = this;

    while (true)
    {
      if (dialog == currentWindow)
      {
        Clock.logError(new Exception("dialogOpen 设置自己为自己的子窗口--》错误"), currentWindow.title);
        return;
      }

      if (currentWindow.childWindow == null)
      {
        synchronized (currentWindow.keyStates)
        {
          synchronized (dialog.keyStates)
          {
            // The dialog adopts the parent's table and count, so keys held when it opens stay held
            // and their release is dispatched to it.
            dialog.keyStates = currentWindow.keyStates;
            dialog.keyStateCount = currentWindow.keyStateCount;
          }
        }

        // Hiding the parent makes it fail isVisibleInTree and canGainFocus while the dialog is
        // open.
        currentWindow.setVisible(false);
        currentWindow.childWindow = dialog;
        dialog.parentWindow = currentWindow;
        return;
      }

      currentWindow = currentWindow.childWindow;
    }
  }

  /**
   * Unlike openDialog, this attaches to this window directly and replaces any existing child
   * chain.
   */
  public final void replaceDialog(Window dialog)
  {
    if (dialog == this)
    {
      Clock.logError(new Exception("dialogReplace 设置自己为自己的子窗口--》错误"), this.title);
      return;
    }

    synchronized (this.keyStates)
    {
      synchronized (dialog.keyStates)
      {
        dialog.keyStates = this.keyStates;
        dialog.keyStateCount = this.keyStateCount;
      }
    }

    setVisible(false);
    this.childWindow = dialog;
    dialog.parentWindow = this;
  }

  public final Window getDialog()
  {
    return this.childWindow;
  }

  /**
   * Only links the child: no parent link, no shared key table and no visibility change.
   */
  public final void setDialog(Window dialog)
  {
    if (dialog == this)
    {
      Clock.logError(new Exception("setDialog 设置自己为自己的子窗口--》错误"), this.title);
      return;
    }

    this.childWindow = dialog;
  }

  /**
   * Returns the deepest window below this one, or null when this window has no dialog.
   */
  public final Window getTopDialog()
  {
    Window currentWindow;
    for (currentWindow = this; currentWindow.childWindow != null; currentWindow = currentWindow.childWindow)
    {
      if (currentWindow.childWindow.childWindow == null)
        return currentWindow.childWindow;
    }

    return currentWindow.childWindow;
  }

  /**
   * Closes nested dialogs first, from the deepest up. The count and table are taken from the child
   * because slots the child added live in its table, which may have grown.
   */
  public final void closeDialog()
  {
    if (this.childWindow == null)
      return;

    if (this.childWindow.childWindow != null)
      this.childWindow.closeDialog();

    synchronized (this.keyStates)
    {
      synchronized (this.childWindow.keyStates)
      {
        if (this.keyStateCount < this.childWindow.keyStateCount)
        {
          this.keyStateCount = this.childWindow.keyStateCount;
          this.keyStates = this.childWindow.keyStates;
        }
      }
    }

    setVisible(true);
    this.childWindow = null;
  }

  /**
   * A root window resets the host; otherwise the parent closes this dialog and everything opened
   * under it.
   */
  public final void back()
  {
    if (this.parentWindow == null)
      screen.resetState();
    else
      this.parentWindow.closeDialog();
  }

  public final Window getParent()
  {
    return this.parentWindow;
  }

  public final Component getFocus()
  {
    return this.focusedComponent;
  }

  public final void resetFocus()
  {
    // Focuses the first target found for game action 5 starting from no focus, or clears focus if
    // there is none.
    setFocus(findFocusTarget(null, 5));
  }

  public final void reset()
  {
    layoutChildren();
    resetFocus();
  }

  public final void dispose()
  {
    if (this.children != null)
      this.children.removeAllElements();

    if (this.bindings != null)
      this.bindings.clear();
  }

  public int innerWidth()
  {
    // 16 pixels are taken off the larger of the window size and the content size.
    return Math.max(getWidth(), getContentWidth()) - 16;
  }

  public int innerHeight()
  {
    return Math.max(getHeight(), getContentHeight()) - 16;
  }

  public static GameHost getScreen()
  {
    return screen;
  }

  public static void setScreen(GameHost screen)
  {
    Window.screen = screen;
  }

  public final void setStyle(int style)
  {
    this.style = style;
  }

  public final int getStyle()
  {
    return this.style;
  }

  public Object[] getItems(Object data)
  {
    return null;
  }

  public Image getIcon(Object data)
  {
    return null;
  }

  public int getRank(Object data)
  {
    return 0;
  }

  public String getLabel(Object data)
  {
    return null;
  }

  public int getValue(Object data)
  {
    return 0;
  }

  public void handleEvent(Component component)
  {
  }

  public void onItemsReady(SelectList list, Vector collectedItems)
  {
  }

  /**
   * Joins the name and title of this window and of each dialog below it, separated by colons,
   * stopping after 10 levels.
   */
  public final String getPath()
  {
    Window currentWindow = this;
    StringBuffer pathBuffer = new StringBuffer(300);

    for (int depth = 0; (currentWindow != null) && (depth < 10); depth++)
    {
      pathBuffer.append(currentWindow.name);
      pathBuffer.append(currentWindow.title);
      Window previousWindow = currentWindow;

      if ((currentWindow = currentWindow.childWindow) != null)
        pathBuffer.append(":");
    }

    return pathBuffer.toString();
  }

  public final void setFocus(Component component)
  {
    // A component that cannot take focus leaves the current focus unchanged; null clears it.
    if ((component == null) || (component.canGainFocus()))
    {
      Component previousComponent = this.focusedComponent;
      this.focusedComponent = component;

      if (previousComponent != null)
        previousComponent.onFocusLost();

      if ((this.focusedComponent != null) && (this.focusedComponent != previousComponent))
      {
        this.focusedComponent.onFocusGained();
        // The owner scrolls the new focus's node into view, so the focused component must have an
        // owner.
        Box parentBox;
        (parentBox = ((Component)this.focusedComponent).owner).ensureVisible(this.focusedComponent.getNode());
      }
    }
  }

  /**
   * Slots stay sorted by key code. The binary search keeps keyStates[searchIndex] below keyCode
   * and keyStates[endIndex] at or above it, so endIndex ends at the first slot not below keyCode.
   */
  private final int findKeySlot(int keyCode)
  {
    Window dialog;

    for (dialog = this; dialog.childWindow != null; dialog = dialog.childWindow);

    synchronized (dialog.keyStates)
    {
      int searchIndex = -1;
      int endIndex = dialog.keyStateCount;

      while (endIndex - searchIndex > 1)
      {
        int midIndex = (endIndex + searchIndex) / 2;

        if ((int)dialog.keyStates[midIndex] < keyCode)
        {
          searchIndex = midIndex;
        }
        else
        {
          endIndex = midIndex;
        }
      }

      if ((endIndex == dialog.keyStateCount) || ((int)dialog.keyStates[endIndex] != keyCode))
      {
        long[] previousKeyStates;

        // A full table grows by 20 slots into a new array that only this deepest window then
        // holds.
        if (dialog.keyStates.length == dialog.keyStateCount)
        {
          previousKeyStates = dialog.keyStates;
          dialog.keyStates = new long[dialog.keyStates.length + 20];
          System.arraycopy(previousKeyStates, 0, dialog.keyStates, 0, previousKeyStates.length);
        }

        // A missing key is inserted before the first larger code, with a zero count; for example,
        // adding 20 to codes 10 and 30 gives 10, 20, 30.
        for (int keyIndex = 0; keyIndex < dialog.keyStateCount; keyIndex++)
        {
          if (keyCode < (int)dialog.keyStates[keyIndex])
          {
            System.arraycopy(dialog.keyStates, keyIndex, dialog.keyStates, keyIndex + 1, dialog.keyStateCount - keyIndex);

            dialog.keyStates[keyIndex] = keyCode & 0xFFFFFFFFL;
            dialog.keyStateCount += 1;
            return keyIndex;
          }
        }

        dialog.keyStates[dialog.keyStateCount] = keyCode & 0xFFFFFFFFL;
        dialog.keyStateCount += 1;
        return dialog.keyStateCount - 1;
      }

      return endIndex;
    }
  }

  public final void bindKey(int keyCode, ButtonWidget binding)
  {
    this.bindings.put(keyCode, binding);

    // An unowned button gets this window as owner, so its getWindow resolves here.
    if (binding.owner == null)
      binding.owner = this;
  }

  public final void clearBinding(int keyCode)
  {
    this.bindings.remove(keyCode);
  }
}
