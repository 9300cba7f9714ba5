/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu Map SDK (not served; its renderer is native and draws
 * Baidu's map tiles). This view draws the map frame itself: the tile grid of the current zoom level in Web
 * Mercator around the map centre, and the user's position with its accuracy circle and direction.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

/**
 * The lifecycle calls here only gate drawing: onPause and onDestroy stop onDraw from painting, and
 * nothing is released, whereas the SDK's MapView pauses and frees its native map engine.
 */
public class MapView extends View {

    private static final int TILE = 256;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean paused;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SDKInitializer.requireContext();
        density = context.getResources().getDisplayMetrics().density;
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onDestroy() {
        destroyed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed || paused) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(0xFFF3F1EC);
        MapStatus status = map.status();
        double world = TILE * Math.pow(2, status.zoom);
        double x0 = mercatorX(status.target.longitude) * world - w / 2.0;
        double y0 = mercatorY(status.target.latitude) * world - h / 2.0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFDAD6CE);
        for (double gx = Math.ceil(x0 / TILE) * TILE; gx < x0 + w; gx += TILE) {
            canvas.drawLine((float) (gx - x0), 0, (float) (gx - x0), h, paint);
        }
        for (double gy = Math.ceil(y0 / TILE) * TILE; gy < y0 + h; gy += TILE) {
            canvas.drawLine(0, (float) (gy - y0), w, (float) (gy - y0), paint);
        }
        if (!map.locationShown()) {
            return;
        }
        MyLocationData data = map.locationData();
        float px = (float) (mercatorX(data.longitude) * world - x0);
        float py = (float) (mercatorY(data.latitude) * world - y0);
        double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(data.latitude)) / Math.pow(2, status.zoom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x332E7DFF);
        canvas.drawCircle(px, py, (float) (data.accuracy / metersPerPixel), paint);
        float r = 7 * density;
        if (map.configuration().enableDirection) {
            double a = Math.toRadians(data.direction);
            paint.setColor(0xFF2E7DFF);
            paint.setStrokeWidth(3 * density);
            canvas.drawLine(px, py, (float) (px + 2.4 * r * Math.sin(a)), (float) (py - 2.4 * r * Math.cos(a)), paint);
        }
        // The configuration's customMarker is never read, so this dot is drawn whatever marker is
        // set, while the SDK draws a given BitmapDescriptor.
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(px, py, r + 2 * density, paint);
        paint.setColor(0xFF2E7DFF);
        canvas.drawCircle(px, py, r, paint);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }
}
