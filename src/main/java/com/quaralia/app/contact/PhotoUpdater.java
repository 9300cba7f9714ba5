package com.quaralia.app.contact;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.app.contract.DetailContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoUpdater extends ContactDetail implements DetailContract.Model {

    public PhotoUpdater(Context context) {
        super(context);
    }

    @Override
    public void update(String path, ResponseCallback callback) {
        if (new File(path).exists()) {
            String suffix = path.substring(path.lastIndexOf("."), path.length());
            Map<String, String> args = new HashMap<>();
            args.put("method", "updatePersonalPhoto");
            args.put("piccontenttype", suffix);
            args.put("picpath", path);
            PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", args, callback);
        } else {
            callback.onFailure(-1, context.getString(R.string.file_not_found), null);
        }
    }
}
