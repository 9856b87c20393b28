/*
 * Shared storage paths, intent-extra keys, locale lists and the runtime permissions the app
 * requests. The folder strings are fixed once, when the class loads, from the external storage
 * root. getAppDataFolder instead resolves the app's own media folder on each call and makes sure
 * its two subfolders exist.
 */
package app.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.b01t.textreader.application.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StorageConstants {
    /**
     * The path is built at class load and nothing here creates the folder.
     */
    public static String baseFolder = Environment.getExternalStorageDirectory() + File.separator + "BaseProject";
    public static String imagesFolder = StorageConstants.baseFolder + File.separator + "BaseProject Images";
    public static String tempFolder = baseFolder + File.separator + ".temp";
    public static String comeFromKey = "COME_FROM";
    public static String otherActivityKey = "OTHER_ACTIVITY";
    public static String launchedFromNotifKey = "launchedFromNotif";
    public static ArrayList<Locale> supportedLocales = new ArrayList<>();
    public static ArrayList<String> localeDisplayNames = new ArrayList<>();
    public static boolean featureEnabled = false;
    static String adDataFileName = "adDataFile";

    public static Boolean defaultFalse = false;
    public static String[] getRequiredPermissions() {
        // Android 12L (API 32) and below need read access to external storage. On API 33 and later
        // the array is empty, which hasPermissions treats as all granted.
        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ){

            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{};
    }


    public static String getAppDataFolder() {
        String root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Context context = BaseApplication.getInstance().getBaseContext();
            File[] allMediaDirectories = context.getExternalMediaDirs();
            // The first media directory is the one on primary external storage.
            File textAndAudioFilesDirectory = allMediaDirectories[0];
            root = textAndAudioFilesDirectory.toString();
        } else {
            // The same app media folder below API 30: writable, and the FileProvider's root.
            root = BaseApplication.getInstance().getExternalMediaDirs()[0].toString();
        }
        // mkdir creates only the last path level, and an existing folder is skipped, so repeated
        // calls are harmless. The boolean result is not checked.
        File txtFile = new File(root + File.separator + "Text Files");
        if (!txtFile.exists()) {
            txtFile.mkdir();
        }
        File audioFile = new File(root + File.separator + "Audio Files");
        if (!audioFile.exists()) {
            audioFile.mkdir();
        }
        return root;
    }

}
