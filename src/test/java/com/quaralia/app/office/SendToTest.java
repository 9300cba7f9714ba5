/*
 * Follows a file shared from another app through the send-to flow. A share intent opens the send
 * page, a colleague is chosen through the organization tree, and the confirmation dialog is
 * accepted. The test then checks the request that reaches the IM plugin. ImPlugin is registered in
 * the global plugin registry under the channel the session is told to use, and it records the
 * parameters it receives. The registry and the session are both static singletons, so removeIm
 * clears both after each test.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.ChooseOrganizationActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginModule;
import com.quaralia.plugin.dispatch.PluginRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SendToTest extends OfficeMainSupport {

    /** The IM product the file is sent into (a separate product, not in this tree): records what it is asked. */
    static class ImPlugin extends PluginModule {
        /**
         * Holds the parameters of every call merged together. Later calls overwrite keys of
         * earlier ones.
         */
        final Map<String, String> asked = new HashMap<>();

        @Override
        protected void registerActions() {
            registerAction("openNewPage", new PluginAction() {
                @Override
                public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                    asked.putAll(params);
                    // Answers with an empty JSON object so that the caller's callback completes.
                    callback.onResponse(new JsonObject());
                }
            });
        }
    }

    @After
    public void removeIm() {
        // The registry key is the module and provider joined by a dot, matching
        // registerModule("qim", "provider").
        PluginRegistry.getInstance().getModules().remove("qim.provider");
        // Clears the singleton field by reflection, so the next getInstance call starts a fresh
        // session with no channel or file path.
        ReflectionHelpers.setStaticField(SendToSession.class, "instance", null);
    }

    @Test
    public void aFileSharedByAnotherAppIsSentToAColleague() throws Exception {
        ImPlugin im = new ImPlugin();
        PluginRegistry.getInstance().registerModule("qim", "provider", im);
        // The channel is set before the share arrives, so sending goes to the plugin registered
        // just above.
        SendToSession.getInstance().imChannel = "qim";
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报.docx");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            // A single byte is enough; only the file's path is passed on and checked.
            out.write(1);
        }
        loginToOfficeMain("zhangsan", "111111");

        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        driver.start(share);
        SendToActivity sendTo = driver.runUntilTop(SendToActivity.class);
        // The session holds the plain file path taken from the file URI in EXTRA_STREAM.
        assertEquals(shared.getPath(), SendToSession.getInstance().filePath);

        clickText(sendTo.findViewById(R.id.ll_root), "组织架构");
        ChooseOrganizationActivity org = driver.runUntilTop(ChooseOrganizationActivity.class);
        View orgList = org.findViewById(R.id.rv_list);
        waitForText(org.findViewById(R.id.rv_parentou), "全部");
        // Walks the tree down to a person. Clicking a person finishes the organization page, which
        // the next line waits for, instead of opening another level.
        for (String name : new String[]{"夸拉利亚集团", "技术部", "研发组", "陈七"}) {
            waitForText(orgList, name);
            clickText(orgList, name);
        }
        driver.runUntil(() -> org.isFinishing());
        // The choice reaches the send page only through deliverResult, and that is what brings up
        // the confirmation dialog naming the colleague.
        deliverResult(org, sendTo);
        Dialog confirm = ShadowDialog.getLatestDialog();
        waitForText(confirm.getWindow().getDecorView(), "确定发送给陈七？");
        confirm.findViewById(R.id.btn_positive).performClick();
        driver.run(100);

        assertEquals("goChattingSendFile", im.asked.get("method"));
        // The sequence id comes from the colleague's record in the server data. Usertype "1" and
        // the original file path are passed along with it.
        assertEquals("seq-chenqi", im.asked.get("sequenceid"));
        assertEquals("1", im.asked.get("usertype"));
        assertEquals(shared.getPath(), im.asked.get("filepath"));
    }
}
