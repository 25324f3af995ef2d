/*
 * Fragment that shows the terms and conditions layout inside Login_Activity. Each time its view is
 * created, it records a content view for that screen with Crashlytics Answers, Utilities.track and
 * Facebook app events. On resume it sets the host's title.
 */
package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;

public class RulesRegF extends Fragment {

    private Login_Activity act;

    public RulesRegF() {}

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules_reg, container, false);
        // The cast means this fragment can only be hosted by Login_Activity. act is set here,
        // before onResume uses it.
        act = (Login_Activity) getActivity();

        // Answer Crashlytics
        Answers.getInstance().logContentView(new ContentViewEvent().putContentType("Screen").putContentName("Terms & Conditions"));

        // The empty map sends the event with no extra properties.
        Utilities.track("TERMS_CONDITIONS", new HashMap<String, String>());

        // Answer Facebook
        Bundle params = new Bundle();
        params.putString("Content Name", "Terms & Conditions");
        params.putString("Content Type", "Screen");
        AppEventsLogger.newLogger(getContext()).logEvent("fb_mobile_content_view", params);

        return v;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        act.changeTitle("Syarat & Ketentuan");
    }
}
