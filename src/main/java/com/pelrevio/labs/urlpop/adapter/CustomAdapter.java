/*
 * Renders each saved PopUrl as one row of the bubble's popup list, using the row layout given at
 * construction. getView inflates that layout afresh for every row. It shows the label, or the URL
 * when the label is blank, and puts the label's upper-cased first letter into a second text view.
 */
package com.pelrevio.labs.urlpop.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrevio.labs.urlpop.R;
import com.pelrevio.labs.urlpop.objects.PopUrl;

import java.util.List;

public class CustomAdapter extends ArrayAdapter {
    private Context context; 
    private int resource;
    private LayoutInflater inflater;

    /**
     * The same list passed here is the one the service indexes on item click, so adapter positions
     * and list indexes always match.
     */
    public CustomAdapter(Context context, int resourceId, List<PopUrl> objects ) {
        super( context, resourceId, objects );
        resource = resourceId;
        inflater = LayoutInflater.from( context );
        this.context = context;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        LinearLayout newView;
        newView = (LinearLayout)inflater.inflate( resource, null );
        
        PopUrl popUrl = (PopUrl)getItem( position ); 
        TextView txtName = (TextView)newView.findViewById( R.id.textView1 );
        TextView textViewDrawable = (TextView)newView.findViewById( R.id.textViewDrawable );
        // A label made only of spaces counts as blank, so the URL is shown and the letter view
        // keeps whatever text the layout gives it.
        if (popUrl.getLabel().trim().equalsIgnoreCase("")){
            txtName.setText(popUrl.getUrl());    
        }else{
            txtName.setText(popUrl.getLabel());
            char firstLetter = ' ';
            if(!isEmpty(popUrl.getLabel()) && popUrl.getLabel().length() > 0){
                firstLetter = popUrl.getLabel().charAt(0);
                // For a label "docs" the letter view shows "D"; a leading digit or symbol passes
                // through unchanged.
                String colorLetter = String.valueOf(firstLetter).toUpperCase();
                textViewDrawable.setText(colorLetter);
            }
        }
        
        return newView;
    }

    /**
     * Maps the letters "A", "B" and "C" to a colour filter on the drawable; any other letter
     * leaves the drawable untouched.
     */
    private void doCheck(String colorLetter, Drawable drawable) {
            
        switch (colorLetter) {
        case "A":
            drawable.setColorFilter( R.color.A, PorterDuff.Mode.OVERLAY );
            break;
        case "B":
            drawable.setColorFilter( R.color.B, PorterDuff.Mode.MULTIPLY );
            break;
        case"C":
            drawable.setColorFilter( R.color.C, PorterDuff.Mode.MULTIPLY );
            break;
        
        default:
            break;
        }
        }    
    

/**
 * Null and zero length both count as empty; unlike the trimmed check in getView, a string of
 * spaces does not.
 */
public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
}
}
