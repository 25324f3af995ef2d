/*
 * Shows one question thread and lets the user reply and attach a photo. onCreate resolves a ticket
 * id from either a serialized thread or a plain id extra. loadThread then paints whatever fields
 * are already known and fetches the full thread. Each successful fetch or reply hands the server's
 * thread to loadThreadMessages, which rebuilds the message list through appendMessage. The shared
 * progressDialog field gates requests so that a new one starts only when none is showing, and the
 * camera button leads through isDeviceSupportCamera and takeImageCamera to onActivityResult, which
 * puts the picture into the card held in ivImageResult.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.velnemex.prosehat.model.TanyaProSehatMessage;
import com.velnemex.prosehat.model.TanyaProSehatThread;
import com.velnemex.prosehat.model.TanyaProSehatThreadContentServerResponse;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class TanyaProSehatDetail_Activity extends AppCompatActivity {

    private Context context;
    /**
     * Resolved once in onCreate and reused by every request and tracking event; the activity
     * finishes if it stays null.
     */
    private String ticketId;
    private TextView tvThreadStatus;
    private TextView tvTicketId;
    private ImageView ivThreadTopicIcon;
    private TextView tvLastReplyTimestamp;
    private TextView tvThreadSubject;
    private LinearLayout llMessages;
    private ScrollView svReplies;
    private EditText etReply;
    /**
     * Shown while a request is pending; loadThread and reply start no new request while it is
     * showing, and each callback dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Target file of a camera capture, chosen before the camera starts; a gallery pick overwrites
     * it with the picked content URI.
     */
    private Uri fileUri;
    /**
     * Refers to the image view of the last own message appended, so a captured or picked picture
     * is shown in that card; it stays null until such a message is appended.
     */
    private ImageView ivImageResult;

    /**
     * The only type getOutputMediaFile accepts; any other value yields no file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Used as request codes for startActivityForResult and matched again in onActivityResult to
     * tell gallery results from camera results.
     */
    private static final int PERMISSION_LOAD_GALLERY = 1;
    private static final int PERMISSION_LOAD_CAMERA = 100;
    private static final String IMAGE_DIRECTORY_NAME = "ProSehat";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanyaprosehat_detail);

        context = this;

        // Construct the data source
        TanyaProSehatThread thread = null;

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Init views
        etReply = (EditText) findViewById(R.id.etReply);
        svReplies = (ScrollView) findViewById(R.id.svReplies);
        tvThreadStatus = (TextView) findViewById(R.id.tvThreadStatus);
        tvTicketId = (TextView) findViewById(R.id.tvTicketId);
        ivThreadTopicIcon = (ImageView) findViewById(R.id.ivThreadTopicIcon);
        ImageView ivCamera = (ImageView) findViewById(R.id.ivCamera);

        tvLastReplyTimestamp = (TextView) findViewById(R.id.tvLastReplyTimestamp);
        tvThreadSubject = (TextView) findViewById(R.id.tvThreadSubject);
        llMessages = (LinearLayout) findViewById(R.id.llMessages);

        // Get arguments
        thread = (TanyaProSehatThread) getIntent().getSerializableExtra("thread");
        ticketId = getIntent().getStringExtra("ticketid");
        // A serialized thread takes precedence and its ticket id wins; the plain id extra is used
        // only when no thread came, and then it is wrapped in a bare thread so loadThread has
        // something to read.
        if (thread == null && ticketId != null) {
            thread = new TanyaProSehatThread();
            thread.setTicketId(ticketId);
        } else if (thread != null) {
            ticketId = thread.getTicketId();
        }

        // Failsafe: if no ticket id
        if (ticketId == null) {
            // Neither extra supplied an id, so nothing can be loaded and the screen closes right
            // after the toast.
            Utilities.toast(context, getResources().getString(R.string.error_connection));
            finish();
            return;
        }

        // Runs after the id check, so loadThread never works with a null id.
        loadThread(thread);

        HashMap<String, String> param = new HashMap<>();
        param.put("ticketId", ticketId);
        Utilities.track("ASK_PROSEHAT_THREAD", param);

        // Only the camera path is wired here; isDeviceSupportCamera decides whether the camera can
        // be launched.
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isDeviceSupportCamera();
            }
        });
    }

    /**
     * Paints the header from whatever the given thread already holds, then, when online, fetches
     * the full thread and passes it to loadThreadMessages. A thread built from just an id shows
     * the id as title and leaves the other header fields as the layout set them.
     */
    private void loadThread(TanyaProSehatThread thread) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (thread.getSubject() != null) actionBar.setTitle(thread.getSubject());
            else actionBar.setTitle(thread.getTicketId());
        }

        tvTicketId.setText(ticketId);

        if (thread.getLastReplyTimestamp() != null) {
            // The timestamp is in seconds while Date takes milliseconds, so it is scaled by 1000;
            // 1 second becomes 1000 ms.
            Date lastReplyTimestamp = new Date(thread.getLastReplyTimestamp() * 1000);
            tvLastReplyTimestamp.setText(Utilities.getRelativeTime(lastReplyTimestamp));
        }

        if (thread.getSubject() != null) tvThreadSubject.setText(thread.getSubject());

        if (thread.getStatus() != null) {
            tvThreadStatus.setText(thread.getStatus().toUpperCase());
        }

        // Matching is case-insensitive through toLowerCase; a type outside these five leaves the
        // icon the layout supplies.
        if (thread.getType() != null) {
            switch (thread.getType().toLowerCase()) {
                case "tanya_dokter":
                    ivThreadTopicIcon.setImageResource(R.drawable.icon_tanya_tanyadokter);
                    break;
                case "product":
                    ivThreadTopicIcon.setImageResource(R.drawable.icon_tanya_produk);
                    break;
                case "order":
                    ivThreadTopicIcon.setImageResource(R.drawable.icon_tanya_pesanan);
                    break;
                case "app":
                    ivThreadTopicIcon.setImageResource(R.drawable.icon_tanya_aplikasi);
                    break;
                case "layanan":
                    ivThreadTopicIcon.setImageResource(R.drawable.icon_tanya_layananrumah);
                    break;
            }
        }

        // Offline, no request is made and the header keeps the partial data without any message.
        if (Utilities.isOnline()) {

            // A dialog still showing means a request is pending, so instead of starting another
            // the connection error toast is shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                Utilities.toast(context, getResources().getString(R.string.error_connection));
            } else {
                progressDialog = ProgressDialog.show(
                        context,
                        null,
                        getString(R.string.progress_dialog_please_wait)
                );

                API.getQuestionThread(ticketId, new ResponseCallback() {
                    @Override
                    public int doAction(String json, int httpStatusCode) {
                        try {
                            // Dismissed before parsing so the dialog closes even when parsing
                            // throws.
                            progressDialog.dismiss();

                            TanyaProSehatThreadContentServerResponse response = new Gson().fromJson(json, TanyaProSehatThreadContentServerResponse.class);
                            // Any exception in parsing or rendering, such as a null response,
                            // lands in the catch, is sent to Crashlytics and shows the connection
                            // error.
                            if (!response.isError()) {
                                TanyaProSehatThread __thread = response.getData();

                                loadThreadMessages(__thread);
                            } else {
                                Utilities.toast(context, getResources().getString(R.string.error_connection));
                            }


                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(context, getResources().getString(R.string.error_connection));
                        }
                        return httpStatusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            // Wrapped so that a failure to dismiss does not stop the toast below.
                            progressDialog.dismiss();
                        } catch (Throwable t) {
                        }
                        Utilities.toast(context, getResources().getString(R.string.error_connection));
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the message list from a full thread. Old views are removed first so a reload after
     * a reply does not duplicate messages, and then each reply is appended in list order.
     */
    private void loadThreadMessages(TanyaProSehatThread __thread) {
        llMessages.removeAllViews();

        tvThreadSubject.setText(__thread.getSubject());

        Date lastReplyTimestamp = new Date(__thread.getLastReplyTimestamp() * 1000);
        tvLastReplyTimestamp.setText(Utilities.getRelativeTime(lastReplyTimestamp));

        List<TanyaProSehatMessage> msgs = __thread.getReplies();

        for (int i = 0; i < msgs.size(); i++) {
            appendMessage(msgs.get(i));
        }

        // Scroll to the bottom
        svReplies.post(new Runnable() {
            @Override
            public void run() {
                svReplies.fullScroll(View.FOCUS_DOWN);
            }
        });

        // Clear reply box
        etReply.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


    /**
     * Sends the reply box text and reloads the thread from the returned data; its public signature
     * taking a View is the one a layout onClick attribute needs. Empty text does nothing, offline
     * shows the connection error, and a pending request turns the tap into a silent no-op.
     */
    public void reply(View button) {
        if (etReply.getText().toString().length() > 0) {
            if (Utilities.isOnline()) {
                if (progressDialog == null || progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(
                            context,
                            null,
                            getString(R.string.progress_dialog_please_wait)
                    );

                    API.replyToQuestionThread(ticketId, etReply.getText().toString(), new ResponseCallback() {
                        @Override
                        public int doAction(String json, int httpStatusCode) {
                            try {

                                // The server answers a reply with the whole updated thread, which
                                // replaces the shown messages.
                                progressDialog.dismiss();

                                TanyaProSehatThreadContentServerResponse response = new Gson().fromJson(json, TanyaProSehatThreadContentServerResponse.class);

                                if (!response.isError()) {
                                    TanyaProSehatThread thread_ = response.getData();
                                    loadThreadMessages(thread_);

                                } else {
                                    Utilities.toast(context, getResources().getString(R.string.error_connection));
                                }

                                // Log screen view
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentType("Screen")
                                        .putContentName("Tanya ProSehat Detail")
                                );

                                // The screen view above and this event are both logged for any
                                // response that parses, even one flagged as an error.
                                HashMap<String, String> param = new HashMap<>();
                                param.put("ticketId", ticketId);
                                Utilities.track("ASK_PROSEHAT_THREAD_REPLY", param);

                            } catch (Exception e) {

                                // Parsing or rendering failures are tracked under the same
                                // connection-error event as a failed request.
                                HashMap<String, String> param = new HashMap<>();
                                param.put("ticketId", ticketId);
                                Utilities.track("ASK_PROSEHAT_THREAD_REPLY_ERRCONN", param);

                                Utilities.toast(context, getResources().getString(R.string.error_connection));
                            }
                            return httpStatusCode;
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void doAction() {
                            HashMap<String, String> param = new HashMap<>();
                            param.put("ticketId", ticketId);
                            Utilities.track("ASK_PROSEHAT_THREAD_REPLY_ERRCONN", param);

                            progressDialog.dismiss();
                            Utilities.toast(context, getResources().getString(R.string.error_connection));
                        }
                    });

                }
            } else {
                Utilities.toast(context, getResources().getString(R.string.error_connection));
            }
        }
    }

    /**
     * Inflates one message card and shows exactly one of its two blocks: the own block for author
     * "me" in any letter case, otherwise the operator block with the author's name, clickable
     * links and a shaded background. A null item adds nothing.
     */
    private void appendMessage(TanyaProSehatMessage item) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.tanyaprosehat_threaditem_message, new LinearLayout(context), false);

        if (item != null) {
            if (item.getAuthor().equalsIgnoreCase("me")) {

                // Write the message to the user's own cardview
                v.findViewById(R.id.llBlockCS).setVisibility(View.GONE);
                v.findViewById(R.id.llBlockMe).setVisibility(View.VISIBLE);

                ((TextView) v.findViewById(R.id.tvSenderMe)).setText("Saya");
                ((TextView) v.findViewById(R.id.tvMessageTextMe)).setText(item.getMessage());

                // Overwritten by each own message, so after a full load it refers to the last own
                // card.
                ivImageResult = ((ImageView) v.findViewById(R.id.ivImageResult));

                ((TextView) v.findViewById(R.id.tvMessageTimestampMe)).setText(
                        Utilities.getRelativeTime(new Date(item.getTimestamp() * 1000))
                );

            } else {

                // Write the message to the ProSehat operator cardview
                v.findViewById(R.id.llBlockCS).setVisibility(View.VISIBLE);
                // Operator text is parsed as HTML after linkDetect wraps URLs, and
                // LinkMovementMethod makes those anchors respond to taps, whereas own text is set
                // as plain text.
                v.findViewById(R.id.llBlockMe).setVisibility(View.GONE);

                ((TextView) v.findViewById(R.id.tvSenderCS)).setText(item.getAuthor());
                //detect link
                ((TextView) v.findViewById(R.id.tvMessageTextCS)).setText(Html.fromHtml(linkDetect(item.getMessage())));
                ((TextView) v.findViewById(R.id.tvMessageTextCS)).setMovementMethod(LinkMovementMethod.getInstance());

                ((TextView) v.findViewById(R.id.tvMessageTimestampCS)).setText(
                        Utilities.getRelativeTime(
                                new Date(item.getTimestamp() * 1000))
                );

                v.setBackgroundColor(context.getResources().getColor(R.color.login_text_disabled));
            }

            llMessages.addView(v);
        }

    }

    /**
     * Wraps URL-like words in anchor tags for Html.fromHtml. The text is split on single spaces
     * and every word, changed or not, is joined back with a space after it, so the result ends in
     * a space.
     */
    private String linkDetect(String text) {
        String[] messageArray = text.split(" ");
        String details = "";

        for (int s = 0; s < messageArray.length; s++) {

            // Only words starting with http are rewritten; such a word without :// is left as it
            // is because the pattern cannot match it.
            boolean isLink = messageArray[s].startsWith("http");
            Log.d("separated ", messageArray[s] + " " + isLink);
            if (isLink) {
                messageArray[s] = messageArray[s].replaceAll("(.*://[^<>\\s]+[\\p{Alnum}/])", "<a href='$1'>$1</a>");
                Log.d("separated hasil ", messageArray[s]);
            }

            details += messageArray[s] + " ";
        }

        return details;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tanya_prosehat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PERMISSION_LOAD_CAMERA) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Downsamples each side by 8, so a 4000x3000 photo decodes as 500x375, one
                    // sixty-fourth of the pixels, which keeps the preview small in memory.
                    options.inSampleSize = 8;
                    // The camera wrote the photo to the fileUri chosen in takeImageCamera, so that
                    // file path is decoded directly.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    if (bitmap != null) {
                        ivImageResult.setVisibility(View.VISIBLE);
                        ivImageResult.setImageBitmap(bitmap);
                    } else {
                        ivImageResult.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PERMISSION_LOAD_GALLERY) {
                if (i != null) {
                    if (i.getData() != null) {
                        // The picked content URI replaces fileUri and is loaded at full size,
                        // unlike the downsampled camera photo.
                        fileUri = i.getData();
                        try {
                            // mengambil gambar dari Gallery
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                            if (bitmap != null) {
                                ivImageResult.setVisibility(View.VISIBLE);
                                ivImageResult.setImageBitmap(bitmap);
                            } else {
                                ivImageResult.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches the camera only when the device reports the camera feature; otherwise a toast says
     * the camera is not supported.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            takeImageCamera();

            // this device has a camera
            return true;
        } else {
            Utilities.toast(this, getResources().getString(R.string.no_support_camera));
            // no camera on this device
            return false;
        }
    }

    private void takeImageGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Pilih Gambar"), PERMISSION_LOAD_GALLERY);
    }

    /**
     * Reserves an output file before starting the camera; if none can be made, the method returns
     * without launching anything.
     */
    private void takeImageCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // start the image capture Intent
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            return;
        }
        // EXTRA_OUTPUT makes the camera write the full photo to this file, which onActivityResult
        // then reads back by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(intent, PERMISSION_LOAD_CAMERA);
    }

    /**
     * Converts the reserved file to a file URI, passing null through when no file could be chosen.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds a path under the public Pictures directory in a ProSehat folder but does not create
     * the file; the name is IMG_ plus the current time to the second, so two captures within the
     * same second get the same name. Returns null if the folder cannot be made or the type is not
     * an image.
     */
    private static File getOutputMediaFile(int type) {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }
}
