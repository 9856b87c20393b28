/*
 * Writes, reads and deletes one UTF-8 text in the app's private internal storage. Any IOException
 * on read gives null, so a missing file and an unreadable one look the same to callers.
 */
package app.ui.dialog;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the server ad data JSON in a private file named StorageConstants.adDataFileName.
 */
public class AdDataStore {

    public static void clearAdData(Context context) {
        context.deleteFile(StorageConstants.adDataFileName);
    }

    public static void saveAdData(Context context, String adData) {
        // MODE_PRIVATE replaces any earlier content instead of appending to it.
        try (FileOutputStream out = context.openFileOutput(StorageConstants.adDataFileName, Context.MODE_PRIVATE)) {
            out.write(adData.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored.
     */
    public static String load(Context context) {
        try (FileInputStream in = context.openFileInput(StorageConstants.adDataFileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 4096-byte chunks until read returns -1; a 10,000-byte file takes reads of
            // 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
