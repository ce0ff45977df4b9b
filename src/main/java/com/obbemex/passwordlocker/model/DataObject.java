/*
 * Gathers every kind of locker record into one object, a list per type plus the SystemObject, so
 * the whole store can be loaded from the database or carried as one encrypted JSON string. load
 * fills the lists from the DbAdapter singleton. toJson serializes with Gson and then encrypts the
 * text with KeyEncryption, and fromJson undoes those two steps in reverse order. getHashMap and
 * getListSince work on any of the lists and cast each element to DBObject.
 */
package com.obbemex.passwordlocker.model;

import com.google.gson.Gson;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.encryption.KeyEncryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataObject {
    /**
     * Each list starts empty; load appends to these, and Gson replaces them with the lists found
     * in the JSON.
     */
    private ArrayList<CreditCard> creditCardList = new ArrayList<CreditCard>();
    private ArrayList<Email> emailList = new ArrayList<Email>();
    private ArrayList<Website> websiteList = new ArrayList<Website>();
    private ArrayList<Membership> memberList = new ArrayList<Membership>();
    private ArrayList<Others> othersList = new ArrayList<Others>();
    private ArrayList<IDDocument> idDocumentList = new ArrayList<IDDocument>();
    private ArrayList<Passport> passportList = new ArrayList<Passport>();
    private ArrayList<BankAcc> bankAccountList = new ArrayList<BankAcc>();
    private ArrayList<GiftCard> giftCardsList = new ArrayList<GiftCard>();
    private SystemObject system = new SystemObject();

    /**
     * Keys each element by its uuid; with a duplicate uuid the later element replaces the earlier
     * one, and an element that is not a DBObject throws ClassCastException.
     */
    public <T> HashMap<String, T> getHashMap(List<T> list) {
        HashMap<String, T> map = new HashMap<String, T>();
        for (T item : list) {
            map.put(((DBObject) item).getUuid(), item);
        }
        return map;
    }

    /**
     * Keeps only records whose modTime is strictly greater than time, so with time 1000 a record
     * changed at 1000 is left out and one at 1001 is kept.
     */
    public <T> ArrayList<DBObject> getListSince(List<T> list, long time) {
        ArrayList<DBObject> retList = new ArrayList<DBObject>();
        for (DBObject item : (List<DBObject>) list) {
            if (item.isLater(time)) {
                retList.add(item);
            }
        }
        return retList;
    }

    /**
     * @return the memberList
     */
    public ArrayList<Membership> getMemberList() {
        return memberList;
    }

    /**
     * @param memberList the memberList to set
     */
    public void setMemberList(ArrayList<Membership> memberList) {
        this.memberList = memberList;
    }

    /**
     * @return the othersList
     */
    public ArrayList<Others> getOthersList() {
        return othersList;
    }

    /**
     * @param othersList the othersList to set
     */
    public void setOthersList(ArrayList<Others> othersList) {
        this.othersList = othersList;
    }

    /**
     * @return the idDocumentList
     */
    public ArrayList<IDDocument> getIdDocumentList() {
        return idDocumentList;
    }

    /**
     * @param idDocumentList the idDocumentList to set
     */
    public void setIdDocumentList(ArrayList<IDDocument> idDocumentList) {
        this.idDocumentList = idDocumentList;
    }

    /**
     * @return the passportList
     */
    public ArrayList<Passport> getPassportList() {
        return passportList;
    }

    /**
     * @param passportList the passportList to set
     */
    public void setPassportList(ArrayList<Passport> passportList) {
        this.passportList = passportList;
    }

    /**
     * @return the bankAccountList
     */
    public ArrayList<BankAcc> getBankAccountList() {
        return bankAccountList;
    }

    /**
     * @param bankAccountList the bankAccountList to set
     */
    public void setBankAccountList(ArrayList<BankAcc> bankAccountList) {
        this.bankAccountList = bankAccountList;
    }

    public List<CreditCard> getCreditCardList() {
        return creditCardList;
    }

    public void setCreditCardList(ArrayList<CreditCard> creditcardList) {
        this.creditCardList = creditcardList;
    }

    public List<Email> getEmailList() {
        return emailList;
    }

    public void setEmailList(ArrayList<Email> emailList) {
        this.emailList = emailList;
    }

    public List<Website> getWebsiteList() {
        return websiteList;
    }

    public void setWebsiteList(ArrayList<Website> websiteList) {
        this.websiteList = websiteList;
    }

    public ArrayList<GiftCard> getGiftCardsList() {
        return giftCardsList;
    }

    public void setGiftCardsList(ArrayList<GiftCard> giftCardsList) {
        this.giftCardsList = giftCardsList;
    }

    public SystemObject getSystem() {
        return system;
    }

    public void setSystem(SystemObject system) {
        this.system = system;
    }

    /**
     * Serializes, then encrypts the JSON text; a failure in either step is logged and gives null
     * instead of a partial result.
     */
    public static String toJson(DataObject obj) {
        String jsonString = null;
        try {
            jsonString = new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            KeyEncryption enc = new KeyEncryption();
            jsonString = enc.encryptString(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonString;
    }

    /**
     * Decryption must come first because toJson encrypted the JSON last; a decryption failure
     * returns null at once.
     */
    public static DataObject fromJson(String loadString) {
        DataObject obj = null;

        try {
            KeyEncryption enc = new KeyEncryption();
            loadString = enc.decryptString(loadString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // A parse failure is logged and obj stays null, so callers get null for any unreadable
            // input.
            obj = new Gson().fromJson(loadString, DataObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Delegates to the SystemObject, which is replaced by load or by fromJson.
     */
    public boolean verifyPassword(String password) {
        return system.isPasswordMatch(password);
    }

    /**
     * The system object is replaced, but each list is appended to, so load expects empty lists;
     * calling it again on the same object adds every row a second time.
     */
    public void load() {
        DbAdapter dbAdapter = DbAdapter.getSingleInstance();
        system = dbAdapter.getSystemObject();
        addToList(dbAdapter.getCreditCards(), creditCardList);
        addToList(dbAdapter.getWebsites(), websiteList);
        addToList(dbAdapter.getEmail(), emailList);
        addToList(dbAdapter.getIDDocument(), idDocumentList);
        addToList(dbAdapter.getBankAcc(), bankAccountList);
        addToList(dbAdapter.getMembership(), memberList);
        addToList(dbAdapter.getOthers(), othersList);
        addToList(dbAdapter.getPassport(), passportList);
        addToList(dbAdapter.getGiftCard(), giftCardsList);
    }

    /**
     * Casts each DBObject to the element type without a check; a wrong element only fails later,
     * when it is read back as that type.
     */
    private <T> void addToList(List<DBObject> src, List<T> cis) {
        for (DBObject s : src) {
            cis.add((T) s);
        }
    }

}
