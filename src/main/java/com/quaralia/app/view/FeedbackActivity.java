/*
 * Collects a feedback text and sends it. The bar's left text cancels and closes the screen. The
 * right text trims the input and warns if it is empty; otherwise it shows loading and sends the
 * text through AppApi.submitFeedback with SimpleRequest. Success thanks the user and closes the
 * screen. Failure hides loading and shows the server message or a default one, leaving the screen
 * open.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.api.AppApi;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class FeedbackActivity extends FrmBaseActivity {
    @BindView(R.id.et_content)
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_feedback_activity);
        setTitle(getString(R.string.feedback_title));
        initNavBar();
    }

    public void initNavBar() {
        // The back arrow gives way to cancel and submit texts in the bar.
        pageControl.getNbBar().hideNbBack();

        getNbViewHolder().leftText.setText(getString(R.string.cancel));
        getNbViewHolder().leftText.setVisibility(View.VISIBLE);

        getNbViewHolder().rightTexts[0].setText(getString(R.string.submit));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        finish();
    }

    @Override
    public void onNbRight(View v, int i) {
        super.onNbRight(v, i);
        // Because of the trim, text made only of spaces counts as empty and is not sent.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast(getString(R.string.feedback_is_empty));
        } else {
            showLoading();
            Call<ResponseBody> api = AppApi.submitFeedback(content);
            // Both callbacks call hideLoading to match the showLoading above, so loading ends on
            // success and on failure.
            new SimpleRequest(api, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // The response is cast to JsonObject before it reaches onSubmitSuccess.
                    onSubmitSuccess((JsonObject) response);
                }

                public void onSubmitSuccess(JsonObject response) {
                    FeedbackActivity.this.hideLoading();
                    FeedbackActivity.this.toast(FeedbackActivity.this.getString(R.string.feedback_thanks));
                    FeedbackActivity.this.finish();
                }

                @Override
                public void onFailure(int code, @Nullable String msg, @Nullable JsonObject response) {
                    FeedbackActivity.this.hideLoading();
                    // An empty or null msg falls back to the default submit error text.
                    FeedbackActivity.this.pageControl.toast(TextUtils.isEmpty(msg)
                            ? FeedbackActivity.this.getString(R.string.toast_submit_error) : msg);
                }
            }).call();
        }
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
