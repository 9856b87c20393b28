/*
 * Lists text-to-speech word replacement rules in a RecyclerView, in the reverse of the order the
 * list arrives in, because setRules flips it. Each row shows its rule as HTML text and has a
 * separate edit card. Both the row and the card pass clicks to an AdsListener, which also applies
 * the selected or normal styling. The editMode flag changes what a tap on the edit card means, and
 * every handler looks the rule up by the position captured at bind time.
 */
package app.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.TextToSpeechRulesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import soup.neumorphism.NeumorphCardView;

import app.listener.AdsListener;
import app.db.entity.CustomRule;

public class CustomRulesAdapter extends RecyclerView.Adapter<CustomRulesAdapter.RuleViewHolder> {

    private final AdsListener listener;
    /**
     * While false, a tap on the edit card asks the listener to edit the rule; while true, the tap
     * counts as a plain item click.
     */
    public Boolean editMode = false;

    public List<CustomRule> rules = new ArrayList<>();

    public CustomRulesAdapter(TextToSpeechRulesActivity activity, List<CustomRule> rules, AdsListener listener) {
        // Runs before listener is assigned; setRules only calls notifyDataSetChanged, which does
        // not reach the listener.
        setRules(rules);
        this.listener = listener;
    }

    private boolean onItemLongPress(int position, RuleViewHolder holder, View view){
        listener.onItemLongClick(rules.get(position), holder);
        return true;
    }

    /**
     * A long press on the edit card reports the same long click as the row itself, so either
     * gesture reaches one callback.
     */
    private boolean onEditLongPress(int position, RuleViewHolder holder, View view){
        listener.onItemLongClick(rules.get(position), holder);
        return true;
    }

    private void onItemClick(int position, RuleViewHolder holder, View view){
        listener.onItemClick(rules.get(position), holder);
    }
    private void onEditClick(int position, RuleViewHolder holder, View view){
        if (!editMode) {
            listener.onItemEditClick(rules.get(position), holder);
        } else {
            listener.onItemClick(rules.get(position), holder);
        }
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    @Override
    public void onBindViewHolder(RuleViewHolder holder, int position) {

        // Both words go into the HTML string unchanged. For originalWord Dr and replacementWord
        // Doctor the row reads Replace "Dr" to "Doctor" with both words in bold, and any markup
        // inside a word is parsed as HTML too.
        holder.replaceInfoText.setText(Html.fromHtml("Replace \"<b>" + rules.get(position).originalWord + "</b>\" to \"<b>" + rules.get(position).replacementWord + "</b>\" "));

        if (rules.get(position).isSelected()) {
            listener.bindSelectedStyle(holder);
        } else {
            listener.bindNormalStyle(holder);
        }


        // The row and the edit card each get their own listeners, set again on every bind so the
        // captured position matches the item now shown.
        holder.itemView.setOnLongClickListener(v -> onItemLongPress(position, holder, v));
        holder.editCard.setOnLongClickListener(v -> onEditLongPress(position, holder, v));

        holder.itemView.setOnClickListener(v -> onItemClick(position, holder, v));
        holder.editCard.setOnClickListener(v -> onEditClick(position, holder, v));
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_rules, null);
        return new RuleViewHolder(view);
    }

    public static class RuleViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView replaceInfoText;
        public LinearLayout itemLayout;
        public NeumorphCardView editCard;
        public NeumorphCardView ruleCard;
        public ImageView fileIcon;

        public RuleViewHolder(View itemView) {
            super(itemView);

            replaceInfoText = itemView.findViewById(R.id.tvReplaceInfoText);
            itemLayout = itemView.findViewById(R.id.llCustomRuleItem);
            editCard = itemView.findViewById(R.id.ncvEditRule);
            ruleCard = itemView.findViewById(R.id.ncvRuleItem);
            fileIcon = itemView.findViewById(R.id.ivFileIcon);


        }
    }

    public void setRules(List<CustomRule> rules) {
        // Collections.reverse flips the caller's own list in place, so the caller sees the new
        // order too. Calling this twice with the same list restores the first order, and a null
        // list throws NullPointerException here.
        Collections.reverse(rules);
        this.rules = rules;
        notifyDataSetChanged();
    }
}
