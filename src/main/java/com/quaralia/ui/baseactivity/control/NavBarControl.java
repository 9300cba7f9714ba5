/*
 * Drives the search box in a page's navigation bar and reports queries to a
 * BottomControl.SearchListener. Typing goes through onQueryChanged, which waits 500 ms on a
 * Handler before calling onNbSearch, while the Enter key searches at once and cancels any pending
 * delayed search. The image button beside the box clears the text when there is some and starts
 * voice search when the box is empty, with its mode kept in its view tag. Voice results come back
 * through onResponse and are written into the box, which sends them down the same typing path.
 */
package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class NavBarControl implements View.OnClickListener, View.OnKeyListener, ResponseCallback {
    public Context context;
    public BottomControl.SearchListener listener;
    public RelativeLayout searchLayout;
    public EditText searchEditText;
    public ImageView clearButton;
    /**
     * Read once at construction from the user session; decides whether the button stays shown
     * while the box is empty.
     */
    private boolean speechEnabled;

    public NavBarControl(Context context, View view, BottomControl.SearchListener listener) {
        this.context = context;
        this.listener = listener;
        searchLayout = view.findViewById(R.id.rl_search);

        searchEditText = view.findViewById(R.id.etKeyWord);
        searchEditText.clearFocus();
        // onTextChanged runs before afterTextChanged, so when onQueryChanged reads the edit text's
        // tag it still holds the previous trimmed text.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text as the baseline that the next change is compared
                // against.
                searchEditText.setTag(searchEditText.getText().toString().trim());
            }
        });
        clearButton = view.findViewById(R.id.ivClear);
        // Tag 0 means voice mode and 1 means clear mode; onClick casts the tag to int, so it must
        // stay an Integer.
        clearButton.setTag(0);
        clearButton.setOnClickListener(this);
        searchEditText.setOnKeyListener(this);
        speechEnabled = UserSession.getInstance().isFeatureEnabled("speech");
        updateClearButton();
    }

    /**
     * Builds the control from a page host, using its body view to find the widgets and its search
     * bar as the listener.
     */
    public NavBarControl(ActivityControl control) {
        this(control.getContext(), control.getBody(), control.getSearchBar());
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            if ((int) v.getTag() == 1) {
                clearText();
            } else if ((int) v.getTag() == 0) {
                //语音识别
                if (!PermissionUtil.hasPermissions(context, PermissionUtil.PERMISSIONS_MICROPHONE)) {
                    // Only requests the permission; this branch does not start recognition.
                    PermissionUtil.requestPermissions(context, PermissionUtil.PERMISSIONS_MICROPHONE, PermissionUtil.REQUEST_MICROPHONE);
                } else {
                    HashMap<String, String> data = new HashMap<>();
                    // Asks the plugin registry to run voice recognition with an empty parameter
                    // map; the result comes back to this object through onResponse or onFailure.
                    PluginRegistry.getInstance().invokeByPath(context, "speech.provider.recognize", data, this);
                }

            }
        }
    }

    public void hide() {
        searchLayout.setVisibility(View.GONE);
    }

    public void show () {
        searchLayout.setVisibility(View.VISIBLE);
    }

    public void clearText () {
        searchEditText.setText("");
    }

    /**
     * Turns the box into a tap target: with focus disabled the user cannot type, taps go to the
     * given listener, and the button's handler is replaced so it forwards to that listener once
     * microphone permission is held, no longer using the tag modes.
     */
    public void setOnSearchClickListener(final View.OnClickListener onClickListener) {
        searchEditText.setFocusable(false);
        searchEditText.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.hasPermissions(context, PermissionUtil.PERMISSIONS_MICROPHONE)) {
                    PermissionUtil.requestPermissions(context, PermissionUtil.PERMISSIONS_MICROPHONE, PermissionUtil.REQUEST_MICROPHONE);
                } else {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /***
     * 发起搜索
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            ActivityUtil.hideSoftInput(searchEditText);
            String keyword = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                if (listener != null) {
                    // Drops any delayed search so the same keyword is not reported a second time.
                    handler.removeCallbacksAndMessages(null);
                    listener.onNbSearch(keyword);
                }
            }
        }
        // Returning false leaves the key event to the default handling.
        return false;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this control; each message carries the trimmed keyword in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onNbSearch(msg.obj.toString());
            }
        }
    };

    public void onQueryChanged(String newText) {
        // Empty text switches to voice mode; the INVISIBLE set here is then replaced by
        // updateClearButton with VISIBLE or GONE depending on speechEnabled.
        if (newText.length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
            clearButton.setImageResource(R.mipmap.img_voice_search_btn);
            clearButton.setTag(0);
            updateClearButton();
        } else {
            clearButton.setImageResource(R.mipmap.img_empty_search_btn);
            clearButton.setTag(1);
            clearButton.setVisibility(View.VISIBLE);
        }
        // Example: with the tag holding "abc", typing a trailing space gives "abc ", which trims
        // to "abc" and matches the old text, so no search is scheduled.
        String oldText = "";
        if (searchEditText.getTag() != null)
            oldText = searchEditText.getTag().toString();
        String nowNewText = newText.trim();
        if (TextUtils.isEmpty(nowNewText)) {
            //输入框内容为空时，清除数据
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNbSearchClear();
            }
        } else if (TextUtils.equals(oldText, nowNewText)) {
            //输入的文字没有变化，不处理
        } else {
            //文字有变化时，延迟发起搜索
            handler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.obj = nowNewText;
            handler.sendMessageDelayed(message, 500);
        }

    }

    @Override
    public void onResponse(Object o) {
        // Expects the plugin to reply with a JsonObject; any other type throws ClassCastException
        // at this cast.
        fillVoiceResult((JsonObject) o);
    }

    private void updateClearButton() {
        if (speechEnabled) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    public void fillVoiceResult(JsonObject itemObj) {
        if (itemObj != null) {
            String voiceString = itemObj.get("voiceString").getAsString();
            // Setting the text fires the text watcher, so a recognised phrase is searched after
            // the usual 500 ms delay; the cursor is then moved to the end.
            searchEditText.setText(voiceString);
            searchEditText.setSelection(voiceString.length());
        }
    }

    @Override
    public void onFailure(int statusCode, @Nullable String message, @Nullable JsonObject ex) {
        // Plugin failures are shown as a toast with the returned message.
        ToastUtil.show(context, message);
    }
}
