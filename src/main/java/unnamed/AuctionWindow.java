/*
 * Shows a paged list of auctions and lets the player search, bid, buy outright, withdraw their own
 * listings and put items up for sale. Each call to refresh() turns the filter indexes into ids
 * using the static lookup tables and sends a query through the connection. The reply comes back
 * through showResults, which rebuilds the list and the page counters. handleEvent receives both
 * menu picks (matched by label text) and button action ids, and opens the search, bid and sell
 * forms as child dialogs. The lookup tables are static and filled outside this class; until
 * categoryIds is set, the constructor asks for a sync and the search form cannot be opened.
 */
package unnamed;

import java.util.Vector;

public final class AuctionWindow extends Window2 {

	/**
	 * Stock record for the item being sold; its count is the upper bound for the sell quantity and
	 * the default value of the quantity field.
	 */
	static TimerState stockInfo;

	/**
	 * Item chosen for sale; the sell form (action 501) is built only while this is non-null, and
	 * its id is narrowed to int in the sell packet.
	 */
	static Item selectedItem;

	/**
	 * Sent as the first field of the sell packet alongside the selected item's id.
	 */
	static int selectedItemId;

	/**
	 * Ids that run parallel to categoryNames; they stay null until the sync arrives, and refresh,
	 * the search form and the menu all test or use them.
	 */
	public static int[] categoryIds = null;

	/**
	 * Indexed as [categoryIndex][subcategoryIndex], so each category has its own row of
	 * subcategory ids.
	 */
	public static int[][] subcategoryIds = null;

	/**
	 * Looked up with qualityIndex and sent as the quality filter.
	 */
	public static int[] conditionIds = null;

	/**
	 * Looked up with materialIndex and sent in the seller-id slot of the query.
	 */
	public static int[] sellerIds = null;

	public static String[] categoryNames = null;

	public static String[][] subcategoryNames = null;

	public static String[] qualityNames = null;

	public static String[] materialNames = null;

	/**
	 * Looked up with classIndex; its length also marks the appended "all" entry of the class
	 * combo.
	 */
	public static int[] rankIds = null;

	public static String[] classNames = null;

	private SelectionList resultList;

	private GameHost connection;

	/**
	 * Last value received in showResults; it is shown as a percentage on the sell form.
	 */
	private int rating = 5;

	/**
	 * Never below 1, because showResults replaces zero or negative page counts.
	 */
	private int pageCount = 1;

	/**
	 * Copy of pageOffset taken when results arrive; the paging menu entries and paging keys work
	 * from this value, not from pageOffset.
	 */
	private int pageIndex = 0;

	/**
	 * 0 lists all auctions, 1 filters by the player as owner, 2 filters by the player as bidder.
	 */
	private int mode = 0;

	private TextInputField bidField;

	private TextInputField buyNowField;

	private TextInputField quantityField;

	private OptionList durationField;

	private OptionList categoryCombo;

	private OptionList sortCombo;

	private OptionList subcategoryCombo;

	private OptionList qualityCombo;

	private OptionList materialCombo;

	private OptionList classCombo;

	private TextInputPanel nameField;

	private SearchBar searchBar;

	private int[] sortIndexMap;

	/**
	 * Auction id that was selected when the last query went out, so the same row can be reselected
	 * afterwards; -1 means none.
	 */
	private long keptItemId = -1L;

	private String keyword = "";

	/**
	 * Filter indexes: -1, or an index equal to the table length (the appended "all" entry), both
	 * send no filter.
	 */
	private int categoryIndex = -1;

	private int subcategoryIndex = -1;

	private int qualityIndex = -1;

	private int materialIndex = -1;

	private int classIndex = -1;

	private int sortIndex = 0;

	private int pageOffset = 0;

	/**
	 * Snapshot taken when the search form opens; action 8 restores these so that cancelling leaves
	 * the previous query unchanged.
	 */
	private String savedKeyword = "";

	private int savedCategoryIndex = -1;

	private int savedSubcategoryIndex = -1;

	private int savedQualityIndex = -1;

	private int savedMaterialIndex = -1;

	private int savedClassIndex = -1;

	private int savedSortIndex = 0;

	private int savedPageOffset = 0;

