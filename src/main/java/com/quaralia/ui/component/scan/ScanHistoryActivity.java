/*
 * Lists the texts stored under the "scan" history key and lets the user pick one to return.
 * Picking an entry finishes this screen with it as a RESULT_OK extra, the result
 * ScanCaptureActivity expects for request code 0. A long press offers delete, copy or share. The
 * records list is the one shared by the adapter and the data source, so every change is followed
 * by setData and notifyDataSetChanged.
 */
package com.quaralia.ui.component.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import com.quaralia.core.data.ScanHistoryStore;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.component.template.listview.FrmListActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ScanHistoryActivity extends FrmListActivity {
    /**
     * Each entry maps the key "text" to one stored string, the key the SimpleAdapter binds to
     * text1.
     */
    private List<Map<String, String>> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.scan_history_title));
        onSwipeMenuCreated(false);
        setRefreshEnabled(false);
    }

    @Override
    public void loadData(boolean isRefresh) {
        // The list is cleared first so repeated loads do not append duplicate rows.
        records.clear();
        List<String> list = ScanHistoryStore.getRecords("scan");
        for (String item : list) {
            Map<String, String> record = new HashMap<>();
            record.put("text", item);
            records.add(record);
        }
        dataSource.setData(records);
        notifyDataSetChanged();
    }

    @Override
    public Call<ResponseBody> createRequest() {
        return null;
    }

    @Override
    public Type getResponseType() {
        return null;
    }


    @Override
    public BaseAdapter createAdapter() {
        return new SimpleAdapter(this,
                records,
                android.R.layout.simple_list_item_1,
                new String[]{"text"},
                new int[]{android.R.id.text1});
    }

    @Override
    public void onListItemClick(View v, final int position) {
        Intent intent = new Intent();
        // The position indexes records directly, so it is valid only while the list matches what
        // is shown.
        String item = records.get(position).get("text");
        intent.putExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT, item);

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onListItemLongClick(View v, final int position) {
        DialogHelper.showListDialog(this, new String[]{getString(R.string.delete), getString(R.string.copy), getString(R.string.send)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read before any removal, so the delete case still knows which record
                // to remove from the store.
                String content = records.get(position).get("text");
                // The which values follow the order of the labels array: 0 delete, 1 copy, 2 send.
                switch (which) {
                    case 0: // delete
                        records.remove(position);
                        // The row is removed from memory and from the store, so it stays gone
                        // after the next loadData.
                        ScanHistoryStore.deleteRecord(content, "scan");
                        dataSource.setData(records);
                        notifyDataSetChanged();
                        break;
                    case 1: // copy
                        ClipboardUtil.copyText(ScanHistoryActivity.this, content);
                        break;
                    case 2: // send
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                        sendIntent.setType("text/plain");
                        // A chooser lets the user pick any app that accepts plain text.
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.send)));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
