/*
 * Exercises the contacts tab in five tests: walking the organisation tree down to a person and
 * using the detail page's call, message, copy and save actions; searching for a person; creating,
 * renaming and filling a personal group; and the empty page before a first group. Every test logs
 * in through OfficeMainSupport and waits on visible texts rather than fixed delays. Intents the
 * app starts are read back from the application shadow instead of being launched. Activity results
 * are passed between pages with deliverResult.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.quaralia.app.R;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.ContactFragment;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.app.view.SearchActivity;
import com.quaralia.app.widget.chooseperson.ChooseOrganizationActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.ui.widget.popup.ActionSheet;

import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ContactsTest extends OfficeMainSupport {

    @Test
    public void departmentsLeadToAPersonWhoseDetailCallsMessagesCopiesAndSaves() {
        // The phone and SMS permissions are granted so that the detail page's call and message
        // rows go straight to their intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "通讯录");
        // Of the ContactFragment instances under the main activity, the one whose "type" argument
        // is 0 is the one the walk below searches for organisation names.
        View org = fragmentView(main, ContactFragment.class, 0);
        // Each name is clicked only after it has appeared, because each level of the tree shows up
        // after the previous click. The last name is a person and opens the detail page.
        for (String ou : new String[]{"夸拉利亚集团", "技术部", "研发组", "陈七"}) {
            waitForText(org, ou);
            clickText(org, ou);
        }
        ContactDetailActivity detail = driver.runUntilTop(ContactDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        waitForText(page, "13800000005");

        // clickForIntent returns the intent the app asked to start, so the dial intent must carry
        // the number as a tel: URI.
        assertEquals("tel:13800000005", clickForIntent(page, "电话").getDataString());
        Intent sms = clickForIntent(page, "短信");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000005", sms.getDataString());

        // Tapping the number itself brings up the action sheet that sheet(detail) reads; the
        // intent returned here is not used.
        clickForIntent(page, "13800000005");
        clickText(sheet(detail), "复制");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000005", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The number is tapped again to show the sheet for the second action.
        clickForIntent(page, "13800000005");
        Intent save = clickForIntent(sheet(detail), "添加到手机通讯录");
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("陈七", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000005", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** The action sheet the detail page shows at the bottom. */
    private static View sheet(ContactDetailActivity detail) {
        // The sheet is reached only through private fields. The activity's "presenter" field holds
        // an object whose "dialog" field is the ActionSheet, both read by reflection, so renaming
        // either field breaks this helper.
        Object presenter = ReflectionHelpers.getField(detail, "presenter");
        ActionSheet sheet = ReflectionHelpers.getField(presenter, "dialog");
        return sheet.getContentView();
    }

    @Test
    public void searchFindsAPersonAndOpensTheDetail() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "通讯录");
        // The search entry is the first right-hand image of the contact tab's title bar.
        fragment(main, MainContactFragment.class).getNbViewHolder().rightImages[0].performClick();
        SearchActivity search = driver.runUntilTop(SearchActivity.class);
        // One character is typed, and the result list must still include the expected person.
        typeText(R.id.etKeyWord, "李");
        View results = search.findViewById(R.id.rv_result);
        waitForText(results, "李四");
        clickText(results, "李四");
        ContactDetailActivity detail = driver.runUntilTop(ContactDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), "13800000002");
    }

    @Test
    public void personalGroupsAreCreatedRenamedAndGetMembersPickedInTheOrganisation() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        View groups = groupsPage(main);
        waitForText(groups, "项目组");
        // The public groups section must list its group before the test switches back to 我的分组,
        // where the new group is made.
        clickText(groups, "公共分组");
        waitForText(groups, "公司领导");
        clickText(groups, "我的分组");

        createGroup(groups, "周会");

        ExpandableListView list = groups.findViewById(R.id.elv);
        View row = findText(list, "周会");
        // The list's long-click listener expects the list's direct child. The loop climbs from the
        // matched TextView until the parent is the list itself.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The listener is called directly with the row's flat position and an id of 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        // Item 0 of the long-press menu opens the rename dialog that the next line takes as the
        // latest dialog.
        chooseInListDialog(0);
        Dialog rename = ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("周例会");
        rename.findViewById(R.id.btn_positive).performClick();
        waitForText(groups, "周例会");

        // The index of the renamed group is looked up by its groupname rather than assumed.
        int group = groupPosition(list, "周例会");
        list.expandGroup(group);
        // A 100 ms run lets the expanded children be laid out before a flat position is computed
        // for child 0.
        driver.run(100);
        // Clicking child 0 of the group is what opens ChoosePersonActivity, as the next line waits
        // for.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        ChoosePersonActivity picker = driver.runUntilTop(ChoosePersonActivity.class);
        clickText(picker.findViewById(R.id.ll_root), "组织架构");
        ChooseOrganizationActivity org = driver.runUntilTop(ChooseOrganizationActivity.class);
        View orgList = org.findViewById(R.id.rv_list);
        // The breadcrumb list showing 全部 marks that the organisation page has loaded its root.
        waitForText(org.findViewById(R.id.rv_parentou), "全部");
        for (String ou : new String[]{"夸拉利亚集团", "技术部"}) {
            waitForText(orgList, ou);
            clickText(orgList, ou);
        }
        waitForText(orgList, "王五");
        clickText(orgList, "王五");
        // Confirming finishes the organisation page. Its result is then handed back along the
        // chain of pages that started one another: organisation page to picker, then picker to the
        // main activity.
        driver.click(R.id.choose_person_confirm_dt);
        driver.runUntil(() -> org.isFinishing());
        deliverResult(org, picker);
        deliverResult(picker, main);
        // The adapter's children are maps, and the test ends once child 0 of the group has the
        // picked person as its objectname.
        driver.runUntil(() -> "王五".equals(((Map<?, ?>) list.getExpandableListAdapter().getChild(group, 0)).get("objectname")));
    }

    @Test
    public void aUsersFirstGroupShowsAtOnce() {
        // A second account is used, one that starts with no personal groups.
        MainActivity main = loginToOfficeMain("lisi", "222222");
        View groups = groupsPage(main);
        // no group yet: the empty page's text stands in place of the list
        waitForText(groups, "无分组人员");
        createGroup(groups, "周会");
        // findText skips invisible views, so null here means the empty-page text is hidden or gone
        // once the first group exists.
        assertEquals(null, findText(groups, "无分组人员"));
    }

    /** 新建分组 with this name; the new group shows in the list. */
    private void createGroup(View groups, String name) {
        clickText(groups, "新建分组");
        Dialog create = ShadowDialog.getLatestDialog();
        // find returns the first EditText in the dialog's view tree, which is taken as the name
        // field.
        find(create.getWindow().getDecorView(), EditText.class).setText(name);
        create.findViewById(R.id.btn_positive).performClick();
        // The dialog's positive button is pressed before the wait, and the name must then appear
        // in the groups page.
        waitForText(groups, name);
    }

    private static int groupPosition(ExpandableListView list, String name) {
        // Scans the adapter's groups in order and returns the first whose "groupname" entry equals
        // the name. If no group matches, the test fails with an AssertionError.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getExpandableListAdapter().getGroup(i)).get("groupname"))) {
                return i;
            }
        }
        throw new AssertionError("no group " + name);
    }
}
