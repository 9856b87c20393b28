/*
 * Tracks whether the spinner's dropdown popup is open and reports opening and closing to an
 * optional listener. performClick marks the popup open and notifies before the popup is shown.
 * Window focus coming back while the flag is set counts as closing, which clears the flag and
 * notifies. With no listener set, both notifications are skipped.
 */
package com.b01t.textreader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import callbacks.AdCompleteListener;

public class CustomSpinner extends AppCompatSpinner {
    private AdCompleteListener spinnerEventsListener;
    private boolean popupShowing = false;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    public void dismissPopup() {
        popupShowing = false;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerClosed(this);
        }
    }

    // Regaining focus after the popup was opened means the popup has closed.
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (isPopupShowing() && hasWindowFocus) {
            dismissPopup();
        }
    }

    @Override
    public boolean performClick() {
        // The flag is set before the popup opens, so the later return of window focus can be read
        // as the popup closing.
        popupShowing = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(AdCompleteListener onSpinnerEventsListener) {
        this.spinnerEventsListener = onSpinnerEventsListener;
    }
}
