/*
 * Opens the location picker through the plugin registry the way a calling page would, then checks
 * the list of nearby places, the picked row and the result handed back. setUp fixes a simulated
 * GPS position and resets the shadowed Geocoder, so the places each test adds are what the picker
 * lists. waitFor pumps the main looper until a condition holds, and row reads a bound list row.
 * The second test checks the empty state and that confirming without a pick is refused.
 */
package com.quaralia.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.TestApp;
import com.quaralia.baidumap.view.BaiduMapView;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.BottomControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = PlacesGeocoderShadow.class)
public class BaiduMapViewTest {

    private Application app;

    @Before
    public void setUp() {
        // Permissions are granted and GPS turned on before the fix is simulated, since the picker
        // reads the position only when both allow it.
        app = RuntimeEnvironment.getApplication();
        // Resetting here gives each test an empty place list and a zero asked position before it
        // adds its own places.
        PlacesGeocoderShadow.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
    }

    /**
     * Polls up to 500 times, each round idling the main looper by 20 ms of virtual time and
     * sleeping 10 ms of real time, so background work has about five seconds to finish. It never
     * fails by itself on timeout; the assertions after it report a condition that was never met.
     * The last idle runs whatever was posted just as the condition came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Returns null when no holder is bound at that position, such as before layout, so callers can
     * wait for it rather than throw.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Opens the map through the plugin action, as the sign-in page does. */
    private BaiduMapView openMap(Map<String, String> params) {
        // A plain activity is set up as the caller so that the plugin can start the picker for a
        // result from it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code travels as the string "1" and has to come back as the integer request
        // code 1 on the started intent.
        params.put("method", "openMap");
        params.put("requestcode", "1");
        PluginRegistry.getInstance().invokeByPath(caller, "baidumap.provider.location", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject errResponse) {
                        // Throwing from the failure callback turns any refusal by the plugin into
                        // a test failure at the invoke call.
                        throw new AssertionError(message);
                    }
                });
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The picker is built from the exact intent the plugin started, so its title and other
        // extras come from the params passed in.
        return Robolectric.buildActivity(BaiduMapView.class, started.intent).setup().get();
    }

    @Test
    public void pickANearbyPlaceAndReturnIt() throws Exception {
        PlacesGeocoderShadow.addPlace("人民广场", "上海市黄浦区人民大道", "上海市", "黄浦区");
        PlacesGeocoderShadow.addPlace("上海博物馆", "上海市黄浦区人民大道201号", "上海市", "黄浦区");
        Map<String, String> params = new HashMap<>();
        params.put("pagetitle", "选择地点");
        final BaiduMapView map = openMap(params);
        final RecyclerView list = map.findViewById(R.id.recyclerview);

        // Both the adapter count and the child count must reach 2, because rows are only readable
        // after they have been laid out and bound.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        BottomControl.NbViewHolder nb = map.getNbViewHolder();
        assertEquals("选择地点", nb.tvTitle.getText().toString());
        // A right-hand nav text that is visible is the confirm action clicked later on.
        assertEquals(View.VISIBLE, nb.rightTexts[0].getVisibility());
        // the places were looked up at the fix itself, after its round trip through Baidu coordinates
        assertEquals(31.2304, PlacesGeocoderShadow.askedLatitude, 1e-6);
        assertEquals(121.4737, PlacesGeocoderShadow.askedLongitude, 1e-6);
        View second = row(list, 1);
        assertEquals("上海博物馆", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // The address text is the place's address line followed by its name and the word 附近, so
        // the second place shows its line, then its name, then 附近.
        assertEquals("上海市黄浦区人民大道201号上海博物馆附近",
                ((TextView) second.findViewById(R.id.tv_address)).getText().toString());

        second.performClick();
        // Clicking a row rebinds the list, so the test waits for both rows to be bound again
        // before reading their selection markers.
        waitFor(() -> row(list, 0) != null && row(list, 1) != null);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_position_select).getVisibility());
        // Only the picked row shows the marker; the earlier row is INVISIBLE rather than GONE, so
        // the row layout keeps its place.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.img_position_select).getVisibility());
        nb.rightTexts[0].performClick();

        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        // The result JSON carries only the picked place's name and address line, not its city or
        // district.
        assertEquals("{\"locations\":[{\"name\":\"上海博物馆\",\"address\":\"上海市黄浦区人民大道201号\"}]}",
                result.getStringExtra("resultData"));
    }

    @Test
    public void withNoPlacesNearbyTheEmptyStateShowsAndNothingCanBeConfirmed() throws Exception {
        final BaiduMapView map = openMap(new HashMap<String, String>());
        final View empty = map.findViewById(R.id.ll_error);

        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.recyclerview).getVisibility());
        // With no pagetitle param the picker falls back to its own default title.
        assertEquals("考勤签到", map.getNbViewHolder().tvTitle.getText().toString());
        // The confirm handler is called directly with index 0 because the list is hidden and
        // nothing is selectable.
        map.onNbRight(map.getNbViewHolder().rightTexts[0], 0);
        // With nothing picked the activity keeps running and only shows a toast, so no result is
        // returned.
        assertFalse(map.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());
    }
}
