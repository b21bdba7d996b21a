/*
 * Static lookup of CombatAction objects keyed by getLevel, plus a vector of those that are
 * BasicAttack. weaponSkillMap turns a weapon-type byte into such a key. clearAll empties both
 * collections but keeps the map.
 */
package unnamed;

import java.util.Vector;

public final class WeaponRegistry
{
    private static LongHashMap registry;
    private static Vector attackSkills;
    private static int[] weaponSkillMap;
    
    static {
        WeaponRegistry.registry = new LongHashMap();
        WeaponRegistry.attackSkills = new Vector();
        WeaponRegistry.weaponSkillMap = null;
    }
    
    public static void setWeaponSkillMap(final int[] weaponSkillMap) {
        WeaponRegistry.weaponSkillMap = weaponSkillMap;
    }
    
    /**
     * Actions are added in array order. A BasicAttack is also appended to attackSkills each time,
     * even when its key was registered before.
     */
    public static void registerAll(final CombatAction[] array) {
        for (int i = 0; i < array.length; ++i) {
            WeaponRegistry.registry.put(array[i].getLevel(), array[i]);
            if (array[i] instanceof BasicAttack) {
                WeaponRegistry.attackSkills.addElement(array[i]);
            }
        }
    }
    
    /**
     * Returns null when no map is set, b is not below the map's length, the key is unknown, or the
     * action is not a BasicAttack. b must not be negative, since only the upper bound is tested.
     */
    public static BasicAttack getNormalAttack(final byte b) {
        if (WeaponRegistry.weaponSkillMap != null && WeaponRegistry.weaponSkillMap.length > b) {
            final CombatAction byId = getById(WeaponRegistry.weaponSkillMap[b]);
            if (byId instanceof BasicAttack) {
                return (BasicAttack)byId;
            }
        }
        new StringBuffer("\u6b66\u5668\u7c7b\u578b\u3010").append(b).append("\u3011\u5bf9\u5e94\u7684\u666e\u901a\u653b\u51fb\u6280\u80fd\u4e0d\u5b58\u5728\uff01").toString();
        return null;
    }
    
    public static void clearAll() {
        WeaponRegistry.registry.clear();
        WeaponRegistry.attackSkills.removeAllElements();
    }
    
    public static CombatAction getById(final int n) {
        return (CombatAction)WeaponRegistry.registry.get(n);
    }
}
