/*
 * Keeps one record per named record store for the add-on's settings. read returns that record's
 * bytes, or null while the store or its record does not exist yet. write creates the store if
 * needed and replaces the record, adding it the first time.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RmsStorage {
    /**
     * The one record is the first one added to the store, so it always has record id 1.
     */
    private static final int RECORD_ID = 1;

    public static byte[] read(String name) throws RecordStoreException {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
        try {
            if (rs.getNumRecords() == 0) return null;
            return rs.getRecord(RECORD_ID);
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void write(String name, byte[] data) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(RECORD_ID, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }
}
