/*
 * Chat window that shows one chat channel at a time and hands text entry to a native LCDUI Form.
 * The in-game window holds a channel selector, a ChatPanel for messages and key bindings.
 * handleEvent reacts to its widgets, dialogs and pickers, while commandAction handles the form's
 * commands. Composing starts in enterChat or startTextChat, which set the form title, call
 * rebuildForm and show the form. Item, quest and emoticon pickers open as in-game dialogs, insert
 * a marker into messageField and bring the form back, and the finished message is built in
 * ChatManager's current record and sent through parentCanvas.setTransition.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import module.PlayingModule;

public final class ChatScreen extends Window2 implements CommandListener {

  private GameHost parentCanvas;
  private Player2 clan = null;
  /**
   * Indexed directly by ChatManager's channel number, so the seven entries line up with channels 0
   * to 6 used by getLabel, enterChat and the channel open and close messages.
   */
  private static final String[] channelNames = { "Khu vực tin tức", "Tin thế giới", "Chát riêng", "Team chat", "Bang Tin tức", "Camp tin",
      "Hệ thống tin nhắn" };
  /**
   * True while the native form is the active input step, so action 53 knows to reshow inputForm
   * after a picker closes. Sending or skipping clears it. Because it is static, it is shared by
   * every ChatScreen.
   */
  private static boolean returnToChat = false;
  /**
   * Static, so the checkbox state carries over to the next ChatScreen. It is read back from
   * keepChatOption on send and on skip.
   */
  private static boolean keepLastText = true;
  private Command skipCommand;
  private Command cancelQuestCommand;
  private Command clearItemsCommand;
  private Command sendCommand;
  private TextField targetField;
  private TextField messageField;
  private ChoiceGroup keepChatOption;
  private Command insertItemCommand;
  private Command insertQuestCommand;
  private Form inputForm;
  /**
   * Display that the form returns to on send, on skip and when a picker opens. startTextChat
   * overwrites it with whatever is current at that moment.
   */
  private Displayable previousDisplay;
  private Command emotionCommand;
  private ImplicitChoice channelList;
  private ChatPanel chatArea;

  /** Creates a new instance of Chat */
  public ChatScreen(Player2 clan, GameHost parentCanvas) {
    super("Chat ");
    this.previousDisplay = getScreen().getDisplay().getCurrent();
    this.inputForm = null;
    this.title = "Chat ";
    this.name = "ChatWindow";
    this.clan = clan;
    this.parentCanvas = parentCanvas;

    inputForm = new Form("Trò chuyện đầu vào");

    // Type 8 is Command.ITEM with priority 1. All seven commands share these values, so the device
    // alone decides their order in the menu.
    sendCommand = new Command("Gửi", 8, 1);
    insertItemCommand = new Command("Chèn đồ", 8, 1);
    insertQuestCommand = new Command("Chèn nhiệm vụ", 8, 1);
    clearItemsCommand = new Command("Xóa các mục", 8, 1);
    cancelQuestCommand = new Command("Hủy bỏ nhiệm vụ", 8, 1);
    emotionCommand = new Command("Biểu tượng cảm xúc", 8, 1);
    skipCommand = new Command("Bỏ qua", 8, 1);
    messageField = new TextField("Gửi nội dung:", "", 50, TextField.ANY);
    keepChatOption = new ChoiceGroup(null, Choice.MULTIPLE);
    keepChatOption.append("Giữ cho cuộc trò chuyện", null);
    // One flag per option. Index 0 is the keep-text box, both here and wherever the flags are read
    // back.
    boolean[] flags = new boolean[keepChatOption.size()];
    flags[0] = keepLastText;
    keepChatOption.setSelectedFlags(flags);
    if (keepLastText) {
      // The current record's name holds the text of the last message sent, because commandAction
      // stores messageField there. Keeping text therefore refills the field with that message.
      messageField.setString(ChatManager.getInstance().getCurrentRecord().getName());
    }

    targetField = new TextField("Gửi đối tượng", "", 12, TextField.ANY);
    // Runs only after targetField exists, because rebuildForm may append it.
    rebuildForm();
    returnToChat = false;
    this.setLeftKey(2);

    // Each label is copied through String.valueOf so that ImplicitChoice receives a plain String
    // array.
    String[] channelNamesStr = new String[ChatManager.CHANNEL_LABELS.length];
    for (int i = 0; i < channelNamesStr.length; ++i) {
      channelNamesStr[i] = String.valueOf(ChatManager.CHANNEL_LABELS[i]);
    }

    this.channelList = new ImplicitChoice(1, 0, channelNamesStr);
    this.channelList.setX(8);
    this.channelList.setY(40);
    this.channelList.setWidth(this.innerWidth());
    // The selector starts on ChatManager's stored channel rather than on 0.
    this.channelList.setSelected(ChatManager.getInstance().getChannel());
    this.channelList.setListener(this);
    this.add(channelList);

    // The panel fills the space between the selector and the bottom margin. For example, with the
    // selector at y 40 and 20 high, titleHeight 20 and a canvas 320 high, the panel's y is 68 and
    // its height is 320 - 68 - 36 = 216.
    this.chatArea = new ChatPanel(8, channelList.getY() + channelList.getHeight() + 8,
        parentCanvas.getWidth() - 8 - 8,
        parentCanvas.getHeight() - (channelList.getY() + channelList.getHeight() + 8) - (Window2.titleHeight + 8 + 8),
        this, parentCanvas);
    this.add(chatArea);

    resetFocus();
    this.add(new TiledImageBar(channelList.getY() + channelList.getHeight(), this.getWidth()));
    this.add(new TiledImageBar(chatArea.getY() + chatArea.getHeight(), this.getWidth()));
    // Both bindings feed handleEvent: action 55 hides an open tooltip or goes back, and action 0
    // calls enterChat.
    this.bindKey(-7, new ButtonWidget("", this, 55));
    this.bindKey(42, new ButtonWidget("", this, 0));
  }

  @Override
  public void handleEvent(Component cmp) {
    if (cmp == channelList) {
      // Picking a channel only updates ChatManager; nothing else on this screen is changed here.
      ChatManager.getInstance().setChannel(channelList.getSelected());
    } else if (cmp instanceof ButtonWidget) {
      // Action ids 0, 5, 53, 55 and 501 are fixed. Ids from 210 up to 210 + faceIds.length - 1 are
      // emoticons and are handled after this switch.
      switch (((ButtonWidget) cmp).getActionId()) {
        case 0:
          enterChat();
          break;
        case 5: // Quest
          // Action 5 comes from the quest picker. The chosen task's kind is stored as the cache
          // entry version and its caption as the key; rebuildForm treats any version above 0 as an
          // attached quest.
          ChatManager.getInstance().getCurrentRecord().getCacheEntry().setVersion(ItemUseManager.getInstance().load(ItemUseManager.getInstance().taskId).getKind());
          ChatManager.getInstance().getCurrentRecord().getCacheEntry().setKey(ItemUseManager.getInstance().load(ItemUseManager.getInstance().taskId).getCaption());
          // When the caret lies past the end of the text, the marker goes at position 0 instead.
          if (messageField.getCaretPosition() <= messageField.getString().length()) {
            messageField.insert("/-2", messageField.getCaretPosition());
          } else {
            messageField.insert("/-2", 0);
          }
          rebuildForm();
          // Closes the picker and shows the form again, which now lists the attached quest.
          closeDialog();
          getScreen().getDisplay().setCurrent(inputForm);
          returnToChat = true;
          break;
        case 53:
          closeDialog();
          if (returnToChat) {
            getScreen().getDisplay().setCurrent(inputForm);
          }
          break;
        case 55:
          // Tooltip mode 1 is the item preview opened by the "Xem bài" option. The first press of
          // the back key hides the preview, and a later press leaves the window.
          if (tooltip.getMode() == 1) {
            tooltip.setMode(0);
          } else {
            back();
          }
          break;
        case 501: // Items
          // Inserts the item marker "/-1" at the caret. The clearItemsCommand later strips every
          // copy of this marker.
          if (messageField.getCaretPosition() <= messageField.getString().length()) {
            messageField.insert("/-1", messageField.getCaretPosition());
          } else {
            messageField.insert("/-1", 0);
          }
          rebuildForm();
          closeDialog();
          getScreen().getDisplay().setCurrent(inputForm);
          returnToChat = true;
          break;
      }

      // The lower bound is inclusive, so id 210 (the first face, index 0) reaches this branch.
      if (((ButtonWidget) cmp).getActionId() >= 210 && ((ButtonWidget) cmp).getActionId() < 210 + ImageLib.faceIds.length) {
        int caretPos = messageField.getCaretPosition() <= messageField.getString().length() ? messageField.getCaretPosition() : 0;
        // Face indexes are padded to two digits. For example, action 213 becomes "/03" and action
        // 222 becomes "/12".
        if (((ButtonWidget) cmp).getActionId() - 210 > 9) {
          messageField.insert("/" + (((ButtonWidget) cmp).getActionId() - 210), caretPos);
        } else {
          messageField.insert("/0" + (((ButtonWidget) cmp).getActionId() - 210), caretPos);
        }
        closeDialog();
        getScreen().getDisplay().setCurrent(inputForm);
        returnToChat = true;
      }
    } else if (cmp instanceof ImplicitChoice) {
      // The selected text is matched against the exact labels built in the ChatPanel branch below,
      // so both places must use identical strings.
      String opt = ((ImplicitChoice) cmp).getOption(((ImplicitChoice) cmp).getSelected());
      if (opt.equals("Channel sàn")) {
        enterChat();
      } else if (opt.equals("Xem bài")) {
        if (tooltip.getMode() == 0) {
          tooltip.setMode(1);
          // The previewed item is looked up by the current message's timestamp. When Tooltip has
          // no cached text for that item, its details are requested with encodeLong2(itemId).
          Item item = Registry.instance.getItem(ChatManager.getInstance().getCurrentMessage2().getTimestamp());
          tooltip.setContent(item);
          if (item != null && !Tooltip.textCache.containsKey(item)) {
            parentCanvas.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
          }
        } else {
          tooltip.setMode(0);
        }

        closeDialog();
      } else if (opt.equals("Xem nhiệm vụ")) {
        ItemData questData;
        // The quest version stored on the message is used as the task id. The TaskWindow opens
        // only when load finds that task.
        if ((questData = ItemUseManager.getInstance().load((int) ChatManager.getInstance().getCurrentMessage().getCacheEntry().getVersion())) != null) {
          TaskWindow taskWin = new TaskWindow(questData, 4, parentCanvas);
          taskWin.resetFocus();
          this.openDialog(taskWin);
        }
      } else if (opt.equals("Gửi tin nhắn")) {
        this.startTextChat(ChatManager.getInstance().getCurrentMessage().getTitle());
        this.closeDialog();
      } else if (opt.equals("Đóng Channel") || opt.equals("Mở Channel")) {
        // isEnabled describes the current channel. A toggle value of 0 closes the channel and 1
        // opens it, and a local system message is posted in both cases.
        if (ChatManager.getInstance().isEnabled()) {
          this.parentCanvas.setTransition(PacketBuilder.toggleChannel((byte) ChatManager.getInstance().getChannel(), (byte) 0), false);
          ChatManager.getInstance().sendSystemMessage("Đóng lại" + channelNames[ChatManager.getInstance().getChannel()] + "Kênh");
        } else {
          this.parentCanvas.setTransition(PacketBuilder.toggleChannel((byte) ChatManager.getInstance().getChannel(), (byte) 1), false);
          ChatManager.getInstance().sendSystemMessage("Mơ\u0309" + channelNames[ChatManager.getInstance().getChannel()] + "Kênh");
        }

        this.closeDialog();
      } else if (opt.equals("Thủ tương tác")) {
        this.closeDialog();
        PlayerData curMsg = ChatManager.getInstance().getCurrentMessage();
        // A message's start time holds the sender's id, as commandAction stamps it when sending.
        int playerId = (int) curMsg.getStartTime();
        this.openDialog(new PlayerMenu(parentCanvas, playerId, curMsg.getTitle(), curMsg.getCount(), clan));
      }
    } else if (cmp instanceof TaskListPanel) {
      TaskState taskState;
      if ((taskState = clan.getGroupItem(TaskListPanel.getCurrentIndex(), ((TaskListPanel) cmp).getCursorOffset())) != null && taskState.getTaskConfig() != null) {
        TaskWindow taskWin = new TaskWindow(taskState, 0, parentCanvas);
        taskWin.resetFocus();
        this.openDialog(taskWin);
      }
    } else if (cmp instanceof ChatPanel) {
      // Builds the context menu for the selected message. Channel 6 offers only the view options.
      // Other channels always offer "Channel sàn" and the open or close toggle, and offer
      // messaging and interaction only for a sender other than this player, a message state other
      // than 6 and a name other than "Hệ thống".
      Vector<String> vec = new Vector<String>();
      if (ChatManager.getInstance().getChannel() == 6) {
        if (ChatManager.getInstance().getCount() == 0) {
          return;
        }

        if (ChatManager.getInstance().getCurrentMessage2().getTimestamp() > 0L) {
          vec.addElement("Xem bài");
        }

        if (ChatManager.getInstance().getCurrentMessage().getCacheEntry().getVersion() > 0L) {
          vec.addElement("Xem nhiệm vụ");
        }
      } else {
        if (ChatManager.getInstance().getCount() == 0) {
          vec.addElement("Channel sàn");
        } else {
          if (ChatManager.getInstance().getCurrentMessage2().getTimestamp() > 0L) {
            vec.addElement("Xem bài");
          }

          if (ChatManager.getInstance().getCurrentMessage().getCacheEntry().getVersion() > 0L) {
            vec.addElement("Xem nhiệm vụ");
          }

          vec.addElement("Channel sàn");
          if (ChatManager.getInstance().getTargetId() != clan.getId() && ChatManager.getInstance().getCurrentMessage().getState() != 6
              && !ChatManager.getInstance().getTargetName().equals("Hệ thống")) {
            vec.addElement("Gửi tin nhắn");
            vec.addElement("Thủ tương tác");
          }
        }

        if (ChatManager.getInstance().isEnabled()) {
          vec.addElement("Đóng Channel");
        } else {
          vec.addElement("Mở Channel");
        }
      }

      if (vec.size() > 0) {
        String[] opts = new String[vec.size()];
        for (int i = 0; i < opts.length; ++i) {
          opts[i] = (String) vec.elementAt(i);
        }
        // The chosen option comes back to this method through the ImplicitChoice branch. An empty
        // option list opens no menu.
        this.openDialog(UiHelper.createListScreen(opts, 0, this, true));
      }
    }
  }

  @Override
  public String getLabel(Object entry) {
    // Ignores entry and always names the current channel.
    return channelNames[ChatManager.getInstance().getChannel()];
  }

  @Override
  public Image getIcon(Object entry) {
    return null;
  }

  @Override
  public void commandAction(Command cmd, Displayable display) {
    if (cmd == sendCommand) {
      // Empty text is ignored and the form stays on screen.
      if (!messageField.getString().equals("")) {
        PlayerData msg = ChatManager.getInstance().getCurrentRecord();
        // The message state is the channel number, except that the private form forces state 2.
        msg.setState(ChatManager.getInstance().getChannel());
        if (inputForm.getTitle().equals("Chát riêng")) {
          // Private messages to the player's own name are refused.
          if (targetField.getString().equals(clan.getName())) {
            Alert alt;
            (alt = new Alert("Lôi")).setString("Không phải với chát riêng tư của họ");
            // A timeout of -2 is Alert.FOREVER, so the alert stays until dismissed and then
            // returns to the form.
            alt.setTimeout(-2);
            getScreen().getDisplay().setCurrent(alt, getScreen().getDisplay().getCurrent());
            return;
          }

          msg.setLabel(targetField.getString());
          msg.setState(2);
        } else if (ChatManager.getInstance().getChannel() == 2) {
          msg.setCount(ChatManager.getInstance().getTargetId());
          msg.setLabel(ChatManager.getInstance().getTargetName());
        }

        // The last private target is remembered so that enterChat can prefill it when channel 2 is
        // opened again.
        if (!App.getInstance().getPlayer().getName().equals(msg.getLabel())) {
          ChatManager.getInstance().lastWhisperTarget = msg.getLabel();
        }

        // Stamps the sender's id, and the title ends up as the display name.
        msg.setStartTime(App.getInstance().getPlayer().getId());
        msg.setTitle(App.getInstance().getPlayer().getName());
        msg.setTitle(App.getInstance().getPlayer().getDisplayName());
        msg.setName(messageField.getString());
        boolean[] flags = new boolean[keepChatOption.size()];
        keepChatOption.getSelectedFlags(flags);
        // When keep-text is unchecked, the text is cleared and both the item and quest attachments
        // are reset to 0 after encoding. The message is therefore sent with its attachments.
        if (!(keepLastText = flags[0])) {
          messageField.setString("");
        }

        msg.setTimestamp(Clock.now());
        int cmpId = msg.getCount();
        new StringBuffer().append("chatMessage.setCampId = ").append(cmpId).toString();
        // The record is encoded together with its item buffer and its quest cache entry, then sent
        // on the same setTransition path used for channel toggles and item requests.
        this.parentCanvas.setTransition(PacketBuilder.encodeRecord(msg, msg.getBuffer(), msg.getCacheEntry()), false);
        if (!keepLastText) {
          ChatManager.getInstance().getCurrentRecord().getBuffer().setTimestamp(0L);
          ChatManager.getInstance().getCurrentRecord().getCacheEntry().setVersion(0L);
        }
        getScreen().getDisplay().setCurrent(previousDisplay);
        returnToChat = false;
      }
    } else if (cmd == insertItemCommand) {
      KnapsackWindow knapsack;
      // Every picker follows the same steps: register this window with PlayingModule if no dialog
      // with its title is found, open the picker, and switch away from the form so the picker is
      // visible. Because returnToChat stays set, closing the picker reshows the form.
      KnapsackWindow ks = knapsack = new KnapsackWindow(App.getInstance().getPlayer(), "Chèn đồ", 2, parentCanvas);
      ks.listener = this;

      if (PlayingModule.instance.findDialog(this.title) == null) {
        PlayingModule.instance.setDialog(this);
      }
      this.openDialog(knapsack);
      getScreen().getDisplay().setCurrent(previousDisplay);
    } else if (cmd == insertQuestCommand) {
      TaskListWindow questWin = new TaskListWindow("Chèn nhiệm vụ", clan, 3, parentCanvas);
      questWin.windowManager = this;
      questWin.resetFocus();

      if (PlayingModule.instance.findDialog(this.title) == null) {
        PlayingModule.instance.setDialog(this);
      }
      this.openDialog(questWin);
      getScreen().getDisplay().setCurrent(previousDisplay);
    } else if (cmd == clearItemsCommand) {
      // Drops the item attachment and removes every "/-1". For example, "a/-1b/-1c" becomes "abc".
      ChatManager.getInstance().getCurrentRecord().getBuffer().setTimestamp(0L);
      StringBuffer buf = new StringBuffer();

      String content = messageField.getString();
      int markerPos;
      while ((markerPos = content.indexOf("/-1")) >= 0) {
        buf.append(content.substring(0, markerPos));
        content = content.substring(markerPos + 3);
      }

      buf.append(content);
      messageField.setString(buf.toString());
      rebuildForm();
    } else if (cmd == cancelQuestCommand) {
      // Same as the item case, but for the quest attachment and the "/-2" markers.
      ChatManager.getInstance().getCurrentRecord().getCacheEntry().setVersion(0L);
      StringBuffer buf = new StringBuffer();

      String content = messageField.getString();
      int markerPos;
      while ((markerPos = content.indexOf("/-2")) >= 0) {
        buf.append(content.substring(0, markerPos));
        content = content.substring(markerPos + 3);
      }

      buf.append(content);
      messageField.setString(buf.toString());
      rebuildForm();
    } else if (cmd == emotionCommand) {
      Window2 smiley = new Window2("Biểu tượng cảm xúc");
      int startX = 8;
      int startY = 40;
      // Lays the faces out in rows, wrapping when the next one would pass innerWidth. With 16-wide
      // faces and innerWidth 60, faces sit at x 8 and 26; the next step to 44 + 18 = 62 exceeds
      // 60, so the row wraps.
      for (int i = 0; i < ImageLib.faceIds.length; ++i) {
        ButtonWidget smilie = new ButtonWidget(ImageLib.getFaceImage(ImageLib.faceIds[i]), this, i + 210);
        smilie.setX(startX);
        smilie.setY(startY);
        smiley.add(smilie);
        startX += smilie.getWidth() + 2;
        if (startX + smilie.getWidth() + 2 > this.innerWidth()) {
          startX = 8;
          startY += smilie.getHeight() + 2;
        }
      }
      smiley.resetFocus();
      // The bound key gives action 53, which closes the grid and reshows the form if it was
      // active.
      smiley.bindKey(-7, new ButtonWidget("", this, 53));

      if (PlayingModule.instance.findDialog(this.title) == null) {
        PlayingModule.instance.setDialog(this);
      }
      this.openDialog(smiley);
      getScreen().getDisplay().setCurrent(previousDisplay);
    } else if (cmd == skipCommand) {
      // Leaving without sending still saves the keep-text checkbox.
      getScreen().getDisplay().setCurrent(previousDisplay);
      boolean[] flags = new boolean[keepChatOption.size()];
      keepChatOption.getSelectedFlags(flags);
      keepLastText = flags[0];
      returnToChat = false;
    }
  }

  /**
   * Opens the form in private mode addressed to targetName, as used by the "Gửi tin nhắn" option.
   */
  public final void startTextChat(String targetName) {
    this.inputForm.setTitle("Chát riêng");
    targetField.setString(targetName);
    this.rebuildForm();
    this.previousDisplay = getScreen().getDisplay().getCurrent();
    getScreen().getDisplay().setCurrent(inputForm);
    returnToChat = true;
  }

  /**
   * Rebuilds the form from scratch: it clears the items, removes all optional commands and adds
   * back the ones that match the current attachments. In LCDUI, adding a command that is already
   * present and removing one that is absent have no effect.
   */
  private void rebuildForm() {
    inputForm.deleteAll();
    inputForm.removeCommand(clearItemsCommand);
    inputForm.removeCommand(insertItemCommand);
    inputForm.removeCommand(cancelQuestCommand);
    inputForm.removeCommand(insertQuestCommand);
    inputForm.removeCommand(emotionCommand);
    inputForm.removeCommand(skipCommand);
    inputForm.addCommand(sendCommand);
    if (inputForm.getTitle().equals("Chát riêng")) {
      inputForm.append(targetField);
    }

    inputForm.append(messageField);
    new StringBuffer().append("AAA = ").append(ChatManager.getInstance().getCurrentRecord().getBuffer().getTimestamp()).toString();
    // An item counts as attached when the buffer's timestamp is above 0. In that case the form
    // shows its name and offers the clear command instead of the insert command.
    if (ChatManager.getInstance().getCurrentRecord().getBuffer().getTimestamp() > 0L) {
      inputForm.append(new StringItem("Đã được đưa vào đạo cụ:",
          ChatManager.getInstance().getCurrentRecord().getBuffer().getName()));
      inputForm.addCommand(clearItemsCommand);
    } else {
      inputForm.addCommand(insertItemCommand);
    }

    if (ChatManager.getInstance().getCurrentRecord().getCacheEntry().getVersion() > 0L) {
      inputForm.append(new StringItem("Đã được đưa vào nhiệm vụ:",
          ChatManager.getInstance().getCurrentRecord().getCacheEntry().getKey()));
      inputForm.addCommand(cancelQuestCommand);
    } else {
      inputForm.addCommand(insertQuestCommand);
    }

    inputForm.append(keepChatOption);
    inputForm.addCommand(emotionCommand);
    inputForm.addCommand(skipCommand);
    // The listener is set again on every rebuild, so each form command reaches commandAction.
    inputForm.setCommandListener(this);
  }

  public final int getSelectedIndex(Object cmp) {
    return 0;
  }

  protected final void onKeyDown(long keyEvent) {
    // Acts only when the upper 32 bits are non-zero, and takes the key code from the low 32 bits.
    // Keys '1' to '7' (codes 49 to 55) select channels 0 to 6; for example, '3' selects channel 2.
    if (keyEvent >> 32 != 0L) {
      int key = (int) keyEvent;
      if (key >= 49 && key <= 55) {
        ChatManager.getInstance().setChannel(key - 49);
        channelList.setSelected(ChatManager.getInstance().getChannel());
      } else if (this.toGameAction(key) == 2) {
        ChatManager.getInstance().prevChannel();
        channelList.setSelected(ChatManager.getInstance().getChannel());
      } else if (this.toGameAction(key) == 5) {
        ChatManager.getInstance().nextChannel();
        channelList.setSelected(ChatManager.getInstance().getChannel());
      }
    }
  }

  private void enterChat() {
    // The checks run in order. Channel 6 only closes the dialog; a disabled channel, channel 3
    // without a team, or channel 4 without a guild name shows an alert. Only a channel that passes
    // every check opens the form.
    if (ChatManager.getInstance().getChannel() == 6) {
      this.closeDialog();
    } else if (!ChatManager.getInstance().isEnabled()) {
      this.openDialog(new AlertDialog("Cu\u0309a ba\u0323n" + channelNames[ChatManager.getInstance().getChannel()] + "Nhà nước là hết, không biết nói.", true));
    } else if (ChatManager.getInstance().getChannel() == 3 && clan.getTeam() == null) {
      this.openDialog(new AlertDialog("Bạn không tham gia đội pt!", true));
    } else if (ChatManager.getInstance().getChannel() == 4 && (clan.getGuildName() == null || clan.getGuildName().equals(""))) {
      this.openDialog(new AlertDialog("Bạn không tham bang!", true));
    } else {
      if (ChatManager.getInstance().getChannel() == 2) {
        inputForm.setTitle("Chát riêng");
        if (ChatManager.getInstance().lastWhisperTarget != null && ChatManager.getInstance().lastWhisperTarget.length() > 0) {
          targetField.setString(ChatManager.getInstance().lastWhisperTarget);
        }
      } else {
        inputForm.setTitle("Trò chuyện đầu vào");
      }

      this.closeDialog();
      this.rebuildForm();
      getScreen().getDisplay().setCurrent(inputForm);
      returnToChat = true;
    }
  }
}
