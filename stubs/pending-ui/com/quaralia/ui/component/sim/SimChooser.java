/*
 * TEMPORARY compile shell for issue 6 (EJS), NOT the real class: issue 3 (ui components) brings the real one in.
 * Only the members the EJS code calls, so that the EJS bridge compiles and its tests run before issue 3 is merged.
 * Delete stubs/pending-ui/ and its compiler execution in pom.xml once issue 3 is merged.
 */
package com.quaralia.ui.component.sim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SimChooser {
    public static void chooseSimAndSend(Context context, String text) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text)));
    }
}
