/*
 * Binds a list of Leaderboard entries to rows of row_layout, each showing rank with team name, the
 * date achieved and the total time string.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SimpleArrayAdapter extends ArrayAdapter<Leaderboard> {
    /**
     * getView below inflates row_layout itself instead of relying on the resource id passed here.
     */
    public SimpleArrayAdapter(Context context, ArrayList<Leaderboard> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Leaderboard leaderboard = getItem(position);
        // A recycled row is reused as it is, and every field is set again below so no text from an
        // earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_layout, parent, false);
        }
        TextView teamNameText = convertView.findViewById(R.id.teamNameText);
        TextView dateText = convertView.findViewById(R.id.dateText);
        TextView timeText = convertView.findViewById(R.id.timeText);
        // Rank is the position plus one, so item 0 shows "1. " before the name; the adapter does
        // no sorting, so rank follows list order.
        if (leaderboard.teamName != null) teamNameText.setText((position + 1) + ". " + leaderboard.teamName);
        else teamNameText.setText("");
        dateText.setText(leaderboard.dateAchieved);
        timeText.setText(leaderboard.totalTimeString);

        return convertView;
    }
}
