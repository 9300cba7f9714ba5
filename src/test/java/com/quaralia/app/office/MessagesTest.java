/*
 * Tests the messages tab against the test server and a local MQTT broker. The first test opens a
 * message type's history, a message's web page and the type's settings. It then checks, through
 * direct plugin calls, that pinning and read-all reached the server. The second test points the
 * app at a broker started in the test, lets the messages tab start the push service, stores a
 * message on the server and publishes it until the list shows it. Its finally block then tears
 * down the service, the client singleton, the manager singleton, the config value and the broker.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.quaralia.app.BackendTestSupport.Answer;
import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MessageHistoryFragment;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.message.MosquittoBroker;
import com.quaralia.message.config.MessageManager;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.mqttshell.MqttClientSingleton;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class MessagesTest extends OfficeMainSupport {

    @Test
    public void messageTypesOpenTheirHistoryAndSettings() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        View types = fragment(main, MainMessageFragment.class).getView().findViewById(R.id.rv_module);
        waitForText(types, "通知公告");
        // Besides the type name, the row must show a message title of that type.
        assertTrue(texts(types).toString(), texts(types).contains("季度总结会通知"));

        clickText(types, "通知公告");
        FrmFragmentActivity history = driver.runUntilTop(FrmFragmentActivity.class);
        View list = history.findViewById(R.id.rv);
        waitForText(list, "五一假期安排");
        assertTrue(texts(list).toString(), texts(list).contains("季度总结会通知"));
        Intent page = clickForIntent(list, "五一假期安排");
        // A message row starts a page whose EJSBean carries the web page URL with the message id
        // as its query.
        assertTrue(((EJSBean) page.getSerializableExtra("bean")).pageUrl.endsWith("pages/notice.html?id=msg-001"));

        fragment(history, MessageHistoryFragment.class).getNbViewHolder().rightImages[0].performClick();
        MessageSetActivity settings = driver.runUntilTop(MessageSetActivity.class);
        // A 500 ms run lets the settings page load before its pin switch is toggled.
        driver.run(500);
        SwitchButton top = settings.findViewById(R.id.sb_top);
        top.performClick();
        driver.run(300);
        // The setting is read back through the plugin path, so the check covers what the server
        // stored; istop must be 1 after the switch was clicked.
        Answer setting = ok(invoke("message.provider.serverOperation", "method", "getEnableAndTop", "typeid", "notice"));
        assertEquals(1, setting.response.get("istop").getAsInt());

        // tv_readall must mark the type's messages read and finish the settings page.
        driver.click(R.id.tv_readall);
        driver.runUntil(() -> settings.isFinishing());
        Answer unread = ok(invoke("message.provider.serverOperation", "method", "getHistoryMsgByStatus", "typeid",
                "notice", "status", "0", "currentpageindex", "1", "pagesize", "20"));
        // Asking afterwards for the type's messages with status 0 must give an empty infolist.
        assertEquals(0, unread.response.getAsJsonArray("infolist").size());
    }

    @Test
    public void messagePushedToTheUserShowsInTheList() throws Exception {
        MosquittoBroker broker = new MosquittoBroker();
        // The manager singleton is cleared so that a new one is built after the broker's URI is
        // set below.
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        ConfigStore.setConfigValue("mqtt-server-uri", broker.uri());
        // Kept null until the service is built, so finally destroys it only if it was.
        ServiceController<MessageMqttService> push = null;
        try {
            MainActivity main = loginToOfficeMain("zhangsan", "111111");
            View types = fragment(main, MainMessageFragment.class).getView().findViewById(R.id.rv_module);
            waitForText(types, "请审批市场活动预算");
            // the messages tab registered the push: Android runs the service it asked for
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(MessageMqttService.class.getName(), started.getComponent().getClassName());
            // create followed by startCommand with flags 0 and start id 1 runs the service's start
            // path with the recorded intent.
            push = Robolectric.buildService(MessageMqttService.class, started).create().startCommand(0, 1);
            MqttClientSingleton client = ReflectionHelpers.getStaticField(MqttClientSingleton.class, "instance");
            // Nothing is published until the client singleton reports a connection to the broker.
            driver.runUntil(() -> client.isConnected());

            // the backend stores a message for zhangsan, then pushes it on the user's topic (until it gets through)
            synchronized (server.data()) {
                // The message is stored on the server before any push, so it is already there when
                // the app reacts to the push.
                server.data().getAsJsonArray("messages").add(JsonParser.parseString("{\"messageguid\":\"msg-100\","
                        + "\"touser\":\"zhangsan\",\"typeid\":\"todo\",\"sendtime\":\"2024-05-08 09:00:00\","
                        + "\"fromusername\":\"李四\",\"status\":0,\"pushinfo\":{\"title\":\"请审批差旅报销\",\"icon\":\"\","
                        + "\"androidenter\":\"\",\"url\":\"\",\"params\":[]}}"));
            }
            // Publishes at most 30 times, 500 ms apart (up to 15 s of app time), and stops as soon
            // as the title shows in the list.
            for (int i = 0; i < 30 && findText(types, "请审批差旅报销") == null; i++) {
                broker.publish("topic-common-message-user-zhangsan", "{\"messageguid\":\"msg-100\",\"typeid\":\"todo\","
                        + "\"typename\":\"待办事项\",\"title\":\"请审批差旅报销\"}");
                driver.run(500);
            }
            View row = findText(types, "请审批差旅报销");
            assertTrue(texts(types).toString(), row != null);
            // Climbs to the row that is a direct child of the type list, so that texts gathers the
            // whole row.
            while (row.getParent() != types) {
                row = (View) row.getParent();
            }
            // The row's visible texts in layout order: type name, the day part of sendtime, the
            // pushed title and a count.
            assertEquals("[待办事项, 2024-05-08, 请审批差旅报销, 2]", texts(row).toString());
        } finally {
            if (push != null) {
                push.destroy();
            }
            // The singleton is read again here because the try block may have failed before its
            // own lookup.
            MqttClientSingleton client = ReflectionHelpers.getStaticField(MqttClientSingleton.class, "instance");
            if (client != null) {
                // The client is disconnected and closed so that no connection outlives the broker
                // closed below.
                client.disconnectForcibly(0, 1000);
                client.close(true);
            }
            // Both singletons and the config value are reset so that a later test builds its own
            // client and manager.
            ReflectionHelpers.setStaticField(MqttClientSingleton.class, "instance", null);
            ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
            ConfigStore.removeConfigValue("mqtt-server-uri");
            broker.close();
        }
    }
}
