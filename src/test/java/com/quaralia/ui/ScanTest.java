/*
 * Robolectric tests of QR scanning from a picture and of the scan history. Native graphics mode
 * lets a QR code generated with ZXing be painted into a real bitmap and decoded again, and setUp
 * grants the camera permission. One test feeds the picture back as an album pick result and checks
 * the returned text and the stored history; the other seeds ScanHistoryStore and checks ordering,
 * repeats, deleting and picking.
 */
package com.quaralia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.data.ScanHistoryStore;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.component.scan.ScanHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @Before
    public void setUp() {
        UiTests.login("zhangsan", "张三");
        shadowOf(getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static File qrImage(String text) throws Exception {
        // Encodes the text into a 600x600 module matrix, copies it pixel by pixel as black or
        // white into a bitmap, and saves it as a PNG with the same cache file name on every call.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void qrImageFromTheAlbumIsDecodedReturnedAndRemembered() throws Exception {
        File image = qrImage("https://127.0.0.1/meeting?id=42");
        Intent intent = new Intent(getApplication(), ScanCaptureActivity.class);
        ScanCaptureActivity activity = Robolectric.buildActivity(ScanCaptureActivity.class, intent).setup().get();

        // The photo icon starts an ACTION_PICK request for a result; receiveResult then delivers
        // the file Uri as if it had been chosen.
        activity.findViewById(R.id.iv_photo).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://127.0.0.1/meeting?id=42",
                shadowOf(activity).getResultIntent().getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT));
        assertTrue(activity.isFinishing());
        // The decoded text is returned under EXTRA_SCAN_RESULT and recorded in the scan history
        // under the "scan" category.
        assertEquals(Arrays.asList("https://127.0.0.1/meeting?id=42"), ScanHistoryStore.getRecords("scan"));
    }

    @Test
    public void scanHistoryIsListedNewestFirstPicksAndDeletesForGood() {
        ScanHistoryStore.addRecord("first", "scan");
        ScanHistoryStore.addRecord("second", "scan");
        // Adding "first" again gives two rows with "first" on top, so a repeated record moves to
        // the front instead of appearing twice.
        ScanHistoryStore.addRecord("first", "scan");
        ScanHistoryActivity activity = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", ((Map) list.getAdapter().getItem(0)).get("text"));

        // long press the newest, choose "delete" in the list dialog
        activity.onItemLongClick(list, null, 0, 0);
        ListView choices = UiTests.latestDialogList();
        // Choice 0 deletes the record from both the list and the store.
        choices.performItemClick(null, 0, 0);
        UiTests.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("second"), ScanHistoryStore.getRecords("scan"));

        // Tapping the remaining row returns its text as the scan result and finishes the screen.
        activity.onItemClick(list, null, 0, 0);
        assertEquals("second", shadowOf(activity).getResultIntent().getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT));
        assertTrue(activity.isFinishing());
    }
}
