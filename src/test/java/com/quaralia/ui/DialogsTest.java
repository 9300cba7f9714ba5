/*
 * Shows the ui library's dialogs and popups on a plain FrmBaseActivity page after a session login
 * and taps their buttons. Each callback records its name plus its which value into clicks, so one
 * ordered list shows both which listener ran and for which button. It covers message and confirm
 * dialogs, view, custom and password dialogs, the action sheet, the drop-down menu, the progress
 * dialog and the page watermark. ShadowDialog supplies the dialog shown last, and
 * WindowManagerGlobal's view list, read by reflection, counts the open windows.
 */
package com.quaralia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.watermark.WaterMarkHelper;
import com.quaralia.ui.widget.WatermarkDrawable;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.dialog.PasswordDialog;
import com.quaralia.ui.widget.popup.ActionSheet;
import com.quaralia.ui.widget.popup.DropDownMenu;
import com.quaralia.ui.widget.popup.OnMenuItemClickListener;
import com.quaralia.ui.widget.progress.ProgressDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class DialogsTest {

    /** A plain page of the app. */
    public static class Page extends FrmBaseActivity {
    }

    private Page activity;
    /**
     * Filled by the recording listeners in click order; JUnit makes a new instance for each test,
     * so every test starts from an empty list.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // The logged-in user's display name is what the watermark shows by default.
        UiTests.login("zhangsan", "张三");
        activity = Robolectric.buildActivity(Page.class).setup().get();
    }

    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name + which);
            }
        };
    }

    @Test
    public void messageAndConfirmDialogs() {
        // With only a positive listener, the dialog is a message dialog and hides its negative
        // button.
        DialogHelper.showConfirmDialog(activity, "提示", "已保存", record("ok"));
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("已保存", ((TextView) message.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.ll_negative).getVisibility());

        DialogHelper.showConfirmDialog(activity, "提示", "确定删除吗？", record("ok"), record("cancel"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_negative).performClick();
        assertFalse(confirm.isShowing());
        // The first dialog is still open beneath the second, so its positive click is recorded
        // after the cancel.
        message.findViewById(R.id.btn_positive).performClick();
        assertEquals(asList("cancel" + DialogInterface.BUTTON_NEGATIVE, "ok" + DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void inputImageAndPasswordDialogs() {
        final EditText input = new EditText(activity);
        // The listener reads the EditText itself, so it records the text set after the dialog was
        // shown.
        DialogHelper.showViewDialog(activity, "新建分组", true, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(input.getText().toString());
            }
        }, null);
        input.setText("项目组");
        UiTests.clickInLatestDialog(R.id.btn_positive);

        DialogHelper.showCustomDialog(activity, 0, 0, 1, "新版本", "修复了已知问题", true, "立即更新",
                record("update"), record("close"), null);
        // The close icon answers BUTTON_NEUTRAL on the close listener and the button answers
        // BUTTON_POSITIVE on the update listener, in that order in the expected list.
        UiTests.clickInLatestDialog(R.id.iv_cancel);
        UiTests.clickInLatestDialog(R.id.btn);

        new PasswordDialog.PasswordDialogBuilder(activity).setTitle("密码已过期").setMessage("请修改密码")
                .setConfirmButton("去修改", record("password")).create().show();
        Dialog password = ShadowDialog.getLatestDialog();
        // Confirming dismisses the password dialog and calls its listener with BUTTON_POSITIVE.
        password.findViewById(R.id.tv_confirm).performClick();
        assertFalse(password.isShowing());
        assertEquals(asList("项目组", "close" + DialogInterface.BUTTON_NEUTRAL,
                "update" + DialogInterface.BUTTON_POSITIVE, "password" + DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void actionSheetShowsTheAddedItem() {
        ActionSheet sheet = new ActionSheet(activity);
        sheet.setTitle("13800000001");
        sheet.addItem("复制");
        sheet.setItemClickListener(new ActionSheet.ItemClickListener() {
            @Override
            public void onItemSelected(int position, View view) {
                clicks.add(((TextView) view).getText() + ":" + position);
            }
        });
        // Each added window joins this list; the size is compared again after the sheet closes to
        // show that every layer it added is gone.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        int before = windows.size();
        sheet.showAtBottom();
        // a second tap on the opener while it shows adds no second dim layer
        sheet.showAtBottom();
        assertTrue(sheet.isShowing());
        LinearLayout items = sheet.getContentView().findViewById(R.id.ll_item);
        // title, divider, item
        assertEquals(3, items.getChildCount());
        // The added item reports position 0, although it is the third child after the title and
        // divider.
        items.getChildAt(2).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(before, windows.size());
        assertEquals(asList("复制:0"), clicks);
    }

    @Test
    public void dropDownMenuReportsTheChosenItem() {
        View title = activity.getNbViewHolder().tvTitle;
        // A fixed width of 100 pixels, applied by the idle below, gives the anchor a known right
        // edge.
        title.getLayoutParams().width = 100;
        title.requestLayout();
        UiTests.idle();
        DropDownMenu menu = new DropDownMenu(activity, title, new String[]{"手机存储", "应用文件"},
                null, 1, new OnMenuItemClickListener() {
            @Override
            public void onMenuItemSelected(int index) {
                clicks.add("menu" + index);
            }
        });
        menu.show();
        PopupWindow popup = ReflectionHelpers.getField(menu, "popupWindow");
        assertTrue(popup.isShowing());
        // right-aligned under the title
        UiTests.idle();
        int[] anchor = new int[2];
        title.getLocationInWindow(anchor);
        View window = popup.getContentView().getRootView();
        // The popup's x plus its width must equal the title's x plus its width; for example, a
        // title at x 20 ends at 120, so a popup 80 wide sits at x 40.
        assertEquals(anchor[0] + title.getWidth(), ((WindowManager.LayoutParams) window.getLayoutParams()).x + window.getWidth());
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the first row reports index 0 and closes the popup.
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(asList("menu0"), clicks);
    }

    @Test
    public void progressDialogShowsThePercentage() {
        ProgressDialog2 dialog = new ProgressDialog2(activity);
        dialog.setMessage("正在下载");
        dialog.setMax(100);
        dialog.show();
        dialog.setProgress(40, 2048);
        UiTests.idle();
        // Progress 40 of a maximum of 100 shows as 40%.
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());

        // progress set before the dialog shows is shown with it
        ProgressDialog2 early = new ProgressDialog2(activity);
        early.setMax(100);
        early.setProgress(25, 1024);
        early.show();
        UiTests.idle();
        assertEquals("25%", ((TextView) early.findViewById(R.id.progress_percent)).getText().toString());
        // The message set before showing is still displayed after the progress updates.
        assertEquals("正在下载", ((TextView) dialog.findViewById(R.id.progress_message)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watermarkShowsTheUserOrTheConfiguredText() {
        assertEquals("张三", WaterMarkHelper.getWaterMark());
        // The configured value, stored under a key built from the login id, takes the place of the
        // display name.
        ConfigStore.setConfigValue("zhangsan_Key_WaterMark", "内部资料");
        assertEquals("内部资料", WaterMarkHelper.getWaterMark());

        activity.pageControl.setWaterMark(WaterMarkHelper.getWaterMark());
        View water = activity.findViewById(R.id.baseWater);
        assertEquals(View.VISIBLE, water.getVisibility());
        WatermarkDrawable drawable = (WatermarkDrawable) water.getBackground();
        drawable.setBounds(0, 0, 400, 400);
        // The NATIVE graphics mode on this test lets the drawable actually paint pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        int inked = 0;
        // Every second pixel in both directions is sampled, 200 × 200 = 40,000 points; more than
        // 100 non-transparent ones shows that text was drawn.
        for (int y = 0; y < 400; y += 2) {
            for (int x = 0; x < 400; x += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    inked++;
                }
            }
        }
        assertTrue("watermark text drawn: " + inked, inked > 100);
    }
}
