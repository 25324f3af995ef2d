/*
 * Collects one or more prescription photos and a diagnosis text, lets the user apply or remove a
 * coupon, and then stores the prescription and starts a prescription checkout. Photos come from
 * the camera or the gallery, each behind a runtime permission check; results come back through
 * onActivityResult into addPreview, which keeps the bitmaps and paths lists aligned and refreshes
 * the grid. On submit, each stored path is reloaded at reduced size, rewritten as a JPEG under the
 * app's external files directory, and saved in shared preferences before either login or
 * apiCheckout runs. cameraImageUri is the state shared between loadCamera and onActivityResult,
 * and it is kept in the instance state bundle.
 */
package com.velnemex.prosehat;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.velnemex.prosehat.adapter.PrescriptionGridAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Prescription;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;
import com.velnemex.prosehat.view.GothamButton;
import com.velnemex.prosehat.view.GothamEditText;
import com.velnemex.prosehat.view.TakeImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Prescription_Activity extends AppCompatActivity {

    private AnalyticsApplication application;
    private Tracker mTracker;

    /**
     * Exactly one of these two containers is visible at a time: the input row while no coupon is
     * applied, and the used row after the server accepts a code.
     */
    private RelativeLayout containerCouponInput,containerCouponUsed;
    private TextView txtCouponDescription,txtCouponValue;
    private EditText txtCouponCode;

    /**
     * File path of the pending camera capture. loadCamera sets it before launching the camera, and
     * onActivityResult reads it afterwards. It is kept in instance state so it survives the
     * activity being recreated while the camera app is in front.
     */
    private String cameraImageUri;
    private GridView prescriptionsGrid;
    private PrescriptionGridAdapter gridAdapter;
    /**
     * Previews shown by the grid. The list always ends with a null placeholder for the add button,
     * so it has one more entry than paths, and the bitmap at index i belongs to the path at index
     * i.
     */
    private List<Bitmap> bitmaps;
    /**
     * Source path or URI string for each preview. submitPrescription reloads the images from these
     * paths, not from the preview bitmaps.
     */
    private List<String> paths;
    /**
     * Request codes for permission prompts, matched in onRequestPermissionsResult. They share
     * values with the activity-result codes below, but they arrive through a different callback,
     * so the two sets do not collide.
     */
    private static final int PERMISSION_LOAD_GALLERY = 1,PERMISSION_LOAD_CAMERA = 2;
    private GothamEditText txtDiagnosis;
    private Cart cart;

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static int PRESCRIPTION_LOAD_IMG = 1;
    private static int PRESCRIPTION_LOAD_CAM = 2;
    /**
     * Shared by the checkout and coupon flows. applyCoupon checks isShowing so that a second
     * coupon request cannot start while one is pending.
     */
    private ProgressDialog loadingDialog;
    /**
     * Shown in place of the grid while no photo has been added, as decided by updateGrid.
     */
    TakeImageView takeImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescription_activity);

        // Obtain the shared Tracker instance.
        application = (AnalyticsApplication) getApplication();
        // Kept for the screen-view hit sent in onResume.
        mTracker = application.getDefaultTracker();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("Kirim Resep");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        containerCouponInput    = (RelativeLayout) findViewById(R.id.rlCouponInput);
        containerCouponUsed     = (RelativeLayout) findViewById(R.id.rlCouponUsed);

        GothamButton applyCoupon = (GothamButton) findViewById(R.id.btnUseCoupon);
        ImageView   removeCoupon = (ImageView) findViewById(R.id.ivRemoveCoupon);
        txtCouponDescription     = (TextView) findViewById(R.id.txtCouponDescription);
        txtCouponValue           = (TextView) findViewById(R.id.txtCouponValue);
        txtCouponCode            = (EditText) findViewById(R.id.txtCouponCode);

        if(applyCoupon!= null) {
            applyCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyCoupon();
                }
            });
        }

        // The screen always starts in the no-coupon state, whatever coupon may already be stored.
        containerCouponInput.setVisibility(View.VISIBLE);
        containerCouponUsed.setVisibility(View.GONE);

        if(removeCoupon != null) {
            removeCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCoupon();
                }
            });
        }

        // The cart is only read here to show the item count badge in onCreateOptionsMenu. The
        // order mode is then recorded as prescription under the order-mode cache key.
        cart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
        SharedPreference.Save(this, getResources().getString(R.string.cache_current_ordermode), NewOrder_Activity.MODE_PRESCRIPTION);

        bitmaps = new ArrayList<>();
        paths   = new ArrayList<>();
        // addPreview inserts every new photo just before this entry, so it stays last.
        bitmaps.add(null);//placeholder for the add image button
        gridAdapter = new PrescriptionGridAdapter(this, bitmaps, this);
        prescriptionsGrid = (GridView) findViewById(R.id.prescription_images);
        if(prescriptionsGrid != null) {
            prescriptionsGrid.setAdapter(gridAdapter);
        }

        txtDiagnosis = (GothamEditText) findViewById(R.id.prescription_txtDiagnosis);

        takeImageView = (TakeImageView) findViewById(R.id.tivAdd);

        // IME search and done actions arrive with a null event, hence the null check. A hardware
        // Enter is matched only on key down, so one press does not fire twice. Returning true
        // consumes the action.
        txtCouponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    applyCoupon();
                    return true;
                }
                return false;
            }
        });

        // Both image sources go through permission checks before any picker or camera opens.
        takeImageView.setCameraOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });

        takeImageView.setGalleryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkGalleryPermission();
            }
        });

        Button btnNext = (Button) findViewById(R.id.btnNext);
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPrescription();
                }
            });
        }


        // Records the screen view with the analytics services; this has no effect on the order
        // flow.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Prescription")
                .putContentType("Screen"));

        // generate the FB content view event bundle
        Bundle params = new Bundle();
        params.putString("Content Name", "Prescription");
        params.putString("Content Type", "Screen");
        // send the values to fb server
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_content_view", params);
        Utilities.track("PRESCRIPTION", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Include the following line to enable in app events logging.
        AppEventsLogger.activateApp(this);
        // Set screen name.
        mTracker.setScreenName("Foto Resep");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Requires at least one photo and a non-empty diagnosis. Each photo is then compressed into
     * its own file, and the flow moves on only if at least one file was produced. A failure on one
     * image only shows a toast, and the loop carries on with the rest.
     */
    void submitPrescription(){
        boolean prescriptionAvailable,diagnosisFilled;
        prescriptionAvailable = paths.size() > 0;
        // Only emptiness is checked, so a diagnosis made of spaces counts as filled.
        diagnosisFilled = !txtDiagnosis.getText().toString().isEmpty();

        if (prescriptionAvailable && diagnosisFilled) {
            Prescription prescription = new Prescription();

            prescription.diagnosis = txtDiagnosis.getText().toString();

            // String concatenation turns the returned File into its path text, which is used as
            // the base for the compressed folder.
            String compressedDir = getExternalFilesDir(null) +"";

            for (String path : paths) {

                try {
                    if (!path.matches("^(http|file|content|assets|drawable):.+$")) {
                        path = "file://" + path;
                    }
                    // Load the image scaled down to about 800x800
                    ImageSize targetSize = new ImageSize(800, 800);
                    Bitmap compressedBitmap = ImageLoader.getInstance().loadImageSync(path, targetSize);
                    if (compressedBitmap != null) {
                        // The timestamped name keeps each compressed copy separate from the source
                        // image. The file goes into a compressed subfolder.
                        String filename = "compressed_" + System.currentTimeMillis() + ".jpg";
                        File compressedFile = new File(compressedDir + File.separator + "compressed" + File.separator + filename);
                        File parentDirectory = new File(compressedFile.getParent());

                        // The compressed folder is created on first use. mkdirs also creates any
                        // missing parent folders.
                        if (compressedFile.getParent() != null && !parentDirectory.isDirectory()) {
                            parentDirectory.mkdirs();
                        }

                        FileOutputStream fop = new FileOutputStream(compressedFile);
                        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 90,fop);
                        fop.flush();
                        fop.close();
                        // The bitmap is released once it has been written, since only the file is
                        // kept in the prescription.
                        compressedBitmap.recycle();
                        prescription.images.add(compressedFile);
                    }else{
                        Utilities.toast(this, getResources().getString(R.string.gagal_proses_gambar_resep) + path);
                    }
                }catch (Exception e){
                    Crashlytics.getInstance().core.logException(e);
                    Utilities.toast(this, getResources().getString(R.string.kesalahan_proses_gambar));
                }

            }

            if(prescription.images.size()>0) {
                // The prescription is persisted before either branch below, so it is stored
                // whether the user must log in first or goes straight to checkout.
                SharedPreference.Save(getBaseContext(), getResources().getString(R.string.cache_recipe), prescription);

                User user = (User) SharedPreference.Get(this, getResources().getString(R.string.user_data), User.class);
                if (user == null) {//start login if no user is stored
                    // Unlike requireLogin, this activity is not finished here, so returning from
                    // login lands back on this screen.
                    Intent intent = new Intent(this, Login_Activity.class);
                    intent.putExtra("mode", "order");
                    startActivity(intent);
                } else {
                    apiCheckout();
                }
            }else{
                Utilities.toast(this, getResources().getString(R.string.daftar_gambar_kosong));
            }
        } else {
            Utilities.toast(this, getResources().getString(R.string.validasi_diagnosa));
        }
    }

    /**
     * A new dialog replaces the stored reference on every call. Any Throwable is swallowed, so a
     * failure to show the dialog never interrupts the checkout request.
     */
    private void showLoadingDialog() {
        try {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }catch (Throwable throwable){

        }
    }

    /**
     * Swallowing Throwable also covers the case where no dialog was ever created and loadingDialog
     * is still null.
     */
    private void hideLoadingDialog(){
        try {
            loadingDialog.dismiss();
        }catch (Throwable throwable){

        }
    }

    /**
     * Shows the loading dialog, then sends the checkout request. Both the success and error
     * callbacks hide the dialog before doing anything else. The error callback does nothing
     * further, so the user stays here with no message.
     */
    private void apiCheckout() {
        showLoadingDialog();
        API.apiCheckoutPres(new ResponseCallback() {
            @Override
            public int doAction(String result, int responseCode) {

                try {
                    hideLoadingDialog();
                    // A response without a status key also throws JSONException and leads to the
                    // same server-error toast.
                    JSONObject object = new JSONObject(result);
                    // Only a status of "ok" moves on to shipping. Any other status leaves the user
                    // here with no message, and unparseable JSON shows a server-error toast.
                    if (object.getString("status").equals("ok")) {
                        Intent i = new Intent(Prescription_Activity.this, Shipping_Prescription_Activity.class);
                        startActivity(i);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Utilities.toast(Prescription_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                // The response code is handed back unchanged to the API helper.
                return responseCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offline devices get a connection toast at once. Otherwise a request is sent only for a
     * non-empty code and only when no loading dialog is showing, which keeps repeated taps or
     * Enter presses from starting overlapping checks.
     */
    void applyCoupon(){
        if(Utilities.isOnline()){
            if(isCouponInputValid() && (loadingDialog==null || !loadingDialog.isShowing())){
                loadingDialog = ProgressDialog.show(Prescription_Activity.this, null, getString(R.string.progress_dialog_please_wait));

                API.checkCoupon(txtCouponCode.getText().toString(), null, new ResponseCallback() {
                    @Override
                    public int doAction(String result, int responseCode) {
                        loadingDialog.dismiss();
                        // An unauthorized response sends the user to login and finishes this
                        // screen. The early return skips JSON parsing and the keyboard dismissal.
                        if(responseCode == 401){
                            requireLogin();
                            return responseCode;
                        }

                        try {
                            Gson gson = new GsonBuilder().create();
                            // Gson maps a JSON object to a LinkedTreeMap when the target is
                            // Object. A JSON array or a null result makes the cast or the lookups
                            // below throw, and the catch block reports that as a server error.
                            LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) gson.fromJson(result, Object.class);

                            // An info field marks the coupon as valid. The code is stored under
                            // the current-coupon key, the used container replaces the input, and
                            // the info text is shown while the value text stays hidden.
                            if (data.get("info") != null) {
                                SharedPreference.Save(Prescription_Activity.this, getString(R.string.currentCoupon), txtCouponCode.getText().toString());
                                containerCouponInput.setVisibility(View.GONE);
                                containerCouponUsed.setVisibility(View.VISIBLE);
                                txtCouponValue.setVisibility(View.GONE);
                                txtCouponDescription.setText(data.get("info").toString());

                                HashMap params = new HashMap<>();
                                params.put("coupon", txtCouponCode.getText().toString());
                                Utilities.track("PRESCRIPTION_COUPON_VALID",params);

                            } else if (data.get("status") != null) {
                                // The status is lowercased before matching, so "Invalid Coupon"
                                // and "invalid coupon" both match. Any other status falls through
                                // the switch and leaves the screen unchanged with no message.
                                switch (data.get("status").toString().toLowerCase()) {
                                    case "invalid coupon":
                                        HashMap params = new HashMap<>();
                                        params.put("coupon", txtCouponCode.getText().toString());
                                        Utilities.track("PRESCRIPTION_COUPON_INVALID",params);

                                        // The field is cleared before the dialog opens, so the
                                        // rejected code is not resubmitted by mistake.
                                        txtCouponCode.setText("");
                                        Utilities.showInfoDialog(
                                                Prescription_Activity.this,
                                                "Kupon yang Anda masukkan tidak valid.",
                                                "OK",
                                                new Utilities.DialogOnClickListener() {
                                                    @Override
                                                    public void onClick(View v, DialogResponse dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(Prescription_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        // The keyboard is dismissed on every non-401 outcome, including parse
                        // errors.
                        ProSehatApp.dismissKeyboard(Prescription_Activity.this, txtCouponCode);

                        return responseCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        // On a transport error the dialog is closed but no message is shown.
                        loadingDialog.dismiss();
                    }
                });
            }
        }else{
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Returns to the input state. The code is read for tracking before the field is cleared,
     * because clearing first would send an empty value. The stored coupon is removed last.
     */
    private void removeCoupon(){
        containerCouponUsed.setVisibility(View.GONE);
        containerCouponInput.setVisibility(View.VISIBLE);

        HashMap params = new HashMap<>();
        params.put("coupon", txtCouponCode.getText().toString());
        Utilities.track("PRESCRIPTION_REMOVE_COUPON",params);
        txtCouponCode.setText("");
        SharedPreference.Clear(Prescription_Activity.this, getString(R.string.currentCoupon));
    }

    /**
     * Finishing this activity means that backing out of login does not return to this screen.
     */
    public void requireLogin(){
        Intent intent = new Intent(this, Login_Activity.class);
        intent.putExtra("mode","order");
        startActivity(intent);
        finish();
    }

    /**
     * Only checks that the code is non-empty, so whitespace-only codes pass. A toast with the
     * coupon error text is shown only on failure.
     */
    boolean isCouponInputValid(){
        boolean isValid = false;
        String validationMessage = "";

        if(TextUtils.isEmpty(txtCouponCode.getText().toString())){
            isValid = false;
            validationMessage = getString(R.string.err_coupon);
        }
        else{
            isValid = true;
        }

        if(!isValid){
            Utilities.toast(this, validationMessage);
        }

        return isValid;
    }

    /**
     * The badge count comes from the cart loaded in onCreate and shows 0 when no cart is stored.
     * It is not refreshed while this screen stays open.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_active, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_btn_cart);

        RelativeLayout actionView = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        final TextView btncartCount = (TextView) actionView.findViewById(R.id.action_btn_cart_count);

        if(cart==null){
            btncartCount.setText("0");
        }else{
            btncartCount.setText(String.valueOf(cart.items.size()));
        }

        // The listener sits on the count view rather than on the menu item. A tap opens the cart
        // with NEW_TASK and CLEAR_TOP and finishes this screen.
        btncartCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Prescription_Activity.this, Cart_Html_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. It opens a plain-text chooser with the coupon share
        // text and logs the share to each analytics service. Every other item, including the up
        // arrow, goes to the superclass.
        if (item.getItemId() == R.id.action_btn_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String subject = getResources().getString(R.string.share_subject);
            String body = Utilities.getShareCouponText();

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(intent, "Share via"));

            Answers.getInstance().logShare(new ShareEvent()
                    .putContentName("Share Coupon"));

            // log the share event with the facebook sdk
            AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
            logger.logEvent("Share Coupon");

            Utilities.track("PRESCRIPTION_SHARE_COUPON", new HashMap<String, String>());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A result other than OK, including a cancel, shows a processing-error toast. An OK result
     * with no intent and no existing camera file is treated as no photo chosen. Any exception is
     * logged and shown as a photo-retrieval error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultcode, imageReturnedIntent);
        try {
            if (resultcode == RESULT_OK) {
                File cameraImageFile = null;
                if (cameraImageUri != null) {
                    cameraImageFile = new File(cameraImageUri);
                }

                if (imageReturnedIntent == null && (cameraImageFile == null || !cameraImageFile.exists())) {
                    Utilities.toast(this, getResources().getString(R.string.belum_memilih_foto_resep));
                } else {

                    // When the intent carries both a bitmap in the data extra and a data URI, that
                    // bitmap becomes the preview and the URI becomes the stored path. Otherwise
                    // the image is loaded from the camera file or from the gallery URI.
                    if (!(imageReturnedIntent != null
                            && imageReturnedIntent.getExtras() != null
                            && imageReturnedIntent.getExtras().get("data") != null
                            && imageReturnedIntent.getData() != null)) {

                        if (requestCode == PRESCRIPTION_LOAD_CAM) {
                            // Decode with the largest sample size that keeps both sides at least 200px
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first decode only reads the image dimensions and allocates no
                            // pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(cameraImageUri, options);
                            int imageWidth = options.outWidth;
                            int imageHeight = options.outHeight;
                            int sampleRate = 1;
                            // Example: a 4000x3000 photo gives halves of 2000x1500 at rate 1,
                            // 1000x750 at rate 2, and 500x375 at rate 4, so the rate doubles each
                            // time. At rate 8 the half-height is 187, which is below 200, so the
                            // decode uses rate 8 and yields about 500x375.
                            while ((imageWidth / sampleRate / 2) >= 200
                                    && (imageHeight / sampleRate / 2) >= 200) {
                                sampleRate *= 2;
                            }
                            options.inSampleSize = sampleRate;
                            options.inJustDecodeBounds = false;
                            Bitmap myBitmap = BitmapFactory.decodeFile(cameraImageUri, options);

                            addPreview(myBitmap, cameraImageUri);
                        } else {
                            String path = null;

                            if (imageReturnedIntent != null) {
                                // The gallery path is the full data URI string. submitPrescription
                                // later reloads from it without adding a file prefix.
                                path = imageReturnedIntent.getDataString();
                            }

                            if (path != null) {
                                Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(path);
                                addPreview(myBitmap, path);
                            }
                        }
                    } else {
                        addPreview((Bitmap) imageReturnedIntent.getExtras().get("data"), imageReturnedIntent.getData().toString());
                    }
                    // Tracking depends only on the request code. It runs even when addPreview
                    // skipped a null bitmap.
                    if (requestCode == PRESCRIPTION_LOAD_CAM) {
                        Utilities.track("PRESCRIPTION_ADD_FROM_CAMERA",null);
                    } else if (requestCode == PRESCRIPTION_LOAD_IMG) {
                        Utilities.track("PRESCRIPTION_ADD_FROM_GALLERY",null);
                    }
                }
            } else {
                Utilities.toast(this, getResources().getString(R.string.kesalahan_proses_gambar));
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
            Utilities.toast(this, getResources().getString(R.string.kesalahan_pengambilan_foto_resep));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (cameraImageUri != null) {
            // Only a non-null path is saved, and onRestoreInstanceState restores it only when the
            // key exists.
            savedInstanceState.putString("cameraImageUri", cameraImageUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = savedInstanceState.getString("cameraImageUri");
        }
    }

    /**
     * Null bitmaps are ignored, so bitmaps and paths never drift out of step. For example, [null]
     * with p1 becomes [b1, null] with [p1], since each insert lands just before the placeholder.
     */
    private void addPreview(Bitmap bitmap, String imagePath) {
        if (bitmap != null) {
            bitmaps.add(bitmaps.size() - 1, bitmap);
            paths.add(imagePath);
            updateGrid();
        }
    }

    /**
     * position must refer to a photo, which means it must be less than paths.size(). The
     * placeholder sits at index paths.size(), so that index would remove the null from bitmaps and
     * then make paths.remove throw.
     */
    public void removePrescriptionImage(int position){
        Utilities.track("PRESCRIPTION_REMOVE_PRESCRIPTION", null);
        bitmaps.remove(position);
        paths.remove(position);
        updateGrid();
    }

    /**
     * A size of 1 means only the placeholder remains, so the take-image view replaces the grid.
     * The adapter is notified and the views are invalidated so that removed cells redraw.
     */
    public void updateGrid(){
        if(bitmaps.size() == 1){
            takeImageView.setVisibility(View.VISIBLE);
            prescriptionsGrid.setVisibility(View.GONE);
        }else{
            takeImageView.setVisibility(View.GONE);
            prescriptionsGrid.setVisibility(View.VISIBLE);
        }
        gridAdapter.notifyDataSetChanged();
        prescriptionsGrid.invalidateViews();
    }

    /**
     * Offers the same two sources as the take-image view, in a full-width dialog with no title.
     * Each row runs its permission check and then dismisses the dialog.
     */
    public void openDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prescription_component_getimageoption);
        ((Dialog) dialog).getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        LinearLayout llCamera   = (LinearLayout)dialog.findViewById(R.id.llCamera);
        LinearLayout llGallery  = (LinearLayout)dialog.findViewById(R.id.llGallery);

        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
                dialog.dismiss();
            }
        });

        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkGalleryPermission();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The camera output file lives under the external files directory, so the camera is offered
     * only when that directory is available. On Android M and later the CAMERA permission is
     * requested at runtime, and the flow continues in onRequestPermissionsResult. Older versions
     * grant it at install time.
     */
    void checkCameraPermission(){
        if(getExternalFilesDir(null) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, PERMISSION_LOAD_CAMERA);
                    return;
                }
                loadCamera();
            } else {
                loadCamera();
            }
        }else{
            Utilities.toast(Prescription_Activity.this,getResources().getString(R.string.kesalahan_proses_gambar));
        }
    }

    /**
     * On Android M and later, the picker opens only after storage write permission is granted;
     * otherwise the request result decides.
     */
    void checkGalleryPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_LOAD_GALLERY);
                return;
            }
            loadImageFromGallery();
        }else {
            loadImageFromGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, since each request asks for a single permission.
        // A cancelled prompt gives an empty array, which is treated as a denial.
        switch (requestCode) {
            case PERMISSION_LOAD_GALLERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImageFromGallery();
                } else {
                    Utilities.toast(Prescription_Activity.this, getResources().getString(R.string.ggal_akses_galeri));
                }
                break;
            }
            case PERMISSION_LOAD_CAMERA:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCamera();
                } else {
                    Utilities.toast(Prescription_Activity.this, "Gagal mengakses kamera");
                }
                break;
            }
        }
    }

    //load image from gallery
    private void loadImageFromGallery(){
        // The chosen image comes back through onActivityResult with the gallery request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent, "Pilih Foto Resep"), PRESCRIPTION_LOAD_IMG);
    }

    //launch camera capture into a file under the app's external files dir
    private void loadCamera(){
        // Builds a path of the form externalFilesDir/camera/prescription_millis.jpg and stores it
        // in cameraImageUri before launching, so onActivityResult can find the file. The camera
        // receives a content URI from the provider whose authority is the package name plus
        // .provider, and EXTRA_OUTPUT tells it where to write the full-size image. Exceptions are
        // only printed, so on failure no camera opens and no message is shown.
        try {
            String outputDir = getExternalFilesDir(null) +"";
            String filename = "prescription_" + System.currentTimeMillis() + ".jpg";
            cameraImageUri = outputDir + File.separator + "camera" + File.separator + filename;

            File cameraImageFile = new File(cameraImageUri);
            cameraImageFile.getParentFile().mkdirs();

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri photoURI = GenericFileProvider.getUriForFile(this,  getApplicationContext().getPackageName()+ ".provider", cameraImageFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            startActivityForResult(cameraIntent, PRESCRIPTION_LOAD_CAM);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the activateApp call in onResume.
        AppEventsLogger.deactivateApp(this);
    }
}
