/*
 * Drives a message screen with two lists from one model: categorised messages (getMessages) and
 * chat conversations (getFilteredMessages). loadMessages() fetches unread data, publishes the
 * message list, then fetches conversations only when the model has a category; each of its paths
 * ends in refreshDivider(), which calls onLoadStart or onLoadEnd, then onEmpty, and passes the
 * unread count to a view that also implements MessageClickListener. Long-press handlers show
 * three-item dialogs and route the chosen item to a model call. refresh() drops the view and
 * control so pending callbacks skip UI work.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contact.MessageListPresenter;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息页：推送消息分类列表和即时通讯会话列表
 */
public class ConversationPresenter implements MessageContract.MessageView {

    /**
     * refresh() can set both control and view to null, so the methods below check them before use.
     */
    private ActivityControl control;
    private MessageContract.MessageCallback view;
    private MessageContract.MessageModel model;

    public ConversationPresenter(ActivityControl control, MessageContract.MessageCallback view) {
        this.control = control;
        this.view = view;
        // The model is built on the application context, so it does not hold the screen's context.
        model = new MessageListPresenter(control.getContext().getApplicationContext());
    }

    @Override
    public void start() {
        // 注册消息推送，获取即时通讯离线消息
        model.loadStatus(null);
        model.refreshMessages();
        loadMessages();
    }

