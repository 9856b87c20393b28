package app.db.entity;

/**
 * A row of TblSavedTextFile: a .txt file saved in filePath; date is epoch milliseconds as text.
 */
public class SavedFileEntity {
    public int fileId;
    public String fileName;
    public String fileContent;
    public String date;
    public String filePath;
    public Boolean isSelected = false;

    public SavedFileEntity(String fileName, String fileContent, String date, String filePath) {
        this.fileName = fileName;
        this.fileContent = fileContent;
        this.date = date;
        this.filePath = filePath;
    }
}
