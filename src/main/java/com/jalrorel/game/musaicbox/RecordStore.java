/*
 * Emulates a record store with Android private files. A header file named name+".datrms" holds
 * numRecords, version and lastModified, and each record lives in its own file with "_" and the id
 * appended. Instances are shared per name in openStores with an open count, and record operations
 * first require that count to be positive. Each add, set or delete bumps version and lastModified
 * and then rewrites the header. Ids run from 1 to numRecords and are not reused, because deleting
 * a record removes only its file.
 */
package com.jalrorel.game.musaicbox;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RecordStore {

	/**
	 * Open stores keyed by name. This table is also the lock held around record file access and
	 * open-count changes.
	 */
	private static final Hashtable openStores = new Hashtable();
	private static String fileSuffix = ".datrms";
	private static String logTag = "RS";
	private String name = null;
	private int numRecords = 0;
	private int version = 0;
	private long lastModified = 0L;
	/**
	 * Number of unmatched opens. At zero the store counts as closed and is removed from
	 * openStores.
	 */
	private int openCount = 0;
	private final Vector listeners = new Vector();

	/**
	 * A missing header file means a new store only when create is true. Any other failure,
	 * including a RecordStoreException from readHeader, is rewrapped with a "constr " prefix.
	 */
	private RecordStore(String name, boolean create) throws RecordStoreException, RecordStoreNotFoundException {
		this.name = name;
		this.numRecords = 0;
		this.version = 0;
		this.lastModified = System.currentTimeMillis();

		try {
			this.readHeader();
		} catch (FileNotFoundException e) {
			if (!create) {
				throw new RecordStoreNotFoundException();
			}
			// An exception from writeHeader here propagates as is, because the sibling catch below
			// does not cover code inside this catch.
			this.writeHeader();
		} catch (Exception e) {
			throw new RecordStoreException("constr " + e.getMessage());
		}
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		return openStore(name, create, 0);
	}

	public static RecordStore openStore(String name, boolean create, int mode) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		// Names must be 1 to 32 characters and mode must be 0 or 1; mode has no further effect. A
		// second open of the same name returns the same instance with its count raised, so each
		// open needs its own close.
		if (name != null && name.length() >= 1 && name.length() <= 32 && (mode == 0 || mode == 1)) {
			synchronized (openStores) {
				RecordStore store = (RecordStore) openStores.get(name);
				if (store == null) {
					store = new RecordStore(name, create);
					store.openCount = 1;
					openStores.put(name, store);
				} else {
					++store.openCount;
				}

				return store;
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	private void notifyListeners(int event, int recordId) {
		synchronized (this.listeners) {
			for (int index = 0; index < this.listeners.size(); index++) {
				this.listeners.elementAt(index);
			}
		}
	}

	/**
	 * Opens with create false, so a missing store throws RecordStoreNotFoundException.
	 */
	public static void deleteRecordStore(String name) throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (openStores) {
			openStores.get(name);
			RecordStore store = openRecordStore(name, false);

			// Each deleteRecord also rewrites the header, so this loop writes the header once per
			// id.
			for (int recordId = 1; recordId <= store.getNumRecords(); ++recordId) {
				store.deleteRecord(recordId);
			}

			// Forcing the count to 1 makes the single close below drop the store from openStores,
			// even if other holders still have it open.
			store.openCount = 1;
			store.closeRecordStore();
			AppCtrl.context.deleteFile(name + fileSuffix);
		}
	}

	/**
	 * Header layout is int numRecords, int version, long lastModified, 16 bytes in all. Mode 0
	 * replaces any previous contents of the file.
	 */
	private void writeHeader() throws RecordStoreException {
		try {
			FileOutputStream fileOut = AppCtrl.context.openFileOutput(this.name + fileSuffix, 0);
			DataOutputStream out = new DataOutputStream(fileOut);
			try {
				out.writeInt(this.numRecords);
				out.writeInt(this.version);
				out.writeLong(this.lastModified);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(logTag, "sRSI \'" + this.name + "\' w error!");
			throw new RecordStoreException("" + e.getMessage());
		}
	}

	/**
	 * FileNotFoundException is passed through unwrapped so the constructor can tell a missing
	 * store from a damaged one. It must be caught before IOException, its superclass. A header
	 * shorter than 16 bytes fails with EOFException and is reported as RecordStoreException.
	 */
	private void readHeader() throws RecordStoreException, FileNotFoundException {
		try {
			FileInputStream fileIn = AppCtrl.context.openFileInput(this.name + fileSuffix);
			DataInputStream in = new DataInputStream(fileIn);
			try {
				this.numRecords = in.readInt();
				this.version = in.readInt();
				this.lastModified = in.readLong();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new RecordStoreException("" + e.getMessage());
		}
	}

	/**
	 * Copies the record into buffer at offset and returns its length. An empty record returns 0
	 * and leaves buffer untouched. Example: buffer length 10, offset 4, a 7-byte record gives 6 <
	 * 7, so ArrayIndexOutOfBoundsException is thrown.
	 */
	public final int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		byte[] data = this.getRecord(recordId);
		int length;
		if (data != null && data.length != 0) {
			if (buffer.length - offset < data.length) {
				throw new ArrayIndexOutOfBoundsException();
			}
			System.arraycopy(data, 0, buffer, offset, data.length);
			length = data.length;
		} else {
			length = 0;
		}
		return length;
	}

	public final int addRecord(byte[] data, int offset, int length) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		}
		synchronized (openStores) {
			try {
				// The slice is copied first, so a bad offset or length fails before any file is
				// written. That failure surfaces as RecordStoreException.
				byte[] copy = new byte[length];
				System.arraycopy(data, offset, copy, 0, length);
				// The new id is numRecords + 1. With ids 1–3 issued and id 2 deleted, the next add
				// still gets id 4.
				FileOutputStream out = AppCtrl.context.openFileOutput(this.name + fileSuffix + "_" + (this.numRecords + 1), 0);
				try {
					out.write(copy);
					out.flush();
				} finally {
					out.close();
				}
				++this.numRecords;
				++this.version;
				this.lastModified = System.currentTimeMillis();
				this.writeHeader();
				this.notifyListeners(0, this.numRecords);
			} catch (Exception e) {
				throw new RecordStoreException("aR " + e.getMessage());
			}

			return this.numRecords;
		}
	}

	/**
	 * Closing more often than opening throws. At zero the instance leaves openStores and drops its
	 * listeners, and a later open builds a new instance from the header file.
	 */
	public final void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (openStores) {
			if (this.openCount <= 0) {
				throw new RecordStoreNotOpenException();
			} else {
				--this.openCount;
				if (this.openCount <= 0) {
					openStores.remove(this.name);
					this.listeners.removeAllElements();
				}

			}
		}
	}

	public final void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else if (recordId >= 1 && recordId <= this.numRecords) {
			synchronized (openStores) {
				// Only the record file is removed and numRecords stays the same. getNumRecords
				// still counts the id, and getRecord on it fails with a "gR FNF"
				// RecordStoreException. Deleting the same id twice does not throw.
				AppCtrl.context.deleteFile(this.name + fileSuffix + "_" + recordId);
				++this.version;
				this.lastModified = System.currentTimeMillis();
				this.writeHeader();
				this.notifyListeners(2, recordId);
			}
		} else {
			throw new InvalidRecordIDException();
		}
	}

	/**
	 * Only ids already issued can be set. The slice replaces the whole file, so the record's size
	 * becomes length.
	 */
	public final void setRecord(int recordId, byte[] data, int offset, int length) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else if (recordId >= 1 && recordId <= this.numRecords) {
			synchronized (openStores) {
				try {
					FileOutputStream out = AppCtrl.context.openFileOutput(this.name + fileSuffix + "_" + recordId, 0);
					try {
						out.write(data, offset, length);
						out.flush();
					} finally {
						out.close();
					}
					++this.version;
					this.lastModified = System.currentTimeMillis();
					this.writeHeader();
					this.notifyListeners(1, recordId);
				} catch (Exception e) {
					throw new RecordStoreException("sR " + e.getMessage());
				}
			}
		} else {
			throw new InvalidRecordIDException();
		}
	}

	public final int getNumRecords() throws RecordStoreNotOpenException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else {
			return this.numRecords;
		}
	}

	/**
	 * Size is the record file's length. Any failure, or a deleted record whose file is gone,
	 * yields 0 rather than an exception.
	 */
	public final int getRecordSize(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else if (recordId >= 1 && recordId <= this.numRecords) {
			synchronized (openStores) {
				int size = 0;

				try {
					size = (int) AppCtrl.context.getFileStreamPath(this.name + fileSuffix + "_" + recordId).length();
				} catch (Exception e) {
				}

				return size;
			}
		} else {
			throw new InvalidRecordIDException();
		}
	}

	/**
	 * Returns a fixed figure regardless of how much is stored.
	 */
	public final int getSizeAvailable() throws RecordStoreNotOpenException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else {
			return 10485760;
		}
	}

	public final byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else if (recordId >= 1 && recordId <= this.numRecords) {
			synchronized (openStores) {
				try {
					FileInputStream fileIn = AppCtrl.context.openFileInput(this.name + fileSuffix + "_" + recordId);
					DataInputStream in = new DataInputStream(fileIn);
					try {
						byte[] data = new byte[in.available()];
						in.readFully(data);
						return data;
					} finally {
						in.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw new RecordStoreException("gR FNF " + e.getMessage());
				} catch (Exception e) {
					throw new RecordStoreException("gR " + e.getMessage());
				}
			}
		} else {
			throw new InvalidRecordIDException();
		}
	}

	/**
	 * The same id that addRecord would assign next.
	 */
	public final int getNextRecordId() throws RecordStoreNotOpenException, RecordStoreException {
		if (this.openCount <= 0) {
			throw new RecordStoreNotOpenException();
		} else {
			return this.numRecords + 1;
		}
	}
}
