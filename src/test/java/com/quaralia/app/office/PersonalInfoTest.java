/*
 * Tests the personal-info page end to end after logging in. It changes the mobile number through
 * the edit page, then checks both the row on screen and the user record on the server. It then
 * replaces the profile photo by faking the picker's result, and checks that the stored photo URL
 * changed. A child page's result reaches the info page only through deliverResult, so each of
 * those calls comes after the child has finished.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.PersonalInfoActivity;
import com.quaralia.app.view.PersonalInfoEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

public class PersonalInfoTest extends OfficeMainSupport {

    @Test
    public void aFieldIsEditedAndThePhotoReplaced() throws Exception {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        // the "me" tab's header opens the personal page
        PersonalInfoActivity.go(main);
        PersonalInfoActivity info = driver.runUntilTop(PersonalInfoActivity.class);
        View rows = info.findViewById(R.id.ll_container);
        waitForText(rows, "13800000001");

        clickText(rows, "13800000001");
        PersonalInfoEditActivity edit = driver.runUntilTop(PersonalInfoEditActivity.class);
        typeText(R.id.et, "13900000001");
        // Clicking the first right-hand text of the title bar submits the edit. The edit page
        // finishing is the sign that the value went through.
        edit.getNbViewHolder().rightTexts[0].performClick();
        driver.runUntil(() -> edit.isFinishing());
        deliverResult(edit, info);
        waitForText(rows, "13900000001");
        // The change is checked on the server side too, not only on screen.
        assertEquals("13900000001", user().get("mobile").getAsString());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only a few bytes are written, starting with the JPEG start-of-image marker FF D8.
            // The picker result just needs an existing file path, not a full image.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // An account with no photourl yet counts as an empty string, so the final assertNotEquals
        // still requires a new, non-empty URL.
        String before = user().has("photourl") ? user().get("photourl").getAsString() : "";
        driver.click(R.id.rl_head);
        // Whatever page the head row opens is used as the picker. The test sets its result
        // directly instead of driving its UI.
        Activity picker = driver.top();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        picker.finish();
        deliverResult(picker, info);
        driver.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(before, user().get("photourl").getAsString());
    }

    /**
     * Reads the zhangsan record straight from the server's users array on each call, so it
     * reflects the latest server state. The test fails if no user has that login id.
     */
    private JsonObject user() {
        for (com.google.gson.JsonElement u : server.data().getAsJsonArray("users")) {
            if ("zhangsan".equals(u.getAsJsonObject().get("loginid").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no zhangsan");
    }
}
