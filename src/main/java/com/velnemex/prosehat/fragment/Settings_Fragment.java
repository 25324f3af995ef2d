/*
 * Account settings screen with a collapsible password-change panel, a save button and a logout
 * button. After onCreateView inflates the layout and keeps the host activity, onViewCreated binds
 * the input fields and arrow, then wires the click listeners. Saving validates the three password
 * fields and sends a GraphQL password-update mutation. Logout calls a REST endpoint, then clears
 * many stored preference entries and finishes the host activity. The progressDialog field is
 * shared by both network flows. The panel opens and closes by animating its layout height through
 * slideAnimator.
 */
package com.velnemex.prosehat.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.MyAccount_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.UpdateUserPasswordMutation;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import javax.annotation.Nonnull;

public class Settings_Fragment extends Fragment {

    /**
     * Shared by changePassword, changePasswordOld and logout; the REST flows check it for null or
     * showing so repeated taps do not start a second request while one dialog is up.
     */
    private ProgressDialog progressDialog;
    /**
     * The only assignment in this class clears it when logout succeeds.
     */
    private User user;

    private EditText edtOldPassword, edtNewPassword, edtNewPasswordConfirmation ;
    private ImageView arrow;
    LinearLayout passwordContainer;
    RelativeLayout changePassButton;
    /**
     * Host activity captured in onCreateView; the GraphQL callbacks use it to post UI work to the
     * main thread and as the toast context.
     */
    private MyAccount_Activity act;

