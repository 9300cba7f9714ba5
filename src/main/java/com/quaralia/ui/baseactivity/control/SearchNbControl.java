package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.ui.widget.NbTextView;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class SearchNbControl extends NbControl implements View.OnKeyListener, ResponseCallback {

    public EditText keyWordEdit;
    public DrawableText conditionText;
    public View conditionLayout;
    public ImageView voiceButton;
    private boolean speechEnabled;

    public SearchNbControl(Context context, BottomControl.Callback config) {
        super(context, config);
        speechEnabled = UserSession.getInstance().isFeatureEnabled("speech");
        updateVoiceButton();
    }

    @Override
    public void initView() {
        // LinearLayout parent (the page root) so that the bar keeps its 48dp height
        rootView = LayoutInflater.from(context).inflate(R.layout.frm_nb_style2, new android.widget.LinearLayout(context), false);
        navBar = new BottomControl.NbViewHolder();
        navBar.nbRoot = rootView.findViewById(R.id.nbRoot);
        navBar.line = rootView.findViewById(R.id.line);

        voiceButton = (ImageView) rootView.findViewById(R.id.iv_voice);
        voiceButton.setTag(0);
        voiceButton.setOnClickListener(this);
        keyWordEdit = (EditText) rootView.findViewById(R.id.etKeyWord);
        conditionText = (DrawableText) rootView.findViewById(R.id.tv_condition);
        conditionLayout = rootView.findViewById(R.id.ll_condition);

        navBar.leftImage = (NbImageView) rootView.findViewById(R.id.nbLeftIv1);
        navBar.leftImage.setOnClickListener(this);
        navBar.leftText = (DrawableText) rootView.findViewById(R.id.nbLeftTv1);
        navBar.leftText.setOnClickListener(this);

        navBar.rightImages = new NbImageView[1];
        navBar.rightImages[0] = (NbImageView) rootView.findViewById(R.id.nbRightIv1);
        navBar.rightImages[0].setOnClickListener(this);
        navBar.rightTexts = new NbTextView[1];
        navBar.rightTexts[0] = (NbTextView) rootView.findViewById(R.id.nbRightTv1);
        navBar.rightTexts[0].setOnClickListener(this);
        keyWordEdit.setOnKeyListener(this);
        keyWordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleSearchText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            ActivityUtil.hideSoftInput(keyWordEdit);
            String key = keyWordEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(key) && listener != null) {
                listener.onNbSearch(key);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == voiceButton) {
            if ((int) v.getTag() == 1) {
                keyWordEdit.setText("");
                showKeyboardDelayed();
            } else if ((int) v.getTag() == 0) {
                if (PermissionUtil.hasPermissions(context, PermissionUtil.PERMISSIONS_MICROPHONE)) {
                    HashMap<String, String> params = new HashMap<>();
                    PluginRegistry.getInstance().invokeByPath(context,
                            "speech.provider.recognize",
                            params,
                            SearchNbControl.this);
                } else {
                    PermissionUtil.requestPermissions(context, PermissionUtil.PERMISSIONS_MICROPHONE,
                            PermissionUtil.REQUEST_MICROPHONE);
                }
            }
        } else if (v == navBar.rightTexts[0]) {
            ActivityUtil.hideSoftInput(keyWordEdit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNbBack();
                    }
                }
            }, 200);
        } else {
            super.onClick(v);
        }
    }

    private boolean immediateSearch = false;

    public void enableImmediateSearch() {
        immediateSearch = true;
    }

    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onNbSearch(msg.obj.toString());
            }
        }
    };

    public void handleSearchText(String key) {
        if (key.length() == 0) {
            voiceButton.setImageResource(R.mipmap.img_voice_search_btn);
            voiceButton.setTag(0);
            updateVoiceButton();
        } else {
            voiceButton.setImageResource(R.mipmap.img_empty_search_btn);
            voiceButton.setTag(1);
            voiceButton.setVisibility(View.VISIBLE);
        }
        String input = key.trim();
        if (TextUtils.isEmpty(input)) {
            searchHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNbSearchClear();
            }
        } else {
            searchHandler.removeCallbacksAndMessages(null);
            if (immediateSearch) {
                if (listener != null) {
                    listener.onNbSearch(input);
                }
                immediateSearch = false;
            } else {
                Message msg = new Message();
                msg.obj = input;
                searchHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    private void updateVoiceButton() {
        if (speechEnabled) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void showKeyboardDelayed() {
        if (keyWordEdit != null) {
            keyWordEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtil.showSoftInput(keyWordEdit);
                }
            }, 200);
        }
    }


    @Override
    public void onResponse(Object response) {
        if (null != response) {
            JsonObject data = (JsonObject) response;
            fillVoiceResult(data);
        }
    }

    public void fillVoiceResult(JsonObject data) {
        if (data != null) {
            String voiceString = data
                    .get("voiceString")
                    .getAsString();
            keyWordEdit.setText(voiceString);
            keyWordEdit.setSelection(voiceString.length());
        }
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorResponse) {
        ToastUtil.show(context, errorMessage);
    }
}
