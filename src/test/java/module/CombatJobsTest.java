package module;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.App;
import unnamed.HealDialog;
import unnamed.ItemPickupWindow;
import unnamed.Player2;
import unnamed.Structure;
import unnamed.Window;

/**
 * The world's jobs as the stand-in serves them, in one run: the village monster fought with the
 * basic attack (auto combat) and the skills on the shortcut keys, its loot, the herb, the forest
 * behind the portal whose wolf kills the hero, revival, the shortcut bar kept across a log-in and
 * the reconnect after the stand-in drops the link.
 */
public class CombatJobsTest {
    private static final int RABBIT = 5001, WOLF = 5002, NPC = 6001, HERB = 6002;

    @Test
    public void theWorldsJobsRunAgainstTheStandIn() throws Exception {
        // All steps run in one method because each one needs the world the previous one left:
        // experience, the rabbit's respawn, the raised skills.
        final PlayingModule game = InGame.enter();
        final Player2 me = App.getInstance().getPlayer();

        // the elder's last option: the stand-in drops the link; when the client has heard nothing
        // for a minute (here: set back) it reconnects and play goes on on the same map
        App.getInstance().getCombatRules().setTargetForced(App.getInstance().getEnemyUnits().findById(NPC), true);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the elder's window", 5000, top(game, unnamed.NpcWindow.class));
        for (int i = 0; i < 14; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        // Clears the log of requests so that waitForRequest sees only what is sent from here on.
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        waitLogged("link dropped");
        // The client's NetworkClient is held in GameControl's field "right". Setting its last
        // activity 61000 ms back puts it past the minute of silence, so it reconnects without a
        // real wait.
        Object link = MidletRun.field(GameControl.instance, GameControl.class, "right");
        java.lang.reflect.Field heard = unnamed.NetworkClient.class.getDeclaredField("lastActiveTime");
        heard.setAccessible(true);
        heard.setLong(link, System.currentTimeMillis() - 61000);
        waitLogged("reconnected");
        InGame.waitForRequest("CLIENT_READY_REQ");
        Thread.sleep(500);
        InGame.closeMenus(game); // the reconnect notice, if still there
        assertEquals("Làng Tân Thủ", App.getInstance().getScreen().getName());

        // # selects the rabbit, fire attacks it and auto combat goes on until it dies
        MidletRun.key('#');
        // The target's slot holds the unit's id.
        assertEquals(RABBIT, App.getInstance().getCombatRules().getTarget().getSlot());
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        waitUntilDead(RABBIT);
        assertTrue(logged("attack 1/" + RABBIT + " with skill 100"));
        // Experience after the one kill.
        assertEquals(50, me.getExperience());

        // fire on the corpse: the pickup window, within the screen; take all
        long gold = me.getGold();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the pickup window", 5000, top(game, ItemPickupWindow.class));
        Window pickup = InGame.top(game);
        // The whole pickup window must lie within the canvas, and its item list must end inside
        // the window.
        assertTrue(pickup.getX() >= 0 && pickup.getY() >= 0 && pickup.getX() + pickup.getWidth() <= GameControl.instance.getWidth()
                && pickup.getY() + pickup.getHeight() <= GameControl.instance.getHeight());
        unnamed.Component list = (unnamed.Component) MidletRun.field(pickup, ItemPickupWindow.class, "itemList");
        assertTrue(list.getY() + list.getHeight() <= pickup.getHeight());
        MidletRun.key(MidletRun.FIRE); // Nhận
        waitLogged("picked up article 1");
        assertTrue(logged("picked up 15 gold"));
        assertNull(InGame.top(game));
        MidletRun.waitFor("the gold", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return me.getGold() > 0;
            }
        });
        assertEquals(gold + 15, me.getGold());

        // the herb, gathered with fire
        App.getInstance().getCombatRules().setTargetForced(App.getInstance().getEnemyUnits().findById(HERB), true);
        MidletRun.key(MidletRun.FIRE);
        waitLogged("gathered a herb");

