package app.db.entity;

/**
 * A row of TblAudioFile: an audio file saved in filePath; date is epoch milliseconds.
 */
public class AudioFile {
    public int fileId;
    public String fileName;
    public Long date;
    public String filePath;
    public Boolean isSelected = false;

    public AudioFile(String fileName, Long date, String filePath) {
        this.fileName = fileName;
        this.date = date;
        this.filePath = filePath;
    }
}