	public AuctionWindow(GameHost connection) {
		super("Bán đấu giá");
		title = "Bán đấu giá";
		name = "AuctionWindow";
		mode = 0;
		this.connection = connection;
		searchBar = new SearchBar(App.getInstance().getPlayer(), true, true, true);
		// Sized to leave room below the list for the search bar and a small margin; the bar is
		// then moved directly beneath the list.
		resultList = new SelectionList(true, 8, 40, getWidth() - 8 - 8,
				getHeight() - 40 - 8 - titleHeight - searchBar.getHeight() - 5, this);
		add(resultList);
		searchBar.setHeight(15);
		searchBar.setY(resultList.getY() + resultList.getHeight());
		// The three numeric entry fields share the same single-element mode array.
		int[] is = new int[] { 2 };
		bidField = new TextInputField("1000", 9, connection);
		bidField.setModes(is);
		buyNowField = new TextInputField("", 9, connection);
		buyNowField.setModes(is);
		quantityField = new TextInputField("1", 3, connection);
		quantityField.setModes(is);
		durationField = new OptionList("", new String[] { "1天", "2天", "3天" }, this);
		// Offsets the duration combo by the width of one of its labels plus padding.
		durationField.setX(Fonts.font.stringWidth("3天") + 10);
		durationField.setHeight(Fonts.lineHeight + 4);
		add(searchBar);
		add(createHint("1/1", titleHeight));
		setFocus(resultList);
		// These keys send actions 2 (open menu) and 1 (back) to handleEvent.
		bindKey(-6, new ButtonWidget("", this, 2));
		bindKey(-7, new ButtonWidget("", this, 1));
		// Issues the first query at once; the sync request below is sent only when the static
		// tables are still missing.
		refresh();
		if (categoryIds == null)
			connection.setTransition(PacketBuilder.buildSyncPacket(), false);
	}

