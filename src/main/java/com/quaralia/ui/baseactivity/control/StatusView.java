/*
 * Default page status view: an inflated panel with an icon, a message, a refresh button and an
 * expandable error text, which replaces the host's base content while a status is shown.
 * showStatus hides the base content through the host and shows the panel, and hideStatus reverses
 * this. The refresh button hides the panel before passing the click on to a listener.
 */
package com.quaralia.ui.baseactivity.control;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.widget.DrawableText;

public class StatusView implements StatusControl {

    public LinearLayout backgroundLayout;
    public ImageView statusIcon;
    public TextView statusText;
    public DrawableText refreshButton;
    public TextView errorButton;
    public View statusItemView;
    public ActivityControl host;
    public View rootView;

    public ScrollView errorScroll;
    public TextView errorText;

    private View.OnClickListener reloadListener;
    private View.OnClickListener refreshListener;

    public StatusView(ActivityControl host) {
        this.host = host;
        initViews();
    }

    public void initViews() {
        rootView = LayoutInflater.from(host.getContext()).inflate(R.layout.frm_status, null);
        statusItemView = rootView.findViewById(R.id.statusItem);
        errorScroll = (ScrollView) rootView.findViewById(R.id.sv);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.ll_bg);
        statusIcon = (ImageView) rootView.findViewById(R.id.ivStatus);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        errorText = (TextView) rootView.findViewById(R.id.tv_error);
        refreshButton = (DrawableText) rootView.findViewById(R.id.btnRefresh);
        refreshButton.setClickAnimation(true);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first, then the click goes to refreshListener when it is
                // set, otherwise to reloadListener.
                hideStatus();
                if (refreshListener != null) {
                    refreshListener.onClick(v);
                } else if (reloadListener != null) {
                    reloadListener.onClick(v);
                }
            }
        });
        errorButton = (TextView) rootView.findViewById(R.id.btn_error);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while errorText is empty; otherwise the button label records which
                // of the two views is shown and is flipped on each press.
                if (!errorText.getText().toString().isEmpty()) {
                    if (errorButton.getText()
                            .toString()
                            .equals(host.getContext().getString(R.string.status_show_error))) {
                        errorScroll.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                        errorButton.setText(host.getContext().getString(R.string.status_hide_error));
                    } else {
                        errorScroll.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        errorButton.setText(host.getContext().getString(R.string.status_show_error));
                    }
                }
            }
        });
    }

    public void setStatusIcon(int resId) {
        statusIcon.setImageResource(resId);
    }

    public void setStatusText(CharSequence text) {
        statusText.setText(text);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void showStatus(int type) {
        // These defaults are the page-error pair, so a type outside 0 to 3 looks the same as type
        // 3.
        int icon = R.mipmap.img_net_none_bg;
        String text = host.getContext().getString(R.string.status_page_error);
        switch (type) {
            // network error
            case 0:
                icon = R.mipmap.img_net_none_bg;
                text = host.getContext().getString(R.string.status_network_error);
                break;
            // server error
            case 1:
                icon = R.mipmap.img_server_wrong_bg;
                text = host.getContext().getString(R.string.status_server_error);
                break;
            // server timeout
            case 2:
                icon = R.mipmap.img_net_wrong_bg;
                text = host.getContext().getString(R.string.status_server_timeout);
                break;
            // page error
            case 3:
                icon = R.mipmap.img_net_none_bg;
                text = host.getContext().getString(R.string.status_page_error);
                break;
            default:
                break;
        }
        showStatus(icon, text);
    }

    @Override
    public void showStatus(int icon, String text) {
        // Empty text disables tapping the panel; otherwise tapping reloads, and the reload hint is
        // appended only when a listener is already set, so setReloadListener must come before
        // showStatus for the hint to appear.
        if (TextUtils.isEmpty(text)) {
            statusItemView.setOnClickListener(null);
        } else {
            statusItemView.setOnClickListener(reloadListener);
            if (null != reloadListener) {
                text += "，" + host.getContext().getString(R.string.status_page_reload);
            }
        }
        setStatusIcon(icon);
        setStatusText(text);
        host.getBaseContent().setVisibility(View.GONE);
        statusItemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatus() {
        // Restores the host's base content in the same call that hides the panel.
        statusItemView.setVisibility(View.GONE);
        host.getBaseContent().setVisibility(View.VISIBLE);
    }

    @Override
    public void setReloadListener(View.OnClickListener reloadListener) {
        // Takes effect at the next showStatus call, since the panel's click listener is set there.
        this.reloadListener = reloadListener;
    }

}
