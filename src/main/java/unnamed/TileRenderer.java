/*
 * Draws map sprites on a MIDP Graphics canvas: animated bodies, shadows, effect overlays, the
 * selection marker, name labels, HP bars and floating combat text. Animations come in two indexed
 * sets, a main set picked by a combatant's rank and an alternate set drawn around the combat
 * target, and both are queued with ImageManager when set. The draw methods only read the frame
 * counters, so animations advance only as often as advanceFrames is called. Sprite animation
 * drawing funnels through drawFrame, which culls each image part against the clip. The label
 * painters return pixel heights that drawScreen stacks upward from the sprite's head.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer implements SceneRenderer {
    /**
     * Combat state whose getTarget() decides which combatant drawSprite decorates with an
     * alternate animation.
     */
    private CombatRules host;
    private Animation[] frameSets;
    /**
     * One frame counter per entry of frameSets, the same length, advanced and wrapped by
     * advanceFrames.
     */
    private int[] frameIndices;
    private Animation[] altFrameSets;
    /**
     * Single counter shared by the alternate animations; advanceFrames increments it without bound
     * and drawSprite wraps it to the animation's frame count.
     */
    private int tick;
    /**
     * Vertical offset of the marker over a selected sprite for which attackWith returns 0;
     * drawScreen moves it one pixel per call between -2 and 3.
     */
    private int bobOffset = 0;
    /**
     * Direction of that bobbing: true while the offset climbs.
     */
    private boolean bobUp = false;

    public TileRenderer(CombatRules host) {
        this.host = host;
    }

    public final void setFrames(Animation[] frames) {
        this.frameSets = frames;
        // Reallocating resets every counter to zero, so replacing the set restarts all main
        // animations; a null array fails on its length.
        this.frameIndices = new int[frames.length];
        ImageManager.INSTANCE.addToQueue(frames);
    }

    public final void setAltFrames(Animation[] altFrames) {
        this.altFrameSets = altFrames;
        ImageManager.INSTANCE.addToQueue(altFrames);
    }

    /**
     * Returns null for a negative or too-large index, or before setFrames, which lets drawSprite
     * skip combatants whose rank has no animation.
     */
    public final Animation getRenderable(int index) {
        if (frameSets != null && index >= 0 && index < frameSets.length)
            return frameSets[index];
        return null;
    }

    /**
     * Same bounds-checked lookup over the alternate set; drawScreen asks for index 4 and
     * drawSprite for an attackWith result.
     */
    private Animation getAltFrame(int index) {
        if (altFrameSets != null && index >= 0 && index < altFrameSets.length)
            return altFrameSets[index];
        return null;
    }

    public final void drawTile(Bounded bounded, Graphics graphics, int x, int y, int w, int h) {
        // Culls against the clip first, passing the four bounded values as rectsOverlap's first
        // rectangle in the same order drawOverlay uses.
        if (AutoCombat.rectsOverlap(bounded.getSizeH(), bounded.getMargin(), bounded.getPadding(), bounded.getSpacing(), x, y, w, h))
            drawFrame(bounded.getItems(), bounded.getPosX(), bounded.getPosY(), bounded.getSizeW(), graphics, x, y, w, h);
    }

    public final void drawOverlay(Bounded bounded, Graphics graphics, int x, int y, int w, int h) {
        // TypedItem overlays are hidden entirely unless the app allows attacks.
        if (bounded instanceof TypedItem && !App.getInstance().allowAttack)
            return;

        if (AutoCombat.rectsOverlap(bounded.getSizeH(), bounded.getMargin(), bounded.getPadding(), bounded.getSpacing(), x, y, w, h)) {
            int sizeW = bounded.getSizeW();
            // A Player2 is drawn mode pixels higher, the same lift used for its body in drawSprite
            // and its HP bar.
            if (bounded instanceof Player2)
                sizeW -= ((Player2) bounded).mode;
            drawFrame(bounded.getItems(), bounded.getPosX(), bounded.getPosY(), sizeW, graphics, x, y, w, h);

            if (bounded instanceof MapUnit) {
                MapUnit unit;
                // Each effect slot carries its own animation, frame and offset from the unit's
                // position; null slots and slots without data are skipped.
                SlotInfo[] slots = (unit = (MapUnit) bounded).getEffects();
                for (int idx = 0; idx < slots.length; idx++) {
                    SlotInfo slot;
                    if ((slot = slots[idx]) != null && slot.getData() != null) {
                        int slotX = unit.getPosY() + slot.getFlag();
                        int slotY = unit.getSizeW() + slot.getLevel();
                        Player2 player;
                        // Effects of a lifted player rise with it; a player that is not lifted
                        // keeps its effects at ground level even if mode is nonzero.
                        if (bounded instanceof Player2 && (player = (Player2) bounded).isLifted())
                            slotY -= player.mode;
                        // Here getValue is the frame index, and slotX and slotY are the position.
                        drawFrame(slot.getData(), slot.getValue(), slotX, slotY, graphics, x, y, w, h);
                    }
                }
            }
        }
    }

    public final void drawScreen(SpriteBase sprite, Graphics graphics) {
        // stage records which section was running so the error log below can name it; offset
        // accumulates the height of text already stacked above the head.
        int stage = 0;
        int offset = 0;
        try {
            boolean selected = sprite == App.getInstance().getCombatRules().getTarget();
            // baseY is one line above the sprite's top; for example sizeW 200, layer 40 and a
            // 14-pixel line give 146.
            int baseY = sprite.getSizeW() - sprite.getLayer() - lineHeight(graphics);

            if (sprite instanceof ProximityTrigger) {
                stage = 1;
                ProximityTrigger trigger = (ProximityTrigger) sprite;
                // Draws the trigger label after a fixed leading character, with a white halo and
                // blue fill in 0xRRGGBB; anchor 33 is HCENTER|BOTTOM.
                drawOutlinedText(graphics, new StringBuffer().append("\u53bb").append(trigger.getLabel()).toString(), 16777215, 255, trigger.getPosY(), trigger.getMargin(), 33);
                offset += lineHeight(graphics);
                stage = 2;
            }

            if (sprite instanceof Player2) {
                // Players are lifted by mode, and when health bars are on the label moves up by
                // the bar cap's height to leave room for the bar drawn later.
                baseY -= ((Player2) sprite).mode;
                if (App.getInstance().showHealth)
                    baseY -= ImageLib.puding4Image.getHeight();
                // paintTitle returns the height it used, added to offset so later text stacks
                // above it.
                offset += paintTitle(sprite, graphics, sprite.getPosY(), baseY, true, selected);
            }

            if (sprite instanceof Structure) {
                stage = 3;
                Structure structure;
                // Structures are labelled while alive, or while selected even at zero HP.
                if ((structure = (Structure) sprite).getHp() > 0 || selected) {
                    // Only type 0 structures get an HP bar below, so only they reserve its height.
                    if (structure.getType() == 0)
                        baseY -= ImageLib.puding4Image.getHeight();
                    offset += paintLabel(sprite, graphics, sprite.getPosY(), baseY, true, selected);
                }
            }

            // marker above the selected sprite
            if (selected) {
                // The marker position is recomputed from the sprite top instead of reusing baseY,
                // so label heights and the player's health-bar room do not move it.
                int flagY = sprite.getSizeW() - sprite.getLayer() - lineHeight(graphics);
                if (sprite instanceof Structure && ((Structure) sprite).getType() == 0)
                    flagY -= ImageLib.puding4Image.getHeight();
                if (sprite instanceof Player2)
                    flagY -= ((Player2) sprite).mode;

                int flag = 0;
                Player2 self;
                if (sprite instanceof MapUnit
                        && (self = App.getInstance().getPlayer()).attackWith((MapUnit) sprite) == 0) {
                    flag = 1;
                }

                if (flag != 0) {
                    // Anchor 33 centers the marker horizontally with its bottom at flagY plus the
                    // bob offset.
                    graphics.drawImage(ImageLib.enemyImage, sprite.getPosY(), flagY + bobOffset, 33);
                    // From the starting 0, descending calls give -1 and -2, one call holds at -2
                    // while turning, then it climbs to 3, holds again and descends, spanning six
                    // pixel positions.
                    if (bobUp) {
                        if (bobOffset < 3)
                            bobOffset += 1;
                        else
                            bobUp = false;
                    } else if (bobOffset > -2)
                        bobOffset -= 1;
                    else
                        bobUp = true;
                } else {
                    Animation anim;
                    // Other selected sprites get alternate animation 4 at the shared tick instead;
                    // nothing is drawn if the alternate set has no index 4.
                    if ((anim = getAltFrame(4)) != null) {
                        drawFrameAt(anim, anim.getFrameTime(tick), sprite.getPosY(), flagY, graphics);
                    }
                }
            }

            // player HP bar
            if (sprite instanceof Player2 && App.getInstance().showHealth) {
                Player2 player = (Player2) sprite;
                // The 40-pixel bar is centred on the sprite by starting 20 pixels left of getPosY.
                int barX = sprite.getPosY() - 20;
                // Placed above the head by the cap image height plus 2, and lifted by mode like
                // the body.
                int barY = sprite.getSizeW() - sprite.getLayer() - ImageLib.puding4Image.getHeight() - 2
                        - player.mode;
                HudRenderer.drawBarWithCap(graphics, barX, barY, 40);
                // The cap image sits immediately left of the bar.
                ImageManager.drawImageRegion(ImageLib.puding4Image, graphics, barX - ImageLib.puding4Image.getWidth(),
                        barY, 2);
                int maxHp;
                int barLen;
                // Length is HP scaled to 40 pixels with integer division, e.g. 37 of 120 HP gives
                // 1480 / 120 = 12; a non-positive max gives 0, avoiding division by zero, and a
                // zero length draws no fill.
                if ((barLen = (maxHp = player.getMaxHp()) <= 0 ? 0 : player.getHp() * 40 / maxHp) > 0) {
                    Player2 owner;
                    HudRenderer.drawHpBar(
                            graphics,
                            (owner = App.getInstance().getPlayer()).attackWith(player) == 0 ? 2 : 1,
                            barX, barY + 1, barLen);
                }
            }

            // structure icon and HP bar
            if (sprite instanceof Structure) {
                stage = 3;
                Structure structure = (Structure) sprite;
                // Type 1 structures for which attackWith is nonzero may carry an icon looked up by
                // display name; findTargetType returns 0 for none and a 1-based index otherwise.
                if (structure.getType() == 1 && App.getInstance().getPlayer().attackWith(structure) != 0) {
                    stage = 5;
                    int iconIndex = TargetLookup.findTargetType(structure.getDisplayName());
                    stage = 6;
                    if (iconIndex != 0) {
                        // Icons alternate frames every 4 clock ticks (ticks 0 to 3 use frame 0, 4
                        // to 7 frame 1), and frame 1 is raised one pixel, giving a small hop.
                        int frameIdx = Clock.ticks / 4 % 2 == 0 ? 0 : 1;
                        // With anchor 17 (HCENTER|TOP) and offset subtracted, the icon's bottom
                        // lands just above the text already stacked.
                        graphics.drawImage(ImageLib.itemIcons[frameIdx][iconIndex - 1],
                                sprite.getPosY(),
                                baseY + lineHeight(graphics) - offset
                                        - ImageLib.itemIcons[frameIdx][iconIndex - 1].getHeight() - frameIdx,
                                17);
                    }
                    stage = 7;
                }
                // Type 0 structures show a bar when paths are shown or the structure is selected,
                // but not at zero HP; unlike the player bar it has no lift.
                if (structure.getType() == 0
                        && (App.getInstance().showPaths || selected)
                        && structure.getHp() > 0) {
                    int barX = sprite.getPosY() - 20;
                    int barY = sprite.getSizeW() - sprite.getLayer() - ImageLib.puding4Image.getHeight() - 2;
                    HudRenderer.drawBarWithCap(graphics, barX, barY, 40);
                    ImageManager.drawImageRegion(ImageLib.puding4Image, graphics,
                            barX - ImageLib.puding4Image.getWidth(), barY, 2);
                    int maxHp;
                    int barLen;
                    if ((barLen = (maxHp = structure.getMaxHp()) <= 0 ? 0 : structure.getHp() * 40 / maxHp) > 0) {
                        Player2 owner;
                        HudRenderer.drawHpBar(
                                graphics,
                                (owner = App.getInstance().getPlayer()).attackWith(structure) == 0 ? 2 : 1,
                                barX, barY + 1, barLen);
                    }
                }
                stage = 8;
            }

            if (sprite instanceof Combatant) {
                stage = 9;
                Combatant object = (Combatant) sprite;
                int mx = sprite.getPosY();
                int my = sprite.getSizeW();
                // Floating texts live in the combatant's stats vector; they are walked from last
                // to first and only entries with a positive step are drawn.
                Vector bounces = object.getStats().items;
                stage = 10;
                for (int k = bounces.size() - 1; k >= 0; k--) {
                    BounceAnimator spinner;
                    if ((spinner = (BounceAnimator) bounces.elementAt(k)).step > 0) {
                        if (spinner.mode == 0) {
                            graphics.setColor(spinner.getColor());
                            // Mode 0 draws the name with the current font in the entry's own
                            // color, bottom-centered above the stacked labels and shifted by
                            // getOffset().
                            graphics.drawString(spinner.getName(), mx, my - offset + spinner.getOffset(),
                                    33);
                        } else if (spinner.mode == BounceAnimator.MODE_IMAGE) {
                            Image image;
                            // In image mode the name holds a numeric record-image id; a
                            // non-numeric name throws NumberFormatException, which the outer catch
                            // logs as stage 10.
                            if ((image = ImageManager.INSTANCE.getRecordImage(Integer.parseInt(spinner.getName()))) != null)
                                graphics.drawImage(image, mx, my - offset + spinner.getOffset(),
                                        33);
                        } else if (spinner.mode == BounceAnimator.MODE_LARGE || spinner.mode == BounceAnimator.MODE_SMALL) {
                            // Large and small modes draw with a bitmap font from ResourceManager
                            // in 13 by 16 cells, starting far enough left to center the string;
                            // e.g. "250" starts 3 * 13 / 2 = 19 pixels left of mx.
                            ResourceManager.getInstance().getColor(spinner.mode).drawAligned(graphics,
                                    spinner.getName(),
                                    mx - spinner.getName().length() * 13 / 2,
                                    my - offset + spinner.getOffset(), 13, 16, 36);
                        } else if (spinner.mode == BounceAnimator.MODE_OUTLINED) {
                            // Outlined mode puts jingyanImage (anchor 20, TOP|LEFT) in front of
                            // the text and centers the pair using 13 pixels per character plus the
                            // image width, then draws the text in 9 by 12 cells right after the
                            // image.
                            graphics.drawImage(ImageLib.jingyanImage,
                                    mx - (spinner.getName().length() * 13 + ImageLib.jingyanImage.getWidth()) / 2,
                                    my - offset + spinner.getOffset() - 1, 20);
                            ResourceManager.getInstance()
                                    .getColor(spinner.mode)
                                    .drawAligned(graphics, spinner.getName(),
                                            ImageLib.jingyanImage.getWidth() + mx - (spinner.getName().length() * 13 + ImageLib.jingyanImage.getWidth()) / 2,
                                            my - offset + spinner.getOffset(), 9, 12, 36);
                        } else {
                            // Any other mode uses 9 by 12 cells, centred with 9 pixels per
                            // character.
                            ResourceManager.getInstance().getColor(spinner.mode).drawAligned(graphics,
                                    spinner.getName(),
                                    mx - spinner.getName().length() * 9 / 2,
                                    my - offset + spinner.getOffset(), 9, 12, 36);
                        }
                    }
                }
                stage = 11;
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, ends only this call's head painting; the trace is
            // printed and the stage reached is logged under a paintHead prefix, so nothing
            // propagates to the caller.
            Throwable error = e;
            e.printStackTrace();
            Clock.logError(error, new StringBuffer().append("paintHead:").append(stage).toString());
        }
    }

    /**
     * Draws a monster's body and shadow when enabled, then the alternate animation if it is the
     * host's selection. Type 1 structures of subtype 9 draw no body.
     */
    public final void drawSprite(Bounded bounded, Graphics graphics, int x, int y, int w, int h) {
        if (bounded instanceof Combatant) {
            Combatant monster = (Combatant) bounded;
            int drawable = 1;
            if (bounded instanceof Structure && ((Structure) bounded).getType() == 1
                    && ((Structure) bounded).getSubtype() == 9)
                drawable = 0;
            // Body and shadow drawing is gated by the app's musicOn setting; the alternate
            // animation below is not.
            if (App.getInstance().musicOn && drawable != 0) {
                int adjY = bounded.getSizeW();
                // adjY is the lifted draw height; it differs from getSizeW only for a player with
                // nonzero mode.
                if (bounded instanceof Player2)
                    adjY -= ((Player2) bounded).mode;
                byte rank = monster.getRank();
                Animation anim;
                // The combatant's rank picks both the animation and its frame counter; a rank
                // outside frameSets yields null, so frameIndices is not indexed with it.
                if ((anim = getRenderable(rank)) != null && frameIndices != null)
                    drawFrame(anim, anim.getFrameTime(frameIndices[rank]),
                            bounded.getPosY(), adjY, graphics, x, y, w, h);
                // A ground-level shadow (anchor 3, HCENTER|VCENTER) is drawn when no body
                // animation exists or the body is lifted, so a grounded animated body gets none.
                if (anim == null || adjY != bounded.getSizeW())
                    graphics.drawImage(ImageLib.shadowImage, bounded.getPosY(), bounded.getSizeW(), 3);
            }

            Animation altAnim;
            // Only the host's current target gets the alternate animation, indexed by the local
            // player's attackWith result for it.
            if (monster == host.getTarget()
                    && (altAnim = getAltFrame(App.getInstance().getPlayer().attackWith((MapUnit) monster))) != null) {
                // tick grows without bound in advanceFrames, so it is reset here once it reaches
                // this animation's length; with 6 frames, tick 6 becomes 0.
                if (tick >= altAnim.getFrameCount())
                    tick = 0;
                drawFrame(altAnim, altAnim.getFrameTime(tick), bounded.getPosY(), bounded.getSizeW(),
                        graphics, x, y, w, h);
            }
        }
    }

    public final void advanceFrames() {
        // The null checks sit in the loop condition, so before setFrames the loop does nothing and
        // only tick advances.
        for (int i = 0; frameSets != null && frameIndices != null && i < frameIndices.length; i++) {
            frameIndices[i]++;
            // Counters wrap when they reach the frame count, e.g. a 4-frame animation cycles 0, 1,
            // 2, 3, 0.
            if (frameIndices[i] == frameSets[i].getFrameCount())
                frameIndices[i] = 0;
        }
        tick++;
    }

    private static void drawFrame(Animation anim, int frame, int x, int y, Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        // frame must be below getPartCount; a missing part or any missing table array makes the
        // whole frame draw nothing.
        if (anim == null || frame >= anim.getPartCount())
            return;
        ArrayTable table;
        if ((table = anim.getPart(frame)) == null || table.xCoords == null || table.kinds == null || table.yCoords == null
                || table.zCoords == null)
            return;
        // The entry count comes from xCoords; kinds, yCoords and zCoords are indexed in step and
        // must be at least as long.
        int count = table.xCoords.length;
        for (int k = 0; k < count; k++) {
            short s;
            // xCoords holds image ids, and a negative id marks an entry to skip.
            if ((s = table.xCoords[k]) >= 0) {
                short id = s;
                Image image = null;
                // The animation's duration field selects which ImageManager pool the ids refer to;
                // values other than 0 to 3 leave image null, so nothing is drawn.
                switch (anim.duration) {
                    case 0:
                        image = ImageManager.INSTANCE.getExtraImage(id);
                        break;
                    case 1:
                        image = ImageManager.INSTANCE.getCachedImage(id);
                        break;
                    case 2:
                        image = ImageManager.INSTANCE.getSecondaryImage(id);
                        break;
                    case 3:
                        image = ImageManager.INSTANCE.getPrimaryImage(id);
                        break;
                }
                Image image1 = image;
                if (image != null) {
                    // yCoords and zCoords are the part's x and y offsets from the draw position.
                    int px = x + table.yCoords[k];
                    int py = y + table.zCoords[k];
                    // Each part is culled on its own; its rectangle is passed as left, top, right
                    // and bottom edges, followed by the clip values.
                    if (AutoCombat.rectsOverlap(px, py, px + image1.getWidth(), py + image1.getHeight(), clipX, clipY, clipW, clipH))
                        ImageManager.drawImageRegion(image1, graphics, px, py, table.kinds[k]);
                }
            }
        }
    }

    public static void drawFrameAt(Animation anim, int frame, int x, int y, Graphics graphics) {
        // Passes the full int range as the clip rectangle, for callers that have no clip region.
        drawFrame(anim, frame, x, y, graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Draws text with a one-pixel halo: color is drawn at the four orthogonal offsets and outline
     * on top at the exact position, so outline is the fill and color the halo.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int color, int outline, int x, int y, int anchor) {
        // soundOn acts as "outlined text" flag
        if (App.getInstance().soundOn && color != outline) {
            graphics.setColor(color);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(outline);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws a structure's name and optional subtitle and returns the pixel height used, 0 when
     * nothing is drawn; bounded must be a Structure or the cast fails. z allows the subtitle, and
     * z1, the selection flag from drawScreen, overrides the app toggles.
     */
    public static int paintLabel(Bounded bounded, Graphics graphics, int x, int y, boolean z, boolean z1) {
        int offset = 0;
        Structure structure;
        // Type 0 structures are labelled when showPaths is on or z1 is set.
        if ((structure = (Structure) bounded).getType() == 0) {
            if (App.getInstance().showPaths || z1) {
                // Without the halo setting both colors are white, so the name is plain white.
                if (!App.getInstance().soundOn) {
                    drawOutlinedText(graphics, structure.getDisplayName(), 16777215, 16777215,
                            x, y, 17);
                } else {
                    // color based on level difference
                    Player2 player;
                    int diff;
                    int color;
                    // Color comes from the player's level minus the structure's: player 20 against
                    // level 25 gives -5, below -3; against 18 gives 2, the yellow band; against 10
                    // gives 10, gray.
                    if ((diff = (player = App.getInstance().getPlayer()).getLevel() - structure.getLevel()) < -3) {
                        color = 16711680; // red
                    } else if (diff < 0) {
                        color = 15425792; // orange
                    } else if (diff < 3) {
                        color = 16762880; // yellow
                    } else if (diff < 7) {
                        color = 10551040; // green
                    } else {
                        color = 9803157; // gray
                    }
                    // Outline 0 is the fill, so the name is black inside a halo of the band color.
                    drawOutlinedText(graphics, structure.getDisplayName(), color, 0, x, y, 17);
                }
                offset = lineHeight(graphics);
            }
        } else if ((App.getInstance().showGrid || z1) && structure.getSubtype() != 10) {
            drawOutlinedText(graphics, structure.getDisplayName(), 0, 16776960, x, y, 17);
            if (App.getInstance().showTips && structure.getSubtitle() != null
                    && !structure.getSubtitle().equals("null")
                    && structure.getSubtitle().length() > 0 && z) {
                // The subtitle uses anchor 33 (bottom) at the same y as the name's anchor 17
                // (top), so it sits directly above the name, and the returned height doubles.
                drawOutlinedText(graphics, structure.getSubtitle(), 0, 16777120, x, y, 33);
                offset = lineHeight(graphics) << 1;
            } else {
                offset = lineHeight(graphics);
            }
        }
        return offset;
    }

    /**
     * Draws a player's name and detail lines in a color set by its relation to the local player
     * and returns the height used; non-players return 0, and z1 overrides the app toggles.
     */
    public static int paintTitle(Bounded bounded, Graphics graphics, int x, int y, boolean z, boolean z1) {
        int offset = 0;
        if (bounded instanceof Player2) {
            Player2 player = (Player2) bounded;
            // The local player's own name is green and shown when vibrateOn is set or z1 forces
            // it.
            if (player == App.getInstance().getPlayer()) {
                if (App.getInstance().vibrateOn || z1) {
                    drawOutlinedText(graphics, player.getDisplayName(), 0, 65280,
                            x, y, 17); // green
                    offset = drawPlayerDetail(player, graphics, x, y, z) + lineHeight(graphics);
                }
            } else {
                // Other players for which attackWith returns 0 are drawn red when autoScroll is
                // set or z1 forces it.
                if (App.getInstance().getPlayer().attackWith(player) == 0
                        && (App.getInstance().autoScroll || z1)) {
                    drawOutlinedText(graphics, player.getDisplayName(), 0, 16711680,
                            x, y, 17); // red
                    offset = drawPlayerDetail(player, graphics, x, y, z) + lineHeight(graphics);
                }
                if (offset == 0) {
                    int found = 0;
                    // Otherwise the local player's team slots are searched by id, and a match is
                    // drawn green.
                    if (App.getInstance().getPlayer().getTeam() != null
                            && (z1 || App.getInstance().vibrateOn)) {
                        for (int i = 0; i < App.getInstance().getPlayer().getTeam().getSlots().length; i++) {
                            if (App.getInstance().getPlayer().getTeam().getSlots()[i].getId() == player.getId()) {
                                drawOutlinedText(graphics, player.getDisplayName(), 0, 65280,
                                        x, y, 17); // green
                                drawPlayerDetail(player, graphics, x, y, z);
                                lineHeight(graphics);
                                found = 1;
                                break;
                            }
                        }
                    }
                    // Players not found in the team are drawn light cyan only in debug mode or
                    // when z1 forces it.
                    if (found == 0 && (App.getInstance().debugMode || z1)) {
                        drawOutlinedText(graphics, player.getDisplayName(), 0, 11862015,
                                x, y, 17); // light cyan
                        offset = drawPlayerDetail(player, graphics, x, y, z) + lineHeight(graphics);
                    } else {
                        offset = lineHeight(graphics);
                    }
                }
            }
        }
        return offset;
    }

    /**
     * Draws the guild line and the suffix line above y and returns their combined height; both
     * need showTips and z.
     */
    private static int drawPlayerDetail(Player2 player, Graphics graphics, int x, int y, boolean z) {
        int offset = 0;
        if (App.getInstance().showTips && z) {
            String name;
            // The guild line needs a nonempty guild name and a rank index within
            // GuildWindow.rankNames, and reads as the name followed by the rank in angle brackets.
            if ((name = player.getGuildName()) != null && name.length() > 0 && player.getRankIndex() >= 0
                    && player.getRankIndex() < GuildWindow.rankNames.length) {
                drawOutlinedText(graphics,
                        new StringBuffer().append(name).append("<")
                                .append(GuildWindow.rankNames[player.getRankIndex()]).append(">").toString(),
                        0, 16711935, x, y, 33); // magenta
                offset = lineHeight(graphics);
                // y moves up one font line plus 2 so the suffix line stacks above the guild line.
                y -= Fonts.lineHeight + 2;
            }

            String suffix;
            int textColor = player.getTextColor();
            if ((suffix = player.getSuffix()) != null && suffix.length() > 0) {
                int iconId = player.getIconId();
                Image image = ImageManager.INSTANCE.getRecordImage(iconId);
                // textX first centers the suffix on x using its measured width.
                int textX = x - TextLayout.measureCached(suffix) / 2;
                if (image != null) {
                    // When the record image exists it is centred on the text's left edge and
                    // vertically on the line, and the text then shifts right by half the icon
                    // width plus one pixel.
                    ImageManager.drawImageRegion(image, graphics,
                            textX - image.getWidth() / 2,
                            y - (Fonts.lineHeight + image.getHeight()) / 2, 0);
                    textX += image.getWidth() / 2 + 1;
                }
                drawOutlinedText(graphics, suffix, 0, textColor, textX,
                        y, 36);
                offset += lineHeight(graphics);
            }
        }
        return offset;
    }

    /**
     * Height of one label line: the font height, plus 2 when the halo setting adds a pixel above
     * and below.
     */
    private static int lineHeight(Graphics graphics) {
        int height = graphics.getFont().getHeight();
        if (App.getInstance().soundOn)
            height += 2;
        return height;
    }
}
