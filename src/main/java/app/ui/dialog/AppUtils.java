/*
 * Static helpers with no state of their own: a splash relaunch intent, the delay until the next
 * reminder time, stored preference reads, keyboard hiding, network and service checks, the
 * launching of settings, store and share screens, and posting a notification. createSplashIntent
 * builds the kind of Intent that showNotification wraps in a PendingIntent. Preference reads go
 * through AppPref. Every method works on the Context or view its caller passes in.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.b01t.textreader.activities.SplashActivity;
import com.common.module.storage.AppPref;
import com.module.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * NEW_TASK lets a non-activity context such as a receiver start the splash screen, and
     * CLEAR_TASK drops whatever back stack the app had. The true extra under launchedFromNotifKey
     * marks the launch as coming from a notification.
     */
    public static Intent createSplashIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(StorageConstants.launchedFromNotifKey, true);
        return intent;
    }

    /**
     * Targets 09:00 today, or 21:00 today once 09:00 has passed. At 08:30 this gives 30, and at
     * 10:00 it gives 660. After 21:00 both targets are in the past, so it targets 09:00 the next
     * day: 22:00 gives 660.
     */
    public static long minutesUntilNotifyTime() {

        Calendar now = Calendar.getInstance();
        Calendar notifyTimeMorning = Calendar.getInstance();
        Calendar notifyTimeEvening = Calendar.getInstance();
        notifyTimeMorning.set(Calendar.HOUR_OF_DAY, 9);
        notifyTimeMorning.set(Calendar.MINUTE, 0);
        // Milliseconds are left at the value getInstance gave, so each target is offset from now
        // by the same sub-second amount and the minute counts stay whole.
        notifyTimeMorning.set(Calendar.SECOND, 0);

        notifyTimeEvening.set(Calendar.HOUR_OF_DAY, 21);
        notifyTimeEvening.set(Calendar.MINUTE, 0);
        notifyTimeEvening.set(Calendar.SECOND, 0);

        final Date dateNow = now.getTime();
        final Date dateNotifyTimeMorning = notifyTimeMorning.getTime();
        final Date dateNotifyTimeEvening = notifyTimeEvening.getTime();


        long diff = dateNotifyTimeMorning.getTime() - dateNow.getTime();//result in milliseconds

        // A diff of exactly zero also counts as passed, so at 09:00:00 the evening target is used:
        // 720 minutes.
        if (diff <= 0) {
            diff = dateNotifyTimeEvening.getTime() - dateNow.getTime();
        }
        if (diff <= 0) {
            // Calendar.add rolls the month and year as needed, so at 22:00 on the last day of a
            // month the target is 09:00 on the 1st.
            notifyTimeMorning.add(Calendar.DATE, 1);
            diff = notifyTimeMorning.getTimeInMillis() - dateNow.getTime();
        }

        // toMinutes truncates rather than rounds: at 08:30:20 the diff is 29 min 40 s, returned as
        // 29.
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    public static boolean isDarkModeActive(Context context) {
        AppPref appPref = AppPref.getInstance(context);
        // An unset preference reads as false, so light mode is the default.
        return appPref.getValue("DARK_MODE_IS_ACTIVE", false);
    }



    public static String getTextOrEmpty(AppCompatEditText e) {
        if (null == e) {
            return "";
        }
        String data = "";
        // Whitespace-only text counts as empty, but other text is returned untrimmed: "   " gives
        // "" while "  hi " gives "  hi ".
        if (!(null == e.getText() || TextUtils.isEmpty(e.getText().toString().trim()))) {
            data = e.getText().toString();
        }
        return data;
    }

    public static void hideKeyboard(FragmentActivity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // The focused view supplies the window token. With nothing focused there is no token
            // and the keyboard is left as it is.
            View view = context.getCurrentFocus();
            if (view == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboardFor(FragmentActivity context, View view) {
        if (context == null || view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // The caller chooses the view, so unlike hideKeyboard this works when nothing holds
            // focus. Flags of 0 are passed instead of HIDE_NOT_ALWAYS.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {
            Log.d("KeyBoardUtil", e.toString());
        }
    }

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = null;
        try {
            // The application context is tried first. If that lookup throws, the catch retries on
            // the passed context itself, and cm stays null if both fail.
            cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    // Connecting counts as connected. No active network, a null manager or any
                    // exception gives false.
                    if (netInfo.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * The stored SELECTED_SPEECH_ENGINES is the engine spinner's position: the engines in
     * getEngines() order, then the system-default entry, which has no engine at its index and
     * gives the default engine. Without an engine to ask, a short-lived one lists them.
     */
    public static String selectedEnginePackage(Context context, TextToSpeech tts) {
        TextToSpeech engines = tts != null ? tts : new TextToSpeech(context, null);
        try {
            // The stored position indexes getEngines(). When it is the system-default entry's
            // position, or any other out-of-range value, get throws and the catch returns the
            // default engine.
            return engines.getEngines().get(AppPref.getInstance(context).getValue("SELECTED_SPEECH_ENGINES", 0)).name;
        } catch (Exception e) {
            return engines.getDefaultEngine();
        } finally {
            // Only the engine created here is shut down, on whichever branch returns. A caller's
            // engine is left running for the caller to manage.
            if (engines != tts) {
                engines.shutdown();
            }
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The running service's component class name is compared with the fully qualified name
            // of serviceClass, and the loop stops at the first match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void openAppSettings(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // A requestCode of 0 or below opens the settings screen without expecting a result.
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openPlayStore(Context context) {
        // The market: URI opens an installed store app. If no activity handles it, the catch opens
        // the same listing as a web page.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-activity context start the store. MULTIPLE_TASK with NEW_DOCUMENT
        // opens it as a separate task, and NO_HISTORY keeps it off the back stack once the user
        // leaves.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        goToMarket.addFlags(flags);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
    }

    public static void shareText(Context context, String text) {
        // The store link is appended after a blank line: "Hello" becomes "Hello", an empty line,
        // then the listing URL for this package.
        text = text + "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    public static void showNotification(Context context, String CHANNEL_ID,
                                        int notificationId, String contentTitle,
                                        String summary, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        PendingIntent notifyPendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is given
        // there. Below that, FLAG_ONE_SHOT lets the intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 is used on every call, so notifications posted with equal intents
            // share one PendingIntent.
            notifyPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        // Set the sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The accent colour comes from the module's resources, while the channel strings and icon
        // come from the app's.
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        // Notification channels exist from Android 8 on. The channel is registered again on each
        // call under the caller's CHANNEL_ID before the builder refers to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(com.b01t.textreader.R.string.scheduled_notification);
            String description = context.getString(com.b01t.textreader.R.string.scheduled_notification);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setSmallIcon(com.b01t.textreader.R.mipmap.ic_launcher_round);
        mBuilder.setContentTitle(contentTitle).setContentText(summary);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(summary));
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(alarmSound);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setColor(color);
        mBuilder.setContentIntent(notifyPendingIntent);
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding a second one.
        notificationManager.notify(notificationId, mBuilder.build());
    }


    public static boolean isInstalledFromStore(Context mContext) {
        String myPackage = mContext.getPackageName();
        List<String> validInstallers = new ArrayList<>();
        validInstallers.add("com.android.vending");
        validInstallers.add("com.google.android.feedback");
        validInstallers.add("com.sec.android.app.samsungapps");
        validInstallers.add("com.realmestore.app");
        validInstallers.add("com.amazon.venezia");
        validInstallers.add("vivo");
        validInstallers.add("xiaomi");
        validInstallers.add("com.heytap.market");


        try {
            String installer;
            // Android 11 and later report the package that initiated the install. Older releases
            // report the installer package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = mContext.getPackageManager()
                        .getInstallSourceInfo(mContext.getPackageName()).getInitiatingPackageName();
            } else {
                installer = mContext.getPackageManager().getInstallerPackageName(myPackage);
            }
            if (installer != null) {
                for (String in : validInstallers) {
                    // Matching is by substring, so the short entries without dots match any
                    // installer name that contains them. A null installer or a
                    // NameNotFoundException leads to false.
                    if (installer.contains(in)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }


}
