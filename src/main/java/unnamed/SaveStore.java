/*
 * Stores one save summary as record 1 of a MIDP RecordStore named from a prefix, a user key, a
 * slot and a version number. loadRecord and saveRecord each open the store through openStore and
 * close it in a finally block. Both use the same field order, and the full field list is written
 * and read only when the data's version is below versionId. Otherwise the record holds just the
 * version int.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {
  /**
   * Returns null instead of throwing; for example, openRecordStore rejects names longer than 32
   * characters.
   */
  private static RecordStore openStore(String storePrefix, String userKey, String slotId, String mode, int version) {
    RecordStore store = null;

    try {
      if (slotId == null || slotId.length() == 0) {
        // An empty or null slot maps to 00, so prefix s, key u and version 3 give the name
        // dcnsu003.
        slotId = "00";
      }

      if (mode != null) {
        mode.length();
      }

      StringBuffer name;
      (name = new StringBuffer()).append("dcn").append(storePrefix).append(userKey).append(slotId).append(version);
      // The arguments mean: create the store if it is missing, authmode 1 (AUTHMODE_ANY) and
      // writable.
      store = RecordStore.openRecordStore(name.toString(), true, 1, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return store;
  }

  public static SaveData loadRecord(String storePrefix, String userKey, String slotId, String mode, int versionId) {
    RecordStore store;
    if ((store = openStore(storePrefix, userKey, slotId, mode, versionId)) == null) {
      return null;
    } else {
      SaveData data;
      try {
        // An empty store means nothing has been saved yet, and the caller gets null.
        if (store.getNumRecords() == 0) {
          return null;
        }

        int length;
        byte[] buffer = new byte[store.getRecordSize(1)];
        // Only record 1 is read, which is the one record saveRecord keeps.
        length = store.getRecord(1, buffer, 0);
        ByteArrayInputStream byteInput = new ByteArrayInputStream(buffer, 0, length);
        DataInputStream dataInput = new DataInputStream(byteInput);
        data = new SaveData();
        int version = dataInput.readInt();
        data.setVersion(version);
        // A buffer longer than 4 bytes holds more than the version int. The reads must match
        // saveRecord's write order exactly, or later fields come out wrong or an EOFException ends
        // in null.
        if (version < versionId && buffer.length > 4) {
          data.setLevel(dataInput.readInt());
          data.setName(dataInput.readUTF());
          data.setPlace(dataInput.readUTF());
          data.setNote(dataInput.readUTF());
          data.setGold(dataInput.readInt());
          data.setOwner(dataInput.readUTF());
          data.setScene(dataInput.readUTF());
          data.setFinished(dataInput.readBoolean());
          data.setStep(dataInput.readInt());
          data.setTimestamp(dataInput.readLong());
        }

        byteInput.close();
        dataInput.close();
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } finally {
        try {
          // This runs even after the early return for an empty store, so the store is always
          // closed.
          store.closeRecordStore();
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      }

      return data;
    }
  }

  /**
   * Returns false when nothing was written: the store did not open, a text field is null or the
   * write failed (a full store).
   */
  public static boolean saveRecord(SaveData data, String storePrefix, String userKey, String slotId, String mode, int versionId) {
    RecordStore store;
    if ((store = openStore(storePrefix, userKey, slotId, mode, versionId)) != null) {
      try {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        byte[] bytes;
        // When the version is not below versionId, only the version is written, and loadRecord
        // then returns a SaveData with just that field set.
        if (data.getVersion() < versionId) {
          dataOutput.writeInt(data.getVersion());
          dataOutput.writeInt(data.getLevel());
          dataOutput.writeUTF(data.getName());
          dataOutput.writeUTF(data.getPlace());
          dataOutput.writeUTF(data.getNote());
          dataOutput.writeInt(data.getGold());
          dataOutput.writeUTF(data.getOwner());
          dataOutput.writeUTF(data.getScene());
          dataOutput.writeBoolean(data.getFinished());
          dataOutput.writeInt(data.getStep());
          dataOutput.writeLong(data.getTimestamp());
          bytes = byteOutput.toByteArray();
        } else {
          dataOutput.writeInt(data.getVersion());
          bytes = byteOutput.toByteArray();
        }

        if (store.getNumRecords() == 0) {
          // In a fresh store the first added record gets ID 1, which is the ID that loadRecord and
          // later saves use.
          store.addRecord(bytes, 0, bytes.length);
        } else {
          store.setRecord(1, bytes, 0, bytes.length);
        }
        return true;
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        try {
          store.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        } catch (RecordStoreException ex) {
          ex.printStackTrace();
        }

      }
    }
    return false;
  }
}
