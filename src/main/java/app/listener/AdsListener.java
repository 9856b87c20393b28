/*
 * Callbacks the rules list adapter makes with the tapped rule and its row holder, plus hooks that
 * let the implementer switch a row between its selected and normal looks.
 */
package app.listener;

import app.db.entity.CustomRule;
import app.ui.CustomRulesAdapter;

/**
 * Row events and styling of the custom rules list.
 */
public interface AdsListener {
    void onItemClick(CustomRule rule, CustomRulesAdapter.RuleViewHolder holder);

    void onItemLongClick(CustomRule rule, CustomRulesAdapter.RuleViewHolder holder);

    void onItemEditClick(CustomRule rule, CustomRulesAdapter.RuleViewHolder holder);

    void bindSelectedStyle(CustomRulesAdapter.RuleViewHolder holder);

    void bindNormalStyle(CustomRulesAdapter.RuleViewHolder holder);
}
