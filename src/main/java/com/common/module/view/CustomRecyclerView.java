/*
 * Keeps a separate empty view in step with the adapter's item count. setAdapter moves one data
 * observer from the old adapter to the new one. Each observed notification, each adapter swap and
 * each setEmptyView call recompute the view's visibility. setEmptyData walks the empty view's tree
 * and changes its texts and progress bars by type.
 */
package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows its empty view while the adapter is missing or empty. The empty view's
 * text views show the empty message, and its progress bars show only while loading.
 */
public class CustomRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Only these three events are observed, since a range change or move leaves the item count as
     * it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the old adapter's later notifications from toggling the empty
        // view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Registering fires no notification, so visibility is set here; an adapter with 0 items
        // shows the empty view at once.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        // Only a reference is kept; the caller places the view in the layout.
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setEmptyData(String message, boolean isLoading) {
        // Does nothing while no empty view is set, because null passes none of the instanceof
        // checks.
        setEmptyData(emptyView, message, isLoading);
    }

    private static void setEmptyData(View view, String message, boolean isLoading) {
        // Tested first, so subclasses such as Button or EditText also get the message; views of
        // any other type are left untouched.
        if (view instanceof TextView) {
            ((TextView) view).setText(message);
        } else if (view instanceof ProgressBar) {
            view.setVisibility(isLoading ? VISIBLE : GONE);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEmptyData(((ViewGroup) view).getChildAt(i), message, isLoading);
            }
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // A missing adapter counts as empty, so the empty view shows before any adapter is
            // set.
            emptyView.setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
