/*
 * Runs the game's main menu: on show it registers itself with the host, loads the cover and
 * selector images and picks a starting item, then each paint lays the seven items out afresh. With
 * a cover exactly 320 pixels wide the layout is a side-by-side carousel; otherwise it is a
 * scrolling vertical list. Key releases move the static selection index, and the fire action
 * either swaps the host to another screen or sets an overlay window. While an overlay is set, it
 * takes the keys and is painted over the menu. The repair item runs through the button handler,
 * then a tick countdown, then a record-store wipe.
 */
package module;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AlertDialog;
import unnamed.ButtonWidget;
import unnamed.Clock;
import unnamed.Component;
import unnamed.Fonts;
import unnamed.GameHost;
import unnamed.ImageLib;
import unnamed.ImageManager;
import unnamed.ProtocolHandlerBase;
import unnamed.ClickListener;
import unnamed.Packet;
import unnamed.ResourcePack;
import unnamed.ResultHandler;
import unnamed.RmsStore;
import unnamed.Screen;
import unnamed.SettingsWindow;
import unnamed.TileRenderer;
import unnamed.Window;
import unnamed.Window2;

/*游戏主菜单*/
public final class MainMenuScreen extends ProtocolHandlerBase implements Screen, ResultHandler, ClickListener, unnamed.Callback2 {

    private GameHost canvas;
    /**
     * When true, choosing items 0 to 2 goes through PatchScreen instead of straight to
     * GameEntryScreen; onComplete clears it and a finished repair sets it again.
     */
    private boolean returning;


    private Image coverImage = null;
    private String[] menuItems;
    private Image selectorImage = null;
    private boolean narrowScreen;
    /**
     * True only when item 2 was chosen; it is passed on to GameEntryScreen.
     */
    private boolean loggedIn = false;

    private int tickCount = 0;
    /**
     * Ticks left before the repair wipes the record store; 0 means no repair is pending.
     */
    private int repairCountdown = 0;
    /**
     * Static so the selection survives new instances of this screen; -1 means not chosen yet and
     * is resolved in onShow, after which it stays within 0 to 6.
     */
    private static int menuIndex = -1;
    /**
     * When non-null, this window gets every key event and is drawn on top of the menu; when null,
     * the menu handles keys itself.
     */
    private Window overlay;

    /**
     * Horizontal distances of the neighbouring items from the centre column in the carousel
     * layout, one entry per row of neighbours.
     */
    private int[] itemOffsets;
    private int coverX; // Tọa độ vị trí bức ảnh
    private int coverY;
    private int menuY;
    private int menuItemWidth;
    /**
     * Index of the first item in the visible rows; the selected item is drawn menuIndex -
     * scrollOffset rows below menuY.
     */
    private int scrollOffset;
    private int visibleItemCount;
    private int itemSpacing;
    private String helpText;

    /**
     * itemSpacing starts at the bare line height here, and onShow widens it by 2.
     */
    public MainMenuScreen(GameHost canvas, boolean returning) {
        this.itemSpacing = Fonts.lineHeight;
        this.helpText = null;
        this.canvas = canvas;
        this.returning = returning;
    }

