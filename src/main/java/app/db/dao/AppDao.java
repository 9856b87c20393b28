/*
 * Declares every read and write the app makes on its five tables: inserts of whole rows, deletes
 * of one row or a list of rows, updates of a whole row or of one column chosen by id, and lookups
 * that return single values, single rows or whole tables. Callers get the one shared instance from
 * AppDatabase.getAppDao().
 */
package app.db.dao;

import java.util.ArrayList;
import java.util.List;

import app.db.entity.AudioFile;
import app.db.entity.CustomRule;
import app.db.entity.RecentFile;
import app.db.entity.SavedFileEntity;

/**
 * The app's queries over TblRules, TblResentFile, TblSavedTextFile, TblAudioFile and
 * TblSpokenText, implemented by RoomRuleFileDao.
 */
public interface AppDao {
    void insertRule(CustomRule rules);

    void insertResentFile(RecentFile resentFile);

    void insertSavedTextFile(SavedFileEntity fileEntity);

    void insertAudioFile(AudioFile audioFile);

    void deleteAudioFile(AudioFile rAudioFile);

    void deleteAudioFiles(ArrayList<AudioFile> audioFiles);

    void deleteRule(CustomRule rules);

    void deleteResentFile(RecentFile resentFile);

    void deleteSavedTextFiles(ArrayList<SavedFileEntity> savedTextFiles);

    void deleteSavedTextFileList(List<SavedFileEntity> savedTextFileList);

    void updateRule(CustomRule rules);

    void updateResentFile(RecentFile resentFile);

    /**
     * Changes only the name column of the recent-file row whose fileId matches, leaving its text
     * and date as they are.
     */
    void updateResentFileName(String name, int fileId);

    void updateSavedTextFileName(String name, int fileId);

    void updateSavedTextFileContent(String content, int fileId);

    void updateAudioFileName(String name, int fileId);

    String getOriginalWordByReplacement(String replacementWord);

    int getRuleIdByOriginalWord(String originalWord);

    int getResentFileIdByName(String fileName);

    String getLatestResentFileData();

    List<CustomRule> getAllRules();

    List<RecentFile> getAllResentFiles();

    List<SavedFileEntity> getAllSavedTextFiles();

    SavedFileEntity getSavedTextFileById(int fileId);

    List<AudioFile> getAllAudioFiles();

    /**
     * Takes the bare text instead of an entity, because TblSpokenText holds nothing but an id and
     * this text.
     */
    void insertSpokenText(String text);
}
