package app.db.entity;

/**
 * A row of TblResentFile: a text left in the reader.
 */
public class RecentFile {
    public int fileId;
    public String fileName;
    public String fileData;
    public Long modifyDate;
    public Boolean isSelected = false;

    public RecentFile(String fileName, String fileData, Long modifyDate) {
        this.fileName = fileName;
        this.fileData = fileData;
        this.modifyDate = modifyDate;
    }
}