    /**
     * Takes the host back by making this the canvas item and clearing listener and command
     * handler, so no further protocol callbacks arrive. Codes below 10 are connection or
     * local-storage failures: -1 to -7 get specific text and any other code below 10 gets a
     * generic one. Codes from 10 up are request failures shown minus 10, so 13 reports error 3.
     */
    public final void onError(int code, String detail) {
        this.canvas.setCanvasItem((Screen)this);
        this.canvas.setListener((ProtocolHandlerBase)null);
        this.canvas.setCommandHandler((ResultHandler)null);
        String message;
        if (code < 10) {
            if (code == -2) {
                message = "Không kết nối được máy chủ";
            } else if (code == -1) {
                message = "Hủy bỏ kết nối mạng";
            } else if (code == -3) {
                message = "Địa phương lưu trữ đọc lỗi";
            } else if (code == -6) {
                message = "Lưu trữ hồ sơ không hợp lệ số";
            } else if (code == -5) {
                message = "Địa phương lưu trữ đầy cửa hàng địa phương";
            } else if (code == -7) {
                message = "Lưu trữ hồ sơ không hợp lệ số";
            } else if (code == -4) {
                message = "Đã không mở địa phương lưu trữ";
            } else {
                message = "Kết nối mạng không";
            }
        } else {
            message = "Thông tin yêu cầu không thành. Lỗi  =" + (code - 10);
        }

        // An optional detail is appended after a comma.
        if (detail != null) {
            message = message + ',' + detail;
        }

        AlertDialog dialog;
        (dialog = new AlertDialog(message, false)).setStyle(0);
        // Setting the dialog as overlay makes it take keys and paint over the menu.
        this.overlay = dialog;
    }

    public final void onError(int code) {
        this.onError(code, (String)null);
    }

    /**
     * Clears returning so the next selection skips the patch step. The entry mode mapping, 2 for
     * item 0 and 0 otherwise, matches the one handleKeyUp uses.
     */
    public final void onComplete() {
        this.returning = false;
        this.canvas.setCanvasItem(new GameEntryScreen(this.canvas, this.loggedIn, menuIndex == 0 ? (byte)2 : (byte)0));
    }

    public final void loadImages() {
        this.coverImage = ImageManager.loadImage("/ui/cover.png");
        this.selectorImage = ImageManager.loadImage("/ui/cov_0.png");
        // Only a cover exactly 320 wide gives the carousel layout in paint; any other width gives
        // the vertical list.
        this.narrowScreen = this.coverImage.getWidth() != 320;
    }

    public final void onShow() {
        this.canvas.setListener((ProtocolHandlerBase)this);
        this.canvas.setCommandHandler(this);
        this.loadImages();
        // The item list is rebuilt on each show, so the label change for item 2 below lasts only
        // until the next show.
        this.menuItems = new String[]{"Đăng ký nhanh", "Đăng nhập game", "Nhanh chóng truy cập", "Cài đặt hệ thống", "Auto Repair", "Game giúp", "Thoát game"};
        // Only the first label is measured; this width is used to centre every item and to place
        // the selector images.
        this.menuItemWidth = Fonts.font.stringWidth(this.menuItems[0]);
        this.itemSpacing = Fonts.lineHeight + 2;
        // On the first show, an empty stored account starts on item 0 and relabels item 2;
        // otherwise item 2 is preselected.
        if (menuIndex < 0) {
            if (GameEntryScreen.account.equals("")) {
                menuIndex = 0;
                this.menuItems[2] = "Lượt truy nhập";
            } else {
                menuIndex = 2;
            }
        }

        this.canvas.showScreen("MAIN_MENU");
        // The help text is read once per instance. A failure stores "", so the read is not retried
        // and the help window still opens.
        if (this.helpText == null) {
            try {
                this.helpText = ResourcePack.readTextResource(this.canvas, "/help.dat");
            } catch (Throwable error) {
                this.helpText = "";
                Clock.logError(error, "Lỗi đọc giúp đỡ thông tin");
            }
        }

    }

    public final void setOverlay(Window overlay) {
        this.overlay = overlay;
    }

    public final void clearOverlay() {
        this.overlay = null;
    }

    /**
     * Key presses reach only an overlay (state 1); the menu itself acts on release.
     */
    public final void handleKeyDown(int keyCode) {
        if (this.overlay != null) {
            this.overlay.updateKey(keyCode, 1, true);
        }

    }

