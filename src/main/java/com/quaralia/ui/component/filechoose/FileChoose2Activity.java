/*
 * Hosts the file picker as two fragment pages, a phone-storage browser and a categorised app-file
 * list, in a pager that cannot be swiped. The title drop-down menu is the only way to switch
 * pages. On resume and on each switch, it posts a MessageEvent carrying the now-visible fragment
 * so that fragment can refresh itself. Selection changes come back through onItemSelected, which
 * drives the count bar, the confirm button and the preview button. The confirm button asks
 * FileChooseManager to return the result. The static start helpers either launch the system file
 * chooser or open this activity directly.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.filechoose.adapter.FilePagerAdapter;
import com.quaralia.ui.component.filechoose.callback.FileItemCallback;
import com.quaralia.ui.component.filechoose.presenter.FileChooseManager;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbTextView;
import com.quaralia.ui.widget.popup.FullWidthDropDownMenu;
import com.quaralia.ui.widget.popup.OnMenuItemClickListener;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FileChoose2Activity extends FrmBaseActivity implements View.OnClickListener, FileItemCallback.OnItemSelectListener, OnMenuItemClickListener {

    /**
     * Event type for the MessageEvents this activity posts. FileChooseAppFragment compares
     * incoming events against this value before handling them.
     */
    public static int REQUEST_CODE = 0x4001;

    private NbTextView ntvView;//查看图片

    private DrawableText confirmButton;//选择完成按钮
    private LinearLayout chooseLayout;
    private TextView chooseCountText;//已选数量
    private EpointViewPager viewPager;

    private FullWidthDropDownMenu titlePopup;
    private String[] titles;
    private Object[] icons;
    /**
     * Page order matters: index 0 is the phone-storage page and index 1 is the app-file page. Menu
     * positions and titles use the same indexes.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public FilePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_localfilechoose_activity);
        // The shared manager is given this activity before any view or fragment is created.
        FileChooseManager.getInstance().init(this);
        initViews();
    }

    public void initViews() {
        titles = new String[]{getString(R.string.file_phone), getString(R.string.file_app)};
        icons = new Object[]{R.mipmap.img_file_local_icon, R.mipmap.img_file_app_icon};
        // Page 1 is shown first, so the title starts on titles[1]. The trailing spaces keep a gap
        // before the arrow icon set on the next line.
        setTitle(titles[1] + "  ");
        pageControl.getNbBar().setTitleIcon(true, R.mipmap.img_arrow_black_down);
        pageControl.getNbBar().hideNbBack();
        pageControl.getNbBar().getViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        pageControl.getNbBar().getViewHolder().rightTexts[0].setText(R.string.cancel);

        ntvView = (NbTextView) findViewById(R.id.ntv_view);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choosefile);
        chooseCountText = (TextView) findViewById(R.id.tv_choosefile);
        confirmButton = (DrawableText) findViewById(R.id.choose_file_confirm_dt);
        viewPager = (EpointViewPager) findViewById(R.id.file_vp);
        // Swiping is disabled, so onMenuItemSelected is the only place the page changes.
        viewPager.setCanSlide(false);

        fragments.add(FileChooseFragment.newInstance());
        fragments.add(FileChooseAppFragment.newInstance());
        // With two fragments the limit is 1, so both pages stay alive while hidden and keep their
        // state when the user switches.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the app-file page without animation, matching the initial title.
        viewPager.setCurrentItem(1, false);

        ntvView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);

        // The 1 passed here is the same index as the page shown first.
        titlePopup = new FullWidthDropDownMenu(getContext(), pageControl.getNbBar().getView(), titles, icons, 1, this);
    }

    @Override
    public void onNbTitle(View view) {
        super.onNbTitle(view);
        titlePopup.show();
    }

    @Override
    public void onNbRight(View view, int position) {
        super.onNbRight(view, position);
        // Right-text slot 0 was set to the cancel label in initViews, so tapping it closes the
        // picker without returning a result.
        if (position == 0) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        // When the storage page is visible and the bar's left image is showing, the back key is
        // delivered to that fragment as a click on the image instead of closing the activity.
        if (fragment instanceof FileChooseFragment && getNbViewHolder().leftImage.getVisibility() == View.VISIBLE) {
            ((FileChooseFragment) fragment).onClick(getNbViewHolder().leftImage);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemSelected(int size, String sizeString, Boolean canPreview) {
        //有选中文件，设置按钮可用
        if (size > 0) {
            // Any selection enables the confirm button, swaps its background to the blue style and
            // shows the count bar.
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.frm_btn_blue_bg);
            chooseLayout.setVisibility(View.VISIBLE);
            // The count is wrapped in a blue font tag and passed with the size text into the
            // file_selected format. For example, size 3 and "2.1MB" fill its two placeholders with
            // a blue "3" and "2.1MB".
            chooseCountText.setText(Html.fromHtml(String.format(getString(R.string.file_selected), "<font color='#3c80e6' size='30'>" + size + "</font>", sizeString)));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.frm_btn_grey_bg);
            chooseLayout.setVisibility(View.GONE);
        }
        // Preview visibility follows the caller's flag, independent of how many files are
        // selected.
        if (canPreview) {
            ntvView.setVisibility(View.VISIBLE);
        } else {
            ntvView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from all three registered views share this handler and are told apart by
        // identity.
        if (v == confirmButton) {
            //文件选择完成
            FileChooseManager.getInstance().returnResult(getActivity());
        } else if (v == chooseLayout) {
            // Opens the list of currently selected files. onResume refreshes this screen when the
            // user returns from it.
            FileChoosedActivity.start(this);
        } else if (v == ntvView) {
            //跳转图片列表
            me.iwf.photopicker.PhotoPreview.builder()
                    .setPhotos(FileChooseManager.getInstance().getSelectedPaths())
                    .setShowDeleteButton(false)
                    .start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes from the manager on every resume, so changes made on the selected-files
        // screen, such as clearing, show up here.
        FileChooseManager.getInstance().refreshView();
        MessageEvent me = new MessageEvent(REQUEST_CODE);
        Map params = new HashMap();
        // Only the fragment whose identity matches this "fragment" extra reacts to the event.
        params.put("fragment", fragments.get(viewPager.getCurrentItem()));
        me.extras = params;
        EventBus.getDefault().post(me);
    }

    @Override
    public void onMenuItemSelected(int position) {
        // Positions outside the title array are ignored, so nothing changes for them.
        if (position < titles.length) {
            setTitle(titles[position] + "  ");
            titlePopup.setSelectedIndex(position);
            // The page is switched before the event is posted, so the target fragment is already
            // current when it refreshes.
            viewPager.setCurrentItem(position, false);//切换viewpager
            //更新列表
            MessageEvent me = new MessageEvent(REQUEST_CODE);
            Map params = new HashMap();
            params.put("fragment", fragments.get(position));
            me.extras = params;
            EventBus.getDefault().post(me);
        }

    }


    /***********************************兼容静态方法*******************************/

    public static void startChooseNative(android.app.Fragment fragment, int requestCode) {
        try {
            // The system chooser is tried first. If no app can handle it,
            // ActivityNotFoundException falls back to this activity with the same request code.
            Intent chooser = FileUtil.getChooseIntent(fragment.getActivity());
            fragment.startActivityForResult(chooser, requestCode);
        } catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), FileChoose2Activity.class), requestCode);
        }
    }

    /**
     * Support-library fragments skip the system chooser and always open this activity.
     */
    public static void startChoosePlatform(Fragment fragment, int requestCode) {
        Activity context = fragment.getActivity();
        Intent intent = new Intent(context, FileChoose2Activity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startChoose(Object fragment, int requestCode) {
        // Framework fragments take the native path and support fragments the platform path. Any
        // other object is silently ignored and nothing is started.
        if (fragment instanceof android.app.Fragment) {//api11  调用android原生fragment
            startChooseNative((android.app.Fragment) fragment, requestCode);
        } else if (fragment instanceof Fragment) {
            startChoosePlatform((Fragment) fragment, requestCode);
        }
    }

}
