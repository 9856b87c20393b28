package undo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo of an editor's text edits. Each change is kept as the text it removed and the
 * text it put in at one index. Changes made while ignoreChanges is true are not kept, and one
 * that alters the text then also drops the history.
 */
public class UndoRedoManager {
    public boolean ignoreChanges;
    private final EditText editText;
    private final Deque<Edit> undoEdits = new ArrayDeque<>();
    private final Deque<Edit> redoEdits = new ArrayDeque<>();
    private String removed;
    private boolean applying;

    public UndoRedoManager(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                removed = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String added = s.subSequence(start, start + count).toString();
                if (applying || ignoreChanges && added.equals(removed)) return;
                // An ignored change to the text would leave the older edits at wrong indexes.
                if (ignoreChanges) undoEdits.clear();
                else undoEdits.push(new Edit(start, removed, added));
                redoEdits.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void undo() {
        if (undoEdits.isEmpty()) return;
        Edit edit = undoEdits.pop();
        replace(edit.start, edit.added, edit.removed);
        redoEdits.push(edit);
    }

    public void redo() {
        if (redoEdits.isEmpty()) return;
        Edit edit = redoEdits.pop();
        replace(edit.start, edit.removed, edit.added);
        undoEdits.push(edit);
    }

    private void replace(int start, String current, String text) {
        applying = true;
        editText.getText().replace(start, start + current.length(), text);
        applying = false;
        editText.setSelection(start + text.length());
    }

    private static class Edit {
        final int start;
        final String removed;
        final String added;

        Edit(int start, String removed, String added) {
            this.start = start;
            this.removed = removed;
            this.added = added;
        }
    }
}
