package models;

/**
 * A word finished while typing: the word, the index of the space before it, the index of the
 * space after it and the whole text it was typed in.
 */
public class AutoSpeakWord {
    private String text;
    private int position;
    private int endPosition;
    private String fullText;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }
}
