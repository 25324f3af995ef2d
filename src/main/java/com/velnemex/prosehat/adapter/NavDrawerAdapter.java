/*
 * Supplies navigation drawer rows that pair each title with an icon chosen by position, inflating
 * component_nav_draweritem when no view is recycled. Position 9 is handled apart: it gets no icon
 * and is shown only when user data is stored in preferences.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.SharedPreference;

/**
 * Adapter for navigation drawer item
 */
public class NavDrawerAdapter extends BaseAdapter {

    Context context;
    String[] titles;

    /**
     * Indexed by row position, so titles[i] gets menuIconIds[i]; the seven icons cover positions 0
     * to 6.
     */
    int[] menuIconIds = {
    		R.drawable.menu_icon_lokasi,
    		R.drawable.menu_icon_pesanan,
    		R.drawable.menu_icon_feedback,
    		R.drawable.icon_menu_user,
			R.drawable.icon_menu_wallet,
			R.drawable.icon_info_656565,
			R.drawable.ic_logout,
    };

    public NavDrawerAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.component_nav_draweritem, null);

        TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

        try {
            tvItem.setText(titles[position]);
            // Position 9 clears its icon and hides itself when SharedPreference has no User stored
            // under the user_data key.
            if (position == 9) {
                ivIcon.setImageDrawable(null);
                if (SharedPreference.Get(context, context.getString(R.string.user_data), User.class) == null)
                	convertView.setVisibility(View.GONE);
                else 
                	convertView.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set again here because a recycled view may have been hidden at
                // position 9.
                convertView.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(menuIconIds[position]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Only swaps the array; it does not notify the list of the change.
     */
    public void setArrayItem(String[] titles) {
        this.titles = titles;
    }
}
