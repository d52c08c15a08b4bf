/*
 * Copies drink records between the database and tab-separated CSV using opencsv, with the same
 * separator for reading and writing. importFromFile replaces all drinks with the file's rows
 * inside one transaction, while mergeStream passes each row to db.merge and keeps existing rows.
 * Every row becomes a DrinkEntry built from its string array. writeMainDbToStream writes every
 * entry, newest first, as full arrays. exportToFile writes only active entries as basic arrays.
 * The stream methods report errors by returning false, while the file methods throw them.
 */
package net.zenrifen.drink_reminder.backup;

import android.database.Cursor;
import android.util.Log;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;

public class CsvBackupHelper {

    /**
     * Every reader and writer here uses this one delimiter, so files written by the export methods
     * parse field for field on import or merge.
     */
    private static char separator = '\t';

    public static void importFromFile(DrinkDatabase db, File sourceFile) throws IOException, CsvValidationException {

        // all or nothing: a file that can't be read or parsed leaves the drinks as they were
        db.getWritableDatabase().beginTransaction();
        try (FileReader filereader = new FileReader(sourceFile);
             CSVReader csvReader = new CSVReaderBuilder(filereader).withCSVParser(new CSVParserBuilder().withSeparator(separator).build()).build()) {
            // Deleting inside the open transaction means the old rows come back if a later row
            // fails to parse before setTransactionSuccessful is reached.
            db.deleteAll();
            String [] nextRow;
            while ((nextRow = csvReader.readNext()) != null) {
                db.insert(new DrinkEntry(nextRow));
            }
            // Reached only after every row was inserted; endTransaction in the finally block
            // commits only when this call ran, and otherwise rolls back.
            db.getWritableDatabase().setTransactionSuccessful();
        } finally {
            db.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Returns false on the first read or parse error and true otherwise; no transaction is opened
     * here.
     */
    public static boolean mergeStream(DrinkDatabase db, InputStream stream){

        try {
            InputStreamReader isReader = new InputStreamReader(stream);
            CSVReader csvReader = new CSVReaderBuilder(isReader).withCSVParser(new CSVParserBuilder().withSeparator(separator).build()).build();
            String [] nextRow;

            Log.i("EC_DBBackupHelper", "start merging ...");
            while ((nextRow = csvReader.readNext()) != null) {
                db.merge(new DrinkEntry(nextRow));
            }
            // Closing the CSVReader closes the InputStreamReader under it, and with it the
            // caller's stream.
            csvReader.close();

            // getRecordsRead keeps its count after close, so it reports how many rows were read.
            Log.i("EC_DBBackupHelper", "records merged: " + csvReader.getRecordsRead());
        }
        catch (IOException | CsvValidationException e){
            Log.i("EC_DBBackupHelper", "ERROR: mergeInputStreamToSyncDB[1]: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean writeMainDbToStream(DrinkDatabase db, OutputStream stream){

        Cursor cursor = null;
        try {

            OutputStreamWriter osWriter = new OutputStreamWriter(stream);
            // CSVWriter.writeNext puts the default quote character around fields, and readers
            // parse those quotes away again.
            CSVWriter csvWriter = new CSVWriter(osWriter, separator, CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);
            cursor = db.getAllEntriesDescending();

            // readNextEntry returns null once the cursor is exhausted, which ends the loop.
            while (true) {
                DrinkEntry entry = DrinkTable.readNextEntry(cursor);
                if (entry == null)
                    break;
                csvWriter.writeNext(entry.toFullArray());
            }

            // Closing flushes the writer's buffer into the stream, so rows reach the stream only
            // through this call.
            csvWriter.close();
            cursor.close();
        }
        catch (Exception e) {
            Log.i("EC_DBBackupHelper", "ERROR: writeMainDBToStream[1]: " + e.getMessage());
            return false;
        }
        finally {
            // Covers the exception path, where the cursor.close above was skipped.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return true;
    }

    /**
     * Writes only the entries from getActiveEntries(true), as toBasicArray rows; IOException
     * propagates to the caller instead of being turned into a return value.
     */
    public static void exportToFile(DrinkDatabase db, File targetFile) throws IOException  {

        FileWriter fileWriter = new FileWriter(targetFile);
        CSVWriter csvWriter = new CSVWriter(fileWriter, separator, CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);
        Cursor cursor = db.getActiveEntries(true);

        while (true) {
            DrinkEntry entry = DrinkTable.readNextEntry(cursor);
            if (entry == null)
                break;
            csvWriter.writeNext(entry.toBasicArray());
        }

        csvWriter.close();
        cursor.close();
    }
}
