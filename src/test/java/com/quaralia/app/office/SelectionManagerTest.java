/*
 * Unit-tests the shared selection singleton without any UI, covering single-pick mode and bulk
 * select and unselect with exclusions. Both tests use the same getInstance object. Each calls
 * start before anything else, and their count assertions assume start clears whatever an earlier
 * test left.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quaralia.TestApp;
import com.quaralia.app.widget.chooseperson.SelectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SelectionManagerTest {

    /**
     * Builds a one-key map in the same shape as a picker row, so the key alone decides which kind
     * of item it is.
     */
    private static Map<String, String> item(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void aSinglePickReplacesThePreviousOne() {
        SelectionManager selection = SelectionManager.getInstance();
        // Single mode starts with one user already chosen. Adding a user and then a group leaves
        // only the group, so a pick of any kind replaces the previous one, and the maximum count
        // is 1.
        selection.start(true, "[{\"userguid\":\"u1\"}]", null);
        selection.addUser(item("userguid", "u2"));
        selection.addSequence(item("groupid", "g1"));

        assertEquals(1, selection.getSelectedCount());
        assertEquals("g1", selection.groupList.get(0).get("groupid"));
        assertEquals(1, selection.getMaxCount());
    }

    @Test
    public void selectAllSortsPeopleGroupsAndDepartmentsAndSkipsTheExcluded() {
        SelectionManager selection = SelectionManager.getInstance();
        // The third argument lists u1 as excluded, so selectAll must skip it even when it is
        // passed in.
        selection.start(false, null, "[\"u1\"]");
        // The key decides where each item goes: userguid to personList, roomid to roomList, ouguid
        // to ouList. Of the two users, only u2 is kept.
        selection.selectAll(Arrays.asList(item("userguid", "u1"), item("userguid", "u2"), item("roomid", "r1"),
                item("ouguid", "o1")));

        assertEquals(1, selection.personList.size());
        assertEquals("u2", selection.personList.get(0).get("userguid"));
        assertEquals(1, selection.roomList.size());
        assertEquals(1, selection.ouList.size());

        // Unselecting the three kept items empties all three lists, so the count drops to zero.
        selection.unselectAll(Arrays.asList(item("userguid", "u2"), item("roomid", "r1"), item("ouguid", "o1")));
        assertEquals(0, selection.getSelectedCount());
        assertFalse(selection.isSelected(item("userguid", "u2")));
    }
}
