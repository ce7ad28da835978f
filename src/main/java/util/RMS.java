/*
 * Stores one int, MainCanvas.MissionOpened, as four big-endian bytes in record 1 of a record
 * store, and sets MainCanvas.hasSavedGame on success. Save deletes the whole store first and
 * rewrites it, and Read loads the value back. The static rStore handle is shared by all three
 * operations and is set to null after each close.
 */
package util;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.MainCanvas;

public class RMS  {
	private static final String NAME = "kungfu";
	private static RecordStore rStore;

	/**
	 * Del leaves no store, so the freshly opened one is empty. setRecord(1, ...) needs record ID 1
	 * to exist, hence the placeholder addRecord. Any failure is printed, and hasSavedGame keeps
	 * its old value.
	 */
	public static void Save() {
		try {
			Del();
			rStore = RecordStore.openRecordStore(NAME, true);
			
			byte[] save = IntToBytes(MainCanvas.MissionOpened);
 	        		
			if(rStore.getNumRecords() < 1)
				rStore.addRecord(null, 0, 0);
			rStore.setRecord(1, save, 0, save.length );
		
			MainCanvas.hasSavedGame = true;
			rStore.closeRecordStore();
			rStore = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates an empty store when none exists. With no record, readData stays null and BytesToInt
	 * throws; the catch then leaves the MainCanvas values as they were and closes the store.
	 */
	public final static void Read() {
		try {
			byte[] readData = null;
			rStore = RecordStore.openRecordStore(NAME, true);
 	       
  	        if(rStore == null)
  	        {
  	        	MainCanvas.hasSavedGame = false;
	  			MainCanvas.MissionOpened = 1;
	  			
  	        	return;
  	        }
  	        
			if (rStore != null && rStore.getNumRecords() >= 1) {
				readData = rStore.getRecord(1);
			}
			
			MainCanvas.MissionOpened = BytesToInt(readData, 0);

			MainCanvas.hasSavedGame = true;
			rStore.closeRecordStore();
			rStore = null;
		} catch (Exception e) {
			System.out.println("rms -- null");
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
			}
			rStore = null;
		}
	}
	
	/**
	 * An open handle is closed before deletion, because an open record store cannot be deleted.
	 * The exception thrown when no store exists is ignored.
	 */
	public static void Del()
	{
		try {
			if (rStore != null) {
				rStore.closeRecordStore();
				rStore = null;
			}
			RecordStore.deleteRecordStore(NAME);
		} catch (RecordStoreException ex) {
	
		}
	}
	
	public final static byte[] IntToBytes(int _in)
	{
		byte[] byte_from_int = {0,0,0,0};
		
		byte_from_int[0] = (byte)((_in>>24) & 0xff);
		byte_from_int[1] = (byte)((_in>>16) & 0xff);
		byte_from_int[2] = (byte)((_in>>8)  & 0xff);
		byte_from_int[3] = (byte)((_in>>0)  & 0xff);
		
		return byte_from_int;
	}
	
	/**
	 * Big-endian: _in[start] is the high byte. Each shifted byte is masked so that sign extension
	 * does not spill into the other bytes; {0,0,0,3} gives 3.
	 */
	public final static int BytesToInt(byte[] _in,int start)
	{
		int return_data= 0;
		
		return_data+=(_in[start]<<24)&0xff000000;
		return_data+=(_in[start+1]<<16)&0x00ff0000;
		return_data+=(_in[start+2]<<8)&0x0000ff00;
		return_data+=(_in[start+3]<<0)&0x000000ff;	
				

		return return_data;
	}
}
