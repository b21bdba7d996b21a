/*
 * Builds and drives a two-sided trade window: the local offer and amount on the left, the other
 * side's offer and amount on the right, the local inventory below, and a lock button between them.
 * Each user action becomes a packet handed to the host's setTransition; the panel never changes
 * its own trade state. Outside code writes the public fields (balance, locked, points, paid and
 * the two slot lists) and then calls refresh to push them into the widgets. Offering part of a
 * stack takes two steps: onEvent remembers the slot and opens a quantity dialog, and that dialog's
 * confirm arrives in handleEvent as action 5.
 */
package module;

import unnamed.AlertDialog;
import unnamed.ActionItem;
import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.Fonts;
import unnamed.GameHost;
import unnamed.App;
import unnamed.ImageLib;
import unnamed.Item;
import unnamed.ItemEventHandler;
import unnamed.ItemGrid;
import unnamed.TimerState;
import unnamed.ItemSlots;
import unnamed.ItemSource;
import unnamed.MenuEntry;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.Registry;
import unnamed.SearchBar;
import unnamed.StageCondition;
import unnamed.TextWidget;
import unnamed.TiledImageBar;
import unnamed.Tooltip;
import unnamed.UiHelper;
import unnamed.Window;
import unnamed.Window2;

/**
 * 文章交易面板类
 * 提供双玩家物品交易界面，包括左右物品槽位、银钱输入、交易按钮等功能
 * 实现点击监听和物品事件处理接口来处理用户交互
 */
public final class ArticleDealPanel implements ClickListener, ItemEventHandler {
    /** Canvas引用，用于发送网络数据包 */
    private GameHost navigator;

    /** 本方交易物品列表 */
    public ItemSlots leftList = new ItemSlots();
    
    /** 本方输入的银钱数量 */
    public long balance = 0;
    
    /** 本方锁定标志，决定锁定按钮的文字和动作 */
    public boolean locked = false;
    
    /** 对方交易物品列表 */
    public ItemSlots rightList = new ItemSlots();
    
    /** 对方的银钱数量 */
    public long points = 0;
    
    /** 对方锁定标志 */
    public boolean paid = false;
    
    /** 本方物品按钮网格，显示左侧交易物品和操作按钮 */
    private ItemGrid leftButtons = null;
    
    /** 对方物品按钮网格，显示右侧交易物品 */
    private ItemGrid rightButtons = null;
    
    /** 底部物品按钮网格，显示本方背包物品 */
    private ItemGrid bottomButtons = null;
    
    /** 银钱输入框，让玩家设置要交易的金额 */
    private ActionItem amountField = null;
    
    /** 对方银钱显示标签 */
    private TextWidget balanceLabel = null;
    
    /** 交易状态按钮，用于锁定/解锁交易 */
    private ButtonWidget statusButton = null;
    
    /** 对方锁定状态标签 */
    private TextWidget statusLabel = null;
    
    /** 页面主容器，包含所有交易面板组件 */
    private Window2 screen = null;

    /** 当前选中的物品索引 */
    private int selectedIndex = 0;
    
    /** 当前选中的物品ID */
    private long selectedId = 0;
    
    /** 当前选中的物品数量 */
    private int selectedCount = 0;
    
    /** 上次输入的金额值，用于检测金额是否变化 */
    private String lastAmount;
    
