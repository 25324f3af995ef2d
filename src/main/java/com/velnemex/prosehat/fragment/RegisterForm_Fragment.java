/*
 * Collects a new account's name, email, password, confirmation and two checkbox toggles, checks
 * them locally, then sends a SetNewUserMutation through the shared GraphQL client with the phone
 * number and verification token read from Register_Activity statics. On success it stores the
 * returned access token and user profile, sends analytics events, opens Home_Activity and finishes
 * the host. onCreateView wires the views first, and setUserVisibleHint later prefills name, email
 * and photo from Register_Activity.user_fb when present. Helpers also download a remote photo into
 * the media store, upload a stored image through APIAuth, and hide the keyboard when views outside
 * the text fields are touched.
 */
package com.velnemex.prosehat.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.Home_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.Register_Activity;
import com.velnemex.prosehat.SetNewUserMutation;
import com.velnemex.prosehat.app.BaseActivity;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.APIAuth;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterForm_Fragment extends Fragment {
    /**
     * Log tag used by uploadImage.
     */
    private String TAG = "registerForm";

    /**
     * Cast in onCreateView, so the fragment works only inside Register_Activity. It is used for
     * runOnUiThread in the mutation callback and as the activity whose keyboard setupUI hides.
     */
    private Register_Activity act;
    private EditText et_name, et_pass, et_pass_conf, et_email;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private ProgressDialog progressDialog;
    /**
     * Holds the last registered user. setNewUser replaces it on success, and uploadImage sets the
     * uploaded photo URL on it before saving it again.
     */
    private User final_user = new User();

    private ImageView img_profile, img_subs, img_agree;
    /**
     * Both start false in setContent, each row click flips one, and updateUI redraws the icons.
     * isAgree must be true for cekDataInput to pass, and isSubscribe is sent as the newsletter
     * flag.
     */
    private boolean isSubscribe, isAgree;
    private TextView tv_sk;

    /**
     * Set by downloadPhoto to the media-store URI of the saved image and read by uploadImage as
     * the file to send.
     */
    private Uri mCropImageUri;

    private Uri finalImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_form, container, false);
        // Must be assigned before setContent, because setupUI's touch listeners pass act to
        // hideSoftKeyboard.
        act = (Register_Activity) getActivity();
        setContent(rootView);
        setNavigation(rootView);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs setData each time this page becomes visible, for example when a pager swipes to it,
        // so that whatever Register_Activity.user_fb holds at that moment fills the form.
        if (isVisibleToUser) {
            setData();
        }
    }

    private void setContent(View v) {
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
        img_subs = (ImageView) v.findViewById(R.id.img_subscribe);
        img_agree = (ImageView) v.findViewById(R.id.img_agree);
        img_profile = (ImageView) v.findViewById(R.id.img_profile);
        tv_sk = (TextView) v.findViewById(R.id.tv_sk);
        et_name = (EditText) v.findViewById(R.id.et_name);
        et_email = (EditText) v.findViewById(R.id.et_email);
        et_pass = (EditText) v.findViewById(R.id.et_password);
        et_pass_conf = (EditText) v.findViewById(R.id.et_password_confirm);
        // Renders the HTML so the two labels become links; the LinkMovementMethod on the next line
        // is what lets taps on them open.
        tv_sk.setText(Html.fromHtml("Dengan mendaftar, saya menyetujui <a href=\"https://www.appsite.example/skp\"><u color=\"#2196F3\">Syarat dan Ketentuan</u></a> serta <a href=\"https://www.appsite.example/skp\"><u color=\"#2196F3\">Kebijakan Privasi</u></a>"));
        tv_sk.setMovementMethod(LinkMovementMethod.getInstance());
        // Shows the default profile icon cropped to a circle until setData loads a user photo.
        Glide.with(getActivity())
                .load(R.drawable.icon_profil)
                .bitmapTransform(new CropCircleTransformation(getActivity()))
                .into(img_profile);

        isSubscribe = false;
        isAgree = false;
        // Draws both checkboxes unchecked to match the flags just reset.
        updateUI();
        // Starting from the root layout, every view except the text fields gets a touch listener
        // that hides the keyboard.
        setupUI(coordinatorLayout);
    }

    private void setData() {
        // Prefills only when the activity holds a user; otherwise the fields keep what was typed.
        if (Register_Activity.user_fb != null) {
            User user = Register_Activity.user_fb;
            Glide.with(getActivity())
                    .load(user.photo)
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(img_profile);

            et_name.setText(user.name);
            et_email.setText(user.email);

            String url_photo = user.photo;
        }
    }

    private void setNavigation(View v) {
        v.findViewById(R.id.img_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        v.findViewById(R.id.ln_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSubscribe) {
                    isSubscribe = false;
                } else {
                    isSubscribe = true;
                }
                updateUI();
            }
        });

        v.findViewById(R.id.ln_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgree) {
                    isAgree = false;
                } else {
                    isAgree = true;
                }
                updateUI();
            }
        });

        // Tapping the terms text toggles agreement exactly as tapping the ln_agree row does.
        v.findViewById(R.id.tv_sk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgree) {
                    isAgree = false;
                } else {
                    isAgree = true;
                }
                updateUI();
            }
        });

        v.findViewById(R.id.btn_regis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mutation is sent only after every local check passes; otherwise cekDataInput
                // has already shown the reason.
                if (cekDataInput()) {
                    setNewUser();
                }
            }
        });
    }

    private void updateUI() {
        if (isSubscribe) {
            img_subs.setImageResource(R.drawable.icon_checklist_blue);
        } else {
            img_subs.setImageResource(R.drawable.icon_uncheck_grey);
        }

        if (isAgree) {
            img_agree.setImageResource(R.drawable.icon_checklist_blue);
        } else {
            img_agree.setImageResource(R.drawable.icon_uncheck_grey);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message appears:
     * empty name, empty email, email not matching Patterns.EMAIL_ADDRESS, empty password,
     * confirmation not equal to password, then terms not accepted. For example, name "A", email
     * "abc", password "x" and confirmation "y" fail at the email pattern, and the mismatch is
     * never reported. A password of a single space counts as non-empty.
     */
    private boolean cekDataInput() {
        boolean isSuccess = true;
        String msg = null;

        if (et_name.getText().toString().length() < 1) {
            isSuccess = false;
            msg = "Nama tidak boleh kosong";
        } else if (et_email.getText().toString().length() < 1) {
            isSuccess = false;
            msg = "Email tidak boleh kosong";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches()) {
            isSuccess = false;
            msg = "Email tidak valid";
        } else if (et_pass.getText().toString().length() < 1) {
            isSuccess = false;
            msg = "Password tidak boleh kosong";
        } else if (!et_pass_conf.getText().toString().equals(et_pass.getText().toString())) {
            isSuccess = false;
            msg = "Konfirm password tidak sama";
        } else if (!isAgree) {
            isSuccess = false;
            msg = "Anda wajib menyetujui syarat & ketentuan";
        }

        if (msg != null) {
            snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        return isSuccess;
    }

    /**
     * Shows the dialog and then enqueues the mutation. Apollo answers asynchronously, so the
     * dialog is dismissed in both onResponse and onFailure. The client id and secret come from
     * MyGraphql's static fields.
     */
    private void setNewUser() {
        showProgressDialog();

        MyGraphql.getMyGraphql().mutate(
                SetNewUserMutation.builder()
                        .name(et_name.getText().toString())
                        .email(et_email.getText().toString())
                        .phone(Register_Activity.phone_email)
                        .password(et_pass.getText().toString())
                        .password_confirmation(et_pass_conf.getText().toString())
                        .token(Register_Activity.token_verified_phone)
                        .newsletter(isSubscribe)
                        .client_id(MyGraphql.client_id)
                        .client_secret(MyGraphql.client_secret)
                        .build()
        ).enqueue(new ApolloCall.Callback<SetNewUserMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<SetNewUserMutation.Data> response) {
                dismissProgressDialog();
                // The snackbar and navigation work is posted to the main thread, because Apollo
                // delivers callbacks on its own dispatcher thread.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first error is read. Its customAttributes must hold
                            // http_code and code as numeric text; otherwise parseInt or get
                            // throws, and the catch below shows the generic server message. A 4xx
                            // value such as 422 shows the server's own message, while anything
                            // else, such as 500, shows the generic one.
                            if (response.hasErrors()) {
                                String msg = response.errors().get(0).message();
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                int code = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                if (http_code >= 400 && http_code < 500) {
                                    snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                } else {
                                    snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } else {
                                // Saves the returned access token through Utilities.setTokenAuth
                                // before the user object is built.
                                Utilities.setTokenAuth(response.data().setNewUser().access_token());

                                User user = new User();
                                user.uuid = response.data().setNewUser().user().uuid();
                                user.name = response.data().setNewUser().user().name();
                                user.email = response.data().setNewUser().user().email();
                                user.phone = response.data().setNewUser().user().phone();
                                // Optional profile fields pass through Utilities.handleNull.
                                // Address is always set empty, because the response is not read
                                // for it.
                                user.gender = Utilities.handleNull(response.data().setNewUser().user().gender());
                                user.birth = Utilities.handleNull(response.data().setNewUser().user().dob());
                                user.photo = Utilities.handleNull(response.data().setNewUser().user().photo());
                                user.address = "";
                                user.verified = Utilities.handleNull(response.data().setNewUser().user().verify_phone());
                                user.verified_email = Utilities.handleNull(response.data().setNewUser().user().verify_email());

                                // Kept on final_user, saved to shared preferences under the
                                // user_data key, and its uuid set as identifier, all before
                                // analytics and navigation.
                                final_user = user;
                                SharedPreference.Save(BaseActivity.context, getResources().getString(R.string.user_data), user);
                                Utilities.setIdentifier(user.uuid);

                                // Four analytics calls follow: an Answers login event, a Facebook
                                // app event, Utilities.track with the email, and the AppsFlyer
                                // completed-registration event.
                                Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));

                                //Untuk Tracking ke FB SDK
                                AppEventsLogger logger = AppEventsLogger.newLogger(BaseActivity.context);
                                logger.logEvent("Register Success");

                                HashMap<String, String> event = new HashMap<>();
                                event.put("email", user.email);
                                Utilities.track("REGISTER_SUCCESS", event);

                                // AppsFlyer
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("af_registration_method", "MOBILE APPS");
                                AppsFlyerLib.getInstance().trackEvent(BaseActivity.context, "af_complete_registration", eventValue);

                                // Together with finish(), CLEAR_TOP removes the registration
                                // activity, so Back does not return to the form.
                                Intent intent = new Intent(getActivity(), Home_Activity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        } catch (Throwable t) {
                            snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                // Reached on network or transport failure; it shows the connection error and
                // dismisses the dialog.
                snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the file at mCropImageUri's path through APIAuth.uploadImage, so downloadPhoto must
     * have set the URI first; before that the field is null and toString throws.
     */
    public void uploadImage() {
        Log.d(TAG, mCropImageUri.toString());
        ArrayList<File> files = new ArrayList<>();
        files.add(new File(mCropImageUri.getPath()));
        APIAuth.uploadImage(files, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {

                try {
                    dismissProgressDialog();
                    JSONObject json = new JSONObject(response);
                    // A 200 status stores the returned photo field on final_user, saves it again
                    // and opens Home_Activity. A 4xx status toasts the server's message when one
                    // is present, and any other status toasts the generic error. The callback
                    // returns the status code unchanged.
                    if (statusCode == 200) {
                        final_user.photo = json.getString("photo");

                        SharedPreference.Save(getActivity(), getResources().getString(R.string.user_data), final_user);

                        Intent intent = new Intent(getActivity(), Home_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (statusCode >= 400 && statusCode < 500) {
                        if (!json.isNull("message")) {
                            String msg = json.getString("message");
                            Utilities.toast(getActivity(), msg);
                        }
                    } else {
                        Utilities.toast(getActivity(), getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    Log.e("error", e.toString());
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Failures while creating or showing the dialog, for example when the fragment is detached,
     * are ignored.
     */
    private void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable t) {

        }
    }

    private void dismissProgressDialog() {
        try {
            // The null check covers calls made before any dialog was shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Fetches url with a new OkHttpClient and decodes the body into a Bitmap on the network
     * thread. Then, on the main thread, it inserts the image into the media store as
     * "Foto_Facebook" and keeps the returned URI in mCropImageUri.
     */
    public void downloadPhoto(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Tag", "error" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                final Bitmap bitmap;
                try {
                    InputStream inputStream = response.body().byteStream();
                    Log.i("inputStream", "inputstream value = " + inputStream);
                    bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                } finally {
                    // The body is closed in finally, whether or not decoding succeeds.
                    response.body().close();
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i("bitmap", "bitmap value = " + bitmap);

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            // insertImage returns the new image's content URI as a string. A null
                            // bitmap or a null path throws, the catch below handles it, and
                            // mCropImageUri keeps its previous value.
                            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Foto_Facebook", null);
                            Uri uri = Uri.parse(path);
                            mCropImageUri = uri;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Walks the view tree depth first. Each non-EditText view gets a listener that hides the
     * keyboard and returns false, so the touch still reaches its normal handling. EditTexts are
     * skipped, so tapping a field can still bring the keyboard up.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(act);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
