/*
 * Drives the game client through key presses and injected server packets to check how it handles
 * items: the bag, shops, personal and guild depots, repair, trades with other players and loot
 * pickup. One PlayingModule is entered once in start() and shared by every test. After each test,
 * closeAll cancels any open deal and presses out of every window until none is left, so each test
 * starts from the map. Tests set up state either by injecting packets with InGame.receive or by
 * asking the server for the hero's bag through realBag and waiting for its replies. Outgoing
 * requests are checked in two ways: sent captures a typed request during key presses, and
 * requested and InGame.waitForRequest search the request log.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.ArticleSlot;
import unnamed.DepotWindow;
import unnamed.ItemGrid;
import unnamed.Item;
import unnamed.ItemPickupWindow;
import unnamed.KnapsackWindow;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.Registry;
import unnamed.ShopWindow;
import unnamed.StageCondition;
import unnamed.TimerState;
import unnamed.Window;

/** The bag, the shop, the depots, trading with another player and picking up loot. */
public class ItemJobsTest {
    /**
     * Key codes passed to MidletRun.key to move the selection left and right in grids, menus and
     * dialogs.
     */
    private static final int LEFT = -3, RIGHT = -4;
    /** A stackable potion (use) and a sword the player can wear (equip). */
    static final long POTION = 501, SWORD = 601;
    /** Plain items: a gem (category 1), a drilling stone and an ore. */
    static final long GEM = 801, STONE = 802, ORE = 803;
    /**
     * The one in-game module all tests share; its open windows and trade session carry over
     * between tests unless closeAll clears them.
     */
    private static PlayingModule game;

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before any test: enters the game, then loads the article definitions from
        // articles() so that Registry can name the ids the bags and shops below use.
        game = InGame.enter();
        InGame.receive(articles());
    }

    // ---- the bag ----

    @Test
    public void bagUseSendsTheOperationAndKeepsTheRestOfTheStack() throws Exception {
        // A potion stack of 3 in slot 0, the sword in slot 1 and two empty slots, marked by id -1.
        openBag(new long[]{POTION, SWORD, -1, -1}, new short[]{3, 1, 0, 0});
        Window bag = InGame.top(game);
        assertTrue(bag instanceof KnapsackWindow);
        assertEquals("Ba lô", bag.title);
        // The bag opens with its item grid focused and slot 0 selected.
        assertTrue(bag.getFocus() instanceof ItemGrid);
        // the item grid ends on the money bar (its scroll margin aside), inside the screen
        assertTrue(bottom(bag.getFocus()) < bottom(child(bag, unnamed.SearchBar.class)));
        // The grid's right edge must not pass the window's width.
        assertTrue(bag.getFocus().getX() + bag.getFocus().getWidth() <= bag.getWidth());
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // the potion's menu
        // The second FIRE picks the menu's first entry; the captured request is then read field by
        // field in its order: the operation, then the bag slot.
        MessageDecoder.In use = sent(MessageTypes.KNAPSACK_OPERATE_REQ, MidletRun.FIRE); // 使用
        assertEquals(0, use.b()); // use
        assertEquals(0, use.h()); // bag slot 0
        // Using an item keeps the bag open, unlike equipping.
        assertSame(bag, InGame.top(game));
    }

    @Test
    public void bagEquipSendsTheOperationAndClosesTheBag() throws Exception {
        openBag(new long[]{POTION, SWORD, -1, -1}, new short[]{3, 1, 0, 0});
        // RIGHT moves the grid selection from slot 0 to the sword in slot 1.
        MidletRun.key(RIGHT);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        Window bag = InGame.top(game);
        MessageDecoder.In equip = sent(MessageTypes.KNAPSACK_OPERATE_REQ, MidletRun.FIRE); // 装备
        assertEquals(1, equip.b()); // equip
        assertEquals(1, equip.h()); // bag slot 1
        assertNotSame(bag, InGame.top(game)); // back on the main menu
    }

    @Test
    public void bagDiscardAsksFirstThenSends() throws Exception {
        openBag(new long[]{POTION, SWORD, -1, -1}, new short[]{3, 1, 0, 0});
        MidletRun.key(MidletRun.FIRE);
        // Three DOWN presses reach the menu's fourth entry, discard.
        for (int i = 0; i < 3; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // 丢弃
        Window ask = InGame.top(game);
        // Discarding asks for confirmation before any request goes out.
        assertTrue(ask instanceof AlertDialog);
        InGame.clearRequests();
        // RIGHT moves the dialog focus to its confirm button; FIRE there sends the discard,
        // operation 2 for slot 0.
        MidletRun.key(RIGHT);
        MessageDecoder.In discard = sent(MessageTypes.KNAPSACK_OPERATE_REQ, MidletRun.FIRE); // 确定
        assertEquals(2, discard.b()); // discard
        assertEquals(0, discard.h());
        assertFalse(InGame.top(game) instanceof AlertDialog);
    }

    @Test
    public void bagDiscardAndSortOfTheStandInsBagLeaveNoGap() throws Exception {
        // This test works on the hero's bag as the server holds it, so slots are found by name
        // with slotOf rather than by fixed numbers.
        openRealBag();
        ItemGrid grid = (ItemGrid) InGame.top(game).getFocus();
        select(grid, slotOf("Ngọc đỏ"));
        MidletRun.key(MidletRun.FIRE);
        // For the gem the discard entry needs one DOWN, while the potion's menu below needs four
        // DOWNs to reach sort, so menu positions depend on the item.
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // 丢弃
        MidletRun.key(RIGHT);
        MidletRun.key(MidletRun.FIRE); // 确定
        // The gem leaves the bag only once the server's change comes back, which is why the test
        // polls.
        waitForBag("the gem gone", "Ngọc đỏ", false);
        openRealBag();
        grid = (ItemGrid) InGame.top(game).getFocus();
        select(grid, slotOf("Bình máu"));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        for (int i = 0; i < 4; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // 整理
        InGame.waitForRequest("KNAPSACK_SORT_REQ");
        // Counts the occupied slots before the first empty one (id -1) and compares that with
        // countUsed; the two match only when every used slot is packed at the front. Example:
        // slots potion, sword, empty, armour give 2 against 3 used, so the wait goes on until the
        // sort reply closes the gap.
        MidletRun.waitFor("the bag packed", 5000, new MidletRun.Condition() {
            public boolean holds() {
                TimerState[] bag = bag();
                int used = 0;
                while (used < bag.length && bag[used].timestamp != -1) {
                    used++;
                }
                return used == App.getInstance().getPlayer().getStatsMain().countUsed();
            }
        });
    }

    @Test
    public void bagUnequipSendsTheTakeOffRequest() throws Exception {
        // Sets the worn equipment: nine entries with the sword at index 2 and every other entry
        // empty (-1).
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_EQUIPMENT_TABLE_RES, 0).b(0)
                .longs(new long[]{-1, -1, SWORD, -1, -1, -1, -1, -1, -1}).longs(new long[0]));
        openBag(new long[]{POTION, -1, -1, -1}, new short[]{3, 0, 0, 0});
        Window bag = InGame.top(game);
        // Presses UP at most eight times, stopping on the first equipment cell that holds an item;
        // with only the sword worn, that is the sword's cell.
        for (int i = 0; i < 8 && !(bag.getFocus() instanceof ArticleSlot && ((ArticleSlot) bag.getFocus()).getItem() != null); i++) {
            MidletRun.key(MidletRun.UP);
        }
        assertTrue(bag.getFocus() instanceof ArticleSlot); // the top right cell, slot 2
        // FIRE opens the worn item's menu, and the second FIRE takes its first entry, take off.
        MidletRun.key(MidletRun.FIRE);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // 卸下
        InGame.waitForRequest("EQUIPMENT_TAKEOFF_REQ");
    }

    @Test
    public void bagViewRequestsTheItemTextAndShowsIt() throws Exception {
        // Empties the cached item texts so that viewing must ask the server again instead of
        // showing a cached text.
        unnamed.Tooltip.textCache.clear();
        openBag(new long[]{POTION, SWORD, -1, -1}, new short[]{3, 1, 0, 0});
        Window bag = InGame.top(game);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.DOWN);
        // Two DOWNs reach the third menu entry, view.
        MidletRun.key(MidletRun.DOWN);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // 查看
        InGame.waitForRequest("QUERY_ARTICLE_INFO_REQ");
        unnamed.Tooltip popup = ((unnamed.Window2) bag).getPopup();
        // The popup is in mode 1 once the text is requested; RIGHT_SOFT later returns it to mode
        // 0.
        assertEquals(1, popup.getMode());
        // Replies with the potion's text; the popup then holds a rich view built from it.
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_ARTICLE_INFO_RES, 0).l(POTION).s("Hồi 50 máu"));
        assertNotNull(MidletRun.field(popup, unnamed.Tooltip.class, "richView"));
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the names
        assertEquals(0, popup.getMode());
        assertSame(bag, InGame.top(game));
    }

    @Test
    public void standInsBagHoldsTheFirstItemsAndUseShrinksTheStack() throws Exception {
        openRealBag();
        // Each of these names must be somewhere in the bag the server sent.
        String[] first = {"Bình máu", "Kiếm sắt", "Áo giáp da", "Đá nâng cấp"};
        for (int i = 0; i < first.length; i++) {
            assertTrue(first[i], slotOf(first[i]) >= 0);
        }
        // the attribute panel reads the hero's own values: there from the moment it entered
        assertEquals(25, App.getInstance().getPlayer().getAttack());
        assertEquals(90, App.getInstance().getPlayer().getHitChance());
        final int slot = slotOf("Bình máu");
        // Remembers the stack size so the wait below can expect exactly one fewer.
        final int count = bag()[slot].count;
        select((ItemGrid) InGame.top(game).getFocus(), slot);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 使用
        // The count drops only after the server answers, so the test polls for up to five seconds
        // and then checks that the request went out.
        MidletRun.waitFor("one potion fewer", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return bag()[slot].count == count - 1;
            }
        });
        InGame.waitForRequest("KNAPSACK_OPERATE_REQ");
    }

    @Test
    public void standInsWeaponMovesToTheEquipmentAndBack() throws Exception {
        openRealBag();
        select((ItemGrid) InGame.top(game).getFocus(), slotOf("Kiếm sắt"));
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 装备
        // Equipping moves the sword out of the bag; it then appears in the equipment at position
        // (0, 0).
        waitForBag("the weapon worn", "Kiếm sắt", false);
        assertEquals("Kiếm sắt", App.getInstance().getPlayer().getPathFinder().getItem((byte) 0, (byte) 0).getName());
        openRealBag();
        Window bag = InGame.top(game);
        // Eight UP presses are enough to leave the grid for the equipment's top row.
        for (int i = 0; i < 8; i++) {
            MidletRun.key(MidletRun.UP); // to the top row of the equipment
        }
        // Moves left at most three times, until the focused cell holds an item, the weapon's cell
        // at slot 0.
        for (int i = 0; i < 3 && ((ArticleSlot) bag.getFocus()).getItem() == null; i++) {
            MidletRun.key(LEFT); // to slot 0, the weapon's
        }
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 卸下
        waitForBag("the weapon back", "Kiếm sắt", true);
        // Taking the sword off empties equipment position (0, 0) again.
        assertNull(App.getInstance().getPlayer().getPathFinder().getItem((byte) 0, (byte) 0));
    }

    @Test
    public void standInsItemTextShowsOnView() throws Exception {
        // Clearing the cache forces a text request; here the server answers it, so the test waits
        // for the rich view instead of sending the reply itself.
        unnamed.Tooltip.textCache.clear();
        openRealBag();
        final Window bag = InGame.top(game);
        select((ItemGrid) bag.getFocus(), slotOf("Bình máu"));
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // 查看
        MidletRun.waitFor("the text", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.field(((unnamed.Window2) bag).getPopup(), unnamed.Tooltip.class, "richView") != null;
            }
        });
    }

    @Test
    public void bagChangeNotificationFillsTheSlot() throws Exception {
        // Starts from a two-slot bag with both slots empty.
        InGame.receive(knapsack(new long[]{-1, -1}, new short[]{0, 0}));
        // A change notice for slot 1 that puts 4 of the potion there, as the asserts below read
        // back.
        InGame.receive(new PacketBuilder.Out(MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ, 0).h(1).h(4).l(POTION));
        assertEquals(POTION, App.getInstance().getPlayer().getStatsMain().getItems()[1].timestamp);
        assertEquals(4, App.getInstance().getPlayer().getStatsMain().getItems()[1].count);
        // The same notice with id -1 and count 0 empties the slot again.
        InGame.receive(new PacketBuilder.Out(MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ, 0).h(1).h(0).l(-1));
        assertEquals(-1, App.getInstance().getPlayer().getStatsMain().getItems()[1].timestamp);
    }

    // ---- the shop ----

    @Test
    public void shopBuyAsksTheQuantityOfAStackAndSendsIt() throws Exception {
        // A bag holding only the sword, so the shop's bag part shows one item.
        InGame.receive(knapsack(new long[]{SWORD, -1}, new short[]{1, 0}));
        // No key is needed: the shop reply alone puts a ShopWindow on top, listing the potion and
        // then the sword.
        InGame.receive(shop());
        Window shop = InGame.top(game);
        assertTrue(shop instanceof ShopWindow);
        assertEquals("Tạp hóa", shop.title);
        // the goods above the divider, the bag between the divider and the money bar
        unnamed.Component sell = (unnamed.Component) MidletRun.field(shop, ShopWindow.class, "sellList");
        assertTrue(bottom(((ShopWindow) shop).buyList) < bottom(child(shop, unnamed.TiledImageBar.class)));
        assertTrue(bottom(sell) < bottom(child(shop, unnamed.SearchBar.class)));
        assertTrue(sell.getX() + sell.getWidth() <= shop.getWidth());
        MidletRun.key(MidletRun.FIRE); // the potion's menu
        MidletRun.key(MidletRun.FIRE); // 买入
        assertNotSame(shop, InGame.top(game)); // the quantity dialog
        InGame.clearRequests();
        // FIRE confirms the default quantity of 1; the request carries the shop name, the row and
        // the quantity, in that order.
        MessageDecoder.In buy = sent(MessageTypes.SHOP_BUY_REQ, MidletRun.FIRE); // confirm 1
        assertEquals("Tạp hóa", buy.s());
        assertEquals(0, buy.i()); // the potion's row
        assertEquals(1, buy.i()); // how many
        // The quantity dialog closes back onto the shop.
        assertSame(shop, InGame.top(game));
    }

    @Test
    public void shopSellAndSortSendTheirRequests() throws Exception {
        openRealShop();
        Window shop = InGame.top(game);
        // Presses DOWN up to four times, until the focus lands on a grid other than buyList, which
        // is the shop's bag grid.
        for (int i = 0; i < 4 && !(shop.getFocus() instanceof ItemGrid && shop.getFocus() != ((ShopWindow) shop).buyList); i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        assertNotSame(((ShopWindow) shop).buyList, shop.getFocus());
        // The gold before the sale; the wait below expects it to rise by the sale's 20.
        final long gold = App.getInstance().getPlayer().getMoney();
        select((ItemGrid) shop.getFocus(), slotOf("Quặng sắt"));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 卖出
        InGame.waitForRequest("SHOP_SELL_REQ");
        waitForBag("the ore sold", "Quặng sắt", false);
        MidletRun.waitFor("the gold", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayer().getMoney() == gold + 20; // 10 at 2
            }
        });
        // Still on the bag grid, the potion menu's third entry (two DOWNs) is sort.
        select((ItemGrid) shop.getFocus(), slotOf("Bình máu"));
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // 整理
        InGame.waitForRequest("KNAPSACK_SORT_REQ");
    }

    @Test
    public void shopOfTheMainMenuSellsTheHeroAStackForGold() throws Exception {
        openRealShop();
        // The gold and the number of potion stacks before buying, used to check the state
        // afterwards.
        final long gold = App.getInstance().getPlayer().getMoney();
        final int stacks = count("Bình máu");
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 买入
        unnamed.UiHelper.dialogFrame.setText("3"); // as the native text box leaves it
        // FIRE confirms 3 potions; the wait ends when a new stack appears and the gold has dropped
        // by 30.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the potions bought", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return count("Bình máu") == stacks + 1 && App.getInstance().getPlayer().getMoney() == gold - 30;
            }
        });
        // The test expects the new stack after the existing ones, at zero-based stack number
        // stacks; for example, with two potion stacks before, slotOf(name, 2) finds the third,
        // which must hold 3.
        assertEquals(3, bag()[slotOf("Bình máu", stacks)].count);
    }

    @Test
    public void shopRefusesAQuantityOutOfRangeAndShowsTheBuyResult() throws Exception {
        InGame.receive(shop());
        Window shop = InGame.top(game);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 买入
        unnamed.UiHelper.dialogFrame.setText("100"); // as the native text box leaves it
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        assertEquals("数量输入错误", ((AlertDialog) InGame.top(game)).getMessage());
        // FIRE closes the alert back onto the shop.
        MidletRun.key(MidletRun.FIRE);
        assertSame(shop, InGame.top(game));
        // A buy result for row 0 replaces that row's name with the given text, which the next
        // assert reads back.
        InGame.receive(new PacketBuilder.Out(MessageTypes.SHOP_BUY_RES, 0).s("Tạp hóa").i(0).s("Còn 4"));
        assertEquals("Còn 4", ((ShopWindow) shop).shop.getItems()[0] instanceof unnamed.PriceInfo
                ? ((unnamed.PriceInfo) ((ShopWindow) shop).shop.getItems()[0]).getName() : null);
        // Waits half a second, so that a buy request sent late would already be in the log before
        // the test checks that none was sent.
        Thread.sleep(500);
        assertFalse(requested("SHOP_BUY_REQ"));
    }

    // ---- the depots ----

    @Test
    public void depotTakeOutAndPutIn() throws Exception {
        // Reloads the server's bag, then opens the NPC window, where four DOWNs reach the fifth
        // entry, the depot.
        realBag();
        openNpc();
        for (int i = 0; i < 4; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // Kho
        // After the pause, the top window is either a choice alert, for a hero in a guild, or the
        // depot itself.
        Thread.sleep(300);
        MidletRun.settle();
        if (InGame.top(game) instanceof AlertDialog) {
            MidletRun.key(MidletRun.FIRE); // a guild member picks Kho or Bang Kho
        }
        MidletRun.waitFor("the depot", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof DepotWindow;
            }
        });
        Window depot = InGame.top(game);
        // Presses DOWN up to six times, until the focus leaves the depot's item list for the bag
        // grid.
        for (int i = 0; i < 6 && depot.getFocus() == ((DepotWindow) depot).itemMenu; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        assertNotSame(((DepotWindow) depot).itemMenu, depot.getFocus());
        select((ItemGrid) depot.getFocus(), slotOf("Đá nâng cấp"));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Trong = put in
        InGame.waitForRequest("WAREHOUSE_PUT_ARTICLE_REQ");
        waitForBag("the stone stored", "Đá nâng cấp", false);
        // Presses UP until the depot's item list has focus, then selects its first slot, where the
        // stored stone must be.
        for (int i = 0; i < 6 && depot.getFocus() != ((DepotWindow) depot).itemMenu; i++) {
            MidletRun.key(MidletRun.UP);
        }
        select(((DepotWindow) depot).itemMenu, 0);
        // statsExtra is read here as the depot's slots; slot 0 must name the stone.
        assertEquals("Đá nâng cấp", Registry.instance.lookup(App.getInstance().getPlayer().getStatsExtra().getItems()[0].timestamp).getName());
        MidletRun.key(MidletRun.FIRE);
        // Two DOWNs reach the item menu's third entry, sort; after it, FIRE twice on the first
        // entry takes the stone out.
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Đặt hàng
        InGame.waitForRequest("WAREHOUSE_SORT_REQ");
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Hủy bỏ = take out
        InGame.waitForRequest("WAREHOUSE_GETOUT_ARTICLE_REQ");
        waitForBag("the stone back", "Đá nâng cấp", true);
        // Taking the stone out leaves depot slot 0 empty (id -1).
        assertEquals(-1, App.getInstance().getPlayer().getStatsExtra().getItems()[0].timestamp);
    }

    // ---- repair ----

    @Test
    public void standInRepairsTheWornArmourForGold() throws Exception {
        realBag();
        openNpc();
        // Five DOWNs reach the NPC window's sixth entry, repair.
        for (int i = 0; i < 5; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // Sửa chữa
        final Window repair = InGame.top(game);
        assertEquals("Thiết bị sửa chữa", repair.title);
        final long gold = App.getInstance().getPlayer().getMoney();
        // The armour's registry entry is a StageCondition, whose value and counter the waits below
        // watch.
        final StageCondition armour = (StageCondition) Registry.instance.lookup(bag()[slotOf("Áo giáp da")].timestamp);
        assertEquals(0, armour.getValue()); // worn out
        // The repair price arrives as counter 30; the test waits for it before choosing the
        // armour.
        MidletRun.waitFor("the price", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return armour.counter == 30;
            }
        });
        select((ItemGrid) repair.getFocus(), slotOf("Áo giáp da"));
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 修理
        // Done when the armour's value is no longer 0, its counter is back to 0 and the gold has
        // dropped by the price of 30.
        MidletRun.waitFor("the armour repaired", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return armour.getValue() != 0 && armour.counter == 0 && App.getInstance().getPlayer().getMoney() == gold - 30;
            }
        });
    }

    @Test
    public void guildDepotShowsTheFundsAndTakesOutPutsInSortsAndDonates() throws Exception {
        // openGuildDepot creates a guild when the hero has none, so this test also works for a
        // hero with no guild.
        final DepotWindow depot = openGuildDepot();
        assertEquals("Gang Kho", depot.title);
        final long funds = depot.gold;
        // The funds label is the fixed text followed by the gold value from the depot reply.
        assertEquals("Bang các quỹ:" + funds, depot.totalLabel.getText());
        // Presses DOWN at most six times, until the focus is a grid other than the depot's item
        // list, which is the bag grid.
        for (int i = 0; i < 6 && (!(depot.getFocus() instanceof ItemGrid) || depot.getFocus() == depot.itemMenu); i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        ItemGrid bag = (ItemGrid) depot.getFocus();
        select(bag, slotOf("Đá nâng cấp"));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Trong = put in
        InGame.waitForRequest("GANGWAREHOUSE_PUT_REQ");
        waitForBag("the stone stored", "Đá nâng cấp", false);
        select(bag, slotOf("Bình máu"));
        MidletRun.key(MidletRun.FIRE);
        // Three DOWNs reach the potion menu's fourth entry, donate, which opens a quantity window.
        for (int i = 0; i < 3; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // Hiến tặng
        assertEquals("Gang đóng góp", InGame.top(game).title);
        ((unnamed.TextInputField) MidletRun.field(depot, DepotWindow.class, "quantityField")).setText("5"); // the native text box
        // LEFT_SOFT confirms a donation of the 5 placed in the quantity field.
        MidletRun.key(MidletRun.LEFT_SOFT);
        // the stand-in's refresh updates the funds in place
        MidletRun.waitFor("the funds", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return depot.totalLabel.getText().equals("Bang các quỹ:" + (funds + 5));
            }
        });
        // The donation window closes back onto the same depot window, which was updated in place
        // rather than replaced.
        assertSame(depot, InGame.top(game));
        for (int i = 0; i < 6 && depot.getFocus() != depot.itemMenu; i++) {
            MidletRun.key(MidletRun.UP);
        }
        // On the item list the stone is in slot 0; the menu's third entry sorts, and then its
        // first entry takes the stone out.
        select(depot.itemMenu, 0);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Đặt hàng
        InGame.waitForRequest("GANGWAREHOUSE_SORT_REQ");
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Hủy bỏ = take out
        waitForBag("the stone back", "Đá nâng cấp", true);
    }

    @Test
    public void guildDepotJournalShowsItsPagesWithTheFirstLineReadable() throws Exception {
        DepotWindow depot = openGuildDepot();
        for (int i = 0; i < 6 && (!(depot.getFocus() instanceof ItemGrid) || depot.getFocus() == depot.itemMenu); i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        select((ItemGrid) depot.getFocus(), slotOf("Bình máu"));
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Trong: a line in the journal
        waitForBag("the potions stored", "Bình máu", false);
        for (int i = 0; i < 6 && depot.getFocus() != depot.itemMenu; i++) {
            MidletRun.key(MidletRun.UP);
        }
        // Finds the potion in the first guild tab's items (getStatsPool()[0]) and selects it in
        // the depot list.
        select(depot.itemMenu, slotOf(App.getInstance().getPlayer().getStatsPool()[0].getItems(), "Bình máu", 0));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        // Four DOWNs reach the fifth entry, the journal.
        for (int i = 0; i < 4; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // Ghi
        InGame.waitForRequest("GANG_WARE_HOUSE_JOURNAL_REQ");
        MidletRun.waitFor("the journal", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && InGame.top(game).title.equals("Truy cập vào hồ sơ");
            }
        });
        Window journal = InGame.top(game);
        // The first record is the storing just done; pageCount is the record count divided by 5
        // and rounded up, so 12 records give (12 + 4) / 5 = 3 pages.
        assertTrue(depot.records[0].endsWith("gửi Bình máu"));
        assertEquals((depot.records.length + 4) / 5, depot.pageCount);
        // the focused record's highlight bar lies under its first line, whose white text shows
        Image shot = Image.createImage(journal.getWidth(), 20);
        Graphics g = shot.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, shot.getWidth(), shot.getHeight());
        // paint is looked up on ItemSelector and made accessible, so the test can call it directly
        // with its own Graphics.
        java.lang.reflect.Method paint = unnamed.ItemSelector.class.getDeclaredMethod("paint", Graphics.class, Window.class);
        paint.setAccessible(true);
        paint.invoke(journal.getFocus(), g, journal);
        int[] rgb = new int[shot.getWidth() * shot.getHeight()];
        shot.getRGB(rgb, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        boolean white = false;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops the alpha byte, so only the colour is compared.
            white |= (rgb[i] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue(white);
        // RIGHT_SOFT leaves the journal and returns to the depot.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertSame(depot, InGame.top(game));
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Hủy bỏ = take out
        waitForBag("the potions back", "Bình máu", true);
    }

    @Test
    public void guildDepotFireBeyondAShorterTabRaisesNoError() throws Exception {
        // The first tab holds three items and the second only the ore.
        InGame.receive(guildDepot(new long[]{POTION, SWORD, GEM}, new long[]{ORE}));
        DepotWindow depot = (DepotWindow) InGame.top(game);
        for (int i = 0; i < 6 && depot.getFocus() != depot.itemMenu; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        // Selects index 2 on the first tab, a position the second tab's single item does not
        // reach.
        select(depot.itemMenu, 2); // the gem
        MidletRun.key(MidletRun.UP); // the tabs
        MidletRun.key(RIGHT); // Kho II, one item
        MidletRun.key(MidletRun.DOWN);
        // After the tab switch, DOWN puts focus on the item list, the case the test's name
        // describes.
        assertSame(depot.itemMenu, depot.getFocus());
        // Drains the older log text, so that only what this FIRE causes is read afterwards.
        unnamed.Clock.drainLog();
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        // The half-second pause lets any error report reach the log before it is checked.
        Thread.sleep(500);
        assertFalse("a bug report mailed to the GM", requested("MAIL_SEND_REQ"));
        String errors = unnamed.Clock.drainLog(); // an error the client has not reported yet
        assertTrue(errors, errors == null || errors.indexOf("ArrayIndexOutOfBounds") < 0);
        assertSame(depot, InGame.top(game));
    }

    @Test
    public void guildDepotJournalOpenedAgainAsksForThePageItWasOn() throws Exception {
        InGame.receive(guildDepot(new long[]{POTION}, new long[0]));
        // Opens the journal straight from the depot's soft menu (LEFT_SOFT, two DOWNs, FIRE) and
        // captures its first request.
        sent(MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ, MidletRun.LEFT_SOFT, MidletRun.DOWN, MidletRun.DOWN, MidletRun.FIRE); // Ghi
        // The reply announces 12 records and sends the five on the first page.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_WARE_HOUSE_JOURNAL_RES, 0).i(12).strs(new String[]{"1", "2", "3", "4", "5"}));
        // RIGHT pages forward, which takes another journal request.
        sent(MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ, RIGHT); // the second page
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the depot
        DepotWindow depot = (DepotWindow) InGame.top(game);
        for (int i = 0; i < 6 && depot.getFocus() != depot.itemMenu; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // the potion's menu
        MessageDecoder.In again = sent(MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ, MidletRun.DOWN, MidletRun.DOWN, MidletRun.DOWN, MidletRun.DOWN, MidletRun.FIRE); // Ghi
        assertEquals(0, again.b()); // the first tab
        assertEquals(5, again.i()); // from the second page's first line
        assertSame(depot, InGame.top(game));
        // The soft-menu route must also remember the page; the tab field is read past to reach the
        // line.
        again = sent(MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ, MidletRun.LEFT_SOFT, MidletRun.DOWN, MidletRun.DOWN, MidletRun.FIRE); // Ghi
        again.b();
        assertEquals(5, again.i());
    }

    // ---- trade ----

    @Test
    public void tradeRequestAcceptedOpensTheDealAndItsActionsSend() throws Exception {
        // The bag holds the sword, so the trade has a bag item to offer.
        InGame.receive(knapsack(new long[]{SWORD, -1}, new short[]{1, 0}));
        // Puts player 77 around the hero; a deal naming an id that is not around is cancelled, as
        // dealWithAPlayerNoLongerAroundIsCancelled checks.
        addPlayer(77, "Bạn");
        InGame.receive(new PacketBuilder.Out(MessageTypes.CREATE_DEAL_REQ, 0).i(77));
        Window ask = InGame.top(game);
        assertTrue(ask instanceof AlertDialog);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // Oke
        InGame.waitForRequest("CREATE_DEAL_REQ");
        // Accepting sends the request and leaves no window open until the server confirms the
        // deal.
        assertNull(InGame.top(game));
        InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_CREATED_REQ, 0).i(77));
        Window deal = InGame.top(game);
        assertEquals("Các bài viết giải quyết", deal.title);
        // A deal update; the asserts read the other side's first item as the potion, the points as
        // 50 and bag slot 0 as locked.
        InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_UPDATE_REQ, 0).longs(new long[]{-1, -1}).ints(new int[]{0, 0}).i(0)
                .ints(new int[]{0, -1}).z(false).longs(new long[]{POTION, -1}).ints(new int[]{2, 0}).i(50).z(true));
        ArticleDealPanel panel = (ArticleDealPanel) MidletRun.field(game, PlayingModule.class, "tradeSession");
        assertEquals(POTION, panel.rightList.getItems()[0].timestamp);
        assertEquals(50, panel.points);
        assertTrue(App.getInstance().getPlayer().getStatsMain().getItems()[0].dirty); // the offered bag slot is locked
        // The deal-finished message closes the window, unlocks the bag slot and ends the session.
        InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_MAKED_REQ, 0));
        assertNull(InGame.top(game));
        assertFalse(App.getInstance().getPlayer().getStatsMain().getItems()[0].dirty);
        assertNull(MidletRun.field(game, PlayingModule.class, "tradeSession"));
    }

    @Test
    public void tradeAddsABagItemLocksSetsMoneyAndCancels() throws Exception {
        InGame.receive(knapsack(new long[]{SWORD, -1}, new short[]{1, 0}));
        addPlayer(78, "Bạn hai");
        InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_CREATED_REQ, 0).i(78));
        Window deal = InGame.top(game);
        ArticleDealPanel panel = (ArticleDealPanel) MidletRun.field(game, PlayingModule.class, "tradeSession");
        // bottomButtons is the bag grid within the trade panel.
        Object bag = MidletRun.field(panel, ArticleDealPanel.class, "bottomButtons");
        // the two offer lists above the lock button, the bag below it and inside the screen
        unnamed.Component offers = (unnamed.Component) MidletRun.field(panel, ArticleDealPanel.class, "leftButtons");
        unnamed.Component theirs = (unnamed.Component) MidletRun.field(panel, ArticleDealPanel.class, "rightButtons");
        unnamed.Component lockButton = (unnamed.Component) MidletRun.field(panel, ArticleDealPanel.class, "statusButton");
        assertTrue(bottom(offers) <= lockButton.getY() && bottom(theirs) <= lockButton.getY());
        assertTrue(offers.getX() + offers.getWidth() <= theirs.getX() && theirs.getX() + theirs.getWidth() <= deal.getWidth());
        assertTrue(bottom((unnamed.Component) bag) <= deal.getHeight() && ((unnamed.Component) bag).getY() > bottom(lockButton));
        // Up to 16 DOWN presses walk through the empty offer cells until the bag grid has focus.
        for (int i = 0; i < 16 && deal.getFocus() != bag; i++) {
            MidletRun.key(MidletRun.DOWN); // through the offer list's empty cells
        }
        assertSame(bag, deal.getFocus());
        assertTrue(((unnamed.Component) bag).getWidth() >= 19); // at least one cell of the bag shows
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        // Picks the sword in bag slot 0 and takes the menu's first entry; the request carries slot
        // 0, the sword's id and 1.
        MessageDecoder.In add = sent(MessageTypes.DEAL_ADD_ARTICLE_REQ, MidletRun.FIRE); // Để kinh doanh lĩnh vực
        assertEquals(0, add.i()); // bag slot
        assertEquals(SWORD, add.l());
        assertEquals(1, add.i());
        Object lock = MidletRun.field(panel, ArticleDealPanel.class, "statusButton");
        // Up to 16 UP presses lead back to the lock button.
        for (int i = 0; i < 16 && deal.getFocus() != lock; i++) {
            MidletRun.key(MidletRun.UP);
        }
        assertSame(lock, deal.getFocus());
        MidletRun.key(MidletRun.FIRE);
        InGame.waitForRequest("DEAL_LOCK_REQ");
        unnamed.ActionItem money = (unnamed.ActionItem) MidletRun.field(panel, ArticleDealPanel.class, "amountField");
        money.setText("20"); // as the native text box leaves it
        // Calls handleEvent with the edited field directly, which sends the money request.
        panel.handleEvent(money);
        InGame.waitForRequest("DEAL_SET_MONEY_REQ");
        // RIGHT_SOFT asks to cancel; the window closes only when the server's cancel comes back.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.waitForRequest("DEAL_CANCEL_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_CANCEL_REQ, 0));
        assertNull(InGame.top(game));
    }

    @Test
    public void dealWithAPlayerNoLongerAroundIsCancelled() throws Exception {
        InGame.clearRequests();
        // 4242 was never added around the hero, so the client cancels the deal by itself and opens
        // no window.
        InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_CREATED_REQ, 0).i(4242));
        InGame.waitForRequest("DEAL_CANCEL_REQ");
        assertNull(InGame.top(game));
    }

    // ---- loot ----

    @Test
    public void pickupTakeAllSendsTheGoldTheSingleItemAndTheRestThenCloses() throws Exception {
        // Loot 300 offers gold and two items, 701 and 702.
        openLoot(300);
        Window pickup = InGame.top(game);
        assertTrue(pickup instanceof ItemPickupWindow);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // Nhận
        // Taking everything sends the gold, one item and then the rest, each as its own request,
        // and closes the window.
        InGame.waitForRequest("PICKUP_MONEY_REQ");
        InGame.waitForRequest("PICKUP_ARTICLE_REQ");
        InGame.waitForRequest("PICKUP_ARTICLES_REQ");
        assertNull(InGame.top(game));
    }

    @Test
    public void pickupOfOneRowTakesOnlyThatRow() throws Exception {
        openLoot(301);
        Window pickup = InGame.top(game);
        MidletRun.key(MidletRun.DOWN); // to the list, on the gold row
        assertEquals(301, sent(MessageTypes.PICKUP_MONEY_REQ, MidletRun.FIRE).i()); // the loot's id
        assertSame(pickup, InGame.top(game));
        // With the gold row gone, FIRE on the first row sends loot 301 and item 701.
        MessageDecoder.In one = sent(MessageTypes.PICKUP_ARTICLE_REQ, MidletRun.FIRE); // now the first item
        assertEquals(301, one.i());
        assertEquals(701, one.l());
        assertSame(pickup, InGame.top(game));
        // getItems takes the window itself; the list is left with one row, Vòng.
        Object[] rows = ((ItemPickupWindow) pickup).getItems(pickup);
        assertEquals(1, rows.length); // the picked row has left the list
        assertEquals("Vòng", ((ItemPickupWindow) pickup).getLabel(rows[0]));
    }

    @Test
    public void pickupTakeAllGoesPastTheLeadersItemAndAnUnpickableOne() throws Exception {
        addLoot(302);
        // A loot of three items whose category values are 2, 3 and 0; only the last one can be
        // taken freely.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.QUERY_FLOPAVAILABLE_RES, 0).i(302).i(0).h(3);
        item(o, 703, "Nhẫn", false, 2); // the team leader's to assign
        item(o, 704, "Khóa", false, 3); // not to be picked up
        item(o, 705, "Vòng", false, 0);
        InGame.receive(o);
        // Taking everything first shows an alert for the refusal; its button sends the rest.
        MidletRun.key(MidletRun.FIRE); // Nhận: the refusal's dialog
        assertTrue(InGame.top(game) instanceof AlertDialog);
        // The rest request names loot 302, then 1, then only item 705, skipping the two items the
        // hero cannot take.
        MessageDecoder.In rest = sent(MessageTypes.PICKUP_ARTICLES_REQ, MidletRun.FIRE); // its button
        assertEquals(302, rest.i());
        assertEquals(1, rest.n());
        assertEquals(705, rest.l());
        assertNull(InGame.top(game));
    }

    // ---- helpers ----

    private static int bottom(unnamed.Component c) {
        // The bottom edge: y plus height, the first row below the component.
        return c.getY() + c.getHeight();
    }

    /**
     * Returns the first child of the given class, or null when there is none.
     */
    private static unnamed.Component child(Window w, Class type) {
        for (int i = 0; i < w.getChildCount(); i++) {
            if (type.isInstance(w.getChild(i))) {
                return w.getChild(i);
            }
        }
        return null;
    }

    /** Presses the keys and returns what the client sent in the request of that type. */
    private static MessageDecoder.In sent(int type, final int... keys) throws Exception {
        // Hands the presses to SentRequests.capture as an action, and returns the request of the
        // given type that the capture yields.
        return SentRequests.capture(type, new SentRequests.Action() {
            public void run() throws Exception {
                for (int i = 0; i < keys.length; i++) {
                    MidletRun.key(keys[i]);
                }
            }
        });
    }

    /** Whether the stand-in has received this request since InGame.clearRequests. */
    private static boolean requested(String name) throws Exception {
        // The trailing space keeps a name from matching a longer name it starts, e.g. "<-
        // PICKUP_ARTICLE_REQ " is not found in "<- PICKUP_ARTICLES_REQ ". The buffer is read while
        // its lock is held.
        StringBuffer log = (StringBuffer) MidletRun.field(null, InGame.class, "log");
        synchronized (log) {
            return log.toString().indexOf("<- " + name + " ") >= 0;
        }
    }

    /** Has the client ask the stand-in for the hero's bag (as on entering the map), in place of the bags other tests gave it. */
    private static void realBag() throws Exception {
        // Clears the log first, so waitForRequest finds this query and not an earlier one.
        InGame.clearRequests();
        PlayingModule.getCanvas(game).send(PacketBuilder.queryKnapsack(), false);
        InGame.waitForRequest("QUERY_KNAPSACK_REQ");
        // A short pause and a settle let the server's bag reply be applied before the caller
        // presses keys.
        Thread.sleep(300);
        MidletRun.settle();
    }

    private static void openRealBag() throws Exception {
        // Closes menus first, so LEFT_SOFT opens the main menu from the map; its second entry is
        // the bag.
        InGame.closeMenus(game);
        realBag();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Túi đựng đồ
    }

    /** The main menu's Shop cửa hàng, Mua hàng, then the stand-in's first shop. */
    private static void openRealShop() throws Exception {
        realBag();
        // LEFT_SOFT then FIRE takes the main menu's first entry; the second entry of that list
        // opens the shop list.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key(MidletRun.FIRE); // Shop cửa hàng
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Mua hàng
        MidletRun.waitFor("the shops", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof unnamed.NpcWindow;
            }
        });
        // the shops' three rows, whole, in a window inside the screen
        Window shops = InGame.top(game);
        // All three shop rows must fit in the option list, and the window must fit within the
        // canvas height.
        assertTrue(((unnamed.Component) MidletRun.field(shops, unnamed.NpcWindow.class, "optionList")).getHeight() >= 3 * unnamed.Fonts.rowHeight);
        assertTrue(shops.getY() >= 0 && shops.getY() + shops.getHeight() <= PlayingModule.getCanvas(game).getHeight());
        MidletRun.key(MidletRun.FIRE); // Tạp hóa
        MidletRun.waitFor("the shop", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof ShopWindow;
            }
        });
    }

    /** Fire on the nearest unit, the stand-in's village elder, until its window opens. */
    private static void openNpc() throws Exception {
        // Polls up to 30 times at 100 ms, pressing FIRE at i = 0, 10 and 20: at most about three
        // seconds and three presses.
        for (int i = 0; i < 30 && !(InGame.top(game) instanceof unnamed.NpcWindow); i++) {
            if (i % 10 == 0) {
                MidletRun.key(MidletRun.FIRE);
            }
            Thread.sleep(100);
        }
        assertTrue(InGame.top(game) instanceof unnamed.NpcWindow);
    }

    /** Makes the hero a guild if it has none (the social menu's Tạo Bang), then picks the guild's depot at the elder's. */
    private static DepotWindow openGuildDepot() throws Exception {
        realBag();
        // A null or empty guild name means the hero has no guild, so one is created first.
        if (App.getInstance().getPlayer().getGuildName() == null || App.getInstance().getPlayer().getGuildName().length() == 0) {
            MidletRun.key(MidletRun.LEFT_SOFT);
            MidletRun.key('8'); // Quan hệ xã hội
            MidletRun.key('3'); // Tạo Bang
            ((unnamed.TextInputField) InGame.top(game).getFocus()).setText("Kho Bang");
            MidletRun.key(MidletRun.LEFT_SOFT);
            Thread.sleep(300);
            MidletRun.settle();
            MidletRun.key(MidletRun.FIRE); // Xác định
            MidletRun.waitFor("the guild", 5000, new MidletRun.Condition() {
                public boolean holds() {
                    return "Kho Bang".equals(App.getInstance().getPlayer().getGuildName());
                }
            });
            // Up to four presses close whatever is still open: FIRE on alerts, RIGHT_SOFT on other
            // windows.
            for (int i = 0; i < 4 && InGame.top(game) != null; i++) {
                MidletRun.key(InGame.top(game) instanceof AlertDialog ? MidletRun.FIRE : MidletRun.RIGHT_SOFT);
            }
        }
        openNpc();
        // Four DOWNs reach the depot entry; for a guild member it asks which depot, and RIGHT then
        // FIRE picks the guild's depot.
        for (int i = 0; i < 4; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE); // Kho
        MidletRun.waitFor("which depot", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog;
            }
        });
        MidletRun.key(RIGHT);
        MidletRun.key(MidletRun.FIRE); // Bang Kho
        MidletRun.waitFor("the guild depot", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof DepotWindow;
            }
        });
        return (DepotWindow) InGame.top(game);
    }

    private static TimerState[] bag() {
        // The hero's main bag, one TimerState per slot, with id -1 for an empty slot.
        return App.getInstance().getPlayer().getStatsMain().getItems();
    }

    /** The slot of the n-th stack of an article of this name, or -1. */
    private static int slotOf(TimerState[] slots, String name, int n) {
        // n counts down only on matching stacks, because && stops before n-- on any mismatch; so n
        // = 1 skips the first stack of the name and returns the second. An empty slot (id -1) and
        // an id the registry does not know are both skipped.
        for (int i = 0; i < slots.length; i++) {
            Item item = Registry.instance.lookup(slots[i].timestamp);
            if (slots[i].timestamp != -1 && item != null && item.getName().equals(name) && n-- == 0) {
                return i;
            }
        }
        return -1;
    }

    private static int slotOf(String name, int n) {
        return slotOf(bag(), name, n);
    }

    private static int slotOf(String name) {
        return slotOf(name, 0);
    }

    /**
     * Counts the stacks of a name by asking for the n-th stack until none is found; two stacks
     * give slots for n = 0 and 1 and -1 for 2, so the result is 2.
     */
    private static int count(String name) {
        int n = 0;
        while (slotOf(name, n) >= 0) {
            n++;
        }
        return n;
    }

    private static void waitForBag(String what, final String name, final boolean in) throws Exception {
        MidletRun.waitFor(what, 5000, new MidletRun.Condition() {
            public boolean holds() {
                // >= binds tighter than ==, so this is (slotOf(name) >= 0) == in, which becomes
                // true once the item's presence matches in.
                return slotOf(name) >= 0 == in;
            }
        });
    }

    /** Moves a grid's selection to the slot with the arrow keys. */
    private static void select(ItemGrid grid, int slot) throws Exception {
        // A slot of -1 would send the second loop left without end, so a missing item fails here
        // instead.
        assertTrue(slot >= 0);
        // Each RIGHT or LEFT press is expected to move the selection by one slot.
        while (grid.getSelectedIndex() < slot) {
            MidletRun.key(RIGHT);
        }
        while (grid.getSelectedIndex() > slot) {
            MidletRun.key(LEFT);
        }
    }

    static void openBag(long[] ids, short[] counts) throws Exception {
        // Injects the bag, then opens it from the main menu's second entry.
        InGame.receive(knapsack(ids, counts));
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Túi đựng đồ
    }

    static PacketBuilder.Out knapsack(long[] ids, short[] counts) {
        // ids and counts are written as two arrays, one entry per slot in each.
        return new PacketBuilder.Out(MessageTypes.QUERY_KNAPSACK_RES, 0).longs(ids).shorts(counts).h(0);
    }

    private static PacketBuilder.Out shop() {
        // The Tạp hóa shop with two rows, the potion and then the sword, so row 0 is the potion.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.SHOP_GET_RES, 0).s("Tạp hóa").h(2);
        price(o, POTION);
        price(o, SWORD);
        return o;
    }

    /** A guild depot of these first two tabs (the third empty), as the server opens it. */
    private static PacketBuilder.Out guildDepot(long[] first, long[] second) {
        // The count arrays are zero-filled and sized to match each tab; the third tab is empty in
        // both.
        return new PacketBuilder.Out(MessageTypes.GANGWAREHOUSE_GET_RES, 0).longs(first).longs(second).longs(new long[0])
                .ints(new int[first.length]).ints(new int[second.length]).ints(new int[0]).l(0).i(1).i(1);
    }

    private static void price(PacketBuilder.Out o, long id) {
        // Every price row is the same except for the article id.
        o.l(id).s("").i(1).i(0).i(10).i(0).i(0).z(false).s("").s("").s("").z(true);
    }

    /** The potion (a usable stack) and the sword (wearable at any level, for every class). */
    static PacketBuilder.Out articles() {
        // Three plain articles first, then a group of one for the potion and a group of one for
        // the sword, each followed by its own extra fields after the common item part.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.QUERY_ARTICLE_RES, 0).h(3);
        item(o, GEM, "Ngọc", false, 1);
        item(o, STONE, "Đá khoan", false, 0);
        item(o, ORE, "Quặng", true, 0);
        o.h(1);
        item(o, POTION, "Bình máu", true, 0).s("Bình máu").z(true).i(0);
        o.h(1);
        item(o, SWORD, "Kiếm gỗ", false, 0).b(0).b(3).i(0).b(1).b(0).b(1).i(5);
        return o;
    }

    private static PacketBuilder.Out item(PacketBuilder.Out o, long id, String name, boolean stackable, int category) {
        // Writes the fields shared by all articles, with the id, name, category and stackable flag
        // in their places and the rest fixed.
        return o.l(id).s(name).i(1).b(0).b(category).z(false).z(stackable).i(0).b(0).i(3).b(0).b(0).b(0).b(1);
    }

    private static void openLoot(int id) throws Exception {
        addLoot(id);
        // The loot reply for this id, with two items, 701 and 702.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.QUERY_FLOPAVAILABLE_RES, 0).i(id).i(40).h(2);
        item(o, 701, "Nhẫn", false, 1);
        item(o, 702, "Vòng", false, 0);
        InGame.receive(o);
    }

    private static PacketBuilder.Out property(PacketBuilder.Out o, int index, int type, byte[] raw) {
        // Writes one unit property: the index, the type and the raw bytes, after fixed leading
        // fields.
        return o.b(0).i(0).b(index).b(type).bytes(raw);
    }

    private static void addPlayer(int id, String name) throws Exception {
        // Announces one player with this id on the current map, named through a property that
        // holds the UTF-8 name.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ, 0).h(1)
                .s(PlayingModule.getCurrentMapName(game)).bytes(new byte[0]).bytes(new byte[0]).i(id).h(48).h(48).h(1);
        property(o, 22, 5, name.getBytes("UTF-8"));
        InGame.receive(o.h(0).h(0).h(0).h(0).h(0).h(0).h(0));
    }

    private static void addLoot(int id) throws Exception {
        // Announces the loot unit with this id, given a name and a second property of one byte.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ, 0).h(0).h(1).i(id).h(48).h(48).h(2);
        property(o, 22, 5, "Rương".getBytes("UTF-8"));
        property(o, 34, 0, new byte[]{1});
        InGame.receive(o.h(0).h(0).h(0).h(0).h(0).h(0));
    }

    @After
    public void closeAll() throws Exception {
        // A deal left open would keep the trade panel alive, so the server's cancel is sent first.
        if (MidletRun.field(game, PlayingModule.class, "tradeSession") != null) {
            InGame.receive(new PacketBuilder.Out(MessageTypes.DEAL_CANCEL_REQ, 0)); // the server ends a deal
        }
        // Up to six presses close the remaining windows, FIRE for alerts and RIGHT_SOFT otherwise;
        // the assert then proves every window is gone before the next test.
        for (int i = 0; i < 6 && InGame.top(game) != null; i++) {
            MidletRun.key(InGame.top(game) instanceof AlertDialog ? MidletRun.FIRE : MidletRun.RIGHT_SOFT);
        }
        assertNull(InGame.top(game));
    }
}