    // Empty constructor required for fragment subclasses
    public Settings_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_pengaturan, container, false);

        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        act = (MyAccount_Activity) getActivity();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setContent must run first because setNavigation calls arrow.setImageResource; with the
        // order reversed, arrow would still be null.
        setContent(view);
        setNavigation(view);
    }

    private void setContent(View view) {

        edtOldPassword   = (EditText) view.findViewById(R.id.et_password);
        edtNewPassword   = (EditText) view.findViewById(R.id.et_new_password);
        edtNewPasswordConfirmation = (EditText) view.findViewById(R.id.et_conf_password);
        arrow = (ImageView) view.findViewById(R.id.arrow);
    }

    private void setNavigation(View view) {
        passwordContainer = (LinearLayout) view.findViewById(R.id.container_pass);
        changePassButton = (RelativeLayout) view.findViewById(R.id.btn_change_pass);
        // The panel always starts hidden with a down arrow, which matches the GONE check that
        // addAction uses to choose between expanding and collapsing.
        passwordContainer.setVisibility(View.GONE);
        arrow.setImageResource(R.drawable.icon_arrow_down_);
        addAction(changePassButton,passwordContainer);
        view.findViewById(R.id.btn_simpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cek_data();
            }
        });
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * The old password is checked on its own, so its error can appear together with one
     * new-password error. The new-password checks form a chain, so only the first failing rule is
     * shown. For example, a new password of "abc" gets the length error, and the confirmation is
     * never compared. The tracking event is logged right after the request is enqueued, whatever
     * the server later answers.
     */
    private void cek_data() {
        String oldPassword = edtOldPassword.getText().toString();
        String newPassword = edtNewPassword.getText().toString();
        String confirmPassword = edtNewPasswordConfirmation.getText().toString();

        // Set by any failed rule; a single failure is enough to stop the request.
        boolean cancel = false;

        if (TextUtils.isEmpty(oldPassword)) {
            edtOldPassword.setError(getResources().getString(R.string.masukan_pass_lama));
            cancel = true;
        }


        if (TextUtils.isEmpty(newPassword)) {
            edtNewPassword.setError(getResources().getString(R.string.masukan_pass_baru));
            cancel = true;
        } else if (newPassword.length() < 6) {
            edtNewPassword.setError(getResources().getString(R.string.pass_length));
            cancel = true;
        } else if (!newPassword.equals(confirmPassword)) {
            edtNewPasswordConfirmation.setError(getResources().getString(R.string.pass_tidak_sama));
            cancel = true;
        }


        if (!cancel) {
            changePassword(oldPassword,newPassword,confirmPassword);
            Utilities.track("EDIT_PROFILE_CHANGE_PASSWORD", null);
        }
    }



    /**
     * Any Throwable from creating or showing the dialog is swallowed, so the request still goes
     * out without a dialog.
     */
    private void showProgressDialog(){
        try{
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }catch(Throwable e){
        }
    }

    /**
     * Skips the call when no dialog was ever created, and swallows dismissal errors.
     */
    private void dismissProgressDialog(){
        try{
            if(progressDialog != null) progressDialog.dismiss();
        }catch(Throwable e){
        }
    }


    /**
     * Builds the mutation from the three field values and enqueues it. The Apollo callbacks are
     * not assumed to run on the main thread, so every toast and finish call is posted through
     * act.runOnUiThread. onResponse dismisses the dialog before posting; onFailure dismisses it
     * inside the posted runnable.
     */
    private void changePassword(String old_password, String new_password, String new_password_confirmation) {
        showProgressDialog();

        MyGraphql.getMyGraphql().
                mutate(UpdateUserPasswordMutation.builder().old_password(old_password).new_password(new_password).new_password_confirmation(new_password_confirmation).build()).
                enqueue(new ApolloCall.Callback<UpdateUserPasswordMutation.Data>() {
                    @Override public void onResponse(@Nonnull final Response<UpdateUserPasswordMutation.Data> response) {
                        dismissProgressDialog();
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only the first GraphQL error is read. If its http_code is in
                                    // 400–499 the server message is shown, otherwise a generic
                                    // server-error text. For example, 422 shows the server's
                                    // message and 500 shows the generic text. A missing or
                                    // non-numeric attribute throws, and the catch shows the
                                    // generic text.
                                    if(response.hasErrors()){
                                        String errorMessage = response.errors().get(0).message();
                                        int responseCode = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                        // The parsed value is discarded, so this line only affects
                                        // behaviour when "code" is absent or not numeric, which
                                        // sends control to the catch.
                                        Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                        if( responseCode >=400 && responseCode < 500)
                                            Utilities.toast(act, errorMessage);
                                        else
                                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                    }else{
                                            Utilities.toast(act,getResources().getString(R.string.berhasil_ganti_pass));
                                            // On success the whole host activity closes, not just
                                            // this fragment.
                                            getActivity().finish();
                                    }
                                } catch (Throwable e) {
                                    Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                }
                            }
                        });
                    }

                    // Transport or parse failures get the connection-error text instead of any
                    // server message.
                    @Override public void onFailure(@Nonnull ApolloException e) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Utilities.toast(act,getResources().getString(R.string.error_connection));
                            }
                        });
                    }
                });
    }

    /**
     * REST variant of the password change. It runs only when online and no dialog is showing, then
     * parses the JSON body into a map. Status "error" shows the server message, and "ok" shows
     * success and finishes the activity. Any other status dismisses the dialog silently. A null
     * body or missing status throws inside the try, which is logged to Crashlytics and shown as a
     * server error.
     */
    private void changePasswordOld(String oldPassword, String newPassword, String confirmPassword) {
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_dialog_please_wait));
                API.changePassword(oldPassword, newPassword, confirmPassword, new ResponseCallback() {
                    @Override
                    public int doAction(String json, int statusCode) {
                        // No null check is needed because the dialog is assigned just before the
                        // request is issued.
                        progressDialog.dismiss();
                        try {
                            Gson gson = new GsonBuilder().create();
                            LinkedTreeMap map = (LinkedTreeMap) gson.fromJson(json, Object.class);
                            String status = (String) map.get("status");

                            if (status.equalsIgnoreCase("error")) {
                                String error = (String) map.get("message");
                                Utilities.toast(getActivity(), error);
                            } else {
                                if (status.equalsIgnoreCase("ok")) {
                                    Utilities.toast(getActivity(),getResources().getString(R.string.berhasil_ganti_pass));
                                    getActivity().finish();
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(getActivity(), getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        // The status code is handed back unchanged; success or failure is decided
                        // only from the JSON status field.
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        // The error callback reports a generic update failure without inspecting
                        // any details.
                        progressDialog.dismiss();
                        Utilities.toast(getActivity(),getResources().getString(R.string.gagal_update_profile));
                    }
                });
            }
        } else {
            Utilities.toast(getActivity(), getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Uses the same online and dialog guards as the REST password change. The response callback
     * ignores statusCode and treats any delivered response as a successful logout. It clears the
     * session entries, resets the voucher and referral values, then finishes the activity.
     * Failures inside the try are logged to Crashlytics and shown as a server error, which can
     * leave only some entries cleared.
     */
    public void logout() {
        final Context context = getActivity();
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(context, null, getString(R.string.progress_dialog_please_wait));
                API.logout(new ResponseCallback() {
                    @Override
                    public int doAction(String json, int statusCode) {
                        progressDialog.dismiss();
                        try {
                            user = null;
                            // The cleared keys cover the user record, cart, cached searches and
                            // orders, cookies, push-token state, auth tokens and the anonymous
                            // chat id. Some keys come from string resources and some are literals,
                            // and each must match the key used when it was stored.
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.user_data));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.currentCart));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.currentCartIsReorder));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_currentDrugsSearchList));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_currentlyViewingDrug));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_current_order));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_processed_order));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_cookies));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_recipe));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.currentCoupon));
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.cache_order_list));
                            SharedPreference.Clear(getActivity(), "gcmToken");
                            SharedPreference.Clear(getActivity(), "sentTokenToServer");
                            SharedPreference.Clear(getActivity(), "token");
                            SharedPreference.Clear(getActivity(), "identifier");
                            SharedPreference.Clear(getActivity(), getResources().getString(R.string.group_chat_id_anonymous));
                            SharedPreference.Clear(getActivity(), "tokenAuth");
                            Utilities.clearCurrentVoucherValue();
                            Utilities.clearReferralCode();
                            Utilities.clearReferralInfoText();
                            Utilities.clearReferralShareText();
                            Utilities.toast(context, "Logout berhasil");
                            // The analytics events are sent after finish is requested; finish does
                            // not stop the rest of this callback from running.
                            getActivity().finish();
                            // send to tracker
                            Answers.getInstance().logCustom(new CustomEvent("Log Out"));
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                            logger.logEvent("Log Out");
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(context, getResources().getString(R.string.gagal_logout));
                    }
                });
            }
        } else {
            Utilities.toast(context, getResources().getString(R.string.error_connection));
        }
    }


    /**
     * The toggle is decided by visibility alone. A collapsing panel stays VISIBLE until its
     * animation ends, so a tap mid-collapse starts another collapse from the current height. A tap
     * mid-expand also collapses, starting from whatever height has been reached.
     */
    public void addAction(View view,final View content) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(content.getVisibility()==View.GONE)
                {
                    expand(content);
                    arrow.setImageResource(R.drawable.icon_arrow_up_);
                }
                else
                {
                    collapse(content);
                    arrow.setImageResource(R.drawable.icon_arrow_down_);
                }
            }
        });
    }
    /**
     * Measures the panel at the parent's inner width with unconstrained height to find its natural
     * height. For example, a 1080px parent with 32px padding on each side gives an exact width of
     * 1016. The height is then animated from 0 to the measured value. The final layout height
     * stays that fixed pixel value, so later content changes will not resize the panel.
     */
    private void expand(final View v) {
        // Made visible first so the panel takes part in layout while its height grows.
        v.setVisibility(View.VISIBLE);
        View parent = (View) v.getParent();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = v.getMeasuredHeight();
        // Re-measures at the exact measured height before the animation starts writing layout
        // heights.
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        ValueAnimator valueAnimator = slideAnimator(0,height,v);
        valueAnimator.start();
    }

    private void collapse(final View v) {
        // Collapses from the current laid-out height, so it shrinks smoothly from any point,
        // including partway through an expand.
        int finalHeight = v.getHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight,0,v);


        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                v.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        mAnimator.start();
    }

    /**
     * ofInt interpolates between the two heights with the default duration and interpolator. Each
     * frame writes the value into the view's layout height. expand and collapse only choose the
     * endpoints and what happens at the end.
     */
    private ValueAnimator slideAnimator(int start, int end,final View v) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                // Reassigning the params requests a new layout; changing the height field alone
                // would not redraw the view.
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
