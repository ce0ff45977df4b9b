/*
 * Merges password records between the local database, reached through the DbAdapter singleton, and
 * a DataObject that holds the server-side lists. updateLocalToServer copies local records of nine
 * types, plus the system object, into the DataObject's lists. updateServerToLocal writes the
 * DataObject's records back into the database. cleanDirtyData purges rows flagged deleted. In both
 * merge directions the record matched by uuid with the later modTime wins, and a deleted record is
 * only carried over when the other side already has its uuid.
 */
package com.obbemex.passwordlocker.model;

import com.obbemex.passwordlocker.database.DbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataObjectManager {

	/**
	 * Returns how many records were added to or replaced in mData, plus one if the system object
	 * was replaced; for example, two new local cards, one newer website and a newer system object
	 * give 4.
	 */
	public static int updateLocalToServer(DataObject mData, long lastSync) {
		int count = 0;
		DbAdapter db = DbAdapter.getSingleInstance();
		List<DBObject> cList = db.getListSince(Model.TYPE.CREDIT_CARD, lastSync);
		List<DBObject> wList = db.getListSince(Model.TYPE.WEBSITE, lastSync);
		List<DBObject> eList = db.getListSince(Model.TYPE.EMAIL, lastSync);
		List<DBObject> bList = db.getListSince(Model.TYPE.BANK_ACCOUNT, lastSync);
		List<DBObject> dList = db.getListSince(Model.TYPE.ID_DOCUMENT, lastSync);
		List<DBObject> mList = db.getListSince(Model.TYPE.MEMBERSHIP, lastSync);
		List<DBObject> oList = db.getListSince(Model.TYPE.OTHERS, lastSync);
		List<DBObject> pList = db.getListSince(Model.TYPE.PASSPORT, lastSync);
		List<DBObject> gList = db.getListSince(Model.TYPE.GIFT_CARD, lastSync);
		// The local system object is read as the row with id 1.
		SystemObject local = db.fetchSystemObjectData(1);
		count += updateLocal(mData, cList, mData.getCreditCardList());
		count += updateLocal(mData, wList, mData.getWebsiteList());
		count += updateLocal(mData, eList, mData.getEmailList());
		count += updateLocal(mData, bList, mData.getBankAccountList());
		count += updateLocal(mData, dList, mData.getIdDocumentList());
		count += updateLocal(mData, mList, mData.getMemberList());
		count += updateLocal(mData, oList, mData.getOthersList());
		count += updateLocal(mData, pList, mData.getPassportList());		
		count += updateLocal(mData, gList, mData.getGiftCardsList());
		if (updateSystemObject(mData, local, mData.getSystem())) {
			count++;
		}
		return count;
	}
	
	/**
	 * The local system object replaces the server one only when it is later than the server's
	 * modTime; if either side is null, nothing changes.
	 */
	private static boolean updateSystemObject(DataObject mData, SystemObject local, SystemObject server) {
		if (local == null || server == null) {
			return false;
		}
		if (!local.isLater(server.getModTime())) {
			return false;
		}
		mData.setSystem(local);
		return true;
	}

	/**
	 * The unchecked casts require serverList to hold DBObject instances, since items are matched
	 * by uuid through mData.getHashMap and local items are added into it as T.
	 */
	private static <T> int updateLocal(DataObject mData, 
			List<DBObject> localList, 
			List<T> serverList) {
		int count = 0;
		if (localList == null || serverList == null) {
			return count;
		}
		HashMap<String, DBObject> map = (HashMap<String, DBObject>) (HashMap<String, ?>) mData.getHashMap(serverList);
		for (DBObject item : localList) {
			String uuid = item.getUuid();
			// A uuid the server lacks is added, unless it is deleted locally, so a record created
			// and deleted between syncs never reaches the server.
			if (!map.containsKey(uuid)) { // add to server if not exist
				if (item.isDeleted()) {
					continue;
				}
				serverList.add((T) item);
			} else { // get from server, and update it with mod later data 
				DBObject serverItem = map.get(uuid);
				if (item.isLater(serverItem.getModTime())) {
					// Removing the old entry before adding keeps one entry per uuid; the
					// replacement goes to the end of the list.
					serverList.remove(serverItem);
					serverList.add((T) item);
				} else {
					continue; 
				}
			}
			count++;
		}
		return count;
	}

	/**
	 * Reverse of updateLocalToServer: records in mData changed since last_sync are written into
	 * the database, and the count covers inserts, updates and a system object update.
	 */
	public static int updateServerToLocal(DataObject mData, long last_sync) {
		int count  = 0;
		ArrayList cList = mData.getListSince(mData.getCreditCardList(), last_sync);
		ArrayList wList = mData.getListSince(mData.getWebsiteList(), last_sync);
		ArrayList eList = mData.getListSince(mData.getEmailList(), last_sync);
		ArrayList bList = mData.getListSince(mData.getBankAccountList(), last_sync);
		ArrayList mList = mData.getListSince(mData.getMemberList(), last_sync);
		ArrayList dList = mData.getListSince(mData.getIdDocumentList(), last_sync);
		ArrayList oList = mData.getListSince(mData.getOthersList(), last_sync);
		ArrayList pList = mData.getListSince(mData.getPassportList(), last_sync);
		ArrayList gList = mData.getListSince(mData.getGiftCardsList(), last_sync);
		count += updateServer(cList);
		count += updateServer(wList);
		count += updateServer(eList);
		count += updateServer(bList);
		count += updateServer(mList);
		count += updateServer(dList);
		count += updateServer(oList);
		count += updateServer(pList);
		count += updateServer(gList);	
		SystemObject server = mData.getSystem();
		// The local system object here comes from getSystemObject, not fetchSystemObjectData(1) as
		// in updateLocalToServer.
		SystemObject local = DbAdapter.getSingleInstance().getSystemObject();
		if (updateSystemFromServerToLocal(local, server)) {
			count++;
		}
		return count;
	}
	
	private static boolean updateSystemFromServerToLocal(SystemObject local, SystemObject server) {
		// As in updateSystemObject, a side with no system object leaves the local one unchanged.
		if (local == null || server == null) {
			return false;
		}
		// Only a server copy later than the local one is written, through its own update().
		if (server.isLater(local.getModTime())) {
			server.update();
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Each item is matched by table and uuid; a later incoming copy overwrites the stored row, and
	 * a new uuid is inserted unless it is flagged deleted.
	 */
	private static int updateServer(List<DBObject> list) {
		int count = 0;
		DbAdapter db = DbAdapter.getSingleInstance();
		for (DBObject item : list) {
			if (db.isItemExist(item.getTableName(), item.uuid)) {
				DBObject found = db.getDBObjectByUUID(item.getType(), item.getUuid());
				if (item.isLater(found.modTime)) {
					// The clone takes the stored row's id so update() targets that row, and the
					// item in the server list keeps its own id.
					DBObject edited = item.clone();
					edited.setId(found.id);
					edited.update();
					count++;
				}
			} else {
				if (item.isDeleted()) {
					continue;
				}
				item.insert();
				count++;
			}
		}
		return count;
	}
	
	
	/**
	 * Reads each type's rows through getListBefore with last_sync and removes only those flagged
	 * deleted, so unflagged rows stay.
	 */
	public static void cleanDirtyData(long last_sync) {
		DbAdapter db = DbAdapter.getSingleInstance();
		// clean all deleted data
		List<DBObject> cList = db.getListBefore(Model.TYPE.CREDIT_CARD, last_sync);
		List<DBObject> wList = db.getListBefore(Model.TYPE.WEBSITE, last_sync);		
		List<DBObject> eList = db.getListBefore(Model.TYPE.EMAIL, last_sync);
		List<DBObject> bList = db.getListBefore(Model.TYPE.BANK_ACCOUNT, last_sync);
		List<DBObject> dList = db.getListBefore(Model.TYPE.ID_DOCUMENT, last_sync);
		List<DBObject> mList = db.getListBefore(Model.TYPE.MEMBERSHIP, last_sync);
		List<DBObject> oList = db.getListBefore(Model.TYPE.OTHERS, last_sync);
		List<DBObject> pList = db.getListBefore(Model.TYPE.PASSPORT, last_sync);
		List<DBObject> gList = db.getListBefore(Model.TYPE.GIFT_CARD, last_sync);
		cleanDeleted(cList);
		cleanDeleted(wList);
		cleanDeleted(eList);
		cleanDeleted(bList);
		cleanDeleted(dList);
		cleanDeleted(mList);
		cleanDeleted(oList);
		cleanDeleted(pList);
		cleanDeleted(gList);
	}

	private static void cleanDeleted(List<DBObject> list) {
		for (DBObject item : list) {
			if (item.isDeleted()) {
				item.delete();
			}
		}
	}
}
