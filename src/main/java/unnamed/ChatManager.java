package unnamed;

import java.util.Vector;

/**
 * The chat model: the messages of the seven channels (area, world, private, team, guild, camp,
 * system), the current channel and selected message of the chat screen, the message being
 * composed, the last lines shown on the game screen and the server's on-screen notices.
 */
public final class ChatManager {
    public static final String[] CHANNEL_LABELS = { "Khu", "Thế giới", "Riêng", "Đội", "Bang", "Phe", "Hệ thống" };
    /** Messages kept per channel; older ones are dropped. */
    private static final int MAX_MESSAGES = 50;
    /** Messages shown on the game screen. */
    private static final int HUD_LINES = 3;

    /** Height of the chat block on the game screen, its inner top padding and the height of its first entry. */
    public static int chatHeight = 3 * (Fonts.lineHeight + 1) + 4;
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
    private final Iterable chatLog = new Iterable();
    private int channel;
    /** Selected message of the current channel, -1 for none. */
    private int selected = -1;
    /** How far the chat screen is scrolled back from the newest message. */
    private int scroll;
    private PlayerData draft = new PlayerData();
    private final StringBuffer draftText = new StringBuffer();

    private ChatManager() {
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
        data.setState(6);
        data.setTitle("Hệ thống");
        data.setName(text);
        getInstance().add(data, 6);
    }

    /**
     * Adds a received message to its channel and to the game-screen lines.
     */
    public final void add(PlayerData data, int channel) {
        if (channel < 0 || channel >= this.messages.length) {
            channel = 6;
        }
        Vector list = this.messages[channel];
        list.addElement(data);
        if (list.size() > MAX_MESSAGES) {
            list.removeElementAt(0);
            if (channel == this.channel && this.selected > 0) {
                this.selected--;
            }
        }
        if (channel != this.channel) {
            this.unread[channel] = true;
        }
        if (channel == 1) {
            this.teamChat.offer(data);
        }
        this.chatLog.addLast(data);
        int count = 0;
        for (ListNode node = this.chatLog.peekFirst(); node != null; node = this.chatLog.next(node)) {
            count++;
        }
        if (count > HUD_LINES) {
            this.chatLog.remove(this.chatLog.peekFirst());
        }
    }

    /**
     * Channel status from the server.
     */
    public final void setBlocked(int channel, boolean blocked) {
        if (channel >= 0 && channel < this.blocked.length) {
            this.blocked[channel] = blocked;
        }
    }

    public final boolean isEnabled() {
        return !this.blocked[this.channel];
    }

    public final int getChannel() {
        return this.channel;
    }

    public final void setChannel(int channel) {
        if (channel < 0 || channel >= this.messages.length || channel == this.channel) {
            return;
        }
        this.channel = channel;
        this.selected = -1;
        this.scroll = 0;
    }

    public final void nextChannel() {
        setChannel((this.channel + 1) % this.messages.length);
    }

    public final void prevChannel() {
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
     * The compose state; the draft text is kept here too.
     */
    public final ChatManager getInputBox() {
        return this;
    }

    /**
     * Text picked elsewhere (item or task links) to put into the message being composed.
     */
    public final StringBuffer getDraft() {
        return this.draftText;
    }

    /**
     * The last messages for the game screen, oldest first.
     */
    public final Iterable getChatLog() {
        return this.chatLog;
    }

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
        this.draftText.setLength(0);
        this.lastWhisperTarget = null;
    }
}
