package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * What the game screen host provides: screen size, display, network commands, messages and screen
 * transitions.
 */
public interface GameHost {
    void setPayload(Object payload);

    void showMenu();

    void hideMenu();

    void flushScreen();

    int getGameAction(int keyCode);

    Display getDisplay();

    int getWidth();

    int getHeight();

    void resetState();

    void setBounds(int x, int y, int width, int height);

    MIDlet getMidlet();

    void setCanvasItem(Screen screen);

    Screen getCanvasItem();

    void setBusy(boolean busy);

    void setListener(ProtocolHandlerBase listener);

    void setCommandHandler(ResultHandler handler);

    /**
     * The two network clients; reportBug tries the right one first and then the left.
     */
    NetworkClient getLeftCommand();

    NetworkClient getRightCommand();

    void showMessage(String message, byte opcode, byte responseCode);

    void clearMessage();

    void showAlert(String message, byte opcode, byte responseCode);

    void dismiss();

    /**
     * The boolean is passed false by reportBug; its meaning is up to the implementation.
     */
    void setTransition(Packet packet, boolean replaceStack);

    void startTransition(Packet packet, boolean replaceStack);

    /** Same as setTransition: send on the game-server connection. */
    void send(Packet packet, boolean wait);

    void sendPacket(Packet packet, boolean wait);

    /** The game-server connection (getRightCommand), or null. */
    NetworkClient getConnection();

    /** Leave the game (setBusy). */
    void quit(boolean busy);

    /** Named screen change notice; "MAIN_MENU" when the main menu shows. */
    void showScreen(String name);

    void repaint(int x, int y, int width, int height);

    /** Closes the window shown over the current screen (resetState). */
    void close();
}
