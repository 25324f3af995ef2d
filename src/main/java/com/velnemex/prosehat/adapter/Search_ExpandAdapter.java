/*
 * Backs an expandable search list whose groups each hold selectable child entries. It keeps a
 * shown list (list_data) over a master list (originalList) that start with the same Search_Model
 * objects. filterData rebuilds list_data from originalList for a query, and every getter and view
 * method reads list_data by position. Any group whose parent text contains "lainnya" in any case
 * gets one extra trailing row where the user can type and save a new entry, which is added to both
 * lists so it survives later filtering. Tapping an ordinary row flips its selected flag and
 * redraws.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.SearchPopUpActivity;
import com.velnemex.prosehat.model.Search_Model;

import java.util.ArrayList;

public class Search_ExpandAdapter extends BaseExpandableListAdapter {
	private Context _context;
    /**
     * list_data is what the list shows and is replaced on each filterData; originalList is the
     * full set. Both start as separate lists holding the same group objects, so children added to
     * a group while unfiltered appear in both.
     */
    private ArrayList<Search_Model> list_data, originalList;
    /**
     * keyword_search holds the last lowercased query and pre-fills the add-entry box.
     */
    private String LAINNYA = "lainnya", keyword_search = "";
    /**
     * Shared by all groups: true while the add-entry box is open, so a rebind of the extra row
     * keeps it open.
     */
    private boolean et_open = false;
 
    public Search_ExpandAdapter(Context context, ArrayList<Search_Model> listDataChild) {
        this._context = context;
        this.list_data = new ArrayList<>();
        this.list_data.addAll(listDataChild);
        this.originalList = new ArrayList<>();
        this.originalList.addAll(listDataChild);
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosititon) {
        return true;
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public int getGroupCount() {
    	return list_data.size();
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
    	// Example: a group named "Lainnya" with 3 children reports 4 rows, and row 3 is the
    	// add-entry row.
    	if(list_data.get(groupPosition).parent.toLowerCase().contains(LAINNYA))
    		return list_data.get(groupPosition).child.size() + 1;
    	else
    		return list_data.get(groupPosition).child.size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return list_data.get(groupPosition).parent;
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
    	if(list_data.get(groupPosition).parent.toLowerCase().contains(LAINNYA)){
    		// A position past the last real child is the add-entry row, which has no name, so
    		// Boolean false is returned as the child object.
    		if((childPosititon + 1) > list_data.get(groupPosition).child.size())
    			return false;
    		else
    			return list_data.get(groupPosition).child.get(childPosititon).name.toString();
    	}
    	else
    		return list_data.get(groupPosition).child.get(childPosititon).name.toString();
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    /**
     * Reads a child's selected flag, treating the add-entry row as not selected.
     */
    public boolean getChildSelected(int groupPosition, int childPosititon) {
    	if(list_data.get(groupPosition).parent.toLowerCase().contains(LAINNYA)){
    		if((childPosititon + 1) > list_data.get(groupPosition).child.size())
    			return false;
    		else
    			return list_data.get(groupPosition).child.get(childPosititon).selected;
    	}
    	else
    		return list_data.get(groupPosition).child.get(childPosititon).selected;
    }
 
    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever filterData rebuilds list_data.
        return false;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_search_header, null);
        }
 
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.tvName);
        lblListHeader.setText(headerTitle);
 
        return convertView;
    }
 
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {  
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_search_list, null);
        }
        
        final RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.container_),
				container_add = (RelativeLayout) convertView.findViewById(R.id.container_add),
				container_btn_add = (RelativeLayout) convertView.findViewById(R.id.container_btn_add);
        
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        ImageView imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
        final EditText et_add = (EditText) convertView.findViewById(R.id.et_add);
        Button btn_add = (Button) convertView.findViewById(R.id.btn_add), btn_save = (Button) convertView.findViewById(R.id.btn_save);
        
        if(list_data.get(groupPosition).parent.toLowerCase().contains(LAINNYA)){
        	// the extra last row of a "lainnya" group holds the add-entry controls
        	if((childPosition + 1) > list_data.get(groupPosition).child.size()){
        		// Reapplies the open state on rebind, such as after notifyDataSetChanged, and
        		// refills the box with the current query as a suggested entry.
        		if(et_open) {
        			container_add.setVisibility(View.VISIBLE);
        			container_btn_add.setVisibility(View.GONE);
        			container.setVisibility(View.GONE);
        			et_add.requestFocus();
        			et_add.setText(keyword_search);
        		}
        		else {
        			container_add.setVisibility(View.GONE);
        			container_btn_add.setVisibility(View.VISIBLE);
        			container.setVisibility(View.GONE);
        		}
        		
        		// Opens the box in place and records it in et_open so later rebinds keep it open.
        		btn_add.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				container_add.setVisibility(View.VISIBLE);
            			container_btn_add.setVisibility(View.GONE);
            			container.setVisibility(View.GONE);
            			et_add.requestFocus();
            			et_add.setText(keyword_search);
            			et_open = true;
        			}
        		});
        		
        		btn_save.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				// Empty input is refused with a toast instead of adding a blank entry.
        				if(et_add.getText().toString().length() > 0){
        					container_add.setVisibility(View.GONE);
        					container_btn_add.setVisibility(View.VISIBLE);
        	    			container.setVisibility(View.GONE);
        	    			// New entries are stored with a ": " prefix and start selected; rows
        	    			// in these groups strip colons when shown, so the prefix is not
        	    			// visible.
        	    			Search_Model.Search_Model_Child added = new Search_Model.Search_Model_Child(": " + et_add.getText().toString(), true);
        	    			list_data.get(groupPosition).child.add(added);
        	    			// While filtered, list_data holds a copied group, so the entry must
        	    			// also reach originalList to survive the next filterData.
        	    			addToOriginal(list_data.get(groupPosition), added);
        	    			et_add.setText("");
        	    			
        	    			// After the redraw the keyboard is hidden through the host activity,
        	    			// so the context given to the constructor must be a
        	    			// SearchPopUpActivity.
        	    			notifyDataSetChanged();
        	    			((SearchPopUpActivity)_context).keyboardDown();
        	    			et_open = false;
        				} else {
        					Toast.makeText(_context, "Masukkan data", Toast.LENGTH_SHORT).show();
        				}
        			}
        		});
        	} else {
        		container_btn_add.setVisibility(View.GONE);
    			container_add.setVisibility(View.GONE);
    			container.setVisibility(View.VISIBLE);
    			final Search_Model.Search_Model_Child data = list_data.get(groupPosition).child.get(childPosition);
    			// replace removes every colon in the name, which hides the ": " prefix added to
    			// user entries.
    			tvName.setText(data.name.replace(":", ""));
    			// The child is looked up again at click time by the captured positions, its
    			// selected flag is flipped, and the redraw updates the check icon.
    			container.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					if(list_data.get(groupPosition).child.get(childPosition).selected)
    						list_data.get(groupPosition).child.get(childPosition).selected = false;
    					else
    						list_data.get(groupPosition).child.get(childPosition).selected = true;
    					
    					notifyDataSetChanged();
    				}
    			});
    			// The icon is set on both branches because convertView may come from another row.
    			if(data.selected)
    				imgCheck.setImageResource(R.drawable.icon_check);
    			else
    				imgCheck.setImageResource(R.drawable.icon_uncheck);
        	}
        } else {
        	container_btn_add.setVisibility(View.GONE);
			container_add.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			final Search_Model.Search_Model_Child data = list_data.get(groupPosition).child.get(childPosition);
			// Names in groups without "lainnya" are shown unchanged.
			tvName.setText(data.name);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(list_data.get(groupPosition).child.get(childPosition).selected)
						list_data.get(groupPosition).child.get(childPosition).selected = false;
					else
						list_data.get(groupPosition).child.get(childPosition).selected = true;
					
					notifyDataSetChanged();
				}
			});
			if(data.selected)
				imgCheck.setImageResource(R.drawable.icon_check);
			else
				imgCheck.setImageResource(R.drawable.icon_uncheck);
        }
        
        return convertView;
    }
    
    /**
     * Returns at once when the group is already in originalList, as in the unfiltered case, where
     * the child just added to it is already present. Otherwise the child goes to the first group
     * with the same parent text; failing that, to the first group containing "lainnya"; failing
     * that, the group itself is appended. Example: saving under the empty "Lainnya" placeholder
     * from filterData adds the entry to an existing "Lainnya" group, else to the first "lainnya"
     * group.
     */
    private void addToOriginal(Search_Model group, Search_Model.Search_Model_Child child) {
        if (originalList.contains(group)) return;
        Search_Model fallback = null;
        for (Search_Model model : originalList) {
            if (model.parent.equals(group.parent)) {
                model.child.add(child);
                return;
            }
            if (fallback == null && model.parent.toLowerCase().contains(LAINNYA)) fallback = model;
        }
        if (fallback != null) fallback.child.add(child);
        else originalList.add(group);
    }

    /**
     * Matching is a case-insensitive substring test on child names. Groups with no match are
     * dropped, and kept groups are new Search_Model objects whose lists hold the original child
     * objects, so toggling selection while filtered also changes originalList.
     */
    public void filterData(String query) {
        query = query.toLowerCase();
        list_data.clear();
        keyword_search = query;

        // An empty query restores every group.
        if (query.length() < 1) {
        	list_data.addAll(originalList);
        } else {
            for (int i = 0; i < originalList.size(); i++) {
            	Search_Model model = originalList.get(i);
            	ArrayList<Search_Model.Search_Model_Child> model_child = model.child;
                ArrayList<Search_Model.Search_Model_Child> nList = new ArrayList<Search_Model.Search_Model_Child>();

                for (Search_Model.Search_Model_Child child : model_child) {
                    if (child.name.toLowerCase().contains(query)) {
                    	nList.add(child);
                    }
                }
                if (nList.size() > 0) {
                	Search_Model nModel = new Search_Model(model.parent, nList);
                	list_data.add(nModel);
                }
            }
            
            // When nothing matches, an empty "Lainnya" group is added so its add-entry row still
            // appears. For example, a query that matches no child yields one group with one row:
            // the add box, pre-filled with the query.
            if(list_data.size() < 1){
            	ArrayList<Search_Model.Search_Model_Child> nList_ = new ArrayList<Search_Model.Search_Model_Child>();
            	list_data.add(new Search_Model("Lainnya", nList_));
            }
        }
        notifyDataSetChanged();
    }
}
