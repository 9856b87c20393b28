/*
 * Supplies the rows of a spinner of text-to-speech voices. Each row shows the voice's country with
 * a 1-based index, the voice name, and an icon that tells network voices apart from local ones. A
 * fresh row is inflated on every getView call.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.b01t.textreader.R;

import java.util.List;

import app.spinner.VoiceData;

public class VoiceSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private List<VoiceData> voices;

    public VoiceSpinnerAdapter(Context context, List<VoiceData> voices) {
        this.context = context;
        this.voices = voices;
    }

    public void setVoices(List<VoiceData> voices) {
        this.voices = voices;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return voices != null ? voices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index as a boxed Integer, not the VoiceData at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertedView, ViewGroup container) {
        // convertedView is ignored; the new row takes container's layout params without being
        // added to it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_voice_spinner, container, false);

        LinearLayout rootLayout = view.findViewById(R.id.llVoiceItem);
        AppCompatTextView countryText = view.findViewById(R.id.tvVoiceCountryName);
        AppCompatTextView voiceNameText = view.findViewById(R.id.tvVoiceDataName);
        AppCompatImageView itemImageView = view.findViewById(R.id.ivVoiceWifi);

        VoiceData voiceData = voices.get(position);

        // The index tells rows with the same country apart: position 2 gets the suffix 3.
        // getDisplayCountry names the country in the default locale's language and returns an
        // empty string when the voice's locale has no country.
        countryText.setText(voiceData.getVoice().getLocale().getDisplayCountry() + " " + (position + 1));
        voiceNameText.setText(voiceData.getVoice().getName());

        // Wifi icon for network voices
        if (voiceData.getVoice().getName().endsWith("network"))
            itemImageView.setBackgroundResource(R.drawable.ic_wifi);
        else
            itemImageView.setBackgroundResource(R.drawable.ic_wifi_off);


        return view;
    }
}
