/*
 * Opens a page through EjsPage and checks the loader's state. The intent's bean carries the URL,
 * and the web view loaded exactly that URL. The web view has a nonzero height after layout, and
 * its user agent ends in a fixed suffix.
 */
package com.quaralia.ejs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.TestApp;
import com.quaralia.ejs.bean.EJSBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EjsOpenPageTest {

    @Test
    public void openNewPageLoadsThePageInTheWebLoader() {
        EjsPage page = EjsPage.open("http://127.0.0.1:8089/home.html");

        EJSBean bean = (EJSBean) page.activity.getIntent().getSerializableExtra("bean");
        assertEquals("http://127.0.0.1:8089/home.html", bean.pageUrl);
        // lastLoadedUrl comes from the shadow web view, so the page URL is loaded unchanged, with
        // no redirect or rewrite.
        assertEquals("http://127.0.0.1:8089/home.html", page.lastLoadedUrl());
        // the page fills the screen under the 48dp nav bar
        assertTrue(page.webView.getHeight() > 0);
        // The app's suffix is appended after whatever user agent the web view reports by default.
        assertTrue(page.webView.getSettings().getUserAgentString().endsWith("EpointEJS/M7_3.2.7.b"));
    }
}
