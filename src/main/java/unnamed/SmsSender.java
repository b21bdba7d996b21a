package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
    private String phoneNumber;
    private String message;
    private int repeatCount;
    private int sendType;
    private boolean looping;
    /**
     * Counts messages sent and is kept across runs. It is reset only when looping is set after a
     * full batch, so a finished sender that is started again sends nothing more.
     */
    private int sentCount;
    public boolean cancelled;
    private MessageConnection connection;
    private TextMessage textMessage;
    private int sendMode;
    private String senderName;
    private GameHost uiHost;
    private Window resultHandler;
    
    /**
     * This form keeps only the phone number and message, with one repeat and sendType 0. uiHost
     * and resultHandler stay null, so no packet goes out and no dialog is shown.
     */
    public SmsSender(final String phoneNumber, final String message, final int n, final int n2, final boolean b) {
        this.looping = false;
        this.cancelled = false;
        this.connection = null;
        this.textMessage = null;
        this.senderName = "";
        this.phoneNumber = phoneNumber;
        this.message = message;
        this.repeatCount = 1;
        this.sendType = 0;
        this.looping = false;
    }
    
    public SmsSender(final String phoneNumber, final String message, final int repeatCount, final int sendType, final boolean looping, final int sendMode, final String senderName, final GameHost uiHost, final Window resultHandler) {
        this.looping = false;
        this.cancelled = false;
        this.connection = null;
        this.textMessage = null;
        this.senderName = "";
        this.phoneNumber = phoneNumber;
        this.message = message;
        this.repeatCount = repeatCount;
        this.sendType = sendType;
        this.looping = false;
        this.sendMode = sendMode;
        this.senderName = senderName;
        this.uiHost = uiHost;
        this.resultHandler = resultHandler;
    }
    
    public final void start2() {
        // The flag is cleared before the thread starts, so a sender cancelled earlier can run
        // again.
        this.cancelled = false;
        new Thread(this).start();
    }
    
    public final void run() {
        try {
            Thread.sleep(500L);
            while (this.sentCount < this.repeatCount) {
                final String concat = "sms://".concat(String.valueOf(this.phoneNumber));
                // Opened on the first pass only and reused for all later repeats.
                if (this.connection == null) {
                    this.connection = (MessageConnection)Connector.open(concat);
                    this.textMessage = (TextMessage)this.connection.newMessage("text");
                }
                this.textMessage.setPayloadText(this.message);
                if (this.uiHost != null) {
                    // The packet is handed to the host before the message itself is sent.
                    this.uiHost.setTransition(PacketBuilder.buildServerEntry(this.sendType, this.sendMode, this.message, this.phoneNumber, this.senderName), false);
                }
                Thread.sleep(50L);
                this.connection.send(this.textMessage);
                // The flag is tested only after a send, so the message that was in flight still
                // goes out but is not counted, and the success dialog is still shown.
                if (this.cancelled) {
                    break;
                }
                // Example timing: three repeats take 500 ms at the start and then, for each
                // message, 50 ms plus the send plus 500 ms.
                Thread.sleep(500L);
                ++this.sentCount;
            }
            if (this.sentCount == this.repeatCount && this.looping) {
                this.sentCount = 0;
            }
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (this.textMessage != null) {
                    this.textMessage = null;
                }
            }
            catch (IOException ex1) {}
            if (this.resultHandler != null) {
                final AlertDialog alertDialog = new AlertDialog("G\u1eedi ho\u00e0n th\u00e0nh!");
                this.resultHandler.openDialog(alertDialog);
            }
        }
        catch (Exception ex2) {
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (this.textMessage != null) {
                    this.textMessage = null;
                }
            }
            catch (IOException ex3) {}
            // The user is told the message did not go out (no sms:// connection, refused, unpaid).
            if (this.resultHandler != null) {
                this.resultHandler.openDialog(new AlertDialog("G\u1eedi kh\u00f4ng th\u00e0nh c\u00f4ng!"));
            }
        }
    }
}
