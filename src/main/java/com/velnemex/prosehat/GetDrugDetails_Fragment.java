/*
 * Builds the main drug detail screen from the drug cached under cache_currentlyViewingDrug. It
 * fills a header with image, name, maker, prices, discount badge and buy button, then the
 * HTML-rendered info sections, then sends analytics events. When nothing is cached it requests a
 * back press instead. The ask and buy click handlers read the theDrug field captured at creation,
 * and buying is handed to the host FindDrugs_Activity through openDialog. onStop clears the cache
 * entry, and the tab listener keeps viewPager in step with the tabs.
 */
package com.velnemex.prosehat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;

public class GetDrugDetails_Fragment extends Fragment implements TabLayout.OnTabSelectedListener {

    /**
     * Pager that onTabSelected moves; the tab listener depends on it being set before any tab is
     * selected.
     */
    ViewPager viewPager;

    /**
     * Drug loaded in onCreateView and kept as a field so the click listeners created there can
     * read it later, including any description prefix added for prescribed drugs.
     */
    private Drug theDrug;

    @Override
    public void onStop() {
        // Clears the entry under the same key that this screen and the info and picture fragments
        // read, before the superclass stop. A later onCreateView that finds nothing backs out of
        // the screen.
        SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_currentlyViewingDrug));
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.getdrugdetails_fragment, parent, false);

        theDrug = (Drug)SharedPreference.Get(getActivity(), getResources().getString(R.string.cache_currentlyViewingDrug), Drug.class);

        // The inflated, unfilled view is still returned at the end, so a view is handed back even
        // when the back press is requested.
        if (theDrug == null) {
            // no drug cached: leave this screen
            getActivity().onBackPressed();
        }
        else {
            // Decides the image branch and whether the prescription notice is prepended to the
            // description.
            boolean prescribedMedicine = theDrug.isPrescribedDrug();

            TextView txtRegularPrice = (TextView) v.findViewById(R.id.drug_txtRegularPrice);
            TextView txtPrice = (TextView) v.findViewById(R.id.drug_txtPrice);
            TextView tvDiscount = (TextView) v.findViewById(R.id.tvDiscount);
            // The badge starts hidden and is shown only in the sale-price branch.
            tvDiscount.setVisibility(View.GONE);
            ImageView ivPicture = (ImageView) v.findViewById(R.id.ivPicture);
            Button btnAddCart = (Button) v.findViewById(R.id.drug_btnAddCart);
            Button btnDrugAsk = (Button) v.findViewById(R.id.drug_btnTanyaProduk);
            Button btnBeli = (Button) v.findViewById(R.id.btnBeli);

            // Starts the ask screen with the drug's name and sku as extras, then logs
            // CATALOG_PRODUCT_ASK with the same two values. Both read the field, so they reflect
            // the drug loaded at creation.
            btnDrugAsk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), TanyaProSehat_Activity.class);
                    i.putExtra("name", theDrug.name);
                    i.putExtra("sku", theDrug.sku);
                    getActivity().startActivity(i);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("sku", theDrug.sku);
                    params.put("name", theDrug.name);
                    Utilities.track("CATALOG_PRODUCT_ASK", params);
                }
            });

            // Prescribed drugs get the fixed prescription icon with padding and full saturation,
            // and never load the remote image.
            if (prescribedMedicine) {
                ivPicture.setImageResource(R.drawable.icon_obat_resep);
                ivPicture.setPadding(30, 30, 15, 15);
                Utilities.setImageViewSaturationAndAlpha(ivPicture, 1, 1);

                // Without this, concatenating a null description would append the text "null"
                // after the notice.
                if (theDrug.description == null)
                    theDrug.description = "";

                // The prefixed notice is an HTML paragraph longer than two characters, so the
                // description section further down is always shown for prescribed drugs.
                theDrug.description = "<p><i>Pembelian obat ini harus menyertakan resep</i></p>" + theDrug.description;
            }
            else {
                // The placeholder is dimmed to saturation 0 and alpha 0.3 until a real image URL
                // is available.
                ivPicture.setImageResource(R.drawable.img_obat_default); //default image
                ivPicture.setPadding(0, 0, 0, 0);
                Utilities.setImageViewSaturationAndAlpha(ivPicture, 0, 0.3f);

                // With a non-empty image URL, Picasso loads it over the placeholder and full
                // saturation and alpha are restored. A null or empty URL keeps the dimmed default.
                if ((theDrug.image != null) && (!theDrug.image.isEmpty())) {
                    Picasso.with(getActivity()).load(theDrug.image).placeholder(R.drawable.img_obat_default).into(ivPicture);
                    Utilities.setImageViewSaturationAndAlpha(ivPicture, 1, 1);
                }
            }

            // Prices select three cases: regular and sale both above zero, regular only, or
            // regular at or below zero. For example, regular 10000 and sale 8000 shows 10000
            // struck through and 8000 as the price, each formatted by Utilities.formatNumber after
            // "Rp ".
            float regularPrice = theDrug.regularPrice;
            float salePrice = theDrug.salePrice;

            if (regularPrice > 0) {
                if (salePrice > 0) {
                    // has sale price
                    int discountPercent = (int) Math.ceil(100 * (1 - (salePrice / regularPrice)));

                    tvDiscount.setVisibility(View.VISIBLE);
                    // The badge text is the drug's discount field as given, prefixed with a minus
                    // sign and drawn at 70% opacity.
                    tvDiscount.setText("-" + theDrug.discount);
                    tvDiscount.setAlpha(0.7f);

                    // regular price
                    txtRegularPrice.setVisibility(View.VISIBLE);
                    txtRegularPrice.setText("Rp " + Utilities.formatNumber(regularPrice));
                    // ORs the strike-through flag into the existing paint flags instead of
                    // replacing them.
                    txtRegularPrice.setPaintFlags(txtRegularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // actual price
                    txtPrice.setVisibility(View.VISIBLE);
                    txtPrice.setText("Rp " + Utilities.formatNumber(salePrice));

                }
                else {
                    // normal price
                    txtRegularPrice.setVisibility(View.GONE);

                    // A zero or negative sale price counts as no sale, so the regular price goes
                    // into the main price view.
                    txtPrice.setVisibility(View.VISIBLE);
                    txtPrice.setText("Rp " + Utilities.formatNumber(regularPrice));
                }
                // The add-cart button ends up hidden here and in the else branch below, so
                // purchasing goes through btnBeli.
                btnAddCart.setVisibility(View.GONE); // disable
                btnAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDialog(theDrug);
                    }
                });
            } else {
                btnAddCart.setVisibility(View.GONE);
                txtRegularPrice.setVisibility(View.GONE);
                txtPrice.setVisibility(View.GONE);
            }

            try {
                // Out-of-stock is checked before price, so an "N" flag greys the button and gives
                // it a no-op listener even when the price is positive. Any other value, including
                // null, falls through to the price check.
                if (theDrug.isStock != null && theDrug.isStock.equals("N")) {
                    btnBeli.setText("STOK KOSONG");
                    btnBeli.setBackgroundColor(Color.parseColor("#c6c6c6"));
                    btnBeli.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // no action
                        }
                    });
                } else if (regularPrice > 0) {
                    // In stock with a positive regular price, the buy button opens the host
                    // activity's purchase dialog.
                    btnBeli.setText("BELI");
                    btnBeli.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDialog(theDrug);
                        }
                    });
                } else {
                    // With no positive price and no out-of-stock flag, the buy button is removed
                    // from the layout.
                    btnBeli.setVisibility(View.GONE);
                }
            } catch (Throwable t) {
                //currently do nothing
            }


            // The header packaging line shows the raw text, while the info section below renders
            // packaging as HTML in its own view.
            TextView txtPackaging = (TextView) v.findViewById(R.id.drug_txtPackaging);
            if (theDrug.packaging != null && !theDrug.packaging.isEmpty()) {
                txtPackaging.setText(theDrug.packaging);
                txtPackaging.setVisibility(View.VISIBLE);
            } else {
                txtPackaging.setVisibility(View.GONE);
            }
            TextView txtSupplier = (TextView) v.findViewById(R.id.drug_txtSupplier);

            TextView tvName = (TextView) v.findViewById(R.id.tvName);

            txtSupplier.setText(theDrug.maker);
            tvName.setText(theDrug.name);

            // Looked up by the same id as txtSupplier, so this is the same view. Hiding it below
            // also hides the maker just set, and it reappears only through the maker check further
            // down.
            TextView txtSupplier2 = (TextView) v.findViewById(R.id.drug_txtSupplier);

            TextView txtDescription = (TextView) v.findViewById(R.id.drug_info_txtDescription);
            TextView txtIndications = (TextView) v.findViewById(R.id.drug_info_txtIndications);
            TextView txtPreparationCategory = (TextView) v.findViewById(R.id.drug_info_txtPreparationCategory);
            TextView txtInfoPackaging = (TextView) v.findViewById(R.id.drug_info_txtPackaging);
            TextView txtComposition = (TextView) v.findViewById(R.id.drug_info_txtComposition);
            TextView txtContraIndications = (TextView) v.findViewById(R.id.drug_info_txtContraIndications);

            // Labels
            TextView lblIndications = (TextView) v.findViewById(R.id.drug_info_lblIndications);
            TextView lblPreparationCategory = (TextView) v.findViewById(R.id.drug_info_lblPreparationCategory);
            TextView lblPackaging = (TextView) v.findViewById(R.id.drug_info_lblPackaging);
            TextView lblComposition = (TextView) v.findViewById(R.id.drug_info_lblComposition);
            TextView lblContraIndications = (TextView) v.findViewById(R.id.drug_info_lblContraIndications);

            // The supplier and every info label and value pair start hidden; the checks below
            // reveal only what has usable content.
            TextView[] allViews = new TextView[] {
                    txtSupplier2, txtDescription, lblIndications, txtIndications, lblPreparationCategory, txtPreparationCategory, lblPackaging, txtInfoPackaging, lblComposition, txtComposition, lblContraIndications, txtContraIndications
            };

            for (TextView txt : allViews) {
                txt.setVisibility(View.GONE);
            }

            // Fields are checked for null and compared against the literal string "null". Any
            // exception is caught below; later sections and the analytics are then skipped, while
            // sections already shown stay visible.
            try {
                if (theDrug != null) {

                    // Each section needs text that is non-null, not the literal "null", and longer
                    // than two characters, so "ab" or "-" stays hidden. Text is parsed as HTML,
                    // and only the description gets LinkMovementMethod so its links respond to
                    // taps.
                    if (theDrug.description != null && !theDrug.description.equals("null") && !theDrug.description.isEmpty() && theDrug.description.length()>2) {
                        txtDescription.setVisibility(View.VISIBLE);
                        txtDescription.setText(Html.fromHtml(theDrug.description));
                        txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    if (theDrug.indications != null && !theDrug.indications.equals("null") && !theDrug.indications.isEmpty() && theDrug.indications.length()>2) {
                        lblIndications.setVisibility(View.VISIBLE);
                        txtIndications.setVisibility(View.VISIBLE);
                        txtIndications.setText(Html.fromHtml(theDrug.indications));
                    }

                    if (theDrug.contraIndications != null && !theDrug.contraIndications.equals("null") && !theDrug.contraIndications.isEmpty() && theDrug.contraIndications.length()>2) {
                        lblContraIndications.setVisibility(View.VISIBLE);
                        txtContraIndications.setVisibility(View.VISIBLE);
                        txtContraIndications.setText(Html.fromHtml(theDrug.contraIndications));
                    }

                    if (theDrug.drugPreparationCategory != null && !theDrug.drugPreparationCategory.equals("null") && !theDrug.drugPreparationCategory.isEmpty() && theDrug.drugPreparationCategory.length()>2) {
                        lblPreparationCategory.setVisibility(View.VISIBLE);
                        txtPreparationCategory.setVisibility(View.VISIBLE);
                        txtPreparationCategory.setText(Html.fromHtml(theDrug.drugPreparationCategory));
                    }

                    if (theDrug.packaging != null && !theDrug.packaging.equals("null") && !theDrug.packaging.isEmpty() && theDrug.packaging.length()>2) {
                        lblPackaging.setVisibility(View.VISIBLE);
                        txtInfoPackaging.setVisibility(View.VISIBLE);
                        txtInfoPackaging.setText(Html.fromHtml(theDrug.packaging));
                    }

                    if (theDrug.drugComposition != null && !theDrug.drugComposition.equals("null") && !theDrug.drugComposition.isEmpty() && theDrug.drugComposition.length()>2) {
                        lblComposition.setVisibility(View.VISIBLE);
                        txtComposition.setVisibility(View.VISIBLE);
                        txtComposition.setText(Html.fromHtml(theDrug.drugComposition));
                    }
                }

                // Only null and the literal "null" keep the supplier hidden; an empty maker still
                // makes the view visible.
                if (theDrug.maker != null && !theDrug.maker.equals("null")) {
                    txtSupplier2.setVisibility(View.VISIBLE);
                }

                // Screen-view analytics fire only when both name and sku hold real values. Answers
                // gets a content view keyed by sku, and the Facebook app events logger gets
                // fb_mobile_content_view with the same id, name and type.
                if(theDrug.name != null && !theDrug.name.equals("null") && theDrug.sku != null && !theDrug.sku.equals("null")) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentType("Screen")
                                    .putContentName("Drug Details: " + theDrug.name)
                                    .putContentId(theDrug.sku)
                    );

                    Bundle drugDetailsBundle = new Bundle();
                    drugDetailsBundle.putString("Content Id", theDrug.sku);
                    drugDetailsBundle.putString("Content Name","Drug Details: " + theDrug.name);
                    drugDetailsBundle.putString("Content Type", "Screen");
                    AppEventsLogger.newLogger(getContext()).logEvent("fb_mobile_content_view"
                            ,drugDetailsBundle);
                }

                // This second Answers event uses the generic "Product" name with name and sku as
                // custom attributes, and the app's own CATALOG_PRODUCT tracking then gets the same
                // pair.
                if(theDrug.name != null && !theDrug.name.equals("null") && theDrug.sku != null && !theDrug.sku.equals("null")) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentType("Screen")
                                    .putContentName("Product")
                                    .putCustomAttribute("Product Name", theDrug.name)
                                    .putCustomAttribute("Product SKU", theDrug.sku)
                    );

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("name", theDrug.name);
                    params.put("sku", theDrug.sku);
                    Utilities.track("CATALOG_PRODUCT", params);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return v;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Pager pages match tab positions one to one.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The purchase dialog belongs to the host, so this cast requires the fragment to be hosted by
     * FindDrugs_Activity and throws ClassCastException otherwise.
     */
    public void openDialog(Drug theDrug) {
        ((FindDrugs_Activity)getActivity()).openDialog(theDrug);
    }

}