	/**
	 * Clears every filter, the keyword, the sort and the page, but only when the mode actually
	 * changes; choosing the current mode again keeps the filters.
	 */
	private void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			categoryIndex = -1;
			subcategoryIndex = -1;
			qualityIndex = -1;
			materialIndex = -1;
			classIndex = -1;
			keyword = "";
			sortIndex = 0;
			pageOffset = 0;
		}
	}

	/**
	 * Any index that is negative or out of range maps to -1. For example, categoryIndex 2 sends
	 * categoryIds[2], while categoryIndex equal to categoryIds.length sends -1. The page size
	 * requested is the number of rows the list can show.
	 */
	public final void refresh() {
		int ownerId = -1;
		int bidderId = -1;
		if (mode == 1)
			ownerId = App.getInstance().getPlayer().getId();
		else if (mode == 2)
			bidderId = App.getInstance().getPlayer().getId();

		int categoryId = -1;
		int subcategoryId = -1;
		int qualityId = -1;
		int sellerId = -1;
		int classId = -1;

		if (categoryIds != null) {
			if (categoryIndex >= 0 && categoryIndex < categoryIds.length) {
				categoryId = categoryIds[categoryIndex];
				// A subcategory is considered only inside a valid category row, so it is ignored
				// when no category is chosen.
				if (subcategoryIndex >= 0 && subcategoryIndex < subcategoryIds[categoryIndex].length)
					subcategoryId = subcategoryIds[categoryIndex][subcategoryIndex];
			}
			if (qualityIndex >= 0 && qualityIndex < conditionIds.length)
				qualityId = conditionIds[qualityIndex];
			if (materialIndex >= 0 && materialIndex < sellerIds.length)
				sellerId = sellerIds[materialIndex];
			if (classIndex >= 0 && classIndex < rankIds.length)
				classId = rankIds[classIndex];
		}

		AuctionItem auction = (AuctionItem) resultList.getSelectedItem();
		// Remembered before the request so showResults can restore the selection once the new page
		// arrives.
		keptItemId = auction != null ? auction.auctionId : -1L;

		connection.setTransition(PacketBuilder.buildLayoutPacket(categoryId, subcategoryId, classId, qualityId,
				sellerId, ownerId, bidderId, keyword, sortIndex, pageOffset, resultList.getVisibleRowCount()), false);
	}

	/**
	 * While the search dialog is open, an empty reply only shows an alert and returns, so the
	 * dialog and the old results stay in place. Otherwise the search dialog is closed and the list
	 * is rebuilt.
	 */
	public final void showResults(AuctionItem[] items, int rating, int pages) {
		if (getDialog() != null && getDialog().title.equals("Đấu giá Tìm kiếm")) {
			if (items == null || items.length <= 0) {
				AlertDialog dialog;
				(dialog = new AlertDialog("Đừng tìm kiếm các mục!")).setDuration(1000);
				openDialog(dialog);
				return;
			}
			closeDialog();
		}
		this.rating = rating;
		// Assumes the reply belongs to the most recent query, because the page shown is taken from
		// pageOffset. For example, pageOffset 2 with pages 5 gives "3/5", and pages 0 gives "1/1".
		pageIndex = pageOffset;
		pageCount = pages <= 0 ? 1 : pages;
		super.setPageText(new StringBuffer().append("").append(pageIndex + 1).append("/").append(pageCount).toString());
		resultList.showRightArrow = pageIndex > 0;
		resultList.showLeftArrow = pageIndex + 1 < pageCount;
		resultList.clearItems();
		tooltip.reset();
		if (items != null && items.length > 0) {
			int selected = 0;
			for (int i = 0; i < items.length; i++) {
				resultList.addItem(items[i]);
				// When the remembered auction is not on this page, the selection falls back to the
				// first row.
				if (items[i].auctionId == keptItemId)
					selected = i;
			}
			resultList.setSelectedIndex(selected);
		} else {
			AlertDialog dialog;
			(dialog = new AlertDialog("Không có mục nào!")).setDuration(1000);
			openDialog(dialog);
		}
	}

	/**
	 * In popup mode 0 it shows the auction's text, coloured by item quality. In mode 1 it shows
	 * the full item and first requests the item's text from the server when Tooltip has nothing
	 * cached for it. Items unknown to the registry fall back to text mode with the colour at index
	 * 0.
	 */
	public final void openSelectedItem() {
		tooltip.reset();
		AuctionItem auction;
		if ((auction = (AuctionItem) resultList.getSelectedItem()) != null) {
			Item item;
			if ((item = Registry.instance.getItem(auction.itemId)) != null) {
				if (getPopup().getMode() == 0) {
					int quality = UiHelper.colorAt(item.getQuality());
					getPopup().setText(resultList.getItemRect(resultList.getSelectedIndex()),
							auction.describe(), quality);
				} else if (getPopup().getMode() == 1) {
					if (Tooltip.textCache.get(item) == null)
						connection.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
					getPopup().setContent(item);
				}
			} else {
				tooltip.setMode(0);
				getPopup().setText(resultList.getItemRect(resultList.getSelectedIndex()),
						auction.describe(), UiHelper.colorAt(0));
			}
		}
	}

	/**
	 * The labels built here are matched by exact string in handleEvent, so any change must be made
	 * in both places. Item-specific entries appear only when a row is selected, and the paging
	 * entries follow pageIndex and pageCount.
	 */
	private String[] buildMenuItems(AuctionItem auction) {
		Vector vector = new Vector<String>();
		if (auction != null) {
			vector.addElement("Xem");
			vector.addElement("Trả giá");
			if (auction.buyItNowPrice > 0)
				vector.addElement("Buy It Now");
		}
		if (pageIndex > 0)
			vector.addElement("Trước");
		if (pageIndex + 1 < pageCount)
			vector.addElement("Tiếp theo");
		if (mode == 0)
			vector.addElement("Đấu giá Tìm kiếm");
		vector.addElement("Đấu giá");
		// The withdraw entry is offered when the auctioneer name ends with the player's name.
		if (auction != null && auction.auctioneer.endsWith(App.getInstance().getPlayer().getName()))
			vector.addElement("Thu hồi đấu giá");
		if (mode != 1)
			vector.addElement("Bán đấu giá của tôi");
		if (mode != 2)
			vector.addElement("Đấu giá của tôi");
		vector.addElement("Làm mới");
		String[] ss = new String[vector.size()];
		vector.copyInto(ss);
		return ss;
	}

	/**
	 * Saves the current filters first, so action 8 can restore them and action 6 can read the
	 * combos into them. Its callers make sure categoryIds is set, and the other tables are also
	 * read here.
	 */
	private Window buildSearchPage() {
		savedKeyword = keyword;
		savedCategoryIndex = categoryIndex;
		savedSubcategoryIndex = subcategoryIndex;
		savedQualityIndex = qualityIndex;
		savedMaterialIndex = materialIndex;
		savedClassIndex = classIndex;
		savedSortIndex = sortIndex;
		savedPageOffset = pageOffset;
		Window2 window;
		(window = new Window2("Đấu giá Tìm kiếm")).title = "Đấu giá Tìm kiếm";
		Box box;
		(box = new Box(8, 40, getWidth() - 8, getHeight() - 40 - titleHeight - 8)).setLayout(new GridLayout(5, 1));
		nameField = new TextInputPanel("", 9, 100, connection);
		subcategoryCombo = new OptionList(null, null, this);
		categoryCombo = new OptionList(null, categoryNames, this);
		categoryCombo.addItem("Tất cả");
		qualityCombo = new OptionList(null, qualityNames, this);
		qualityCombo.addItem("Tất cả");
		materialCombo = new OptionList(null, materialNames, this);
		materialCombo.addItem("Tất cả");
		// sort option position -> sort code sent to the server
		sortIndexMap = new int[] { 2, 0, 1, 3, 4, 5, 6, 7, 10, 11 };
		sortCombo = new OptionList(null, new String[] { "Giá hiện tại tăng dần", "Hệ thống cấp bậc tăng dần", "Cấp dần",
				"Giá hiện tại xuống", "Thời gian kết thúc Ascending", "Thời gian kết thúc Descending", "1 giá tăng dần",
				"1 giá giảm dần", "Giá Tăng dần", "Giá tăng dần" }, this);
		classCombo = new OptionList(null, classNames, this);
		classCombo.addItem("Tất cả");
		Component[][] cells;
		(cells = new Component[7][2])[0][0] = new TextWidget("Thể loại:");
		cells[0][1] = categoryCombo;
		cells[1][0] = new TextWidget("Thể loại:");
		cells[1][1] = subcategoryCombo;
		cells[2][0] = new TextWidget("Nguyên liệu:");
		cells[2][1] = materialCombo;
		cells[3][0] = new TextWidget("Chất lượng:");
		cells[3][1] = qualityCombo;
		cells[4][0] = new TextWidget("Lớp:");
		cells[4][1] = classCombo;
		cells[5][0] = new TextWidget("Tên:");
		cells[5][1] = nameField;
		cells[6][0] = new TextWidget("Phân loại:");
		cells[6][1] = sortCombo;
		for (int i = 0; i < cells.length; i++) {
			Box row = new Box();
			// Each input is placed 5 pixels right of its label, stretches to the inner width, and
			// takes the label's height.
			cells[i][1].setX(cells[i][0].getWidth() + 5);
			cells[i][1].setWidth(getInnerWidth() - cells[i][1].getX() - 2);
			cells[i][1].setHeight(cells[i][0].getHeight());
			row.add(cells[i][0]);
			row.add(cells[i][1]);
			box.add(row);
		}
		window.add(box);
		window.bindKey(-6, new ButtonWidget("", this, 6));
		window.bindKey(-7, new ButtonWidget("", this, 8));
		window.reset();
		// Turns -1 into the index of the appended "all" entry; refresh treats both the same way,
		// so the query does not change.
		if (categoryIndex < 0 || categoryIndex > categoryIds.length)
			categoryIndex = categoryIds.length;
		if (qualityIndex < 0 || qualityIndex > qualityNames.length)
			qualityIndex = qualityNames.length;
		if (materialIndex < 0 || materialIndex > materialNames.length)
			materialIndex = materialNames.length;
		if (classIndex < 0 || classIndex > rankIds.length)
			classIndex = rankIds.length;
		categoryCombo.setSelectedIndex(categoryIndex);
		qualityCombo.setSelectedIndex(qualityIndex);
		materialCombo.setSelectedIndex(materialIndex);
		classCombo.setSelectedIndex(classIndex);
		return window;
	}

	/**
	 * The bid field starts at the current price, so confirming without editing is rejected by
	 * action 7 unless buy-now allows it. Rows whose label cell is null are skipped, and rows with
	 * a null input cell show only the label.
	 */
	private Window buildBidPage(AuctionItem auction) {
		Window2 window;
		(window = new Window2("Bán đấu giá các mục")).add(searchBar);
		Box box;
		(box = new Box(8, 40, getWidth() - 8, searchBar.getY() - 40)).setLayout(new GridLayout(5, 1));
		ArticleSlot article;
		(article = new ArticleSlot(auction.itemId, 0, this, 0, connection)).setVisible(false);
		Item item = Registry.instance.getItem(auction.itemId);
		bidField.setText(Integer.toString(auction.currentPrice));
		ButtonWidget button = new ButtonWidget("Chắc chắn ", this, 7);
		Component[][] cells;
		(cells = new Component[4][2])[0][0] = article;
		cells[0][1] = new TextWidget(new StringBuffer().append(item == null ? "???" : item.getDisplayName())
				.append(auction.quantity > 1 ? new StringBuffer().append("x").append(auction.quantity).toString() : "")
				.toString());
		cells[1][0] = new TextWidget(new StringBuffer().append("Giá hiện tại:").append(auction.currentPrice).toString());
		cells[1][1] = null;
		if (auction.buyItNowPrice > 0) {
			cells[2][0] = new TextWidget(
					new StringBuffer().append("Buy It Now:").append(auction.buyItNowPrice).toString());
			cells[2][1] = null;
		}
		cells[3][0] = new TextWidget("Trả giá:");
		cells[3][1] = bidField;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i][0] != null) {
				Box row;
				(row = new Box()).add(cells[i][0]);
				if (cells[i][1] != null) {
					cells[i][1].setX(cells[i][0].getWidth() + 5);
					// Centres the input vertically against its label.
					cells[i][1].setY((cells[i][0].getHeight() - cells[i][1].getHeight()) / 2);
					cells[i][1].setWidth(getInnerWidth() - cells[i][1].getX() - 2);
					row.add(cells[i][1]);
				}
				box.add(row);
			}
		}
		window.add(box);
		window.bindKey(-6, button);
		window.bindKey(-7, new ButtonWidget("", this, 3));
		window.reset();
		return window;
	}

	/**
	 * Central dispatcher for combo changes, list activation, button actions and menu picks.
	 */
	public final void handleEvent(Component component) {
		// Reloads subcategories for the new category and appends "all" last. When the "all"
		// category is chosen, the index is past the table, so only "all" remains, at index 0.
		if (component == categoryCombo) {
			categoryIndex = categoryCombo.getSelectedIndex();
			subcategoryCombo.clearItems();
			if (categoryIndex < subcategoryIds.length)
				subcategoryCombo.addItems(subcategoryNames[categoryIndex]);
			subcategoryCombo.addItem("Tất cả");
			subcategoryCombo.setSelectedIndex(0);
		} else if (component == qualityCombo) {
			// Colours the quality combo by the selected quality; the appended "all" entry gets a
			// fixed constant instead.
			qualityCombo.valueColor = qualityCombo.getSelectedIndex() < qualityNames.length
					? UiHelper.colorAt(qualityCombo.getSelectedIndex())
					: 16777215;
		} else if (component == materialCombo) {
			return;
		} else if (component == resultList) {
			openDialog(UiHelper.createListScreen(buildMenuItems((AuctionItem) resultList.getSelectedItem()), 1, this, true));
		} else if (component instanceof ButtonWidget) {
			ButtonWidget button;
			switch ((button = (ButtonWidget) component).getActionId()) {
				// Opens the item menu only when no child dialog is already showing.
				case 2:
					if (childWindow == null) {
						openDialog(UiHelper.createListScreen(buildMenuItems((AuctionItem) resultList.getSelectedItem()), 1, this, true));
						break;
					}
					break;
				// Back works in layers: close a child dialog, otherwise leave the detailed popup,
				// otherwise return to mode 0, and only then leave the window.
				case 1:
				case 53:
					if (childWindow != null) {
						closeDialog();
						break;
					}
					if (getPopup().getMode() == 1) {
						getPopup().setMode(0);
						openSelectedItem();
						break;
					} else if (mode != 0) {
						pageOffset = 0;
						setMode(0);
						refresh();
						break;
					}
					back();
					break;
				case 3:
					closeDialog();
					break;
				// Sell submit. Days run from 1 to 3 for a selected duration. A buy-now of 0 means
				// none; otherwise the start price must not exceed it, so 1000 against 500 is
				// rejected. Quantity must be between 1 and stockInfo.count.
				case 4:
					int price = UiHelper.parseIntOrZero(bidField.getText());
					int buyNow = UiHelper.parseIntOrZero(buyNowField.getText());
					int days = durationField.getSelectedIndex() + 1;
					int quantity = UiHelper.parseIntOrZero(quantityField.getText());
					if (days <= 0) {
						AlertDialog dialog;
						(dialog = new AlertDialog("Thời gian đấu giá của bạn sẽ được >=1!")).setDuration(2000);
						childWindow.openDialog(dialog);
						break;
					} else if (price > buyNow && buyNow > 0) {
						AlertDialog dialog;
						(dialog = new AlertDialog(
								"Nếu bạn nhập một mức giá mà các được mục trên [a] giá mua và giá cả một số không"))
										.setDuration(2000);
						childWindow.openDialog(dialog);
						break;
					} else if (quantity > 0 && quantity <= stockInfo.count) {
						connection.setTransition(
								PacketBuilder.buildSellPacket(selectedItemId, (int) selectedItem.getItemId(),
										quantity, 0, price, buyNow, days),
								false);
						closeDialog();
						break;
					} else {
						AlertDialog dialog;
						(dialog = new AlertDialog("Số lượng các mặt hàng lỗi, vui lòng nhập lại!")).setDuration(2000);
						childWindow.openDialog(dialog);
						break;
					}
				// Applies the search form and restarts from the first page.
				case 6:
					categoryIndex = categoryCombo.getSelectedIndex();
					subcategoryIndex = subcategoryCombo.getSelectedIndex();
					qualityIndex = qualityCombo.getSelectedIndex();
					materialIndex = materialCombo.getSelectedIndex();
					// Stores the server sort code, not the combo position.
					sortIndex = sortIndexMap[sortCombo.getSelectedIndex()];
					classIndex = classCombo.getSelectedIndex();
					keyword = nameField.getText();
					pageOffset = 0;
					refresh();
					break;
				// Accepts a bid above the current price, or one at or above a set buy-now price.
				// For example, with current 1000 and buy-now 5000, 1000 is rejected and 1001 is
				// accepted. It sends the same packet as the buy-now menu entry.
				case 7:
					AuctionItem auction = (AuctionItem) resultList.getSelectedItem();
					int bid;
					if ((bid = UiHelper.parseIntOrZero(bidField.getText())) <= auction.currentPrice
							&& (auction.buyItNowPrice <= 0 || bid < auction.buyItNowPrice)) {
						AlertDialog dialog;
						(dialog = new AlertDialog("Bán đấu giá không thành công, giá thầu của bạn nên được cao hơn giá hiện tại!")).setDuration(2000);
						childWindow.openDialog(dialog);
						break;
					}
					closeDialog();
					connection.setTransition(PacketBuilder.buildLongIntPacket(auction.auctionId, bid), false);
					break;
				// Cancel restores the snapshot from buildSearchPage without sending a new query.
				case 8:
					keyword = savedKeyword;
					categoryIndex = savedCategoryIndex;
					subcategoryIndex = savedSubcategoryIndex;
					qualityIndex = savedQualityIndex;
					materialIndex = savedMaterialIndex;
					classIndex = savedClassIndex;
					sortIndex = savedSortIndex;
					pageOffset = savedPageOffset;
					closeDialog();
					break;
				// Builds the sell form in two passes. The first finds the widest label; the second
				// places each row at rowY, aligns its input after that width, and moves down by
				// the label height plus 2.
				case 501:
					if (selectedItem != null) {
						closeDialog();
						AuctionWindow self = this;
						Window2 window;
						(window = new Window2("Đấu giá")).add(self.searchBar);
						Box box;
						(box = new Box(8, 40, self.getInnerWidth(), self.searchBar.getY() - 40))
								.setLayout(new GridLayout(6, 2));
						ArticleSlot article;
						(article = new ArticleSlot(selectedItem.getItemId(), 0, self, 0, self.connection)).setVisible(false);
						self.bidField.setText("1000");
						self.buyNowField.setText("");
						// Set even when its row is hidden, so a single item submits a quantity
						// equal to the stock count.
						self.quantityField.setText(Integer.toString(stockInfo.count));
						Component[][] cells;
						(cells = new Component[6][2])[0][0] = article;
						cells[0][1] = new TextWidget(selectedItem.getDisplayName());
						// The quantity row appears only when more than one unit is in stock.
						if (stockInfo.count > 1) {
							cells[1][0] = new TextWidget(new StringBuffer().append("Số lượng [1,")
									.append(stockInfo.count).append("]").toString());
							cells[1][1] = self.quantityField;
						}
						cells[2][0] = new TextWidget("Giá khởi điểm:");
						cells[2][1] = self.bidField;
						cells[3][0] = new TextWidget("Buy It Now:");
						cells[3][1] = self.buyNowField;
						cells[4][0] = new TextWidget("Thời gian (ngày):");
						cells[4][1] = self.durationField;
						cells[5][0] = new TextWidget(new StringBuffer().append("Đánh giá:").append(self.rating)
								.append("%").toString());
						cells[5][1] = null;
						int rowY = 0;
						int labelWidth = 0;
						for (int i = 0; i < cells.length; i++)
							if (cells[i][0] != null && labelWidth < cells[i][0].getWidth())
								labelWidth = cells[i][0].getWidth();
						for (int i = 0; i < cells.length; i++)
							if (cells[i][0] != null) {
								cells[i][0].setY(rowY);
								box.add(cells[i][0]);
								if (cells[i][1] != null) {
									cells[i][1].setX(labelWidth + 5);
									cells[i][1].setY(rowY + (cells[i][0].getHeight() - cells[i][1].getHeight()) / 2);
									cells[i][1].setWidth(self.getInnerWidth() - cells[i][1].getX() - 5);
									box.add(cells[i][1]);
								}
								rowY += cells[i][0].getHeight() + 2;
							}
						box.setWidth(self.getInnerWidth());
						window.add(box);
						window.setLeftKey(3);
						window.bindKey(-6, new ButtonWidget("", self, 4));
						window.bindKey(-7, new ButtonWidget("", self, 3));
						window.reset();
						openDialog(window);
					}
					break;
			}
		} else if (component instanceof ImplicitChoice) {
			// Menu picks are routed by label text, which must match buildMenuItems.
			ImplicitChoice choice = (ImplicitChoice) component;
			closeDialog();
			String label;
			if ((label = choice.getOption(choice.getSelected())).equals("Đấu giá")) {
				// Opens the knapsack with this window as its listener.
				KnapsackWindow knapsack = new KnapsackWindow(App.getInstance().getPlayer(), "Đấu giá", 3,
						connection);
				KnapsackWindow knapsack2 = knapsack;
				AuctionWindow self = this;
				KnapsackWindow knapsack3 = knapsack;
				knapsack.listener = self;
				openDialog(knapsack2);
			} else {
				AuctionItem auction = (AuctionItem) resultList.getSelectedItem();
				if (label.equals("Trả giá")) {
					// The bid form is opened only for a selected auction whose item the registry
					// knows.
					if (auction != null && Registry.instance.getItem(auction.itemId) != null)
						openDialog(buildBidPage(auction));
				} else if (label.equals("Buy It Now")) {
					connection.setTransition(PacketBuilder.buildLongIntPacket(auction.auctionId, auction.buyItNowPrice),
							false);
				} else if (label.equals("Xem")) {
					if (getPopup().getMode() == 1)
						getPopup().setMode(0);
					else
						getPopup().setMode(1);
					openSelectedItem();
				} else if (label.equals("Đấu giá Tìm kiếm")) {
					if (categoryIds != null)
						openDialog(buildSearchPage());
				} else if (label.equals("Trước")) {
					// Previous clamps at page 0. Next is not clamped, because the menu offers it
					// only when pageIndex + 1 < pageCount.
					pageOffset = pageIndex - 1;
					if (pageOffset < 0)
						pageOffset = 0;
					refresh();
				} else if (label.equals("Tiếp theo")) {
					pageOffset = pageIndex + 1;
					refresh();
				} else if (label.equals("Bán đấu giá của tôi")) {
					pageOffset = 0;
					setMode(1);
					refresh();
				} else if (label.equals("Đấu giá của tôi")) {
					pageOffset = 0;
					setMode(2);
					refresh();
				} else if (label.equals("Làm mới")) {
					refresh();
				} else if (label.equals("Thu hồi đấu giá")) {
					connection.setTransition(PacketBuilder.buildSeekTo(auction.auctionId), false);
				}
			}
		}
	}

	/**
	 * Paging keys work only when no child dialog is open and another page exists in that
	 * direction; every other key, and every key while a dialog is open, goes to the superclass.
	 */
	protected final void dispatchKey(long key) {
		if (childWindow == null) {
			int action = toGameAction((int) key);
			if (pageIndex > 0 && action == 2) {
				pageOffset = pageIndex - 1;
				refresh();
				return;
			} else if (action == 5 && pageIndex + 1 < pageCount) {
				pageOffset = pageIndex + 1;
				refresh();
				return;
			}
		}
		super.dispatchKey(key);
	}
}