    public final void handleKeyUp(int keyCode) {
        if (this.overlay != null) {
            this.overlay.updateKey(keyCode, 0, true);
        } else {
            int gameAction = this.canvas.getGameAction(keyCode);
            if (gameAction == 8) {
                // Fire is ignored until ImageLib reports it is initialized.
                if (ImageLib.initialized) {
                    switch (menuIndex) {
                        case 0:
                        case 1:
                        case 2:
                            this.loggedIn = menuIndex == 2;
                            // When returning, the image references are dropped before the host
                            // switches to PatchScreen, which receives this screen.
                            if (this.returning) {
                                this.coverImage = null;
                                this.selectorImage = null;
                                this.canvas.setCanvasItem((Screen) new PatchScreen(this.canvas, this));
                                return;
                            }

                            // Item 0 opens the entry screen in mode 2, and items 1 and 2 open it
                            // in mode 0.
                            int entryMode = menuIndex == 0 ? 2 : 0;
                            this.canvas.setCanvasItem((Screen) (new GameEntryScreen(this.canvas, this.loggedIn, (byte) entryMode)));
                            break;
                        case 3:
                            SettingsWindow settingsWindow;
                            (settingsWindow = new SettingsWindow(this.canvas)).setTitle("Cài đặt hệ thống");
                            this.overlay = settingsWindow;
                            break;
                        case 4:
                            AlertDialog confirmDialog;
                            (confirmDialog = new AlertDialog("Sửa chữa, tất cả các thông tin cần phải tải về các trò chơi, bạn có chắc chắn?", 2)).addButton(new ButtonWidget("Xác định", this, 58));
                            confirmDialog.addButton(new ButtonWidget("Bỏ qua", this, 55));
                            this.overlay = confirmDialog;
                            break;
                        case 5:
                            Window2 helpWindow = new Window2("Game giúp");
                            unnamed.Box helpBox = new unnamed.Box(8, 40, helpWindow.innerWidth(), helpWindow.innerHeight());
                            unnamed.ItemSelector helpLines = new unnamed.ItemSelector(helpWindow.innerWidth(), 130, "", 14337974);
                            helpLines.addLine("Khách hàng:" + PatchScreen.clientId);
                            if (PatchScreen.sessionId != null) {
                                helpLines.addLine(":" + PatchScreen.sessionId);
                            }

                            // The fixed credit block comes before the help text read in onShow.
                            helpLines.addLine("TLBB VH by modder.[s]:\n01234***                                      liên hệ：\nmodder@mail.example\ntruy cập:\nhttp://www.site.example           version:1.33\n");
                            helpLines.addLine(this.helpText);
                            // Four pixels of padding are added to the line block. After reset the
                            // box is given the block's height so the whole text fits inside it.
                            helpLines.setHeight(helpLines.getHeight() + 4);
                            helpBox.add(helpLines);
                            helpWindow.add(helpBox);
                            helpWindow.setLeftKey(-1);
                            // The left key is disabled and key -7 is bound to an invisible
                            // action-55 button, which goes back on the help window.
                            helpWindow.bindKey(-7, new ButtonWidget("", this, 55));
                            helpWindow.reset();
                            helpBox.setHeight(helpLines.getHeight());
                            this.overlay = helpWindow;
                            break;
                        case 6:
                            this.canvas.setBusy(true);
                            break;
                        default:
                            break;
                    }
                }
            } else if (gameAction != 1 && gameAction != 2) {
                if (gameAction == 6 || gameAction == 5) {
                    if (menuIndex + 1 < 7) {
                        ++menuIndex;
                        return;
                    }

                    menuIndex = 0;
                }

            } else {
                if (menuIndex > 0) {
                    --menuIndex;
                    return;
                }

                menuIndex = 6;
            }

        }
    }

    public final void onKeyRepeated(int keyCode) {
    }

