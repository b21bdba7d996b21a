package module;

import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.Clock;
import unnamed.Box;
import unnamed.Component;
import unnamed.ImageLib;
import unnamed.InfoPanel;
import unnamed.Screen;
import unnamed.TextWidget;

/**
 * Starts module.RPGMIDlet in MicroEmulator's headless host, as its users start it, and drives it
 * through the canvas key callbacks. Each test class runs in a JVM of its own (see pom.xml).
 */
final class MidletRun {
    /**
     * Key codes as the game's canvas receives them. Digit and '#' keys are passed as their
     * characters instead.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The screen the host showed first. */
    static Screen firstScreen;

    static void start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "module.RPGMIDlet", "--propertiesjad", "game.jad"});
        // Read once right after the host starts and before the wait below, so it holds the first
        // screen shown rather than the main menu.
        firstScreen = GameControl.instance.getCanvasItem();
        waitFor("the main menu", 15000, new Condition() {
            public boolean holds() {
                // the menu takes no selection before the UI images are loaded
                return GameControl.instance != null && GameControl.instance.getCanvasItem() instanceof MainMenuScreen && ImageLib.initialized;
            }
        });
        // Extra margin once the conditions above hold, before any test sends its first key.
        Thread.sleep(300);
    }

    /**
     * Polls every 20 ms. A timeout fails the test through fail(), so callers never get past this
     * call with the condition still false.
     */
    static void waitFor(String what, long ms, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, then gives the main loop time to handle both. */
    static void key(int keyCode) throws Exception {
        // Press and release go in back to back. settle() then waits until the main loop has taken
        // both.
        GameControl.instance.keyPressed(keyCode);
        GameControl.instance.keyReleased(keyCode);
        Thread.sleep(150);
        settle();
    }

    /**
     * Waits (at most 10 s, without failing: the loop ends when the game exits) until the main loop
     * has taken every queued key and server event and run two more frames, so that a loaded
     * machine does not leave the test ahead of the game.
     */
    static void settle() throws Exception {
        // The queue is checked under its own monitor, so the check does not read it halfway
        // through a change by the main loop.
        Vector events = (Vector) field(GameControl.instance, GameControl.class, "events");
        int frame = -1;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (!((Boolean) field(GameControl.instance, GameControl.class, "running")).booleanValue()) {
                return;
            }
            synchronized (events) {
                if (!events.isEmpty()) {
                    // Any queued event restarts the count, so the two frames are counted from the
                    // moment the queue is empty.
                    frame = -1;
                } else if (frame < 0) {
                    frame = Clock.frame;
                } else if (Clock.frame - frame >= 2) {
                    return;
                }
            }
        }
    }

    /** Moves the main menu's selection to the given item and picks it. */
    static void pick(int menuItem) throws Exception {
        // At most 14 DOWN presses. A menu that never reaches the item stops here, and the check
        // below turns that into a failure.
        for (int i = 0; i < 14 && ((Integer) field(null, MainMenuScreen.class, "menuIndex")).intValue() != menuItem; i++) {
            key(DOWN);
        }
        if (((Integer) field(null, MainMenuScreen.class, "menuIndex")).intValue() != menuItem) {
            fail("the main menu does not reach item " + menuItem);
        }
        key(FIRE);
    }

    static Object overlay() throws Exception {
        // Read as MainMenuScreen's field, so this only works while the canvas shows the main menu.
        // On any other screen the reflective read throws.
        return field(GameControl.instance.getCanvasItem(), MainMenuScreen.class, "overlay");
    }

    static Object field(Object owner, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // Gives access to private fields. owner is null for static ones.
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The text of the panels and labels in a component and its children. */
    static String text(Component c) {
        // Only InfoPanel and TextWidget add text. A Box adds its children's text depth first, in
        // child order.
        String s = c instanceof InfoPanel ? ((InfoPanel) c).getText() : c instanceof TextWidget ? ((TextWidget) c).getText() : "";
        if (c instanceof Box) {
            for (int i = 0; i < ((Box) c).getChildCount(); i++) {
                s += text(((Box) c).getChild(i));
            }
        }
        return s;
    }

    /**
     * The strings that the current screen, painted once as the host paints it, draws whole within
     * the screen's width.
     */
    static Vector drawn() {
        final J2SEMutableImage image = (J2SEMutableImage) Image.createImage(GameControl.instance.getWidth(), GameControl.instance.getHeight());
        Graphics2D g = (Graphics2D) ((BufferedImage) image.getImage()).getGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        final Vector strings = new Vector();
        GameControl.instance.getCanvasItem().paint(new J2SEDisplayGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                int width = getFont().stringWidth(s);
                // Left edge from the anchor. For example, a string 40 wide drawn HCENTER at x 100
                // with no translation starts at 80; drawn RIGHT, it starts at 60.
                int left = getTranslateX() + x - ((anchor & HCENTER) != 0 ? width / 2 : (anchor & RIGHT) != 0 ? width : 0);
                // Strings cut at either edge are left out, so callers can check that a text fits
                // the screen.
                if (left >= 0 && left + width <= image.getWidth()) {
                    strings.addElement(s);
                }
                super.drawString(s, x, y, anchor);
            }
        });
        return strings;
    }
}
