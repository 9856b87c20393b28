/*
 * Builds and shows the app's modal dialogs from static methods, each creating a fresh Dialog,
 * setting its layout and wiring its buttons to dismiss or cancel and to forward the click to
 * caller-supplied listeners. Most of them size the window to nine tenths of the screen width on a
 * transparent background and play a zoom-in on the main card. The rename dialogs check the typed
 * name, rename the file on disk, update its row through the database DAO and reload the visible
 * list. The page-range dialog writes startPage and endPage into the reading activity. It also
 * dismisses the loading dialog that showLoadingFileDialog keeps in the shared static field, so
 * that method must run first for that dismissal to have any effect.
 */
package app.ui.dialog;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.MyFileActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.view.CustomSpinner;
import com.common.module.utils.CommonUtils;
import com.hsalf.smilerating.SmileRating;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.RuleSpinnerAdapter;

import app.db.entity.AudioFile;
import app.db.entity.SavedFileEntity;

import app.spinner.RuleOption;

import soup.neumorphism.NeumorphCardView;

/**
 * Holds no instance state apart from the static loading dialog reference, so every method is
 * called statically and each call builds a new dialog.
 */
public class AppDialogs {

    /**
     * Set by showLoadingFileDialog, and replaced on every call to it. The skip button of the range
     * dialog reads it, and it stays null until a loading dialog has been shown.
     */
    private static Dialog loadingDialog;

    /**
     * Buy forwards the click and then dismisses. Cancel only dismisses. The back key can cancel
     * the dialog, but a touch outside cannot.
     */
    public static void showBuyAdFreeDialog(Context context, final View.OnClickListener listener) {

        Dialog buyAdFreeLayout = new Dialog(context);
        buyAdFreeLayout.setContentView(R.layout.dialog_buy_adfree);
        buyAdFreeLayout.setCancelable(true);
        buyAdFreeLayout.setCanceledOnTouchOutside(false);

        // Starts from a copy of the window's current attributes so that only the size changes. The
        // MATCH_PARENT width is then replaced by a pixel width: with SCREEN_WIDTH 1080, 1080 -
        // 1080 / 10 = 1080 - 108 = 972, using integer division.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = buyAdFreeLayout.getWindow();
        // With no window the attributes are skipped and the dialog keeps its default size and
        // background.
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        AppCompatTextView tvCancel = buyAdFreeLayout.findViewById(R.id.tvCancel);
        AppCompatTextView tvBuy = buyAdFreeLayout.findViewById(R.id.tvBuy);

        tvBuy.setOnClickListener(v -> {
            listener.onClick(v);
            buyAdFreeLayout.dismiss();
        });

        tvCancel.setOnClickListener(view -> buyAdFreeLayout.dismiss());

        buyAdFreeLayout.show();
    }

