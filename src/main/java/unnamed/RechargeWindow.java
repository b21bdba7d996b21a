/*
 * Runs the top-up flow in three stages. buildLayout creates the option list, except in history
 * mode, and acts as its data source: getItems, getLabel and onItemsReady turn row indexes into
 * labels and info text. handleEvent records the chosen row in option and opens an amount list. The
 * pick then either opens a native card form, whose commandAction sends the card and restores the
 * previous screen, or sends an SMS. option and amount are shared between these steps, so a row
 * must be chosen before the form or SMS uses them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The top-up window. Mode 0 tops up with a prepaid card: pick the card, then the amount, then
 * type the card number and password into a native form, which are sent to the server. Mode 2
 * tops up by SMS: pick the offer, then the amount, and SmsSender sends the message. Mode 1 shows
 * the top-up history. The server fills the public fields before buildLayout() and show().
 */
public final class RechargeWindow extends Window2 implements CommandListener {
    /** Card mode: card names, types, descriptions, amount lists ("a:b:c") and the parsed amount options. */
    public String[] cardNames = new String[0];
    public byte[] cardTypes = new byte[0];
    public String[] cardDescriptions = new String[0];
    public String[] cardAmounts = new String[0];
    /**
     * Parallel to cardNames; amountOptions[option][amount] is both the form title text and the
     * amount string sent to the server.
     */
    public String[][] amountOptions = new String[0][];
    public String[] cardExtras = new String[0];
    public String[][] extraOptions = new String[0][];
    /** SMS mode: offer names, service numbers, send types, prices in yuan, message texts, notes and flags. */
    public String[] smsNames = new String[0];
    public String[] smsNumbers = new String[0];
    public int[] smsTypes = new int[0];
    /**
     * Parallel to smsNames; each entry must parse as an int in sendSms.
     */
    public String[][] smsPrices = new String[0][];
    public String[] smsContents = new String[0];
    public String[] smsNotes = new String[0];
    public int[] smsFlags = new int[0];
    public int minAmount;
    public int midAmount;
    public int maxAmount;
    public String[] extraNames = new String[0];
    public String[] extraCodes = new String[0];

    private final GameHost host;
    private final byte mode;
    private final String account;
    private final String server;
    private final String game;
    private ListViewer optionList;
    private InfoPanel infoPanel;
    /**
     * Index into the parallel arrays of the current mode; -1 until a row is picked in handleEvent.
     */
    private int option = -1;
    /**
     * Index into amountOptions[option]; always above 0 because slot 0 is the prompt.
     */
    private int amount;
    private Form cardForm;
    private TextField numberField;
    private TextField passwordField;
    private Command sendCommand;
    private Command cancelCommand;
    /**
     * Screen to return to once the card form closes, on either send or cancel.
     */
    private Displayable previousDisplay;

    public RechargeWindow(String title, GameHost host, byte mode) {
        this(title, host, mode, "", "", "");
    }

    public RechargeWindow(String title, GameHost host, byte mode, String account, String server, String game) {
        super(title);
        this.host = host;
        this.mode = mode;
        this.account = account;
        this.server = server;
        this.game = game;
        this.name = "RechargeWindow";
    }

    /**
     * Builds the content from the filled fields; the history mode requests its first page.
     */
    public final void buildLayout() {
        int infoTop = 40;
        if (this.mode != 1) {
            // The list takes half the space below y 40 and the title. For a height of 320 and a
            // title of 20, listHeight is 130, infoTop becomes 174 and the info panel gets
            // 320-174-20-4 = 122.
            int listHeight = (getHeight() - 40 - titleHeight) / 2;
            this.optionList = new ListViewer(8, 40, getWidth() - 16, listHeight, this);
            this.optionList.setListener(this);
            this.optionList.setParent(this);
            this.optionList.setView(this);
            this.optionList.setValue(this);
            this.optionList.emptyText = "Không có gì";
            add(this.optionList);
            infoTop += listHeight + 4;
            add(new TiledImageBar(infoTop - 2, getWidth()));
        }
        this.infoPanel = new InfoPanel(getWidth() - 16, getHeight() - infoTop - titleHeight - 4);
        this.infoPanel.setX(8);
        this.infoPanel.setY(infoTop);
        add(this.infoPanel);
        // Soft key -7 sends action 55, which handleEvent turns into back().
        bindKey(-7, new ButtonWidget("", this, 55));
        if (this.mode == 1) {
            this.infoPanel.setText("Đang tải...");
            // History mode builds no option list; setHistory fills the panel when the reply
            // arrives.
            this.host.setTransition(PacketBuilder.buildSavingHistory(), false);
        } else {
            // Pulls the rows through getItems and getLabel.
            this.optionList.refresh();
        }
    }

    /**
     * Lays the window out after buildLayout().
     */
    public final void show() {
        layoutChildren();
        resetFocus();
    }

