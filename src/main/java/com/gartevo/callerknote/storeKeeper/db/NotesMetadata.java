/*
 * Selection flag for one note row, index-aligned with adapter notes.
 */
package com.gartevo.callerknote.storeKeeper.db;

public class NotesMetadata {
	
	public boolean isSeleted;
	
	NotesMetadata(boolean isSeleted) {
		this.isSeleted = isSeleted; 
	}
}