    /** 
     * 构造函数，创建文章交易面板
     * @param mySelf 本方玩家资料
     * @param targetPlayer 目标玩家资料
     * @param canvas 主游戏Canvas对象引用
     */
    public ArticleDealPanel(Player2 mySelf, Player2 targetPlayer, GameHost canvas) {
        // 创建页面主容器
        this.screen = new Window2("C\u00e1c b\u00e0i vi\u1ebft gi\u1ea3i quy\u1ebft");
        
        // 保存Canvas引用，用于发送数据包
        this.navigator = canvas;
        
        // 左上角：显示本方玩家名称
        TextWidget selfName = new TextWidget(mySelf.getName());
        // The left column starts 8 pixels in, and both name labels sit at y=40. Each label takes
        // half the window width, so the two names do not overlap.
        selfName.setX(8);
        selfName.setY(40);
        selfName.setWidth(screen.getWidth() / 2);
        screen.add(selfName);
        
        // 右上角：显示目标玩家名称
        TextWidget targetName = new TextWidget(targetPlayer.getName());
        // The right column starts at half the window width, here and for the other right-side
        // widgets.
        targetName.setX(screen.getWidth() / 2);
        targetName.setY(40);
        targetName.setWidth(screen.getWidth() / 2);
        screen.add(targetName);

        // 计算Y坐标，从标题行下方开始
        int currentY = 40 + Fonts.lineHeight;

        // 左侧：银钱图标
        TextWidget goldIcon = new TextWidget(ImageLib.moneyImage);
        goldIcon.setX(8);
        // Centres the coin in one text line: with a line height of 16 and a 12-pixel image, the
        // icon sits 2 pixels below currentY. The right-hand coin uses the same formula.
        goldIcon.setY(currentY + (Fonts.lineHeight - ImageLib.moneyImage.getHeight()) / 2);
        screen.add(goldIcon);

        // 银钱输入框
        amountField = new ActionItem("0", 9, screen.getWidth() / 2 - 20 - goldIcon.getWidth(), navigator, this);
        // The field is half the window wide, less a 20-pixel gap and the coin's width. It is
        // registered with this panel as its listener, so each edit reaches handleEvent through the
        // ActionItem branch. Mode 2 is the only input mode given to it.
        amountField.setModes(new int[] { 2 });
        amountField.setX(8 + goldIcon.getWidth());
        amountField.setY(currentY);
        // Seed lastAmount before any edit so the first handleEvent only sends an amount packet when
        // the text really changes.
        lastAmount = amountField.getText();
        screen.add(amountField);

        // 右侧：银钱图标
        TextWidget goldIcon2 = new TextWidget(ImageLib.moneyImage);
        goldIcon2.setX(screen.getWidth() / 2);
        goldIcon2.setY(currentY + (Fonts.lineHeight - ImageLib.moneyImage.getHeight()) / 2);
        screen.add(goldIcon2);

        // 对方银钱显示
        balanceLabel = new TextWidget(points + "R\u1ed7ng tr\u1ed1ng r\u1ed7ng");
        // The other side's amount starts 10 pixels past the coin's width, measured from
        // mid-window. Its first text is replaced when refresh runs at the end of this constructor.
        balanceLabel.setX(10 + goldIcon.getWidth() + screen.getWidth() / 2);
        balanceLabel.setY(currentY);
        screen.add(balanceLabel);

        // 更新Y坐标，为物品按钮网格留出空间
        currentY += (amountField.getHeight() + 2);

        // 左侧物品按钮网格，显示本方交易物品
        leftButtons = new ItemGrid(leftList, new String[] { "\u0110\u1ec3 g\u00f3i c\u1ed9t", "Xem b\u00e0i", "H\u1ee7y b\u1ecf th\u1ecfa thu\u1eadn" }, this);
        leftButtons.setX(11);
        leftButtons.setY(currentY);
        leftButtons.setWidth(screen.getWidth() / 2 - 3);
        
        // 根据网格尺寸决定行数
        int displayRows = 144 <= leftButtons.getY() ? 1 : 2;
        // The row count depends on where the grid starts: at y=144 or lower only one row is used,
        // otherwise two. Each row is 18 pixels plus 2, so two rows give a 38-pixel grid, and the
        // right grid reuses the same value.
        leftButtons.setHeight(displayRows * 18 + 2);
        // Scrolling is switched off on both trade grids, so the fixed height above is all they
        // get.
        leftButtons.scrollEnabled = false;
        screen.add(leftButtons);

        // 右侧物品按钮网格，显示对方交易物品
        rightButtons = new ItemGrid(rightList, null, this);
        // Unlike the other two grids, the other side's grid is built with a null option list.
        rightButtons.setWidth(screen.getWidth() / 2 - 3);
        rightButtons.setHeight(displayRows * 18 + 2);
        rightButtons.setY(currentY);
        // Right-aligns the grid with an 8-pixel margin.
        rightButtons.setX(screen.getWidth() - 8 - rightButtons.getWidth());
        rightButtons.scrollEnabled = false;
        screen.add(rightButtons);

        // 更新Y坐标，为交易按钮留出空间
        currentY += (leftButtons.getHeight());

        // 状态按钮
        statusButton = new ButtonWidget("Giao d\u1ecbch \u0111\u00e3 b\u1ecb kho\u00e1", this, 0);
        // The button starts with action 0, which handleEvent ignores. refresh, called at the end
        // of the constructor, replaces it with 2 or 3.
        statusButton.setX(14);
        statusButton.setY(currentY);
        screen.add(statusButton);

        // 状态标签，显示对方锁定状态
        statusLabel = new TextWidget("Giao d\u1ecbch \u0111\u00e3 b\u1ecb kho\u00e1");
        // Shares the button's row on the right half; refresh sets its text from paid.
        statusLabel.setX(screen.getWidth() / 2);
        statusLabel.setY(currentY);
        screen.add(statusLabel);

        // 更新Y坐标，为底部组件留出空间
        currentY += (statusButton.getHeight());

        // 分隔条，分割上下区域
        screen.add(new TiledImageBar(currentY, screen.getWidth()));

        // 更新Y坐标，为底部组件留出空间
        currentY += 8;

        // 创建本方玩家的状态栏
        SearchBar topBar = new SearchBar(mySelf, true, false, false);
        // The status bar is built here but added last. Its y is 8 pixels above the host's bottom
        // edge, and the inventory grid is stretched down to meet it.
        topBar.setX(8);
        topBar.setY(canvas.getHeight() - 8 - topBar.getHeight());
        
        // Both soft keys are cleared with -1, and key -7 is rebound to action 4 at the end of the
        // constructor.
        screen.setLeftKey(-1);
        screen.setRightKey(-1);

        // 底部按钮网格，显示本方背包物品
        bottomButtons = new ItemGrid(mySelf.getStatsMain(), new String[] { "\u0110\u1ec3 kinh doanh l\u0129nh v\u1ef1c", "Xem b\u00e0i", "H\u1ee7y b\u1ecf th\u1ecfa thu\u1eadn" }, this);
        // The inventory grid's first option label differs from the left grid's first label, and
        // onEvent tells the two grids apart by that text.
        bottomButtons.setX(8);
        bottomButtons.setY(currentY);
        bottomButtons.setWidth(screen.getWidth());
        // The height runs from currentY down to the status bar.
        bottomButtons.setHeight(topBar.getY() - currentY);
        // Example: with the status bar at y=280 and currentY at 200, the inventory grid is 80
        // pixels high.
        screen.add(bottomButtons);

        // 添加状态栏到页面
        screen.add(topBar);

        // 刷新交易状态，更新界面显示
        refresh();
        
        // 绑定按键 -7，动作编号 4
        screen.bindKey(-7, new ButtonWidget("", this, 4));
    }

