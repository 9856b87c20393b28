package callbacks;

import android.widget.Spinner;

/**
 * Told when a CustomSpinner's dropdown opens and closes.
 */
public interface AdCompleteListener {
    void onSpinnerOpened(Spinner spinner);

    void onSpinnerClosed(Spinner spinner);
}
