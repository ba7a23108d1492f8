/*
 * Builds its only view, a TextView, in code and fills it from a JSON string carried by the
 * launching Intent.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Constants;

import org.json.JSONObject;

/**
 * Opened from an event notice: shows the event's name and outline.
 */
public class AllMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        try {
            // A missing extra, bad JSON or absent event name throws and leaves the text empty; the
            // view is still shown, because setContentView comes after the catch. A missing outline
            // just adds an empty string.
            JSONObject event = new JSONObject(getIntent().getStringExtra(Constants.eventMessageKey));
            text.setText(event.getString(CommitMessage.M_EVENTNAME) + "\n\n" + event.optString(CommitMessage.M_OUTLINE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(text);
    }
}
