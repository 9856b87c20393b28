package models;

/**
 * Hands a recent file's text from RecentFilesActivity to the reader.
 */
public class SampleText {
    public static String text;
}
