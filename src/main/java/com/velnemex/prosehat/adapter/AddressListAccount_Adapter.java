/*
 * Shows the account's saved addresses in a RecyclerView, with one header row at position 0
 * followed by one card per address, so each adapter position is one more than its list index. Each
 * card shows a static map image, the address fields and a default marker, and has a sliding panel
 * whose arrow icon follows the panel state. An edit container on each card expands and collapses
 * with a height animation. Its open state is stored in the model's isOpenContainerEdit, so a
 * rebind restores it. Setting the default and deleting go to the owning Address_Fragment, while
 * adding and editing open AddressNew_Activity with a "status_page" extra.
 */
package com.velnemex.prosehat.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velnemex.prosehat.AddressNew_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.fragment.Address_Fragment;
import com.velnemex.prosehat.model.Address_Model;

import java.util.ArrayList;

public class AddressListAccount_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns TYPE_HEADER for position 0 and TYPE_ITEM for every
     * other position, and onCreateViewHolder picks the layout from them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads that
     * list directly; list index i is shown at adapter position i + 1.
     */
    ArrayList<Address_Model> addresses = new ArrayList<>();
    Context context;
    /**
     * Receives the default-address and removal requests from the card buttons, identified by the
     * model id.
     */
    private Address_Fragment fragment;

    public AddressListAccount_Adapter(Context context, ArrayList<Address_Model> addresses, Address_Fragment fragment) {
        this.context = context;
        this.addresses = addresses;
        this.fragment = fragment;
    }

    /**
     * Views of one address card; slideListener keeps the listener added in the last bind so the
     * next bind on this recycled holder can remove it before adding a new one.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardView;
        RelativeLayout arrowBackground;
        ImageView arrowImage;
        ImageView mapImage;
        RelativeLayout editIcon;
        TextView titleText, nameText, phoneText, addressText, defaultText;
        SlidingUpPanelLayout slidingLayout;
        LinearLayout editContainer, closeContainer;
        Switch defaultSwitch;
        RelativeLayout editButton, deleteButton;
        SlidingUpPanelLayout.PanelSlideListener slideListener;

        ViewHolder(View itemView) {
            super(itemView);

            cardView = (RelativeLayout) itemView.findViewById(R.id.cv);
            arrowBackground = (RelativeLayout) itemView.findViewById(R.id.bg_arrow);
            arrowImage = (ImageView) itemView.findViewById(R.id.img_arrow);
            slidingLayout = (SlidingUpPanelLayout) itemView.findViewById(R.id.sliding_layout);
            mapImage = (ImageView) itemView.findViewById(R.id.img_map);
            editIcon = (RelativeLayout) itemView.findViewById(R.id.img_edit);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            phoneText = (TextView) itemView.findViewById(R.id.tvPhone);
            addressText = (TextView) itemView.findViewById(R.id.tvAddress);
            defaultText = (TextView) itemView.findViewById(R.id.tvDefault);
            editContainer = (LinearLayout) itemView.findViewById(R.id.container_edit);
            defaultSwitch = (Switch) itemView.findViewById(R.id.sw_dafault);
            deleteButton = (RelativeLayout) itemView.findViewById(R.id.btn_hapus);
            editButton = (RelativeLayout) itemView.findViewById(R.id.btn_edit);
            closeContainer = (LinearLayout) itemView.findViewById(R.id.container_close);

        }

    }

    /**
     * Views of the header row: the add button and an info layout that is shown only when there are
     * no addresses.
     */
    static class ViewHolderHeader extends RecyclerView.ViewHolder {
        Button addButton;
        LinearLayout infoLayout;

        ViewHolderHeader(View itemView) {
            super(itemView);

            addButton = (Button) itemView.findViewById(R.id.btn_add_address);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.layoutInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rv;

        // The view type comes from getItemViewType, so position 0 gets the add-address header
        // layout and all other positions get the address card layout.
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_address_account_list, parent, false);

            rv = new AddressListAccount_Adapter.ViewHolder(itemView);
        } else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_address_account_add, parent, false);

            rv = new AddressListAccount_Adapter.ViewHolderHeader(itemView);
        } else {
            // Any view type other than the two constants stops creation with a RuntimeException.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return rv;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header; an empty list gives a count of 1, which shows only the
        // header.
        return addresses.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {

            final ViewHolder itemHolder = (ViewHolder) holder;

            // A recycled holder still carries the listener from its previous bind, and removing it
            // first keeps a single listener per panel instead of one more per bind.
            if (itemHolder.slideListener != null) {
                itemHolder.slidingLayout.removePanelSlideListener(itemHolder.slideListener);
            }
            itemHolder.slideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    Log.i("TAG", "onPanelStateChanged " + newState);

                    // COLLAPSED shows the up arrow, and every other state shows the down arrow.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        ((ViewHolder) holder).arrowImage.setImageResource(R.drawable.icon_arrow_up_white);
                    } else {
                        ((ViewHolder) holder).arrowImage.setImageResource(R.drawable.icon_arrow_down_white);
                    }

                }
            };
            itemHolder.slidingLayout.addPanelSlideListener(itemHolder.slideListener);


            // Tapping the faded area outside the panel collapses the panel again.
            itemHolder.slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewHolder) holder).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });

            // An anchor point of 1.0f puts the anchor at the fully expanded position.
            itemHolder.slidingLayout.setAnchorPoint(1.0f);

            // Subtracting one skips the header; for example, adapter position 1 binds
            // addresses.get(0).
            final Address_Model model = addresses.get(position - 1);

            // Builds a Google static map request centred on the model's lat,lng at zoom 16 with a
            // 700x400 size, which Glide then loads into mapImage.
            String urlMap = "http://maps.google.com/maps/api/staticmap?center=" +
                    model.lat + "," + model.lng + "&zoom=16" +
                    "&size=" + 700 + "x" + 400 + "" +
                    "&sensor=true";

            Glide.with(context)
                    .load(urlMap)
                    .into(itemHolder.mapImage);

            itemHolder.titleText.setText(model.name);
            itemHolder.nameText.setText(model.receiver);
            itemHolder.phoneText.setText(model.phone);
            itemHolder.addressText.setText(model.address);

            // The default address shows its label, a different arrow background colour and a
            // checked switch. The else branch resets all three, which is needed because holders
            // are reused for other addresses.
            if (model.default_) {
                itemHolder.defaultText.setVisibility(View.VISIBLE);
                itemHolder.arrowBackground.setBackgroundColor(Color.parseColor("#8C2196F3"));
                itemHolder.defaultSwitch.setChecked(true);
            } else {
                itemHolder.defaultText.setVisibility(View.GONE);
                itemHolder.arrowBackground.setBackgroundColor(Color.parseColor("#8CB3B3B3"));
                itemHolder.defaultSwitch.setChecked(false);
            }

            itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Restores the edit container from the model flag, so the notifyDataSetChanged called
            // from expand or collapse redraws the row with the container in the state that was
            // just set.
            if (model.isOpenContainerEdit) {
                itemHolder.editContainer.setVisibility(View.VISIBLE);
            } else {
                itemHolder.editContainer.setVisibility(View.GONE);
            }
            // The edit icon and the close container both toggle the same edit container, and they
            // pass the list index, not the adapter position.
            addAction(itemHolder.editIcon, itemHolder.editContainer, position - 1);
            addAction(itemHolder.closeContainer, itemHolder.editContainer, position - 1);

            // This is a click listener rather than a checked-change listener, so the setChecked
            // calls above do not fire it; only a user tap sends the model id to the fragment.
            itemHolder.defaultSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.setDefaultAddress(model.id);
                }
            });

            itemHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the form in "update" mode with the whole model as a Serializable under
                    // "data_address", then collapses this card's edit container.
                    Intent intent = new Intent(context, AddressNew_Activity.class);
                    Bundle b = new Bundle();
                    b.putString("status_page", "update");
                    b.putSerializable("data_address", model);
                    intent.putExtras(b);
                    context.startActivity(intent);
                    collapse(((ViewHolder) holder).editContainer, position - 1);
                }
            });

            itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removal is passed to the fragment by id, and this adapter does not touch its
                    // own list here.
                    fragment.removeAddress(model.id);

                }
            });

        } else if (holder instanceof ViewHolderHeader) {

            ViewHolderHeader header = (ViewHolderHeader) holder;

            header.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add button opens the same form in "new" mode without any address data.
                    Intent intent = new Intent(context, AddressNew_Activity.class);
                    Bundle b = new Bundle();
                    b.putString("status_page", "new");
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });

            // getItemCount() is 1 only when the address list is empty, so the info layout appears
            // only then.
            if (getItemCount() == 1) {
                header.infoLayout.setVisibility(View.VISIBLE);
            } else {
                header.infoLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Toggles container on each click of icon, choosing by its current visibility: GONE expands it
     * and anything else collapses it; index is the list index whose isOpenContainerEdit gets
     * updated.
     */
    public void addAction(final View icon, final View container, final int index) {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (container.getVisibility() == View.GONE) {
                    expand(container, index);
                } else {
                    collapse(container, index);
                }

            }
        });
    }

    /**
     * Makes the view visible, measures its natural height and animates its height from 0 to that
     * value. It then marks the model open and calls notifyDataSetChanged, which rebinds every row;
     * the rebind keeps this container VISIBLE because of the flag.
     */
    private void expand(final View v, final int index) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the view report the height its content asks for, whatever height
        // its layout params hold, such as the 0 left behind by an earlier collapse.
        v.measure(widthSpec, heightSpec);
        int targetHeight = v.getMeasuredHeight();
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), targetHeight);
        ValueAnimator mAnimator = slideAnimator(0, targetHeight, v);
        mAnimator.start();

        addresses.get(index).isOpenContainerEdit = true;
        notifyDataSetChanged();
    }

    /**
     * Animates from the current on-screen height down to 0. The view is hidden, the flag cleared
     * and the list refreshed only in onAnimationEnd, so the rows are not rebound while the
     * animation runs.
     */
    private void collapse(final View v, final int index) {
        int initialHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(initialHeight, 0, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                v.setVisibility(View.GONE);
                addresses.get(index).isOpenContainerEdit = false;
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Returns an animator that has not been started; callers start it. Each frame writes the
     * animated int into v's layout height and sets the params again so the parent lays v out anew.
     * The last frame leaves the height at end, which is why expand measures again instead of
     * reusing the old height.
     */
    private ValueAnimator slideAnimator(int start, int end, final View v) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }
}
