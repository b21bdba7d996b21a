/*
 * Runs the steps before play: login, registering an account by hand or with random credentials,
 * changing a password, picking a server, and listing, creating or deleting characters before
 * entering the game. User input reaches handleEvent, which branches on the source component's type
 * and on button action ids. Each request goes out through host.setTransition or startTransition,
 * and each server reply comes back through an on...Res callback that builds a new currentScreen or
 * puts a dialog over it. Static account, password, loginToken and selectPlayerIndex outlive any
 * one instance, and loadSettings and saveSettings keep them, with App options, in one record slot
 * in a fixed field order. The autoLogin and quickRegister flags chain the steps without user
 * input, and every failure path clears both.
 */
package module;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AlertDialog;
import unnamed.AvatarPanel;
import unnamed.Animation;
import unnamed.Box;
import unnamed.ButtonWidget;
import unnamed.CharacterListPanel;
import unnamed.CheckBox;
import unnamed.ClickListener;
import unnamed.Clock;
import unnamed.Component;
import unnamed.CountdownInfo;
import unnamed.Fonts;
import unnamed.FrameTable;
import unnamed.GameHost;
import unnamed.App;
import unnamed.GridLayout;
import unnamed.InfoPanel;
import unnamed.ImageManager;
import unnamed.ImplicitChoice;
import unnamed.ItemDataSource;
import unnamed.ItemSelector;
import unnamed.ItemSource2;
import unnamed.KeyListener;
import unnamed.ListWidget;
import unnamed.NetworkClient;
import unnamed.OptionList;
import unnamed.Packet;
import unnamed.PacketBuilder;
import unnamed.ProtocolHandlerBase;
import unnamed.RecordInfo;
import unnamed.ResourcePack;
import unnamed.ResultHandler;
import unnamed.RmsStore;
import unnamed.Screen;
import unnamed.ScaleLayout;
import unnamed.SelectList;
import unnamed.SmsSender;
import unnamed.SyncedCharacter;
import unnamed.TextInputField;
import unnamed.TextInputPanel;
import unnamed.TextWidget;
import unnamed.UiHelper;
import unnamed.Window;
import unnamed.Window2;

/**
 * While shown, this object is the host's protocol listener and command handler (both set in
 * onShow), the item source for the server list and the screen that gets paint and key calls, which
 * it forwards to currentScreen whenever that is non-null.
 */
