package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quaralia.app.BackendTestSupport.Answer;
import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MessageHistoryFragment;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.widget.SwitchButton;

import org.junit.Test;

public class MessagesTest extends OfficeMainSupport {

    @Test
    public void messageTypesOpenTheirHistoryAndSettings() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        View types = fragment(main, MainMessageFragment.class).getView().findViewById(R.id.rv_module);
        waitForText(types, "通知公告");
        assertTrue(texts(types).toString(), texts(types).contains("季度总结会通知"));

        clickText(types, "通知公告");
        FrmFragmentActivity history = driver.runUntilTop(FrmFragmentActivity.class);
        View list = history.findViewById(R.id.rv);
        waitForText(list, "五一假期安排");
        assertTrue(texts(list).toString(), texts(list).contains("季度总结会通知"));
        Intent page = clickForIntent(list, "五一假期安排");
        assertTrue(((EJSBean) page.getSerializableExtra("bean")).pageUrl.endsWith("pages/notice.html?id=msg-001"));

        fragment(history, MessageHistoryFragment.class).getNbViewHolder().rightImages[0].performClick();
        MessageSetActivity settings = driver.runUntilTop(MessageSetActivity.class);
        driver.run(500);
        SwitchButton top = settings.findViewById(R.id.sb_top);
        top.performClick();
        driver.run(300);
        Answer setting = ok(invoke("message.provider.serverOperation", "method", "getEnableAndTop", "typeid", "notice"));
        assertEquals(1, setting.response.get("istop").getAsInt());

        driver.click(R.id.tv_readall);
        driver.runUntil(() -> settings.isFinishing());
        Answer unread = ok(invoke("message.provider.serverOperation", "method", "getHistoryMsgByStatus", "typeid",
                "notice", "status", "0", "currentpageindex", "1", "pagesize", "20"));
        assertEquals(0, unread.response.getAsJsonArray("infolist").size());
    }
}
