/*
 * Robolectric test of the keyword history on a search activity opened for the "contact" type.
 * UiTests.login in setUp resets the store singletons and logs in a fresh user. Keywords saved
 * through one activity instance are then read back by a second instance, which shows they live in
 * the shared store rather than in the view. open() builds a fully set-up activity, and chips()
 * reads the texts of the history chips row by row.
 */
package com.quaralia.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.data.ScanHistoryStore;
import com.quaralia.ui.baseactivity.control.SearchNbControl;
import com.quaralia.ui.component.search.CommonSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class SearchTest {

    @Before
    public void setUp() {
        UiTests.login("zhangsan", "张三");
    }

    private static CommonSearchActivity open() {
        // createIntent yields the intent for the "contact" history; setClass points it at the
        // activity class so Robolectric can build it.
        Intent intent = CommonSearchActivity.createIntent("contact", false)
                .setClass(RuntimeEnvironment.getApplication(), CommonSearchActivity.class);
        // setup() runs create, start and resume, so the history view and search bar exist when the
        // test reads them.
        return Robolectric.buildActivity(CommonSearchActivity.class, intent).setup().get();
    }

    private static List<String> chips(CommonSearchActivity activity) {
        List<String> texts = new ArrayList<>();
        // ll_container holds rows, each a LinearLayout of TextView chips; the casts below throw if
        // any child has another type.
        LinearLayout rows = activity.searchRecordView.findViewById(R.id.ll_container);
        for (int r = 0; r < rows.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                texts.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void keywordHistoryIsKeptOfferedAndCleared() {
        CommonSearchActivity first = open();
        // Nothing has been saved yet, so the history panel stays hidden.
        assertEquals(View.GONE, first.searchRecordView.getVisibility());
        first.searchRecordView.saveRecord("会议纪要");
        first.searchRecordView.saveRecord("报销");
        // Saving "会议纪要" a second time leaves one chip, and it moves to the front, as the assertion
        // below shows.
        first.searchRecordView.saveRecord("会议纪要");

        // A second instance reads what the first one saved.
        CommonSearchActivity activity = open();
        assertEquals(View.VISIBLE, activity.searchRecordView.getVisibility());
        assertEquals(Arrays.asList("会议纪要", "报销"), chips(activity));

        // a chip fills the search box and searches at once
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.searchRecordView.findViewById(R.id.ll_container)).getChildAt(0);
        // Child 1 of row 0 is "报销", the second entry of the list asserted above, given that both
        // chips fit in the first row.
        row.getChildAt(1).performClick();
        SearchNbControl bar = (SearchNbControl) activity.pageControl.getNbBar();
        assertEquals("报销", bar.keyWordEdit.getText().toString());
        assertEquals("报销", activity.keyword);
        assertEquals(View.VISIBLE, activity.resultList.getVisibility());
        assertEquals(View.GONE, activity.searchRecordView.getVisibility());

        // emptying the box shows the history again; the clear icon deletes it
        bar.keyWordEdit.setText("");
        assertEquals(View.VISIBLE, activity.searchRecordView.getVisibility());
        activity.searchRecordView.findViewById(R.id.iv_clear).performClick();
        assertEquals(View.GONE, activity.searchRecordView.getVisibility());
        // The records are kept under "contact", the same type that was passed to createIntent.
        assertTrue(ScanHistoryStore.getRecords("contact").isEmpty());
    }
}
