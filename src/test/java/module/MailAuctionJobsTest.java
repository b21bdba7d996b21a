/*
 * Drives the mail, auction, exchange and recharge windows of the running client through key
 * presses on the one game screen that start enters before any test. The first groups of tests feed
 * hand-built server messages through InGame.receive and read what the client sends with
 * SentRequests.capture. The tests after them let the local GameServerStandIn answer, and wait on
 * its request log, the player's gold and notices. A test clears the request log before the step it
 * waits on, since waitForRequest searches everything logged since the last clearRequests. closeAll
 * runs after each test so the next starts with no window open.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.AuctionWindow;
import unnamed.Box;
import unnamed.Component;
import unnamed.ExchangeScreen;
import unnamed.ImplicitChoice;
import unnamed.KnapsackWindow;
import unnamed.MailEditWindow;
import unnamed.MailListWindow;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.RechargeWindow;
import unnamed.TextInputField;
import unnamed.TextWidget;
import unnamed.Window;
import unnamed.Window2;

/** Mail, auction, exchange and recharge: the windows of the menu and of the NPC functions. */
public class MailAuctionJobsTest {
    /**
     * The only game screen every test acts on, set once before any test runs, so state left by one
     * test carries into the next unless closeAll or a test clears it.
     */
    private static PlayingModule game;

    /**
     * Entering registers, makes a character and waits up to a minute for the map, so it is done
     * once for the class rather than for each test.
     */
    @BeforeClass
    public static void start() throws Exception {
        game = InGame.enter();
    }

    @After
    public void closeAll() throws Exception {
        // Bounded at 20 rounds so a window that will not close fails the assertion below instead
        // of looping; each round closes one layer, alerts with FIRE and other windows with the
        // right soft key.
        for (int i = 0; i < 20 && InGame.top(game) != null; i++) {
            if (InGame.top(game) instanceof AlertDialog) {
                MidletRun.key(MidletRun.FIRE);
                Thread.sleep(200); // a plain alert closes by itself
            } else {
                MidletRun.key(MidletRun.RIGHT_SOFT);
            }
        }
        // A window still open here fails this test rather than the next one, whose key presses
        // would otherwise land in the wrong window.
        assertNull(InGame.top(game));
    }

    // ---- mail ---------------------------------------------------------------------------------

