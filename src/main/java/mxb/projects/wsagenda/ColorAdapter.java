/*
 * Supplies a grid of colour swatches. The constructor builds a list of "#DDRRGGBB" strings that
 * runs through a grey ramp and then around the hue circle. getView draws each string as an
 * ImageView background and tags the view with that string, so a click handler can read back the
 * chosen colour.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {
	
	
    private Context mContext;

    /**
     * Filled once in the constructor, in display order, with 230 entries.
     */
    ArrayList<String> colorList = new ArrayList<String>();

    /**
     * Cell size in pixels, parsed from string resources. A non-numeric value makes the constructor
     * throw NumberFormatException.
     */
    int colorGridColumnWidth;
    int colorGridColumnHeight;


    public ColorAdapter(Context c) {
        mContext = c;
        colorGridColumnWidth = Integer.parseInt(mContext.getResources().getString(R.string.input_colore_square_width));
        colorGridColumnHeight = Integer.parseInt(mContext.getResources().getString(R.string.input_colore_square_height));
        
        int color = 0;
        // Integer division gives 256 / 34 = 7. A 0..255 loop then yields 0, 7, ..., 252, which is
        // 37 entries, and a 255-down loop yields 255, 248, ..., 3, also 37 entries.
        int step = 256 / 34;
                
        for(int i=0; i<=255; i+=step) {
            color = i;
        	// Color.rgb sets alpha to 0xFF, and the mask removes it before formatting. For
        	// example, rgb(255,7,0) gives 0xFFFF0700, which masks to FF0700 and becomes
        	// "#DDFF0700".
        	String html_color = String.format("%06X", Color.rgb(color, color , color) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }
        
        for(int i=0; i<=255; i+=step) {
            String html_color = String.format("%06X", Color.rgb(255, i, 0) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }
        
        for(int i=255; i>=0; i-=step) {
            String html_color = String.format("%06X", Color.rgb(i, 255, 0) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }

        for(int i=0; i<=255; i+=step) {
            String html_color = String.format("%06X", Color.rgb(0, 255, i) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }
        
        for(int i=255; i>=0; i-=step) {
            String html_color = String.format("%06X", Color.rgb(0, i, 255) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }
        
        for(int i=0; i<=255; i+=step) {
            String html_color = String.format("%06X", Color.rgb(i, 0, 255) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }
        
        // This loop steps by 36 rather than 7, giving only 8 entries: 255, 219, ..., 3. That
        // brings the total to 6 × 37 + 8 = 230.
        for(int i=255; i>=0; i-=36) {
            String html_color = String.format("%06X", Color.rgb(255, 0, i) & 0x00FFFFFF );
            String html_color_a = "#DD" + html_color;
        	colorList.add( html_color_a );
        }
        
    }

    public int getCount() {
        return colorList.size();
    }

    public Object getItem(int position) {
        return colorList.get(position);
    }

    /**
     * Every item reports id 0, so callers identify a colour by its position or by the view's tag.
     */
    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView imageView;
        // A recycled view is cast back to ImageView, because this adapter only ever creates
        // ImageViews.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnHeight));
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setBackgroundColor(Color.parseColor(colorList.get(position)));
        
        // The view id is set to the list position, and the tag holds the colour string for click
        // handlers.
        imageView.setId(position);
        imageView.setTag(colorList.get(position));
        
        return imageView;
    }

}
