/*
 * Walks the office main screen's group page through the person pickers: the person screen and its
 * organization, public-group and review screens. openTechDepartment is the shared path. It expands
 * the first group, clicks its add row and drills the organization tree down two levels, leaving
 * the organization screen on top. It returns the person picker that receives results later. One
 * test checks that the select-all box survives a trip to the review screen. The other confirms a
 * department plus a public-group member and hands the results back screen by screen into the
 * group, ahead of its add row.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.chooseperson.ChooseGroupActivity;
import com.quaralia.app.widget.chooseperson.ChooseOrderActivity;
import com.quaralia.app.widget.chooseperson.ChooseOrganizationActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickersTest extends OfficeMainSupport {

    /** 添加人员 in the project group, then 组织架构 down to 技术部; gives the person picker. */
    private ChoosePersonActivity openTechDepartment(MainActivity main) {
        View groups = groupsPage(main);
        waitForText(groups, "项目组");
        final ExpandableListView list = groups.findViewById(R.id.elv);
        list.expandGroup(0);
        driver.run(100);
        // the project group holds 陈七 and 王五: they cannot be picked again
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
        ChoosePersonActivity picker = driver.runUntilTop(ChoosePersonActivity.class);

        clickText(picker.findViewById(R.id.ll_root), "组织架构");
        ChooseOrganizationActivity org = driver.runUntilTop(ChooseOrganizationActivity.class);
        View orgList = org.findViewById(R.id.rv_list);
        // Waits for the breadcrumb root before clicking the list, so each level below is clicked
        // only after it has loaded.
        waitForText(org.findViewById(R.id.rv_parentou), "全部");
        for (String ou : new String[]{"夸拉利亚集团", "技术部"}) {
            waitForText(orgList, ou);
            clickText(orgList, ou);
        }
        return picker;
    }

    @Test
    public void selectAllStaysTickedAfterReviewingTheChoice() {
        openTechDepartment(loginToOfficeMain("zhangsan", "111111"));
        // openTechDepartment leaves the organization screen on top; it is fetched again here to
        // reach its list.
        ChooseOrganizationActivity org = driver.runUntilTop(ChooseOrganizationActivity.class);
        View orgList = org.findViewById(R.id.rv_list);
        waitForText(orgList, "研发组");
        clickText(orgList, "研发组");
        waitForText(orgList, "张三");
        driver.click(R.id.ll_chooseall);
        driver.click(R.id.choose_person_edit_ll);
        // Backing out of the review screen must land on the organization screen with the
        // whole-department box still ticked.
        driver.runUntilTop(ChooseOrderActivity.class).onBackPressed();
        driver.runUntilTop(ChooseOrganizationActivity.class);
        assertTrue(((CheckBox) org.findViewById(R.id.choose_person_all_cb)).isChecked());
    }

    @Test
    public void aDepartmentAndAGroupMemberAreReviewedAndReturnedToTheGroup() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        ChoosePersonActivity picker = openTechDepartment(main);
        final ExpandableListView list = groupsPage(main).findViewById(R.id.elv);
        ChooseOrganizationActivity org = driver.runUntilTop(ChooseOrganizationActivity.class);
        View orgList = org.findViewById(R.id.rv_list);
        waitForText(orgList, "研发组");
        View ouRow = findText(orgList, "研发组");
        // findText yields the text view; climbing until the parent is the list gives the row
        // itself, whose own checkbox picks the whole department instead of opening it.
        while (ouRow.getParent() != orgList) {
            ouRow = (View) ouRow.getParent();
        }
        ouRow.findViewById(R.id.ll_choose_person_ou_cb).performClick();
        // The back presses walk the organization screen out of its drilled levels and close it;
        // each press gets time for its transition.
        for (int i = 0; i < 3; i++) {
            org.onBackPressed();
            driver.run(300);
        }
        driver.runUntilTop(ChoosePersonActivity.class);

        clickText(picker.findViewById(R.id.ll_root), "公共分组");
        ChooseGroupActivity group = driver.runUntilTop(ChooseGroupActivity.class);
        View groupList = group.findViewById(R.id.rv);
        waitForText(groupList, "公司领导");
        clickText(groupList, "公司领导");
        waitForText(groupList, "李四");
        clickText(groupList, "李四");

        driver.click(R.id.choose_person_edit_ll);
        ChooseOrderActivity review = driver.runUntilTop(ChooseOrderActivity.class);
        List<String> chosen = texts(review.getWindow().getDecorView());
        assertTrue(chosen.toString(), chosen.contains("研发组") && chosen.contains("李四"));
        review.onBackPressed();
        driver.runUntilTop(ChooseGroupActivity.class);

        driver.click(R.id.choose_person_confirm_dt);
        driver.runUntil(() -> group.isFinishing());
        // Results are passed on by hand, from the group screen to the picker and from the picker
        // to main, as each finished screen hands its result to its caller.
        deliverResult(group, picker);
        deliverResult(picker, main);
        // the department brings its people (张三; 陈七 is in the group already), the group 李四
        driver.runUntil(() -> members(list).contains("张三") && members(list).contains("李四"));
        // the group keeps its 添加人员 row last, so more people can still be added
        assertTrue(members(list).toString(), members(list).size() == 5 && "添加人员".equals(members(list).get(4)));
    }

    /**
     * Reads the objectname of each child of group 0 from the adapter's maps, in display order,
     * including the trailing add row.
     */
    private static List<Object> members(ExpandableListView list) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            names.add(((Map<?, ?>) list.getExpandableListAdapter().getChild(0, i)).get("objectname"));
        }
        return names;
    }
}