public final class GameEntryScreen extends ProtocolHandlerBase implements ItemDataSource, Screen,
        ResultHandler, ClickListener,
        ItemSource2, KeyListener {
   /**
    * Indexed by RecordInfo.priority in buildServerScreen to fill the status column, and
    * SERVER_STATUS_COLORS at the same index colours that cell, so both arrays must keep five
    * entries in the same order.
    */
   private static final String[] SERVER_STATUS_NAMES =
           new String[]{"Đề nghị", "Good", "Bận ", "Toàn",
                   "Đóng lại"};
   private static final int[] SERVER_STATUS_COLORS = new int[]{65280, 16774656,
           16359703, 16711680, 11184810};

   /**
    * Current credentials. They are set by a successful login, registration or password change and
    * by loadSettings, and are read when building the server, character and delete requests.
    */
   public static String account = "";
   public static String password = "";
   /**
    * The pair last read from storage. saveSettings(false) writes these back instead of the current
    * pair, so an unchecked save box leaves the stored credentials as they were.
    */
   private static String savedAccount = "";
   private static String savedPassword = "";
   /**
    * Filled only from the info string of a successful login reply.
    */
   public static String loginInfo = "";
   /**
    * Static so the chosen slot survives new instances of this screen. It is saved with the
    * settings, and onQueryPlayerRes resets it to 0 when it does not fit the list.
    */
   private static int selectPlayerIndex;
   /**
    * Set from characterList before entering or deleting. onPlayerEnterRes calls setListener on it
    * before checking the result, so the enter request must go out only after this is assigned.
    */
   private SyncedCharacter selectedCharacter;
   /**
    * Filled by onGetServerRes. Row i of serverList shows servers[i], so the list's selected index
    * is used directly as an index here.
    */
   private RecordInfo[] servers;
   private GameHost host;
   /**
    * The single window that is painted and gets key events. Assigning a new window drops the old
    * one together with any dialog on it.
    */
   private Window currentScreen;
   /**
    * Each input field below is created anew whenever its screen is built, and the handlers read
    * whichever instance was built last.
    */
   private TextInputField loginAccountField;
   private TextInputField loginPasswordField;
   private TextInputField registerAccountField;
   private TextInputField registerPasswordField;
   private TextInputField registerConfirmField;
   private TextInputField changeAccountField;
   private TextInputField changeOldPasswordField;
   private TextInputField changeNewPasswordField;
   private TextInputField changeConfirmField;
   /**
    * Read by button action 4, whose text is trimmed and measured with measureDisplayWidth before
    * the create request is sent.
    */
   private TextInputPanel nicknameField;
   /**
    * One box kept across rebuilds of the login screen. Its checked state is what every
    * saveSettings call here passes as the remember flag.
    */
   private CheckBox savePasswordBox = new CheckBox("Lưu mật khẩu");
   /**
    * Set after a character is created, so the next character list selects its last slot, saves
    * that choice and enters the game at once.
    */
   private boolean characterCreated = false;
   private SyncedCharacter[] characters;
   private CharacterListPanel characterList;
   public static String loginToken = "";
   /**
    * When true, each reply handler moves on to the next step (login, first server, selected
    * character) without waiting for the user.
    */
   private boolean autoLogin = false;
   /**
    * Marks a registration with generated credentials. It also makes a missing character be created
    * as a random guest instead of opening the creation form.
    */
   private boolean quickRegister = false;
   private OptionList campOptions;
   private OptionList careerOptions;
   private OptionList genderOptions;
   private InfoPanel careerInfoPanel;
   private ListWidget serverList;
   /**
    * Indexed as [career option index][gender index]. The empty arrays sit at career 0 with gender
    * 1 and at career 2 with gender 0, which are exactly the combinations handleEvent blocks by
    * locking the gender option.
    */
   private byte[][][] appearances = new byte[][][]{
           {{8, 10, 3, 1, 1, 6, 0, 0},
                   new byte[0]},
           {{4, 5, 2, 0, 0, 7, 0, 0},
                   {5, 4, 2, 2, 0, 0, 1, 0}},
           {new byte[0], {5, 6, 5, 0, 0, 0, 0, 0}},
           {{6, 10, 4, 1, 1, 4, 0, 0},
                   {6, 8, 3, 1, 2, 4, 0, 0}},
           {{5, 4, 5, 1, 1, 7, 0, 0},
                   {4, 5, 6, 1, 1, 7, 0, 0}}};
   /**
    * Maps the career option index to the career id put on the preview character. For example,
    * option 2 gives career id 4.
    */
   private byte[] careerIds = new byte[]{1, 2, 4, 5, 3};
   /**
    * Loaded once in onShow, with one text per career option index. The career info panel shows
    * careerInfo[selected index].
    */
   private String[] careerInfo = null;
   private AvatarPanel avatarPanel;
   /**
    * Generated account and password for a quick registration. onPassportRegisterRes copies them
    * into account and password on success.
    */
   private String generatedAccount;
   private String generatedPassword;
   /**
    * Guest character data chosen in handleEvent. onCreatePlayerRes reuses the gender and career
    * when it retries with a new name.
    */
   private String guestName;
   private byte guestCareer;
   private byte guestGender;
   /**
    * Chooses what onShow does: 1 sends the account and token at once with no screen built, 2 opens
    * the register screen, and any other value opens the login screen.
    */
   private byte mode;
   /**
    * Starts at 0, so the first tick after construction sends a heartbeat straight away.
    */
   private long lastHeartbeat = 0L;
   /**
    * Referrer data from a successful registration. It is static so it outlives this instance and
    * steers the server preselection and the camp preselection.
    */
   private static boolean hasReferrer = false;
   private static boolean showReferrerCamp = false;
   private static String referrerServer;
   private static String referrerName;
   private static String referrerRole;
   private static int referrerCamp;
   /**
    * Static copy of the server the user picked, assigned in handleEvent just before the character
    * list is requested.
    */
   public static RecordInfo selectedServer;
   /**
    * Scratch value for randomString, holding the latest random digit and then its character code.
    */
   private static int randomState = 0;
   private static final SecureRandom RANDOM = new SecureRandom();

   /**
    * Only stores its arguments. Nothing is built or sent until onShow.
    */
   public GameEntryScreen(GameHost host, boolean autoLogin, byte mode) {
      this.host = host;
      this.autoLogin = autoLogin;
      this.mode = mode;
   }

   /**
    * Registers this object with the host, loads the career texts on first use, then builds the
    * start screen that mode selects. With autoLogin set, it also starts login or quick
    * registration at once.
    */
   public final void onShow() {
      this.host.hideMenu();
      this.host.setListener((ProtocolHandlerBase)this);
      this.host.setCommandHandler((ResultHandler)this);
      // The fallback holds five empty strings, so indexing by any of the five career options still
      // finds an entry when the resource is missing or fails to decode.
      if (this.careerInfo == null) {
         try {
            byte[] data = Clock.loadResource(this.host, "/careerinfo.dat");
            // The UTF-8 text holds one career description per option, split on the marker string.
            this.careerInfo = UiHelper.splitString(new String(data, "UTF-8"), "$sqage$");
         } catch (Throwable e) {
            this.careerInfo = new String[]{"", "", "", "", ""};
            Clock.logError(e, "Bótay");
         }
      }

      // Sends the same account and token packet used after a character is created or removed, then
      // returns. currentScreen is not rebuilt here, so the reply handler builds the next window.
      if (this.mode == 1) {
         this.host.setTransition(PacketBuilder.encodeTwoStrings(account, loginToken), true);
         return;
      } else if (this.mode == 2) {
         // showMessage with the patch server data is called only while getLeftCommand() is null.
         // tick uses the same test to choose between startTransition and setTransition.
         if (this.host.getLeftCommand() == null) {
            this.host.showMessage(PatchScreen.serverAddress, PatchScreen.clientId, PatchScreen.serverId);
         }

         this.currentScreen = this.buildRegisterScreen();
      } else {
         if (this.host.getLeftCommand() == null) {
            this.host.showMessage(PatchScreen.serverAddress, PatchScreen.clientId, PatchScreen.serverId);
         }

         this.currentScreen = this.buildLoginScreen();
      }

      // Stored credentials are used for a normal login. Without them a quick registration starts
      // with an 8-character account and a 6-character password, and the save box is checked so the
      // new pair gets stored.
      if (this.autoLogin) {
         if (account != null && password != null && account.length() > 0 && password.length() > 0) {
            // A throwaway button with action 2 sends stored credentials through the same 6 to 10
            // character check as a real press of the login button.
            this.handleEvent(new ButtonWidget("", this, 2));
         } else {
            this.quickRegister = true;
            this.generatedAccount = randomString(8);
            this.generatedPassword = randomString(6);
            this.savePasswordBox.setChecked(true);
            this.sendRegister(this.generatedAccount, this.generatedPassword);
         }

      }
   }

   public final void setOverlay(Window screen) {
      this.currentScreen = screen;
   }

   public final void clearOverlay() {
      this.currentScreen = null;
   }

   /**
    * Forwards the key with 1 for press. handleKeyUp sends the same code with 0 for release.
    */
   public final void handleKeyDown(int keyCode) {
      if (this.currentScreen != null) {
         this.currentScreen.updateKey(keyCode, 1, true);
      }

   }

   public final void handleKeyUp(int keyCode) {
      if (this.currentScreen != null) {
         this.currentScreen.updateKey(keyCode, 0, true);
      }

   }

   public final void onKeyRepeated(int keyCode) {
   }

   /**
    * Draws only the current window tree. With no window set, nothing is painted.
    */
   public final void paint(Graphics graphics) {
      if (this.currentScreen != null) {
         this.currentScreen.paintTree(graphics);
      }

   }

   /**
    * Sends a heartbeat carrying Clock.getTicks() at most once every 5000 ms of wall-clock time,
    * ignoring the time argument. For example, with lastHeartbeat at 0 the first call sends and the
    * next send waits until now is more than 5000 ms later.
    */
   public final void tick(long time) {
      long now;
      if ((now = System.currentTimeMillis()) - this.lastHeartbeat > 5000L) {
         this.lastHeartbeat = now;
         if (this.host.getLeftCommand() != null) {
            this.host.startTransition(PacketBuilder.encodeLongShort(Clock.getTicks(), (short)0), true);
         } else {
            this.host.setTransition(PacketBuilder.encodeLongShort(Clock.getTicks(), (short)0), true);
         }
      }

   }

   /**
    * Handles a failed connection: it shows the code, and its button uses action 11, which returns
    * to MainMenuScreen. The host messages are cleared and both automatic flags are dropped.
    */
   public final void select(int code) {
      AlertDialog dialog;
      (dialog = new AlertDialog("Kết nối không thành công =" + code + "]", 1)).addButton(new ButtonWidget("Xác định", this, 11));
      // With a window on screen the alert replaces that window's dialog. Otherwise the alert
      // becomes the screen itself, which is the case in mode 1 before any window exists.
      if (this.currentScreen != null) {
         this.currentScreen.replaceDialog(dialog);
      } else {
         this.currentScreen = dialog;
      }

      this.host.clearMessage();
      this.host.dismiss();
      this.autoLogin = false;
      this.quickRegister = false;
   }

   /**
    * Same teardown as select, but for a dropped connection, with a fixed message instead of a
    * code.
    */
   public final void clearResult() {
      AlertDialog dialog;
      (dialog = new AlertDialog("Mạng gián đoạn!", 1)).addButton(new ButtonWidget("Xác định", this, 11));
      if (this.currentScreen != null) {
         this.currentScreen.replaceDialog(dialog);
      } else {
         this.currentScreen = dialog;
      }

      this.host.clearMessage();
      this.host.dismiss();
      this.autoLogin = false;
      this.quickRegister = false;
   }

   /**
    * Reports a busy server with the packet type in hex. For example, type 61443 shows "0x.f003".
    * Types 19 and 61443 use action 11, which also clears the host messages and returns to the main
    * menu; any other type uses action 51, which only closes the dialog.
    */
   public final void handleResult(Packet packet) {
      if (this.currentScreen != null) {
         int actionId = 51;
         switch(packet.type) {
         case 19:
            actionId = 11;
            break;
         case 61443:
            actionId = 11;
         }

         AlertDialog dialog;
         (dialog = new AlertDialog("Server bận rộn, hãy thử lại sau (0x." + Integer.toHexString(packet.type) + ")", 1)).addButton(new ButtonWidget("Xác định", this, actionId));
         if (actionId == 11) {
            this.host.clearMessage();
            this.host.dismiss();
         }

         this.currentScreen.replaceDialog(dialog);
      }

      // Cleared even when there is no window to show the alert, so a pending automatic chain never
      // carries on after this reply.
      this.autoLogin = false;
      this.quickRegister = false;
   }

   /**
    * Echoes the test id back, but only while getRightCommand() is non-null. onTimeSyncReq applies
    * the same condition.
    */
   public final void onActiveTestReq(int id) {
      if (this.host.getRightCommand() != null) {
         this.host.setTransition(PacketBuilder.encodeInt(id), false);
      }

   }

   /**
    * Stores the delay and the clock offset serverTime + delay - now. For example, serverTime 1000,
    * delay 50 and a local now of 900 give an offset of 150.
    */
   public final void onTimeSettingReq(long serverTime, long delay) {
      NetworkClient.setReceivedBytes(delay);
      NetworkClient.setSentBytes(serverTime + delay - System.currentTimeMillis());
   }

   public final void onTimeSyncReq(int id, long time) {
      if (this.host.getRightCommand() != null) {
         this.host.setTransition(PacketBuilder.encodeIntLong(id, time), false);
      }

   }

   /**
    * The arrays are parallel. names.length sets the server count, so every other array must be at
    * least that long.
    */
   public final void onGetServerRes(String[] names, int[] costs, byte[] priorities, String[] labels, byte[] categories, byte[] minLevels) {
      this.servers = new RecordInfo[names.length];

      for(int i = 0; i < this.servers.length; ++i) {
         this.servers[i] = new RecordInfo();
         this.servers[i].name = names[i];
         this.servers[i].priority = priorities[i];
         this.servers[i].cost = costs[i];
         this.servers[i].label = labels[i];
         this.servers[i].minLevel = minLevels[i];
         this.servers[i].category = categories[i];
      }

      // servers has just been assigned, so in effect only the length is tested here. An empty list
      // leaves the current window in place with an alert over it.
      if (this.servers != null && this.servers.length > 0) {
         this.currentScreen = this.buildServerScreen();
         // Automatic login takes whichever row the list selected by default. buildServerScreen has
         // already set the tag 10 that handleEvent checks.
         if (this.autoLogin) {
            this.handleEvent(this.serverList);
         }
      } else {
         this.currentScreen.replaceDialog(new AlertDialog("Yêu cầu danh sách máy chủ ...", true));
      }

   }

   /**
    * Result 0 means success. The token and the text of the login fields become the current
    * credentials, a second packet with session, account, password and token is sent, and a waiting
    * dialog stays until onGetServerRes replaces the window.
    */
   public final void onUserLoginRes(byte result, String message, String token, String info) {
      if (result == 0) {
         loginToken = token;
         account = this.loginAccountField.getText();
         password = this.loginPasswordField.getText();
         GameControl.instance.requestWhitelist();
         loginInfo = info;
         this.host.startTransition(PacketBuilder.encodeFourStrings(PatchScreen.sessionId, account, password, token), true);
         // Runs after account and password are assigned, so a checked box stores the pair that has
         // just logged in.
         saveSettings(this.savePasswordBox.isChecked());
         AlertDialog dialog;
         (dialog = new AlertDialog("Yêu cầu danh sách máy chủ ...")).setDuration(-2);
         this.currentScreen.replaceDialog(dialog);
      } else {
         // On failure the server's message is shown over the login window and the automatic chain
         // stops.
         this.autoLogin = false;
         this.quickRegister = false;
         this.currentScreen.replaceDialog(new AlertDialog(message, true));
      }

   }

   public final void onQueryPlayerRes(SyncedCharacter[] players) {
      (new StringBuffer()).append("handle_QUERY_PLAYER_RES = ").append(players.length).toString();
      (new StringBuffer()).append("selectPlayerIndex = ").append(selectPlayerIndex).toString();
      // An account that already has characters drops the referrer hints, so neither the server nor
      // the camp is preselected for it.
      if (players.length > 0) {
         showReferrerCamp = false;
         hasReferrer = false;
      }

      this.characters = players;

      // Each character gets its avatar prepared before the list is built, so the list panel can
      // draw it.
      for(int i = 0; i < players.length; ++i) {
         prepareAppearance(players[i]);
      }

      // After a creation the newest character is assumed to be last. For example, 3 characters
      // give index 2, which is saved at once.
      if (this.characterCreated && players.length > 0) {
         selectPlayerIndex = players.length - 1;
         saveSettings(this.savePasswordBox.isChecked());
      }

      // buildCharacterScreen adds five slots, empty ones as null, and already tries this
      // selection. A stored index that is too large is reset to 0 here.
      this.currentScreen = this.buildCharacterScreen();
      if (selectPlayerIndex < this.characterList.characters.size()) {
         this.characterList.selectIndex(selectPlayerIndex);
         (new StringBuffer()).append("selectPlayerIndex = ").append(selectPlayerIndex).toString();
      } else {
         selectPlayerIndex = 0;
      }

      // Picks the selected slot on its own after an automatic login or a creation. It also does so
      // with no characters, where the empty slot leads to guest creation or the creation form.
      if (this.autoLogin || this.characterCreated || players.length <= 0) {
         this.handleEvent(this.characterList);
      }

   }

   /**
    * Result 0 asks for the character list again, whose reply auto-enters because characterCreated
    * is set. Result 1 during a quick registration is answered by retrying with a fresh 5-character
    * guest name.
    */
   public final void onCreatePlayerRes(byte result, String message) {
      if (result == 0) {
         this.characterCreated = true;
         this.host.setTransition(PacketBuilder.encodeTwoStrings(account, loginToken), true);
      } else if (result == 1 && this.quickRegister) {
         this.guestName = "Du lịch" + randomString(5);
         // The retry keeps the guest gender and career and picks camp 1 or 2 from the clock's
         // parity, for example 1 for an even millisecond value.
         this.host.setTransition(PacketBuilder.encodeStringBytesFlagLong(this.guestName, this.guestGender, this.guestCareer, (byte)((int)(System.currentTimeMillis() % 2L + 1L)), this.quickRegister, PatchScreen.resourceId), true);
      } else {
         this.currentScreen.replaceDialog(new AlertDialog(message, true));
         this.autoLogin = false;
         this.quickRegister = false;
      }

   }

   /**
    * On success the scores and spawn table go into the App state. A session packet is sent and the
    * canvas switches to PlayingModule for the selected character.
    */
   public final void onPlayerEnterRes(byte result, String message, CountdownInfo[] countdowns, int scoreA, int scoreB, short[] spawnTable) {
      this.selectedCharacter.setListener((GameControl)this.host);
      if (result == 0) {
         App state;
         (state = App.getInstance()).scoreA = scoreA;
         state.scoreB = scoreB;
         state.spawnTable = spawnTable;
         // Each view size is scaled by (4 - zoom) / 2. For example, width 240 gives 240 at zoom 2
         // and 360 at zoom 1.
         this.host.setTransition(PacketBuilder.buildSessionInfo(state.speed, this.host.getWidth() * (4 - state.zoom) / 2, this.host.getHeight() * (4 - state.zoom) / 2), false);
         this.host.setCanvasItem((Screen)(new PlayingModule(this.host, this.selectedCharacter, countdowns)));
      } else {
         this.autoLogin = false;
         this.quickRegister = false;
         this.currentScreen.replaceDialog(new AlertDialog(message, true));
      }

   }

   /**
    * An empty message means the registration succeeded. The referrer data are stored, the new
    * credentials become current and the login screen is rebuilt with them.
    */
   public final void onPassportRegisterRes(long code, String message, String friendServer, String friendName, String friendRole, byte friendCamp) {
      if (message.length() == 0) {
         hasReferrer = friendServer.length() > 0;
         referrerServer = friendServer;
         referrerName = friendName;
         referrerRole = friendRole;
         referrerCamp = friendCamp;
         // The camp hint is enabled only when a referrer exists and the camp is a valid index into
         // Fonts.campNames, so later lookups of campNames[referrerCamp] stay in range.
         showReferrerCamp = hasReferrer && referrerCamp >= 0 && referrerCamp < Fonts.campNames.length;
         StringBuffer text;
         (text = new StringBuffer(300)).append("Đăng ký thành công");
         if (hasReferrer) {
            text.append(",玩家[");
            text.append(friendRole);
            text.append("]");
            if (showReferrerCamp) {
               text.append("Tra\u0323i" + Fonts.campNames[friendCamp]);
               text.append("]");
            }

            text.append("Đề nghị bạn Online TLBB ,他在服务器");
            text.append(friendServer);
            text.append("]");
         }

         // A quick registration uses the generated pair. A manual one uses the register fields,
         // which action 15 has already trimmed and checked.
         if (this.quickRegister) {
            account = this.generatedAccount;
            password = this.generatedPassword;
            this.loginAccountField.setText(account);
            this.loginPasswordField.setText(password);
         } else {
            account = this.registerAccountField.getText();
            password = this.registerPasswordField.getText();
         }

         // buildLoginScreen fills its fields from the static account and password that were just
         // set, so the login that follows sends the new pair.
         this.currentScreen = this.buildLoginScreen();
         this.savePasswordBox.setChecked(true);
         // Without a referrer, login starts at once through action 2. With one, the message
         // dialog's button carries action 2, so login waits for the user to press it.
         if (!hasReferrer) {
            this.handleEvent(new ButtonWidget("\u0110\u01b0\u01a1\u0323c ha\u0323 ca\u0341nh", this, 2));
            return;
         }

         AlertDialog dialog;
         (dialog = new AlertDialog(text.toString(), 1)).addButton(new ButtonWidget("\u0110\u01b0\u01a1\u0323c ha\u0323 ca\u0341nh", this, 2));
         this.currentScreen.openDialog(dialog);
      } else if (code == 1L && this.quickRegister) {
         this.generatedAccount = randomString(8);
         this.sendRegister(this.generatedAccount, this.generatedPassword);
      } else {
         this.autoLogin = false;
         this.quickRegister = false;
         this.currentScreen.replaceDialog(new AlertDialog(message, true));
      }

   }

   /**
    * Success asks for the character list again, and onQueryPlayerRes rebuilds the list without the
    * removed character. On failure the server's message is shown.
    */
   public final void onRemovePlayerRes(byte result, String message) {
      if (result == 0) {
         this.host.setTransition(PacketBuilder.encodeTwoStrings(account, loginToken), true);
         AlertDialog dialog;
         (dialog = new AlertDialog("Tải về vai trò của danh sách ...")).setDuration(-2);
         this.currentScreen.replaceDialog(dialog);
      } else {
         this.currentScreen.replaceDialog(new AlertDialog(message, true));
      }

   }

   /**
    * The new pair comes from the change-password fields, and the rebuilt login screen is prefilled
    * with it. The pair is not saved to storage here.
    */
   public final void onUserUpdatePasswordRes(byte result, String message) {
      if (result == 0) {
         account = this.changeAccountField.getText();
         password = this.changeNewPasswordField.getText();
         this.currentScreen = this.buildLoginScreen();
         this.currentScreen.replaceDialog(new AlertDialog("Mật khẩu đã thay đổi thành công"));
      } else {
         this.currentScreen.replaceDialog(new AlertDialog(message, true));
      }

   }

   /**
    * Dispatches on the type of the source: the server list, option lists on the creation form, the
    * character list, the character action menu, and buttons identified by action id.
    */
   public final void handleEvent(Component source) {
      if (source instanceof ListWidget) {
         // Tag 10 is set in buildServerScreen, so only the server list reaches the case that picks
         // a server.
         switch(this.serverList.getScrollOffset()) {
         case 10:
            selectedServer = this.servers[this.serverList.getSelectedIndex()];
            ((GameControl)this.host).repaint();
            // The host is cast to GameControl for the redraws before and after showAlert, so this
            // path requires that host type.
            this.host.showAlert(selectedServer.label, selectedServer.category, selectedServer.minLevel);
            ((GameControl)this.host).repaint();
            // Sends account, password and token, then account and token. The waiting dialog stays
            // until onQueryPlayerRes builds the character screen.
            this.host.setTransition(PacketBuilder.encodeStringTriple(account, password, loginToken), false);
            this.host.setTransition(PacketBuilder.encodeTwoStrings(account, loginToken), true);
            AlertDialog dialog;
            (dialog = new AlertDialog("Tải về vai trò của danh sách ...")).setDuration(-2);
            this.currentScreen.replaceDialog(dialog);
            return;
         default:
            return;
         }
      } else if (source instanceof OptionList) {
         OptionList options = (OptionList)source;
         // Tag 20 identifies careerOptions. The case falls through into default on purpose, so a
         // career change updates the info text and gender lock and then rebuilds the preview like
         // any other option change.
         int offset = options.getOffset();
         (new StringBuffer()).append(offset).append(",").append(20).toString();
         switch(offset) {
         case 20:
            this.careerInfoPanel.clear();
            this.careerInfoPanel.setText(this.careerInfo[options.getSelectedIndex()]);
            // Career 0 fixes the gender to index 0 and career 2 fixes it to index 1, hiding the
            // arrows, because the appearances table has no entry for the other gender of those
            // careers.
            if (options.getSelectedIndex() == 0) {
               this.genderOptions.setSelectedIndex(0);
               this.genderOptions.setArrowsVisible(false);
            } else if (options.getSelectedIndex() == 2) {
               this.genderOptions.setSelectedIndex(1);
               this.genderOptions.setArrowsVisible(false);
            } else {
               this.genderOptions.setArrowsVisible(true);
            }
         default:
            // The preview is rebuilt from the selected career and gender and gets the matching
            // appearance and career id, so the avatar follows every option change.
            SyncedCharacter preview;
            (preview = new SyncedCharacter()).setRole((byte)this.careerOptions.getSelectedIndex());
            preview.setGender((byte)this.genderOptions.getSelectedIndex());
            preview.setAppearance(this.appearances[this.careerOptions.getSelectedIndex()][this.genderOptions.getSelectedIndex()]);
            preview.setCareer(this.careerIds[this.careerOptions.getSelectedIndex()]);
            prepareAppearance(preview);
            this.avatarPanel.setCharacter(preview);
            // Clearing showReferrerCamp makes the referrer camp hint appear only once, on the
            // first change of the camp option.
            if (showReferrerCamp && options == this.campOptions) {
               showReferrerCamp = false;
               AlertDialog dialog;
               (dialog = new AlertDialog("Bạn của bạn" + referrerName + "Vai trò:" + referrerRole + "Trong các trại:" + Fonts.campNames[referrerCamp] + ".您可以选择和他一个阵营！", true)).setDuration(-2);
               this.currentScreen.replaceDialog(dialog);
            }

            return;
         }
      } else if (source instanceof CharacterListPanel) {
         // State 9 is set in buildCharacterScreen by resetState(9). Only that state picks a slot
         // here.
         switch(this.characterList.getState()) {
         case 9:
            this.selectedCharacter = this.characterList.getSelectedCharacter();
            selectPlayerIndex = this.characterList.getSelectedIndex();
            saveSettings(this.savePasswordBox.isChecked());
            // An empty slot during a quick registration creates a guest with a 5-character name.
            // The career is the clock value mod 5, and the gender follows the same lock as the
            // creation form: for example, 7 ms gives career 2 and gender 1.
            if (this.selectedCharacter == null) {
               if (this.quickRegister) {
                  this.guestName = "Du lịch" + randomString(5);
                  this.guestCareer = (byte)((int)(System.currentTimeMillis() % 5L));
                  if (this.guestCareer == 0) {
                     this.guestGender = 0;
                  } else if (this.guestCareer == 2) {
                     this.guestGender = 1;
                  } else {
                     this.guestGender = (byte)((int)(System.currentTimeMillis() % 2L));
                  }

                  this.host.setTransition(PacketBuilder.encodeStringBytesFlagLong(this.guestName, this.guestGender, this.guestCareer, (byte)((int)(System.currentTimeMillis() % 2L + 1L)), this.quickRegister, PatchScreen.resourceId), true);
                  AlertDialog dialog;
                  (dialog = new AlertDialog("Tạo vai trò ...")).setDuration(-2);
                  this.currentScreen.replaceDialog(dialog);
                  return;
               }

               // A manual flow stops automation and opens the creation form instead.
               this.autoLogin = false;
               this.currentScreen = this.buildCreateCharacterScreen();
               return;
            }

            // Sends the character name and token. The entering dialog stays until onPlayerEnterRes
            // switches to the game or shows an error.
            this.host.setTransition(PacketBuilder.buildPlayerEnter(this.selectedCharacter.getName(), loginToken), true);
            AlertDialog dialog;
            (dialog = new AlertDialog("Đang vào trò chơi ...")).setDuration(-2);
            this.currentScreen.replaceDialog(dialog);
         default:
            return;
         }
      } else {
         // The source is the menu opened by action 13. The option text is matched against the same
         // strings, so any label change must be made in both places.
         if (source instanceof ImplicitChoice) {
            String option;
            if ((option = ((ImplicitChoice)source).getOption(((ImplicitChoice)source).getSelected())).equals("Điền game")) {
               selectPlayerIndex = this.characterList.getSelectedIndex();
               saveSettings(this.savePasswordBox.isChecked());
               this.host.setTransition(PacketBuilder.buildPlayerEnter(this.selectedCharacter.getName(), loginToken), true);
               AlertDialog dialog;
               (dialog = new AlertDialog("Đang vào trò chơi ...")).setDuration(-2);
               this.currentScreen.replaceDialog(dialog);
            } else if (option.equals("Xóa nhân vật")) {
               // Confirmation dialog: "Không" uses action 17, which just closes it, and "Oke" uses
               // action 16, which sends the delete request.
               AlertDialog dialog;
               (dialog = new AlertDialog("Bạn có chắc không", 2)).addButton(new ButtonWidget("Không", this, 17));
               dialog.addButton(new ButtonWidget("Oke", this, 16));
               dialog.setStyle(1);
               this.currentScreen.replaceDialog(dialog);
               return;
            }

            if (option.equals("Tạo nhân vật")) {
               this.currentScreen = this.buildCreateCharacterScreen();
               return;
            }

            return;
         }

         if (source instanceof ButtonWidget) {
            switch(((ButtonWidget)source).getActionId()) {
            case 1:
               this.currentScreen = this.buildLoginScreen();
               return;
            // Both fields are trimmed and must be 6 to 10 characters long. For example, "abc12" (5
            // characters) is rejected and "abc123" is sent with the session id.
            case 2:
               String accountText = this.loginAccountField.getText().trim();
               String passwordText = this.loginPasswordField.getText().trim();
               if (accountText.length() < 6 || passwordText.length() < 6 || accountText.length() > 10 || passwordText.length() > 10) {
                  this.currentScreen.openDialog(new AlertDialog("Số tài khoản và mật khẩu phải được 60-10 bit của số và chữ", true));
                  return;
               }

               this.host.startTransition(PacketBuilder.encodeThreeStrings(PatchScreen.sessionId, accountText, passwordText), true);
               AlertDialog loginDialog;
               (loginDialog = new AlertDialog("đăng nhập ...")).setDuration(-2);
               this.currentScreen.replaceDialog(loginDialog);
               return;
            case 3:
               this.currentScreen = this.buildCreateCharacterScreen();
               return;
            // The nickname is trimmed, written back to the field and must measure at most 14 on
            // the width scale: 14 Latin letters or 7 CJK characters pass, and 8 CJK characters do
            // not.
            case 4:
               this.nicknameField.setText(this.nicknameField.getText().trim());
               String nickname;
               if ((nickname = this.nicknameField.getText().trim()).length() > 0) {
                  if (this.measureDisplayWidth(nickname) > 14) {
                     this.currentScreen.openDialog(new AlertDialog("Tên quá dài", true));
                     return;
                  }

                  AlertDialog createDialog;
                  (createDialog = new AlertDialog("Tạo vai trò ...")).setDuration(-2);
                  this.currentScreen.replaceDialog(createDialog);
                  // The camp index is sent plus 1, so the first camp goes out as 1, matching the 1
                  // or 2 used for guests.
                  this.host.setTransition(PacketBuilder.encodeStringBytesFlagLong(nickname, (byte)this.genderOptions.getSelectedIndex(), (byte)this.careerOptions.getSelectedIndex(), (byte)(this.campOptions.getSelectedIndex() + 1), this.quickRegister, PatchScreen.resourceId), false);
                  return;
               }

               this.currentScreen.openDialog(new AlertDialog("Xin vui lòng nhập tên cho nv của bạn.", true));
               return;
            case 5:
               this.currentScreen = this.buildCharacterScreen();
               return;
            // The back key closes an open dialog first. Only with no dialog does it leave for the
            // login screen.
            case 6:
               if (this.currentScreen.getDialog() != null) {
                  this.currentScreen.closeDialog();
               } else {
                  this.currentScreen = this.buildLoginScreen();
               }

               return;
            case 11:
               this.host.setCanvasItem((Screen)(new MainMenuScreen(this.host, false)));
               return;
            case 12:
               this.currentScreen = this.buildServerScreen();
               return;
            // The menu offers only creation on an empty slot and drops creation once
            // countCharacters() reaches 5. Otherwise it lists enter, create and delete, and the
            // chosen item returns through the ImplicitChoice branch.
            case 13:
               this.selectedCharacter = this.characterList.getSelectedCharacter();
               String[] menuOptions;
               if (this.selectedCharacter == null) {
                  menuOptions = new String[]{"Tạo nhân vật"};
               } else if (this.characterList.countCharacters() >= 5) {
                  menuOptions = new String[]{"Điền game", "Xóa nhân vật"};
               } else {
                  menuOptions = new String[]{"Điền game", "Tạo nhân vật", "Xóa nhân vật"};
               }

               this.currentScreen.openDialog(UiHelper.createListScreen(menuOptions, 51, this, true));
               return;
            case 14:
               this.currentScreen = this.buildRegisterScreen();
               return;
            // The three fields are trimmed and written back first, so the checks and sendRegister
            // see the same text the user now sees. The first failing rule's message is shown.
            case 15:
               this.registerAccountField.setText(this.registerAccountField.getText().trim());
               this.registerPasswordField.setText(this.registerPasswordField.getText().trim());
               this.registerConfirmField.setText(this.registerConfirmField.getText().trim());
               String error = null;
               if (this.registerAccountField.getText().length() < 6) {
                  error = "Tên người dùng ít hơn sáu, vui lòng nhập lại.";
               } else if (this.registerAccountField.getText().length() > 10) {
                  error = "Tên người dùng nhiều hơn 10, xin vui lòng nhập lại.";
               } else if (this.registerPasswordField.getText().length() < 6) {
                  error = "Mật khẩu ít hơn 6, xin vui lòng nhập lại.";
               } else if (this.registerPasswordField.getText().length() > 10) {
                  error = "Mật khẩu hơn 10, xin vui lòng nhập lại.";
               } else if (!this.registerPasswordField.getText().equals(this.registerConfirmField.getText())) {
                  error = "Nhập mật khẩu của bạn hai lần không phù hợp, xin vui lòng nhập lại.";
               }

               if (error != null) {
                  this.currentScreen.openDialog(new AlertDialog(error, true));
                  return;
               }

               this.sendRegister(this.registerAccountField.getText(), this.registerPasswordField.getText());
               return;
            // Sends account, password, an empty byte array and the selected character's sid. Its
            // reply reaches onRemovePlayerRes.
            case 16:
               this.selectedCharacter = this.characterList.getSelectedCharacter();
               this.host.setTransition(PacketBuilder.encodeStringBytesString(account, password, new byte[0], this.selectedCharacter.getSid()), true);
               AlertDialog removeDialog;
               (removeDialog = new AlertDialog("Loại bỏ vai trò của ...")).setDuration(-2);
               this.currentScreen.replaceDialog(removeDialog);
               return;
            case 17:
               this.currentScreen.closeDialog();
               return;
            case 18:
               this.currentScreen = this.buildCharacterScreen();
               return;
            // Goes back to the server list by sending the same session, account, password and
            // token packet as a successful login. onGetServerRes then rebuilds the server screen.
            case 21:
               this.host.showMessage(PatchScreen.serverAddress, PatchScreen.clientId, PatchScreen.serverId);
               this.host.startTransition(PacketBuilder.encodeFourStrings(PatchScreen.sessionId, account, password, loginToken), true);
               AlertDialog backDialog;
               (backDialog = new AlertDialog("Đang quay trở lại danh sách máy chủ ...")).setDuration(-2);
               this.currentScreen.replaceDialog(backDialog);
               return;
            // One random 8-character string is used as both account and password, and it also
            // fills the confirmation, so the check in action 15 passes unless the user edits it.
            case 22:
               this.generatedPassword = this.generatedAccount = randomString(8);
               this.registerAccountField.setText(this.generatedAccount);
               this.registerPasswordField.setText(this.generatedPassword);
               this.registerConfirmField.setText(this.generatedPassword);
               this.currentScreen.openDialog(new AlertDialog("Tự động tạo các tên người dùng và mật khẩu giống nhau, bạn luôn có thể sửa đổi.", true));
               return;
            case 23:
               Window2 changeWindow = new Window2("Thay đổi mật khẩu");
               int boxWidth = changeWindow.getWidth() - 8 - 8;
               // The vertical gap is one fiftieth of the screen height, for example 6 pixels at a
               // height of 320. y adds each label height, field height and gap in turn to stack
               // the four pairs.
               int gap = this.host.getHeight() / 50;
               Box changeBox = new Box(8, 40, boxWidth, changeWindow.innerHeight() - Window2.titleHeight);
               ItemSelector note;
               (note = new ItemSelector(this.host.getWidth() - 16, 130, "Lưu ý: Xin vui lòng nhập các thông tin có liên quan (số tài khoản và mật khẩu ph", 14337974)).setHeight(note.getContentHeight() + 4);
               changeBox.add(note);
               int y = 0 + note.getHeight();
               new TextWidget("Lặp lại mật khẩu:");
               TextWidget accountLabel;
               (accountLabel = new TextWidget("Nhập số tài khoản:")).setY(y);
               changeBox.add(accountLabel);
               this.changeAccountField = new TextInputField(account, 10, this.host);
               this.changeAccountField.setWidth(this.changeAccountField.getWidth());
               y += accountLabel.getHeight();
               this.changeAccountField.setY(y);
               changeBox.add(this.changeAccountField);
               y += this.changeAccountField.getHeight() + gap;
               TextWidget oldPasswordLabel;
               (oldPasswordLabel = new TextWidget("Mật khẩu:")).setY(y);
               changeBox.add(oldPasswordLabel);
               this.changeOldPasswordField = new TextInputField(password, 10, this.host);
               this.changeOldPasswordField.setWidth(this.changeOldPasswordField.getWidth());
               this.changeOldPasswordField.setPassword(true);
               y += oldPasswordLabel.getHeight();
               this.changeOldPasswordField.setY(y);
               changeBox.add(this.changeOldPasswordField);
               y += this.changeOldPasswordField.getHeight() + gap;
               TextWidget newPasswordLabel;
               (newPasswordLabel = new TextWidget("Mật khẩu mới:")).setY(y);
               changeBox.add(newPasswordLabel);
               this.changeNewPasswordField = new TextInputField("", 10, this.host);
               this.changeNewPasswordField.setWidth(this.changeNewPasswordField.getWidth());
               this.changeNewPasswordField.setPassword(true);
               y += newPasswordLabel.getHeight();
               this.changeNewPasswordField.setY(y);
               changeBox.add(this.changeNewPasswordField);
               y += this.changeNewPasswordField.getHeight() + gap;
               TextWidget confirmLabel;
               (confirmLabel = new TextWidget("Lặp lại mật khẩu:")).setY(y);
               changeBox.add(confirmLabel);
               this.changeConfirmField = new TextInputField("", 10, this.host);
               this.changeConfirmField.setWidth(this.changeConfirmField.getWidth());
               this.changeConfirmField.setPassword(true);
               y += confirmLabel.getHeight();
               this.changeConfirmField.setY(y);
               changeBox.add(this.changeConfirmField);
               // The two bound keys submit through action 24 and return to the login screen
               // through action 1.
               changeWindow.bindKey(-6, new ButtonWidget("", this, 24));
               changeWindow.bindKey(-7, new ButtonWidget("", this, 1));
               changeWindow.add(changeBox);
               // The box height is set after it is added to the window, and the content height
               // after reset, so scrolling covers all four fields down to the confirmation.
               changeBox.setHeight(changeWindow.getHeight() - changeBox.getY() - Window2.titleHeight);
               changeWindow.reset();
               changeBox.setContentHeight(y + this.changeConfirmField.getHeight());
               changeWindow.setFocus(this.changeAccountField);
               // On screens narrower than 240 the labels switch to alignment 0.
               if (this.host.getWidth() < 240) {
                  accountLabel.setAlign(0);
                  oldPasswordLabel.setAlign(0);
                  newPasswordLabel.setAlign(0);
                  confirmLabel.setAlign(0);
               }

               this.currentScreen = changeWindow;
               return;
            // All four fields are trimmed and written back, each must be 6 to 10 characters long,
            // and the new password must equal its confirmation before the request goes out. The
            // reply arrives in onUserUpdatePasswordRes.
            case 24:
               this.changeAccountField.setText(this.changeAccountField.getText().trim());
               this.changeOldPasswordField.setText(this.changeOldPasswordField.getText().trim());
               this.changeNewPasswordField.setText(this.changeNewPasswordField.getText().trim());
               this.changeConfirmField.setText(this.changeConfirmField.getText().trim());
               if (this.changeAccountField.getText().length() <= 10 && this.changeAccountField.getText().length() >= 6 && this.changeOldPasswordField.getText().length() <= 10 && this.changeOldPasswordField.getText().length() >= 6 && this.changeNewPasswordField.getText().length() <= 10 && this.changeNewPasswordField.getText().length() >= 6 && this.changeConfirmField.getText().length() <= 10 && this.changeConfirmField.getText().length() >= 6) {
                  if (!this.changeNewPasswordField.getText().equals(this.changeConfirmField.getText())) {
                     this.currentScreen.openDialog(new AlertDialog("Lặp lại mật khẩu sai!", true));
                     return;
                  }

                  this.host.startTransition(PacketBuilder.encodeStringQuadAlt(PatchScreen.sessionId, this.changeAccountField.getText(), this.changeOldPasswordField.getText(), this.changeNewPasswordField.getText()), true);
                  this.currentScreen.replaceDialog(new AlertDialog("Là thay đổi mật khẩu của bạn ..."));
                  return;
               }

               this.currentScreen.openDialog(new AlertDialog("ID và mật khẩu phải được 60-10 số hoặc chữ bit", true));
               return;
            // Requires a non-empty account and sends it with the password under type 0. Action 27
            // sends type 2 with an empty password. With no account both cases only break and
            // nothing happens.
            case 25:
               if (this.loginAccountField.getText().length() > 0) {
                  this.host.startTransition(PacketBuilder.buildNamedEntry((byte)0, this.loginAccountField.getText(), this.loginPasswordField.getText()), false);
                  AlertDialog checkDialog;
                  (checkDialog = new AlertDialog("Có nghĩa ...")).setDuration(-2);
                  this.currentScreen.replaceDialog(checkDialog);
                  return;
               }
               break;
            // Needs both the account and the password before sending. Otherwise it shows a prompt.
            case 26:
               String queryAccount = this.loginAccountField.getText();
               String queryPassword = this.loginPasswordField.getText();
               if (queryAccount.length() > 0 && queryPassword.length() > 0) {
                  this.host.startTransition(PacketBuilder.buildFriendRemove(queryAccount, queryPassword), false);
                  return;
               }

               this.currentScreen.replaceDialog(new AlertDialog("Xin vui lòng nhập đúng số tài khoản, mật khẩu ...", true));
               return;
            case 27:
               if (this.loginAccountField.getText().length() > 0) {
                  this.host.startTransition(PacketBuilder.buildNamedEntry((byte)2, this.loginAccountField.getText(), ""), false);
                  AlertDialog recoverDialog;
                  (recoverDialog = new AlertDialog("Là để khôi phục lại mật khẩu ...")).setDuration(-2);
                  this.currentScreen.replaceDialog(recoverDialog);
                  return;
               }
               break;
            // Reached from the dialog built by onSmsBindRes for type 0. The SMS body is extraInfo,
            // account and password, one per line, and action 30 instead sends
            // extraInfo#account#GETPASS.
            case 28:
               (new SmsSender(PatchScreen.deviceModel, new StringBuffer().append(PatchScreen.extraInfo).append('\n').append(this.loginAccountField.getText()).append('\n').append(this.loginPasswordField.getText()).toString(), 1, 0, false, 0, "", null, this.currentScreen)).start2();
               this.currentScreen.closeDialog();
               return;
            case 30:
               (new SmsSender(PatchScreen.deviceModel, new StringBuffer().append(PatchScreen.extraInfo).append("#").append(this.loginAccountField.getText()).append("#GETPASS").toString(), 1, 0, false, 0, "", null, this.currentScreen)).start2();
               this.currentScreen.closeDialog();
               return;
            // Bound to key code 35, the key the creation screen's hint names, to show the next
            // page of the career text.
            case 31:
               this.careerInfoPanel.scrollDown(true);
               break;
            // Both ids only close the open dialog. Action 51 is also what most busy-server alerts
            // use.
            case 51:
            case 53:
               this.currentScreen.closeDialog();
            }
         }

      }
   }

   /**
    * Builds the login form with fields prefilled from the static credentials, a save box that is
    * always checked when built, and six buttons whose ids map to the actions in handleEvent.
    */
   private Window buildLoginScreen() {
      Window2 window = new Window2("Đăng nhập game");
      Box form;
      (form = new Box()).setLayout(new GridLayout(3, 1));
      Box accountRow = new Box();
      TextWidget accountLabel = new TextWidget("Tài khoản:");
      accountRow.add(accountLabel);
      this.loginAccountField = new TextInputField(account, 10, this.host);
      this.loginAccountField.setX(accountLabel.getWidth() + 5);
      this.loginAccountField.setWidth(this.loginAccountField.getWidth() + 10);
      // On screens narrower than 240 each field takes the window width minus 16, the label width
      // and a margin of one tenth. For example, 176 - 16 - 50 - 17 = 93 for a 50-pixel label.
      int margin = window.getWidth() / 10;
      if (this.host.getWidth() < 240) {
         this.loginAccountField.setWidth(window.getWidth() - 8 - 8 - accountLabel.getWidth() - margin);
      }

      accountRow.add(this.loginAccountField);
      Box passwordRow = new Box();
      TextWidget passwordLabel = new TextWidget("Mật khẩu:");
      passwordRow.add(passwordLabel);
      this.loginPasswordField = new TextInputField(password, 10, this.host);
      // The password field is placed after the account label's width, so both fields start at the
      // same x.
      this.loginPasswordField.setX(accountLabel.getWidth() + 5);
      this.loginPasswordField.setWidth(this.loginPasswordField.getWidth() + 10);
      this.loginPasswordField.setPassword(true);
      if (this.host.getWidth() < 240) {
         this.loginPasswordField.setWidth(window.getWidth() - 8 - 8 - passwordLabel.getWidth() - margin);
      }

      passwordRow.add(this.loginPasswordField);
      this.savePasswordBox.setChecked(true);
      this.savePasswordBox.setX(accountLabel.getWidth() + 3);
      form.add(accountRow);
      form.add(passwordRow);
      form.add(this.savePasswordBox);
      Box buttons;
      (buttons = new Box()).setLayout(new GridLayout(3, 2));
      ButtonWidget enterButton = new ButtonWidget("Điền game", this, 2);
      buttons.add(enterButton);
      buttons.add(new ButtonWidget("Đăng ký tài khoản", this, 14));
      buttons.add(new ButtonWidget("Tài khoản sai", this, 25));
      buttons.add(new ButtonWidget("Truy vấn ràng buộc", this, 26));
      buttons.add(new ButtonWidget("Thay đổi mật khẩu", this, 23));
      buttons.add(new ButtonWidget("Quên mật khẩu", this, 27));
      Box content;
      (content = new Box()).setWidth(window.getWidth() - 8 - 8);
      content.setHeight(window.getHeight() - 40 - 8 - Window2.titleHeight);
      content.setX((window.getWidth() - content.getWidth()) / 2);
      content.setY(40);
      content.setLayout(new GridLayout(2, 1));
      content.add(form);
      content.add(buttons);
      window.add(content);
      window.bindKey(-7, new ButtonWidget("", this, 11));
      window.reset();
      // Focus goes to the enter button when an account is prefilled, so one key press logs in with
      // the stored pair.
      if (this.loginAccountField.getText().length() > 0) {
         window.setFocus(enterButton);
      }

      return window;
   }

   /**
    * Builds a three-column server list: name, cost and status text and colour looked up by
    * priority. The referrer's server is preselected when one is pending.
    */
   private Window buildServerScreen() {
      Window2 window;
      (window = new Window2("Hãy lựa chọn máy chủ")).setLayout(new ScaleLayout(this.host.getWidth(), this.host.getHeight()));
      int width = window.getWidth() - 8 - 8;
      int height = window.getHeight() - 40 - 8 - Window2.titleHeight;
      // The columns take half, a quarter and a quarter of the width. For example, a width of 200
      // gives columns of 100, 50 and 50.
      this.serverList = new ListWidget(false, 3, 8, 40, width, height, this, new int[]{width / 2, width / 4, width / 4});
      this.serverList.setScrollOffset(10);
      this.serverList.setView(this);
      this.serverList.setHeaders(new String[]{"Server", "Vai trò", "Tình trạng"});

      for(int i = 0; i < this.servers.length; ++i) {
         this.serverList.addItem(new String[]{this.servers[i].name, (new StringBuffer()).append(this.servers[i].cost).append("").toString(), SERVER_STATUS_NAMES[this.servers[i].priority]});
         this.serverList.setItemColor(i, 2, SERVER_STATUS_COLORS[this.servers[i].priority]);
      }

      // Same pattern as the camp preselection in buildCreateCharacterScreen: the flag is off while
      // the row is selected in code, then set back to true.
      if (hasReferrer) {
         hasReferrer = false;

         for(int i = 0; i < this.servers.length; ++i) {
            if (this.servers[i].name.equals(referrerServer)) {
               this.serverList.setSelected(i);
               break;
            }
         }

         hasReferrer = true;
      }

      window.add(this.serverList);
      window.resetFocus();
      window.bindKey(-7, new ButtonWidget("", this, 1));
      return window;
   }

   /**
    * Builds the character list with exactly five added slots, padding with null, and restores the
    * saved selection. One key opens the action menu (action 13) and the other returns to the
    * server list (action 21).
    */
   private Window buildCharacterScreen() {
      Window2 window = new Window2("Danh sách nhân vật");
      window.setLayout(new ScaleLayout(this.host.getWidth(), this.host.getHeight()));
      int width = window.getWidth() - 8 - 8;
      int height = window.getHeight() - 40 - 8 - Window2.titleHeight - 9;
      this.characterList = new CharacterListPanel(false, 8, 40, width, height, this);
      this.characterList.resetState(9);

      for(int i = 0; i < 5; ++i) {
         if (i < this.characters.length) {
            this.characterList.addCharacter(this.characters[i]);
         } else {
            this.characterList.addCharacter((SyncedCharacter)null);
         }
      }

      if (selectPlayerIndex < this.characterList.characters.size()) {
         this.characterList.selectIndex(selectPlayerIndex);
      }

      window.add(this.characterList);
      window.resetFocus();
      window.setLeftKey(2);
      window.bindKey(-6, new ButtonWidget("", this, 13));
      window.bindKey(-7, new ButtonWidget("", this, 21));
      return window;
   }

   /**
    * Builds the register form: account, password and confirmation fields stacked with a gap, then
    * the generate button. One key submits (action 15) and the other returns to login (action 1).
    */
   private Window buildRegisterScreen() {
      Window2 window = new Window2("Người dùng đăng ký");
      int gap = this.host.getHeight() / 50;
      Box box = new Box(8, 40, window.innerWidth(), window.innerHeight() - Window2.titleHeight);
      ButtonWidget generateButton = new ButtonWidget("Tự động thế hệ của tài khoản", this, 22);
      GridLayout layout;
      (layout = new GridLayout(box.innerHeight() / generateButton.getHeight(), 1)).centerCells = false;
      // The grid row count is the box's inner height divided by the button height. For example,
      // 200 / 25 gives 8 rows, and centerCells is false so rows keep their set y.
      box.setLayout(layout);
      TextWidget confirmLabel = new TextWidget("Lặp lại mật khẩu:");
      TextWidget accountLabel;
      (accountLabel = new TextWidget("Nhập số tài khoản:")).focusable = true;
      accountLabel.setY(0);
      box.add(accountLabel);
      this.registerAccountField = new TextInputField("", 10, this.host);
      int y = 0 + accountLabel.getHeight();
      this.registerAccountField.setY(y);
      box.add(this.registerAccountField);
      y += this.registerAccountField.getHeight() + gap;
      TextWidget passwordLabel;
      (passwordLabel = new TextWidget("Mật khẩu:")).setY(y);
      box.add(passwordLabel);
      this.registerPasswordField = new TextInputField("", 10, this.host);
      y += passwordLabel.getHeight();
      this.registerPasswordField.setY(y);
      box.add(this.registerPasswordField);
      y += this.registerPasswordField.getHeight() + gap;
      confirmLabel.setY(y);
      box.add(confirmLabel);
      this.registerConfirmField = new TextInputField("", 10, this.host);
      y += confirmLabel.getHeight();
      this.registerConfirmField.setY(y);
      box.add(this.registerConfirmField);
      generateButton.setY(y + (this.registerConfirmField.getHeight() + gap));
      box.add(generateButton);
      window.setLeftKey(12);
      window.bindKey(-6, new ButtonWidget("", this, 15));
      window.bindKey(-7, new ButtonWidget("", this, 1));
      window.add(box);
      window.reset();
      window.setFocus(this.registerAccountField);
      return window;
   }

   /**
    * Builds the creation form (nickname, camp, career, gender), the career info panel and an
    * avatar preview, then preselects a camp and a random career.
    */
   private Window buildCreateCharacterScreen() {
      Window2 window = new Window2("Tạo nhân vật");
      int width = this.host.getWidth() - 16;
      int height = window.getHeight() - 40 - 8 - Window2.titleHeight;
      Box form;
      // Below a height of 300 the usable height is split 3/5 for the form and 2/5 for the info
      // box. For example, a height of 200 gives a 120-pixel form and an 80-pixel box at y 160.
      // Taller screens use fixed boxes.
      if (this.host.getHeight() < 300) {
         form = new Box(8, 40, width, height * 3 / 5);
      } else {
         form = new Box(23, 55, this.host.getWidth() - 16, 120);
      }

      form.setLayout(new GridLayout(3, 1));
      Box nameRow = new Box();
      TextWidget nameLabel = new TextWidget("Biệt danh:");
      nameRow.add(nameLabel);
      this.nicknameField = new TextInputPanel("", 10, width - nameLabel.getWidth() - 20, this.host);
      // Option lists get the width left after the name label, minus 65. The offset set on each
      // list is the tag handleEvent reads, 20 for career and 19 for gender.
      int optionWidth = width - nameLabel.getWidth() - 20 - 45;
      this.nicknameField.setX(nameLabel.getWidth() + 5);
      nameRow.add(this.nicknameField);
      Box campRow = new Box();
      TextWidget campLabel = new TextWidget("Trại:");
      campRow.add(campLabel);
      this.campOptions = new OptionList(campLabel.getWidth() + 5, 0, optionWidth, campLabel.getHeight(), this);

      for(int i = 0; i < Fonts.campNames.length; ++i) {
         this.campOptions.addItem(Fonts.campNames[i]);
      }

      campRow.add(this.campOptions);
      Box careerRow = new Box();
      TextWidget careerLabel = new TextWidget("Trưởng");
      careerRow.add(careerLabel);
      this.careerOptions = new OptionList(careerLabel.getWidth() + 5, 0, optionWidth, careerLabel.getHeight(), this);
      this.careerOptions.setOffset(20);

      for(int i = 0; i < Fonts.careerNames.length; ++i) {
         this.careerOptions.addItem(Fonts.careerNames[i]);
      }

      careerRow.add(this.careerOptions);
      Box genderRow = new Box();
      TextWidget genderLabel = new TextWidget("Giới tính:");
      genderRow.add(genderLabel);
      this.genderOptions = new OptionList(genderLabel.getWidth() + 5, 0, optionWidth, genderLabel.getHeight(), this);
      this.genderOptions.setOffset(19);
      this.genderOptions.addItem("Đẹp trai");
      this.genderOptions.addItem("Xinh gái");
      this.genderOptions.setArrowsVisible(false);
      genderRow.add(this.genderOptions);
      form.add(nameRow);
      form.add(campRow);
      form.add(careerRow);
      form.add(genderRow);
      Box infoBox;
      if (this.host.getHeight() < 300) {
         infoBox = new Box(8, 40 + height * 3 / 5, width, (height << 1) / 5);
         this.careerInfoPanel = new InfoPanel(width, infoBox.getHeight(), this.careerInfo[0], 14337974);
      } else {
         infoBox = new Box(20, 170, this.host.getWidth() - 40, 115);
         this.careerInfoPanel = new InfoPanel(this.host.getWidth() - 40, infoBox.getHeight(), this.careerInfo[0], 14337974);
      }

      this.careerInfoPanel.setBordered(true);
      // The page hint and the key binding are added only when the first career's text spans more
      // than one page.
      if (this.careerInfoPanel.getPageCount() > 1) {
         window.add(window.createHint("Nhấn [#] chìa khóa để flip", 21));
         window.bindKey(35, new ButtonWidget("", this, 31));
      }

      infoBox.add(this.careerInfoPanel);
      window.add(form);
      window.add(infoBox);
      SyncedCharacter preview;
      (preview = new SyncedCharacter()).setRole((byte)0);
      preview.setGender((byte)0);
      preview.setAppearance(this.appearances[0][0]);
      prepareAppearance(preview);
      // The avatar panel sits right of the gender options and stretches down to 5 pixels above the
      // info box's bottom.
      this.avatarPanel = new AvatarPanel(preview, this.genderOptions.getX() + this.genderOptions.getWidth(), 40 + this.nicknameField.getHeight(), width - (this.genderOptions.getX() + this.genderOptions.getWidth()), infoBox.getBottom() - 5 - (40 + this.nicknameField.getHeight()));
      window.add(this.avatarPanel);
      window.setLeftKey(3);
      window.bindKey(-6, new ButtonWidget("", this, 4));
      window.bindKey(-7, new ButtonWidget("", this, 18));
      // keep the referrer camp hint from showing while the camp is preselected
      boolean showCamp = showReferrerCamp;
      showReferrerCamp = false;
      // The camp is the referrer's camp when the hint is enabled. Otherwise it is random index 0
      // or 1.
      this.campOptions.setSelectedIndex(showCamp ? referrerCamp : Math.abs(Clock.random.nextInt()) % 2);
      showReferrerCamp = showCamp;
      // Any non-zero career switches the gender to index 1, which covers career 2, the one that
      // requires it. Career 0 keeps index 0.
      int career = Math.abs(Clock.random.nextInt()) % Fonts.careerNames.length;
      this.careerOptions.setSelectedIndex(career);
      if (career != 0) {
         this.genderOptions.setSelectedIndex(1);
      }

      window.reset();
      return window;
   }

   /**
    * Arrays are returned as child items and every other object gives null. Labels come from
    * toString, with no icon, rank or value.
    */
   public final Object[] getItems(Object item) {
      return item.getClass().isArray() ? (Object[])item : null;
   }

   public final Image getIcon(Object item) {
      return null;
   }

   public final int getRank(Object item) {
      return 0;
   }

   public final String getLabel(Object item) {
      return item.toString();
   }

   public final int getValue(Object item) {
      return 0;
   }

   /**
    * Resets the character to status 1 and animation state 0, finds its frame id in its resource
    * group and builds an avatar from its appearance. If buildAvatar returns null, the character is
    * left without an avatar.
    */
   private static void prepareAppearance(SyncedCharacter character) {
      character.setStatus((byte)1);
      character.setAnimState((byte)0);
      FrameTable table;
      short id = (table = ResourcePack.instance.getGroup(character.getResourceGroup())).getIdFor(character);
      Animation avatar;
      if ((avatar = ResourcePack.instance.buildAvatar(id, character.getAppearance(), ImageManager.INSTANCE)) != null) {
         character.setAvatar(avatar);
         ImageManager.INSTANCE.request(avatar, false);
      }

   }

   // CJK and full-width characters count as two
   private int measureDisplayWidth(String text) {
      // Adds 1 or 2 per character. For example, "Ab中" measures 1 + 1 + 2 = 4.
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         char ch;
         if ((ch = text.charAt(i)) >= '\u2e80' && ch < '\uac00' || ch >= '\uf900' && ch < '\ufb00' || ch >= '\uff00' && ch < '\uffe0') {
            width += 2;
         } else {
            ++width;
         }
      }

      return width;
   }

   /**
    * Reads slot 1 in exactly the order saveSettings writes it. The loaded pair goes into both the
    * current and the saved credentials.
    */
   public static void loadSettings() {
      byte[] data;
      // A missing or empty record leaves all defaults untouched.
      if ((data = RmsStore.loadMidiSlot(1)) != null && data.length > 0) {
         DataInput input = new DataInputStream(new ByteArrayInputStream(data));

         try {
            App state = App.getInstance();
            savedAccount = account = input.readUTF();
            savedPassword = password = input.readUTF();
            selectPlayerIndex = input.readInt();
            state.soundOn = input.readBoolean();
            state.musicOn = input.readBoolean();
            state.vibrateOn = input.readBoolean();
            state.showGrid = input.readBoolean();
            state.showPaths = input.readBoolean();
            state.debugMode = input.readBoolean();
            state.acceptTeamInvites = input.readBoolean();
            state.allowDrag = input.readBoolean();
            state.acceptDuels = input.readBoolean();
            state.hardMode = input.readBoolean();
            state.autoScroll = input.readBoolean();
            state.playSounds = input.readBoolean();
            state.showTips = input.readBoolean();
            state.maxSquads = input.readInt();
            state.allowBuild = input.readBoolean();
            state.difficulty = input.readInt();
            state.showDebugInfo = input.readBoolean();
            state.allowAttack = input.readBoolean();
            state.allowRetreat = input.readBoolean();
            // Discards the int that saveSettings writes as 255, keeping the field order aligned.
            input.readInt();
            state.allowCapture = input.readBoolean();
            state.speed = input.readInt();
            state.zoom = input.readInt();
            state.showHealth = input.readBoolean();
            // Speed is capped at 4 after loading, for example a stored 6 becomes 4.
            if (state.speed > 4) {
               state.speed = 4;
            }
         } catch (IOException e) {
            // A short or damaged record stops reading here and keeps whatever was read before the
            // failure.
            e.printStackTrace();
            return;
         }
      }

   }

   // when remember is false the previously stored account is written back
   public static void saveSettings(boolean remember) {
      // Writes the same fields in the same order that loadSettings reads, so adding a field means
      // changing both methods at the same position.
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutput output = new DataOutputStream(stream);

      try {
         App state = App.getInstance();
         // With remember false, the saved pair from the last load is written instead of the
         // current one.
         if (remember) {
            output.writeUTF(account);
            output.writeUTF(password);
         } else {
            output.writeUTF(savedAccount);
            output.writeUTF(savedPassword);
         }

         output.writeInt(selectPlayerIndex);
         output.writeBoolean(state.soundOn);
         output.writeBoolean(state.musicOn);
         output.writeBoolean(state.vibrateOn);
         output.writeBoolean(state.showGrid);
         output.writeBoolean(state.showPaths);
         output.writeBoolean(state.debugMode);
         output.writeBoolean(state.acceptTeamInvites);
         output.writeBoolean(state.allowDrag);
         output.writeBoolean(state.acceptDuels);
         output.writeBoolean(state.hardMode);
         output.writeBoolean(state.autoScroll);
         output.writeBoolean(state.playSounds);
         output.writeBoolean(state.showTips);
         output.writeInt(state.maxSquads);
         output.writeBoolean(state.allowBuild);
         output.writeInt(state.difficulty);
         output.writeBoolean(state.showDebugInfo);
         output.writeBoolean(state.allowAttack);
         output.writeBoolean(state.allowRetreat);
         output.writeInt(255);
         output.writeBoolean(state.allowCapture);
         output.writeInt(state.speed);
         output.writeInt(state.zoom);
         output.writeBoolean(state.showHealth);
         stream.close();

         try {
            // A storage failure is printed and ignored, so the settings simply stay unsaved.
            RmsStore.saveMidiSlot(1, stream.toByteArray());
         } catch (Throwable e) {
            e.printStackTrace();
            return;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   // builds a random lowercase alphanumeric string
   private static String randomString(int length) {
      // Each character comes from a value 0 to 35: 0 to 9 map to '0' to '9' through 48 + n, and 10
      // to 35 map to 'a' to 'z' through 97 + (n - 10). For example, 12 gives 'c'.
      StringBuffer result = new StringBuffer(length);

      for(int i = 0; i < length; ++i) {
         randomState = RANDOM.nextInt(36);
         if (randomState < 10) {
            randomState = 48 + randomState;
         } else {
            randomState = 97 + (randomState - 10);
         }

         result.append((char)randomState);
      }

      return result.toString();
   }

   /**
    * Sends the registration with the quickRegister flag, session id, server list text (empty when
    * null), platform, channel and resource id. The waiting dialog stays until
    * onPassportRegisterRes.
    */
   private void sendRegister(String accountName, String accountPassword) {
      GameControl.instance.requestWhitelist();
      this.host.startTransition(PacketBuilder.buildAccountPacket(accountName, accountPassword, this.quickRegister, PatchScreen.sessionId, PatchScreen.serverList == null ? "" : PatchScreen.serverList, "WDD176x208", GameControl.platform, GameControl.channel, PatchScreen.resourceId), true);
      AlertDialog dialog;
      (dialog = new AlertDialog("Được đăng ký tài khoản ...")).setDuration(-2);
      // Uses currentScreen as is, so a window must already exist when a registration starts.
      this.currentScreen.replaceDialog(dialog);
   }

   /**
    * Types 0 and 2 get a confirmation dialog whose "Oke" button triggers SMS action 28 or 30 and
    * whose "Không" button closes it. Any other type shows a plain message.
    */
   public final void onSmsBindRes(String message, byte type) {
      AlertDialog dialog;
      if (type != 0 && type != 2) {
         dialog = new AlertDialog(message, true);
      } else {
         dialog = new AlertDialog(message, 2);
         switch(type) {
         case 0:
            dialog.addButton(new ButtonWidget("Oke", this, 28));
            break;
         case 2:
            dialog.addButton(new ButtonWidget("Oke", this, 30));
         }

         dialog.addButton(new ButtonWidget("Không", this, 17));
      }

      dialog.setStyle(0);
      this.currentScreen.replaceDialog(dialog);
   }

   /**
    * Uses the same tag 10 as handleEvent. While a referrer is pending it shows the referrer server
    * hint and clears hasReferrer, so the hint does not return until a new registration sets the
    * flag.
    */
   public final void onItemsReady(SelectList list, Vector items) {
      if (list instanceof ListWidget) {
         switch(this.serverList.getScrollOffset()) {
         case 10:
            RecordInfo server = this.servers[this.serverList.getSelectedIndex()];
            if (hasReferrer && !server.equals(referrerServer)) {
               hasReferrer = false;
               AlertDialog dialog;
               (dialog = new AlertDialog("Bạn bè của bạn" + referrerName + "Các sever" + referrerServer + ".您可以选择和他一个服务器游戏！", true)).setDuration(-2);
               this.currentScreen.replaceDialog(dialog);
            }
         default:
            return;
         }
      }
   }

   public final void resetLayout() {
   }

   public final void onHeartbeatCheckRes(long time, short value) {
   }

   /**
    * An empty message is replaced with a default notice.
    */
   public final void onGetBindPhoneRes(String message) {
      if (message.length() == 0) {
         message = "Hiện tại chưa đky được. ";
      }

      // The dialog is skipped when the current window already shows one with this message, so
      // repeated replies do not stack copies.
      if (this.currentScreen != null && !PlayingModule.isDialogTitled(this.currentScreen, message)) {
         this.currentScreen.openDialog(new AlertDialog(message, true));
      }

   }
}
