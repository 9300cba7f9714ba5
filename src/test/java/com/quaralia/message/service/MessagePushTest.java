/*
 * Tests push messaging end to end against the in-process BackendServer and a live mosquitto
 * broker. setUp clears the singletons the app keeps, starts both servers, points ConfigStore at
 * them, and registers this test on EventBus, so every MessageEvent lands in a queue. Tests log in
 * over HTTP and drive the message plugin through PluginRegistry. The service the app asks Android
 * to start is run by hand with Robolectric's ServiceController. Messages are published through the
 * broker and read from the event queue. tearDown closes the shared MQTT client and databases,
 * stops both servers and clears the singletons again, so the next test starts with none.
 */
package com.quaralia.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.TestApp;
import com.quaralia.app.bjm.service.MqttService;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.storage.ConfigDatabase;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.message.MosquittoBroker;
import com.quaralia.message.config.MessageManager;
import com.quaralia.message.db.MessageDao;
import com.quaralia.message.db.MessageDbHelper;
import com.quaralia.mqttshell.MqttClientSingleton;
import com.quaralia.plugin.dispatch.PluginRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Push messages over MQTT (mosquitto on loopback) and the message plugin, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MessagePushTest {

    /**
     * The user topic is a fixed prefix plus the test user's login id. The tests publish here to
     * reach the logged-in user.
     */
    private static final String USER_TOPIC = "topic-common-message-user-zhangsan";
    private BackendServer server;
    private MosquittoBroker broker;
    private Application app;
    /**
     * A thread-safe queue, because the subscriber runs on whichever thread posts the event. Tests
     * take events from it with timeouts.
     */
    private final BlockingQueue<MessageEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before anything starts, so no singleton from an earlier test class keeps old
        // config or connections.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(0, "stubs/server/seed.json");
        broker = new MosquittoBroker();
        // Both URLs point at this test's servers, whose ports are chosen fresh on every run.
        ConfigStore.setConfigValue("message-rest-url", server.baseUrl() + "rest/message/");
        ConfigStore.setConfigValue("mqtt-server-uri", broker.uri());
        // Registered last, so only events from this test's own setup onward reach the queue.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Reads the client singleton's private static field by reflection. It is null when no
        // client was ever made.
        MqttClientSingleton client = ReflectionHelpers.getStaticField(MqttClientSingleton.class, "instance");
        try {
            if (client != null) {
                // Done inside try, so the finally below still closes the databases and stops both
                // servers even if disconnecting throws.
                client.disconnectForcibly(0, 1000);
                client.close(true);
            }
        } finally {
            MessageDbHelper.closeInstance();
            ConfigDatabase.getInstance().close();
            broker.close();
            server.stop();
            resetSingletons();
        }
    }

    private static void resetSingletons() {
        // Each of these classes keeps its singleton in a static field named instance. Setting it
        // to null makes the next use build a new one.
        for (Class<?> c : new Class<?>[]{UserSession.class, ConfigDatabase.class, MessageDbHelper.class,
                MessageManager.class, MqttClientSingleton.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** Logs in at the backend's token endpoint and keeps the session as the login screens do. */
    private void login(String loginId, String password, String userguid) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "rest/oauth2/token").post(new FormBody.Builder()
                .add("client_id", "quaralia-mobile").add("client_secret", "quaralia-secret")
                .add("grant_type", "password").add("username", loginId).add("password", password).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The token object is taken from the custom field of the token response and stored in
            // the session.
            JsonObject custom = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("custom");
            UserSession.getInstance().setUserToken(new JSONObject(custom.toString()));
        }
        // Sets user info with userguid and loginid. The tests expect the MQTT client id to contain
        // this userguid.
        UserSession.getInstance().setUserInfo("{\"userguid\":\"" + userguid + "\",\"loginid\":\"" + loginId + "\"}");
        UserSession.getInstance().setLogin(true);
    }

    private JsonObject invoke(String path, String method, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        // keyValues alternate key then value. An odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        final AtomicReference<Object> answer = new AtomicReference<>();
        PluginRegistry.getInstance().invokeByPath(app, path, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A null response is stored as an empty object, so the wait below still ends and
                // the caller gets a non-null result.
                answer.set(response == null ? new JsonObject() : response);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                // A failure is stored as a "code:message" string, so the instanceof check below
                // can tell it apart from a success.
                answer.set(code + ":" + message);
            }
        });
        // Waits until either callback has run, whether it ran on the main thread or on a worker
        // thread.
        await(() -> answer.get() != null);
        if (!(answer.get() instanceof JsonObject)) fail(path + " " + method + " failed: " + answer.get());
        return (JsonObject) answer.get();
    }

    private static void await(java.util.function.BooleanSupplier condition) {
        // Gives up after 15 seconds, failing the test with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs pending main-thread work each round, so callbacks posted to the main looper can
            // fire. The 20 ms sleep gives worker threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the service the app asked Android to start. */
    private <T extends android.app.Service> ServiceController<T> startedService(Class<T> cls) {
        // Takes the next service intent the app started, and checks that it names the expected
        // class before building it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the service from that intent and runs onCreate, then onStartCommand with flags 0
        // and start id 1.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Registers push through the plugin and waits until the service's client is connected. */
    private ServiceController<MessageMqttService> registerPush() {
        // The plugin only asks Android to start the service. The test runs it itself on the next
        // line.
        invoke("message.provider.serverOperation", "registerMqttPush");
        ServiceController<MessageMqttService> controller = startedService(MessageMqttService.class);
        final MessageMqttService service = controller.get();
        // Connection happens in the background, so the test waits for the client field to be set
        // and connected.
        await(() -> service.client != null && service.client.isConnected());
        return controller;
    }

    /**
     * Publishes until the subscriber has it (a publish before the subscription completes is dropped); other events,
     * such as a QoS 1 message the broker delivers again after a restart, are passed over.
     */
    private MessageEvent publishUntilReceived(String topic, String payload) throws Exception {
        // Tries up to 30 publishes. After each one, queued events are drained until 500 ms pass
        // with none. A matching event returns early, so the loop usually stops after the first
        // successful subscription.
        for (int i = 0; i < 30; i++) {
            broker.publish(topic, payload);
            for (MessageEvent event; (event = events.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
                // Matches only when the event's message extra equals the published payload
                // exactly.
                if (payload.equals(event.extras.get("message"))) return event;
            }
        }
        throw new AssertionError("nothing received on " + topic);
    }

    /**
     * Returns pushinfo.title of the first entry with the given typeid, or null if no entry has it.
     */
    private static String titleOf(JsonArray list, String typeid) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (typeid.equals(o.get("typeid").getAsString())) return o.getAsJsonObject("pushinfo").get("title").getAsString();
        }
        return null;
    }

    @Test
    public void pushedMessageRaisesEventAndNotificationAndReachesTheLocalList() throws Exception {
        login("zhangsan", "111111", "user-zhangsan");
        MessageMqttService service = registerPush().get();
        // The client id contains the userguid given at login.
        assertTrue(service.client.getClientId().contains("user-zhangsan"));

        // the backend stores the message, then pushes it on the user's topic
        JsonObject stored = JsonParser.parseString("{\"messageguid\":\"msg-100\",\"touser\":\"zhangsan\",\"typeid\":\"todo\","
                + "\"sendtime\":\"2024-05-08 09:00:00\",\"fromusername\":\"李四\",\"status\":0,"
                + "\"pushinfo\":{\"title\":\"请审批差旅报销\",\"icon\":\"\",\"androidenter\":\"\",\"url\":\"\",\"params\":[]}}").getAsJsonObject();
        // The message is added to the server's list under the data lock before it is pushed. This
        // lets getLastMsg find it later.
        synchronized (server.data()) {
            server.data().getAsJsonArray("messages").add(stored);
        }
        String payload = "{\"messageguid\":\"msg-100\",\"typeid\":\"todo\",\"typename\":\"待办事项\",\"title\":\"请审批差旅报销\"}";
        MessageEvent event = publishUntilReceived(USER_TOPIC, payload);
        // The push event has type 4099, carries the topic it came on, and carries the raw payload.
        assertEquals(4099, event.type);
        assertEquals(USER_TOPIC, event.extras.get("topic"));
        assertEquals(payload, event.extras.get("message"));

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after the event, so the test waits for it.
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The payload's typename becomes the notification title, and its title becomes the
        // notification text.
        assertEquals("待办事项", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请审批差旅报销", n.extras.getString(Notification.EXTRA_TEXT));

        // what the messages list does on event 4099: reload from the server (stored by MessageDao), then read locally
        invoke("message.provider.serverOperation", "getLastMsg");
        // MessageDao already holds the pushed message, stored by the server reload.
        assertEquals("请审批差旅报销", MessageDao.queryByType("todo").pushinfo.title);
        // The local operation reads the database only, so this shows the stored message is listed.
        JsonArray local = invoke("message.provider.localOperation", "getLastMsg").getAsJsonArray("infolist");
        assertEquals("请审批差旅报销", titleOf(local, "todo"));
    }

    @Test
    public void unregisterDisconnectsAndReleasesTheClient() throws Exception {
        login("zhangsan", "111111", "user-zhangsan");
        ServiceController<MessageMqttService> controller = registerPush();
        final MessageMqttService service = controller.get();
        // Confirms that push works before unregistering. This way the silence checked at the end
        // means something.
        publishUntilReceived(USER_TOPIC, "{\"title\":\"a\",\"typename\":\"b\"}");

        invoke("message.provider.serverOperation", "unRegisterMqttPush");
        // Unregistering asks Android to stop the service. Robolectric only records that request.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MessageMqttService.class.getName(), stopped.getComponent().getClassName());
        // The controller does not act on the stop request, so the test runs onDestroy itself.
        controller.destroy();
        // After destroy, both the service's client and the shared singleton must be released.
        await(() -> service.client == null
                && ReflectionHelpers.getStaticField(MqttClientSingleton.class, "instance") == null);

        broker.publish(USER_TOPIC, "{\"title\":\"c\",\"typename\":\"d\"}");
        // No event within one second means nothing is subscribed any more.
        assertNull(events.poll(1000, TimeUnit.MILLISECONDS));
    }

    @Test
    public void lostConnectionReconnectsAndKeepsReceiving() throws Exception {
        login("zhangsan", "111111", "user-zhangsan");
        final MessageMqttService service = registerPush().get();
        publishUntilReceived(USER_TOPIC, "{\"title\":\"before\",\"typename\":\"t\"}");
        // let the client finish with that message first: Paho 1.2.5 never reconnects when the connection drops
        // while messageArrived is still running (its sender thread restart races; see the report)
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is used as the sign that the previous message's handling has finished.
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Thread.sleep(500);

        broker.stop();
        // Stopping the broker drops the connection, and the client must notice it.
        await(() -> !service.client.isConnected());
        // The broker restarts on the same port, so the client's automatic reconnect can reach it.
        broker.start();
        await(() -> service.client.isConnected());

        // Receiving a new message after the restart shows that the subscription is working again.
        publishUntilReceived(USER_TOPIC, "{\"title\":\"after\",\"typename\":\"t\"}");
    }

    @Test
    public void notLoggedInStartsNoClient() {
        // No login happened in this test, so no session exists when push is registered.
        invoke("message.provider.serverOperation", "registerMqttPush");
        // The service is still started, but it creates no client.
        assertNull(startedService(MessageMqttService.class).get().client);
    }

    @Test
    public void lastMessageOfEachTypeIsLoadedAndKeptLocally() throws Exception {
        login("zhangsan", "111111", "user-zhangsan");
        // The server answers with one last message per type. The seed data has three types.
        JsonArray remote = invoke("message.provider.serverOperation", "getLastMsg").getAsJsonArray("infolist");
        assertEquals(3, remote.size());
        assertEquals("季度总结会通知", titleOf(remote, "notice"));

        // The local list also has three entries, because the server call stored them in the
        // database.
        JsonArray local = invoke("message.provider.localOperation", "getLastMsg").getAsJsonArray("infolist");
        assertEquals(3, local.size());
        assertEquals("请审批市场活动预算", titleOf(local, "todo"));
        assertEquals("欢迎使用夸拉利亚移动办公", titleOf(local, "system"));

        // getMsgWithTypeid returns a single object for that type, with its tips and isenable
        // flags.
        JsonObject notice = invoke("message.provider.localOperation", "getMsgWithTypeid", "typeid", "notice");
        assertEquals("msg-002", notice.get("messageguid").getAsString());
        assertEquals(1, notice.get("tips").getAsInt());
        assertEquals(1, notice.get("isenable").getAsInt());
    }

    @Test
    public void bidHallReceivesItsBidItemMessagesOnItsOwnClient() throws Exception {
        login("zhangsan", "111111", "user-zhangsan");
        // Starts the separate bid-hall service with its item and center ids, the user guid, the
        // broker URI and credentials.
        MqttService.startMqttService(app, "item-1", "center-1", "user-zhangsan", broker.uri(), "bidder", "secret");
        ServiceController<MqttService> hall = startedService(MqttService.class);

        // The per-user topic is built as item id, a slash, then user guid. It raises the same 4099
        // event type as the message service.
        MessageEvent event = publishUntilReceived("item-1/user-zhangsan", "{\"action\":\"open\"}");
        assertEquals(4099, event.type);
        assertEquals("item-1/user-zhangsan", event.extras.get("topic"));
        assertEquals("{\"action\":\"open\"}", event.extras.get("message"));
        // The bare item topic is also subscribed. Its event carries that topic in its extras.
        broker.publish("item-1", "{\"action\":\"bid\"}");
        assertEquals("item-1", events.poll(5, TimeUnit.SECONDS).extras.get("topic"));
        // The hall uses its own client, so the shared message client singleton is never created.
        assertNull(ReflectionHelpers.getStaticField(MqttClientSingleton.class, "instance"));

        MqttService.stopMqttService(app);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // As above, the recorded stop request is followed by a manual destroy.
        hall.destroy();
        broker.publish("item-1", "{\"action\":\"late\"}");
        // After destroy, nothing published on the item topic reaches the queue.
        assertNull(events.poll(1000, TimeUnit.MILLISECONDS));
    }
}
