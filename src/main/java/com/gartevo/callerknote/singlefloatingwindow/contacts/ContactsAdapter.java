/*
 * Acts as a list adapter that loads all phone contacts, keeps a filtered copy for display, and
 * highlights the current filter text in each row. applyFilter rebuilds the filtered list from the
 * full list, matching the name case-insensitively or the number by plain substring, then notifies
 * the view. getView recycles rows through a ViewHolder tag and renders name and number as HTML
 * with the match in bold. update reloads the full list but leaves the filtered list unchanged
 * until the next applyFilter.
 */
package com.gartevo.callerknote.singlefloatingwindow.contacts;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevo.callerknote.R;
import com.gartevo.callerknote.tools.PhoneContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsAdapter extends BaseAdapter {
    private LayoutInflater infalter;
    Context context;
    List<CustomContact> allContacts;
    List<CustomContact> filterdContacts;

    String filterString = "";

    public ContactsAdapter(Context c) {
        infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        allContacts = PhoneContacts.getAllContact(c);
        filterdContacts = new ArrayList<>(allContacts);
    }

    @Override
    public int getCount() {
        return filterdContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return filterdContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The filter is lowercased before storing, so names compare lowercase to lowercase, while
     * numbers are searched for the lowercased text as is. An empty filter keeps every contact.
     */
    public void applyFilter(String s) {
        s=s.toLowerCase();
        filterString = s;
        filterdContacts = new ArrayList<>(allContacts);

        // Walks backwards so that removing index i does not shift indices still to be checked.
        // Both lists start the same size, so allContacts.size() is a valid bound.
        for (int i = allContacts.size() - 1; i >= 0; i--) {
            if (!filterdContacts.get(i).name.toLowerCase().contains(s) &&
                    !filterdContacts.get(i).phoneNumber.contains(s)) {
                filterdContacts.remove(i);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View contactRow;
        final ViewHolder holder;
        final CustomContact contact = filterdContacts.get(position);

        // Reuses a recycled row and its tagged holder when one is passed in, avoiding inflation
        // and view lookups.
        if (convertView == null) {
            contactRow = infalter.inflate(R.layout.fragment_contact_list, parent, false);
            holder = new ViewHolder();

            holder.contactName = (TextView) contactRow.findViewById(R.id.fragment_contact_name);
            holder.phoneNumber = (TextView) contactRow.findViewById(R.id.fragment_contact_number);

            contactRow.setTag(holder);
        } else {
            contactRow = convertView;
            holder = (ViewHolder) contactRow.getTag();
        }
        holder.contactName.setTag(position);
        holder.phoneNumber.setTag(position);
        try {
            String updatedContactName = contact.name;

            // Pattern.quote makes the filter literal, and CASE_INSENSITIVE lets the match keep the
            // name's own case. For example, the filter "an" on "Anna" wraps "An" in bold black
            // font tags.
            Pattern p = Pattern.compile(Pattern.quote(filterString),Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(updatedContactName);
            if(m.find()){
                String g = m.group(0);
                updatedContactName = m.replaceFirst("<b><font color='#000000'>" + Matcher.quoteReplacement(g) + "</font></b>");
            }



            Spanned text = Html.fromHtml(updatedContactName);

            holder.contactName.setText(text);

            // Replacing slot in user list item with bold text
            String updatedPhone = contact.phoneNumber.replace(filterString, "<b>" + filterString + "</b>");
            // Every exact, case-sensitive occurrence of the filter in the number was bolded,
            // whereas the name bolds only its first case-insensitive match.
            text = Html.fromHtml(updatedPhone);
            holder.phoneNumber.setText(text);

        } catch (Exception e) {
        }


        return contactRow;
    }

    public void update() {
        allContacts = PhoneContacts.getAllContact(context);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView contactName;
        TextView phoneNumber;

    }
}
