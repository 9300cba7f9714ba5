/*
 * Declares message roles where each message is a String-to-Object map. The model holds the full
 * and filtered message lists and an unread count, and loads or changes messages asynchronously
 * through ResponseCallback; loadUnread is the only call typed, to Boolean. Per-message actions
 * such as marking read, deleting, archiving and forwarding are addressed by an int position rather
 * than by an id.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface MessageContract {
    interface MessageView extends BasePresenter {
        void loadMessages();
        void setBadgeVisible(boolean show);
        void registerReceiver(MessageEvent event);
        void selectTab(int index);
        void setUnreadCount(int position);
        void markAllRead();
        void setTabIndex(int index);
        void showLoading();
        void scrollTo(int messageIndex);
        void refresh();
    }

    interface MessageModel {
        String getCategory();
        List<Map<String, Object>> getMessages();
        List<Map<String, Object>> getFilteredMessages();
        int getUnreadCount();
        void loadUnread(ResponseCallback<Boolean> callback);
        void loadPage(int page, ResponseCallback callback);
        void loadStatus(ResponseCallback callback);
        void loadMore(ResponseCallback callback);
        void refreshMessages();
        void markRead(int position, ResponseCallback callback);
        void deleteMessage(int position, ResponseCallback callback);
        void archiveMessage(int position, ResponseCallback callback);
        void deleteAll(int position, ResponseCallback callback);
        void forwardMessage(int position, ResponseCallback callback);
        void setRead(boolean read, ResponseCallback callback);
    }

    /**
     * First loads and refreshes arrive through separate methods, and the empty, error and load
     * start/end signals carry no detail.
     */
    interface MessageCallback {
        void onMessagesLoaded(List<Map<String, Object>> items);
        void onMessagesRefreshed(List<Map<String, Object>> items);
        void onEmpty();
        void onError();
        void onLoadStart();
        void onLoadEnd();

        /**
         * Nested inside MessageCallback, so implementers refer to it as
         * MessageCallback.MessageClickListener; its tips are an untyped Object.
         */
        public interface MessageClickListener {
            void showTips(Object tips);
        }
    }
}
