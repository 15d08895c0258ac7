/*
 * Shows an about screen whose action bar is a custom AppTitleLayout titled with the about string
 * and given a back button, and whose text views open a mail chooser for feedback, open a web page,
 * or show the app version. Setup runs once from onCreate: setContentView, then init, then
 * setUpActionBar. The activity is the click listener for every clickable view and dispatches by
 * view id in onClick. It also handles the runtime-permission result for SMS and fine location. If
 * permission is denied, it either explains and offers to ask again, or shows a toast.
 */
package com.galmetix.batterymonitorrex.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;

import java.util.HashMap;
import java.util.Map;

/**
 * This activity is used for showing the feedback option
 */
public class AboutActivity extends Activity implements
        View.OnClickListener {
    private static final String LOGTAG = AboutActivity.class.getSimpleName();

    /**
     * Open a webpage of the company of this Application
     */
    private void website() {
        Uri content_url = Uri.parse("http://www.vendor.example");
        // An implicit ACTION_VIEW intent on a web URI is resolved by whatever browser is
        // installed. If none can handle it, startActivity throws, and the catch shows a toast
        // instead of crashing.
        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, this.getResources().getString(R.string.about_toast_no_web_browser_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Send feedback
     */
    private void sendEmailViaAndroid() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle email-style messages.
        // EXTRA_EMAIL must be a String array, even for a single recipient.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.about_email_feedback_subject));
        i.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.about_email_feedback_content));
        try {
            // createChooser makes the user pick an app on every send. If no app matches, the
            // exception is caught and a toast is shown.
            startActivity(Intent.createChooser(i, this.getResources().getString(R.string.about_dialog_msg_send_feedback_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, this.getResources().getString(R.string.about_toast_no_email_client_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Setup views and objects
     */
    private void init() {
        // The action bar is built first, so its own back button is wired independently of the
        // content views below.
        setUpActionBar();
        // Setup the clickable TextView for sending feedback
        TextView mTextView_feedback = (TextView) findViewById(R.id.textView_feedback);
        mTextView_feedback.setClickable(true);
        mTextView_feedback.setOnClickListener(this);

        // Setup the clickable TextView for the tel number
        TextView mTextView_tel = (TextView) findViewById(R.id.textView_tel);
        mTextView_tel.setClickable(true);
        mTextView_tel.setOnClickListener(this);

        // Setup the clickable TextView for visiting a webpage
        TextView mTextView_website = (TextView) findViewById(R.id.textView_website);
        mTextView_website.setClickable(true);
        mTextView_website.setOnClickListener(this);

        // Setup the TextView for app version
        TextView mTextView_appVersion = (TextView) findViewById(R.id.textView_about_version);
        // The label and version are joined with one space. For example, if app_version resolves to
        // "Version" and getAppVersion returns "1.2", the text reads "Version 1.2".
        String version = this.getResources().getString(R.string.app_version) + " " + App.getAppVersion();
        mTextView_appVersion.setText(version);
    }

    private void setUpActionBar() {
        // The title layout inflates its children in its constructor. That makes the findViewById
        // calls below work even when getActionBar returns null and the view is never attached.
        AppTitleLayout mAppTitleLayout = new AppTitleLayout(this, null);
        // Setup common options of the action bar
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces the whole flag set, so home
            // and title stay hidden and only the custom view is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(mAppTitleLayout);
        }

        // Setup the TextView of the action bar
        TextView textView_app_title = (TextView) mAppTitleLayout.findViewById(R.id.textView_app_title);
        // The title and back button live inside the custom view, not the content layout, so they
        // are looked up on mAppTitleLayout.
        textView_app_title.setText(R.string.action_about);

        // Setup the "Back" ImageButton of the action bar
        ImageButton mImgBtn_app_title_back = (ImageButton) mAppTitleLayout.findViewById(R.id.imgBtn_app_back);
        mImgBtn_app_title_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.app_back));
        // The back button reports to this activity's onClick, which maps imgBtn_app_back to
        // onBackPressed.
        mImgBtn_app_title_back.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case App.REQUEST_RUNTIME_PERMISSIONS: {
                // Both permissions start as granted, so one missing from this result is not
                // counted as denied. For example, results holding only SEND_SMS denied leave
                // location granted, and the check fails because of SMS alone.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for SMS and Location
                    if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                    } else {
                        // The rationale check is true when the user denied before but can still be
                        // asked again. In that case a dialog explains and offers a retry;
                        // otherwise only a long toast is shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showDialogOK(this.getResources().getString(R.string.permission_dialog_content),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case AlertDialog.BUTTON_POSITIVE:
                                                    // Asking again sends a new result back into this
                                                    // same method.
                                                    App.checkAndRequestRuntimePermissions(AboutActivity.this);
                                                    break;
                                                case AlertDialog.BUTTON_NEGATIVE:
                                                    // Proceed to the next step with permissions not granted
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this, this.getResources().getString(R.string.permission_dialog_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
        }
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // One listener serves both buttons and tells them apart by the which value, so OK retries
        // and Cancel does nothing.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(this.getResources().getString(R.string.dialog_btn_ok), okListener)
                .setNegativeButton(this.getResources().getString(R.string.dialog_btn_cancel), okListener)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // init must follow setContentView, because its findViewById calls need the inflated
        // layout.
        init();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen. It is reached both from the system back key and from the title bar's
        // back button.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. Any other id, including a registered clickable view without a
        // case here, falls through with no action.
        switch (v.getId()) {
            case R.id.imgBtn_app_back:
                onBackPressed();
                break;
            case R.id.textView_feedback:
                sendEmailViaAndroid();
                break;
            case R.id.textView_website:
                website();
                break;
        }
    }
}
