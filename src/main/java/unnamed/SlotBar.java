/*
 * Holds the player's shortcut bar of 16 entries, arranged as two pages of eight; each entry is a
 * skill, an item, an action command or empty. load decodes the saved byte layout, resolves skill
 * ids through two lookup tables and asks the server for item details. It then calls
 * syncItemsToServer, which reports each skill slot. save writes the same layout back and sends it
 * to the server. useSlot and getSlot map a visible index from 0 to 7 onto the current page.
 */
package unnamed;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import module.GameControl;

public final class SlotBar
{
    /**
     * Only instance, since the constructor is private.
     */
    public static final SlotBar INSTANCE = new SlotBar();

    public SkillCaster session;
    public boolean enabled;
    private int page;
    /**
     * Empty until load creates 16 entries, so getSlot and useSlot throw
     * ArrayIndexOutOfBoundsException before then.
     */
    private Renderable[] slots = new Renderable[0];

    private SlotBar()
    {
    }

    public final Renderable[] getSlots()
    {
        return slots;
    }

    public final void useSlot(int slotIndex, GameHost host)
    {
        // page << 3 equals page * 8, so index 2 on page 1 uses entry 10; 49 + slotIndex is passed
        // to onSelect as its code.
        int idx = slotIndex + (page << 3);
        slots[idx].onSelect(host, 49 + slotIndex);
    }

    public final Renderable getSlot(int index)
    {
        return slots[index + (page << 3)];
    }

    /**
     * Alternates between pages 0 and 1.
     */
    public final void togglePage()
    {
        if (page > 0) {
            page = 0;
        } else {
            page++;
        }
    }

    public final int getPage()
    {
        return page;
    }
    
    /**
     * Points every item slot whose objectId equals key at target; null and non-item entries are
     * skipped.
     */
    public final void setTargetByKey(long key, ValueStream target)
    {
        int i = 0;
        do
        {
            if(i < slots.length)
            {
                if(slots[i] != null && (slots[i] instanceof ItemSlot))
                {
                    ItemSlot itemSlot = (ItemSlot)slots[i];
                    if(itemSlot.objectId == key)
                        itemSlot.owner = target;
                }
                i++;
            } else
            {
            	break;
            }
        }while(true);
    }
    
    /**
     * Layout: an enabled boolean, then 16 entries, each starting with a type byte. Type 1 is
     * followed by a skill id short; type 2 by an item id long, an amount short and a UTF label;
     * type 3 by one action byte; 0 or any other type means empty.
     */
    public final void load(byte data[], IndexPair pair, Player2 player)
    {
        slots = new Renderable[16];
        if(data != null && data.length > 0)
        {
            java.io.DataInput datainputstream = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
            try
            {
            	enabled = datainputstream.readBoolean();
                for(int i = 0; i < slots.length; i++)
                {
                    int type = datainputstream.readByte();
                    switch(type)
                    {
                    case 1: // '\001'
                        short skillId = datainputstream.readShort();
                        // The skill is looked up in firstRef, then in secondRef; an id found in
                        // neither becomes an empty entry.
                        UnitRecord unitRecord = pair.firstRef.lookup(skillId);
                        if(unitRecord == null)
                            unitRecord = pair.secondRef.lookup(skillId);

                            slots[i] = unitRecord != null ? new SkillSlot(unitRecord) : Renderable.EMPTY;
                        break;

                    case 2: // '\002'
                        long itemId = datainputstream.readLong();
                        short amount = datainputstream.readShort();
                        String label = datainputstream.readUTF();
                        slots[i] = new ItemSlot(itemId, amount, label);
                        
                        // Item details are requested only while a connection exists.
                        if(GameControl.instance != null && GameControl.instance.getConnection() != null)
                        {
                        	GameControl.instance.send(PacketBuilder.encodeLong2(itemId), false);
                        }
                        break;
                        
                    case 3: // '\003'
                        slots[i] = new ActionCommand(datainputstream.readByte());
                        break;
                        
                    case 0: // '\0'
                    default:
                        slots[i] = Renderable.EMPTY;
                        break;
                    }
                }

            }
            catch(java.io.IOException ioexception)
            {
                ioexception.printStackTrace();
                // On a short or malformed stream, every entry becomes empty, including those
                // already read.
                clearSlots();
            }
            // Runs after both success and failure; after a failure no skill slots remain to
            // report.
            syncItemsToServer(player);
        } else
        {
            clearSlots();
        }
    }

    
    /**
     * Sends one packet per skill slot, carrying its slot number, the player's data byte for that
     * skill and flag 1, but only while connected.
     */
    public final void syncItemsToServer(Player2 player)
    {
        for(int i = 0; i < slots.length; i++)
        {
            if(slots[i] instanceof SkillSlot)
            {
                UnitRecord unitRecord = ((SkillSlot)slots[i]).skill;
                if(GameControl.instance != null && GameControl.instance.getConnection() != null)
                {
                	GameControl.instance.send(PacketBuilder.encodeShortsByte((short)unitRecord.getSlot(), (short)player.getDataByte(unitRecord), (byte)1), false);
                }
            }
        }

    }

    private void clearSlots()
    {
        for(int i = 0; i < slots.length; i++)
            slots[i] = Renderable.EMPTY;

    }

    /**
     * Writes the layout that load reads. Type bytes go straight to the byte stream, between
     * DataOutputStream writes; DataOutputStream passes its bytes through to that same stream, so
     * they stay in order.
     */
    public final void save()
    {
        java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
        DataOutput dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
        	dataoutputstream.writeBoolean(enabled);
            for(int i = 0; i < slots.length; i++)
                if(slots[i] instanceof SkillSlot)
                {
                    SkillSlot skillSlot = (SkillSlot)slots[i];
                    bytearrayoutputstream.write(1);
                    dataoutputstream.writeShort(skillSlot.skill.getSlot());
                } else
                if(slots[i] instanceof ItemSlot)
                {
                    ItemSlot itemSlot = (ItemSlot)slots[i];
                    bytearrayoutputstream.write(2);
                    dataoutputstream.writeLong(itemSlot.objectId);
                    // iconIndex fills the amount position and spriteName the label position that
                    // load reads back.
                    dataoutputstream.writeShort(itemSlot.iconIndex);
                    dataoutputstream.writeUTF(itemSlot.spriteName);
                } else
                if(slots[i] instanceof ActionCommand)
                {
                    ActionCommand actionCommand = (ActionCommand)slots[i];
                    bytearrayoutputstream.write(3);
                    bytearrayoutputstream.write(actionCommand.getAction());
                } else
                {
                    bytearrayoutputstream.write(0);
                }

            bytearrayoutputstream.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // The packet is sent even after a write failure, holding whatever bytes were written.
        GameControl.instance.send(PacketBuilder.shortcuts(bytearrayoutputstream.toByteArray()), false);
    }

}
