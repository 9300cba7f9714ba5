/*
 * Binds a DownloadActivity's nine view fields from its layout with ButterKnife and clears them
 * again in unbind. Each lookup is required and checked against the field's type. A missing id or a
 * view of another class therefore fails while binding, instead of leaving a null field for the
 * activity to hit later. No click listeners are set here, because the activity wires its buttons
 * itself in resetViews.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.quaralia.app.R;
import com.quaralia.ui.widget.NbImageView;
import butterknife.internal.Utils;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error message when a lookup fails.
    target.ivFileType = Utils.findRequiredViewAsType(source, R.id.iv_download_filetype, "field \'ivFileType\'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_download_filename, "field \'tvFileName\'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_download_filesize, "field \'tvFileSize\'", TextView.class);
    target.tvDownloadStatus = Utils.findRequiredViewAsType(source, R.id.tv_download_status, "field \'tvDownloadStatus\'", TextView.class);
    target.tvDownloadPercent = Utils.findRequiredViewAsType(source, R.id.tv_download_percent, "field \'tvDownloadPercent\'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb_download_progress, "field \'pb\'", ProgressBar.class);
    target.nivStop = Utils.findRequiredViewAsType(source, R.id.niv_download_stop, "field \'nivStop\'", NbImageView.class);
    target.ntvStart = Utils.findRequiredViewAsType(source, R.id.ntv_download_start, "field \'ntvStart\'", Button.class);
    target.ntvOpen = Utils.findRequiredViewAsType(source, R.id.ntv_download_open, "field \'ntvOpen\'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to the layout's views.
    target.ivFileType = null;
    target.tvFileName = null;
    target.tvFileSize = null;
    target.tvDownloadStatus = null;
    target.tvDownloadPercent = null;
    target.pb = null;
    target.nivStop = null;
    target.ntvStart = null;
    target.ntvOpen = null;
  }
}
