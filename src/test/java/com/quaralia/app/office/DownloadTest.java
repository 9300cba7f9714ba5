/*
 * Checks that an attachment from the test server is fetched and opened. DownloadActivity is
 * started directly with an attachment URL built on server.baseUrl(), and the file name must show
 * on the page. The download is then started by its button, and the open button must ask for a
 * chooser around an ACTION_VIEW intent whose path ends in the file name.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadTest extends OfficeMainSupport {

    /** A page of the app (a module's or a message's native page) asks for a file of the server. */
    @Test
    public void aServerFileIsDownloadedAndOpened() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // free space for okdownload's pre-allocation
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        DownloadActivity.go(main, server.baseUrl() + "attach/att-manual", "manual.txt", "", false, false, false);
        DownloadActivity download = driver.runUntilTop(DownloadActivity.class);
        // The file name passed to go must be among the visible texts of the page.
        assertTrue(driver.texts().toString(), driver.texts().contains("manual.txt"));

        driver.click(R.id.ntv_download_start);
        // The open button turning visible marks the end of the download.
        driver.runUntil(() -> download.findViewById(R.id.ntv_download_open).getVisibility() == View.VISIBLE);
        Intent open = clickForIntent(download.getWindow().getDecorView(), "打开文件");
        // The started intent is a chooser, and the view intent it offers sits in its EXTRA_INTENT.
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getData().getPath().endsWith("manual.txt"));
    }
}
