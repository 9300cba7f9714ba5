/*
 * Shows the download of one file and follows its progress. onCreate registers for EventBus
 * messages, sets the idle layout, hands itself to the presenter as its callback and starts it. The
 * buttons forward to the presenter. Events of type 4101 whose url extra matches this activity's
 * url switch the views between the idle, downloading and finished layouts through the callback
 * methods. onDestroy unregisters and calls the presenter's onRetry.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.SettingsContract;
import com.quaralia.app.presenter.DownloadPresenterImpl;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件下载
 */
public class DownloadActivity extends FrmBaseActivity implements SettingsContract.SettingsCallback {
    @BindView(R.id.iv_download_filetype)
    ImageView ivFileType;
    @BindView(R.id.tv_download_filename)
    TextView tvFileName;
    @BindView(R.id.tv_download_filesize)
    TextView tvFileSize;
    @BindView(R.id.tv_download_status)
    TextView tvDownloadStatus;
    @BindView(R.id.tv_download_percent)
    TextView tvDownloadPercent;
    @BindView(R.id.pb_download_progress)
    ProgressBar pb;
    @BindView(R.id.niv_download_stop)
    NbImageView nivStop;
    @BindView(R.id.ntv_download_start)
    Button ntvStart;
    @BindView(R.id.ntv_download_open)
    Button ntvOpen;
    private SettingsContract.SettingsView downloadPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_download_activity);

        // This registration pairs with the unregister in onDestroy, and without it onReceiveMsg
        // would never run.
        EventBus.getDefault().register(this);

        resetViews();
        downloadPresenter = new DownloadPresenterImpl(pageControl, this);
        downloadPresenter.start();
    }

    /**
     * Sets the idle layout, where only the start button shows. The listeners read
     * downloadPresenter when they are tapped, so onCreate can assign it after this call.
     */
    public void resetViews() {
        tvDownloadStatus.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.VISIBLE);
        ntvStart.setText(getString(R.string.download_start));
        ntvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPresenter.onSave();
            }
        });
        nivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPresenter.onReset();
            }
        });

        ntvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPresenter.onCancel();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Other event types, and events for another url, are ignored. A missing url extra becomes
        // an empty string before the comparison.
        if (4101 == event.type) {
            String url = event.extras.get("url") == null ? "" : event.extras.get("url").toString();

            if (TextUtils.equals(getIntent().getStringExtra("url"), url)) {
                // State 1 updates progress, 3 shows the finished layout, and 2 or 0 returns to
                // idle. A missing state defaults to -1 and matches none of these.
                final int state = ParseUtil.toIntWithDefault(event.extras.get("state"), -1);

                if (state == 1) {
                    int sofar = ParseUtil.toIntWithDefault(event.extras.get("sofar"), 0);
                    // total defaults to 1 so that a missing value does not give a zero divisor in
                    // onProgress.
                    int total = ParseUtil.toIntWithDefault(event.extras.get("total"), 1);
                    String speed = event.extras.get("speed") == null ? "" : event.extras.get("speed").toString();
                    // onError puts up the downloading layout (status text, bar and stop button)
                    // before onProgress fills in the numbers.
                    onError();
                    onProgress(sofar, total, speed);
                } else if (state == 3) {
                    onDownloadComplete();
                } else if (state == 2 || state == 0) {
                    onComplete();
                }
            }
        }
    }

    @Override
    public void onProgress(long sofar, long total, String speed) {
        // Float division keeps the fraction. For example, sofar 50 of total 200 with a max of 100
        // gives 0.25 × 100 = 25, where long division would give 0.
        pb.setProgress((int) ((float) sofar / (float) total * pb.getMax()));

        tvFileSize.setText(FileUtil.formatSize(total));
        String percent = "(" + FileUtil.formatSize(sofar) + "/" + FileUtil.formatSize(total) + ")";
        tvDownloadPercent.setText(percent);

        // The same "(done/total)" text goes into the start button's label, so when onComplete
        // shows that button again it carries the last amount reached.
        ntvStart.setText(String.format(getString(R.string.download_continue), percent));
    }

    @Override
    public void onDownloadComplete() {
        pb.setProgress(pb.getMax());

        // Switches to the finished layout, where only the open button stays visible.
        tvDownloadStatus.setText(getString(R.string.download_openremind));
        tvDownloadPercent.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.VISIBLE);
        ntvStart.setVisibility(View.GONE);
    }

    @Override
    public void onSaved(String fileName, String fileSize) {
        // An empty or null name falls back to the default title and the unknown label.
        if (TextUtils.isEmpty(fileName)) {
            setTitle(getString(R.string.download_title));
            tvFileName.setText(getString(R.string.unknown));
        } else {
            setTitle(fileName);
            tvFileName.setText(fileName);
        }

        // An empty size leaves the size text as it was.
        if (!TextUtils.isEmpty(fileSize)) {
            tvFileSize.setText(fileSize);
        }

        int imgId = FileUtil.getFileIcon(this, fileName);
        // Zero means no icon was found for the name, so the default image is used.
        if (imgId == 0) {
            imgId = R.drawable.img_default;
        }
        ivFileType.setImageResource(imgId);
    }

    @Override
    public void onError() {
        tvDownloadStatus.setText(getString(R.string.download_downloading));
        pb.setVisibility(View.VISIBLE);
        nivStop.setVisibility(View.VISIBLE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
        // Clears the status and percent texts and shows only the start button. Its label keeps
        // whatever onProgress last set.
        tvDownloadStatus.setText("");
        tvDownloadPercent.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The presenter is null only if onCreate stopped before creating it.
        if (null != downloadPresenter) {
            downloadPresenter.onRetry();
        }
        super.onDestroy();
    }

    /**
     * Starts the activity with these values as extras. The url extra is what onReceiveMsg matches
     * events against.
     */
    public static void go(Context context, String url, String filename, String filetype, boolean reDownloaded,
                          boolean openAfterComplete, boolean defaultStart) {
        Intent intent = new Intent(context, DownloadActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("type", filetype);
        intent.putExtra("reDownloaded", reDownloaded);
        intent.putExtra("openAfterComplete", openAfterComplete);
        intent.putExtra("defaultStart", defaultStart);

        context.startActivity(intent);
    }
}
