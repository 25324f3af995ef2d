/*
 * Shows the picture tab. It reads the drug cached under cache_currentlyViewingDrug and, when the
 * drug has an image URL, loads it with Glide into the picture view, using the default drug image
 * as the placeholder.
 */
package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.SharedPreference;

public class GetDrugDetails_DrugPicture_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.getdrugdetails_drugpicture_fragment, parent, false);

        Drug theDrug = (Drug)SharedPreference.Get(getActivity(), getResources().getString(R.string.cache_currentlyViewingDrug), Drug.class);

        // An empty URL passes this check and still goes to Glide. With no drug, or a null URL, the
        // layout's own image is left untouched.
        if (theDrug != null && theDrug.image != null) {
            ImageView imgPicture = (ImageView) v.findViewById(R.id.meddetail_picture);
            Glide.with(getActivity()).load(theDrug.image).placeholder(R.drawable.img_obat_default).into(imgPicture);
        }

        return v;
    }

}
