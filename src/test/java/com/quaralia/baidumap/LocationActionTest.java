/*
 * Calls the plugin's "location" method against a simulated device position and checks the JSON it
 * returns or the failure it reports. setUp turns location and both providers on but leaves
 * permissions to each test, so one test can grant them and the other deny them. Answer records
 * whichever callback fires, and locate pumps the main looper until that happens. The shadowed
 * Geocoder supplies the address and the nearby places and records the position it was asked about.
 */
package com.quaralia.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.TestApp;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = PlacesGeocoderShadow.class)
public class LocationActionTest {

    /**
     * Keeps the last response or failure message; answered turns true once either is set, which is
     * what locate polls on.
     */
    static class Answer implements ResponseCallback<JsonObject> {
        JsonObject response;
        String failure;

        @Override
        public void onResponse(JsonObject response) {
            this.response = response;
        }

        @Override
        public void onFailure(int code, String message, JsonObject errResponse) {
            failure = message;
        }

        boolean answered() {
            return response != null || failure != null;
        }
    }

    private Application app;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlacesGeocoderShadow.reset();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLocationEnabled(true);
        // Both GPS and network are enabled so that the only difference between the two tests is
        // the permission state.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * The registry is given the application, not an activity, as the context. Up to 500 rounds of
     * idling the looper and sleeping 10 ms give about five seconds; if nothing arrives, the
     * returned Answer has both fields null and the test's assertions fail.
     */
    private Answer locate() throws InterruptedException {
        Answer answer = new Answer();
        PluginRegistry.getInstance().invokeByPath(app, "baidumap.provider.location",
                Collections.singletonMap("method", "location"), answer);
        for (int i = 0; i < 500 && !answer.answered(); i++) {
            // idle() runs only tasks that are already due and does not move the clock forward,
            // unlike the picker test's idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer;
    }

    @Test
    public void gpsFixComesBackInBaiduCoordinatesWithAddressAndPlaces() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacesGeocoderShadow.addPlace("天安门", "北京市东城区东长安街", "北京市", "东城区");
        PlacesGeocoderShadow.addPlace("故宫博物院", "北京市东城区景山前街4号", "北京市", "东城区");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setAccuracy(12f);
        // Location speed is in metres per second, so 2 here is expected to come back as 7.2, which
        // is 2 × 3.6.
        fix.setSpeed(2f);
        fix.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(fix);

        Answer answer = locate();

        assertNull(answer.failure);
        JsonObject r = answer.response;
        assertNotNull(r);
        assertEquals(61, r.get("locType").getAsInt());
        assertEquals("gps定位成功", r.get("describe").getAsString());
        // WGS-84 (39.915, 116.404) in BD-09 (GCJ-02 39.91640428, 116.41024450, then Baidu's offset)
        assertEquals(39.9226995522, r.get("latitude").getAsDouble(), 1e-7);
        assertEquals(116.4166272438, r.get("longitude").getAsDouble(), 1e-7);
        // The accuracy passes through unchanged as radius, hence a delta of 0.
        assertEquals(12f, r.get("radius").getAsFloat(), 0f);
        assertEquals(7.2f, r.get("speed").getAsFloat(), 1e-4f);
        // the address is looked up at the device's own (WGS-84) position
        assertEquals(39.915, PlacesGeocoderShadow.askedLatitude, 1e-9);
        assertEquals(116.404, PlacesGeocoderShadow.askedLongitude, 1e-9);
        // address, city and district come from the first place added: its address line, locality
        // and sub-locality.
        assertEquals("北京市东城区东长安街", r.get("address").getAsString());
        assertEquals("北京市", r.get("city").getAsString());
        assertEquals("东城区", r.get("district").getAsString());
        // The description wraps the first place's name as 在…附近.
        assertEquals("在天安门附近", r.get("location_describe").getAsString());
        // poi lists every returned place name in Geocoder order, each followed by a semicolon,
        // including the last.
        assertEquals("天安门;故宫博物院;", r.get("poi").getAsString());
    }

    @Test
    public void withoutLocationPermissionTheActionFails() throws Exception {
        // Denying both permissions makes the component fail before any location is read, so only
        // the failure message is set.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        Answer answer = locate();

        assertNull(answer.response);
        assertEquals("百度组件定位失败", answer.failure);
    }
}
