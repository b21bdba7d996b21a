/*
 * Shortcut-bar type whose sendSlots passes an index and an int array to the server through
 * GameControl's shared instance.
 */
package unnamed;

import module.GameControl;

public final class IntArrayCommand extends ShortcutBar
{
	public IntArrayCommand(int id, byte first, byte second, int value, int[] values, UnitList unitList)
	{
		super(id, first, second, value, values, unitList);
	}
	
    public final void sendSlots(int index, int[] values)
    {
       GameControl.instance.send(PacketBuilder.intValues(index, values), false);
    }

}
