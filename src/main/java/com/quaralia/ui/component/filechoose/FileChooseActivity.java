/*
 * Browses the device's file tree as a flat list and returns the path of the tapped file as the
 * activity result. loadFiles turns a directory into row maps keyed by "type", "path", "name" and
 * optionally "icon". The click handler either descends into a folder, goes back up, or finishes
 * with a file. pathStack records entered folders so goBack can reload the parent. FileAdapter
 * reads the shared items field directly, so every reload must replace items and then call
 * notifyDataSetChanged. Static helpers open the system chooser or fall back to this screen.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.core.util.misc.ResultUtil;
import com.quaralia.core.util.common.FileComparator;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooseActivity extends FrmBaseActivity {

    private ListView listView;
    /**
     * Current rows, one map per entry. Replaced wholesale on each navigation and read by
     * FileAdapter through the outer instance.
     */
    private List<Map<String, Object>> items;
    /**
     * Top of the browsable tree. Taken from the "rootPath" intent extra, or the external storage
     * directory when the extra is empty.
     */
    private String rootPath;
    /**
     * Stack of folders entered below the root, deepest last. The root itself is never pushed, so
     * an empty stack means the root is showing.
     */
    private ArrayList<String> pathStack;//用于存储访问过的跟目录下的所有的文件夹
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_localfilelist_activity);
        setTitle(getString(R.string.file_local));

        pathStack = new ArrayList<String>();
        rootPath = getIntent().getStringExtra("rootPath");
        if (TextUtils.isEmpty(rootPath))
            rootPath = Environment.getExternalStorageDirectory().getPath();
        // If no root could be found, the list stays empty and a no-SD-card toast is shown.
        if (!TextUtils.isEmpty(rootPath))
            items = loadFiles(rootPath);
        else {
            items = new ArrayList<Map<String, Object>>();
            toast(getString(R.string.file_no_sdcard));
        }

        listView = (ListView) findViewById(ResManager.getIdInt("lv"));

        adapter = new FileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The row type decides the action: "dir" pushes its path and reloads, "back"
                    // goes up one level, and any other type is a file whose path is returned.
                    if (items.get(position).get("type").equals("dir")) {
                        String s = items.get(position).get("path").toString();
                        pathStack.add(s);
                        items = loadFiles(s);
                        adapter.notifyDataSetChanged();
                    } else if (items.get(position).get("type").equals("back")) {

                        goBack();
                    } else

                    {
                        String s = items.get(position).get("path").toString();
                        // The chosen absolute path becomes the result data for the caller before
                        // this activity closes.
                        ResultUtil.setResultData(pageControl.getActivity(), s);
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure while handling the tap, such as a row without a "type" entry,
                    // just closes the screen with no result.
                    finish();
                }
            }
        });
    }

    /**
     * Loads the parent of the deepest folder, then pops it. For example, with stack [/sdcard/A,
     * /sdcard/A/B] it loads /sdcard/A and leaves [/sdcard/A]. With one entry it reloads the root.
     * With none, "back" at the root closes the activity.
     */
    public void goBack() {
        if (pathStack.size() == 0) {
            finish();
            return;
        }
        if (pathStack.size() == 1) {
            items = loadFiles(rootPath);
        } else {
            items = loadFiles(pathStack.get(pathStack.size() - 2));
        }
        if (pathStack.size() > 0) {
            pathStack.remove(pathStack.size() - 1);
        }
        adapter.notifyDataSetChanged();
    }

    // list the directory and files of this path
    // 加载文件列表
    private List<Map<String, Object>> loadFiles(String curPath) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        List<File> files = FileComparator.sortFiles(curPath);
        if (curPath.equals("")) {
            Map<String, Object> fileMap = new HashMap<String, Object>();
            fileMap.put("type", "dir");
            fileMap.put("path", rootPath);
            fileMap.put("name", getString(R.string.file_sdcard));
            fileMap.put("icon", R.mipmap.img_fc_sdcard);
            items.add(fileMap);

        } else {
            Map<String, Object> fileMap = new HashMap<String, Object>();
            fileMap.put("type", "back");
            fileMap.put("path", "");
            // At the root the back row is labelled with the SD-card string; deeper down it shows
            // the current folder's own name.
            fileMap.put("name", curPath.equals(rootPath) ? getString(R.string.file_sdcard) : new File(curPath).getName());
            fileMap.put("icon", R.mipmap.img_fc_back);
            items.add(fileMap);
            for (File file : files) {
                if (file.isDirectory()) {
                    fileMap = new HashMap<String, Object>();
                    fileMap.put("type", "dir");
                    fileMap.put("path", file.getAbsolutePath());
                    fileMap.put("name", file.getName());
                    fileMap.put("icon", R.mipmap.img_folder);
                    items.add(fileMap);
                } else {
                    // File rows carry no "icon" key, so the adapter picks an icon from the file
                    // name instead.
                    fileMap = new HashMap<String, Object>();
                    fileMap.put("type", "file");
                    fileMap.put("path", file.getAbsolutePath());
                    fileMap.put("name", file.getName());
                    items.add(fileMap);
                }
            }
        }
        return items;
    }

    /*****************************适配器类********************************/
    public class FileAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public FileAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count comes straight from the outer items list, so it tracks whichever list the
            // last navigation loaded.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            // Standard view recycling: a new row inflates the layout and stores its holder in the
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.frm_localfilelist_adapter, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.fc_img);
                holder.title = (TextView) convertView.findViewById(R.id.fc_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Despite the variable name, this is the row's display name, not its full path.
            String filePath = (String) items.get(position).get("name");
            int icon;
            if (items.get(position).containsKey("icon")) {
                // An explicit icon from the row map wins. Otherwise FileUtil chooses one from the
                // name, and a result of 0 falls back to the default image.
                icon = (int) items.get(position).get("icon");
            } else {
                icon = FileUtil.getFileIcon(FileChooseActivity.this, filePath);
            }

            if (icon == 0)
                icon = R.drawable.img_default;

            holder.icon.setImageResource(icon);
            holder.title.setText(filePath);
            return convertView;
        }
    }

    public final class ViewHolder2 {
        public TextView title;
        public ImageView icon;
    }

    /*****************************兼容静态方法**********************************/

    public static void startChoose(Fragment fragment, int requestCode) {
        // Tries the system chooser first and opens this activity with the same request code if no
        // app can handle it.
        try {
            Intent chooser = FileUtil.getChooseIntent(fragment.getActivity());
            fragment.startActivityForResult(chooser, requestCode);
        } catch (ActivityNotFoundException e) {
            Activity context = fragment.getActivity();
            Intent intent = new Intent(context, FileChooseActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void startChooseAny(Object fragment, int requestCode) {
        // Dispatches on fragment type; an object of any other type starts nothing.
        if (fragment instanceof Fragment) {//api11  调用android原生fragment
            startChoose((Fragment) fragment, requestCode);
        } else if (fragment instanceof android.support.v4.app.Fragment) {
            startChooseSupport((android.support.v4.app.Fragment) fragment, requestCode);
        }
    }

    /**
     * Support-library fragments go straight to this activity without trying the system chooser.
     */
    public static void startChooseSupport(android.support.v4.app.Fragment fragment, int requestCode) {
        Activity context = fragment.getActivity();
        Intent intent = new Intent(context, FileChooseActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
