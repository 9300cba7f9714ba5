/*
 * TEMPORARY compile shell for issue 6 (EJS), NOT the real class: issue 3 (ui components) brings the real one in.
 * Only the members the EJS code calls, so that the EJS bridge compiles and its tests run before issue 3 is merged.
 * Delete stubs/pending-ui/ and its compiler execution in pom.xml once issue 3 is merged.
 */
package com.quaralia.ui.component.search;

import android.app.Activity;

public class CommonSearchActivity extends Activity {
}
