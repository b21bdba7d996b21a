/*
 * Renders the chat history as a bottom-aligned, scrollable list and moves the selection through
 * it. Painting runs two passes: the first measures each message's height once by calling drawEntry
 * with a null Graphics and caches it in the message's slot, and the second draws only the entries
 * that fall inside the panel. drawEntry and drawTextLine wrap text, inline face images and tags by
 * advancing one shared static cursor (drawY, lineX), so measuring and drawing produce the same
 * heights. Key handling asks ChatManager to move the selection, scrolls it into view and then
 * updates the owning window's popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel extends BasePanel {
	private GameHost navigator;

	/**
	 * Content y of the selected entry, without the scroll offset; paint sets it, and handleKey
	 * uses it to locate the neighbouring entry.
	 */
	private int selectedY = 0;
	private ChatManager chatModel = ChatManager.getInstance();

	/**
	 * Indexed by message state, so states must lie in 0..6; anything else throws inside drawEntry
	 * and gets logged.
	 */
	private static final String[] prefixes = {
	"[区]", "[世]", "[私]", "[组]", "[帮]", "[阵]", "[系]"};

	private ClickListener listener;
	/**
	 * Shared wrap cursor for drawEntry and drawTextLine; drawEntry resets it, so calls must not
	 * interleave.
	 */
	private static int drawY = 0;
	private static int lineX = 0;

	public ChatPanel(final int x, final int y, final int width, final int height, final ClickListener listener,
			final GameHost navigator) {
		super(8, y, width, height);
		this.listener = listener;
		this.navigator = navigator;
	}

	protected final void paint(final Graphics g, final Window s) {
		// Progress marker reported in the error log to show which step failed.
		int i = 0;
		try {
			int y_from_top = 0;
			chatModel.unread[chatModel.getChannel()] = false;
			String Title = (s != null) ? s.getPath() : "";
			i = 1;
			// The measuring pass walks y_from_top downward, so it ends at minus the total content
			// height.
			for (int k = 0; k < chatModel.getCount(); k++) {
				if (chatModel.getMessage(k) != null) {
					if (chatModel.getMessage(k).slot == 0) {
						// With a null Graphics nothing is drawn, but the cursor still advances, so
						// the returned drawY is the entry's height.
						chatModel.getMessage(k).slot = drawEntry((Graphics)null, chatModel.getMessage(k),
							0, 0, getWidth() - 24, getHeight(), Title);
					}
					if (chatModel.getCurrentValue() == k) {
						selectedY = y_from_top;
					}
					y_from_top -= chatModel.getMessage(k).slot;
				}
			}
			i = 2;
			final int n2 = y_from_top;
			// Starting at height minus total makes the last entry end at the bottom edge, before
			// the scroll offset is added.
			y_from_top = y_from_top + getHeight();

			i = 3;
			for (int j = 0; j < chatModel.getCount(); j++) {
				if (chatModel.getMessage(j) != null) {
					g.setColor(16777215);
					if (chatModel.getCurrentValue() == j) {
						g.setColor(5192507);
						selectedY = y_from_top;
						g.fillRect(0, chatModel.getCurrentValueSlot() + y_from_top, getWidth() - 1, chatModel
								.getMessage(j).slot - 1);
					}
					// Entries are drawn only if their bottom is at or below 0 and their top is at
					// or above the panel height.
					if ((chatModel.getCurrentValueSlot() + y_from_top + chatModel
							.getMessage(j).slot) >= 0 && (chatModel.getCurrentValueSlot() + y_from_top <= getHeight()))
					{
						drawEntry(g, chatModel.getMessage(j), 2, chatModel.getCurrentValueSlot()
								+ y_from_top, getWidth() - 24, getHeight(), Title);
					}
					y_from_top += chatModel.getMessage(j).slot;
				}
			}
			i = 4;
			// Example: total 300, height 100, offset 0 gives n4 = 200, a thumb at y 100*200/300 =
			// 66 and a thumb height of 100*100/300+3 = 36.
			final int n4 = -n2 - chatModel.getCurrentValueSlot() - getHeight();
			final int n5 = -n2;
			final Graphics g2 = g;
			final int n6 = getWidth();
			final int n7 = getHeight();
			final int n8 = n6;
			final int n9 = n7;
			// No scrollbar is drawn when the content fits the panel, which also avoids dividing by
			// zero.
			if (n5 <= 0) {
				return;
			}
			if (n5 <= n9) {
				return;
			}
			g2.setColor(5260083);
			g2.fillRect(n8 - 3, 0, 3, n9);
			g2.setColor(11776688);
			g2.fillRect(n8 - 3, n9 * n4 / n5, 3, n9 * getHeight() / n5 + 3);
		} catch (final Throwable e) {
			Clock.logError(e, "ChatList" + i + ((s != null) ? s.getPath() : ""));
		}
	}

	protected final boolean handleKey(final long n, final int n2) {
		// The high 32 bits of the packed key travel separately; movement happens only when they
		// are zero.
		final int n3 = (int) (n >>> 32);
		// Low words 49..55 and 35 (characters '1'–'7' and '#'), plus codes 2 and 5, return false
		// so the caller can handle them.
		if ((int) n >= 49 && (int) n <= 55) {
			return false;
		}
		if (n2 == 2 || n2 == 5 || (int) n == 35) {
			return false;
		}
		if (n2 == 1) {
			if (n3 == 0 && this.chatModel.dropCurrent()) {
				// After moving, the new entry sits just above the old one, so its top is selectedY
				// minus its own height.
				final int h4 = chatModel.getCurrentMessage().slot;
				ensureVisible(new Rect(0, selectedY - h4, getWidth() - 24, h4));
				this.chatModel.showRange(selectedY - h4, h4, getHeight());
				this.syncSelection();
			}
		} else if (n2 == 6) {
			int flag = 0;
			if (chatModel.getCurrentMessage() != null) {
				// The old entry's height is kept because the next entry's top is selectedY plus
				// that height.
				flag = chatModel.getCurrentMessage().slot;
			}
			if (n3 == 0 && this.chatModel.raiseCurrent()) {
				final int h4 = chatModel.getCurrentMessage().slot;
				ensureVisible(new Rect(0, selectedY + flag, getWidth() - 24, h4));
				this.chatModel.showRange(selectedY + flag, h4, getHeight());
				this.syncSelection();
			}
		} else if ((n2 == 8 || n2 == 9) && n3 == 0 && listener != null) {
			listener.handleEvent(this);
		}
		return true;
	}

	public final boolean canFocus() {
		return true;
	}

	/**
	 * Lays out one message at (n, n2), wrapping at width n3 and stopping at height n4, and returns
	 * the height used. A null g measures only; s is used only for error logs.
	 */
	public static int drawEntry(final Graphics g, final PlayerData r, final int n, final int n2, final int n3,
			final int n4, final String s) {
		int i = 0;
		if (r == null) {
			return 0;
		}
		try {
			// Resetting the cursor makes each entry start at its own top-left.
			ChatPanel.drawY = 0;
			ChatPanel.lineX = 0;
			i = 1;
			setTypeColor(g, r.getState());
			i = 2;
			drawTextLine(g, prefixes[r.getState()] , r, n, n2, n3, n4, s);
			i = 3;
			if (g != null) {
				// Messages whose sender id matches the local player get a different name colour.
				if (App.getInstance().getPlayer().getId() == r.getCount()) {
					g.setColor(11862015);
				} else {
					g.setColor(16711701);
				}
			}
			i = 4;
			// State 2 reads "You say to X:" when the local player sent it, and "X says to you:"
			// otherwise.
			if (r.getState() == 2) {
				if (r.getTitle().equals(App.getInstance().getPlayer().getName())) {
					drawTextLine(g, "你对" + r.getLabel() + "说:", r, n, n2, n3, n4, s);
				} else {
					drawTextLine(g, r.getTitle() + "对你说:", r, n, n2, n3, n4, s);
				}
			} else {
				drawTextLine(g, r.getTitle() + ":", r, n, n2, n3, n4, s);
			}
			i = 5;
			setTypeColor(g, r.getState());
			i = 6;
			ChatPanel.drawTextLine(g, r.getName(), r, n, n2, n3, n4, s);
			i = 7;
			// A partly filled last line still counts as a full line of height.
			if (ChatPanel.lineX > 0) {
				ChatPanel.drawY += Fonts.lineHeight + 1;
			}

		} catch (final Throwable t) {
			Clock.logError(t, "ChatListP:" + i + "," + s);
		}
		return ChatPanel.drawY;
	}

	/**
	 * Appends s at the shared cursor, breaking on newline, on width n3 or at a "/NN" code. After
	 * each break it draws the pending run and then any image or tag, repeating until the text ends
	 * or drawY reaches n4.
	 */
	private static void drawTextLine(final Graphics g, final String s, final PlayerData r, final int n, final int n2,
			final int n3, final int n4, final String s2) {
		int i = 0;
		try {
			boolean sameY = false;
			int n5 = 0;
			int imgID = 255;
			i = 1;
			for (int k = 0; k < s.length() && ChatPanel.drawY < n4;) {
				final StringBuffer sb = new StringBuffer("");
				i = 2;
				while (k < s.length()) {
					char c;
					// Character 10 is a newline: it ends the run and forces a line break.
					if ((c = s.charAt(k++)) == 10) {
						sameY = true;
						break;
					}
					// "/NN" embeds a face image, or a linked tag for -1 and -2
					try {
						// Example: "/05" draws face 5 and "/-1" draws the linked tag. "/ab" fails
						// to parse, so the '/' is kept as text, and an id outside
						// -2..faceIds.length-1 is consumed but draws nothing.
						if (c == 47) {
							if (k + 2 <= s.length()) {
								final String s3 = s.substring(k, k + 2);
								imgID = Integer.parseInt(s3);
								k += 2;
								break;
							}
						}
					} catch (final Exception ex) {}
					sb.append(c);
					n5 += Fonts.font.charWidth(c);
					// The character that overflows is kept in this run, and the line breaks after
					// it.
					if (ChatPanel.lineX + n5 >= n3) {
						sameY = true;
						break;
					}
				}
				i = 3;
				if (sb.length() > 0) {
					if (g != null) {
						g.drawString(sb.toString(), n + ChatPanel.lineX, n2 + ChatPanel.drawY, 20);
					}
					ChatPanel.lineX += n5;
					if (sameY) {
						ChatPanel.drawY += Fonts.lineHeight + 1;
						ChatPanel.lineX = 0;
						sameY = false;
					}
				}
				i = 4;
				if (imgID != 255) {
					i = 5;
					if (imgID == -1) {
						i = 6;
						if (r.getBuffer() != null && r.getBuffer().getTimestamp() != -1L && r.getBuffer()
								.getTimestamp() != 0L)
						{
							int n6 = 0;
							if (g != null) {
								n6 = g.getColor();
								g.setColor(UiHelper.colorAt(r
										.getBuffer().getLevel()));
							}
							// The recursive call shares the static cursor, so the tag wraps inline
							// with the text; the caller's colour is saved and restored around it.
							drawTextLine(g, "["
									+ r.getBuffer().getName() + "]",
									r, n, n2, n3, n4, s2);
							if (g != null) {
								g.setColor(n6);
							}
						}
						i = 7;
					} else if (imgID == -2) {
						i = 8;
						if (r.getCacheEntry() != null
								&& r.getCacheEntry()
										.getVersion() != -1L
								&& r.getCacheEntry()
										.getVersion() != 0L) {
							int n6 = 0;
							if (g != null) {
								n6 = g.getColor();
								g.setColor(16766976);
							}
							drawTextLine(g, "[任务:"
									+ r.getCacheEntry()
											.getKey() + "]",
									r, n, n2, n3, n4, s2);
							if (g != null) {
								g.setColor(n6);
							}
						}
						i = 9;
					} else if (imgID >= 0
							&& imgID < ImageLib.faceIds.length) {
						i = 10;
						final int width2 = ImageLib
								.getFaceImage(ImageLib.faceIds[imgID]).getWidth();
						// A face that reaches the width is still drawn on this line, and the line
						// breaks after it.
						if (ChatPanel.lineX + width2 >= n3) {
							sameY = true;
						}
						if (g != null) {
							// Anchor 6 (LEFT|VCENTER) centres the face on the middle of the text
							// line.
							g.drawImage(
									ImageLib
											.getFaceImage(ImageLib.faceIds[imgID]),
									n
											+ ChatPanel.lineX,
									n2
											+ ChatPanel.drawY
											+ Fonts.lineHeight
											/ 2, 6);
						}
						ChatPanel.lineX += width2;
						if (sameY) {
							ChatPanel.drawY += Fonts.lineHeight + 1;
							ChatPanel.lineX = 0;
							sameY = false;
						}
						i = 11;
					}
					i = 12;
					imgID = 255;
				}
				n5 = 0;
			}
		} catch (final Throwable t) {
			Clock.logError(t, "ChatListPaintline:" + i + "," + s2);
		}
	}

	private void syncSelection() {
		// Shows the selected message's item in the Window2 popup when the popup is in mode 1,
		// asking the navigator for it by timestamp if it or its tooltip text isn't cached; in any
		// other mode it clears the popup.
		Window2 window;
		// Only updates the selection when this panel holds the focus of a Window2.
		if (this.getOwner() != null && (window = (Window2) this.getWindow()) != null && window.getFocus() == this) {
			if (window.getPopup().getMode() == 1) {
				ClientState message;
				if ((message = ChatManager.getInstance().getCurrentMessage2()) != null) {
					Item item = Registry.instance.findItem(message.getTimestamp());
					if (item == null || !Tooltip.textCache.containsKey(item)) {
						navigator.setTransition(PacketBuilder.encodeLong2(message.getTimestamp()), false);
					}
					window.getPopup().setContent(item);
				}
			} else {
				window.getPopup().setContent((Object) null);
			}
		}
	}

	/**
	 * States 1 to 5 each get their own colour; every other state, including 0 and 6, gets the same
	 * fallback. A null g is ignored so measuring works.
	 */
	private static void setTypeColor(final Graphics g, final int n) {
		if (g == null) {
			return;
		}
		if (n == 3) {
			g.setColor(130176);
			return;
		}
		if (n == 2) {
			g.setColor(16744512);
			return;
		}
		if (n == 5) {
			g.setColor(11075453);
			return;
		}
		if (n == 4) {
			g.setColor(193782);
			return;
		}
		if (n == 1) {
			g.setColor(16776960);
			return;
		}
		if (n == 6) {
			if (n == 0) {
				g.setColor(16711680);
				return;
			}
			g.setColor(14272695);
			return;
		} else {
			g.setColor(14272695);
		}
	}
}
