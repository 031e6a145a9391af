/*
 * Builds one list row per Destination for a ListView or similar AdapterView. Each getView call
 * inflates the multi_button_layout row, sets its headline and sub text from the destination at
 * that position, and asks Glide to load the destination's image from Firebase Storage into the
 * row's ImageView. The image path is resolved as a child of the default storage bucket's root, and
 * Glide fills the view once the load completes.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

public class DestSimpleArrayAdapter extends ArrayAdapter<Destination> {

    private final Context context;
    private final List<Destination> dest;

    /**
     * One FirebaseStorage instance per adapter; getView takes a fresh root reference from it on
     * each call.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance();


    public DestSimpleArrayAdapter( Context context, int textViewResourceId, List<Destination> dest ) {
        // The same list is handed to ArrayAdapter, so the row count and item positions follow
        // dest.
        super( context, 0, dest );
        this.context = context;
        this.dest = dest;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        StorageReference storageRef = storage.getReference();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View rowView;
        // attachToRoot is false because the AdapterView adds the returned row itself; parent is
        // still passed so the row's layout params are read.
        rowView = inflater.inflate( R.layout.multi_button_layout, parent, false );

        TextView headlineView = rowView.findViewById( R.id.destinationNameText );
        TextView subTextView = rowView.findViewById( R.id.subText );
        
        headlineView.setText( dest.get( position ).headline);

        subTextView.setText( dest.get( position ).subText);

        ImageView imageView = rowView.findViewById( R.id.imageView );

        // image is a path relative to the bucket root, for example "tours/town.jpg" resolves to
        // that object in the default bucket.
        StorageReference pathReference = storageRef.child(  dest.get( position ).image );
        Glide.with(imageView.getContext())
                .load(pathReference)
                .into(imageView);

        return rowView;
    }
}
