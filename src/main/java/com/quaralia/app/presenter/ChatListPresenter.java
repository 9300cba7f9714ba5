/*
 * Presenter for a chat list held in a GroupListPresenter model with two lists: items, matched by
 * groupid and groupname, and favorites, matched by roomid and roomname. Loading goes through
 * model.loadItems with this presenter as the callback, so onResponse and onFailure drive the
 * status page and the view. showItem, removeItem and showTitle edit the model's lists in place,
 * then push model.getHistory() and model.getGroupedItems() back to the view. clearItems drops the
 * view and control, and later paths check both for null.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contact.GroupListPresenter;
import com.quaralia.app.contract.ListContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChatListPresenter implements ListContract.ListView2, ResponseCallback {

    private ListContract.ListCallback view;
    private ListContract.ListModel model;

    private ActivityControl control;

    public ChatListPresenter(ActivityControl control, ListContract.ListCallback view) {
        this.control = control;
        this.view = view;
        model = new GroupListPresenter(control.getContext().getApplicationContext());
    }

    @Override
    public void start() {
        // start and hideLoading both trigger the same load with true, while refresh passes false.
        // Results arrive in onResponse or onFailure.
        hideLoading();
    }

    @Override
    public void clearItems() {
        if (view != null) {
            // Nulling these releases the screen; callbacks that arrive afterwards find null and
            // skip UI work.
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void hideLoading() {
        model.loadItems(true, this);
    }

    @Override
    public void refresh() {
        model.loadItems(false, this);
    }

    @Override
    public void showItem(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (control != null) {
            control.getStatusPage().hideStatus();
        }
        // Type "2" entries go into items and type "3" into favorites. Any other type is dropped
        // without a view update, although the status page was already hidden above.
        if (TextUtils.equals("2", map.get("type"))) {
            model.getItems().add(map);
            if (view != null) {
                view.onItemsLoaded(model.getHistory(), model.getGroupedItems());
            }
        } else if (TextUtils.equals("3", map.get("type"))) {
            model.getFavorites().add(map);
            if (view != null) {
                view.onItemsLoaded(model.getHistory(), model.getGroupedItems());
            }
        }
    }

    @Override
    public void removeItem(Map<String, String> params) {
        if (params == null) {
            return;
        }
        String type = params.get("type");

        // This branch updates rather than removes. It finds the first item whose groupid matches
        // and overwrites groupname and introduction with whichever new values are non-null. Type
        // "3" does the same on favorites, matched by roomid. With no match, the view is not
        // updated.
        if ("2".equals(type)) {

            String roomId = params.get("groupid");
            String roomName = params.get("groupname");
            String introduction = params.get("introduction");
            for (Map<String, String> room : model.getItems()) {
                if (TextUtils.equals(room.get("groupid"), roomId)) {
                    if (roomName != null) {
                        room.put("groupname", roomName);
                    }
                    if (introduction != null) {
                        room.put("introduction", introduction);
                    }
                    notifyDataChanged();
                    return;
                }
            }
        } else if ("3".equals(type)) {
            String roomId = params.get("roomid");
            String roomName = params.get("roomname");
            String introduction = params.get("introduction");

            for (Map<String, String> room : model.getFavorites()) {
                if (TextUtils.equals(room.get("roomid"), roomId)) {
                    if (roomName != null) {
                        room.put("roomname", roomName);
                    }
                    if (introduction != null) {
                        room.put("introduction", introduction);
                    }
                    notifyDataChanged();
                    return;
                }
            }
        }

    }

    @Override
    public void showTitle(String roomId, String roomType) {
        boolean changed = false;
        // An empty roomType searches both lists: items by groupid first, then favorites by roomid
        // only if nothing was removed. Example: roomType "" with roomId "r1" absent from items
        // falls through to favorites. Here roomType "1" maps to items, while showItem uses type
        // "2" for that list.
        if ("1".equals(roomType) || TextUtils.isEmpty(roomType)) {
            for (Map<String, String> room : model.getItems()) {
                if (TextUtils.equals(room.get("groupid"), roomId)) {
                    // The break right after remove is required: continuing the for-each after
                    // removing would make its iterator throw ConcurrentModificationException.
                    model.getItems().remove(room);
                    changed = true;
                    break;
                }
            }
            if (changed){
                notifyDataChanged();
                return;
            }
        }
        if ("2".equals(roomType)||TextUtils.isEmpty(roomType)) {
            for (Map<String, String> room : model.getFavorites()) {
                if (TextUtils.equals(room.get("roomid"), roomId)) {
                    model.getFavorites().remove(room);
                    changed = true;
                    break;
                }
            }
            if (changed){
                notifyDataChanged();
                return;
            }
        }

    }

    private void notifyDataChanged() {
        // checkEmpty runs first, so the empty-status page matches the edited lists before the view
        // redraws.
        checkEmpty();
        if (view != null) {
            view.onItemsLoaded(model.getHistory(), model.getGroupedItems());
        }
    }

    @Override
    public void showPageRange(int section, int pos) {
        Map<String, String> param = new HashMap<>();
        // Any other section leaves param empty, yet the plugin call below is still made.
        if (section == 0) {
            Map<String, String> room = model.getGroupedItems().get(section).get(pos);
            param.put("method", "goChatting");
            param.put("sequenceid", room.get("groupid"));
            param.put("name", room.get("groupname"));
            param.put("usertype", "2");
        } else if (section == 1) {
            Map<String, String> room = model.getGroupedItems().get(section).get(pos);
            param.put("method", "goChatting");
            param.put("sequenceid", room.get("roomid"));
            param.put("name", room.get("roomname"));
            // Room entries open as usertype "2" when the model title is "ccim", otherwise as "3".
            // The same title names the plugin invoked below.
            param.put("usertype", TextUtils.equals(model.getTitle(), "ccim") ? "2" : "3");
        }
        // control is used here without a null check, so this path expects the presenter not to
        // have been cleared.
        PluginRegistry.getInstance().invokeActionWithData(control.getContext(), model.getTitle(), "provider", "openNewPage",
                param, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject ext) {
                        if (control != null) {
                            control.toast(msg);
                        }
                    }

                    @Override
                    public void onResponse(JsonObject result) {
                        handleResponse(result);
                    }

                    public void handleResponse(JsonObject result) {
                    }
                });
    }

    @Override
    public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject ext) {
        // The toast and loading reset need both references. checkEmpty still runs, so a failed
        // load with no rows shows the empty page.
        if (control != null && view != null) {
            control.hideLoading();
            view.stopRefreshing();
            control.toast(TextUtils.isEmpty(msg) ? control.getContext().getString(R.string.org_im_getgroupsfail) : msg);
        }
        checkEmpty();
    }

    @Override
    public void onResponse(Object result) {
        if (control != null) {
            control.hideLoading();
        }
        // When checkEmpty returns true, the lists are delivered to the view. When both lists are
        // empty, the empty page is shown instead and the view gets no update.
        if (checkEmpty() && view != null) {
            view.onItemsLoaded(model.getHistory(), model.getGroupedItems());
        }
        if (view != null) {
            view.stopRefreshing();
        }
    }

    private boolean checkEmpty() {
        // Returns false only when both lists are empty and control is present. With control null
        // it returns true even for empty lists, so onResponse still delivers them.
        if (model.getItems().isEmpty() && model.getFavorites().isEmpty() && control != null) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_im_nogroups));
            return false;
        } else {
            if (control != null) {
                control.getStatusPage().hideStatus();
            }
            return true;
        }
    }

}
