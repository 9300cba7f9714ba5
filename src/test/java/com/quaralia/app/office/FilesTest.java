/*
 * Covers the 我的文件 page. Three files are written into the app's file store before login, and the
 * documents page must list the two documents. Opening a file must ask for a view chooser. A
 * long-press delete must remove the file from disk and from the list while leaving the others. The
 * search page must find and open the image.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainSettingFragment;
import com.quaralia.core.util.common.PathUtil;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilesTest extends OfficeMainSupport {

    @Test
    public void myFilesAreListedByTypeOpenedDeletedAndSearched() throws IOException {
        // The files exist before login, so the page sees them when it first reads the store.
        File report = file("年度报告.docx");
        File contract = file("合同.pdf");
        file("照片.jpg");
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "我的");
        clickText(fragment(main, MainSettingFragment.class).getView(), "我的文件");
        FileManageActivity files = driver.runUntilTop(FileManageActivity.class);
        // Child 0 of the view pager is the documents page. It counts 共2个文件: the .docx and the
        // .pdf, without the .jpg.
        View documents = ((ViewGroup) files.findViewById(R.id.vp)).getChildAt(0);
        waitForText(documents, "年度报告.docx");
        assertTrue(driver.texts().toString(), driver.texts().contains("共2个文件"));

        assertOpens(clickForIntent(documents, "合同.pdf"), "合同.pdf");

        View row = findText(documents, "年度报告.docx");
        // Climbs from the name's TextView to the first long-clickable ancestor, the row that takes
        // the long press.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Item 2 of the long-press menu deletes. The file must be gone from disk at once, while
        // the row's disappearance is waited for.
        chooseInListDialog(2);
        assertFalse(report.exists());
        driver.runUntil(() -> findText(documents, "年度报告.docx") == null);
        // The other document must still be on disk after the delete.
        assertTrue(contract.exists());

        files.getNbViewHolder().rightImages[0].performClick();
        FileManageSearchActivity search = driver.runUntilTop(FileManageSearchActivity.class);
        typeText(R.id.etKeyWord, "照片");
        View results = search.findViewById(R.id.rv_result);
        waitForText(results, "照片.jpg");
        assertOpens(clickForIntent(results, "照片.jpg"), "照片.jpg");
    }

    private static File file(String name) throws IOException {
        // Each file lies directly in PathUtil.getFileStorePath() and holds its own name as UTF-8
        // bytes, so none of them is empty.
        File file = new File(PathUtil.getFileStorePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes("UTF-8"));
        }
        return file;
    }

    /** The app asked for a chooser of the apps that view this file. */
    private static void assertOpens(Intent chooser, String name) {
        // The chooser wraps the view intent in EXTRA_INTENT. Its URI path must end in the file
        // name, whatever directory or provider prefix comes before it.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getData().getPath().endsWith(name));
    }
}
