/*
 * Shows a large-map window whose MapView lets the owner pick a map cell and then navigate to it. A
 * pick starts navigation through the owner, while button action 55 and two bound keys leave the
 * window.
 */
package unnamed;

/**
 * 大地图窗口视图
 */
public final class MapRangeWindow extends Window2 {

	private Player2 owner = null;

	public MapRangeWindow(Player2 owner, GameHost screen) {
		super(App.getInstance().getScreen().getName()
				+ "Bản đồ khu vực", 7, 1);

		this.owner = owner;
		this.name = "MapRangeWindow";

		// Insets the view 8 px on each side and 40 px from the top, and stops it 8 px above the
		// bottom once the title height is taken off.
		MapView mapPanel = new MapView(8, 40, screen.getWidth() - 8 - 8, screen
				.getHeight()
				- 40 - 8 - Window2.titleHeight - 8, owner, this);

		this.add(mapPanel);
		this.add(new TiledImageBar(mapPanel.getY() + mapPanel.getHeight(),
				getContentWidth()));

		this.setStyle(3);
		this.resetFocus();

		// Both bound keys fire action 55, which reaches back() through handleEvent.
		bindKey(48, new ButtonWidget("", this, 55));
		bindKey(-7, new ButtonWidget("", this, 55));
	}

	public final void handleEvent(Component source) {
		if (source instanceof MapView) {
			// A zero status shows nothing; status 1 and any other non-zero value each get their
			// own alert. In every case stopTracking runs first.
			int status = this.owner.navigateTo(((MapView) source)
					.getCursorMapX(), ((MapView) source).getCursorMapY(),
					App.getInstance().getScreen(), false,
					this.owner.getNavigationMode());

			App.getInstance().stopTracking("Bị gián đoạn !");

			if (status != 0) {
				openDialog(new AlertDialog(status == 1 ? "Bạn đang không chạy bang!"
						: "Bạn không thể đến được trang web được chỉ định, hãy tái chỉ định đích đến!"));
			}
			return;
		}

		if (source instanceof ButtonWidget) {
			switch (((ButtonWidget) source).getActionId()) {
			case 53:
				closeDialog();
				break;
			case 55:
				back();
				break;
			}
		}
	}
}
