/*
 * Slot entry for one UnitRecord that draws its icon with any running cooldown and acts when
 * selected. onSelect either checks and applies a combat action for kind 0 or sends an index packet
 * for kind 2; failures become red BounceAnimator messages added to the player's stats list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillSlot extends Renderable {

    public final UnitRecord skill;

    public SkillSlot(UnitRecord r) {
        this.skill = r;
    }

    public final void onSelect(GameHost screen, int offset) {
        App game = App.getInstance();
        // Nothing happens until both a screen and combat rules exist.
        if (game.getScreen() == null || game.getCombatRules() == null) {
            return;
        }
        Player2 player = game.getPlayer();
        int skillId = skill.getSlot();
        BounceAnimator msg = null;
        if (skill.getKind() == 0) {
            CombatAction action = WeaponRegistry.getById(skillId);
            // On a PVP screen, a valid action aimed at a Player2 on another team is refused with a
            // message.
            if (game.getScreen().isPvp() && action.isValid()) {
                if (game.getCombatRules().getTarget() instanceof Player2
                        && ((Player2) game.getCombatRules().getTarget()).getTeamId() != player.getTeamId()) {
                    msg = new BounceAnimator("Bản đồ này chống lại PVP.", 0xff0000);
                    player.getStats().add(msg);
                    return;
                }
            }
            byte level = player.getDataByte(skill);
            if (level > 0) {
                int err = 0;
                // calcDamage results 0 and 2 both let the action proceed to the selector; any
                // other code is shown as its failure text and stops.
                if ((err = action.calcDamage(player, (Combatant) game.getCombatRules().getTarget(), level)) != 0 && err != 2) {
                    msg = new BounceAnimator(CombatAction.describeFailure(err), 0xff0000);
                    player.getStats().add(msg);

                    return;
                }
                game.getSelector().apply(action, level);
            } else {
                msg = new BounceAnimator("Bạn không tìm hiểu kỹ năng này", 0xff0000);
                player.getStats().add(msg);
            }
        } else if (skill.getKind() == 2) {
            // Selecting the player's own index sends -1 instead of the index; kinds other than 0
            // and 2 do nothing.
            if (player.getIndex() == skillId) {
                screen.send(PacketBuilder.encodeIntOnly(-1), false);
            } else {
                screen.send(PacketBuilder.encodeIntOnly(skillId), false);
            }
        }
    }

    @Override
    public final String toString() {
        return skill.getLabel();
    }

    public final void draw(Graphics g, int x, int y) {
        Image imgLogo = ImageManager.INSTANCE.getRecordImage(skill.getDepth());
        UiHelper.drawLogo(g, x, y);
        if (imgLogo != null) {
            g.drawImage(imgLogo, x, y, 3);
        }
        long[] data;
        // A cooldown overlay is drawn 6 pixels up and left when the slot has an entry in SlotBar's
        // session table.
        if (skill != null && SlotBar.INSTANCE.session.contains(skill.getSlot())) {
            data = SlotBar.INSTANCE.session.get(skill.getSlot());
            if (data != null) {
                UiHelper.drawCountdown(g, x - 6, y - 6, data[0], data[1]);
            }
        }
    }

    @Override
    public final int getType() {
        return skill.getDepth();
    }
}