        // the rabbit comes back; keys 1 and 2 cast the skills; the second kill raises the level
        // and the skills
        MidletRun.waitFor("the rabbit", 20000, new MidletRun.Condition() {
            public boolean holds() {
                Structure s = (Structure) App.getInstance().getEnemyUnits().findById(RABBIT);
                return s != null && !s.isDead();
            }
        });
        MidletRun.key('#');
        InGame.clearRequests();
        MidletRun.key('1');
        waitLogged("attack 1/" + RABBIT + " with skill 1");
        Thread.sleep(1200);
        MidletRun.key('2');
        waitLogged("attack 1/" + RABBIT + " with skill 2");
        waitUntilDead(RABBIT);
        MidletRun.waitFor("the skills raised", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return me.getDataA()[0] == 2;
            }
        });

        // through the portal: the wolf strikes back until the hero dies; revival
        InGame.clearRequests();
        // The key path depends on the menu's order. Waiting for QUERY_AVAILABLE_TASKS_REQ makes
        // sure the window is open before the next keys.
        MidletRun.key(MidletRun.LEFT_SOFT);
        for (int i = 0; i < 5; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        InGame.waitForRequest("QUERY_AVAILABLE_TASKS_REQ");
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the wolf", 25000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getEnemyUnits().findById(WOLF) != null;
            }
        });
        MidletRun.key('#');
        MidletRun.key(MidletRun.FIRE);
        // The HealDialog on top is the sign of the hero's death.
        MidletRun.waitFor("the hero's death", 20000, top(game, HealDialog.class));
        assertTrue(me.isDead());
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // Về thành: back in the village
        waitLogged("revive choice 0");
        MidletRun.waitFor("the hero standing", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return !me.isDead() && me.getHealth() == 100;
            }
        });
        assertNull(InGame.top(game));
        MidletRun.waitFor("the village", 20000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) MidletRun.field(game, PlayingModule.class, "inGame")).booleanValue()
                        && App.getInstance().getScreen().getName().equals("Làng Tân Thủ");
            }
        });

        // a slot cleared in the shortcut bar (as its slot menu does) stays cleared at the next
        // log-in; the other skill stays on key 1
        unnamed.SlotBar.INSTANCE.getSlots()[1] = unnamed.Renderable.EMPTY;
        unnamed.SlotBar.INSTANCE.save();
        waitLogged("shortcuts kept");
        MidletRun.key(MidletRun.LEFT_SOFT);
        // The key path to the role list depends on the menu's order, and enterAgain() then logs
        // back in.
        for (int i = 0; i < 9; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        for (int i = 0; i < 3; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // the role list
        InGame.enterAgain();
        assertTrue(unnamed.SlotBar.INSTANCE.getSlot(0) instanceof unnamed.SkillSlot);
        assertSame(unnamed.Renderable.EMPTY, unnamed.SlotBar.INSTANCE.getSlot(1));
    }

    private static MidletRun.Condition top(final PlayingModule game, final Class type) {
        return new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return type.isInstance(InGame.top(game));
            }
        };
    }

    private static void waitUntilDead(final int id) throws Exception {
        MidletRun.waitFor("the monster's death", 20000, new MidletRun.Condition() {
            public boolean holds() {
                Structure s = (Structure) App.getInstance().getEnemyUnits().findById(id);
                // A unit missing from the list does not count as dead.
                return s != null && s.isDead();
            }
        });
    }

    private static boolean logged(String text) throws Exception {
        StringBuffer log = (StringBuffer) MidletRun.field(null, InGame.class, "log");
        synchronized (log) {
            return log.toString().indexOf(text) >= 0;
        }
    }

    private static void waitLogged(final String text) throws Exception {
        MidletRun.waitFor("the stand-in to log \"" + text + "\"", 10000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return logged(text);
            }
        });
    }
}
