/*
 * Builds the feedback request through RequestGen and hands it to WeaverService, which calls the
 * listener when the exchange ends. The listener shows the outcome on the UI thread. The send
 * button is the only guard against repeat sends: it is disabled when a request goes out and
 * enabled again only on failure, while success finishes the screen.
 */
package com.lenovo.vcs.magicshow.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.base.RequestGen;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

/**
 * Feedback form: the text and an optional contact go to the server when the title bar's right
 * button is tapped. Empty text is refused; the result is toasted.
 */
public class FeedbackActivity extends MoreBaseActivity {

    private static final String TAG = "FeedbackActivity";
    /**
     * Type value sent with every feedback from this screen.
     */
    private static final int FEEDBACK_TYPE = 1;

    private EditText mContent;
    private EditText mContact;
    private TextView mSend;

    @Override
    protected void initTitleBar() {
        // BaseActivity calls this after initView, so the content is set and findViewById can reach
        // the right button.
        super.setUpTitleBar(R.string.more_titlebar_feedback_left, R.string.title_feedback,
                R.string.title_send);
        mSend = (TextView) findViewById(R.id.title_bar_more_right);
        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        mContent = (EditText) findViewById(R.id.feedback_content);
        mContact = (EditText) findViewById(R.id.feedback_contact);
    }

    private void sendFeedback() {
        // Both fields are trimmed, so text made only of spaces counts as empty and is refused
        // below; an empty contact is still sent.
        String content = mContent.getText().toString().trim();
        String contact = mContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        closeInput(mContent);
        // Disabled until the answer arrives, so one tap sends one request.
        mSend.setEnabled(false);

        String token = LoginLogic.getInstance().getYouyueToken();
        WeaverRequest req = RequestGen.magicshowPostFeedback(token, FEEDBACK_TYPE, content,
                contact, new WeaverRequestListener() {

                    @Override
                    public void onRequestFinished(WeaverRequest req) {
                        // Only HTTP 200 counts as success; any other code shows the failure toast
                        // and enables sending again.
                        final boolean success = req.getResponseCode() == 200;
                        Log.i(TAG, "feedback result:" + req.getResponseCode());
                        // Toasts and view changes are posted with runOnUiThread, because this
                        // listener is not tied to the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (success) {
                                    Toast.makeText(FeedbackActivity.this,
                                            R.string.feedback_success, Toast.LENGTH_SHORT).show();
                                    // Finished only on success; on failure the typed text stays
                                    // for another try.
                                    finish();
                                } else {
                                    Toast.makeText(FeedbackActivity.this,
                                            R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                                    mSend.setEnabled(true);
                                }
                            }
                        });
                    }
                });
        WeaverService.getInstance().dispatchRequest(req);
    }
}
