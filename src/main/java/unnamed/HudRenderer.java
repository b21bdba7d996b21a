/*
 * Draws the in-game HUD each frame: the player's own status frame and buffs, the current target's
 * frame, buffs and name, team mini-bars, a mini-map, chat and ticker lines, the bottom shortcut
 * panel, alerts, condition icons, a cast or action progress bar and an experience strip along the
 * screen's bottom edge. paint is the entry point and calls the private painters in a fixed order,
 * so later layers are drawn over earlier ones. The painters read shared game state through App,
 * ChatManager, CombatRules and the player, and several keep scroll offsets in fields that advance
 * once per call. Each painter tracks a stage number and logs it with any Throwable, so one failing
 * layer does not stop the frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer {
   private Player2 player;
   private CombatRules combatRules;
   /**
    * Each band holds ten row colours, one per pixel row of the 10-pixel-high progress bar:
    * paintProgress draws row i at top + i. The dark band is the empty track, the blue band the
    * filled part, and the red band the part past the risk threshold.
    */
   private int[] darkBand = new int[]{787456, 7956815, 2823936, 3757919, 4285292, 5142659, 4351342, 2823936, 7956815, 787456};
   private int[] blueBand = new int[]{787456, 7956815, 2823936, 16744706, 16760833, 16768769, 16744706, 2823936, 7956815, 787456};
   private int[] redBand = new int[]{787456, 7956815, 2823936, 16715521, 16723232, 16725543, 16715522, 2823936, 7956815, 787456};
   /**
    * Side length in pixels of the square mini-map. It also positions the target panel, which is
    * centred on (screen width - mapSize) / 2, and the first condition icon's y in
    * paintStatusIcons.
    */
   public static int mapSize;
   /**
    * X position of the current ticker message. It moves left 8 pixels per paintTicker call.
    */
   private int messageScroll;
   /**
    * X position of a first chat name that is too wide to fit. It starts at 0 and moves left 8
    * pixels per paintChatLines call while that line scrolls.
    */
   private int nameScroll;
   private final int offsetX;
   private final int offsetY;
   private int chatScroll;
   /**
    * Width in pixels of the player's and target's HP/MP bars. Fill widths are scaled to this.
    */
   public static int barWidth = 24;
   /**
    * Left edge of the first shortcut slot. paintBottomPanel recomputes it every frame and
    * invalidateSlot reads it, so slot repaints line up only after a panel paint has run.
    */
   private static int panelX = Window2.MARGIN + 5;

   public HudRenderer(Player2 player, CombatRules combatRules) {
      this.player = player;
      this.combatRules = combatRules;
      // Both tickers start 50 pixels past the right screen edge, so the first text slides in from
      // off-screen.
      this.messageScroll = Window.getScreen().getWidth() + 50;
      this.chatScroll = Window.getScreen().getWidth() + 50;
      this.offsetX = 0;
      this.offsetY = 0;
   }

   /**
    * Hands a line to ChatManager's system-message output. This class draws nothing for it
    * directly.
    */
   public static void sendMessage(String message) {
      ChatManager.getInstance();
      ChatManager.sendSystemMessage(message);
   }

   /**
    * Paints every HUD layer in back-to-front order. The stage variable is updated before each
    * section so that a Throwable is logged with the section it came from. None of these failures
    * propagates to the caller.
    */
   public final void paint(Graphics g, App state, boolean showCorners) {
      // Stage values are only tags in the logged text. 44 and 61 are separate markers and are not
      // part of a numeric sequence.
      int stage = 0;

      try {
         stage = 1;
         this.paintPlayerStatus(g, this.player);
         this.paintBuffs(g, 0);
         // With debug info on, only the player's own status frame and buffs are drawn, and
         // everything else is skipped for this frame.
         if (App.getInstance().showDebugInfo) {
            return;
         }

         // A target panel is drawn for any target except a Structure with category 1 and subtype
         // 9. paintTargetName has its own fallback for exactly that kind of structure.
         if (this.combatRules.getTarget() != null && (!(this.combatRules.getTarget() instanceof Structure) || ((Structure) this.combatRules.getTarget()).getCategory() != 1 || ((Structure) this.combatRules.getTarget()).getSubtype() != 9)) {
            this.paintTarget(g);
         }

         this.paintBuffs(g, 1);
         stage = 2;
         ShortcutBar team;
         Player2[] members;
         // Team mini-bars are drawn only when App.playSounds is set and the player's team
         // has a slot array.
         if (App.getInstance().playSounds && (members = (team = this.player.getTeam()) != null ? team.getSlots() : null) != null) {
            // Team mini-bars stack downward from y = 40, each as tall as the mini frame image, and
            // the local player is skipped.
            int top = 40;

            for (int i = 0; i < members.length; ++i) {
               if (members[i] != this.player) {
                  this.paintMiniba(g, members[i], top);
                  top += ImageLib.puding1Image.getHeight();
                  // After the fifth slot (index 4) two extra pixels separate the first five rows
                  // from the rest.
                  if (i == 4) {
                     top += 2;
                  }
               }
            }
         }

         stage = 3;
         if (App.getInstance().maxSquads != 0) {
            this.paintSmallMap(g, state);
         }

         stage = 44;
         if (App.getInstance().difficulty != 0) {
            paintChat(g);
         }

         stage = 5;
         paintBottomPanel(g, showCorners);
         stage = 6;
         paintAlerts(g);
         stage = 61;
         this.paintChatLines(g);
         stage = 7;
         paintStatusIcons(g);
         stage = 8;
         this.paintTargetName(g);
         stage = 9;
         // While the player's queue is casting, the cast bar is shown. Otherwise a running
         // ActionTimer shows its own progress. The second argument in both cases is derived from
         // the network client's received byte count.
         if (this.player.queue.isCasting()) {
            this.paintProgress(g, this.player.queue.isDead(), this.player.queue.percentOf(NetworkClient.getReceivedBytes()));
         } else if (ActionTimer.getInstance().running) {
            this.paintProgress(g, ActionTimer.getInstance().getProgressPercent(), ActionTimer.getInstance().getProgressPercentAt(NetworkClient.getReceivedBytes()));
         }

         stage = 10;
         int width = Window.getScreen().getWidth();
         int height = Window.getScreen().getHeight();
         g.setColor(22, 23, 22);
         g.fillRect(0, height - 3, width, 3);
         g.setColor(14, 41, 45);
         g.fillRect(0, height - 2, width, 2);
         // The bottom strip is filled only when a maximum exists, which keeps the division below
         // from dividing by zero.
         if (this.player.getMaxProgress() != 0) {
            g.setColor(16776960);
            // The 1L factor makes the product a long, so large progress values cannot overflow
            // int. For example, width 240, progress 30 and max 120 gives 240 * 30 / 120 = 60
            // filled pixels.
            int filled = (int) (1L * width * this.player.getProgress() / this.player.getMaxProgress());
            g.fillRect(0, height - 2, filled, 1);
            g.setColor(208, 208, 0);
            g.fillRect(0, height - 1, filled, 1);
         }

         g.setColor(128, 128, 0);

         // Nine 1-pixel tick marks split the strip into tenths. At width 240 they fall at x = 24,
         // 48, ... 216.
         for (int i = 1; i < 10; ++i) {
            g.fillRect(width * i / 10, height - 3, 1, 3);
         }
      } catch (Throwable e) {
         e.printStackTrace();
         Clock.logError(e, "PuddingCollection:" + stage);
      }
   }

   /**
    * Draws the local player's corner frame. Two empty bars go behind the avatar, then a blinking
    * war icon and a row of state icons (mail, team active, unread chat), then HP and MP fills
    * scaled to barWidth. The caller's clip is saved first and restored at the end.
    */
   private void paintPlayerStatus(Graphics g, Player2 status) {
      int stage = 0;

      try {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         int left = 0;
         int top = 0;
         int barX = left + 38;
         int barY = top + 1;
         stage = 1;
         // The HP background bar sits at y = top and the MP one directly below it, one cap-image
         // height lower.
         drawBarWithCap(g, barX, top, barWidth);
         drawBarWithCap(g, barX, top + ImageLib.puding4Image.getHeight(), barWidth);
         stage = 3;
         UiHelper.drawAvatar(g, left, top, status);
         stage = 4;
         if (status.isAtWar()) {
            // Clock.statusCode % 4 picks one of four 14-pixel-wide frames, so the icon cycles
            // through its frames as the clock code advances.
            ImageManager.drawImageClipped(ImageLib.warImage, g, 14 * (Clock.statusCode % 4), 0, 14, 13, left + 10 + ImageLib.getFaceImage(ImageLib.headIds[0][0]).getWidth() - 10, top + 3 + ImageLib.getFaceImage(ImageLib.headIds[0][0]).getHeight() - 10);
         }

         stage = 5;
         int iconOffset = 0;
         if (status.hasMail()) {
            // statusCode / 4 % 2 switches between two 12-pixel frames every four code steps, which
            // makes the mail icon blink.
            ImageManager.drawImageClipped(ImageLib.emailImage, g, 12 * (Clock.statusCode / 4 % 2), 0, 12, 9, left + 53, top + 13);
            iconOffset += 12;
         }

         stage = 6;
         // Each drawn icon advances iconOffset by 12, so the icons pack left to right from x = 53
         // without gaps.
         if (status.getTeam() != null && status.getId() == status.getTeam().getActiveId()) {
            ImageManager.drawImageClipped(ImageLib.mapTeamImage, g, 0, 0, 12, 9, left + 53 + iconOffset, top + 13);
            iconOffset += 12;
         }

         if (ChatManager.getInstance().unread[2]) {
            ImageManager.drawImageClipped(ImageLib.slider, g, 12 * (Clock.statusCode / 4 % 2), 0, 12, 9, left + 53 + iconOffset, top + 13);
         }

         g.setColor(0);
         int maxHp = status.getMaxHp();
         int maxMp = status.getMaxMp();
         int hpWidth;
         // A non-positive maximum yields an empty bar instead of a division by zero. For example,
         // hp 50 of 200 with barWidth 24 gives 50 * 24 / 200 = 6 pixels.
         if (maxHp <= 0) {
            hpWidth = 0;
         } else {
            hpWidth = status.getHp() * barWidth / maxHp;
         }

         stage = 7;
         if (hpWidth > 0) {
            // HP above the maximum would overflow the bar, so the fill is capped at barWidth.
            if (hpWidth > barWidth) {
               hpWidth = barWidth;
            }

            // Bar row 2 is used when attackWith returns 0 and row 1 otherwise. MP always uses row
            // 3.
            drawHpBar(g, this.player.attackWith(status) == 0 ? 2 : 1, barX, barY, hpWidth);
         }

         int mpWidth;
         if (maxMp <= 0) {
            mpWidth = 0;
         } else {
            mpWidth = status.getMp() * barWidth / maxMp;
         }

         stage = 8;
         if (mpWidth > 0) {
            if (mpWidth > barWidth) {
               mpWidth = barWidth;
            }

            // The MP fill sits 6 pixels below the HP fill, matching the second background bar.
            drawHpBar(g, 3, barX, barY + 6, mpWidth);
         }

         stage = 9;
         // Puts back the clip captured at entry, so later HUD layers are not limited by clips set
         // while drawing icons.
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      } catch (Throwable e) {
         e.printStackTrace();
         Clock.logError(e, "PuddingCo head:" + stage);
      }
   }

   /**
    * Draws the selected target's frame, HP bar, level digits and name label, centred on the screen
    * width minus mapSize. Structures of category 0 get a frame chosen by grade and by level gap;
    * every other target uses the default mini frame with the default level position.
    */
   private void paintTarget(Graphics g) {
      int stage = 0;
      int left = (Window.getScreen().getWidth() - mapSize) / 2;

      try {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         stage = 3;
         Image frame = ImageLib.puding1Image;
         int levelX = 7;
         int levelY = 4;
         int frameWidth = frame.getWidth();
         int top = 0;
         boolean dead = false;
         boolean showLevel = true;
         Structure structure;
         // Only category-0 structures replace the default frame. If the face image is missing, the
         // defaults set above stay in effect.
         if (this.combatRules.getTarget() instanceof Structure && (structure = (Structure) this.combatRules.getTarget()).getCategory() == 0) {
            int grade;
            // Grades 1 and 2 map to frame set 1 and grade 3 to set 2. Any other grade maps to set
            // 0.
            if (structure.getGrade() != 2 && structure.getGrade() != 1) {
               if (structure.getGrade() == 3) {
                  grade = 2;
               } else {
                  grade = 0;
               }
            } else {
               grade = 1;
            }

            // The level gap sets the tier. A gap of 10 or more levels above the player uses tier 2
            // and hides the level digits; 10 or more below uses tier 0; anything else uses tier 1.
            int levelDiff = structure.getLevel() - this.player.getLevel();
            int tier;
            if (levelDiff >= 10) {
               tier = 2;
               showLevel = false;
            } else if (levelDiff <= -10) {
               tier = 0;
            } else {
               tier = 1;
            }

            Image face;
            // Frame ids are laid out three tiers per grade, so for example grade 1 with tier 2
            // reads pudingIds[5].
            if ((face = ImageLib.getFaceImage(ImageLib.pudingIds[grade * 3 + tier])) != null) {
               if (grade == 0) {
                  levelX = 5;
                  levelY = 4;
                  frameWidth = face.getWidth();
                  top = 1;
               } else if (grade == 1) {
                  levelX = 12;
                  levelY = 11;
                  frameWidth = face.getWidth() - 4;
                  top = 1;
               } else {
                  levelX = 17;
                  levelY = 10;
                  frameWidth = face.getWidth();
                  top = 1;
               }

               frame = face;
               // The dead marker is only used for tiers 0 and 1. A tier-2 frame shows neither
               // digits nor the dead marker.
               if (tier != 2) {
                  dead = structure.getHp() == 0;
               }
            }
         }

         stage = 4;
         // The bar starts after the frame plus one cap width. A flipped copy of the cap is drawn
         // just left of it as the bar's left end.
         int barX = frameWidth + ImageLib.puding4Image.getWidth();
         drawBarWithCap(g, left + barX, top, barWidth);
         ImageManager.drawImageRegion(ImageLib.puding4Image, g, left + barX - ImageLib.puding4Image.getWidth(), top, 2);
         stage = 7;
         int maxHp = ((Combatant) this.combatRules.getTarget()).getMaxHp();
         int hpX = left + barX;
         int hpY = top + 1;
         // A non-positive maximum gives width 0, so no fill is drawn.
         int hpWidth = maxHp <= 0 ? 0 : ((Combatant) this.combatRules.getTarget()).getHp() * barWidth / maxHp;
         stage = 9;
         if (hpWidth > 0) {
            drawHpBar(g, this.player.attackWith(this.combatRules.getTarget()) == 0 ? 2 : 1, hpX, hpY, hpWidth);
         }

         // The frame is drawn after the bars so it overlaps their left end. Anchor 20 is TOP|LEFT.
         g.drawImage(frame, left, 0, 20);
         if (dead) {
            g.drawImage(ImageLib.puding3Image, left + levelX - 2, levelY - 2, 20);
         } else if (showLevel) {
            UiHelper.drawDigits(g, ((Combatant) this.combatRules.getTarget()).getLevel(), left + levelX, levelY);
         }

         stage = 10;
         g.setClip(clipX, clipY, clipWidth, clipHeight);
         // The label is centred half the name's measured width past the frame's right edge, 5
         // pixels below the panel top.
         if (this.combatRules.getTarget() instanceof Structure) {
            TileRenderer.paintLabel(this.combatRules.getTarget(), g, left + frame.getWidth() + TextLayout.measureCached(((Combatant) this.combatRules.getTarget()).getName3()) / 2, top + 5, false, true);
         } else if (this.combatRules.getTarget() instanceof Player2) {
            TileRenderer.paintTitle(this.combatRules.getTarget(), g, left + frame.getWidth() + TextLayout.measureCached(((Combatant) this.combatRules.getTarget()).getName3()) / 2, top + 5, false, true);
         }
      } catch (Throwable e) {
         e.printStackTrace();
         Clock.logError(e, "paintTarget:" + stage);
      }
   }

   /**
    * Draws one team member's row at the given y: the mini frame with the level or dead marker, two
    * 43-pixel bars with HP and MP fills, an outline if that member is the current target, and a
    * team marker for the active member.
    */
   private void paintMiniba(Graphics g, Player2 member, int top) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // The bars start right after the mini frame image, at x = 0.
      int barX = 0 + ImageLib.puding1Image.getWidth();
      int barY = top + 1;
      g.drawImage(ImageLib.puding1Image, 0, top, 0);
      if (member.getHp() == 0) {
         g.drawImage(ImageLib.puding3Image, 5, top + 2, 20);
      } else {
         UiHelper.drawDigits(g, member.getLevel(), 7, top + 4);
      }

      // The mini-bars are a fixed 43 pixels wide, and the fill math and clamps below use the same
      // width.
      drawBarWithCap(g, barX, top, 43);
      drawBarWithCap(g, barX, top + ImageLib.puding4Image.getHeight(), 43);
      g.setColor(0);
      int maxHp = member.getMaxHp();
      int maxMp = member.getMaxMp();
      int hpWidth;
      if (maxHp <= 0) {
         hpWidth = 0;
      } else {
         hpWidth = member.getHp() * 43 / maxHp;
      }

      if (hpWidth > 0) {
         if (hpWidth > 43) {
            hpWidth = 43;
         }

         drawHpBar(g, this.player.attackWith(member) == 0 ? 2 : 1, barX, barY, hpWidth);
      }

      int mpWidth;
      if (maxMp <= 0) {
         mpWidth = 0;
      } else {
         mpWidth = member.getMp() * 43 / maxMp;
      }

      if (mpWidth > 0) {
         if (mpWidth > 43) {
            mpWidth = 43;
         }

         drawHpBar(g, 3, barX, barY + 6, mpWidth);
      }

      // The outline spans the frame plus the 43-pixel bar plus 2 pixels, and is one pixel shorter
      // than the frame.
      if (member == this.combatRules.getTarget()) {
         g.setColor(16776960);
         g.drawRect(0, top, ImageLib.puding1Image.getWidth() + 43 + 2, ImageLib.puding1Image.getHeight() - 1);
      }

      // The clip is restored before the team marker, so the marker is not cut off by a clip left
      // from the bar drawing.
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      if (this.player.getTeam() != null && member.getId() == this.player.getTeam().getActiveId()) {
         ImageManager.drawImageClipped(ImageLib.mapTeamImage, g, 0, 0, 12, 9, barX + 43 + 4, barY);
      }
   }

   /**
    * Advances two independent tickers by one step per call. It should therefore be called once per
    * frame, or the scroll speed changes.
    */
   public final void paintTicker(Graphics g, App state) {
      if (!state.messages.isEmpty()) {
         String message = (String) state.messages.peek();
         // The system ticker runs one line height above a point 40 pixels from the bottom. Only
         // the head of state.messages is shown until it has scrolled away.
         int top = Window.getScreen().getHeight() - 40 - Fonts.lineHeight;
         if (message != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(0, top - 1, Window.getScreen().getWidth(), Fonts.lineHeight + 2);
            TileRenderer.drawOutlinedText(g, message, 16777215, 0, this.messageScroll, top, 20);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Moves 8 pixels left per call.
            this.messageScroll -= 8;
            // The message is popped once its estimated width has fully left the screen. For
            // example, a 10-character message at charWidth 6 is popped when messageScroll drops
            // below -60, and the next message starts at the screen width.
            if (this.messageScroll < -message.length() * Fonts.charWidth) {
               this.messageScroll = Window.getScreen().getWidth();
               state.messages.pop();
            }
         }
      }

      // The team-chat ticker shows the head entry's name one line above the chat area. It moves 5
      // pixels per call and restarts 50 pixels past the right edge.
      if (!ChatManager.getInstance().teamChat.isEmpty()) {
         int top = ChatManager.dirtyLine - Fonts.lineHeight;
         PlayerData entry = (PlayerData) ChatManager.getInstance().teamChat.peek();
         // When the chat log is linked, paintChat draws nothing, and the ticker moves down by the
         // chat height into that area.
         if (ChatManager.getInstance().getChatLog().isLinked()) {
            top += ChatManager.chatHeight;
         }

         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.setClip(0, top - 1, Window.getScreen().getWidth(), Fonts.lineHeight + 2);
         // difficulty 2 tiles a translucent image in 13-pixel steps behind the line, and
         // difficulty 3 fills it solid. Other values leave it transparent.
         if (App.getInstance().difficulty == 2) {
            for (int y = top; y < top + Fonts.lineHeight; y += 13) {
               for (int x = 0; x < Window.getScreen().getWidth(); x += 13) {
                  UiHelper.drawImageAt(g, ImageLib.translucenceBlueImage, x, y);
               }
            }
         } else if (App.getInstance().difficulty == 3) {
            g.setColor(0);
            g.fillRect(0, top, Window.getScreen().getWidth(), Fonts.lineHeight);
         }

         TileRenderer.drawOutlinedText(g, entry.getName(), 0, 16711680, this.chatScroll, top, 20);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
         this.chatScroll -= 5;
         if (this.chatScroll < -entry.getName().length() * Fonts.charWidth) {
            this.chatScroll = Window.getScreen().getWidth() + 50;
            ChatManager.getInstance().teamChat.pop();
         }
      }
   }

   /**
    * Draws buff icons for the player (which 0) or for the current target (which 1). Each icon is a
    * 10x10 box at 11-pixel spacing, and an overlay shows how much of a timed buff has run. Buffs
    * where isHidden is true go on the first row, the others on the row 9 pixels below.
    */
   private void paintBuffs(Graphics g, int which) {
      // The target pass is skipped when there is no target or the target is the player, so the
      // player's own buffs are never drawn twice.
      if (which != 0 && (this.combatRules.getTarget() == null || this.combatRules.getTarget() == this.player)) {
         return;
      }

      int left = (Window.getScreen().getWidth() - mapSize) / 2;
      int goodCount = 0;
      int badCount = 0;
      int x = 0;
      int y = 0;
      Player2 owner = null;
      Structure structure = null;
      int stage = 0;

      try {
         int baseX;
         int baseY;
         // Player buffs sit at (2, 25). Player targets use the target panel's left plus 2.
         // Structure targets sit higher, at lineHeight - 6. Any other target type draws nothing.
         if (which == 0) {
            owner = this.player;
            baseX = 2;
            baseY = 25;
         } else if (this.combatRules.getTarget() instanceof Player2) {
            owner = (Player2) this.combatRules.getTarget();
            baseX = left + 2;
            baseY = 16 + Fonts.lineHeight;
         } else {
            if (!(this.combatRules.getTarget() instanceof Structure)) {
               return;
            }

            structure = (Structure) this.combatRules.getTarget();
            baseX = left + 2;
            baseY = Fonts.lineHeight - 8 + 2;
         }

         stage = 1;
         if (owner != null || structure != null) {
            int count = owner != null ? owner.getOwnedCount() : structure.getEffectCount();

            // Iterates from the last index down, so the highest-indexed item gets the leftmost
            // slot in its row.
            for (int i = count - 1; i >= 0; --i) {
               stage = 2;
               CountdownInfo buff = owner != null ? owner.getOwnedItem(i) : structure.getEffect(i);
               stage = 3;
               if (buff != null) {
                  Image icon = ImageManager.INSTANCE.getRecordImage(buff.getQuality());
                  stage = 4;
                  if (icon != null) {
                     // Each row takes at most 11 icons (counts 0 to 10).
                     if (buff.isHidden() && goodCount <= 10) {
                        x = goodCount * 11 + baseX;
                        y = baseY;
                        g.setColor(65280);
                        ++goodCount;
                        // In the target pass, first-row items are counted but not drawn, so only
                        // the second row is shown for targets.
                        if (which == 1) {
                           continue;
                        }
                     } else if (badCount <= 10) {
                        x = badCount * 11 + baseX;
                        y = baseY + 9;
                        g.setColor(16711680);
                        ++badCount;
                     }

                     stage = 5;
                     int clipX = g.getClipX();
                     int clipY = g.getClipY();
                     int clipWidth = g.getClipWidth();
                     int clipHeight = g.getClipHeight();
                     // The clip is limited to the icon box. The image is centred at x + 4, y + 4
                     // (anchor 3 is HCENTER|VCENTER), and a 9x9 border surrounds it.
                     g.setClip(x - 1, y - 1, 10, 10);
                     g.drawImage(icon, x + 4, y + 4, 3);
                     g.setColor(16777215);
                     g.drawRect(x - 1, y - 1, 9, 9);
                     if (!buff.isLocked() && buff.getExpireTime() - buff.getStartTime() != 0L) {
                        // shade the elapsed part of the buff's duration
                        int shaded = (int) ((buff.getExpireTime() - Clock.getClock()) * 10L / (buff.getExpireTime() - buff.getStartTime()));
                        // Example: start 0, expire 1000, now 300 gives shaded = 700 * 10 / 1000 =
                        // 7. The overlay is then clipped to the bottom 3 rows of the 10-pixel box,
                        // and it grows as time passes.
                        g.setClip(x - 1, y - 1 + shaded, 10, 10 - shaded);
                        g.drawImage(ImageLib.translucenceBlueImage, x - 1, y - 1, 20);
                     }

                     // Restored for every icon, so the next icon's clip starts from the caller's
                     // region.
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                  }
               }
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
         Clock.logError(e, "Puding paintBuff:" + stage);
      }
   }

   /**
    * Draws up to four chat entries in the chat area, starting at ChatManager.dirtyLine. The first
    * entry's height goes into ChatManager.entryHeight, and each following entry starts below the
    * sum of the heights drawn so far.
    */
   private static void paintChat(Graphics g) {
      int stage = 0;

      try {
         stage = 1;
         Iterable chatLog;
         // Drawn only when the chat log is not linked. When it is linked, paintTicker uses this
         // area for the team line.
         if (!(chatLog = ChatManager.getInstance().getChatLog()).isLinked()) {
            ListNode node;
            PlayerData entry = (PlayerData) (node = chatLog.peekFirst()).getValue();
            stage = 2;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int top = ChatManager.dirtyLine;
            g.setClip(0, top, Window.getScreen().getWidth(), ChatManager.chatHeight);
            stage = 3;
            if (App.getInstance().difficulty == 2) {
               UiHelper.drawTiledBackground(g, 0, top, Window.getScreen().getWidth(), ChatManager.chatHeight);
            } else if (App.getInstance().difficulty == 3) {
               g.setColor(0);
               g.fillRect(0, top, Window.getScreen().getWidth(), ChatManager.chatHeight);
            }

            stage = 5;
            // The first entry's height is published in ChatManager.entryHeight, and the second
            // entry is placed right below it.
            ChatManager.entryHeight = ChatPanel.drawEntry(g, entry, 0, top + ChatManager.chatPadding, Window.getScreen().getWidth() - 12, ChatManager.chatHeight, "pudding");
            stage = 6;
            if (chatLog.next(node) != null) {
               stage = 7;
               ListNode next = chatLog.next(node);
               stage = 8;
               PlayerData nextEntry = (PlayerData) next.getValue();
               stage = 9;
               int nextHeight = ChatPanel.drawEntry(g, nextEntry, 0, top + ChatManager.chatPadding + ChatManager.entryHeight, Window.getScreen().getWidth() - 12, ChatManager.chatHeight, "pudding");
               stage = 10;
               int total = nextHeight + ChatManager.entryHeight;

               // After the second entry, up to two more are drawn, each advancing total by its
               // returned height.
               for (int i = 0; i < 2; ++i) {
                  if (chatLog.next(next) != null) {
                     total += ChatPanel.drawEntry(g, (PlayerData) (next = chatLog.next(next)).getValue(), 0, top + ChatManager.chatPadding + total, Window.getScreen().getWidth() - 12, ChatManager.chatHeight, "pudding");
                  }
               }

               stage = 11;
            }

            stage = 12;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      } catch (Throwable e) {
         e.printStackTrace();
         Clock.logError(e, "paintChat:" + stage);
      }
   }

   /**
    * Draws a 98-pixel bar centred horizontally, 56 pixels above the bottom edge. Guide images cap
    * both ends, the dark band is the track, blue fills to percent, and red covers the part of the
    * fill past 100 - risk.
    */
   private void paintProgress(Graphics g, int percent, int risk) {
      int left = Window.getScreen().getWidth() - 98 >> 1;
      int top = Window.getScreen().getHeight() - 56;
      // Risk is capped at 100, so the red segment can start no earlier than the bar's left edge.
      if (risk > 100) {
         risk = 100;
      }

      g.setClip(0, 0, Window.getScreen().getWidth(), Window.getScreen().getHeight());
      g.drawImage(ImageLib.guideImage, left, top, 20);
      ImageManager.drawImageRegion(ImageLib.guideImage, g, left + 98 - ImageLib.guideImage.getWidth(), top, 2);
      // The inner width excludes both caps. For example, a 5-pixel guide image leaves 98 - 10 = 88
      // pixels.
      int inner = 98 - (ImageLib.guideImage.getWidth() << 1);

      for (int i = 0; i < this.darkBand.length; ++i) {
         g.setColor(this.darkBand[i]);
         g.fillRect(left + ImageLib.guideImage.getWidth(), top + i, inner, 1);
      }

      for (int i = 0; i < this.blueBand.length; ++i) {
         g.setColor(this.blueBand[i]);
         g.fillRect(left + ImageLib.guideImage.getWidth(), top + i, inner * percent / 100, 1);
      }

      // Example with inner 88, risk 30 and percent 80: red starts at 70 * 88 / 100 = 61 pixels in,
      // and is 88 * 10 / 100 = 8 pixels wide.
      if (percent > 100 - risk) {
         for (int i = 0; i < this.redBand.length; ++i) {
            g.setColor(this.redBand[i]);
            g.fillRect(left + ImageLib.guideImage.getWidth() + (100 - risk) * inner / 100, top + i, inner * (percent - (100 - risk)) / 100, 1);
         }
      }
   }

   /**
    * Draws the square mini-map in the top-right corner. Units, map entities and team members are
    * placed relative to the player at halfW pixels per 200 world units. Points outside the square
    * get edge markers, and the player's tile coordinates are printed beneath. Nothing is drawn
    * when the state has no current map.
    */
   private void paintSmallMap(Graphics g, App state) {
      int stage = 0;
      int left = Window.getScreen().getWidth() - mapSize - 2;
      int size = mapSize;
      int halfW = mapSize / 2;
      int halfH = size / 2;

      try {
         int px = this.player.getX();
         int py = this.player.getY();
         stage = 1;
         GameMap map;
         if ((map = state.getScreen()) == null) {
            return;
         }

         g.setColor(3475712);
         g.drawRect(left - 2, 0, mapSize + 3, size + 3);
         g.setColor(16155909);
         g.drawRect(left - 1, 1, mapSize + 1, size + 1);
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         stage = 2;
         // The map extent in world units is taken as width times tile height and tile width times
         // height, and is used only for the edge shift below.
         int mapWidth = map.getWidth() * map.getTileHeight();
         int mapHeight = map.getTileWidth() * map.getHeight();
         stage = 3;
         g.setClip(left, 2, mapSize, size);
         // maxSquads 2 tiles a translucent background in 13-pixel steps, and maxSquads 3 fills it
         // solid.
         if (App.getInstance().maxSquads == 2) {
            for (int row = 0; row < size; row += 13) {
               for (int col = 0; col < mapSize; col += 13) {
                  UiHelper.drawImageAt(g, ImageLib.translucenceBlueImage, left + col, row + 2);
               }
            }
         } else if (App.getInstance().maxSquads == 3) {
            g.setColor(0);
            g.fillRect(left, 2, mapSize, size);
         }

         stage = 4;
         // keep the view inside the map near its edges
         int shiftX = 0;
         int shiftY = 0;
         // Within 200 units of an edge, the view shifts so it does not run past the map. For
         // example, px 50 gives shiftX 150, so the player's own marker moves off-centre toward
         // that edge.
         if (px < 200) {
            shiftX = 200 - px;
         } else if (px > mapWidth - 200) {
            shiftX = -(200 - (mapWidth - px));
         }

         if (py < 200) {
            shiftY = 200 - py;
         } else if (py > mapHeight - 200) {
            shiftY = -(200 - (mapHeight - py));
         }

         stage = 5;
         UnitList enemies = state.getEnemyUnits();
         stage = 6;
         Iterable enemyList;
         ListNode node = (enemyList = enemies.getList()).peekFirst();
         stage = 7;

         for (; node != null; node = enemyList.next(node)) {
            MapUnit unit = (MapUnit) node.getValue();
            stage = 8;
            // World offsets are scaled by halfW / 200. With mapSize 60 (halfW 30), a unit 100
            // units to the right lands 15 pixels right of centre.
            int dx = (unit.getX() - px - shiftX) * halfW / 200;
            int dy = (unit.getY() - py - shiftY) * halfH / 200;
            // Every enemy-list unit is cast to Structure. Category 0 units, or units for which
            // attackWith returns 0, get a plain dot. Other units get a dot and a type icon, except
            // subtype 9, which is not drawn.
            if (((Structure) unit).getCategory() != 0 && this.player.attackWith(unit) != 0) {
               if (((Structure) unit).getSubtype() != 9) {
                  g.setColor(16776960);
                  g.fillRect(left + halfW + dx - 1, halfH + 2 + dy - 1, 2, 2);
                  stage = 9;
                  String name = ((Structure) unit).getName();
                  int iconY = halfH + 2 + dy - 1;
                  int iconX = left + halfW + dx - 1;
                  int type;
                  // findTargetType returns 0 when there is no icon. Otherwise the value is a
                  // 1-based index into itemIcons[1], and the icon is anchored at 33
                  // (BOTTOM|HCENTER).
                  if ((type = TargetLookup.findTargetType(name)) != 0) {
                     g.drawImage(ImageLib.itemIcons[1][type - 1], iconX + 1, iconY + 2, 33);
                  }
               }
            } else {
               g.setColor(16777215);
               g.fillRect(left + halfW + dx - 1, halfH + 2 + dy - 1, 2, 2);
            }
         }

         Iterable playerList;
         node = (playerList = state.getPlayerUnits().getList()).peekFirst();
         stage = 10;

         for (; node != null; node = playerList.next(node)) {
            MapUnit unit = (MapUnit) node.getValue();
            stage = 11;
            if (unit != this.player) {
               // Other players get one of two dot colours depending on whether attackWith returns
               // 0.
               if (this.player.attackWith(unit) == 0) {
                  g.setColor(16711680);
               } else {
                  g.setColor(65535);
               }

               g.fillRect(left + halfW + (unit.getX() - px - shiftX) * halfW / 200 - 1, halfH + 2 + (unit.getY() - py - shiftY) * halfH / 200 - 1, 2, 2);
            }
         }

         stage = 12;

         // An entity within halfW and halfH of the centre is drawn as a 5-pixel cross. Otherwise
         // an arrow on the map border points toward it.
         for (int i = 0; i < map.getEntities().length; ++i) {
            int dx = (map.getEntities()[i].getX() - px - shiftX) * halfW / 200;
            int dy = (map.getEntities()[i].getY() - py - shiftY) * halfH / 200;
            if (Math.abs(dx) < halfW && Math.abs(dy) < halfH) {
               g.setColor(16777215);
               g.fillRect(left + halfW + dx - 2, halfH + 2 + dy, 5, 1);
               g.fillRect(left + halfW + dx, halfH + 2 + dy - 2, 1, 5);
            } else {
               stage = 13;
               drawOffscreenMarker(g, dx, dy, ImageLib.jumpLrImage, ImageLib.jumpUdImage, ImageLib.jump45Image);
            }
         }

         stage = 14;
         ShortcutBar team;
         if ((team = this.player.getTeam()) != null) {
            stage = 15;
            Player2[] members = team.getSlots();

            for (int i = 0; members != null && i < members.length; ++i) {
               Player2 member;
               // A team member is only plotted when their getName2 equals the current map's name,
               // which filters out members on other maps.
               if ((member = members[i]) != null && member != this.player && member.getName2().equals(map.getName())) {
                  int dx = (member.getX() - px - shiftX) * halfW / 200;
                  int dy = (member.getY() - py - shiftY) * halfH / 200;
                  if (Math.abs(dx) < halfW && Math.abs(dy) < halfH) {
                     g.setColor(65280);
                     g.fillRect(left + halfW + dx - 1, halfH + 2 + dy - 1, 2, 2);
                  } else {
                     drawOffscreenMarker(g, dx, dy, ImageLib.teamLrImage, ImageLib.teamUdImage, ImageLib.team45Image);
                  }
               }
            }
         }

         stage = 16;
         MapUnit target;
         if ((target = this.combatRules.getTarget()) != null && target != this.player) {
            int dx = (target.getX() - px - shiftX) * halfW / 200;
            int dy = (target.getY() - py - shiftY) * halfH / 200;
            // The target spinner's colour also follows attackWith, and it is not clipped against
            // the off-screen test.
            if (this.player.attackWith(target) == 0) {
               g.setColor(16776960);
            } else {
               g.setColor(65280);
            }

            UiHelper.drawSpinner(g, 5, left + halfW + dx, halfH + 2 + dy);
         }

         stage = 17;
         g.setColor(65280);
         // The player sits at the centre shifted by the negative edge shift, so they move toward
         // the border near map edges.
         int selfX = (0 - shiftX) * halfW / 200;
         int selfY = (0 - shiftY) * halfH / 200;
         // When bit 4 of statusCode is set, the self marker is 3x3; otherwise it is a single
         // pixel, which makes it blink.
         if ((Clock.statusCode & 4) == 4) {
            g.fillRect(left + selfX + halfW - 1, selfY + 2 + halfH - 1, 3, 3);
         } else {
            g.fillRect(left + selfX + halfW, selfY + 2 + halfH, 1, 1);
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
         // Prints px / map width and py / map height as text right-aligned under the map (anchor
         // 24 is TOP|RIGHT), after the clip is restored so it is not cut off.
         TileRenderer.drawOutlinedText(g, px / map.getWidth() + "," + py / map.getHeight(), 16777215, 16711939, left + mapSize, size + 2, 24);
      } catch (Throwable e) {
         e.printStackTrace();
         Clock.logError(e, "paintSmallMap:" + stage);
      }
   }

   /**
    * Draws a border marker for an off-map point at (dx, dy) from the map centre. A horizontal
    * offset larger than the vertical one picks the left or right border, otherwise the top or
    * bottom. Corner images are used when the other offset is also outside the square.
    */
   private static void drawOffscreenMarker(Graphics g, int dx, int dy, Image side, Image vertical, Image corner) {
      int left = Window.getScreen().getWidth() - mapSize - 2;
      int size = mapSize;
      int halfW = mapSize / 2;
      int halfH = size / 2;
      // Ties in magnitude go to the top/bottom branch.
      if (Math.abs(dx) > Math.abs(dy)) {
         // In this branch |dx| exceeds |dy| and the point is off the square, so dx < halfW means
         // the point lies to the left.
         if (dx < halfW) {
            int x = left;
            if (Math.abs(dy) < halfH) {
               g.drawImage(side, x, halfH + 2 + dy, 6);
               return;
            }

            if (dy < halfH) {
               ImageManager.drawImageRegion(corner, g, x, 2, 2);
               return;
            }

            ImageManager.drawImageRegion(corner, g, x, size + 2 - corner.getHeight(), 3);
            return;
         }

         int x = left + mapSize;
         if (Math.abs(dy) < halfH) {
            ImageManager.drawImageRegion(side, g, x - side.getWidth(), halfH + 2 + dy - side.getHeight() / 2, 2);
            return;
         }

         if (dy < halfH) {
            ImageManager.drawImageRegion(corner, g, x - corner.getWidth(), 2, 0);
            return;
         }

         ImageManager.drawImageRegion(corner, g, x - corner.getWidth(), size + 2 - corner.getHeight(), 1);
         return;
      }

      // Here |dy| is at least |dx|, so dy < halfH selects the top border for an off-screen point.
      if (dy < halfH) {
         if (Math.abs(dx) < halfW) {
            g.drawImage(vertical, left + halfW + dx, 2, 17);
            return;
         }

         if (dx < halfW) {
            ImageManager.drawImageRegion(corner, g, left, 2, 2);
            return;
         }

         ImageManager.drawImageRegion(corner, g, left + mapSize - corner.getWidth(), 2, 0);
         return;
      }

      // The bottom branch places markers against y = 2 + mapSize, the lower edge of the square.
      int bottom = 2 + mapSize;
      if (Math.abs(dx) <= halfW) {
         ImageManager.drawImageRegion(vertical, g, left + halfW + dx - vertical.getWidth() / 2, bottom - vertical.getHeight(), 1);
         return;
      }

      if (dx < halfH) {
         ImageManager.drawImageRegion(corner, g, left, bottom - corner.getHeight(), 3);
         return;
      }

      if (dx > halfH) {
         ImageManager.drawImageRegion(corner, g, left + mapSize - corner.getWidth(), bottom - corner.getHeight(), 1);
      }
   }

   /**
    * Draws a horizontal bar of the given pixel width by tiling slices of one of four equal-height
    * rows of hpImage. Row 0 is the empty background used by drawBarWithCap. Types 4 and above draw
    * nothing.
    */
   public static void drawHpBar(Graphics g, int type, int x, int y, int width) {
      if (type < 4) {
         if (type > 0) {
            // Fill rows (types 1 to 3) are drawn one pixel higher than the background row, which
            // aligns them inside it.
            --y;
         }

         int tileWidth = ImageLib.hpImage.getWidth();
         // hpImage is split into four rows of equal height, and type selects which row is read.
         int rowHeight = ImageLib.hpImage.getHeight() / 4;
         int srcY = type * rowHeight;

         int piece;
         // The width is drawn in tile-width chunks. For example, width 24 with a 10-pixel tile
         // draws 10, 10, then 4 pixels. A width of 0 or less draws nothing.
         for (; width > 0; width -= piece) {
            piece = width > tileWidth ? tileWidth : width;
            ImageManager.drawImageClipped(ImageLib.hpImage, g, 0, srcY, piece, rowHeight, x, y);
            x += piece;
         }
      }
   }

   /**
    * Draws an empty bar, then the cap image right after its end.
    */
   public static void drawBarWithCap(Graphics g, int x, int y, int width) {
      drawHpBar(g, 0, x, y, width);
      g.drawImage(ImageLib.puding4Image, x + width, y, 20);
   }

   /**
    * Draws the bottom shortcut panel centred on a 162-pixel strip. It holds eight numbered slots
    * from the current page and a ninth cell with the page indicator, plus screen-corner
    * decorations when showCorners is set.
    */
   private static void paintBottomPanel(Graphics g, boolean showCorners) {
      int bottom = Window.getScreen().getHeight() - 5;
      int top = bottom - 17;
      // Updates the static panelX used by invalidateSlot. For example, screen width 240 gives
      // panelX 39 and a background starting at 34.
      int left = (panelX = (Window.getScreen().getWidth() - 162) / 2) - 5;
      g.setColor(5314816);
      g.fillRect(left, top, 162, 24);
      g.drawImage(ImageLib.winSkinImage, left, top, 20);
      g.drawImage(ImageLib.winSkinImage, left + 162 + 10, top, 24);
      if (showCorners) {
         int height = Window.getScreen().getHeight();
         // When the panel leaves room for the margin, window corners are drawn. Otherwise the two
         // button images are anchored to the bottom-left (36) and bottom-right (40) corners, if
         // both exist.
         if (left >= Window2.MARGIN) {
            Window2.drawCorner(g, 2, 0, height - Window2.titleHeight, true);
            Window2.drawCorner(g, 10, Window.getScreen().getWidth() - Window2.MARGIN, height - Window2.titleHeight, true);
         } else if (ImageLib.buttonImages[0] != null && ImageLib.buttonImages[1] != null) {
            ImageLib.buttonImages[0].getWidth();
            ImageLib.buttonImages[0].getHeight();
            g.drawImage(ImageLib.buttonImages[0], 0, height - 3, 36);
            g.drawImage(ImageLib.buttonImages[1], Window.getScreen().getWidth(), height - 3, 40);
         }
      }

      g.setColor(16711680);
      Renderable[] slots = SlotBar.INSTANCE.getSlots();

      // Slots are 18 pixels apart, and their centres are 9 pixels in and 9 pixels down from the
      // panel's top + 1.
      for (int i = 0; i < 8 && i < slots.length; ++i) {
         int centerX = panelX + i * 18 + 9;
         int centerY = top + 1 + 9;
         // Each page holds eight slots, so page 1, cell 2 reads index 10.
         int index = (SlotBar.INSTANCE.getPage() << 3) + i;
         if (slots[index] != null) {
            slots[index].draw(g, centerX, centerY);
         }

         // Each slot gets its number, 1 to 8, drawn 18 pixels above its centre.
         ResourceManager.getInstance().getColor(11).drawAligned(g, (new StringBuffer()).append(i + 1).append("").toString(), centerX - 3, centerY - 17 - 1, 7, 10, 20);
      }

      // The ninth cell, at offset 144, shows the logo and one of two images depending on whether
      // page 0 is active, labelled "9".
      int centerX = panelX + 144 + 9;
      int centerY = top + 1 + 9;
      UiHelper.drawLogo(g, centerX, centerY);
      if (SlotBar.INSTANCE.getPage() == 0) {
         g.drawImage(ImageLib.puding5Image, centerX, centerY, 3);
      } else {
         g.drawImage(ImageLib.puding6Image, centerX, centerY, 3);
      }

      ResourceManager.getInstance().getColor(11).drawAligned(g, "9", centerX - 3, centerY - 17 - 1, 7, 10, 20);
      ImageManager.drawImageClipped(ImageLib.shortCutsNumImage, g, 63, 0, 7, 10, centerX - 3, centerY - 17);
   }

   /**
    * Shows up to three queued alerts as centred lines at mid-screen, one line apart, counting each
    * one's offset down once per call. An alert is removed from the queue when its count reaches
    * zero.
    */
   private static void paintAlerts(Graphics g) {
      ObjectQueue alerts = App.getInstance().alerts;

      // A null entry ends the loop early, so later alerts are skipped for this frame.
      for (int i = 0; i < 3 && i < alerts.size(); ++i) {
         BounceAnimator alert;
         if ((alert = (BounceAnimator) alerts.get(i)) == null) {
            return;
         }

         TileRenderer.drawOutlinedText(g, alert.getName(), 16777215, alert.getColor(), Window.getScreen().getWidth() / 2, Window.getScreen().getHeight() / 2 + i * Fonts.lineHeight, 17);
         // Alerts are removed through removeOldest, so this relies on the oldest alert reaching
         // zero first.
         alert.offset--;
         if (alert.offset <= 0) {
            alerts.removeOldest();
         }
      }
   }

   /**
    * Draws ChatManager's name lines only while no ticker message is pending, so the two do not
    * overlap at the same height.
    */
   private void paintChatLines(Graphics g) {
      if (App.getInstance().messages.isEmpty() && ChatManager.getInstance().names != null && ChatManager.getInstance().names.length > 0) {
         int top = ChatManager.dirtyLine - Fonts.lineHeight;
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         // When not dirty, every name is drawn centred in its own row, each row lineHeight + 2
         // pixels below the last.
         if (!ChatManager.getInstance().dirty) {
            for (int i = 0; i < ChatManager.getInstance().names.length; ++i) {
               g.setClip(0, top - 1 + i * (Fonts.lineHeight + 2), Window.getScreen().getWidth(), Fonts.lineHeight + 2);
               TileRenderer.drawOutlinedText(g, ChatManager.getInstance().names[i], 16777215, ChatManager.getInstance().ids[i], Window.getScreen().getWidth() / 2, top + i * (Fonts.lineHeight + 2), 17);
            }
         } else if (ChatManager.getInstance().names[0] != null && ChatManager.getInstance().names[0].length() > 0) {
            g.setClip(0, top - 1, Window.getScreen().getWidth(), Fonts.lineHeight + 2);
            // When dirty, only the first name is shown. A name wider than the screen scrolls 8
            // pixels per call; otherwise it is centred.
            if (ChatManager.getInstance().names[0].length() * Fonts.charWidth > Window.getScreen().getWidth()) {
               TileRenderer.drawOutlinedText(g, ChatManager.getInstance().names[0], ChatManager.getInstance().ids[0], 0, this.nameScroll, top, 20);
               this.nameScroll -= 8;
               // The scroll restarts once the text's right end passes the screen's right edge. For
               // example, a 300-pixel name on a 240-pixel screen restarts below -60.
               if (this.nameScroll < -ChatManager.getInstance().names[0].length() * Fonts.charWidth + Window.getScreen().getWidth()) {
                  this.nameScroll = Window.getScreen().getWidth();
               }
            } else {
               TileRenderer.drawOutlinedText(g, ChatManager.getInstance().names[0], 16777215, ChatManager.getInstance().ids[0], Window.getScreen().getWidth() / 2, top, 17);
            }
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * Draws up to nine condition icons for the player's current stage in a column at the right
    * edge, starting under the mini-map, 15 pixels apart, each with a translucent overlay.
    */
   private static void paintStatusIcons(Graphics g) {
      Player2 self;
      ItemCatalog pathFinder = (self = App.getInstance().getPlayer()).getPathFinder();
      int shown = 0;
      // The column starts two line heights plus the mini-map size from the top.
      int firstY = (Fonts.lineHeight << 1) + mapSize;
      int limitY = Window.getScreen().getHeight() - 60;
      int x = Window.getScreen().getWidth() - 4 - 13;

      for (int i = 0; i < 9; ++i) {
         StageCondition condition;
         Image icon;
         // Only conditions whose value is 0 and that have an image are shown, and only shown ones
         // advance the column.
         if ((condition = pathFinder.getItem(self.getStageId(), (byte) i)) != null && condition.getValue() == 0 && (icon = ImageManager.INSTANCE.getRecordImage(condition.getStackCount())) != null) {
            int y = firstY + shown * 15;
            ++shown;
            // Drawing stops once an icon would start below 60 pixels from the bottom, which also
            // drops any later conditions.
            if (y > limitY) {
               return;
            }

            g.drawImage(icon, x, y, 20);
            UiHelper.drawImageAt(g, ImageLib.translucenceRedImage, x, y);
         }
      }
   }

   /**
    * Draws target text right-aligned at the screen's right edge, 60 pixels above the bottom. Other
    * players get a level line with an optional rank name. Other targets get lines from
    * findMatchingEntries stacked upward.
    */
   private void paintTargetName(Graphics g) {
      int bottom = Window.getScreen().getHeight() - 60;
      if (this.combatRules.getTarget() != null) {
         // A negative rank index means no rank name, so only the level part is printed.
         if (this.combatRules.getTarget() instanceof Player2 && this.combatRules.getTarget() != this.player) {
            TileRenderer.drawOutlinedText(g, ((Player2) this.combatRules.getTarget()).getLevel() + "\u7ea7" + (((Player2) this.combatRules.getTarget()).getRankIndex() < 0 ? "" : Fonts.rankNames[((Player2) this.combatRules.getTarget()).getRankIndex()]), 16777215, 0, Window.getScreen().getWidth(), bottom, 24);
            return;
         }

         // Each matching line is drawn one line height plus one pixel above the previous one.
         Vector lines = this.player.findMatchingEntries(((Combatant) this.combatRules.getTarget()).getName3());

         for (int i = 0; i < lines.size(); ++i) {
            TileRenderer.drawOutlinedText(g, (String) lines.elementAt(i), 16777215, 0, Window.getScreen().getWidth(), bottom - (Fonts.lineHeight + 1) * i, 24);
         }

         // A category-1, subtype-9 structure gets no target panel in paint, so its name is shown
         // here when no entries matched.
         if (lines.size() == 0 && this.combatRules.getTarget() instanceof Structure && ((Structure) this.combatRules.getTarget()).getCategory() == 1 && ((Structure) this.combatRules.getTarget()).getSubtype() == 9) {
            TileRenderer.drawOutlinedText(g, ((Structure) this.combatRules.getTarget()).getName(), 16777215, 0, Window.getScreen().getWidth(), bottom, 24);
         }
      }
   }

   /**
    * Requests a repaint of one 17x17 slot cell. The y value equals paintBottomPanel's top + 1, and
    * x uses the panelX from the last panel paint.
    */
   public static void invalidateSlot(int slot) {
      int x = panelX + slot * 18;
      int y = Window.getScreen().getHeight() - 5 - 17 + 1;
      Window.getScreen().repaint(x, y, 17, 17);
   }
}
