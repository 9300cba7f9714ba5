/*
 * Drives attendance check-in end to end under Robolectric. A simulated GPS fix and the
 * NearbyPlacesShadow geocoder supply the position and a named place. The test opens 考勤打卡 from the
 * workbench modules, picks that place on the map page and hands the map's result back by hand. It
 * then checks three things: the success dialog, the record list of the check-in page, and the last
 * attendance entry the test server stored.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.widget.signin.SignInActivity;
import com.quaralia.baidumap.view.BaiduMapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@Config(shadows = NearbyPlacesShadow.class)
public class CheckInTest extends OfficeMainSupport {

    @Test
    public void checkInAtAPlacePickedOnTheMapAddsToTodaysRecords() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before login, ahead of any page that asks for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is what the location manager reports. The geocoder shadow answers with
        // the same place whatever these coordinates are.
        locations.simulateLocation(fix);

        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "工作台");
        View modules = fragment(main, MainModuleFragment.class).getView().findViewById(R.id.vp_module);
        waitForText(modules, "考勤打卡");
        clickText(modules, "考勤打卡");
        SignInActivity signIn = driver.runUntilTop(SignInActivity.class);
        // ct_layout turning visible is taken as the sign that the check-in page has loaded before
        // its button is pressed.
        driver.runUntil(() -> signIn.findViewById(R.id.ct_layout).getVisibility() == View.VISIBLE);

        driver.click(R.id.ll_sigin);
        BaiduMapView map = driver.runUntilTop(BaiduMapView.class);
        RecyclerView places = map.findViewById(com.quaralia.baidumap.R.id.recyclerview);
        waitForText(places, "夸拉利亚大厦");
        clickText(places, "夸拉利亚大厦");
        map.getNbViewHolder().rightTexts[0].performClick();
        driver.runUntil(() -> map.isFinishing());
        // Robolectric does not return activity results by itself, so the place chosen on the map
        // reaches the check-in page only through deliverResult.
        deliverResult(map, signIn);

        waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打卡成功");
        View records = signIn.findViewById(R.id.rv_signin);
        driver.runUntil(() -> texts(records).toString().contains("夸拉利亚大厦"));
        JsonArray stored = server.data().getAsJsonArray("attendance");
        // The newest record is the last element, so stored.size() - 1 picks the entry this
        // check-in just added.
        JsonObject last = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("zhangsan", last.get("loginid").getAsString());
        // The stored location must begin with the shadow's address line, then its feature name,
        // then 附近. startsWith leaves room for any text the app adds after that.
        assertTrue(last.toString(), last.get("attendlocation").getAsString().startsWith("上海市示例路1号夸拉利亚大厦附近"));
    }
}
