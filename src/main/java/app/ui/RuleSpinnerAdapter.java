/*
 * Supplies the rows of a spinner of rule options, each row a padded line of text showing the
 * option's value. getView inflates a new row on every call and leaves that row's root layout in
 * the public mainLayout field.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.b01t.textreader.R;

import java.util.List;

import app.spinner.RuleOption;

public class RuleSpinnerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Overwritten by each getView call, so it always refers to the row built most recently.
     */
    public ConstraintLayout mainLayout;
    private List<RuleOption> items;

    public RuleSpinnerAdapter(Context context, List<RuleOption> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<RuleOption> items) {
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index as a boxed Integer, not the RuleOption at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertedView, ViewGroup container) {
        // convertedView is never reused; each call inflates a fresh row that takes container's
        // layout params without being added to it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_spinner, container, false);

        TextView itemTextView = view.findViewById(R.id.tvSpinnerItem);
        mainLayout = view.findViewById(R.id.clMainLayout);

        // An out-of-range index or a null list ends up in the catch block, leaving the row with no
        // text and its default padding.
        try {
            RuleOption item = items.get(position);

            // Padding is medium on the left and right and tiny on the top and bottom. getDimension
            // returns pixels as a float, and the cast drops any fraction.
            itemTextView.setPadding(
                    (int) context.getResources().getDimension(com.module.R.dimen.mediumPadding),
                    (int) context.getResources().getDimension(com.module.R.dimen.tinyPadding),
                    (int) context.getResources().getDimension(com.module.R.dimen.mediumPadding),
                    (int) context.getResources().getDimension(com.module.R.dimen.tinyPadding));

            itemTextView.setText(item.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }
}
