/*
 * Robolectric tests of the file choosers: the multi-select chooser with its app-files tabs and
 * phone-storage browser, the review screen of chosen files, and the single-file browser. setUp
 * resets the FileChooseManager singleton and writes fixture files, some into the app's storage
 * folder and one folder into external storage. Tests tap rows by their visible names and read the
 * outcome from the activity's result intent: a JSON array of paths for multi-select, a plain path
 * for the single-file browser. The chooser and the review screen share the manager's selection, so
 * clearing it on one screen shows on the other after refreshView.
 */
package com.quaralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.FileChooseActivity;
import com.quaralia.ui.component.filechoose.FileChoosedActivity;
import com.quaralia.ui.component.filechoose.presenter.FileChooseManager;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class FileChooseTest {

    /**
     * External storage root, which the phone browser and the single-file browser start from.
     */
    private File root;
    /**
     * Image file in the app folder; it is the only fixture that the photo preview expects to
     * receive.
     */
    private File photo;
    private File notes;
    /**
     * Folder that exists only under external storage, so it is reached only through the phone
     * browser.
     */
    private File docs;

    /**
     * Creates any missing parent folders and writes the text as UTF-8; the tests only need the
     * file to exist with some content, and the return value allows assigning in one line.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        UiTests.login("zhangsan", "张三");
        // Clears the singleton so that selections made in an earlier test do not carry over into
        // this one.
        ReflectionHelpers.setStaticField(FileChooseManager.class, "instance", null);
        root = Environment.getExternalStorageDirectory();
        // the app-files page scans the app's storage folder, the phone page browses the whole storage
        File appFiles = new File(PathUtil.getStoragePath());
        photo = write(new File(appFiles, "pics/a.png"), "png");
        notes = write(new File(appFiles, "notes.txt"), "some notes");
        docs = new File(root, "docs");
        write(new File(docs, "plan.doc"), "plan");
    }

    /** Taps the row of the file in the list (tab "all" of the app-files page, or the phone browser). */
    private static void tap(RecyclerView list, File file) {
        // Looks only at rows the RecyclerView has attached, so the file has to be among the
        // visible rows or the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_title);
            if (title.getText().toString().equals(file.getName())) {
                // The click goes to the row's rl_root view; idle lets the selection update settle
                // before the next tap.
                row.findViewById(R.id.rl_root).performClick();
                UiTests.idle();
                return;
            }
        }
        throw new AssertionError(file.getName() + " not listed");
    }

    private static RecyclerView appFilesTab(FileChoose2Activity activity, int tab) {
        EpointViewPager pages = activity.findViewById(R.id.vp);
        // Each tab page is a ViewGroup whose second child, index 1, is taken to be its
        // RecyclerView.
        return (RecyclerView) ((android.view.ViewGroup) pages.getChildAt(tab)).getChildAt(1);
    }

    @Test
    public void multiSelectWithPreviewReturnsThePaths() {
        FileChoose2Activity activity = Robolectric.buildActivity(FileChoose2Activity.class).setup().get();
        // Idling after setup gives the file scan time to fill the list before any row is tapped.
        UiTests.idle();
        RecyclerView all = appFilesTab(activity, 0);
        tap(all, photo);
        tap(all, notes);

        // The selection bar becomes visible once something is selected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_choosefile).getVisibility());
        View preview = activity.findViewById(R.id.ntv_view);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        Intent previewIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), previewIntent.getComponent().getClassName());
        // Although two files are selected, only the image path is passed to the photo pager.
        assertEquals(Arrays.asList(photo.getAbsolutePath()), previewIntent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS));

        activity.findViewById(R.id.choose_file_confirm_dt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // resultData is a JSON string array; the paths are compared as sets because their order is
        // not asserted.
        String[] paths = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("resultData"), String[].class);
        assertEquals(new HashSet<>(Arrays.asList(photo.getAbsolutePath(), notes.getAbsolutePath())), new HashSet<>(Arrays.asList(paths)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewScreenClearsTheSelection() {
        FileChoose2Activity activity = Robolectric.buildActivity(FileChoose2Activity.class).setup().get();
        UiTests.idle();
        tap(appFilesTab(activity, 0), photo);
        // Tapping the selection bar opens the review screen instead of returning a result.
        activity.findViewById(R.id.ll_choosefile).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChoosedActivity.class.getName(), review.getComponent().getClassName());

        FileChoosedActivity chosen = Robolectric.buildActivity(FileChoosedActivity.class, review).setup().get();
        RecyclerView list = chosen.findViewById(R.id.choose_file_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        // The first right-hand text of the navigation bar empties the whole selection, both in the
        // review list and in the shared manager.
        chosen.getNbViewHolder().rightTexts[0].performClick();
        UiTests.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(FileChooseManager.getInstance().getSelectedFiles().isEmpty());

        // back on the chooser, nothing selected is left to preview
        FileChooseManager.getInstance().refreshView();
        assertEquals(View.GONE, activity.findViewById(R.id.ntv_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_choosefile).getVisibility());
    }

    @Test
    public void phoneTabShowsBackOnlyInsideAFolder() {
        FileChoose2Activity activity = Robolectric.buildActivity(FileChoose2Activity.class).setup().get();
        UiTests.idle();
        // Menu index 0 switches the chooser to the phone-storage browser, which starts at the
        // storage root, where no back arrow is shown.
        activity.onMenuItemSelected(0);
        UiTests.idle();
        View back = activity.getNbViewHolder().leftImage;
        assertEquals(View.GONE, back.getVisibility());

        RecyclerView phone = activity.findViewById(R.id.choose_file_rv);
        // Opening a folder shows the back arrow and lists its contents, here the single file.
        tap(phone, docs);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("plan.doc", ((TextView) phone.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Back inside a folder goes up one level instead of closing the chooser.
        activity.onBackPressed();
        UiTests.idle();
        assertEquals(View.GONE, back.getVisibility());
        assertFalse(activity.isFinishing());
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter with no recycled view, so this finds rows
            // whether or not they are on screen, and returns the position to click.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.fc_title)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void singleFileBrowserReturnsThePickedPath() {
        Intent intent = new Intent().putExtra("rootPath", root.getAbsolutePath());
        // The explicit component names the activity, and rootPath makes browsing start at the
        // storage root.
        intent.setClassName("com.quaralia.app", FileChooseActivity.class.getName());
        FileChooseActivity activity = Robolectric.buildActivity(FileChooseActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        // The first click opens the folder; the second picks the file, which sets RESULT_OK with
        // its absolute path and finishes.
        list.performItemClick(null, row(list, "docs"), 0);
        list.performItemClick(null, row(list, "plan.doc"), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(docs, "plan.doc").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("resultData"));
        assertTrue(activity.isFinishing());
    }
}
