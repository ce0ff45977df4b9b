/*
 * Imports and exports the records of each Model.TYPE as comma-separated files on external storage.
 * importData reads a whole file with CsvReader, builds one DBObject per row through getList and
 * inserts them only after parsing succeeds. export writes every non-deleted record of one type to
 * a new timestamped file, and exportAll repeats that for all types. NoDataException separates an
 * empty category from a failed write.
 */
package com.obbemex.passwordlocker.backup;

import android.content.Context;
import android.os.Environment;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CSVImportExportUtil {

    public static final String CSV_EXTENSION = ".csv";

    /**
     * checkDirectory creates both folders, and getImportFiles reads the imports one.
     */
    public static final String DB_IMPORTS = Environment.getExternalStorageDirectory() + "/Password Locker Pro/imports";
    public static final String DB_EXPORTS = Environment.getExternalStorageDirectory() + "/Password Locker Pro/exports";

    public static boolean importData(Context context, Model.TYPE type, File inputFile, boolean header) throws Exception {
        CsvReader csvReader = null;
        try {
            csvReader = new CsvReader(new FileReader(inputFile), ',');
            // Doubled escape mode reads "" inside a quoted field as one quote character, which
            // matches how export writes fields.
            csvReader.setEscapeMode(CsvReader.ESCAPE_MODE_DOUBLED);
        } catch (FileNotFoundException exe) {
            exe.printStackTrace();
            // A missing file returns false, while parse errors are thrown from getList.
            return false;
        }

        ArrayList<DBObject> list;
        try {
            list = getList(context, type, csvReader, header);
        } finally {
            // Closed in finally so that a parse error still releases the file.
            csvReader.close();
        }
        // Rows are inserted only after the whole file has parsed, so a bad row means nothing from
        // that file is inserted.
        for (DBObject dbObject : list) {
            dbObject.insert();
        }
        return true;
    }

    private static ArrayList<DBObject> getList(Context context, Model.TYPE type, CsvReader csvReader,
            boolean header) throws Exception {
        DbAdapter dbAdapter = DbAdapter.getSingleInstance();
        ArrayList<DBObject> list = new ArrayList<>();
        int lineNumber = 1;
        Model.ModelValidator validator = Model.ModelValidator.getSingleInstance(context);
        try {
            if (header) {
                csvReader.readHeaders();
                lineNumber++;
            }
            while (csvReader.readRecord()) {
                String[] row = csvReader.getValues();
                // Each row gets a fresh object for the type, filled by importCSVFields, which is
                // given the shared validator.
                DBObject newDBObject = dbAdapter.getDBObject(type);
                newDBObject.importCSVFields(row, validator, context);
                list.add(newDBObject);
                lineNumber++;
            }
        } catch (IOException exe) {
            // Any failure becomes a plain Exception whose message is the localized line text plus
            // the cause's message.
            throw new Exception(context.getString(R.string.import_line_error, lineNumber) + "," + exe.getMessage());
        } catch (Exception exe) {
            throw new Exception(context.getString(R.string.import_line_error, lineNumber) + ", " + exe.getMessage());
        }
        return list;
    }

    public static List<File> getImportFiles() {
        File importFolder = new File(DB_IMPORTS);
        List<File> list = new ArrayList<>();
        if (importFolder.exists()) {
            File[] importFiles = importFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    try {
                        // Only names ending in .csv are accepted; the list is empty when the
                        // folder is missing or cannot be listed.
                        if (name.endsWith(CSV_EXTENSION)) {
                            return true;
                        }
                    } catch (Exception exe) {

                    }
                    return false;
                }
            });

            if (importFiles != null) {
                for (File importFile : importFiles) {
                    list.add(importFile);
                }
            }
        }
        return list;
    }

    public static void checkDirectory() {
        File importFolder = new File(DB_IMPORTS);
        File exportFolder = new File(DB_EXPORTS);

        if (!importFolder.exists() || !importFolder.isDirectory()) {
            importFolder.mkdirs();
        }

        if (!exportFolder.exists() || !exportFolder.isDirectory()) {
            exportFolder.mkdirs();
        }
    }

    public static boolean exportAll(String folderName, boolean header, Context context) throws NoDataException {
        boolean result = true;
        int empty = 0;
        // Every type is attempted even after one fails, and the result is false if any export
        // returned false.
        for (Model.TYPE type : Model.TYPE.values()) {
            boolean exported;
            try {
                exported = export(type, folderName, header, context);
            } catch (NoDataException exe) {
                // a category without records is skipped; no data at all is still NoDataException
                empty++;
                continue;
            }
            if (!exported) {
                result = false;
            }
        }
        // The caller gets NoDataException only when every type was empty; e.g. one type with data
        // and the rest empty returns that type's result.
        if (empty == Model.TYPE.values().length) {
            throw new NoDataException();
        }
        return result;
    }

    public static boolean export(Model.TYPE type, String folderName, boolean header, Context context) throws NoDataException {
        DbAdapter dbAdapter = DbAdapter.getSingleInstance();
        // Rows flagged DELETED are left out, so rows marked deleted, such as those runRestore
        // flags, are not exported.
        List<DBObject> list = dbAdapter.fetchGroupList(type, "deleted!=" + DBObject.DELETED);

        // Thrown before any file is created, so an empty type leaves no file behind.
        if (list.size() == 0) {
            throw new NoDataException();
        }

        String filePath = getFileNameAndPath(folderName, type, context);
        File outputFile = new File(filePath);
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
            } catch (IOException exe) {
                exe.printStackTrace();
            }
        }

        Charset charset = Charset.forName("UTF-8");
        CsvWriter writer = new CsvWriter(outputFile.getPath(), ',', charset);
        // Every field is quoted, and quotes inside a field are doubled.
        writer.setForceQualifier(true);
        writer.setEscapeMode(CsvWriter.ESCAPE_MODE_DOUBLED);
        try {
            //write the header
            if (header) {
                // The header row comes from the first record's getCSVFields.
                DBObject firstDBObject = list.get(0);
                String[] headers = firstDBObject.getCSVFields(context);
                writer.writeRecord(headers, true);
            }

            //start to export
            for (DBObject dbObject : list) {
                String[] fields = dbObject.getCSVValues();
                writer.writeRecord(fields, true);
            }
            writer.close();
            return true;
        } catch (IOException exe) {
            exe.printStackTrace();
            writer.close();
        }

        return false;
    }

    /**
     * Builds folder/typeName_millis.csv; e.g. folder out, type name X and time 12345 give
     * out/X_12345.csv, so each export makes a new file.
     */
    private static String getFileNameAndPath(String folderName, Model.TYPE type, Context context) {
        String typeName = Model.getTypeName(type, context);
        long timestamp = System.currentTimeMillis();
        return folderName + "/" + typeName + "_" + timestamp + CSV_EXTENSION;
    }
}