    /**
     * 处理按钮点击事件
     * 
     * @param source 被点击的UI组件
     */
    public final void handleEvent(Component source) {
        // Actions 2 and 3 are the lock button's two states set by refresh, 4 is the bound key, 5
        // is the quantity dialog's confirm and 51 closes a dialog. Any other id does nothing.
        if (source instanceof ButtonWidget) {
            // 处理按钮点击事件
            switch (((ButtonWidget) source).getActionId()) {
            case 2:
                // 发送重置包到服务器
                navigator.setTransition(PacketBuilder.buildResetPacket(), false);
                break;
            case 3:
                // 发送关闭包到服务器
                navigator.setTransition(PacketBuilder.buildClosePacket(), false);
                break;
            case 4:
                // 绑定按键的处理逻辑
                if (screen.getPopup().getMode() == 1) {
                    // 计数器为1时，重置计数器并更新焦点组件
                    screen.getPopup().setMode(0);
                    if (screen.getFocus() instanceof ItemGrid) {
                        ((ItemGrid) screen.getFocus()).updateSelection();
                    }
                } else {
                    navigator.setTransition(PacketBuilder.buildNamePacket(""), false);
                }
                break;
            case 5:
                // 数量输入对话框确认
                screen.closeDialog();
                try {
                    // 处理空输入情况
                    if (UiHelper.dialogFrame.getText().equals("")) {
                        // A blank entry counts as 0, so confirming an empty dialog sends a
                        // zero-count offer.
                        UiHelper.dialogFrame.setText("0");
                    }
                    // 验证输入数量不超过物品数量
                    if (Integer.parseInt(UiHelper.dialogFrame.getText()) <= selectedCount) {
                        // Example: for a stack of 5 picked in onEvent, typing 3 sends the slot
                        // index, item id and 3, while typing 7 shows the range alert. Non-numeric
                        // text makes parseInt throw and lands in the catch with the input-error
                        // alert.
                        navigator.setTransition(PacketBuilder.buildIntLongIntPacket(selectedIndex, selectedId, Integer.parseInt(UiHelper.dialogFrame.getText())), false);
                    } else {
                        // 提示数量超出范围
                        screen.openDialog(new AlertDialog("S\u1ed1 l\u01b0\u1ee3ng c\u00e1c l\u1ed7i \u0111\u1ea7u v\u00e0o", true));
                        return;
                    }
                } catch (Exception e) {
                    // 提示输入错误
                    screen.openDialog(new AlertDialog("\u0110\u1ea7u v\u00e0o l\u1ed7i", true));
                }
                break;
            case 51:
                // 关闭对话框
                screen.closeDialog();
                break;
            }
        } else if (source instanceof ActionItem) {
            // 处理金额输入框值改变事件
            try {
                // An empty field is read as 0 and written back, so the change check below compares
                // "0".
                if (amountField.getText().equals("")) {
                    amountField.setText("0");
                }
                // 检查金额是否超过玩家最大携带金额
                if (Integer.parseInt(amountField.getText()) > App.getInstance().getPlayer().getMaxGold()) {
                    // An amount above the player's maximum is replaced by "0" before the change
                    // check, so 0 goes out instead of the rejected value. Example: with lastAmount
                    // "100" and an over-limit entry, the field becomes "0", 0 is sent and
                    // lastAmount becomes "0". Text beyond int range fails parseInt and shows the
                    // input-error alert.
                    amountField.setText("0");
                    screen.openDialog(new AlertDialog("Nh\u1eadp ti\u1ec1n v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n", true));
                }
                // 如果金额有变化，发送金额设置包到服务器
                if (!amountField.getText().equals(lastAmount)) {
                    // Only changed text sends a packet, and lastAmount is updated after sending,
                    // so repeated events with the same text send nothing. refresh rewrites the
                    // field from balance without touching lastAmount.
                    navigator.setTransition(PacketBuilder.buildLevelPacket(Integer.parseInt(amountField.getText())), false);
                    lastAmount = amountField.getText();
                }
            } catch (Exception e) {
                // 提示输入错误
                screen.openDialog(new AlertDialog("\u0110\u1ea7u v\u00e0o l\u1ed7i", true));
            }
        }
    }

