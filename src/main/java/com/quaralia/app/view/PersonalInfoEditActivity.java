/*
 * Edits a single text value in one input field with cancel and save nav buttons. onCreate builds
 * the views first, then starts a ContactEditPresenter, which fills the field through showResult.
 * Save passes the trimmed text to presenter.submit. go() starts the screen for a result and passes
 * the title, current value and field key as extras.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.SearchContract;
import com.quaralia.app.presenter.ContactEditPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 通讯录自己信息编辑
 */
public class PersonalInfoEditActivity extends FrmBaseActivity implements SearchContract.IView {

    /**
     * 输入框
     */
    @BindView(R.id.et)
    EditText et;
    /**
     * 清除按钮
     */
    @BindView(R.id.iv_clear)
    ImageView ivClear;

    private SearchContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setLayout(R.layout.wpl_edit_activity);
        initView();
        // The presenter is created after initView, so the text watcher is already attached when
        // showResult sets the initial value, and the clear button's visibility matches that value.
        presenter = new ContactEditPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().leftText.setVisibility(View.VISIBLE);
        getNbViewHolder().leftText.setText(getString(R.string.cancel));
        getNbViewHolder().rightTexts[0].setText(getString(R.string.save));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        //清除按钮
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides this button
                // again.
                et.setText("");
            }
        });
        //输入框文字变化，响应到其他控件
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //控制清除按钮显示隐藏
                if (s.length() < 1) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void showResult(String key, String value) {
        // The key picks the keyboard by substring: "mobile" or "phone" gives a phone pad, "mail"
        // gives an email text field, and anything else leaves the input type as it was. For
        // example, "homephone" gets the phone pad. A null key leaves the field untouched.
        if (key != null) {
            if (key.contains("mobile") || key.contains("phone")) {
                et.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (key.contains("mail")) {
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            et.setText(value);
            // Places the cursor after the last character so typing continues at the end.
            et.setSelection(value.length());
        }
    }

    @Override
    public void onNbLeft(View v) {
        // Cancel closes the screen without calling submit.
        super.onNbLeft(v);
        finish();
    }

    @Override
    public void onNbRight(View v, int nbGroup) {
        super.onNbRight(v, nbGroup);
        // Surrounding spaces are trimmed before submit, so "  abc " is sent as "abc".
        String key = et.getText().toString().trim();
        presenter.submit(key);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * namezh goes under "pageTitle", value under "text" and field under "key". The result comes
     * back to the caller's onActivityResult with requestCode.
     */
    public static void go(Activity activity, String namezh, String field, String value, int requestCode) {
        Intent intent = new Intent(activity, PersonalInfoEditActivity.class);
        intent.putExtra("pageTitle", namezh);
        intent.putExtra("text", value);
        intent.putExtra("key", field);
        activity.startActivityForResult(intent, requestCode);
    }
}