    /**
     * Shows a notice whose only button dismisses it. Back can cancel it, and outside touches are
     * ignored.
     */
    public static void showAdFreePendingDialog(Context context) {

        Dialog pendingLayout = new Dialog(context);
        pendingLayout.setContentView(R.layout.dialog_buy_adfree_pending);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pendingLayout.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }
        pendingLayout.setCancelable(true);
        pendingLayout.setCanceledOnTouchOutside(false);
        AppCompatTextView tvBuy = pendingLayout.findViewById(R.id.tvBuy);
        tvBuy.setOnClickListener(v -> pendingLayout.dismiss());
        pendingLayout.show();
    }

    /**
     * Update now opens the store listing through AppUtils and then cancels the dialog. Later only
     * cancels it.
     */
    public static void showUpdateCheckDialog(Context context) {
        Dialog updateDialog = new Dialog(context);
        updateDialog.setContentView(R.layout.dialog_update_check_temp);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = updateDialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }
        TextView tvUpdateNow = updateDialog.findViewById(R.id.tvUpdateNow);
        TextView tvLater = updateDialog.findViewById(R.id.tvLater);

        tvUpdateNow.setOnClickListener(view -> {
            AppUtils.openPlayStore(context);
            updateDialog.cancel();
        });

        tvLater.setOnClickListener(view -> updateDialog.cancel());

        // Only the outside-touch cancel is turned off. The back key can still cancel, because a
        // Dialog is cancelable by default.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * Neither back nor an outside touch closes this dialog, so it ends only through Allow or Skip.
     * Allow dismisses before calling its listener.
     */
    public static void showDeleteConfirmationDialog(Activity activity, View.OnClickListener allowListener, View.OnClickListener skipListener) {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_delete_confirmation);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            // The transparent background here comes from the shared module's color resource rather
            // than a ColorDrawable. The visible result matches the other dialogs.
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.module.R.color.transparent));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvAllow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        tvAllow.setOnClickListener(v -> {
            dialog.dismiss();
            allowListener.onClick(v);
        });

        tvSkip.setOnClickListener(v -> {
            // Skip plays zoom_out and delays the dismiss by 206 ms so the animation can run on
            // screen. The skip listener runs at once, while the dialog is still showing.
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            new Handler().postDelayed(dialog::dismiss, 206);
            skipListener.onClick(v);
        });

        dialog.show();
    }

    /**
     * fileId names the database row to rename. The old name is shown without a trailing ".txt", so
     * "notes.txt" shows as "notes", and the cursor is placed at the end of the text.
     */
    public static void showEditFileNameDialog(Activity activity, int fileId, String fileName, View.OnClickListener skipListener, View.OnClickListener allowListener) {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_edit_file_name);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvAllow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);
        AppCompatEditText edtFileName = dialog.findViewById(R.id.edtFileName);
        edtFileName.setText(fileName.endsWith(".txt") ?  fileName.substring(0, fileName.length() - 4) : fileName);
        edtFileName.setSelection(edtFileName.length());

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);

        tvAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only name, or one starting with a dot, shows an error on
                // the field and keeps the dialog open.
                if (edtFileName.getText().toString().trim().equals("")){
                    edtFileName.setError(activity.getString(R.string.enter_file_name));
                    edtFileName.requestFocus();

                    return;
                }

                if (edtFileName.getText().toString().trim().startsWith(".")){
                    edtFileName.setError(activity.getString(R.string.file_name_should_not_start_with_dot));
                    edtFileName.requestFocus();

                    return;
                }
                edtFileName.getText().toString();

                // A lookup result of 0 is treated as "no row with this name". Only then is the row
                // fileId renamed to the trimmed text, stored as typed with no extension added. The
                // allow listener runs, and then the dialog closes. Any other result shows the
                // already-exists error.
                if (AppDatabase.getInstance(activity).getAppDao().getResentFileIdByName(edtFileName.getText().toString().trim()) == 0) {
                    AppDatabase.getInstance(activity).getAppDao().updateResentFileName(edtFileName.getText().toString().trim(), fileId);

                    allowListener.onClick(v);
                    dialog.dismiss();
                } else{
                    edtFileName.setError(activity.getString(R.string.file_name_already_exist));
                    edtFileName.requestFocus();
                }
            }
        });

        // As in the other dialogs, the skip listener fires before the delayed dismiss has closed
        // the dialog.
        tvSkip.setOnClickListener(v -> {
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 206);
            skipListener.onClick(v);
        });

        dialog.show();
    }

    /**
     * Renames every selected entry in the second fragment's audio adapter, using the single name
     * typed here. The shown old name drops a trailing ".mp3" or ".wav", both four characters long,
     * so "song.wav" shows as "song".
     */
    public static void showRenameAudioDialog(MyFileActivity activity, String oldFileName, final View.OnClickListener renoameListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_edit_file_name);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvAllow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);
        AppCompatEditText edtFileName = dialog.findViewById(R.id.edtFileName);

        edtFileName.setText(oldFileName.endsWith(".mp3") || oldFileName.endsWith(".wav") ?  oldFileName.substring(0, oldFileName.length() - 4) : oldFileName);
        edtFileName.setSelection(edtFileName.length());

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);

        tvAllow.setOnClickListener(v -> {
            // The null check guards getText(). A name that is only whitespace counts as empty.
            if (edtFileName.getText() != null && edtFileName.getText().toString().trim().equals("")) {
                edtFileName.setError(activity.getString(R.string.enter_file_name));
                edtFileName.requestFocus();
                return;
            }
            // Each selected file is checked and renamed in turn. A return from inside the loop
            // keeps the dialog open, but renames done for earlier selected files stay in place.
            for (AudioFile audioFile : activity.pagerAdapter.secondFragment.adapter.files) {
                if (audioFile.isSelected){
                    // Unlike the text rename, the typed name is not trimmed here, so leading or
                    // trailing spaces become part of the file name.
                    String newName = edtFileName.getText().toString();
                    // The extension is taken from the old name, and only when the typed name has
                    // neither audio extension. For example, old "a.mp3" with typed "b" gives
                    // "b.mp3", while a typed "b.wav" is kept as it is.
                    String oldEx = audioFile.fileName.endsWith("mp3") ? ".mp3" : ".wav";

                    if (!newName.endsWith(".mp3") && !newName.endsWith(".wav")) newName += oldEx;

                    // The dot check runs after the extension is added. A typed ".x" becomes
                    // ".x.mp3" and is rejected.
                    if (newName.startsWith(".")) {
                        edtFileName.setError(activity.getString(R.string.file_name_should_not_start_with_dot));
                        edtFileName.requestFocus();
                        return;
                    }

                    // The folder is found by removing the file name from the stored path. For
                    // example, "/music/a.mp3" minus "a.mp3" gives "/music/", and the new file is
                    // placed in that folder.
                    String folderPath = audioFile.filePath.replace(audioFile.fileName, "");
                    File newFile = new File(folderPath, newName);

                    // An existing target shows the already-exists error, so an existing file is
                    // never overwritten.
                    if (newFile.exists()){
                        edtFileName.setError(activity.getString(R.string.file_name_already_exist));
                        edtFileName.requestFocus();
                        return;
                    }

                    File oldFile = new File(audioFile.filePath, audioFile.fileName);
                    // The database row and the list are updated only when the old file is found
                    // and renamed. Otherwise this item is left untouched, yet the dialog still
                    // closes below.
                    if (oldFile.exists() && oldFile.renameTo(newFile)) {
                        // The database keeps the full new name, extension included, under the
                        // entry's fileId. The fragment then reloads its list so the new name
                        // appears.
                        AppDatabase.getInstance(activity).getAppDao().updateAudioFileName(newName, audioFile.fileId);
                        activity.showShortToast(activity.getString(R.string.new_name_set_successfully), true);
                        activity.pagerAdapter.secondFragment.loadAudioList();
                    }
                }
            }
            // The dialog closes and the listener fires even when no file was selected or no rename
            // succeeded.
            dialog.dismiss();
            renoameListener.onClick(v);
        });

        // Skip here calls no listener. It only animates the card out and dismisses after 206 ms.
        tvSkip.setOnClickListener(view -> {
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 206);
        });

        dialog.show();
    }

    /**
     * Renames every selected saved text file in the first fragment's adapter. filePath is treated
     * as the folder, and a trailing ".txt" is hidden while the name is edited.
     */
    public static void showRenameTextDialog(MyFileActivity activity, String oldFileName, final View.OnClickListener onRenameListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_edit_file_name);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvAllow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);
        AppCompatEditText edtFileName = dialog.findViewById(R.id.edtFileName);
        edtFileName.setText(oldFileName.endsWith(".txt") ? oldFileName.substring(0, oldFileName.length() - 4) : oldFileName);
        edtFileName.setSelection(edtFileName.length());

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);

        tvAllow.setOnClickListener(v -> {
            if (edtFileName.getText() != null && edtFileName.getText().toString().trim().equals("")) {
                edtFileName.setError(activity.getString(R.string.enter_file_name));
                edtFileName.requestFocus();
                return;
            }
            for (SavedFileEntity savedFileEntity : activity.pagerAdapter.firstFragment.adapter.files) {
                if (savedFileEntity.isSelected){
                    // The name is trimmed, and the dot check runs before ".txt" is added, so a
                    // typed ".notes" is rejected.
                    String newName = edtFileName.getText().toString().trim();
                    if (newName.startsWith(".")) {
                        edtFileName.setError(activity.getString(R.string.file_name_should_not_start_with_dot));
                        edtFileName.requestFocus();
                        return;
                    }
                    // The match is case-sensitive. "notes" becomes "notes.txt" and "notes.txt"
                    // stays as it is, but "a.TXT" becomes "a.TXT.txt".
                    if (!newName.endsWith(".txt")) newName = newName + ".txt";
                    File newFile = new File(savedFileEntity.filePath, newName);
                    if (newFile.exists()){
                        edtFileName.setError(activity.getString(R.string.file_name_already_exist));
                        edtFileName.requestFocus();
                        return;
                    }
                    File oldFile = new File(savedFileEntity.filePath, savedFileEntity.fileName);
                    // The database row and the list change only when the old file exists and the
                    // rename succeeds. Either way the dialog closes below.
                    if (oldFile.exists() && oldFile.renameTo(newFile)) {
                        AppDatabase.getInstance(activity).getAppDao().updateSavedTextFileName(newName, savedFileEntity.fileId);
                        activity.showShortToast(activity.getString(R.string.new_name_set_successfully), true);
                        activity.pagerAdapter.firstFragment.loadFiles();
                    }
                }
            }
            dialog.dismiss();
            onRenameListener.onClick(v);
        });

        tvSkip.setOnClickListener(v -> {
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 206);
        });

        dialog.show();
    }

    /**
     * Has the same flow as the delete confirmation: it is not cancelable, Allow dismisses and then
     * calls its listener, and Skip animates out, calls its listener at once and dismisses after
     * 206 ms.
     */
    public static void showForceStopServiceDialog(Activity activity, View.OnClickListener allowListener, View.OnClickListener skipListener) {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_for_force_stop_service_for_play_new_text);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.module.R.color.transparent));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvAllow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        tvAllow.setOnClickListener(v -> {
            dialog.dismiss();
            allowListener.onClick(v);
        });

        tvSkip.setOnClickListener(v -> {
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            new Handler().postDelayed(dialog::dismiss, 206);
            skipListener.onClick(v);
        });

        dialog.show();
    }

    /**
     * Lets the user choose a page range from a document of totalPages pages. The chosen start and
     * end go into the activity's startPage and endPage, and Allow hands them to the text stripper.
     */
    public static void showSelectRangeDialog(TextToSpeechActivity activity, int totalPages) {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_for_select_range_for_large_pdf);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.module.R.color.transparent));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvAllow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tvSkip = dialog.findViewById(R.id.tvSkip);
        CustomSpinner spinnerStartIndex = dialog.findViewById(R.id.spStartingIndex);
        CustomSpinner spinnerEndIndex = dialog.findViewById(R.id.spEndingIndex);

        List<RuleOption> list = new ArrayList<>();

        // The initial choices are the pages "1" to "25", the same window the start listener
        // builds for position 0.
        for (int i = 0; i < 25; i++) {
            RuleOption option = new RuleOption();
            option.setValue(String.valueOf(i + 1));
            list.add(option);
        }

        // Both adapters start on the same list of pages 1 to 25, whatever totalPages is. The end
        // adapter is later given a new list through setItems.
        RuleSpinnerAdapter startPageAdapter = new RuleSpinnerAdapter(activity, list);
        spinnerStartIndex.setAdapter(startPageAdapter);
        RuleSpinnerAdapter endPageAdapter = new RuleSpinnerAdapter(activity, list);
        spinnerEndIndex.setAdapter(endPageAdapter);
        // Initial positions 0 and 24 show pages 1 and 25.
        spinnerStartIndex.setSelection(0);
        spinnerEndIndex.setSelection(24);

        spinnerStartIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int position, long id) {
                List<RuleOption> list = new ArrayList<>();
                // The end spinner offers at most 25 pages from the chosen start, capped at
                // totalPages. For example, start 10 (position 9) with 30 pages gives limit
                // min(34, 30) = 30, so pages 10 to 30 (21 entries).
                int limit = position + 25;

                if (totalPages < limit) limit = totalPages;

                for (int i = position; i < limit; i++) {
                    RuleOption option = new RuleOption();
                    option.setValue(String.valueOf(i + 1));
                    list.add(option);
                }
                // After the end list is rebuilt, the end spinner jumps to its last page. endPage
                // becomes that page and startPage becomes the first entry, which is position + 1.
                // With the start at 10 and 30 pages, startPage = 10 and endPage = 30.
                endPageAdapter.setItems(list);
                endPageAdapter.notifyDataSetChanged();
                spinnerEndIndex.setSelection(list.size() - 1);
                activity.endPage = (Integer.parseInt(list.get(list.size() - 1).getValue()));
                activity.startPage = (Integer.parseInt(list.get(0).getValue()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> p) {
            }
        });

        spinnerEndIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int position, long id) {
                List<RuleOption> list = new ArrayList<>();

                for (int i = position; i < position + 25; i++) {
                    RuleOption option = new RuleOption();
                    option.setValue(String.valueOf(i));
                    list.add(option);
                }
                // The end list always begins at startPage, so the offset gives the page shown. For
                // example, startPage 10 with end position 5, which shows "15", sets endPage = 15.
                activity.endPage = activity.startPage + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> p) {}
        });

        // The zoom-in starts before show(), so it plays when the dialog first draws.
        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The range is set on the stripper before startTextLoad so the load reads only those
        // pages. The dialog closes afterwards.
        tvAllow.setOnClickListener(v -> {
            activity.pdfTextStripper.setStartPage(activity.startPage);
            activity.pdfTextStripper.setEndPage(activity.endPage);
            activity.startTextLoad();
            dialog.dismiss();
        });

        tvSkip.setOnClickListener(v -> {

            // The zoom-out is loaded before the dismiss is scheduled and started after the
            // progress bar is hidden. All of these steps run in the same click, well within the
            // 206 ms delay.
            Animation animZoomOut = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
            new Handler().postDelayed(dialog::dismiss, 206);

            activity.pbLoadingDocument.setVisibility(View.GONE);
            cvMain.startAnimation(animZoomOut);

            // Skip also closes the shared loading dialog, if one was shown, and clears the reader's
            // reference to it so that playback is allowed again. Any exception from dismissing it
            // is printed and swallowed, so the range dialog still closes.
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.loadingDialog = null;
        });

        dialog.show();
    }

    /**
     * Both buttons call their listener first and then cancel the dialog. A cancel by the back key
     * calls neither listener.
     */
    public static void showOverlayPermissionDialog(Context context, final View.OnClickListener preceedListener, final View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_overlay_permission);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);

        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        AppCompatTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        AppCompatTextView tvProceed = dialog.findViewById(R.id.tvProceed);

        tvProceed.setOnClickListener(v -> {
            preceedListener.onClick(v);
            dialog.cancel();
        });
        tvCancel.setOnClickListener(view -> {
            cancelListener.onClick(view);
            dialog.cancel();
        });
        dialog.show();
    }

    /**
     * Shows a notice that only its OK button can close. Back and outside touches are both
     * disabled.
     */
    public static void showUnableToCreateAudioDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_unable_to_create_audio_file);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.module.R.color.transparent));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tvOk = dialog.findViewById(R.id.tvOk);

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        tvOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Stores the new dialog in the static field, replacing any earlier reference, and also returns
     * it so the caller can keep it. It cannot be cancelled by back, so Close or a later dismiss
     * ends it.
     */
    public static Dialog showLoadingFileDialog(TextToSpeechActivity activity, final View.OnClickListener onCloseListener) {
        loadingDialog = new Dialog(activity);
        loadingDialog.setContentView(R.layout.dialog_loading_file);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = loadingDialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = loadingDialog.findViewById(R.id.cvMain);
        AppCompatTextView tvClose = loadingDialog.findViewById(R.id.tvClose);

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        loadingDialog.setCancelable(false);

        // Close calls the listener first, then plays zoom_out, and dismisses after 206 ms on a
        // main-looper handler.
        tvClose.setOnClickListener(view -> {
            onCloseListener.onClick(view);
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            new Handler(Looper.getMainLooper()).postDelayed(loadingDialog::dismiss, 206);
        });

        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * The close card dismisses the dialog. Back can also cancel it, since cancelable is left at
     * its default.
     */
    public static void showInternetConnectionDialog(Context context) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_internet_connection);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        NeumorphCardView ncvClose = dialog.findViewById(R.id.ncvClose);
        ncvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills the title and message with the caller's text. Allow dismisses before its listener
     * runs. Skip fades the card out, calls its listener at once and dismisses after 206 ms.
     */
    public static void showExternalPermissionDialog(Activity activity, String title, String message, final View.OnClickListener allowListener, final View.OnClickListener skipListener) {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_external_permisions);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null){
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.module.R.color.transparent));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = CommonUtils.SCREEN_WIDTH - CommonUtils.SCREEN_WIDTH / 10;
            window.setAttributes(lp);
        }

        CardView cvMain = dialog.findViewById(R.id.cvMain);
        AppCompatTextView tv_Allow = dialog.findViewById(R.id.tvAllow);
        AppCompatTextView tv_Skip = dialog.findViewById(R.id.tvSkip);
        TextView tvPermissionHeader = dialog.findViewById(R.id.tvPermissionTitle);
        TextView tvPermissionMessage = dialog.findViewById(R.id.tvPermissionMessage);

        tvPermissionHeader.setText(title);
        tvPermissionMessage.setText(message);

        Animation animZoomIn = AnimationUtils.loadAnimation(activity, com.module.R.anim.zoom_in);
        cvMain.startAnimation(animZoomIn);

        dialog.setCancelable(false);

        tv_Allow.setOnClickListener(v -> {
            dialog.dismiss();
            allowListener.onClick(v);
        });
        tv_Skip.setOnClickListener(v -> {
            Animation animFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit);
            cvMain.startAnimation(animFadeOut);
            new Handler().postDelayed(dialog::dismiss, 206);

            skipListener.onClick(v);
        });

        dialog.show();
    }

    /**
     * Unlike the other dialogs, this one sets no width and only clears the background, so the
     * layout controls its size.
     */
    public static void showRateAppDialog(Context context, final View.OnClickListener rateAppListener) {

        Dialog rateAppDialog = new Dialog(context);
        rateAppDialog.setContentView(R.layout.dialog_rate_app);
        rateAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppCompatTextView tvLater = rateAppDialog.findViewById(R.id.tvLater);
        AppCompatTextView tvRate = rateAppDialog.findViewById(R.id.tvRateApp);
        LinearLayout llRateApp = rateAppDialog.findViewById(R.id.llRateApp);

        RelativeLayout rlMain = rateAppDialog.findViewById(R.id.rlMain);
        // Enabling CHANGING makes rlMain animate its own size change when llRateApp later becomes
        // visible.
        LayoutTransition layoutTransition = rlMain.getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        // The end of this zoom-in on the rating view starts the smiley sequence through the
        // listener set below.
        Animation animZoomIn = AnimationUtils.loadAnimation(context, R.anim.list_item_zoom);

        SmileRating ratingView = rateAppDialog.findViewById(R.id.ratingView);
        ratingView.clearAnimation();
        ratingView.startAnimation(animZoomIn);

        // Steps are 200 ms apart on a handler bound to the calling thread's looper. Here that is
        // the UI thread, since dialogs are built there.
        final int animationDelay = 200;
        final Handler handler = new Handler();

        // Steps the smiley through each rating in turn, then reveals the rate button.
        final Runnable smileRunnable = new Runnable() {
            @Override
            public void run() {
                // Timeline from the end of the zoom: 0 is set, then 1 at +200 ms, 2 at +400, 3 at
                // +600 and 4 at +800, and at +1000 the value 4 reveals the rate row. Any other
                // value matches no case, so nothing is reposted and the row stays hidden.
                switch (ratingView.getSelectedSmile()) {
                    case 0:
                        ratingView.setSelectedSmile(1);
                        handler.postDelayed(this, animationDelay);
                        break;
                    case 1:
                        ratingView.setSelectedSmile(2);
                        handler.postDelayed(this, animationDelay);
                        break;
                    case 2:
                        ratingView.setSelectedSmile(3);
                        handler.postDelayed(this, animationDelay);
                        break;
                    case 3:
                        ratingView.setSelectedSmile(4);
                        handler.postDelayed(this, animationDelay);
                        break;
                    case 4:
                        handler.removeCallbacks(this);
                        llRateApp.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        // Removing the pending step keeps the runnable from changing the smiley or revealing the
        // row after the dialog is gone.
        tvLater.setOnClickListener(v -> {
            rateAppDialog.dismiss();
            handler.removeCallbacks(smileRunnable);
        });

        // Rate forwards the click, stops the sequence and then dismisses.
        tvRate.setOnClickListener(v -> {
            rateAppListener.onClick(v);
            handler.removeCallbacks(smileRunnable);
            rateAppDialog.dismiss();
        });

        // The listener is attached after startAnimation, but the animation only advances once the
        // dialog is drawn after show(), so its end is still reported here.
        animZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets to the first smiley so the sequence always starts from 0, whatever the
                // view showed before.
                ratingView.setSelectedSmile(0);
                handler.postDelayed(smileRunnable, animationDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // A smiley picked by the user is forwarded with the rating view as the clicked view. The
        // sequence is stopped and the dialog closes.
        ratingView.setOnSmileySelectionListener((smiley, reselected) -> {
            rateAppListener.onClick(ratingView);
            handler.removeCallbacks(smileRunnable);
            rateAppDialog.dismiss();
        });

        // Back can cancel the dialog, but an outside touch cannot.
        rateAppDialog.setCancelable(true);
        rateAppDialog.setCanceledOnTouchOutside(false);
        rateAppDialog.show();
    }
}
