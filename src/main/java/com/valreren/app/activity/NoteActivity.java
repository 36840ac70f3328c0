/*
 * Loads a note by the id that generateIntent puts in the intent, and fills the editor with its
 * content on first creation. The text is written back through the note repository whenever the
 * screen pauses or the Save menu item is chosen. A write happens only when the text differs from
 * the note's stored content, so leaving without edits stores nothing.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

/**
 * Shows and edits one note; the text is saved when the screen is left or on Save.
 */
public class NoteActivity extends ValrerenActionBarActivity {

    private static final String EXTRA_NOTE_ID = "id";

    Note note;
    EditText content;
    NoteRepository noteRepository = valrerenContext.getDatabaseManager().getNoteRepository();

    /**
     * Build the intent here so the id goes under the key that onCreate reads.
     */
    public static Intent generateIntent(Context context, String noteId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        return intent;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        setTitle(R.string.h5a_note);

        note = (Note) noteRepository.findOneById(getIntent().getStringExtra(EXTRA_NOTE_ID));
        content = (EditText) findViewById(R.id.note_content);
        // After recreation the EditText restores the text being edited itself.
        if (savedInstanceState == null) {
            content.setText(note.content);
        }
    }

    @Override
    protected void onPause() {
        // The activity pauses whenever it leaves the foreground, so edits are kept even when Save
        // is never pressed.
        super.onPause();
        save();
    }

    private void save() {
        String text = content.getText().toString();
        // Also updates note.content, so the save in onPause that follows Save and finish() finds
        // no change and writes nothing.
        if (!text.equals(note.content)) {
            note.content = text;
            noteRepository.update(note);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            save();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
