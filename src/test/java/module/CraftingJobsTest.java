package module;

import static module.ItemJobsTest.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.ButtonWidget;
import unnamed.CraftingWindow;
import unnamed.DrillWindow;
import unnamed.EquipReforgeWindow;
import unnamed.GemInlayWindow;
import unnamed.ItemGrid;
import unnamed.MaterialDialog;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.StrengthenWindow;
import unnamed.TextWidget;
import unnamed.Window;

/** Equipment crafting: strengthen, drill, gem inlay, synthesis, reforge and item compose. */
public class CraftingJobsTest {
    /**
     * Key code used to step right through a bag grid; pick uses -3 for the opposite direction.
     */
    private static final int RIGHT = -4;
    /**
     * Set once in start() and shared by every test and helper.
     */
    private static PlayingModule game;

    @BeforeClass
    public static void start() throws Exception {
        game = InGame.enter();
        // The article data from ItemJobsTest is received before any test shows a bag.
        InGame.receive(articles());
    }

    @Test
    public void strengthenPicksTheEquipmentShowsItsNeedsAndSendsTheUpgrade() throws Exception {
        // Option function 2 opens the strengthen window, as the assertion checks.
        Window w = npcFunction(2);
        assertTrue(w instanceof StrengthenWindow);
        assertEquals("Tăng cường năng lực thiết bị", w.title);
        focusGrid(w);
        InGame.clearRequests();
        // The first FIRE opens the focused item's menu and the second takes its first entry.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 强化 on the sword
        InGame.waitForRequest("QUERY_EQUIPMENT_UPGRADE_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_EQUIPMENT_UPGRADE_RES, 0).b(0).s("").l(SWORD).i(100).i(0)
                .s("Kiếm gỗ").i((int) ORE).i(2).strs(new String[]{"Tấn công +1"}));
        // The label shows the material's name with the count 2 from the response's int pair.
        assertEquals("需要：Quặngx2", ((TextWidget) MidletRun.field(w, StrengthenWindow.class, "needLabel")).getText());
        focusButton(w);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // 确认强化
        InGame.waitForRequest("EQUIPMENT_UPGRADE_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_UPGRADE_RES, 0).b(0).s("Thành công").l(SWORD).i(2));
        // After a result the client queries the upgrade again, so waiting for that query makes
        // sure the result, and its alert, have been handled.
        InGame.waitForRequest("QUERY_EQUIPMENT_UPGRADE_REQ");
        assertEquals("Thành công", ((AlertDialog) InGame.top(game)).getMessage());
    }

    @Test
    public void drillPicksTheEquipmentThenTheStoneAndDrills() throws Exception {
        Window w = drillTheSword();
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_DRILL_RES, 0).b(3).b(0).s("").l(SWORD).longs(new long[0])
                .i(2).i(0).s("Đá khoan").i(1).strs(new String[]{"50%"}).i(100).i(0));
        // The cost label is built from the response's i(100).
        assertEquals("需要：100金", ((TextWidget) MidletRun.field(w, DrillWindow.class, "costLabel")).getText());
        // In the bag {SWORD, GEM, STONE, ORE} the focus starts on the sword at index 0, so two
        // RIGHTs reach the stone at index 2.
        MidletRun.key(RIGHT);
        MidletRun.key(RIGHT);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 选择 the stone
        assertEquals(1, ((Integer) MidletRun.field(w, DrillWindow.class, "filledCount")).intValue());
        focusButton(w);
        // RIGHT moves from the first button to the confirm button, and sent() then presses FIRE on
        // it.
        MidletRun.key(RIGHT); // from 恢复孔数
        assertEquals("确认打孔", ((ButtonWidget) w.getFocus()).getText());
        MessageDecoder.In drill = sent(MessageTypes.EQUIPMENT_DRILL_REQ);
        // The request is read back in the order it was written: long, byte, then int.
        assertEquals(SWORD, drill.l());
        assertEquals(1, drill.b()); // drill
        assertEquals(1, drill.i()); // with one stone
    }

    @Test
    public void drillNeedingTwoMaterialsTakesBothAndDrillsWithTwo() throws Exception {
        Window w = drillTheSword();
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_DRILL_RES, 0).b(3).b(0).s("").l(SWORD).longs(new long[0])
                .i(2).i(0).s("Quặng").i(2).strs(new String[]{"30%", "60%"}).i(100).i(0));
        // Three RIGHTs reach the ore at index 3. Its count of 2 lets it be chosen twice to fill
        // both material slots.
        for (int i = 0; i < 3; i++) {
            MidletRun.key(RIGHT);
        }
        for (int i = 0; i < 2; i++) {
            MidletRun.key(MidletRun.FIRE);
            MidletRun.key(MidletRun.FIRE); // 选择 the ore
        }
        assertEquals(2, ((Integer) MidletRun.field(w, DrillWindow.class, "filledCount")).intValue());
        focusButton(w);
        MidletRun.key(RIGHT); // from 恢复孔数
        MessageDecoder.In drill = sent(MessageTypes.EQUIPMENT_DRILL_REQ);
        assertEquals(SWORD, drill.l());
        assertEquals(1, drill.b()); // drill
        assertEquals(2, drill.i()); // with two ore
    }

    @Test
    public void gemInlayFromTheBagShowsTheHolesAndInlaysTheGem() throws Exception {
        openBag(new long[]{SWORD, GEM, STONE, ORE}, new short[]{1, 1, 1, 2});
        // FIRE opens the sword's menu, and three DOWNs reach its fourth entry.
        MidletRun.key(MidletRun.FIRE);
        for (int i = 0; i < 3; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // 镶嵌
        InGame.waitForRequest("QUERY_EQUIPMENT_INLAY_REQ");
        Window w = InGame.top(game);
        assertTrue(w instanceof GemInlayWindow);
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_EQUIPMENT_INLAY_RES, 0).l(SWORD).b(2).longs(new long[]{0, 0})
                .strs(new String[]{"Lỗ trống"}));
        // The hole count comes from the response's b(2).
        assertEquals(2, ((Object[]) MidletRun.field(w, GemInlayWindow.class, "holes")).length);
        focusGrid(w);
        // RIGHT moves from the sword at index 0 to the gem at index 1.
        MidletRun.key(RIGHT);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 镶嵌 the gem
        InGame.waitForRequest("EQUIPMENT_INLAY_REQ");
    }

    @Test
    public void synthesisConfirmSendsTheCompoundAndTheResultClosesIt() throws Exception {
        // The prepare packet arrives unrequested, and on its own it opens the MaterialDialog.
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_COMPOUND_PREPARE_REQ, 0).l(SWORD).s("Kiếm gỗ")
                .longs(new long[]{ORE}).ints(new int[]{2}).ints(new int[]{2}).i(100).z(true));
        Window w = InGame.top(game);
        assertTrue(w instanceof MaterialDialog);
        focusButton(w);
        // the confirm button ends on the screen, above the page hint
        unnamed.Component confirm = w.getFocus();
        // The button's bottom, in window coordinates (owner y + own y + height), must stay at
        // least 21 above the window's height.
        assertTrue(confirm.getOwner().getY() + confirm.getY() + confirm.getHeight() <= w.getHeight() - 21);
        assertEquals(SWORD, sent(MessageTypes.EQUIPMENT_COMPOUND_REQ).l());
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_COMPOUND_RES, 0).b(0).s(""));
        Window top = InGame.top(game);
        assertTrue(top instanceof AlertDialog);
        assertEquals("Chúc mừng bạn đã tổng hợp thành công của bạn", ((AlertDialog) top).getMessage());
        // FIRE closes the result alert, leaving nothing on top.
        MidletRun.key(MidletRun.FIRE);
        assertNull(InGame.top(game));
    }

    @Test
    public void reforgeFromTheBagOpensTheResultAndReforgesAgain() throws Exception {
        openBag(new long[]{SWORD, GEM, STONE, ORE}, new short[]{1, 1, 1, 2});
        MidletRun.key(MidletRun.FIRE);
        // Four DOWNs select the menu's fifth entry, the same one fromBag(4) picks.
        for (int i = 0; i < 4; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // 重铸
        InGame.waitForRequest("EQUIPMENT_RESET_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_RESET_RES, 0).i(0).l(SWORD).s("Kiếm gỗ").s("Tấn công +5"));
        Window w = InGame.top(game);
        assertTrue(w instanceof EquipReforgeWindow);
        focusButton(w);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // 重铸 again
        InGame.waitForRequest("EQUIPMENT_RESET_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.EQUIPMENT_RESET_RES, 0).i(0).l(SWORD).s("Kiếm gỗ").s("Tấn công +7"));
        // The second result updates the open window rather than opening another.
        assertSame(w, InGame.top(game));
    }

    @Test
    public void composePicksTheMaterialShowsTheCostAndComposes() throws Exception {
        InGame.receive(knapsack(new long[]{SWORD, GEM, STONE, ORE}, new short[]{1, 1, 1, 2}));
        InGame.receive(new PacketBuilder.Out(MessageTypes.OPEN_ARTICLE_COMPOSE_RES, 0).bytes(new byte[]{1})); // gems excluded
        Window w = InGame.top(game);
        assertTrue(w instanceof CraftingWindow);
        assertEquals("Tổng hợp cửa sổ", w.title);
        focusGrid(w);
        // Three RIGHTs reach the ore at bag slot 3, which the request's first int then carries.
        for (int i = 0; i < 3; i++) {
            MidletRun.key(RIGHT);
        }
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Chọn the ore
        InGame.waitForRequest("INSERT_ARTICLE_COMPOSE_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.INSERT_ARTICLE_COMPOSE_RES, 0).l(SWORD).i(50).i(3).strs(new String[]{"1", "2", "3"}));
        assertEquals("Cần:50Vàng", ((TextWidget) MidletRun.field(w, CraftingWindow.class, "requirementLabel")).getText());
        focusButton(w);
        MessageDecoder.In compose = sent(MessageTypes.ARTICLE_COMPOSE_REQ); // Xác nhận tổng hợp
        assertEquals(3, compose.ints()[0]); // the ore's bag slot
        assertEquals(ORE, compose.longs()[0]);
    }

    // ---- against the stand-in: the new hero's bag, the village elder's entries ----

    @Test
    public void upgradeAtTheElderTakesAStoneAndRaisesTheLevel() throws Exception {
        Window w = elder("Nâng cấp trang bị");
        assertTrue(w instanceof StrengthenWindow);
        int stones = bag().countItem(STONE_NAME);
        pick(w, WEAPON_NAME); // 强化
        showsText("需要：" + STONE_NAME + "x1");
        focusButton(w);
        MidletRun.key(MidletRun.FIRE); // 确认强化
        showsText("Nâng cấp thành công: +");
        assertEquals(stones - 1, bag().countItem(STONE_NAME));
    }

    @Test
    public void drillAtTheElderTakesTheOreAndAddsAHole() throws Exception {
        Window w = elder("Khoan trang bị");
        assertTrue(w instanceof DrillWindow);
        int ore = bag().countItem(ORE_NAME);
        pick(w, WEAPON_NAME); // 打孔
        showsText("需要：50金");
        // The drill cost is shown once the weapon is picked; the ore is picked after that.
        pick(w, ORE_NAME); // 选择
        focusButton(w);
        MidletRun.key(RIGHT);
        MidletRun.key(MidletRun.FIRE); // 确认打孔
        showsText("Khoan thành công");
        assertEquals(ore - 1, bag().countItem(ORE_NAME));
    }

    @Test
    public void gemInlayFromTheBagTakesTheGemAndRemovalGivesItBack() throws Exception {
        Window w = fromBag(3); // 镶嵌
        assertTrue(w instanceof GemInlayWindow);
        int gems = bag().countItem(GEM_NAME);
        showsText("Lỗ 1: trống");
        pick(w, GEM_NAME); // 镶嵌
        showsText("Lỗ 1: " + GEM_NAME);
        assertEquals(gems - 1, bag().countItem(GEM_NAME));
        // At most four UP presses move the focus from the grid onto a hole slot.
        for (int i = 0; i < 4 && !(w.getFocus() instanceof unnamed.ArticleSlot); i++) {
            MidletRun.key(MidletRun.UP);
        }
        MidletRun.key(MidletRun.FIRE); // the filled hole: its gem comes out
        showsText("Lỗ 1: trống");
        assertEquals(gems, bag().countItem(GEM_NAME));
        // After removal the focus stays on the hole that was emptied.
        assertTrue(w.getFocus() instanceof unnamed.ArticleSlot); // on the emptied hole
        focusGrid(w); // the arrows still move the focus
    }

    @Test
    public void synthesisAtTheElderShowsTheOreAndCostAndMakesTheNextPiece() throws Exception {
        Window w = elder("Tổng hợp trang bị");
        assertTrue(w instanceof MaterialDialog);
        assertTrue(MidletRun.text(w).indexOf("Lệ phí:200") >= 0);
        int ore = bag().countItem(ORE_NAME);
        // The weapon's timestamp before synthesis; afterwards the weapon found under the same name
        // must have a different one, showing it was replaced.
        long weapon = bag().getItems()[bag().indexOfItem(WEAPON_NAME)].timestamp;
        focusButton(w);
        MidletRun.key(MidletRun.FIRE); // Xác nhận tổng hợp
        showsText("Chúc mừng bạn đã tổng hợp thành công của bạn");
        assertEquals(ore - 2, bag().countItem(ORE_NAME));
        assertTrue(weapon != bag().getItems()[bag().indexOfItem(WEAPON_NAME)].timestamp);
    }

    @Test
    public void reforgeFromTheBagShowsTheNewAttributesAndTheCost() throws Exception {
        fromBag(4); // 重铸
        showsText("Phí: 100 vàng");
        Window w = InGame.top(game);
        assertTrue(w instanceof EquipReforgeWindow);
        // A snapshot of the window's text; the wait below ends once a later reforge changes it.
        String first = MidletRun.text(w);
        focusButton(w);
        MidletRun.key(MidletRun.FIRE); // 重铸 again
        MidletRun.waitFor("the next reforge", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return !MidletRun.text(InGame.top(game)).equals(first);
            }
        });
    }

    @Test
    public void composeAtTheElderTakesTwoOreAndPutsAStoneInTheBag() throws Exception {
        Window w = elder("Hợp thành vật phẩm");
        assertTrue(w instanceof CraftingWindow);
        int ore = bag().countItem(ORE_NAME);
        int stones = bag().countItem(STONE_NAME);
        pick(w, ORE_NAME); // Chọn
        showsText("Cần:50Vàng");
        // pick leaves the focus on the ore in the grid, so two more FIREs choose a second one.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Chọn the second
        focusButton(w);
        MidletRun.key(MidletRun.FIRE); // Xác nhận tổng hợp
        MidletRun.waitFor("the stone", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return bag().countItem(STONE_NAME) == stones + 1;
            }
        });
        assertEquals(ore - 2, bag().countItem(ORE_NAME));
    }

    /** The names of the stand-in's articles (ItemAnswers.NAMES). */
    private static final String WEAPON_NAME = "Kiếm sắt", GEM_NAME = "Ngọc đỏ", STONE_NAME = "Đá nâng cấp", ORE_NAME = "Quặng sắt";

    /** The client's bag. */
    private static unnamed.ItemSlots bag() {
        // The player's main item slots, read here as the bag.
        return InGame.app().getPlayer().getStatsMain();
    }

    /** Has the client ask the stand-in for its bag again (the other tests show made-up ones). */
    private static void standInBag() throws Exception {
        PlayingModule.getCanvas(game).send(PacketBuilder.queryKnapsack(), false);
        MidletRun.waitFor("the stand-in's bag", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return bag().countItem(WEAPON_NAME) == 1;
            }
        });
    }

    /** Opens the village elder's window (its NPC id) and picks the option of that label. */
    private static Window elder(String option) throws Exception {
        standInBag();
        game.requestNpcWindow(6001, "Đang tải...");
        MidletRun.waitFor("the elder's window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof unnamed.NpcWindow;
            }
        });
        Object list = MidletRun.field(InGame.top(game), unnamed.NpcWindow.class, "optionList");
        Object[] rows = (Object[]) MidletRun.field(list, unnamed.ListViewer.class, "items");
        // One DOWN is sent per row before the matching row. If no row matches, the index runs past
        // the array and throws.
        for (int i = 0; !((unnamed.ItemRecord2) rows[i]).name.equals(option); i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        // The option has been handled once the NPC window is no longer on top.
        MidletRun.waitFor(option, 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return !(InGame.top(game) instanceof unnamed.NpcWindow);
            }
        });
        return InGame.top(game);
    }

    /** Opens the bag and picks the entry of the weapon's menu. */
    private static Window fromBag(int entry) throws Exception {
        standInBag();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Túi đựng đồ
        // The bag grid's focus starts at index 0, so one RIGHT per slot before the weapon reaches
        // it.
        for (int i = 0; i < bag().indexOfItem(WEAPON_NAME); i++) {
            MidletRun.key(RIGHT);
        }
        MidletRun.key(MidletRun.FIRE);
        // entry DOWNs choose the menu entry; the tests pass 3 for inlay and 4 for reforge.
        for (int i = 0; i < entry; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return !(InGame.top(game) instanceof unnamed.KnapsackWindow);
            }
        });
        return InGame.top(game);
    }

    /** In the window's bag grid, picks the first entry of the item's menu. */
    private static void pick(Window w, String item) throws Exception {
        focusGrid(w);
        int at = bag().indexOfItem(item);
        // At most 30 steps toward the item. For example, a selection at 3 and the item at 0 take
        // three presses of the other key.
        for (int i = 0; i < 30 && selected(w) != at; i++) {
            MidletRun.key(selected(w) < at ? RIGHT : -3);
        }
        MidletRun.key(MidletRun.FIRE);
        // The first FIRE opens the item's menu and the second takes its first entry.
        MidletRun.key(MidletRun.FIRE);
    }

    private static int selected(Window w) throws Exception {
        // Read from the focused component, which focusGrid has made the ItemGrid.
        return ((Integer) MidletRun.field(w.getFocus(), ItemGrid.class, "selectedIndex")).intValue();
    }

    /** Waits until the window on top shows the text. */
    private static void showsText(final String text) throws Exception {
        MidletRun.waitFor("\"" + text + "\"", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && MidletRun.text(InGame.top(game)).indexOf(text) >= 0;
            }
        });
    }

    /** Presses FIRE and returns what the client sent in the request of that type. */
    private static MessageDecoder.In sent(int type) throws Exception {
        // The helper runs the FIRE key press and returns the decoded request of the given type
        // that it sent.
        return SentRequests.capture(type, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
            }
        });
    }

    /** Opens an NPC window with one local-function option and picks it. */
    private static Window npcFunction(int function) throws Exception {
        InGame.receive(knapsack(new long[]{SWORD, GEM, STONE, ORE}, new short[]{1, 1, 1, 2}));
        // An NPC window with a single option whose trailing int is the local function number. FIRE
        // at the next step picks that option.
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_WINDOW_RES, 0).i(9).s("Thợ rèn").i(0).z(false).s("Xin chào")
                .i(0).i(0).z(true).h(1).i(0).s("Chức năng").i(0xffffff).b(3).i(function));
        MidletRun.key(MidletRun.FIRE);
        return InGame.top(game);
    }

    /** The elder's drill function, 打孔 picked on the sword. */
    private static Window drillTheSword() throws Exception {
        // Function 5 opens the drill window.
        Window w = npcFunction(5);
        assertTrue(w instanceof DrillWindow);
        focusGrid(w);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 打孔 on the sword
        InGame.waitForRequest("EQUIPMENT_DRILL_REQ");
        return w;
    }

    private static void focusGrid(Window w) throws Exception {
        // At most six DOWN presses; the assertion names the focus if no grid was reached.
        for (int i = 0; i < 6 && !(w.getFocus() instanceof ItemGrid); i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        assertTrue("focus " + w.getFocus(), w.getFocus() instanceof ItemGrid);
    }

    private static void focusButton(Window w) throws Exception {
        for (int i = 0; i < 12 && !(w.getFocus() instanceof ButtonWidget); i++) {
            // The first four presses go UP and the rest go DOWN, so a button above or below the
            // starting focus is found within twelve.
            MidletRun.key(i < 4 ? MidletRun.UP : MidletRun.DOWN);
        }
        assertTrue("focus " + w.getFocus(), w.getFocus() instanceof ButtonWidget);
    }

    @After
    public void closeAll() throws Exception {
        // FIRE closes alerts and RIGHT_SOFT backs out of other windows, up to six times, until
        // nothing is on top.
        for (int i = 0; i < 6 && InGame.top(game) != null; i++) {
            MidletRun.key(InGame.top(game) instanceof AlertDialog ? MidletRun.FIRE : MidletRun.RIGHT_SOFT);
        }
        assertNull(InGame.top(game));
    }
}
