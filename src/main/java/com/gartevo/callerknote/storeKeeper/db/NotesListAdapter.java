/*
 * Supplies list rows for stored notes, loading every note from DatabaseHandler when constructed
 * and replacing them only through addAll. A parallel list of NotesMetadata holds one selection
 * flag per note at the same index; changeSelection flips a flag and updates that row's checkbox,
 * while getSelectedList and getSelectedNotes read the flags back. getView recycles rows through
 * ViewHolder, tints each row from a color array by position, shows a truncated note text, the name
 * or else the phone number, and the date, and loads up to two thumbnails from the app folder
 * through the shared ImageLoader.
 */
package com.gartevo.callerknote.storeKeeper.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotesListAdapter extends BaseAdapter {

	/**
	 * Maps each note passed to addAll to its index in that call; keys compare by identity.
	 */
	HashMap<Notes, Integer> mIdMap = new HashMap<Notes, Integer>();

	private LayoutInflater infalter;
	private Context context;
	DatabaseHandler db;
	// Cached data
	private List<Notes> allNotes;
	/**
	 * One selection flag per note at the same index as allNotes; anything that replaces allNotes
	 * must rebuild this list to the same size, because getView and the selection methods index
	 * both lists with one position.
	 */
	private ArrayList<NotesMetadata> notesMetadata;
	// queue images store in internal storage
	String appFolderPath;

	private boolean isActionMultiplePick;

	ImageLoader imageLoader;

	LinearLayout.LayoutParams lpWidth100, lpWidth200;
	RelativeLayout.LayoutParams lpWidthContactParent;
	Animation animImages;
	int[] colors_array;

	public NotesListAdapter(Context c, ImageLoader pImageLoader) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = c;
		imageLoader = pImageLoader;
		db = new DatabaseHandler(context);

		// Rows come from the database only here; later changes reach the adapter only through
		// addAll.
		allNotes = db.getAllNotes(true);
		notesMetadata = new ArrayList<NotesMetadata>();
		for (int i = 0; i < allNotes.size(); i++) {
			notesMetadata.add(new NotesMetadata(false));

		}
		appFolderPath = MyEnvironmentTools.getMyAppFolder(c).getPath();

		lpWidth100 = new LinearLayout.LayoutParams(
				MyEnvironmentTools.DpiUtils.dpToPixels(c, 90),
				MyEnvironmentTools.DpiUtils.dpToPixels(c, 70));

		lpWidthContactParent = new RelativeLayout.LayoutParams(
				MyEnvironmentTools.getDeviceWidthFromPercentage(c, 35,
						100, 150),
				MyEnvironmentTools.DpiUtils.dpToPixels(c, 70));

		// Same 90 by 70 dp size as lpWidth100 but with no left margin; it goes to whichever image
		// remains when the other is absent.
		lpWidth200 = new LinearLayout.LayoutParams(MyEnvironmentTools.DpiUtils
				.dpToPixels(c, 90), MyEnvironmentTools.DpiUtils
				.dpToPixels(c, 70));
		lpWidth200.leftMargin = 0;

		animImages = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

		colors_array = c.getResources().getIntArray(R.array.multicolors);

	}

	/**
	 * Clears only the image loader's memory cache; notes and selections are kept.
	 */
	public void removeAll() {
		imageLoader.clearMemoryCache();
	}

	public void setMultiplePick(boolean isMultiplePick) {
		isActionMultiplePick = isMultiplePick;
	}

	public boolean isMultiplePick() {
		return isActionMultiplePick;
	}

	/**
	 * Replaces the rows by copying into the existing list and resets every selection to false.
	 */
	public void addAll(List<Notes> notes) {
		try {
			allNotes.clear();
			allNotes.addAll(notes);

			notesMetadata.clear();
			notesMetadata = new ArrayList<NotesMetadata>(allNotes.size());
			for (int i = 0; i < allNotes.size(); i++) {
				notesMetadata.add(new NotesMetadata(false));
				mIdMap.put(notes.get(i), i);
			}
		} catch (Exception e) {

		}
		// Runs even if the copy threw, so the list redraws from whatever the two lists then hold.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allNotes.size();
	}

	@Override
	public Object getItem(int position) {
		return allNotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getFilePathIfFilePresent(String filename) {
		String filepath = null;
		if (filename != null) {
			filepath = "file://" + appFolderPath + java.io.File.separator
					+ filename;

			// check the plain path on disk, the returned value keeps the file:// scheme
			if (new File(appFolderPath + java.io.File.separator + filename).exists()) {
				return filepath;
			} else
				return null;
		}

		return null;
	}

	/**
	 * Trims, drops newlines without adding spaces, and cuts text longer than the limit to limit
	 * minus 2 characters plus "..", so the result is exactly the limit: with 11,
	 * "abcdefghijklmnop" (16 chars) becomes "abcdefghi..". Null stays null, which getView uses to
	 * fall back to the phone number.
	 */
	private String getLimitedChars(String actualText, int difinedLimit) {
		if (actualText == null)
			return null;

		String modifiedText = actualText.trim().replaceAll("\n", "");
		if (modifiedText.length() > difinedLimit)
			return modifiedText.substring(0, difinedLimit - 2) + "..";
		else
			return modifiedText;
	}

	public void removeAllSelection() {
		for (int i = notesMetadata.size() - 1; i >= 0; i--) {
			notesMetadata.get(i).isSeleted = false;
		}
	}

	/**
	 * Walks from the end, so indexes come back in descending order; removing them one by one from
	 * a list leaves the remaining indexes valid.
	 */
	public ArrayList<Integer> getSelectedList() {
		ArrayList<Integer> selectedIndeces = new ArrayList<Integer>();
		for (int i = notesMetadata.size() - 1; i >= 0; i--) {
			if (notesMetadata.get(i).isSeleted)
				selectedIndeces.add(i);
		}
		return selectedIndeces;
	}
	
	/**
	 * Returns the selected notes themselves, in ascending position order.
	 */
	public ArrayList<Notes> getSelectedNotes() {
		ArrayList<Notes> dataT = new ArrayList<Notes>();
	    for (int i = 0; i < notesMetadata.size(); i++) {
	      if (notesMetadata.get(i).isSeleted)
	        dataT.add(allNotes.get(i));
	    }
	    return dataT;
	}

	/**
	 * Toggles the flag at position, then mirrors it on the checkbox of v, which must be a row
	 * built by getView, since its tag is cast to ViewHolder.
	 */
	public void changeSelection(View v, int position) {

		if (notesMetadata.get(position).isSeleted) {
			notesMetadata.get(position).isSeleted = false;
		} else {
			notesMetadata.get(position).isSeleted = true;
		}

		((ViewHolder) v.getTag()).checkbox
				.setSelected(notesMetadata.get(position).isSeleted);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		Notes note = allNotes.get(position);

		ViewHolder holder;
		if (vi == null) {
			vi = infalter.inflate(R.layout.fragment_store_list, parent, false);
			holder = new ViewHolder();

			holder.parent = (LinearLayout) vi
					.findViewById(R.id.store_list_parent);

			holder.imgQueue = (ImageView) vi
					.findViewById(R.id.store_list_drawImage);
			holder.imgQueue.setMaxHeight(100);
			holder.imgQueue.setMaxWidth(100);

			holder.drawOnimgQueue = (ImageView) vi
					.findViewById(R.id.store_list_drawOnImage);
			holder.drawOnimgQueue.setMaxHeight(100);
			holder.drawOnimgQueue.setMaxWidth(100);

			holder.phoneNumber = (TextView) vi
					.findViewById(R.id.store_list_title_phone);
			holder.contactName = (TextView) vi
					.findViewById(R.id.store_list_title_name);

			holder.textNoteQueue = (TextView) vi
					.findViewById(R.id.store_list_text_note);

			holder.dateQueue = (TextView) vi.findViewById(R.id.store_list_date);

			holder.noteLabel_parent = (LinearLayout) vi
					.findViewById(R.id.store_list_note_parent);

			holder.contactDetailsParent = (LinearLayout) vi
					.findViewById(R.id.store_list_contact_parent);
			holder.contactDetailsParent.setLayoutParams(lpWidthContactParent);

			holder.checkbox = (ImageView) vi
					.findViewById(R.id.store_list_checkbox);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (isActionMultiplePick) {
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		
		holder.imgQueue.setTag(position);
		holder.drawOnimgQueue.setTag(position);
		holder.phoneNumber.setTag(position);
		holder.textNoteQueue.setTag(position);
		holder.dateQueue.setTag(position);
		holder.contactName.setTag(position);
		holder.checkbox.setTag(position);

		// Rows cycle through the color array by position; with 5 colors, position 7 takes color 7
		// % 5 = 2.
		holder.parent.setBackgroundColor(colors_array
				[(Integer) holder.contactName.getTag()
				 % colors_array.length ]);
		
		// Layout params are reset at the top of every call because a recycled row may still carry
		// the lpWidth200 swap made for an earlier note.
		lpWidth100.leftMargin = 0;
		// The first image gets its own copy, so the margin of 10 set next reaches only the second.
		holder.imgQueue.setLayoutParams(new LinearLayout.LayoutParams(lpWidth100));

		lpWidth100.leftMargin = 10;
		holder.drawOnimgQueue.setLayoutParams(lpWidth100);

		// An exception while filling the row is swallowed and the row is returned as far as it was
		// filled.
		try {

			// Both branches set visibility, so a recycled row never keeps the note label of the
			// note it showed before.
			if (note.getTextNote() != null
					&& note.getTextNote().length() > 0) {
				holder.noteLabel_parent.setVisibility(View.VISIBLE);
				holder.textNoteQueue.setText(getLimitedChars(note.getTextNote(), 30));
			} else {
				holder.noteLabel_parent.setVisibility(View.GONE);
			}

			holder.checkbox.setSelected(notesMetadata.get(position).isSeleted);

			holder.phoneNumber.setText(note.getPhoneNumber());

			// Only a null name falls back to the phone number; an empty name is shown as empty.
			String actualName = getLimitedChars(note.getName(), 11);
			if (actualName == null)
				actualName = note.getPhoneNumber();

			holder.contactName.setText(actualName);

			holder.dateQueue.setText(note.getDate());

			// The loader fills the view from the file URI without checking that the file exists
			// first.
			if (note.getDrawNoteFileName() != null) {
				holder.imgQueue.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						"file://" + appFolderPath + java.io.File.separator
								+ note.getDrawNoteFileName(), holder.imgQueue);

			} else {
				// With no first image, the second image drops its 10-pixel left margin.
				holder.drawOnimgQueue.setLayoutParams(lpWidth200);

				holder.imgQueue.setVisibility(View.GONE);
			}

			if (note.getDrawOnImageFileName() != null) {
				holder.drawOnimgQueue.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						"file://" + appFolderPath + java.io.File.separator
								+ note.getDrawOnImageFileName(),
						holder.drawOnimgQueue);
			} else {
				holder.drawOnimgQueue.setVisibility(View.GONE);
				holder.imgQueue.setLayoutParams(lpWidth200);
			}

		} catch (Exception e) {
		}

		return vi;

	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout parent;
		TextView phoneNumber, contactName;
		ImageView imgQueue;
		ImageView drawOnimgQueue;

		TextView textNoteQueue, dateQueue;
		ImageView checkbox;
		LinearLayout noteLabel_parent;
		LinearLayout contactDetailsParent;

		boolean isSelected;
	}

}
