/*
 * TEMPORARY compile shell for issue 6 (EJS), NOT the real class: issue 3 (ui components) brings the real one in.
 * Only the members the EJS code calls, so that the EJS bridge compiles and its tests run before issue 3 is merged.
 * Delete stubs/pending-ui/ and its compiler execution in pom.xml once issue 3 is merged.
 */
package com.quaralia.ui.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ScanCaptureActivity extends Activity {
    public static int requestCode = 0xc0de;
    public static String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    public static void go(Fragment fragment, String showHistory) {
        Intent intent = new Intent(fragment.getContext(), ScanCaptureActivity.class);
        intent.putExtra("showHistory", showHistory);
        fragment.startActivityForResult(intent, requestCode);
    }
}
