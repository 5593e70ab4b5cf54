/*
 * Keeps notes in one SQLite table. addNotes inserts a row built from a Notes object, getAllNotes
 * turns every row back into a Notes object ordered by id, and deleteNotes removes a row by id. The
 * columns are created in the order of the KEY_ constants and getAllNotes reads them by position,
 * so the two must stay in step.
 */
package com.gartevo.callerknote.storeKeeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the notes, one row per Notes object.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade drop the table and create it again, which loses every
	 * stored note.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "notesManager";
	private static final String TABLE_NOTES = "notes";

	private static final String KEY_ID = "id";
	private static final String KEY_PHONE_NUMBER = "phone_number";
	private static final String KEY_NAME = "name";
	private static final String KEY_TEXT_NOTE = "text_note";
	private static final String KEY_DRAW_NOTE_FILE = "draw_note_file";
	private static final String KEY_DRAW_ON_IMAGE_FILE = "draw_on_image_file";
	private static final String KEY_DATE = "date";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, ids only grow and are not reused after deletes, so ordering by id
		// gives saving order.
		db.execSQL("CREATE TABLE " + TABLE_NOTES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_PHONE_NUMBER + " TEXT," + KEY_NAME + " TEXT," + KEY_TEXT_NOTE + " TEXT,"
				+ KEY_DRAW_NOTE_FILE + " TEXT," + KEY_DRAW_ON_IMAGE_FILE + " TEXT," + KEY_DATE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
		onCreate(db);
	}

	public void addNotes(Notes note) {
		ContentValues values = new ContentValues();
		values.put(KEY_PHONE_NUMBER, note.getPhoneNumber());
		values.put(KEY_NAME, note.getName());
		values.put(KEY_TEXT_NOTE, note.getTextNote());
		values.put(KEY_DRAW_NOTE_FILE, note.getDrawNoteFileName());
		values.put(KEY_DRAW_ON_IMAGE_FILE, note.getDrawOnImageFileName());
		values.put(KEY_DATE, note.getDate());
		// The id is left out so that SQLite assigns it; the Notes object passed in keeps whatever
		// id it had.
		getWritableDatabase().insert(TABLE_NOTES, null, values);
	}

	/**
	 * Every note with its id set; newest first when latestFirst is true, else in saving order.
	 */
	public List<Notes> getAllNotes(boolean latestFirst) {
		List<Notes> notesList = new ArrayList<Notes>();
		// A null column list returns all columns in table order: id at 0, then phone number, name,
		// text, drawing file, image file and date at 6, which is what the positional reads below
		// rely on.
		Cursor cursor = getReadableDatabase().query(TABLE_NOTES, null, null, null, null, null,
				KEY_ID + (latestFirst ? " DESC" : " ASC"));
		while (cursor.moveToNext()) {
			notesList.add(new Notes(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
		}
		cursor.close();
		return notesList;
	}

	public void deleteNotes(Notes note) {
		// Only the id is matched, so the note must carry the id it got from getAllNotes; its other
		// fields play no part.
		getWritableDatabase().delete(TABLE_NOTES, KEY_ID + " = ?",
				new String[] { String.valueOf(note.getId()) });
	}
}
