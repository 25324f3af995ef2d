/*
 * Shows a title-less dialog built from a prompt layout that has a message and yes/no buttons.
 * Callers fill in the text and click handlers through the setters after construction. Each
 * constructor runs initViews to bind the three views, and an INFO dialog hides its no button only
 * if the type was set before that call.
 */
package com.velnemex.prosehat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnemex.prosehat.R;

public class DialogResponse extends Dialog {
    Button yesButton, noButton;
    TextView messageView;

    public enum DialogType {
        INFO,
        YES_NO
    }

    DialogType dialogType = DialogType.YES_NO;

    public DialogResponse(Context context) {
        super(context);
        // This must precede the setContentView call in initViews.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    public DialogResponse(Context context, DialogType type) {
        super(context);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The type is set before initViews so an INFO dialog hides its no button; calling
        // setDialogType later only updates the field.
        setDialogType(type);
        initViews();
    }

    public DialogResponse(Context context, int theme) {
        super(context, theme);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    public void setDialogType(DialogType type) {
        dialogType = type;
    }

    void initViews()
    {
        setContentView(R.layout.component_dialog_prompt);
        yesButton = findViewById(R.id.btnYes);
        noButton = findViewById(R.id.btnNo);
        messageView = findViewById(R.id.tvMessage);

        if(dialogType == DialogType.INFO)
            noButton.setVisibility(View.GONE);

        // By default the no button dismisses the dialog. setNoOnClickListener replaces this
        // handler, so a custom handler has to dismiss the dialog itself if needed.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShowing())
                    dismiss();
            }
        });
    }

    public void setYesText(String text)
    {
        yesButton.setText(text);
    }

    public void setNoText(String text)
    {
        noButton.setText(text);
    }

    public void setYesOnClickListener(View.OnClickListener listener)
    {
        yesButton.setOnClickListener(listener);
    }

    public void setNoOnClickListener(View.OnClickListener listener)
    {
        noButton.setOnClickListener(listener);
    }

    public void setMessage(int messageId)
    {
        // Resolves the resource id to a string through the dialog's context, then shows it.
        setMessage(getContext().getString(messageId));
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }
}
