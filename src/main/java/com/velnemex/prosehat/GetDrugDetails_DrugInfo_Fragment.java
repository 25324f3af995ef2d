/*
 * Shows the info tab for the drug cached under the cache_currentlyViewingDrug key. Every label and
 * value view is hidden first, and then each of the five fields that has non-empty text reveals its
 * label and value and receives the text. Unlike the main detail screen, the text is set as plain
 * text, with no HTML parsing and no filter for the literal "null" or very short values.
 */
package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.SharedPreference;

public class GetDrugDetails_DrugInfo_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.getdrugdetails_druginfo_fragment, parent, false);

        // The cast result is null when nothing is cached under the key; then every field below
        // stays hidden and the bare layout is returned.
        Drug theDrug = (Drug)SharedPreference.Get(getActivity(), getResources().getString(R.string.cache_currentlyViewingDrug), Drug.class);

        TextView txtIndications = (TextView) v.findViewById(R.id.drug_info_txtIndications);
        TextView txtPreparationCategory = (TextView) v.findViewById(R.id.drug_info_txtPreparationCategory);
        TextView txtPackaging = (TextView) v.findViewById(R.id.drug_info_txtPackaging);
        TextView txtComposition = (TextView) v.findViewById(R.id.drug_info_txtComposition);
        TextView txtContraIndications = (TextView) v.findViewById(R.id.drug_info_txtContraIndications);

        // Labels
        TextView lblIndications = (TextView) v.findViewById(R.id.meddetail_info_lblIndication);
        TextView lblPreparationCategory = (TextView) v.findViewById(R.id.meddetail_info_lblPreparationCategory);
        TextView lblPackaging = (TextView) v.findViewById(R.id.meddetail_info_lblPreparation);
        TextView lblComposition = (TextView) v.findViewById(R.id.meddetail_info_lblComposition);
        TextView lblContraIndications = (TextView) v.findViewById(R.id.meddetail_info_lblContraIndications);

        // Labels and values are listed in pairs so one loop can hide them all. Label ids here use
        // the meddetail_info_ prefix, while value ids use drug_info_.
        TextView[] allViews = new TextView[] {
                lblIndications, txtIndications, lblPreparationCategory, txtPreparationCategory, lblPackaging, txtPackaging, lblComposition, txtComposition, lblContraIndications, txtContraIndications
        };

        // Hiding everything first means a missing field leaves no empty label behind.
        for (TextView txt : allViews) {
            txt.setVisibility(View.GONE);
        }

        if (theDrug != null) {
            // Each pair is decided on its own: null or empty skips it, while any other text, even
            // the literal "null", is shown verbatim.
            if (theDrug.indications != null && !theDrug.indications.isEmpty()) {
                lblIndications.setVisibility(View.VISIBLE);
                txtIndications.setVisibility(View.VISIBLE);
                txtIndications.setText(theDrug.indications);
            }

            if (theDrug.contraIndications != null && !theDrug.contraIndications.isEmpty()) {
                lblContraIndications.setVisibility(View.VISIBLE);
                txtContraIndications.setVisibility(View.VISIBLE);
                txtContraIndications.setText(theDrug.contraIndications);
            }

            if (theDrug.drugPreparationCategory != null && !theDrug.drugPreparationCategory.isEmpty()) {
                lblPreparationCategory.setVisibility(View.VISIBLE);
                txtPreparationCategory.setVisibility(View.VISIBLE);
                txtPreparationCategory.setText(theDrug.drugPreparationCategory);
            }

            // The packaging value goes to drug_info_txtPackaging under the label with id
            // meddetail_info_lblPreparation.
            if (theDrug.packaging != null && !theDrug.packaging.isEmpty()) {
                lblPackaging.setVisibility(View.VISIBLE);
                txtPackaging.setVisibility(View.VISIBLE);
                txtPackaging.setText(theDrug.packaging);
            }

            if (theDrug.drugComposition != null && !theDrug.drugComposition.isEmpty()) {
                lblComposition.setVisibility(View.VISIBLE);
                txtComposition.setVisibility(View.VISIBLE);
                txtComposition.setText(theDrug.drugComposition);
            }
        }


        return v;
    }

}
