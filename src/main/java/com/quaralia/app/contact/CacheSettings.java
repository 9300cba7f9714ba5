/*
 * Builds the grouped rows of a settings screen as lists of string maps and exposes them together
 * with the chosen instant-messaging feature name. The constructor picks that name, reads the row
 * labels from resources and then builds every section once. The cache size shown is therefore
 * measured at construction and is not refreshed later. Each row map holds its label under
 * ITEM_TEXT and, when one is present, a value under ITEM_TIP.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.GroupTreeContract;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheSettings implements GroupTreeContract.Model {

    private Context context;
    private List<List<Map<String, String>>> items;
    /**
     * imType stays null when none of the three features is enabled; the other strings are row
     * labels read once from resources.
     */
    private String imType, msgTypeName, logoutText, clearCacheText, notificationText, comingCallText;

    public CacheSettings(Context context) {
        this.context = context;
        // Checked in priority order, so with both fastmsg and qim enabled imType becomes fastmsg.
        if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            imType = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("qim")) {
            imType = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            imType = "ccim";
        }
        msgTypeName = context.getString(R.string.set_im_chat);
        clearCacheText = context.getString(R.string.set_clear_cache);
        logoutText = context.getString(R.string.user_btn_logout);
        notificationText = context.getString(R.string.set_notification);
        comingCallText = context.getString(R.string.coming_call_title);
        // Must run after the labels above are assigned, because buildItems reads them; if called
        // earlier, every row label would be null.
        items = buildItems();
    }

    @Override
    public List<List<Map<String, String>>> getGroups() {
        return items;
    }

    @Override
    public String getTitle() {
        return imType;
    }

    private List<List<Map<String, String>>> buildItems() {
        List<List<Map<String, String>>> items = new ArrayList<>();

        List<Map<String, String>> section0 = new ArrayList<>();
        section0.add(createTextItem(notificationText));
        section0.add(createTextItem(comingCallText));
        items.add(section0);

        List<Map<String, String>> section1 = new ArrayList<>();
        // The total adds three sources in bytes: the image loader's disk cache folder, the app
        // cache directory and the size PathUtil reports. For example, 2 MB + 1 MB + 0.5 MB shows
        // as one formatted figure on a single row.
        long imageSize = FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        long webSize = FileUtil.getFolderSize(new File(context.getCacheDir().getAbsolutePath()));
        String totalSize = FileUtil.formatSize(webSize + PathUtil.getCacheSize() + imageSize);
        section1.add(createItem(clearCacheText, totalSize));
        items.add(section1);

        // The chat-type section appears only when this check passes, so logout is the third or
        // fourth group; the three feature names go in as one string.
        if (UserSession.getInstance().isFeatureEnabled("qim|fastmsg|ccim")) {
            List<Map<String, String>> section2 = new ArrayList<>();
            section2.add(createTextItem(msgTypeName));
            items.add(section2);
        }

        List<Map<String, String>> section3 = new ArrayList<>();
        section3.add(createTextItem(logoutText));
        items.add(section3);

        return items;
    }

    private Map<String, String> createItem(String title, String value) {
        Map<String, String> item = new HashMap<>();
        item.put("ITEM_TEXT", title);
        // A null or empty value leaves ITEM_TIP absent rather than storing an empty tip, which is
        // how text-only rows are made.
        if (!TextUtils.isEmpty(value)) {
            item.put("ITEM_TIP", value);
        }
        return item;
    }

    private Map<String, String> createTextItem(String title) {
        return createItem(title, null);
    }
}