    /**
     * 获取物品的显示标签
     * 
     * @param itemSlot 物品槽位
     * @return 物品显示标签
     */
    public final String getLabel(TimerState itemSlot) {
        String itemName;
        // The slot's timestamp field is the key for every Registry lookup in this class.
        Item item = Registry.instance.findItem(itemSlot.timestamp);
        itemName = item.getDisplayName();
        
        // 检查物品使用条件
        if (item instanceof StageCondition) {
            // An item with a stage condition gets a second line marking it unusable when its check
            // fails or its value is 0. A menu-entry item gets the same line when the player's gold
            // is below its sort-order value.
            if (!((StageCondition) item).check() || ((StageCondition) item).getValue() == 0) {
                itemName = itemName + "\nKh\u00f4ng s\u1eed d\u1ee5ng";
            }
        } else if (item instanceof MenuEntry) {
            if (App.getInstance().getPlayer().getGold() < ((MenuEntry) item).getSortOrder()) {
                itemName = itemName + "\nKh\u00f4ng s\u1eed d\u1ee5ng";
            }
        }
        return itemName;
    }

    /**
     * 获取物品的值
     * 
     * @param itemSlot 物品槽位
     * @return 物品对象
     */
    public final Object getValue(TimerState itemSlot) {
        Item item = Registry.instance.findItem(itemSlot.timestamp);
        // A slot whose timestamp is -1 yields null, even when the registry found an item for that
        // key.
        if (item != null && itemSlot.timestamp != -1L) {
            // 缓存中没有该物品的信息时向服务器请求
            if (Tooltip.textCache.get(item) == null) {
                navigator.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
            }
            return item;
        }
        return null;
    }

