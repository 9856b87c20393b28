/*
 * Permission checks and one custom permission prompt. The check helpers keep no state and read
 * grants through ContextCompat. The prompt is held in the static dialog field, which
 * showPermissionDialog sets and dismissDialogSafely clears, so only one prompt is tracked at a
 * time. Allow dismisses the prompt at once and then calls its listener. Skip fades the card out,
 * calls its listener, and dismisses the dialog afterwards.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.b01t.textreader.R;
import com.common.module.utils.CommonUtils;

public class PermissionDialog {

    /**
     * This holds the prompt last shown. A new showPermissionDialog overwrites it without
     * dismissing the previous dialog.
     */
    private static Dialog dialog;


    /**
     * Permissions are checked in array order and the first one not granted is returned. The empty
     * string means all are granted or the array was empty.
     */
    private static String firstDeniedPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission( context, permission) != PackageManager.PERMISSION_GRANTED){
                return permission;
            }
        }
        return "";
    }


    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        String permission = firstDeniedPermission( activity, permissions);
        // Only the first denied permission is asked about. When every permission is granted the
        // empty sentinel gives false without asking the activity.
        return ( !TextUtils.isEmpty(permission)) && activity.shouldShowRequestPermissionRationale(permission);
    }

     /**
      * An empty array gives true. The loop stops at the first permission not granted.
      */
     static public boolean hasPermissions(Context context, String[] permissions) {
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission( context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }


    /**
     * The field is cleared even when the dialog was not showing, so a later call does nothing.
     * Exceptions from dismiss are logged and swallowed.
     */
    public static void dismissDialogSafely() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * An empty array gives true. A single permission without rationale makes the result false.
     */
    public static boolean allShouldShowRationale(Activity activity, String[] permissions) {
        boolean res = true;
        for (String permission : permissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                res = false;
                break;
            }
        }
        return res;
    }


    public static void showPermissionDialog(Activity activity,
                                            String headingText,
                                            String messageText ,
                                            OnClickListener allowListener,
                                            OnClickListener skipListener) {

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_external_permisions);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The dialog is the screen width minus a fifth: at 1080 px that is 1080 - 216 = 864
            // px, centred vertically.
            int paddingDialog = CommonUtils.SCREEN_WIDTH / 5;
            lp.width = CommonUtils.SCREEN_WIDTH - paddingDialog;
            lp.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        TextView tvAllow = dialog.findViewById(R.id.tvAllow);
        TextView tvSkip = dialog.findViewById(R.id.tvSkip);
        TextView tvTitle = dialog.findViewById(R.id.tvPermissionTitle);
        TextView tvPermissionMessage = dialog.findViewById(R.id.tvPermissionMessage);
        tvTitle.setText(headingText);
        tvPermissionMessage.setText(messageText);
        Animation animSlide = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom);
        cvMain.startAnimation(animSlide);
        // Back presses and outside taps do not close the prompt, so only Allow or Skip dismiss it.
        dialog.setCancelable(false);
        tvAllow.setOnClickListener(v -> dismissThenClick(allowListener ,v));

        tvSkip.setOnClickListener(v -> animateOutAndClick( activity ,cvMain ,skipListener , v ));

        dialog.show();
    }

    /**
     * This dismisses the dialog the field holds at click time, then passes the clicked view to the
     * listener.
     */
    private static void dismissThenClick(OnClickListener listener , View v) {
        dialog.dismiss();
        listener.onClick(v);
    }


    private static void animateOutAndClick(Activity activity,
                                              CardView cvMain, OnClickListener listener
            ,View  v) {
        cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit));
        // The 206 ms delay lets the fade run before dismissal. The listener runs right away,
        // before the dialog closes. The dialog shown now is the one closed, even if the listener
        // clears the field or shows another dialog meanwhile.
        Dialog shown = dialog;
        new Handler().postDelayed(() -> dismiss(shown), 206);
        listener.onClick(v);
    }

    /**
     * The captured dialog is dismissed, not the one the field holds when the delay ends.
     */
    private static void dismiss(Dialog shown) {
        shown.dismiss();
    }
}
