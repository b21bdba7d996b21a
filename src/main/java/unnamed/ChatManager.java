package unnamed;

import java.util.Vector;

/**
 * The chat model: the messages of the seven channels (area, world, private, team, guild, camp,
 * system), the current channel and selected message of the chat screen, the message being
 * composed, the last lines shown on the game screen and the server's on-screen notices.
 */
public final class ChatManager {
    /**
     * The array index is the channel number: 1 is world and 6 is system.
     */
    public static final String[] CHANNEL_LABELS = { "Khu", "Thế giới", "Riêng", "Đội", "Bang", "Phe", "Hệ thống" };
    /** Messages kept per channel; older ones are dropped. */
    private static final int MAX_MESSAGES = 50;
    /** Messages shown on the game screen. */
    private static final int HUD_LINES = 3;
    /** How long a line stays on the game screen without newer messages, in ms. */
    private static final long HUD_LINE_TIME = 8000L;

    /** Height of the chat block on the game screen, its inner top padding and the height of its first entry. */
    public static int chatHeight = 3 * (Fonts.lineHeight + 1) + 4;
    /**
     * chatHeight above already counts this padding twice: 3 * (lineHeight + 1) + 4, the same
     * formula tick() uses.
     */
    public static int chatPadding = 2;
    public static int entryHeight;
    /** Top of the chat block on the game screen; notices are drawn one line above it. */
    public static int dirtyLine = 56;

    private static ChatManager instance;

    /** Channels with unread messages. */
    public final boolean[] unread = new boolean[CHANNEL_LABELS.length];
    /** Paid world messages still to scroll across the game screen. */
    public final ObjectQueue teamChat = new ObjectQueue();
    /** Server notices shown on the game screen, with their colours; dirty scrolls the first one. */
    public String[] names;
    public int[] ids;
    public boolean dirty;
    /** Last whisper target, offered again for the next private message. */
    public String lastWhisperTarget;

    private final Vector[] messages = new Vector[CHANNEL_LABELS.length];
    private final boolean[] blocked = new boolean[CHANNEL_LABELS.length];
    /**
     * Holds at most HUD_LINES entries, oldest first.
     */
    private final Iterable chatLog = new Iterable();
    /** When the game-screen lines last changed. */
    private long lastShown;
    /**
     * Index into CHANNEL_LABELS; clear() keeps it.
     */
    private int channel;
    /** Selected message of the current channel (the newest by default), -1 while it has none. */
    private int selected = -1;
    /** How far the chat screen is scrolled back from the newest message. */
    private int scroll;
    /**
     * Replaced by clear(), so holders of the old draft stop seeing changes.
     */
    private PlayerData draft = new PlayerData();

