/*
 * Saves, lists, restores and prunes JSON backups of the app's records on external storage. backup
 * and backupTo serialize everything DataObject.load collects into a file, and getBackupFiles
 * gathers .db files from two folders. restore parses one file back into a DataObject, and
 * runRestore replaces local records with it by marking every local row deleted and stamping the
 * restored rows one millisecond past the current time. Backup file names are epoch-millisecond
 * timestamps, which purgeData parses back to judge a file's age.
 */
package com.obbemex.passwordlocker.backup;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obbemex.passwordlocker.MyApplicationMain;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.DataObject;
import com.obbemex.passwordlocker.model.DataObjectManager;
import com.obbemex.passwordlocker.model.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BackupUtils {
    /**
     * Both backup folders hold files named by timestamp; this class writes only to DB_PATH and
     * only reads the second folder.
     */
    public static final String DB_PATH =  Environment.getExternalStorageDirectory() + "/Password Locker Pro/backup";
    public static final String DB_PATH_FOR_PASSWALLET =  Environment.getExternalStorageDirectory() + "/PasswordWallet/backup";
    public static final String DB_EXTENSION = ".db";
    public static final String DB_NAME = "backup.db";
    public static final String DB_RENAME = "backup_done.db";
    /**
     * This path is only tested for existence, by isTrialBackupExist.
     */
    public static final String DB_TRIAL_PATH = DB_PATH + "/" + DB_NAME;
    public static final String DB_TRIAL_DONE_PATH = DB_PATH + "/" + DB_RENAME;

    public static void runRestore(DataObject dataObject) {
        // one transaction, so a failed restore leaves the local records as they were
        SQLiteDatabase db = MyApplicationMain.getWritableDatabase();
        db.beginTransaction();
        try {
            // Order matters: every local row is flagged deleted first, and then the backup's rows
            // get a fresh modification time before updateServerToLocal merges them in.
            markLocalDBAsDeleted();
            markDataObjectToTheLatest(dataObject);

            // restore data to local
            DataObjectManager.updateServerToLocal(dataObject, 0);
            db.setTransactionSuccessful();
        } catch (Exception exe) {
            exe.printStackTrace();
            // Rethrown as unchecked so callers see the failure; since setTransactionSuccessful was
            // not reached, endTransaction in finally rolls the changes back.
            throw new RuntimeException(exe);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes backup files older than the given number of days and returns how many were removed;
     * a null array returns 0.
     */
    public static int purgeData(File[] list, int days) {
        int totalCnt = 0;

        Calendar calendar = Calendar.getInstance();
        // With days=7 the cutoff is seven days before now, and targetTime is that instant in
        // milliseconds.
        calendar.add(Calendar.DAY_OF_MONTH, (-1) * days);

        //map the files based on the timestamp
        if (list != null) {
            HashMap<Long, File> map = new HashMap<Long, File>();
            for (File file : list) {
                String fileName = file.getName();
                if (fileName.endsWith(DB_EXTENSION)) {
                    // Only names ending in .db whose stem parses as a long are considered; e.g.
                    // 12345.db maps to 12345, while notes.db fails to parse and is skipped.
                    fileName = fileName.substring(0, fileName.lastIndexOf(DB_EXTENSION));
                    try {
                        // Two files with the same stem share one key, so only the later one in the
                        // array stays in the map.
                        map.put(Long.valueOf(fileName), file);
                    } catch (NumberFormatException exe) {
                        exe.printStackTrace();
                    }
                }
            }

            long targetTime = calendar.getTimeInMillis();
            //compare against the map, delete if its timestamp < target timestamp
            for (Long time : map.keySet()) {
                // The comparison is strict, so a file stamped exactly at the cutoff is kept.
                if (time < targetTime) {
                    File file = map.get(time);
                    if (file != null && file.exists()) {
                        file.delete();
                        // Counted for each file that existed when delete was called.
                        totalCnt++;
                    }
                }
            }
        }

        return totalCnt;
    }

    /**
     * Returns null when the file cannot be read or when DataObject.fromJson throws on its text.
     */
    public static DataObject restore(File file) {
        String data = readDatabaseFile(file);
        if (data != null) {
            try {
                return DataObject.fromJson(data);
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }

        return null;
    }

    public static boolean backup() {
        // E.g. a time of 12345 ms gives DB_PATH + "/12345.db", the name form that purgeData parses
        // back.
        String fileName = String.format("%s/%s%s", DB_PATH, System.currentTimeMillis(), DB_EXTENSION);
        String data = getBackupData();
        if (data == null) return false;

        if (writeToPath(data, fileName)) {
            return true;
        }
        return false;
    }

    /**
     * Same as backup but with a caller-chosen path; returns true only if the data was produced and
     * written.
     */
    public static boolean backupTo(String fileName) {
        String data = getBackupData();
        if (data == null) return false;

        if (writeToPath(data, fileName)) {
            return true;
        }
        return false;
    }

    public static boolean isTrialBackupExist() {
        File file = new File(DB_TRIAL_PATH);
        return file.exists();
    }

    /**
     * Loads every record that DataObject.load gathers and returns it all as one JSON string.
     */
    public static String getBackupData() {
        DataObject dataObject = new DataObject();
        dataObject.load();
        return DataObject.toJson(dataObject);
    }

    private static <T> void setToLatest(List<T> list, long timestamp) {
        // Unchecked cast: every element must be a DBObject, or the loop throws ClassCastException.
        for (DBObject dbObject : (List<DBObject>) list) {
            dbObject.setModTime(timestamp);
        }
    }

    private static void markDataObjectToTheLatest(DataObject dataObject) {
        //set all newly added record into the latest time, one past now: the local records were
        //just marked deleted at now, and only a strictly later record replaces them
        long modTime = System.currentTimeMillis() + 1;
        setToLatest(dataObject.getBankAccountList(), modTime);
        setToLatest(dataObject.getCreditCardList(), modTime);
        setToLatest(dataObject.getEmailList(), modTime);
        setToLatest(dataObject.getGiftCardsList(), modTime);
        setToLatest(dataObject.getIdDocumentList(), modTime);
        setToLatest(dataObject.getMemberList(), modTime);
        setToLatest(dataObject.getOthersList(), modTime);
        setToLatest(dataObject.getPassportList(), modTime);
        setToLatest(dataObject.getWebsiteList(), modTime);

        // The system record gets the same stamp as the lists.
        dataObject.getSystem().setModTime(modTime);
    }

    private static void markLocalDBAsDeleted() {
        DbAdapter dbAdapter = DbAdapter.getSingleInstance();
        for (Model.TYPE type : Model.TYPE.values()) {
            // Each row that fetchGroupList returns for a null filter is flagged deleted and saved
            // back with its own update call.
            for (DBObject dbObject : dbAdapter.fetchGroupList(type, null)) {
                dbObject.setDeleted(DBObject.DELETED);
                dbObject.update();
            }
        }
    }

    /**
     * Reads the whole file as text with lines joined without their line breaks; a missing file or
     * a read error returns null.
     */
    public static String readDatabaseFile(File file) {
        FileReader fileReader = null;
        String result = null;
        try {
            fileReader = new FileReader(file);
            BufferedReader reader = new BufferedReader(fileReader);
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            fileReader.close();
            result = buffer.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static File[] getBackupFiles() {
        File backupFolder = new File(DB_PATH);
        // Matches any name that contains .db, not only names ending in it.
        File[] backupFiles = backupFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(DB_EXTENSION)) {
                    return true;
                }
                return false;
            }
        });


        File backupFolder2 = new File(DB_PATH_FOR_PASSWALLET);
        File[] backupFiles2 = backupFolder2.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(DB_EXTENSION)) {
                    return true;
                }
                return false;
            }
        });

        // Case by case: both empty gives null; both non-empty gives DB_PATH's files followed by
        // the second folder's; one non-empty with the other null or empty gives just that one;
        // anything else, such as both folders missing, gives null.
        if ((backupFiles != null && backupFiles.length == 0) &&
                (backupFiles2 != null && backupFiles2.length == 0))
            return null;

        if ((backupFiles != null && backupFiles.length > 0) &&
                (backupFiles2 != null && backupFiles2.length > 0)) {
            int index = 0;
            File[] files = new File[backupFiles.length + backupFiles2.length];
            for (File file : backupFiles) {
                files[index++] = file;
            }
            for (File file : backupFiles2) {
                files[index++] = file;
            }

            return files;
        } else if ((backupFiles != null && backupFiles.length > 0) &&
                (backupFiles2 == null || backupFiles2.length == 0)){
            return backupFiles;
        } else if ((backupFiles == null || backupFiles.length == 0) &&
                (backupFiles2 != null && backupFiles2.length > 0)){
            return backupFiles2;
        }

        return null;
    }

    /**
     * Lists only DB_PATH and returns null when that folder cannot be listed, for example when it
     * does not exist.
     */
    public static File[] getBackupFiles2() {
        File backupFolder = new File(DB_PATH);
        File[] backupFiles = backupFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(DB_EXTENSION)) {
                    return true;
                }
                return false;
            }
        });

        return backupFiles;
    }

    public static boolean writeToPath(String data, String fileName) {
        File file = new File(fileName);

        // createNewFile throws when the parent folder is missing, and that case returns false
        // here.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        FileWriter writer = null;
        try {
            // FileWriter without append overwrites any existing content.
            writer = new FileWriter(file);
            writer.write(data);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException exe) {
                    exe.printStackTrace();
                }
            }
        }

        return false;
    }
}
