/*
 * A spinner adapter over a list of strings that draws each row as a platform text item at size 16,
 * with white text in the closed spinner and black text in the drop-down list.
 */
package com.quaralia.app.bjm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BJM_Spinner_Adapter extends ArrayAdapter<String> {

    private Context mContext;
    /**
     * The same list given to the superclass; both view methods read labels from it by position.
     */
    private List<String> mStringArray;

    public BJM_Spinner_Adapter(Context context, List<String> stringArray){
        super(context, android.R.layout.simple_spinner_item, stringArray);
        mContext = context;
        mStringArray = stringArray;
    }

    /**
     * Reuses convertView when one is given and inflates the platform drop-down item only
     * otherwise, then sets text1 from the list at position.
     */
    public View getDropDownView(int position, View convertView,ViewGroup parent){
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        label.setText(mStringArray.get(position));
        label.setTextSize(16);
        label.setTextColor(Color.BLACK);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycles rows the same way as the drop-down view, but uses the closed-spinner layout and
        // white text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        label.setText(mStringArray.get(position));
        label.setTextSize(16);
        label.setTextColor(Color.WHITE);
        return convertView;
    }
}
