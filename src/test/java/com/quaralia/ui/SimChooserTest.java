/*
 * Robolectric tests of SimChooser.chooseSimAndSend, which dials a number. When the shadow
 * SubscriptionManager has no subscriptions set, the call starts at once. With two active
 * subscriptions, a dialog lists the cards first and the call starts only after one is picked. Each
 * test grants the phone permissions before the call, and setUp supplies a logged-in user and a
 * plain Activity that starts the call intent.
 */
package com.quaralia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.widget.ListView;

import java.util.Map;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.component.sim.SimChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class SimChooserTest {

    private Activity activity;

    @Before
    public void setUp() {
        UiTests.login("zhangsan", "张三");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void grantPhone() {
        // Both permissions are granted on the application shadow before chooseSimAndSend runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void singleSimCallsAtOnce() {
        grantPhone();
        // No subscriptions are set here, so no chooser is expected and the next started activity
        // must be the call.
        SimChooser.chooseSimAndSend(activity, "10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void dualSimCallsWithTheChosenCard() {
        grantPhone();
        SubscriptionManager manager = (SubscriptionManager) activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Two subscriptions in slots 0 and 1 make the chooser show a list instead of dialling.
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("中国移动").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("中国联通").buildSubscriptionInfo());

        SimChooser.chooseSimAndSend(activity, "10010");
        // A null here proves that no call starts before a card is chosen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ListView sims = UiTests.latestDialogList();
        assertEquals(2, sims.getAdapter().getCount());
        // Each adapter item is a Map whose "text" holds the display name; position 1 is the slot-1
        // subscription.
        assertEquals("中国联通", ((Map) sims.getAdapter().getItem(1)).get("text"));
        // A null view with position 1 and id 1 stands for a tap on the second card.
        sims.performItemClick(null, 1, 1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number reaches the tel: URI unchanged.
        assertEquals("tel:10010", call.getDataString());
    }
}