    /**
     * Every position is recomputed on each paint from the current images and screen size, so
     * fields such as menuY and scrollOffset are only valid after a paint.
     */
    public final void paint(Graphics graphics) {
        // Phần fill màu đen toàn màn hình
        graphics.setColor(0);
        int screenWidth = this.canvas.getWidth();
        int screenHeight = this.canvas.getHeight();
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Tính toán và vẽ bức ảnh cover (background chính)
        int coverWidth = this.coverImage.getWidth();   // Chiều rộng bức ảnh cover
        int coverHeight = this.coverImage.getHeight();  // Chiều cao bức ảnh cover
        this.coverX = (this.canvas.getWidth() - coverWidth) >> 1;   // Canh giữa theo chiều ngang
        this.coverY = (this.canvas.getHeight() - this.coverImage.getHeight()) >> 1;  // Canh giữa theo chiều dọc
        // A cover only one pixel high is pinned to the top edge instead of centred.
        if (coverHeight == 1) {
            this.coverY = 0;
        }
        ImageManager.drawImageRegion(this.coverImage, graphics, this.coverX, this.coverY, 0);

        // Tính toán tọa độ hiển thị text trên cover
        int textCenterX = this.coverX + ( coverWidth-this.menuItemWidth >> 1);
        this.scrollOffset = 0;

        // Lấy kích thước của ảnh mũi tên selector
        int selectorHeight = this.selectorImage.getHeight();
        int selectorWidth = this.selectorImage.getWidth();

        GameEntryScreen.account.equals("");
        int yOffset;
        // Carousel: the selected item sits between two selectors at menuY, with neighbours fanned
        // out left and right. With menuIndex 0, the first row shows items 1 and 6 at offset 54 and
        // the second row shows items 2 and 5 at offset 102, each row itemSpacing + 5 lower.
        if (!this.narrowScreen) {
            if (coverWidth == 320) {
                this.itemOffsets = new int[]{54, 102};
                this.menuY = 148 + this.coverY;
            } else {
                this.itemOffsets = new int[]{120, 205};
                this.menuY = 218 + this.coverY;
            }
            // Setting scrollOffset to menuIndex makes the final highlighted draw land exactly on
            // menuY.
            this.scrollOffset = menuIndex;
            ImageManager.drawImageRegion(this.selectorImage, graphics,
                    textCenterX - selectorWidth - 5, this.menuY+(this.itemSpacing - selectorHeight)/ 2, 0);
            ImageManager.drawImageRegion(this.selectorImage, graphics,
                    textCenterX +this.menuItemWidth+ 5, this.menuY+(this.itemSpacing - selectorHeight) / 2, 2);
            int textIncrement;
            int nextIndex = menuIndex + 1 < 7 ? menuIndex + 1 : 0;
            textIncrement = menuIndex > 0 ? menuIndex - 1 : 6;
            yOffset = this.menuY + this.itemSpacing + 5;
            for(int i = 0; i < this.itemOffsets.length; i++) {
                TileRenderer.drawOutlinedText(graphics, this.menuItems[nextIndex], 0, 16777215,
                        textCenterX + this.menuItemWidth / 2 + this.itemOffsets[i], yOffset, 20);
                TileRenderer.drawOutlinedText(graphics, this.menuItems[textIncrement], 0, 16777215,
                        textCenterX - this.menuItemWidth / 2 - this.itemOffsets[i], yOffset, 20);
                nextIndex = nextIndex + 1 < 7 ? nextIndex + 1 : 0;
                textIncrement = textIncrement > 0 ? textIncrement - 1 : 6;
                yOffset += this.itemSpacing + 5;
            }
            this.visibleItemCount = 1;
        } else {
            // Vertical list: the top of the list and the bottom limit held in yOffset depend on
            // cover width and screen height.
            if (coverWidth == 240 && this.canvas.getHeight() >= 320) {
                this.menuY = 140 + this.coverY;
                yOffset = 310 + this.coverY;
            } else if (coverWidth == 240 && this.canvas.getHeight() < 320) {
                this.menuY = 140 + this.coverY;
                yOffset = 280 + this.coverY;
            } else if (coverWidth == 176) {
                this.menuY = 90 + this.coverY;
                yOffset = 200 + this.coverY;
            } else {
                this.menuY = 260 + this.coverY;
                yOffset = 540 + this.coverY;
            }

            // Room left after the two selector images. Example: with cover 176, coverY 0, selector
            // height 10 and spacing 16, free space is 200 - 90 - 20 = 90, which gives 5 rows.
            int freeSpace = yOffset - this.menuY - selectorHeight - selectorHeight;
            this.visibleItemCount = freeSpace / this.itemSpacing;
            if (this.visibleItemCount < 7) {
                // Continuing that example, menuIndex 4 gives 4 + 5 > 7, so the offset becomes 2
                // and items 2 to 6 show. menuIndex 1 gives 1 - 2 = -1, which is clamped to 0.
                if (menuIndex + this.visibleItemCount > 7) {
                    this.scrollOffset = 7 - this.visibleItemCount;
                } else {
                    this.scrollOffset = menuIndex - this.visibleItemCount / 2;
                }

                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }

                this.menuY += selectorHeight;
            } else {
                // When all seven items fit, the list is centred vertically within the free space.
                this.visibleItemCount = 7;
                this.menuY += (freeSpace - this.itemSpacing * this.visibleItemCount) / 2;
            }

            // Vẽ các mũi tên lên/xuống
            ImageManager.drawImageRegion(this.selectorImage, graphics,
                    textCenterX + (this.menuItemWidth - selectorWidth) / 2, this.menuY-selectorHeight, 0);
            ImageManager.drawImageRegion(this.selectorImage, graphics,
                    textCenterX + (this.menuItemWidth - selectorWidth) / 2, this.menuY+this.itemSpacing*this.visibleItemCount, 3);

            for (int i = 0; i < this.visibleItemCount; i++) {
                // The selected row is skipped here because it is drawn afterwards in the highlight
                // colour.
                if (i + scrollOffset != menuIndex) {
                    TileRenderer.drawOutlinedText(graphics, this.menuItems[i + this.scrollOffset], 0, 16777215, textCenterX, this.menuY + this.itemSpacing * i, 20);
                }
            }
        }
        // Both layouts end here, drawing the selected item on top at its row.
        TileRenderer.drawOutlinedText(graphics, this.menuItems[menuIndex], 0, 16776960, textCenterX, this.menuY + this.itemSpacing * (menuIndex - this.scrollOffset), 20);
        graphics.setColor(6706775);
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the version string hugs the top-right
        // corner.
        graphics.drawString("v1.33", canvas.getWidth(), 0, 24);
        // The overlay is painted last so it covers the menu.
        if (this.overlay != null) {
            this.overlay.paintTree(graphics);
        }

    }

    public final void tick(long time) {
        // Action 58 sets 3, so the wipe and the done dialog come on the third tick after
        // confirmation. Setting returning routes the next game start through PatchScreen.
        if (this.repairCountdown > 0) {
            --this.repairCountdown;
            if (this.repairCountdown == 0) {
                this.returning = true;
                RmsStore.clearAllRecords();
                AlertDialog doneDialog;
                (doneDialog = new AlertDialog("Sửa chữa xong, xin vui lòng nhập lại  trò chơi!", 1)).addButton(new ButtonWidget("Xác định", this, 56));
                this.overlay = doneDialog;
            }
        }

        ++this.tickCount;
    }

    public final void handleEvent(Component component) {
        if (component instanceof ButtonWidget) {
            // 55 goes back on the button's own window, 56 is the done dialog's button, and 58
            // confirms repair by showing a wait dialog and arming the countdown.
            switch (((ButtonWidget)component).getActionId()) {
                case 55:
                    component.getWindow().back();
                    break;
                case 56:
                    this.canvas.setBusy(false);
                    break;
                case 58:
                    AlertDialog waitDialog;
                    (waitDialog = new AlertDialog("Anh em nóng lòng lắm phải không hehe..")).setDuration(-2);
                    this.overlay = waitDialog;
                    this.repairCountdown = 3;
                default:
            }
        }
    }

    public final void handleResult(Packet packet) {
    }

    public final void clearResult() {
    }

    public final void select(int index) {
    }

    /** The layout is worked out afresh in every paint, so a size change needs nothing here. */
    public final void resetLayout() {
    }
}
