/*
 * TEMPORARY compile shell for issue 6 (EJS), NOT the real class: issue 3 (ui components) brings the real one in.
 * Only the members the EJS code calls, so that the EJS bridge compiles and its tests run before issue 3 is merged.
 * Delete stubs/pending-ui/ and its compiler execution in pom.xml once issue 3 is merged.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class FileChoose2Activity extends Activity {
    public static void startChoosePlatform(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), FileChoose2Activity.class), requestCode);
    }
}
