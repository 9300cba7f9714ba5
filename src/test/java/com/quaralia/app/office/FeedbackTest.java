/*
 * Sends feedback through the app's own page. The platform version is set to 7.1 after login so
 * that 意见反馈 opens FeedbackActivity. An empty submit must raise the 请输入反馈内容 toast. A filled one
 * must finish the page, show 感谢您的反馈 and leave the typed text as the last feedback entry on the
 * test server.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.quaralia.app.R;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainSettingFragment;
import com.quaralia.core.util.misc.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends OfficeMainSupport {

    @Test
    public void feedbackIsSentToTheServer() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        // a platform before 7.2 has no web feedback page: the app's own page is used
        UserSession.getInstance().setPlatformVersion("7.1");
        openTab(main, "我的");
        clickText(fragment(main, MainSettingFragment.class).getView(), "意见反馈");
        FeedbackActivity feedback = driver.runUntilTop(FeedbackActivity.class);

        // The submit button is the first right-hand text of the title bar. Nothing has been typed
        // yet, so this click must only produce the prompt toast.
        feedback.getNbViewHolder().rightTexts[0].performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        typeText(R.id.et_content, "通讯录希望支持按拼音搜索");
        feedback.getNbViewHolder().rightTexts[0].performClick();
        driver.runUntil(() -> feedback.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonArray sent = server.data().getAsJsonArray("feedback");
        // The newest feedback entry is the last one, so its content must equal the text typed
        // above.
        assertEquals("通讯录希望支持按拼音搜索", sent.get(sent.size() - 1).getAsJsonObject().get("content").getAsString());
    }
}