    /**
     * The history lines; more is the number of further records the server did not send.
     */
    public final void setHistory(String[] lines, int more) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            buffer.append(lines[i]).append('\n');
        }
        // Example: no lines gives "Không có gì"; lines a and b with more 5 gives "a\nb\n...(5)".
        if (lines.length == 0) {
            buffer.append("Không có gì");
        } else if (more > 0) {
            buffer.append("...(").append(more).append(')');
        }
        this.infoPanel.setText(buffer.toString());
        this.infoPanel.reflow();
    }

    /**
     * A result message shown for the given time.
     */
    public final void showResult(String message, int durationMs) {
        AlertDialog alert = new AlertDialog(message);
        alert.setDuration(durationMs);
        openDialog(alert);
    }

    public final Object[] getItems(Object data) {
        // Rows are Integer indexes, not names; any mode other than 0 reads the SMS arrays.
        String[] names = this.mode == 0 ? this.cardNames : this.smsNames;
        Object[] rows = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            rows[i] = new Integer(i);
        }
        return rows;
    }

    public final Image getIcon(Object data) {
        return null;
    }

    public final String getLabel(Object data) {
        if (!(data instanceof Integer)) {
            return "";
        }
        int i = ((Integer) data).intValue();
        return this.mode == 0 ? this.cardNames[i] : this.smsNames[i];
    }

    public final void onItemsReady(SelectList list, Vector items) {
        if (items.isEmpty() || !(items.firstElement() instanceof Integer)) {
            return;
        }
        int i = ((Integer) items.firstElement()).intValue();
        String text;
        if (this.mode == 0) {
            // The length checks cover description or note arrays shorter than the name arrays.
            text = i < this.cardDescriptions.length ? this.cardDescriptions[i] : "";
        } else {
            text = (i < this.smsNotes.length ? this.smsNotes[i] : "") + "\n" + this.minAmount + " - " + this.maxAmount;
        }
        this.infoPanel.setText(text);
        this.infoPanel.reflow();
    }

    public final void handleEvent(Component component) {
        if (component == this.optionList) {
            Vector entries = this.optionList.getEntries();
            if (entries.isEmpty() || !(entries.firstElement() instanceof Integer)) {
                return;
            }
            this.option = ((Integer) entries.firstElement()).intValue();
            String[] amounts;
            // Card amounts are shown as-is, prompt included; SMS prices get a currency suffix, so
            // a picked index maps straight to smsPrices.
            if (this.mode == 0) {
                amounts = this.amountOptions[this.option];
            } else {
                String[] prices = this.smsPrices[this.option];
                amounts = new String[prices.length];
                for (int i = 0; i < prices.length; i++) {
                    amounts[i] = prices[i] + " đồng";
                }
            }
            openDialog(UiHelper.createListScreen(amounts, 0, this, true));
        } else if (component instanceof ImplicitChoice) {
            int picked = ((ImplicitChoice) component).getSelected();
            // The list dialog is closed before the card form or SMS status takes over.
            closeDialog();
            // Slot 0 of a card's amount list is the "Chọn số tiền" prompt.
            if (this.mode == 0) {
                if (picked > 0) {
                    this.amount = picked;
                    openCardForm();
                }
            } else {
                // In SMS mode every index, 0 included, is a real price.
                sendSms(picked);
            }
        } else if (component instanceof ButtonWidget) {
            switch (((ButtonWidget) component).getActionId()) {
                // 53 dismisses the open dialog; 55 leaves the window.
                case 53:
                    closeDialog();
                    return;
                case 55:
                    back();
                    return;
                default:
                    return;
            }
        }
    }

    private void openCardForm() {
        // Saved so commandAction can put this screen back.
        this.previousDisplay = this.host.getDisplay().getCurrent();
        this.cardForm = new Form(this.cardNames[this.option] + " " + this.amountOptions[this.option][this.amount]);
        this.numberField = new TextField("Số thẻ", "", 30, TextField.ANY);
        this.passwordField = new TextField("Mật khẩu", "", 30, TextField.ANY);
        this.cardForm.append(this.numberField);
        this.cardForm.append(this.passwordField);
        this.sendCommand = new Command("Gửi", Command.OK, 1);
        this.cancelCommand = new Command("Trở về", Command.BACK, 1);
        this.cardForm.addCommand(this.sendCommand);
        this.cardForm.addCommand(this.cancelCommand);
        this.cardForm.setCommandListener(this);
        this.host.getDisplay().setCurrent(this.cardForm);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.sendCommand) {
            String number = this.numberField.getString().trim();
            String password = this.passwordField.getString().trim();
            // With either field empty nothing is sent and the form stays up, since the return
            // skips the setCurrent below.
            if (number.length() == 0 || password.length() == 0) {
                return;
            }
            this.host.setTransition(PacketBuilder.buildCardCharge(this.cardTypes[this.option], this.amountOptions[this.option][this.amount], number, password), false);
            this.infoPanel.setText("Thông tin đã được gửi, xin vui lòng chờ.");
            this.infoPanel.reflow();
        }
        // Runs after a send with both fields filled, or after any other command such as cancel.
        this.host.getDisplay().setCurrent(this.previousDisplay);
    }

    /**
     * One message to the offer's service number carrying its text and the account; SmsSender
     * reports it (with the price in yuan) to the server and answers in this window.
     */
    private void sendSms(int priceIndex) {
        int i = this.option;
        // Content, account, server and game are joined with spaces; with the short constructor the
        // last three are empty strings.
        String text = this.smsContents[i] + " " + this.account + " " + this.server + " " + this.game;
        // A price that is not a number makes Integer.parseInt throw NumberFormatException before
        // anything is sent.
        SmsSender sender = new SmsSender(this.smsNumbers[i], text, 1, this.smsTypes[i], false, Integer.parseInt(this.smsPrices[i][priceIndex]), this.account, this.host, this);
        sender.start2();
        this.infoPanel.setText("Đang gửi tin nhắn " + this.smsPrices[i][priceIndex] + " đồng...");
        this.infoPanel.reflow();
    }
}
