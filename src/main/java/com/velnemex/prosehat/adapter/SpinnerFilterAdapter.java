/*
 * Supplies the fixed labels of the arr_filter string array to a spinner, using one layout for the
 * selected item and another for each dropdown entry. The array is read once in the constructor and
 * never changes, so observer registration is ignored and each index maps directly to one label.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.velnemex.prosehat.R;

public class SpinnerFilterAdapter implements SpinnerAdapter {
	Context context;
	String [] filterItems;
	
	public SpinnerFilterAdapter (Context context){
		this.context = context;
		// Count, items and both view methods all index into this array.
		filterItems = this.context.getResources().getStringArray(R.array.arr_filter);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.dropdown_filter_item, null);
        }
 
        TextView tvThreadStatus = (TextView) convertView.findViewById(R.id.tvItem);
        // A reused convertView keeps its old text, so the label is set again for the requested
        // position.
        tvThreadStatus.setText(filterItems[position]);
 
        return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {	
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return filterItems.length;
	}

	@Override
	public String getItem(int position) {
		return filterItems[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, and hasStableIds is false, so items are told apart by position.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds the collapsed spinner view that shows the chosen label, with a different layout
		// from the dropdown rows.
		if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.component_selectedfilteritem, null);
        }
 
        TextView tvThreadStatus = (TextView) convertView.findViewById(R.id.tvItem);
        tvThreadStatus.setText(filterItems[position]);
 
        return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// There is a single view type, so any recycled view fits any position.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
