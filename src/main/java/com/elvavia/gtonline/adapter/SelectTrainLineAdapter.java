/*
 * Shows an array of line names as dialog rows, one text per row. Instead of using convertView, it
 * caches the view built for each position in a SparseArray, so each position is inflated once and
 * the same view object is returned every time after that. getItemView exposes that cache, so
 * callers can reach a row's view by position.
 */
package com.elvavia.gtonline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;

public class SelectTrainLineAdapter extends BaseAdapter {  
    private String [] names;  
    private Context mContext;  
    private LayoutInflater mInflater;  
    /**
     * Keyed by position, this holds at most one view per position that has been shown, and it is
     * never cleared.
     */
    SparseArray<View> lmap = new SparseArray<View>(); 
    public SelectTrainLineAdapter(Context context,  
            String [] names) {  
        this.names = names;  
        mContext = context;  
        mInflater = (LayoutInflater) mContext  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
  
    @Override  
    public int getCount() {  
        // names must be non-null here, even though getView checks it.
        return names.length;  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return names[position];  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    /**
     * Returns null for a position that getView has not built yet.
     */
    public View getItemView(int position){
    	return lmap.get(position);
    }
    
    @SuppressLint("InflateParams")
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	  View view ;  
          ViewHolder holder;  
          // Only the first visit to a position inflates the row, caches it and sets its text.
          // Later visits return the cached view unchanged, so the text is set just once.
          if (lmap.get(position) == null) {  
              view = mInflater.inflate(R.layout.dialog_trainlinenames_item,  
                      null);  
              holder = new ViewHolder();  
              holder.name = (TextView) view.findViewById(R.id.contact_name);  
              
              lmap.put(position, view);
              // If the array is empty, a row is still cached but its text is left as the layout
              // default.
              if (names != null && names.length > 0) {  
                  String name = names[position];  
                  holder.name.setText(name);
                    
                  }  
              view.setTag(holder);  
          }else{
          	view =lmap.get(position);
          	holder  = (ViewHolder)view.getTag();
          }  
      return view;  
        
    }  
	/** 
     * ViewHolder 
     */  
    private class ViewHolder {  
        public TextView name;  
    }  
}