    @Test
    public void mailMenuRequestsTheListAndShowsIt() throws Exception {
        // The right soft key opens the quick menu, where '5' is the mail entry that openMailList
        // also uses.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_LIST_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key('5');
            }
        });
        // The first two i() values are 0 and 20; paging onwards in mailListPagesOnwards sends 1
        // first, so the first value follows the page asked for.
        assertEquals(0, sent.i());
        assertEquals(20, sent.i());
        // The list window is already on top before any answer; receiving mails() fills it.
        MailListWindow list = (MailListWindow) InGame.top(game);
        InGame.receive(mails());
        // mails() carries ids 501 and 502 and a page count of 3, so the viewer holds two items and
        // the hint reads 1/3; ListViewer's items field is private and read by reflection.
        assertEquals(2, ((Object[]) MidletRun.field(list.mailList, unnamed.ListViewer.class, "items")).length);
        assertEquals("Chào bạn", ((unnamed.MailItem) list.mailList.getEntries().firstElement()).title);
        assertEquals("1/3", ((TextWidget) MidletRun.field(list, Window2.class, "pageHint")).getText());
    }

    @Test
    public void mailListPagesOnwards() throws Exception {
        // From page 1 of 3 as openMailList leaves it, key -4 sends MAIL_LIST_REQ whose first i()
        // value is 1.
        openMailList();
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_LIST_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(-4);
            }
        });
        assertEquals(1, sent.i());
    }

    @Test
    public void mailListDoesNotPagePastTheLastPage() throws Exception {
        openMailList();
        // A one-mail answer whose trailing values make the hint read 3/3, so the window now shows
        // the last page.
        InGame.receive(new PacketBuilder.Out(MessageTypes.MAIL_LIST_RES, 0).longs(new long[]{503L}).bytes(new byte[]{1})
                .bytes(new byte[]{1}).strs(new String[]{"Lan"}).strs(new String[]{"Cuối"}).longs(new long[]{0L}).i(3).i(2)
                .ints(new int[]{0}));
        assertEquals("3/3", ((TextWidget) MidletRun.field(InGame.top(game), Window2.class, "pageHint")).getText());
        // Cleared so the log check below sees only what the key press sends; InGame.log is private
        // and read through reflection on the class.
        InGame.clearRequests();
        MidletRun.key(-4);
        // With no request expected there is nothing to wait for, so half a second is the time
        // allowed for one to appear before the log is checked.
        Thread.sleep(500);
        assertTrue(MidletRun.field(null, InGame.class, "log").toString().indexOf("<- MAIL_LIST_REQ") < 0);
    }

    @Test
    public void viewingAMailRequestsAndShowsIt() throws Exception {
        openMailList();
        // Only the second FIRE falls inside capture, so the request caught is the one that viewing
        // the mail sends, not anything the menu sends.
        MidletRun.key(MidletRun.FIRE); // the mail's menu
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_GET_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // Xem Mail
            }
        });
        // 501 is the id of the first mail in mails(), the entry selected when the list loads.
        assertEquals(501L, sent.l());
        MailEditWindow mail = (MailEditWindow) InGame.top(game);
        // The labels take their texts from MAIL_GET_RES, so they are checked only after mail() is
        // received.
        InGame.receive(mail());
        assertEquals("标题：Chào bạn", ((TextWidget) MidletRun.field(mail, MailEditWindow.class, "subjectLabel")).getText());
        assertEquals("来自：Lan", ((TextWidget) MidletRun.field(mail, MailEditWindow.class, "fromLabel")).getText());
    }

    @Test
    public void aMailWithSixAttachmentsShowsThemAllInItsOneRow() throws Exception {
        InGame.receive(ItemJobsTest.articles());
        openMailList();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Xem Mail
        MailEditWindow mail = (MailEditWindow) InGame.top(game);
        // Six attachment ids, POTION twice, with counts 1, 1, 1, 1, 1 and 2; all six cells must
        // fit in one row of attachList.
        InGame.receive(new PacketBuilder.Out(MessageTypes.MAIL_GET_RES, 0).b(0).s("Quà").s("Sáu món").i(501).s("Lan")
                .longs(new long[]{ItemJobsTest.POTION, ItemJobsTest.SWORD, ItemJobsTest.GEM, ItemJobsTest.STONE, ItemJobsTest.ORE, ItemJobsTest.POTION})
                .ints(new int[]{1, 1, 1, 1, 1, 2}).i(0).i(0).l(0L).l(0L).i(0));
        unnamed.ItemGrid attachments = (unnamed.ItemGrid) MidletRun.field(mail, MailEditWindow.class, "attachList");
        MidletRun.drawn();
        assertFalse("a cell wraps to a second row, out of sight", attachments.needsScrollBar());
        // assertOnScreen also requires the grid to lie inside the mail window and be at least 10
        // high.
        assertOnScreen(attachments, mail);
    }

    @Test
    public void deletingAMailAsksThenSendsAndRefreshesTheList() throws Exception {
        openMailList();
        MidletRun.key(MidletRun.FIRE);
        // Key '4' in the mail's menu opens a confirmation AlertDialog; key -4 moves to the
        // confirming choice and the FIRE inside capture sends the delete.
        MidletRun.key('4'); // Thùng rác
        AlertDialog confirm = (AlertDialog) InGame.top(game);
        assertTrue(confirm.getMessage().startsWith("Bạn có chắc chắn để xóa"));
        MidletRun.key(-4); // Oke
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_DELETE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
            }
        });
        assertEquals(501L, sent.l());
        MailListWindow list = (MailListWindow) InGame.top(game);
        // Mail 501 leaves the list as soon as the delete is sent, before any answer, so 502 is now
        // first.
        assertEquals(502L, ((unnamed.MailItem) list.mailList.getEntries().firstElement()).id);
        InGame.clearRequests();
        // An empty text in MAIL_DELETE_RES makes the client ask for the list again; the log was
        // cleared just before, so the wait sees only that new request.
        InGame.receive(new PacketBuilder.Out(MessageTypes.MAIL_DELETE_RES, 0).s(""));
        InGame.waitForRequest("MAIL_LIST_REQ");
    }

    @Test
    public void deletingTheOpenMailClosesItAndDropsItFromTheList() throws Exception {
        openMail();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('4'); // 删除邮件: asks, "yes" focused
        assertTrue(InGame.top(game) instanceof AlertDialog);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_DELETE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
            }
        });
        assertEquals(501L, sent.l());
        // The open mail window is gone, and currentDialog, the bottom of the window stack that top
        // walks up from, is the list with 501 already removed.
        assertFalse(InGame.top(game) instanceof MailEditWindow);
        MailListWindow list = (MailListWindow) MidletRun.field(game, PlayingModule.class, "currentDialog");
        assertEquals(502L, ((unnamed.MailItem) list.mailList.getEntries().firstElement()).id);
    }

    @Test
    public void takingTheAttachmentsOfAMailSendsAndReloadsIt() throws Exception {
        openMail();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_GETOUT_ARTICLE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key('2'); // 提取附件
            }
        });
        assertEquals(501L, sent.l());
        InGame.clearRequests();
        // An empty text in MAIL_GETOUT_ARTICLE_RES counts as success: the client reloads both the
        // mail and the list, which the two waits check in turn.
        InGame.receive(new PacketBuilder.Out(MessageTypes.MAIL_GETOUT_ARTICLE_RES, 0).s(""));
        InGame.waitForRequest("MAIL_GET_REQ");
        InGame.waitForRequest("MAIL_LIST_REQ");
        // A non-empty text is instead shown as the AlertDialog's message.
        InGame.receive(new PacketBuilder.Out(MessageTypes.MAIL_GETOUT_ARTICLE_RES, 0).s("Túi đầy"));
        assertEquals("Túi đầy", ((AlertDialog) InGame.top(game)).getMessage());
    }

    @Test
    public void composingSendsTheMailWithMoney() throws Exception {
        openMailList();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('2'); // New Message: the edit form
        // The edit window is taken from the top before fillForm, which needs it to reach the
        // native form and its fields.
        final MailEditWindow edit = (MailEditWindow) InGame.top(game);
        fillForm(edit, "Hùng", "Tiền", "Gửi bạn ít vàng");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('4'); // 附加金钱
        Window amount = InGame.top(game);
        amount.layoutChildren(); // as its first paint does
        assertOnScreen(unnamed.UiHelper.dialogFrame, amount); // the whole amount shows, its first digit too
        // setText fills the amount without typing; FIRE then confirms, and coinsLabel on the mail
        // shows it.
        unnamed.UiHelper.dialogFrame.setText("250");
        MidletRun.key(MidletRun.FIRE); // Xác định
        assertEquals("附加金钱：250", ((TextWidget) MidletRun.field(edit, MailEditWindow.class, "coinsLabel")).getText());
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // 发送邮件: asks as money goes along
        // With money attached, sending first asks, and the question quotes the amount 250.
        assertTrue(((AlertDialog) InGame.top(game)).getMessage().indexOf("250") >= 0);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_SEND_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // 是
            }
        });
        assertEquals("Hùng", sent.s());
        assertEquals("Tiền", sent.s());
        assertEquals("Gửi bạn ít vàng", sent.s());
        // longs() and ints() are called and their results ignored to get past the attachment part
        // to the money value 250.
        sent.longs();
        sent.ints();
        assertEquals(250, sent.i());
        assertFalse(InGame.top(game) instanceof MailEditWindow); // the mail's menu of the list shows again
    }

    @Test
    public void composingSendsTheMailWithAnItemFromTheBag() throws Exception {
        InGame.receive(ItemJobsTest.articles());
        // The bag holds POTION in slot 0 and SWORD in slot 1, so one key -4 from the first cell
        // selects the sword and the request carries slot 1.
        InGame.receive(ItemJobsTest.knapsack(new long[]{ItemJobsTest.POTION, ItemJobsTest.SWORD}, new short[]{1, 1}));
        openMailList();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('2'); // New Message
        MailEditWindow edit = (MailEditWindow) InGame.top(game);
        fillForm(edit, "Hùng", "Kiếm", "Tặng bạn");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3'); // 附加道具: the bag
        assertTrue(InGame.top(game) instanceof KnapsackWindow);
        MidletRun.key(-4); // the sword
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 添加 (attach)
        // Attaching closes the bag and returns to the same edit window.
        assertSame(edit, InGame.top(game));
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_SEND_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key('1'); // 发送邮件
            }
        });
        assertEquals("Hùng", sent.s());
        sent.s();
        sent.s();
        assertEquals(1, sent.ints()[0]); // bag slot of the sword
        assertEquals(1, sent.ints()[0]); // one of it
        assertEquals(0, sent.i()); // no money
    }

    @Test
    public void replyingAddressesTheSender() throws Exception {
        openMail();
        MailEditWindow mail = (MailEditWindow) InGame.top(game);
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3'); // 回复邮件
        // Replying switches the display to the native Form at once, with recipientField prefilled
        // from the sender of mail().
        assertTrue(GameControl.instance.getDisplay().getCurrent() instanceof Form);
        assertEquals("Lan", ((javax.microedition.lcdui.TextField) MidletRun.field(mail, MailEditWindow.class, "recipientField")).getString());
        // fillForm then confirms the form with the subject and text given here.
        fillForm(mail, "Lan", "Re: Chào bạn", "Ừ, hẹn gặp");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MAIL_SEND_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key('1'); // 发送邮件
            }
        });
        assertEquals("Lan", sent.s());
        assertEquals("Re: Chào bạn", sent.s());
    }

    /** Types into the native edit form and confirms it. */
    private static void fillForm(MailEditWindow edit, String to, String subject, String text) throws Exception {
        // The form is a native LCDUI screen, not a window of the game canvas, so its fields are
        // set directly and okCommand is handed to commandAction as the device would on that
        // command.
        final Form form = (Form) MidletRun.field(edit, MailEditWindow.class, "editForm");
        MidletRun.waitFor("the edit form", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == form;
            }
        });
        ((javax.microedition.lcdui.TextField) MidletRun.field(edit, MailEditWindow.class, "recipientField")).setString(to);
        ((javax.microedition.lcdui.TextField) MidletRun.field(edit, MailEditWindow.class, "subjectField")).setString(subject);
        ((javax.microedition.lcdui.TextField) MidletRun.field(edit, MailEditWindow.class, "contentField")).setString(text);
        edit.commandAction((javax.microedition.lcdui.Command) MidletRun.field(edit, MailEditWindow.class, "okCommand"), form);
        // Waiting for the display to leave the form makes sure the command was handled before the
        // next key press goes to the canvas.
        MidletRun.waitFor("the game screen", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() != form;
            }
        });
        // The extra 200 ms gives the canvas time after it becomes current again before keys are
        // sent.
        Thread.sleep(200);
    }

    // ---- auction ------------------------------------------------------------------------------

    @Test
    public void auctionFromTheNpcLoadsTypesAndShowsTheFirstPage() throws Exception {
        // categoryIds is static and outlives each test; clearing it makes the window ask for the
        // types again, which the wait for AUCTION_TYPE_GET_REQ depends on.
        AuctionWindow.categoryIds = null;
        InGame.clearRequests();
        openNpcFunction(3);
        InGame.waitForRequest("AUCTION_TYPE_GET_REQ");
        // The window also asks for its first page; answered waits for that request and lets the
        // client handle the answer.
        answered("AUCTION_LIST_REQ");
        AuctionWindow auction = (AuctionWindow) InGame.top(game);
        InGame.receive(auctionTypes());
        assertEquals("Vũ khí", AuctionWindow.categoryNames[0]);
        // The first category's subcategory string is "4,5", so its second subcategory id is 5.
        assertEquals(5, AuctionWindow.subcategoryIds[0][1]);
        InGame.receive(auctions(""));
        assertEquals(2, ((unnamed.SelectionList) MidletRun.field(auction, AuctionWindow.class, "resultList")).getItemCount());
        // auctions() carries two entries and page values that make the hint read 1/2.
        assertEquals("1/2", ((TextWidget) MidletRun.field(auction, Window2.class, "pageHint")).getText());
    }

    @Test
    public void auctionSearchSendsTheChosenCategory() throws Exception {
        openAuction("");
        MidletRun.key(MidletRun.LEFT_SOFT);
        // choose looks the label up in the menu on top and fails, listing the entries, when it is
        // missing.
        choose("Đấu giá Tìm kiếm");
        Window search = InGame.top(game);
        assertEquals("Đấu giá Tìm kiếm", search.title);
        // Key -4 moves to the first category, whose id in auctionTypes() is 3; the left soft key
        // inside capture sends the search with 3 as its first i() value.
        MidletRun.key(-4); // the category row: from "Tất cả" round to the first category
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.AUCTION_LIST_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        assertEquals(3, sent.i()); // Vũ khí
        InGame.receive(auctions(""));
        // Receiving the results returns to the auction window itself.
        assertTrue(InGame.top(game) instanceof AuctionWindow);
    }

    @Test
    public void auctionBidSendsTheOfferedPrice() throws Exception {
        openAuction("");
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Trả giá");
        assertEquals("Bán đấu giá các mục", InGame.top(game).title);
        ((TextInputField) MidletRun.field(InGame.top(game).getParent(), AuctionWindow.class, "bidField")).setText("150");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.AUCTION_BID_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        // 71 is the first auction in auctions(), selected when the page loads; the offer 150
        // follows it.
        assertEquals(71L, sent.l());
        assertEquals(150, sent.i());
        // The hint response built here is shown as the success text asserted next.
        InGame.receive(new PacketBuilder.Out(MessageTypes.AUCTION_HINT_RES, 0).b(2).s(""));
        assertEquals("Bạn đang đấu thầu thành công!", ((AlertDialog) InGame.top(game)).getMessage());
    }

    @Test
    public void auctionBuyOutSendsTheBuyOutPrice() throws Exception {
        openAuction("");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.AUCTION_BID_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                choose("Buy It Now");
            }
        });
        // Buying out sends the same AUCTION_BID_REQ as a bid, with the buy-out price 900 of
        // auction 71 in place of an offer.
        assertEquals(71L, sent.l());
        assertEquals(900, sent.i());
    }

    @Test
    public void auctionSellsAnItemFromTheBag() throws Exception {
        // The sword is the only item in the bag, so the sell request carries slot 0.
        InGame.receive(ItemJobsTest.knapsack(new long[]{ItemJobsTest.SWORD}, new short[]{1}));
        openAuction("");
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Đấu giá");
        assertTrue(InGame.top(game) instanceof KnapsackWindow);
        MidletRun.key(MidletRun.FIRE); // the sword's menu
        MidletRun.key(MidletRun.FIRE); // its first entry: put up for auction
        assertEquals("Đấu giá", InGame.top(game).title);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.AUCTION_SELL_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        assertEquals(0, sent.i()); // bag slot
        assertEquals((int) ItemJobsTest.SWORD, sent.i());
        assertEquals(1, sent.i()); // count
        // Selling returns to the auction window.
        assertTrue(InGame.top(game) instanceof AuctionWindow);
    }

    @Test
    public void auctionRecallsTheOwnAuction() throws Exception {
        // The first auction is listed with the player's own name as seller, and the menu then
        // offers recalling it; choose fails if the entry is absent.
        openAuction(App.getInstance().getPlayer().getName());
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.AUCTION_CANCEL_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                choose("Thu hồi đấu giá");
            }
        });
        assertEquals(71L, sent.l());
    }

    @Test
    public void myAuctionsListsTheBidsOfThePlayer() throws Exception {
        openAuction("");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.AUCTION_LIST_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                choose("Đấu giá của tôi");
            }
        });
        // The first six i() values are skipped; the seventh is the bidder and must be the player's
        // id.
        for (int i = 0; i < 6; i++) {
            sent.i();
        }
        assertEquals(App.getInstance().getPlayer().getId(), sent.i()); // bidder
    }

    /** Opens the auction window from an NPC and fills it with the first page. */
    private static void openAuction(String seller) throws Exception {
        // auctionTypes() is received before the window opens so the static category arrays are
        // already filled; only the first page request is waited on.
        InGame.receive(ItemJobsTest.articles());
        InGame.receive(auctionTypes());
        InGame.clearRequests();
        openNpcFunction(3);
        answered("AUCTION_LIST_REQ");
        assertTrue(InGame.top(game) instanceof AuctionWindow);
        InGame.receive(auctions(seller));
    }

    private static PacketBuilder.Out auctionTypes() {
        // Two categories, ids 3 and 4, with names; the comma-separated strings that follow hold
        // each category's subcategory ids and names, such as "4,5" for the first.
        return new PacketBuilder.Out(MessageTypes.AUCTION_TYPE_GET_RES, 0).ints(new int[]{3, 4}).strs(new String[]{"Vũ khí", "Thuốc"})
                .strs(new String[]{"4,5", ""}).strs(new String[]{"Kiếm,Đao", ""}).ints(new int[]{0}).strs(new String[]{"Trắng"})
                .ints(new int[]{0}).strs(new String[]{"Sắt"}).ints(new int[]{1}).strs(new String[]{"Thường"});
    }

    /** Auction 71 (the sword, price 100, buy-out 900) and 72, page 1 of 2. */
    private static PacketBuilder.Out auctions(String seller) {
        // The third ints list, {900, 0}, is the buy-out of 71 and 72; the seller argument goes to
        // auction 71 only, the second is always the same name.
        return new PacketBuilder.Out(MessageTypes.AUCTION_LIST_RES, 0).longs(new long[]{71L, 72L})
                .longs(new long[]{ItemJobsTest.SWORD, ItemJobsTest.POTION}).ints(new int[]{1, 3}).ints(new int[]{100, 20})
                .ints(new int[]{900, 0}).ints(new int[]{1, 1}).strs(new String[]{"Kiếm gỗ", "Bình máu"}).ints(new int[]{0, 0})
                .ints(new int[]{0, 0}).ints(new int[]{0, 0}).longs(new long[]{5L, 6L}).strs(new String[]{seller, "Hùng"})
                .i(5).i(0).i(2);
    }

    // ---- exchange -----------------------------------------------------------------------------

    @Test
    public void exchangeFromTheNpcShowsThePrices() throws Exception {
        ExchangeScreen exchange = openExchange();
        // Two buy levels and one sell level in openExchange's market answer make the three rows of
        // offerTable.
        assertEquals(3, ((unnamed.SelectionList) MidletRun.field(exchange, ExchangeScreen.class, "offerTable")).getItemCount());
        assertEquals("Tỷ lệ người bán:2%", exchange.label(null, 6));
    }

    @Test
    public void exchangeBuyOrderSendsPriceAndAmount() throws Exception {
        ExchangeScreen exchange = openExchange();
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Mua phôi");
        assertEquals("Mua phôi", InGame.top(game).title);
        assertEquals("11", ((TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "priceField")).getText()); // the best ask
        ((TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "amountField")).setText("5");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.EXCHANGE_PLACE_ORDER_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        // After b() 0 come the price 11 and amount 5, and placing the order leaves the exchange
        // screen on top.
        assertEquals(0, sent.b());
        assertEquals(11, sent.i());
        assertEquals(5, sent.i());
        assertSame(exchange, InGame.top(game));
    }

    @Test
    public void exchangeWithdrawSendsGoldAndPhoi() throws Exception {
        ExchangeScreen exchange = openExchange();
        // Key -4 moves to the account tab, where the menu offers withdrawal.
        MidletRun.key(-4); // the account tab
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Rút tiền");
        ((TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "priceField")).setText("700"); // gold
        ((TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "amountField")).setText("3"); // phôi
        InGame.clearRequests();
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.EXCHANGE_TAKE_MONEY_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        assertEquals(0, sent.b());
        // Only the gold 700 is checked in the request; the screen stays on top once it is sent.
        assertEquals(700, sent.i());
        assertSame(exchange, InGame.top(game));
        ((TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "priceField")).setText("");
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Rút tiền");
        ((TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "amountField")).setText("50"); // more than the 40 held
        MidletRun.key(MidletRun.LEFT_SOFT);
        assertTrue(((AlertDialog) InGame.top(game)).getMessage().indexOf("ít hơn phôi") >= 0);
    }

    @Test
    public void exchangeCancelsAnOwnOrder() throws Exception {
        ExchangeScreen exchange = openExchange();
        InGame.clearRequests();
        MidletRun.key(-4);
        MidletRun.key(-4); // the orders tab asks for its first page
        answered("EXCHANGE_QUERY_ORDER_REQ");
        // One order, id 88, on one page, so the table has one row and cancelling it sends 88.
        InGame.receive(new PacketBuilder.Out(MessageTypes.EXCHANGE_QUERY_ORDER_RES, 0).i(0).i(1).i(1).longs(new long[]{88L})
                .ints(new int[]{12}).ints(new int[]{4}).ints(new int[]{0}).bytes(new byte[]{0}).bytes(new byte[]{0})
                .strs(new String[]{"12:00"}));
        assertEquals(1, ((unnamed.SelectionList) MidletRun.field(exchange, ExchangeScreen.class, "offerTable")).getItemCount());
        final ExchangeScreen screen = exchange;
        // The order query puts a wait notice above the screen, and menu keys would reach the
        // notice until it closes.
        MidletRun.waitFor("the wait notice to close", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) == screen;
            }
        });
        MidletRun.key(MidletRun.LEFT_SOFT);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.EXCHANGE_CANCEL_ORDER_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                choose("Hủy đặt hàng");
            }
        });
        assertEquals(88L, sent.l());
    }

    /** Opens the exchange from an NPC with 40 phôi and 900 gold in the exchange account. */
    private static ExchangeScreen openExchange() throws Exception {
        InGame.clearRequests();
        // 9 is the NPC function number that opens the exchange.
        openNpcFunction(9);
        answered("EXCHANGE_QUERY_MARKET_REQ");
        ExchangeScreen exchange = (ExchangeScreen) InGame.top(game);
        // balances, then the seller ratio, the buy levels and the sell levels as (price, stock) pairs
        InGame.receive(new PacketBuilder.Out(MessageTypes.EXCHANGE_QUERY_MARKET_RES, 0).l(900L).l(40L).l(0L).l(0L).i(25)
                .longs(new long[]{10L, 6L, 9L, 2L}).longs(new long[]{11L, 3L}));
        return exchange;
    }

    // ---- recharge -----------------------------------------------------------------------------

    @Test
    public void cardTopUpSendsTheCardAndShowsTheResult() throws Exception {
        // Two card providers; the first, marked byte 1, offers "10000:20000", which gives the
        // entry 20000 chosen below, and the request's first b() is that provider's 1.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GET_CARD_CHARGE_INFO_RES, 0).strs(new String[]{"Viettel", "Mobi"})
                .bytes(new byte[]{1, 2}).strs(new String[]{"Thẻ Viettel", "Thẻ Mobi"}).strs(new String[]{"10000:20000", "50000"})
                .strs(new String[]{"", ""}));
        final RechargeWindow recharge = (RechargeWindow) InGame.top(game);
        assertEquals("Nạp tiền", recharge.title);
        MidletRun.key(MidletRun.FIRE); // Viettel: its amounts
        choose("20000");
        // Card number and password go into a native Form; the test waits for it to be current,
        // sets the fields and hands sendCommand to commandAction.
        final Form form = (Form) MidletRun.field(recharge, RechargeWindow.class, "cardForm");
        MidletRun.waitFor("the card form", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == form;
            }
        });
        ((javax.microedition.lcdui.TextField) MidletRun.field(recharge, RechargeWindow.class, "numberField")).setString("1234567");
        ((javax.microedition.lcdui.TextField) MidletRun.field(recharge, RechargeWindow.class, "passwordField")).setString("999");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CARD_SAVING_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                recharge.commandAction((javax.microedition.lcdui.Command) MidletRun.field(recharge, RechargeWindow.class, "sendCommand"), form);
            }
        });
        assertEquals(1, sent.b());
        assertEquals("20000", sent.s());
        assertEquals("1234567", sent.s());
        assertEquals("999", sent.s());
        // The text of CARD_SAVING_RES becomes the alert message.
        InGame.receive(new PacketBuilder.Out(MessageTypes.CARD_SAVING_RES, 0).b(1).s("Thẻ đã dùng"));
        assertEquals("Thẻ đã dùng", ((AlertDialog) InGame.top(game)).getMessage());
    }

    @Test
    public void smsTopUpTellsTheUserItFailedAndChargesNothing() throws Exception {
        // Choosing the one SMS offer ends in the failure alert over the recharge window, and no
        // SMS_CHARGE_REQ reaches the log, so nothing is charged.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GET_SMS_CHARGE_INFO_RES, 0).strs(new String[]{"Tin nhắn"})
                .strs(new String[]{"8755"}).ints(new int[]{1}).strs(new String[]{"1000000"}).strs(new String[]{"NAP"})
                .strs(new String[]{"Nạp qua tin nhắn"}).ints(new int[]{0}).i(1000000).i(1000000).i(1000000)
                .strs(new String[0]).strs(new String[0]));
        final RechargeWindow recharge = (RechargeWindow) InGame.top(game);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        choose("10000 đồng");
        MidletRun.waitFor("the failure notice", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog;
            }
        });
        assertEquals("Gửi không thành công!", ((AlertDialog) InGame.top(game)).getMessage());
        assertSame(recharge, InGame.top(game).getParent());
        assertTrue(MidletRun.field(null, InGame.class, "log").toString().indexOf("<- SMS_CHARGE_REQ") < 0);
    }

    @Test
    public void rechargeHistoryFromTheNpcShowsTheRecords() throws Exception {
        InGame.clearRequests();
        // 8 is the NPC function number that opens the recharge history.
        openNpcFunction(8);
        answered("SAVING_HISTORY_REQ");
        RechargeWindow history = (RechargeWindow) InGame.top(game);
        InGame.receive(new PacketBuilder.Out(MessageTypes.SAVING_HISTORY_RES, 0).strs(new String[]{"01/12 Viettel 20000"}).i(0).i(3));
        // The one record is followed by a line ...(3) built from the last value 3 of the answer.
        assertEquals("01/12 Viettel 20000\n...(3)", ((unnamed.InfoPanel) MidletRun.field(history, RechargeWindow.class, "infoPanel")).getText());
    }

    // ---- the jobs against the stand-in's own answers -----------------------------------------

    @Test
    public void standInMailsComeInPagesAndTheGreetingIsReadWithItsSenderOnTheScreen() throws Exception {
        String me = App.getInstance().getPlayer().getName();
        InGame.clearRequests();
        // Twenty mails to the player's own name join the greeting already waiting, so the list
        // needs more than one page of 20.
        for (int i = 0; i < 20; i++) { // with the game master's greeting, more than a page of 20
            GameControl.instance.send(PacketBuilder.buildArrayPacket(me, "Thư " + i, "Chào", new int[] {-1, -1, -1, -1, -1, -1},
                    new int[6], 0, 0), false);
        }
        MidletRun.waitFor("the 20 mails", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                // split gives one piece more than the separator occurs when text follows the last
                // match, so more than 20 pieces means all 20 sends were logged.
                return MidletRun.field(null, InGame.class, "log").toString().split("<- MAIL_SEND_REQ ").length > 20;
            }
        });
        // The sends do not wait for their answers; one sent notice is confirmed here and closeAll
        // clears anything else still open.
        notice("Thư đã gửi đến " + me);
        closeAll();
        MailListWindow list = openStandInMailList();
        TextWidget page = (TextWidget) MidletRun.field(list, Window2.class, "pageHint");
        // 21 mails exceed a page, so the hint starts with 1/ but is not 1/1.
        assertTrue(page.getText(), page.getText().startsWith("1/") && !page.getText().equals("1/1"));
        InGame.clearRequests();
        MidletRun.key(-4);
        answered("MAIL_LIST_REQ");
        assertTrue(page.getText(), page.getText().startsWith("2/"));
        // From the first entry, DOWN pressed one time fewer than the entries shown lands on the
        // last.
        for (int i = 1; i < mailsShown(list).length; i++) {
            MidletRun.key(MidletRun.DOWN); // the oldest mail, the greeting, is the last
        }
        final MailEditWindow mail = readSelectedMail("标题：Chào mừng");
        TextWidget from = (TextWidget) MidletRun.field(mail, MailEditWindow.class, "fromLabel");
        assertEquals("来自：GM01", from.getText());
        assertTrue(from.getWidth() > 0); // the sender and subject take the window's width, not none
        assertFalse(((Component) MidletRun.field(mail, MailEditWindow.class, "loadingLabel")).isEnabled()); // hidden
        assertFalse(((Component) MidletRun.field(mail, MailEditWindow.class, "attachLabel")).isEnabled());
    }

    @Test
    public void aMailWithMoneyAndAnItemLeavesTheBagAndTheReceiverTakesBothOut() throws Exception {
        String me = App.getInstance().getPlayer().getName();
        // The bag is synced so the sword sits where the key presses below expect it.
        syncBag();
        // Gold is read after the sync; sending 50 must drop it to gold - 50, and taking the
        // attachments out must bring it back to gold.
        long gold = App.getInstance().getPlayer().getGold();
        openStandInMailList();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('2'); // New Message
        fillForm((MailEditWindow) InGame.top(game), me, "Quà", "Tặng bạn");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3'); // 附加道具: the bag
        MidletRun.key(-4); // the sword
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 添加
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('4'); // 附加金钱
        unnamed.UiHelper.dialogFrame.setText("50");
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // 发送邮件: asks, as money goes along
        MidletRun.key(MidletRun.FIRE); // 是
        notice("Thư đã gửi đến " + me);
        waitGold(gold - 50);
        InGame.clearRequests();
        MidletRun.key('7'); // the list's menu: Làm mới danh sách
        answered("MAIL_LIST_REQ");
        final MailEditWindow mail = readSelectedMail("标题：Quà");
        assertEquals("附加金钱：50", ((TextWidget) MidletRun.field(mail, MailEditWindow.class, "coinsLabel")).getText());
        Component attachments = (Component) MidletRun.field(mail, MailEditWindow.class, "attachList");
        assertTrue(attachments.isEnabled() && attachments.getHeight() >= 18); // one row of cells shows the sword
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('2'); // 提取附件
        // Taking out the 50 restores the starting gold; once the mail reloads, attachList is
        // disabled.
        waitGold(gold);
        MidletRun.waitFor("the mail without attachments", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return !((Component) MidletRun.field(mail, MailEditWindow.class, "attachList")).isEnabled();
            }
        });
    }

    @Test
    public void aQuickAccessCharacterIsRepliedToFromTheList() throws Exception {
        String me = App.getInstance().getPlayer().getName(); // made by quick access
        openStandInMailList();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('2'); // New Message
        fillForm((MailEditWindow) InGame.top(game), me, "Hỏi", "Có đó không?");
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // 发送邮件
        notice("Thư đã gửi đến " + me);
        InGame.clearRequests();
        MidletRun.key('7'); // the list's menu: Làm mới danh sách
        answered("MAIL_LIST_REQ");
        // FIRE on the first entry and '3' open the reply form addressed to the sender, who is the
        // player.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('3'); // Trả lời Mail: the form, addressed to the sender
        MailEditWindow reply = (MailEditWindow) InGame.top(game);
        Form form = (Form) MidletRun.field(reply, MailEditWindow.class, "editForm");
        assertSame(form, GameControl.instance.getDisplay().getCurrent());
        assertEquals(me, ((javax.microedition.lcdui.TextField) MidletRun.field(reply, MailEditWindow.class, "recipientField")).getString());
        // backCommand is handed to commandAction directly to leave the native form.
        reply.commandAction((javax.microedition.lcdui.Command) MidletRun.field(reply, MailEditWindow.class, "backCommand"), form);
    }

    @Test
    public void deletingAMailAtTheStandInDropsItFromTheList() throws Exception {
        MailListWindow list = openStandInMailList();
        // The first mail's id is kept; after the delete and the list request that follows, no
        // entry shown may carry it.
        long id = ((unnamed.MailItem) list.mailList.getEntries().firstElement()).id;
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('4'); // Thùng rác (or Quay trở lại e-mail)
        MidletRun.key(-4); // Oke
        InGame.clearRequests();
        // FIRE confirms the delete; the answer makes the client ask for the list again, which
        // answered waits for.
        MidletRun.key(MidletRun.FIRE);
        answered("MAIL_LIST_REQ");
        for (int i = 0; i < mailsShown(list).length; i++) {
            assertTrue(((unnamed.MailItem) mailsShown(list)[i]).id != id);
        }
    }

    @Test
    public void quickMenu9WritesToTheGameMasterAndShowsThatTheMailWent() throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        // Quick menu '9' opens the edit window with GM01 already as recipient.
        MidletRun.key('9');
        MailEditWindow edit = (MailEditWindow) InGame.top(game);
        assertEquals("GM01", ((javax.microedition.lcdui.TextField) MidletRun.field(edit, MailEditWindow.class, "recipientField")).getString());
        fillForm(edit, "GM01", "Loi", "Xin giup do");
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // 发送邮件
        notice("Thư đã gửi đến GM01");
        // The server logs each mail to GM01 with subject and text, which proves the request
        // arrived intact.
        assertTrue(MidletRun.field(null, InGame.class, "log").toString().indexOf("mail to GM01: Loi: Xin giup do") >= 0);
    }

    @Test
    public void theMerchantsGoodsAreFoundByCategoryBoughtOutAndBidOn() throws Exception {
        long gold = App.getInstance().getPlayer().getGold();
        // categoryIds is cleared so the server's own categories load; its first is Bình máu.
        AuctionWindow.categoryIds = null;
        AuctionWindow auction = openStandInAuction();
        assertEquals("Bình máu", AuctionWindow.categoryNames[0]);
        unnamed.SelectionList results = (unnamed.SelectionList) MidletRun.field(auction, AuctionWindow.class, "resultList");
        Component bar = (Component) MidletRun.field(auction, AuctionWindow.class, "searchBar");
        assertTrue(bar.getY() >= results.getY() + results.getHeight()); // below the list, not over its rows
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Đấu giá Tìm kiếm");
        Window search = InGame.top(game);
        Component category = (Component) MidletRun.field(auction, AuctionWindow.class, "categoryCombo");
        assertTrue(category.getX() > 0 && category.getX() + category.getWidth() <= search.innerWidth()
                && category.getHeight() >= 10); // beside its label, as tall as it
        MidletRun.key(-4); // from "Tất cả" round to the first category, Bình máu
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        answered("AUCTION_LIST_REQ");
        assertEquals(1, results.getItemCount()); // the merchant's potions, 20 up to 60
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Buy It Now");
        // Buying out the potion at 60 takes 60 gold.
        waitGold(gold - 60);
        waitTop(auction);
        MidletRun.key(MidletRun.RIGHT_SOFT); // a new window searches all again
        auction = openStandInAuction();
        results = (unnamed.SelectionList) MidletRun.field(auction, AuctionWindow.class, "resultList");
        MidletRun.key(MidletRun.LEFT_SOFT);
        // The bid dialog opens on the server's armour, whose price starts at 50.
        choose("Trả giá"); // the merchant's armour, from 50
        Component field = (Component) MidletRun.field(auction, AuctionWindow.class, "bidField");
        assertOnScreen(field, InGame.top(game));
        ((TextInputField) field).setText("70");
        MidletRun.key(MidletRun.LEFT_SOFT);
        notice(auction, "Bạn đang đấu thầu thành công!");
        // Bidding 70 takes 70 more, so the drop from the start is 60 + 70 = 130.
        waitGold(gold - 130);
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Đấu giá của tôi");
        answered("AUCTION_LIST_REQ");
        // Among the player's bids the selected entry shows the offer 70 as its current price.
        assertEquals(70, ((unnamed.AuctionItem) results.getSelectedItem()).currentPrice);
    }

    @Test
    public void anItemPutUpForAuctionIsAmongTheOwnAndIsRecalled() throws Exception {
        // Synced so the two presses of key -4 below reach the armour.
        syncBag();
        AuctionWindow auction = openStandInAuction();
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Đấu giá");
        MidletRun.key(-4);
        MidletRun.key(-4); // the armour
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // 拍卖: the form
        assertEquals("Đấu giá", InGame.top(game).title);
        assertOnScreen((Component) MidletRun.field(auction, AuctionWindow.class, "bidField"), InGame.top(game));
        assertOnScreen((Component) MidletRun.field(auction, AuctionWindow.class, "durationField"), InGame.top(game)); // 1天/2天/3天
        MidletRun.key(MidletRun.LEFT_SOFT);
        notice(auction, "Bạn tạo thành công một cuộc đấu giá!");
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Bán đấu giá của tôi");
        answered("AUCTION_LIST_REQ");
        unnamed.SelectionList results = (unnamed.SelectionList) MidletRun.field(auction, AuctionWindow.class, "resultList");
        // Only the auction just made is listed among the player's own, with the player as
        // auctioneer.
        assertEquals(1, results.getItemCount());
        assertEquals(App.getInstance().getPlayer().getName(), ((unnamed.AuctionItem) results.getSelectedItem()).auctioneer);
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Thu hồi đấu giá");
        final unnamed.SelectionList own = results;
        // Recalling refreshes the own list, which shows none once the server drops the auction.
        MidletRun.waitFor("the own auctions without it", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return own.getItemCount() == 0;
            }
        });
    }

    @Test
    public void anExchangeOrderIsPlacedListedCancelledAndItsGoldWithdrawn() throws Exception {
        long gold = App.getInstance().getPlayer().getGold();
        ExchangeScreen exchange = openStandInExchange();
        // The server's market yields two price rows.
        assertEquals(2, ((unnamed.SelectionList) MidletRun.field(exchange, ExchangeScreen.class, "offerTable")).getItemCount());
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Mua phôi");
        TextInputField amount = (TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "amountField");
        assertOnScreen(amount, InGame.top(game)); // below the help text
        amount.setText("2");
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT); // 2 at the best ask, 12
        answered("EXCHANGE_PLACE_ORDER_REQ");
        // Two phôi at the best ask 12 cost 2 × 12 = 24 gold.
        waitGold(gold - 24);
        InGame.clearRequests();
        MidletRun.key(-4);
        MidletRun.key(-4); // the orders tab
        answered("EXCHANGE_QUERY_ORDER_REQ");
        assertEquals(1, ((unnamed.SelectionList) MidletRun.field(exchange, ExchangeScreen.class, "offerTable")).getItemCount());
        // The order query's notice must close before menu keys reach the exchange screen.
        waitTop(exchange);
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Hủy đặt hàng");
        answered("EXCHANGE_CANCEL_ORDER_REQ");
        // A fresh window after closeAll shows the balances as they stand after the cancel.
        closeAll();
        exchange = openStandInExchange();
        MidletRun.key(-4); // the account tab: 24 gold in the exchange account, the role's phôi first
        // The cancel put the 24 gold into the exchange account, not back to the player, so label 3
        // reads 24 and label 0 holds the role's phôi.
        assertEquals("24", exchange.label(null, 3));
        assertEquals(Long.toString(App.getInstance().getPlayer().getPhoi()), exchange.label(null, 0));
        MidletRun.key(MidletRun.LEFT_SOFT);
        choose("Rút tiền");
        TextInputField withdrawn = (TextInputField) MidletRun.field(exchange, ExchangeScreen.class, "priceField");
        assertOnScreen(withdrawn, InGame.top(game));
        withdrawn.setText("24");
        MidletRun.key(MidletRun.LEFT_SOFT);
        // Withdrawing 24 brings the player's gold back to the starting amount.
        waitGold(gold);
    }

    @Test
    public void cardTopUpIsAnsweredUnpaidAndTheHistoryShowsIt() throws Exception {
        // Row 0 of the top-up window is the card top-up, row 1 the SMS top-up and row 2 the
        // history.
        openTopUp(0); // the card top-up
        MidletRun.waitFor("the card window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof RechargeWindow;
            }
        });
        final RechargeWindow recharge = (RechargeWindow) InGame.top(game);
        MidletRun.key(MidletRun.FIRE); // Viettel
        choose("20000");
        final Form form = (Form) MidletRun.field(recharge, RechargeWindow.class, "cardForm");
        MidletRun.waitFor("the card form", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == form;
            }
        });
        ((javax.microedition.lcdui.TextField) MidletRun.field(recharge, RechargeWindow.class, "numberField")).setString("5566");
        ((javax.microedition.lcdui.TextField) MidletRun.field(recharge, RechargeWindow.class, "passwordField")).setString("999");
        recharge.commandAction((javax.microedition.lcdui.Command) MidletRun.field(recharge, RechargeWindow.class, "sendCommand"), form);
        // The server answers without paying; notice closes the alert and waits for the recharge
        // window on top again.
        notice(recharge, "Chưa thanh toán: không có dịch vụ nạp thẻ, không nạp tiền.");
        closeAll();
        InGame.clearRequests();
        openTopUp(2); // the history
        answered("SAVING_HISTORY_REQ");
        String history = ((unnamed.InfoPanel) MidletRun.field(InGame.top(game), RechargeWindow.class, "infoPanel")).getText();
        // The history line carries the card number 5566 and the amount 20000 chosen above.
        assertTrue(history, history.indexOf("thẻ 5566 20000: chưa thanh toán") >= 0);
    }

    @Test
    public void smsTopUpFromTheStandInsOffersFailsAndChargesNothing() throws Exception {
        openTopUp(1); // the SMS top-up
        MidletRun.waitFor("the SMS window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof RechargeWindow;
            }
        });
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        choose("10000 đồng");
        MidletRun.waitFor("the failure notice", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog && ((AlertDialog) InGame.top(game)).getMessage().equals("Gửi không thành công!");
            }
        });
        // No SMS request was logged, so nothing went to the server.
        assertTrue(MidletRun.field(null, InGame.class, "log").toString().indexOf("<- SMS_CHARGE_REQ") < 0);
    }

    private static Object[] mailsShown(MailListWindow list) throws Exception {
        // ListViewer's private items, read by reflection, are the entries the list shows.
        return (Object[]) MidletRun.field(list.mailList, unnamed.ListViewer.class, "items");
    }

    /**
     * Like openMailList, but the server's own answer fills the list, so nothing is received by
     * hand.
     */
    private static MailListWindow openStandInMailList() throws Exception {
        InGame.clearRequests();
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('5');
        answered("MAIL_LIST_REQ");
        return (MailListWindow) InGame.top(game);
    }

    /** Opens the selected mail of the list and waits for the stand-in's text. */
    private static MailEditWindow readSelectedMail(final String subject) throws Exception {
        // Two FIREs: the mail's menu, then its first entry; the wait matches the exact label text,
        // prefix included.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE); // Xem Mail
        final MailEditWindow mail = (MailEditWindow) InGame.top(game);
        MidletRun.waitFor("the mail " + subject, 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return ((TextWidget) MidletRun.field(mail, MailEditWindow.class, "subjectLabel")).getText().equals(subject);
            }
        });
        return mail;
    }

    private static AuctionWindow openStandInAuction() throws Exception {
        // Cleared so answered sees only the first page request of this new window.
        InGame.clearRequests();
        openNpcFunction(3);
        answered("AUCTION_LIST_REQ");
        return (AuctionWindow) InGame.top(game);
    }

    private static ExchangeScreen openStandInExchange() throws Exception {
        // Cleared so answered sees only this window's market request.
        InGame.clearRequests();
        openNpcFunction(9);
        answered("EXCHANGE_QUERY_MARKET_REQ");
        return (ExchangeScreen) InGame.top(game);
    }

    /** Asks the stand-in for the bag, as the client does on entering, so that its slots are the stand-in's. */
    private static void syncBag() throws Exception {
        // Cleared first so the wait below sees only this QUERY_KNAPSACK_REQ.
        InGame.clearRequests();
        GameControl.instance.send(PacketBuilder.queryKnapsack(), false);
        answered("QUERY_KNAPSACK_REQ");
    }

    private static void waitGold(final long gold) throws Exception {
        // Polls for exact equality within five seconds; the expected amount is in the failure
        // message.
        MidletRun.waitFor("gold " + gold, 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayer().getGold() == gold;
            }
        });
    }

    /** Waits for the notice with this text on top and closes it. */
    private static void notice(final String message) throws Exception {
        // Only an alert with exactly this text counts; any other alert on top keeps the wait going
        // until it times out.
        MidletRun.waitFor("the notice " + message, 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog && ((AlertDialog) InGame.top(game)).getMessage().equals(message);
            }
        });
        // FIRE closes the alert and 200 ms lets it go before the next key.
        MidletRun.key(MidletRun.FIRE);
        Thread.sleep(200);
    }

    /** Waits for the window's passing notice with this text, then for the window to be on top again. */
    private static void notice(Window window, String message) throws Exception {
        // Notices raised from a window close back to it, and the following keys must reach that
        // window.
        notice(message);
        waitTop(window);
    }

    private static void waitTop(final Window window) throws Exception {
        MidletRun.waitFor("the window back on top", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) == window;
            }
        });
    }

    /** The field lies within the window it shows in, in boxes of some height, with room for its text. */
    private static void assertOnScreen(Component field, Window window) {
        int x = field.getX();
        int y = field.getY();
        // Owner offsets are added up to the window, giving the field's position in it; a field at
        // x 4 in a box at x 10 is checked at 14, and 14 plus its width must not pass the window
        // width.
        for (Component c = field.getOwner(); c != null && c != window; c = c.getOwner()) {
            assertTrue("a box of some height", c.getHeight() > 0);
            x += c.getX();
            y += c.getY();
        }
        // The field itself must be at least 10 high.
        assertTrue("within the window: " + x + "," + y, x >= 0 && x + field.getWidth() <= window.getWidth()
                && y >= 0 && y + field.getHeight() <= window.getHeight() && field.getHeight() >= 10);
    }

    /** Waits until the stand-in has answered a request of this name (since clearRequests) and the client took the answer. */
    private static void answered(String request) throws Exception {
        InGame.waitForRequest(request);
        // The request alone is not enough: the 300 ms and settle give the client time to take and
        // handle the server's answer.
        Thread.sleep(300);
        MidletRun.settle();
    }

    /** Opens an NPC window whose one option is the local function and picks it. */
    /** The quick menu's top-up (*): the stand-in's window, then this row of it. */
    private static void openTopUp(int row) throws Exception {
        // The right soft key and '*' open the top-up window, recognised by its title; DOWN pressed
        // row times from the first row, then FIRE opens it.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('*');
        MidletRun.waitFor("the top-up window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && "Nạp phôi".equals(InGame.top(game).title);
            }
        });
        for (int k = 0; k < row; k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
    }

    private static void openNpcFunction(int function) throws Exception {
        // A window answer with a single option carrying the function number last; FIRE picks it.
        // Tests pass 3 for the auction, 8 for the recharge history and 9 for the exchange.
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_WINDOW_RES, 0).i(8).s("Thương nhân").i(0).z(false).s("")
                .i(0).i(0).z(true).h(1).i(0).s("Chức năng").i(0xffffff).b(3).i(function));
        MidletRun.key(MidletRun.FIRE);
    }

    /** Picks the entry of this label in the menu on top. */
    private static void choose(String label) throws Exception {
        // With no choice found, menu is null and the next line throws NullPointerException.
        ImplicitChoice menu = findChoice(InGame.top(game));
        String[] options = menu.getOptions();
        int index = -1;
        // No break: with duplicate labels the last one is taken.
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(label)) {
                index = i;
            }
        }
        assertTrue("no menu entry " + label + " in " + java.util.Arrays.asList(options), index >= 0);
        // At most one DOWN per entry; if that does not bring the selection to the index, the
        // assertion below fails rather than picking the wrong entry.
        for (int i = 0; i < options.length && menu.getSelected() != index; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        assertEquals(index, menu.getSelected());
        MidletRun.key(MidletRun.FIRE);
    }

    private static ImplicitChoice findChoice(Component c) {
        if (c instanceof ImplicitChoice) {
            return (ImplicitChoice) c;
        }
        // Only Box children are searched, depth first; the first ImplicitChoice in child order
        // wins.
        for (int i = 0; c instanceof Box && i < ((Box) c).getChildCount(); i++) {
            ImplicitChoice found = findChoice(((Box) c).getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void openMail() throws Exception {
        openMailList();
        // The second FIRE picks the first entry of the mail's menu, viewing the mail; mail() then
        // fills the window.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.FIRE);
        assertTrue(InGame.top(game) instanceof MailEditWindow);
        InGame.receive(mail());
    }

    private static void openMailList() throws Exception {
        // Cleared first so answered waits for this list request; the window must be on top at
        // once, before any answer.
        InGame.clearRequests();
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('5');
        assertTrue(InGame.top(game) instanceof MailListWindow);
        answered("MAIL_LIST_REQ");
        InGame.receive(mails());
    }

    /** Two mails on the first of three pages. */
    private static PacketBuilder.Out mails() {
        // Two mails, ids 501 and 502; the trailing values give three pages, shown as 1/3.
        return new PacketBuilder.Out(MessageTypes.MAIL_LIST_RES, 0).longs(new long[]{501L, 502L}).bytes(new byte[]{0, 3})
                .bytes(new byte[]{0, 1}).strs(new String[]{"Lan", "Hùng"}).strs(new String[]{"Chào bạn", "Quà"})
                .longs(new long[]{0L, 0L}).i(3).i(0).ints(new int[]{0, 1});
    }

    /** Mail 501 as MAIL_GET_RES gives it: subject, text, sender (MailEditWindow's draft order). */
    private static PacketBuilder.Out mail() {
        // Id 501 with an empty attachment part; its subject and sender appear in subjectLabel and
        // fromLabel with their prefixes.
        return new PacketBuilder.Out(MessageTypes.MAIL_GET_RES, 0).b(0).s("Chào bạn").s("Hẹn gặp ở thành.").i(501).s("Lan")
                .longs(new long[0]).ints(new int[0]).i(0).i(0).l(0L).l(0L).i(0);
    }
}