    @Override
    public void loadMessages() {
        // Conversations are loaded after the unread result whether it succeeds or fails, so a
        // failure here still refreshes the second list.
        model.loadUnread(new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean changed) {
                if (view != null) {
                    view.onMessagesLoaded(model.getMessages());
                }
                loadConversations();
            }

            @Override
            public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                if (control != null) {
                    control.toast(message);
                }
                loadConversations();
            }
        });
    }

    private void loadConversations() {
        // With no category there is no conversation list to fetch, but the divider state and tips
        // are still refreshed.
        if (model.getCategory() == null) {
            refreshDivider();
            return;
        }
        model.loadMore(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (view != null) {
                    view.onMessagesRefreshed(model.getFilteredMessages());
                }
                refreshDivider();
            }

            @Override
            public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                refreshDivider();
            }
        });
    }

    /**
     * 两个列表都有内容时显示分割线，停止刷新并更新角标
     */
    private void refreshDivider() {
        if (view == null) {
            return;
        }
        // Both lists non-empty calls onLoadStart, otherwise onLoadEnd; e.g. 3 messages and 0
        // conversations give onLoadEnd.
        if (!model.getMessages().isEmpty() && !model.getFilteredMessages().isEmpty()) {
            view.onLoadStart();
        } else {
            view.onLoadEnd();
        }
        // onEmpty and the unread tip run after either branch.
        view.onEmpty();
        showTips();
    }

    private void showTips() {
        // The unread count reaches the view only if it also implements MessageClickListener; a
        // null view fails the instanceof test.
        if (view instanceof MessageContract.MessageCallback.MessageClickListener) {
            ((MessageContract.MessageCallback.MessageClickListener) view).showTips(model.getUnreadCount());
        }
    }

    @Override
    public void setBadgeVisible(boolean force) {
        // On success the view is told through onError(); failures are ignored.
        model.setRead(force, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (view != null) {
                    view.onError();
                }
            }

            @Override
            public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
            }
        });
    }

    @Override
    public void registerReceiver(MessageEvent event) {
        if (event == null) {
            return;
        }
        // Event types are matched by raw value. 4098 reloads both lists; 4099 and 16640 refresh
        // only the message list and divider and ignore failures; any other type reloads
        // conversations when a category exists.
        if (event.type == 4098) {
            loadMessages();
        } else if (event.type == 4099 || event.type == 16640) {
            model.loadUnread(new ResponseCallback<Boolean>() {
                @Override
                public void onResponse(Boolean changed) {
                    if (view != null) {
                        view.onMessagesLoaded(model.getMessages());
                    }
                    refreshDivider();
                }

                @Override
                public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                }
            });
        } else if (model.getCategory() != null) {
            loadConversations();
        }
    }

    /**
     * 打开即时通讯会话
     */
    @Override
    public void selectTab(int position) {
        // Positions at or beyond the end of the conversation list are ignored.
        if (control == null || position >= model.getFilteredMessages().size()) {
            return;
        }
        // Values go through String.valueOf, so a missing key becomes the text "null".
        Map<String, Object> msg = model.getFilteredMessages().get(position);
        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        params.put("sequenceid", String.valueOf(msg.get("chatid")));
        params.put("name", String.valueOf(msg.get("title")));
        params.put("usertype", String.valueOf(msg.get("chattype")));
        // The request goes to the plugin named by the model's category; only a failure is shown,
        // as a toast.
        PluginRegistry.getInstance().invokeActionWithData(control.getContext(), model.getCategory(), "provider",
                "openNewPage", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        if (control != null) {
                            control.toast(message);
                        }
                    }
                });
    }

    /**
     * 打开该分类的历史消息
     */
    @Override
    public void setUnreadCount(int position) {
        if (control == null || position >= model.getMessages().size()) {
            return;
        }
        // Opens the history fragment by class name in a generic fragment host, passing the
        // category id and name with type -1.
        Map<String, Object> msg = model.getMessages().get(position);
        Bundle args = new Bundle();
        args.putString("typeid", String.valueOf(msg.get("typeid")));
        args.putString("typename", String.valueOf(msg.get("typename")));
        args.putInt("type", -1);
        FrmFragmentActivity.go(control.getContext(), "com.quaralia.app.view.MessageHistoryFragment", args);
    }

    @Override
    public void markAllRead() {
        loadMessages();
    }

    /**
     * 长按消息分类：置顶、免打扰、删除
     */
    @Override
    public void setTabIndex(final int position) {
        if (control == null || position >= model.getMessages().size()) {
            return;
        }
        Map<String, Object> msg = model.getMessages().get(position);
        // istop equal to 1 picks the cancel-top label. isenable counts as enabled when the key is
        // missing or equals 1, which picks the label for the second item.
        boolean top = ParseUtil.toInt(msg.get("istop")) == 1;
        boolean enable = !msg.containsKey("isenable") || ParseUtil.toInt(msg.get("isenable")) == 1;
        String[] items = new String[]{
                control.getContext().getString(top ? R.string.msg_cancel_top : R.string.msg_set_top),
                control.getContext().getString(enable ? R.string.msg_set_nodisturb : R.string.msg_cancel_nodisturb),
                control.getContext().getString(R.string.delete)};
        DialogHelper.showListDialog(control.getContext(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One callback serves all three items: success republishes the message list and
                // refreshes the divider, failure toasts the message.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (view != null) {
                            view.onMessagesLoaded(model.getMessages());
                        }
                        refreshDivider();
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        if (control != null) {
                            control.toast(message);
                        }
                    }
                };
                // The dialog index maps to model calls, each given the pressed position: 0
                // loadPage, 1 deleteMessage, 2 deleteAll.
                if (which == 0) {
                    model.loadPage(position, callback);
                } else if (which == 1) {
                    model.deleteMessage(position, callback);
                } else if (which == 2) {
                    model.deleteAll(position, callback);
                }
            }
        });
    }

    /**
     * 长按会话：置顶、忽略未读、删除
     */
    @Override
    public void scrollTo(final int position) {
        if (control == null || position >= model.getFilteredMessages().size()) {
            return;
        }
        Map<String, Object> msg = model.getFilteredMessages().get(position);
        // Only istop changes a label here; the other two labels are fixed.
        boolean top = ParseUtil.toInt(msg.get("istop")) == 1;
        String[] items = new String[]{
                control.getContext().getString(top ? R.string.msg_cancel_top : R.string.msg_set_top),
                control.getContext().getString(R.string.msg_ignore_unread),
                control.getContext().getString(R.string.delete)};
        DialogHelper.showListDialog(control.getContext(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same shape as the category dialog's callback, but success republishes the
                // conversation list.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (view != null) {
                            view.onMessagesRefreshed(model.getFilteredMessages());
                        }
                        refreshDivider();
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        if (control != null) {
                            control.toast(message);
                        }
                    }
                };
                // Index 0 calls markRead, 1 archiveMessage and 2 forwardMessage, each with the
                // pressed position.
                if (which == 0) {
                    model.markRead(position, callback);
                } else if (which == 1) {
                    model.archiveMessage(position, callback);
                } else if (which == 2) {
                    model.forwardMessage(position, callback);
                }
            }
        });
    }

    /**
     * 发起群聊：先选人（结果由页面 requestCode 1 处理）
     */
    @Override
    public void showLoading() {
        // Needs a hosting fragment and a category. The picker starts with request code 1, so the
        // page's result handler receives the chosen people.
        if (control != null && control.getFragment() != null && model.getCategory() != null) {
            ChoosePersonActivity.go(control.getFragment(), false, null, null, 1);
        }
    }

    @Override
    public void refresh() {
        // Dropping both references stops callbacks still in flight from updating the screen, since
        // each checks for null first.
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
}
