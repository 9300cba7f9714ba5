/*
 * Exercises the workbench tab's module card and card editor after a real login. The first test
 * opens a module, removes one favourite, swaps the first two, checks the card's new order and then
 * restores the default set. The second test reorders and deletes in the card editor and checks the
 * saved order string. Drags are simulated by calling ModuleCardTouchCallback.onMove directly with
 * the list's view holders rather than with touch events.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.view.EditCardActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.app.widget.modulecard.ModuleCardManageActivity;
import com.quaralia.app.widget.modulecard.ModuleCardTouchCallback;
import com.quaralia.core.config.AppSettings;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchTest extends OfficeMainSupport {

    @Test
    public void modulesOpenAndTheFavouritesAreRemovedReorderedAndRestored() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "工作台");
        final View card = moduleCard(main);
        waitForText(card, "考勤打卡");
        // This is the default favourite order that the later steps change and then restore.
        assertEquals("[通知公告, 待办事项, 考勤打卡, 扫一扫]", moduleNames(card).toString());

        // The click is checked through the intent it fires: a web loader whose bean points at the
        // notice page.
        Intent open = clickForIntent(card, "通知公告");
        assertEquals(EJSWebLoader.class.getName(), open.getComponent().getClassName());
        assertTrue(((EJSBean) open.getSerializableExtra("bean")).pageUrl.endsWith("pages/notice.html"));

        ModuleCardManageActivity manage = manage(card);
        View fav = manage.findViewById(R.id.rv_fav);
        View signIn = findText(fav, "考勤打卡");
        // Climbs to the row that is a direct child of the list, so the row's own button can be
        // found by id.
        while (signIn.getParent() != fav) {
            signIn = (View) signIn.getParent();
        }
        // This button removes the row from the favourites, leaving three modules.
        signIn.findViewById(R.id.iv_btn).performClick();
        RecyclerView favList = manage.findViewById(R.id.rv_fav);
        // The run lets the list lay out again. findViewHolderForAdapterPosition returns null for
        // positions that are not laid out.
        driver.run(100);
        // The callback is built on the manage page's own favList field, read by reflection, so
        // moving positions 0 and 1 reorders the list that page saves.
        new ModuleCardTouchCallback(ReflectionHelpers.getField(manage, "favList"), new ArrayList<CardBean>(),
                favList.getAdapter(), 1).onMove(favList, favList.findViewHolderForAdapterPosition(0),
                favList.findViewHolderForAdapterPosition(1));
        finish(manage, main);
        // Removing one module and swapping the first two turns [通知公告, 待办事项, 考勤打卡, 扫一扫] into [待办事项,
        // 通知公告, 扫一扫].
        driver.runUntil(() -> moduleNames(moduleCard(main)).toString().equals("[待办事项, 通知公告, 扫一扫]"));

        // The card is looked up again instead of reusing the earlier card view.
        manage = manage(moduleCard(main));
        // Recover brings back the removed module, so the card shows four modules again.
        driver.click(R.id.tv_recover);
        finish(manage, main);
        driver.runUntil(() -> moduleNames(moduleCard(main)).size() == 4);
    }

    @Test
    public void deletingACardAfterADragRemovesTheTappedCardAndSavesTheOrderOnScreen() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "工作台");
        fragment(main, MainModuleFragment.class).getView().findViewById(R.id.iv_edit_card).performClick();
        EditCardActivity edit = driver.runUntilTop(EditCardActivity.class);
        RecyclerView fav = edit.findViewById(R.id.rv_fav);
        driver.run(100);
        assertEquals("[通知公告, 待办事项]", texts(fav).toString());
        // Here the editor's own favCards list is passed, so the swap turns [通知公告, 待办事项] into
        // [待办事项, 通知公告] in the list that gets saved.
        new ModuleCardTouchCallback(new ArrayList<>(), edit.favCards, fav.getAdapter(), 2).onMove(fav,
                fav.findViewHolderForAdapterPosition(0), fav.findViewHolderForAdapterPosition(1));
        driver.run(100);
        // After the drag, position 1 holds 通知公告, so that card is removed. The assertions below
        // show it moved to the other list.
        fav.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_btn).performClick();
        driver.run(100);
        assertEquals("[待办事项]", texts(fav).toString());
        assertEquals("[通知公告]", texts(edit.findViewById(R.id.rv_other)).toString());

        edit.getNbViewHolder().rightTexts[0].performClick();
        // Saving writes only the card left on screen, as its key and a value separated by a bar
        // and followed by a comma.
        assertEquals("card-todo|1,", ConfigStore.getConfigValue(AppSettings.SORTED_CARD_KEY));
    }

    private ModuleCardManageActivity manage(View card) {
        clickText(card, "管理");
        return driver.runUntilTop(ModuleCardManageActivity.class);
    }

    /**
     * Saves through the title bar, waits until the page is finishing, then hands its result to the
     * main page so the card refreshes.
     */
    private void finish(ModuleCardManageActivity manage, MainActivity main) {
        manage.getNbViewHolder().rightTexts[0].performClick();
        driver.runUntil(() -> manage.isFinishing());
        deliverResult(manage, main);
    }

    /**
     * The container can hold more than the module card, so the first ModuleCard child is returned.
     * The test fails if there is none.
     */
    private View moduleCard(MainActivity main) {
        ViewGroup container = fragment(main, MainModuleFragment.class).getView().findViewById(R.id.ll_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ModuleCard) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no module card");
    }

    /** The module names the card's grid shows, page after page. */
    private static List<String> moduleNames(View card) {
        List<String> names = new ArrayList<>();
        for (String text : texts(card.findViewById(R.id.vp_module))) {
            // Texts made only of digits are skipped, so only module names are collected.
            if (!text.matches("\\d+")) {
                names.add(text);
            }
        }
        return names;
    }
}
