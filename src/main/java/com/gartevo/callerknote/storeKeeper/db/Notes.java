/*
 * Plain data holder for one stored note: phone number, contact name, text, the two image file
 * names and a date string, read and written only through getters and setters. NotesListAdapter
 * uses instances as HashMap keys, and because equals and hashCode are not overridden, each
 * instance is a distinct key even when its fields match another's.
 */
package com.gartevo.callerknote.storeKeeper.db;

public class Notes {

	int _id;
	String _phoneNumber;
	String _name;
	String _textNote;
	String _drawNoteFileName;
	String _drawOnImageFileName;
	String _date;

	public Notes() {

	}

	/**
	 * Fills every field, including the id.
	 */
	public Notes(int id, String phoneNumber, String name, String textNote,
			String drawNoteFileName, String drawOnImageFileName, String date) {
		this._id = id;
		this._phoneNumber = phoneNumber;
		this._name = name;
		this._textNote = textNote;
		this._drawNoteFileName = drawNoteFileName;
		this._drawOnImageFileName = drawOnImageFileName;
		this._date = date;
	}

	/**
	 * Leaves the id at its default of 0 until setId is called.
	 */
	public Notes(String phoneNumber, String name, String textNote,
			String drawNoteFileName, String drawOnImageFileName, String date) {
		this._phoneNumber = phoneNumber;
		this._name = name;
		this._textNote = textNote;
		this._drawNoteFileName = drawNoteFileName;
		this._drawOnImageFileName = drawOnImageFileName;
		this._date = date;
	}

	public int getId() {
		return this._id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getPhoneNumber() {
		return this._phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this._phoneNumber = phoneNumber;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getTextNote() {
		return this._textNote;
	}

	public void setTextNote(String textNote) {
		this._textNote = textNote;
	}

	public String getDrawNoteFileName() {
		return this._drawNoteFileName;
	}

	public void setDrawNoteFileName(String drawNoteFileName) {
		this._drawNoteFileName = drawNoteFileName;
	}

	public String getDrawOnImageFileName() {
		return this._drawOnImageFileName;
	}

	public void setDrawOnImageFileName(String drawOnImageFileName) {
		this._drawOnImageFileName = drawOnImageFileName;
	}

	public String getDate() {
		return this._date;
	}

	public void setDate(String date) {
		this._date = date;
	}
}