    /**
     * 处理物品菜单事件
     * 
     * @param sourceEntity 物品来源实体
     * @param itemIndex 物品索引
     * @param actionType 操作类型
     */
    public final void onEvent(ItemSource sourceEntity, int itemIndex, String actionType) {
        // The action is chosen by the option's label text, so these literals must match the option
        // arrays passed to the grids in the constructor exactly.
        TimerState[] itemSlots = sourceEntity.getItems();
        if (actionType.equals("\u0110\u1ec3 g\u00f3i c\u1ed9t")) {
            // The left grid's first option sends only the slot index.
            navigator.setTransition(PacketBuilder.buildStatePacket(itemIndex), false);
        } else if (actionType.equals("\u0110\u1ec3 kinh doanh l\u0129nh v\u1ef1c")) {
            Item item;
            item = Registry.instance.findItem(itemSlots[itemIndex].timestamp);
            // A slot with no registry entry gets the same alert as a bound item.
            if (item == null || item.isBound()) {
                // 物品不存在或已绑定
                screen.openDialog(new AlertDialog("B\u00e0i vi\u1ebft \u0111\u00e3 \u0111\u01b0\u1ee3c r\u00e0ng bu\u1ed9c", true));
                return;
            }
            // A count of 0 or 1 skips the dialog and offers the whole slot; a larger stack asks
            // for a quantity first.
            if (itemSlots[itemIndex].count <= 1) {
                // 单个物品直接发送
                navigator.setTransition(PacketBuilder.buildIntLongIntPacket(itemIndex, itemSlots[itemIndex].timestamp, itemSlots[itemIndex].count), false);
            } else {
                // 多个物品需要用户输入数量，打开数量输入对话框
                screen.openDialog(UiHelper.createConfirmDialog(5, this, "Xin vui l\u00f2ng nh\u1eadp s\u1ed1 1" + itemSlots[itemIndex].count, navigator));
                // The slot is stored after the dialog opens, and handleEvent action 5 checks the
                // entered amount against selectedCount. A second multi-count choice made before
                // confirming overwrites these fields.
                selectedIndex = itemIndex;
                selectedId = itemSlots[itemIndex].timestamp;
                selectedCount = itemSlots[itemIndex].count;
            }
        } else if (actionType.equals("Xem b\u00e0i") || actionType.equals("")) {
            // 切换焦点网格的模式
            if (screen.getFocus() instanceof ItemGrid) {
                ((ItemGrid) screen.getFocus()).toggleMode();
            }
        } else if (actionType.equals("H\u1ee7y b\u1ecf th\u1ecfa thu\u1eadn")) {
            // This is the same empty-name packet the bound key sends when no popup is open.
            navigator.setTransition(PacketBuilder.buildNamePacket(""), false);
        }
    }

    /**
     * 刷新交易状态显示
     * 更新双方银钱、锁定按钮和对方锁定状态
     */
    public final void refresh() {
        // 更新本方金额输入框
        amountField.setText(balance + "");

        // 更新对方银钱显示
        balanceLabel.setText(points + "");
        
        // 更新锁定/解锁交易按钮状态
        if (locked) {
            // When locked, the button shows the unlock text and sends the close packet (action 3).
            // When unlocked, it sends the reset packet (action 2).
            statusButton.setText("M\u1edf kh\u00f3a");
            statusButton.setActionId(3);
        } else {
            statusButton.setText("Giao d\u1ecbch \u0111\u00e3 b\u1ecb kho\u00e1");
            statusButton.setActionId(2);
        }
        
        // 更新对方锁定状态
        if (paid) {
            // paid is the other side's lock state; it changes only this label, never the button.
            statusLabel.setText("\u0110\u00e3 b\u1ecb kho\u00e1");
        } else {
            statusLabel.setText("\u0110\u00e3 b\u1ecf kh\u00f3a");
        }
    }

    /**
     * 获取页面主容器
     * @return 页面主容器
     */
    public final Window getView() {
        // The Window2 built in the constructor is returned as the Window the caller shows.
        return screen;
    }

    /**
     * 释放资源
     * 清理对象引用，释放内存
     */
    public final void dispose() {
        // Every widget field becomes null here, so refresh and handleEvent must not run after
        // dispose.
        leftList = null;
        rightList = null;
        // The null check lets dispose run twice. The window is sent back before its reference is
        // dropped.
        if (screen != null) {
            screen.back();
            screen = null;
        }
        leftButtons = null;
        rightButtons = null;
        bottomButtons = null;
        amountField = null;
        balanceLabel = null;
        statusButton = null;
        statusLabel = null;
    }

    /**
     * 检查物品是否已绑定
     * 
     * @param itemSlot 物品槽位
     * @return 物品已绑定时返回true
     */
    public final boolean canApply(TimerState itemSlot) {
        // Returns the same bound flag that onEvent uses to refuse an offer.
        Item item = Registry.instance.findItem(itemSlot.timestamp);
        return item.isBound();
    }
}
