package pelraro;

import javax.microedition.rms.RecordStore;

/**Record store wrapper class
 */
class SaveStore {

    private RecordStore store = null;
    byte [] buffer = null;


    /**Opens save store or creates it if it doesnt exist*/
    SaveStore(){
       try{
         // True creates the store if missing; if opening fails, store stays null and every method
         // throws.
         store = RecordStore.openRecordStore("killboss", true);
       }catch(Exception e){e.printStackTrace();}
    }

    /**Writes to store with specified ID*/
    public void writeRecord(int id, byte[] rec)throws Exception{
        // Replaces an existing record, so the id must already exist.
        store.setRecord(id, rec, 0, rec.length);
    }

    /**Reads from store*/
    public byte[] readRecord(int id)throws Exception{
        return store.getRecord(id);
    }

    /**Checks if the store is empty*/
    boolean isEmpty()throws Exception{
      if(store.getNumRecords() == 0)
        return true;
      else return false;
    }

   /**Close record store*/
    public void close()throws Exception{
        store.closeRecordStore();
    }

    /**Add to record store a byte array*/
    public void appendRecord(byte[] rec)throws Exception{
       // Gets the next record id, so the first record in a new store is id 1.
       store.addRecord(rec, 0, rec.length);
    }

}