    private ChatManager() {
        // Each channel needs its own Vector before add() or getCount() runs.
        for (int i = 0; i < this.messages.length; i++) {
            this.messages[i] = new Vector();
        }
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Adds a line to the system channel.
     */
    public static void sendSystemMessage(String text) {
        PlayerData data = new PlayerData();
        // State 6 and channel 6 both mean the system channel.
        data.setState(6);
        data.setTitle("Hệ thống");
        data.setName(text);
        getInstance().add(data, 6);
    }

    /**
     * Adds a received message to its channel and to the game-screen lines.
     */
    public final void add(PlayerData data, int channel) {
        // An out-of-range channel is filed under system.
        if (channel < 0 || channel >= this.messages.length) {
            channel = 6;
        }
        Vector list = this.messages[channel];
        // The selection follows new messages while it is on the newest one.
        boolean follow = channel == this.channel && this.selected == list.size() - 1;
        list.addElement(data);
        if (follow) {
            this.selected = list.size() - 1;
        }
        // The 51st message drops the oldest. The selection moves down one to stay on the same
        // message; a follower at 50 lands on 49, the newest. A selection at 0 stays at 0, now on
        // the next message.
        if (list.size() > MAX_MESSAGES) {
            list.removeElementAt(0);
            if (channel == this.channel && this.selected > 0) {
                this.selected--;
            }
        }
        // The channel being viewed is never marked unread.
        if (channel != this.channel) {
            this.unread[channel] = true;
        }
        // World messages are also queued for scrolling on the game screen.
        if (channel == 1) {
            this.teamChat.offer(data);
        }
        this.chatLog.addLast(data);
        // Restarts the HUD_LINE_TIME wait of tick().
        this.lastShown = System.currentTimeMillis();
        // One removal is enough: each add grows the log by one, so it never holds more than
        // HUD_LINES + 1.
        int count = 0;
        for (ListNode node = this.chatLog.peekFirst(); node != null; node = this.chatLog.next(node)) {
            count++;
        }
        if (count > HUD_LINES) {
            this.chatLog.remove(this.chatLog.peekFirst());
        }
    }

    /**
     * Per game tick: sizes the chat block for the font's line height and drops the oldest line
     * shown on the game screen once no message has come for a while.
     */
    public static void tick(int lineHeight) {
        // E.g. line height 12 gives 3 * 13 + 4 = 43.
        chatHeight = HUD_LINES * (lineHeight + 1) + 2 * chatPadding;
        ChatManager chat = getInstance();
        long now = System.currentTimeMillis();
        // An empty log keeps the timer current, so the next line gets its full 8 s.
        if (chat.chatLog.isEmpty()) {
            chat.lastShown = now;
        } else if (now - chat.lastShown > HUD_LINE_TIME) {
            chat.chatLog.remove(chat.chatLog.peekFirst());
            chat.lastShown = now;
        }
    }

    /**
     * Channel status from the server.
     */
    public final void setBlocked(int channel, boolean blocked) {
        // Out-of-range channels are ignored.
        if (channel >= 0 && channel < this.blocked.length) {
            this.blocked[channel] = blocked;
        }
    }

    public final boolean isEnabled() {
        // False while the server has blocked the current channel.
        return !this.blocked[this.channel];
    }

    public final int getChannel() {
        return this.channel;
    }

    public final void setChannel(int channel) {
        // Choosing the current channel again keeps its selection and scroll.
        if (channel < 0 || channel >= this.messages.length || channel == this.channel) {
            return;
        }
        this.channel = channel;
        // Selects the newest message, or -1 for an empty channel.
        this.selected = getCount() - 1;
        this.scroll = 0;
    }

    public final void nextChannel() {
        setChannel((this.channel + 1) % this.messages.length);
    }

    public final void prevChannel() {
        // Adding the length first keeps the modulo from going negative: channel 0 goes back to 6.
        setChannel((this.channel + this.messages.length - 1) % this.messages.length);
    }

    public final int getCount() {
        return this.messages[this.channel].size();
    }

    public final PlayerData getMessage(int index) {
        Vector list = this.messages[this.channel];
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return (PlayerData) list.elementAt(index);
    }

    public final int getCurrentValue() {
        return this.selected;
    }

    /**
     * Scroll offset of the chat screen, added to the top of every message.
     */
    public final int getCurrentValueSlot() {
        return this.scroll;
    }

    /**
     * Scrolls the least distance that shows a message whose top (unscrolled) is top.
     */
    public final void showRange(int top, int height, int viewHeight) {
        // The top edge wins: with it out of view the bottom is not checked. E.g. top -50, height
        // 20, view 100 gives scroll 50. scroll never goes below 0.
        if (top + this.scroll < 0) {
            this.scroll = -top;
        } else if (top + this.scroll + height > viewHeight) {
            this.scroll = viewHeight - height - top;
        }
        if (this.scroll < 0) {
            this.scroll = 0;
        }
    }

    /**
     * Selects the previous (older) message; with none selected, the newest. False when there is
     * nothing further up.
     */
    public final boolean dropCurrent() {
        int count = getCount();
        // With no selection, or one beyond a shrunk list, it moves to the newest. It is false only
        // for an empty channel.
        if (this.selected < 0 || this.selected >= count) {
            this.selected = count - 1;
            return count > 0;
        }
        if (this.selected == 0) {
            return false;
        }
        this.selected--;
        return true;
    }

    /**
     * Selects the next (newer) message. False when the newest is already selected.
     */
    public final boolean raiseCurrent() {
        // With no selection there is nothing to move down from.
        if (this.selected < 0 || this.selected >= getCount() - 1) {
            return false;
        }
        this.selected++;
        return true;
    }

    public final PlayerData getCurrentMessage() {
        return getMessage(this.selected);
    }

    /**
     * The item attached to the selected message, or null.
     */
    public final ClientState getCurrentMessage2() {
        PlayerData message = getCurrentMessage();
        return message == null ? null : message.getBuffer();
    }

    /**
     * Sender of the selected message: its id and name, or -1 and "" with none.
     */
    public final int getTargetId() {
        PlayerData message = getCurrentMessage();
        // The sender id is kept in startTime.
        return message == null ? -1 : (int) message.getStartTime();
    }

    public final String getTargetName() {
        PlayerData message = getCurrentMessage();
        return message == null ? "" : message.getTitle();
    }

    /**
     * The message being composed, with its item and task attachments.
     */
    public final PlayerData getCurrentRecord() {
        return this.draft;
    }

    /**
     * The last messages for the game screen, oldest first.
     */
    public final Iterable getChatLog() {
        return this.chatLog;
    }

    /**
     * The current channel and lastShown are kept; everything else is reset.
     */
    public final void clear() {
        for (int i = 0; i < this.messages.length; i++) {
            this.messages[i].removeAllElements();
            this.unread[i] = false;
            this.blocked[i] = false;
        }
        this.chatLog.clear();
        this.teamChat.clear();
        this.names = null;
        this.ids = null;
        this.dirty = false;
        this.selected = -1;
        this.scroll = 0;
        this.draft = new PlayerData();
        this.lastWhisperTarget = null;
    }
}
