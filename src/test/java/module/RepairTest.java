/*
 * Checks the repair entry of the start screen: after a record store named r5 is added, picking the
 * fifth entry and confirming deletes r5 but keeps midamia and shows a message starting "Sửa chữa
 * xong". The FIRE that follows dismisses it, and the test waits until MIDletBridge reports a
 * different current MIDlet, meaning the game has exited.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.junit.Test;

import unnamed.AlertDialog;

public class RepairTest {

    @Test
    public void repairClearsTheStoredRecordsButTheSettingsThenExits() throws Exception {
        MidletRun.start();
        // A store that holds one record, so the repair has something to delete.
        RecordStore block = RecordStore.openRecordStore("r5", true);
        block.addRecord(new byte[]{1, 2, 3}, 0, 3);
        block.closeRecordStore();
        MidletRun.pick(4);
        MidletRun.key(MidletRun.FIRE); // confirm
        MidletRun.waitFor("the repair to finish", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.overlay() instanceof AlertDialog && ((AlertDialog) MidletRun.overlay()).getMessage().startsWith("Sửa chữa xong");
            }
        });
        // Wrapping the joined names in commas lets ",r5," match only the whole name r5, not a
        // longer name that contains it.
        String stores = "," + join(RecordStore.listRecordStores()) + ",";
        assertTrue(stores.indexOf(",r5,") < 0);
        assertTrue(stores.indexOf(",midamia,") >= 0);
        // Kept so the wait below can tell that the running MIDlet has gone.
        final Object game = MIDletBridge.getCurrentMIDlet();
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the game to exit", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        });
    }

    private static String join(String[] names) {
        String s = "";
        // listRecordStores returns null when no store exists, so the null check makes that case an
        // empty string.
        for (int i = 0; names != null && i < names.length; i++) {
            s += (i > 0 ? "," : "") + names[i];
        }
        return s;
    }
}
