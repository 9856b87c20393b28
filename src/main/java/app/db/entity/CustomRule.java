/*
 * A word-replacement rule row; ruleId is the table's autoincrement key and isSelected, stored as
 * an INTEGER column, marks the row as picked in the list.
 */
package app.db.entity;

/**
 * A row of TblRules: originalWord is spoken as replacementWord.
 */
public class CustomRule {
    public int ruleId;
    public String originalWord;
    public String replacementWord;
    public Long modifyDate;
    public Boolean isSelected = false;

    public CustomRule(String originalWord, String replacementWord, Long modifyDate) {
        this.originalWord = originalWord;
        this.replacementWord = replacementWord;
        this.modifyDate = modifyDate;
    }

    /**
     * Unboxes the public Boolean, so it throws if the field was set to null.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
