/*
 * Scans directories on a background thread for audio files that the records provider does not
 * already hold, lists them for the user to pick, and writes the picked ones as records through
 * RecordDao. onCreate reads the root paths, builds the views and starts the scan thread. That
 * thread loads the known file paths, walks each root into audioInfos, then posts message 0 so the
 * handler switches the screen to the list or the not-found state. The select-all button and the
 * adapter's checkboxes both update selectedCount, the title and the confirm button. Confirm starts
 * an import thread that posts message 1, after which the handler shows a toast, routes to the main
 * recorder screen and finishes. audioInfos is written by the scan thread before message 0 and is
 * only read or changed on the handler's thread after that.
 */
package com.alibaba.mobile.callrecorder.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.recorder.RecordFile;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.callrecorder.view.ToastWrapper;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.IconTextView;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Opened through the router path below rather than by naming the class directly.
 */
@Route(path = "/module/callrecorder/import")
public class RecordingImportActivity extends BaseActivity implements OnClickListener {
    /**
     * Root folders used only when the intent's "paths" extra is missing or empty; each one is
     * walked by scanDirectory with its own directory budget.
     */
    private static final String[] DEFAULT_PATHS = new String[]{
            "/sdcard/ACRCalls", "/sdcard/CallRecordings", "/sdcard/ToHCallRecord", "/sdcard/callx", "/sdcard/callRecordsApp"
    };
    private String[] paths;
    private Thread scanThread;
    private View listContainer;
    private ListView listView;
    private ImportAudioAdapter adapter;
    private ImageView tipsImage;
    private TextView tipsText;
    private MutilButtonTitle titleBar;
    private IconTextView selectAllButton;
    /**
     * Number of items whose selected flag is true. The select-all handler and the adapter's click
     * handler keep it in step, and it drives the title text and whether the confirm button is
     * enabled.
     */
    private int selectedCount;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * messages posted from the worker threads run on that thread's looper, where the views may be
     * changed.
     */
    private Handler handler = new ImportResultHandler();
    /**
     * Candidate files found by the scan. The adapter is given this same list, so the in-place sort
     * and any selection changes show up in the list without copying.
     */
    private ArrayList<ImportAudioInfo> audioInfos = new ArrayList<ImportAudioInfo>();
    /**
     * File paths already stored in the provider; any scanned file whose path is in here is left
     * out.
     */
    private ArrayList<String> importedPaths = new ArrayList<String>();
    /**
     * Directories visited under the current root; startScan resets it to 0 before each root.
     */
    private int scanCount = 0;
    /**
     * Set when an import starts, so repeated taps on confirm cannot start a second import thread.
     */
    private boolean importing;

    public RecordingImportActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paths must be set before startScan reads them, and the views must exist before the
        // scan's message reaches updateUiState.
        this.readPathsFromIntent();
        this.initViews();
        this.startScan();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        this.setContentView(R.layout.recorder_import);
        this.titleBar = this.findViewById(R.id.ri_title_bar);
        this.titleBar.setTitleText(R.string.recorder_import_title);
        this.tipsImage = this.findViewById(R.id.img_ri_tips);
        this.tipsText = this.findViewById(R.id.txt_ri_tips);
        this.listContainer = this.findViewById(R.id.ll_list);
        this.selectAllButton = this.findViewById(R.id.cb_select_all);
        this.selectAllButton.setOnClickListener(this);
        this.selectAllButton.setText(R.string.icon_singlebox_2);
        this.selectAllButton.setTextColor(this.getResources().getColor(R.color.list_item_second_text_color));
        this.listView = this.findViewById(R.id.lv_list);
        // The back-arrow title stays until the scan reports its result.
        this.setupBackTitleBar();
    }

    private void setupBackTitleBar() {
        if (this.titleBar != null) {
            this.titleBar.setIconResIdByIndex(4, R.string.icon_back);
            this.titleBar.setListenerByIndex(4, new OnClickListener() {
                public void onClick(View v) {
                    RecordingImportActivity.this.finish();
                }
            });
            this.titleBar.setRightIconsVisibility(View.GONE);
        }

    }

    /**
     * Selection mode puts a close icon on index 4 and wires index 5 to importSelected. Because
     * nothing is ticked when this first shows, updateConfirmButton leaves index 5 disabled.
     */
    private void setupSelectionTitleBar() {
        if (this.titleBar != null) {
            this.titleBar.setIconResIdByIndex(4, R.string.icon_close);
            this.titleBar.setListenerByIndex(4, new OnClickListener() {
                public void onClick(View v) {
                    RecordingImportActivity.this.finish();
                }
            });
            this.titleBar.setRightTextVisibility(View.VISIBLE);
            this.titleBar.setListenerByIndex(5, new OnClickListener() {
                public void onClick(View v) {
                    RecordingImportActivity.this.importSelected();
                }
            });
            this.titleBar.setTitleText(String.format(this.getString(R.string.recorder_import_selected), this.selectedCount));
            this.updateConfirmButton(this.selectedCount);
        }

    }

    public void onClick(View v) {
        if (v.getId() == R.id.cb_select_all) {
            ImportAudioInfo audioInfo;
            // The button's selected state is the current toggle. If everything is ticked, every
            // item is cleared and the count becomes 0. Otherwise every item is ticked and the
            // count becomes the list size. Example: with 3 items, one tap gives a count of 3, and
            // a second tap gives 0.
            if (this.selectAllButton.isSelected()) {
                this.selectAllButton.setSelected(false);
                this.selectedCount = 0;
                this.titleBar.setTitleText(String.format(this.getString(R.string.recorder_import_selected), this.selectedCount));
                this.updateConfirmButton(this.selectedCount);
                this.selectAllButton.setText(R.string.icon_singlebox_2);
                this.selectAllButton.setTextColor(this.getResources().getColor(R.color.list_item_second_text_color));
                Iterator iterator = this.audioInfos.iterator();

                while (iterator.hasNext()) {
                    audioInfo = (ImportAudioInfo) iterator.next();
                    audioInfo.selected = false;
                }
            } else {
                this.selectAllButton.setSelected(true);
                this.selectedCount = this.audioInfos.size();
                this.selectAllButton.setText(R.string.icon_check_box);
                this.selectAllButton.setTextColor(this.getResources().getColor(R.color.callrecord_green));
                Iterator iterator = this.audioInfos.iterator();

                while (iterator.hasNext()) {
                    audioInfo = (ImportAudioInfo) iterator.next();
                    audioInfo.selected = true;
                }

                this.titleBar.setTitleText(String.format(this.getString(R.string.recorder_import_selected), this.selectedCount));
                this.updateConfirmButton(this.selectedCount);
            }

            // adapter stays null until the scan shows state 2.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Index 5 is clickable only while at least one item is ticked. At a count of 0 it is greyed
     * out and cannot start importSelected.
     */
    private void updateConfirmButton(int selectedCount) {
        if (this.titleBar != null) {
            if (selectedCount > 0) {
                this.titleBar.setClickableByIndex(5, true);
                this.titleBar.setRightIconColorByIndex(5, this.getResources().getColor(R.color.white));
            } else {
                this.titleBar.setClickableByIndex(5, false);
                this.titleBar.setRightIconColorByIndex(5, this.getResources().getColor(R.color.record_unclickable_color));
            }
        }

    }

    private void showImportSuccessToast() {
        // The toast uses the application context because handler case 1 finishes the activity
        // right after showing it.
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_diy_toast, null);
        TextView textView = layout.findViewById(R.id.txt_diy_toast);
        textView.setText(R.string.recorder_import_success);
        (new ToastWrapper(this.getApplicationContext(), layout, Toast.LENGTH_SHORT)).show();
    }

    // 0: searching, 1: nothing found, 2: show found recordings
    private void updateUiState(int state) {
        if (state == 0) {
            this.listContainer.setVisibility(View.GONE);
            this.tipsImage.setVisibility(View.VISIBLE);
            this.tipsText.setVisibility(View.VISIBLE);
            this.tipsImage.setImageResource(R.drawable.img_recorder_import_searching);
            this.tipsText.setText(R.string.recorder_import_search);
        } else if (state == 1) {
            // The not-found screen goes back to the plain back-arrow title.
            this.setupBackTitleBar();
            this.listContainer.setVisibility(View.GONE);
            this.tipsImage.setVisibility(View.VISIBLE);
            this.tipsText.setVisibility(View.VISIBLE);
            this.tipsImage.setImageResource(R.drawable.img_recorder_import_not_foundpng);
            this.tipsText.setText(R.string.recorder_import_not_found);
        } else if (state == 2) {
            this.setupSelectionTitleBar();
            this.tipsImage.setVisibility(View.GONE);
            this.tipsText.setVisibility(View.GONE);
            this.listContainer.setVisibility(View.VISIBLE);
            // Sorts the shared list in place before the adapter is built, so the positions the
            // adapter uses as checkbox tags follow this name order.
            Collections.sort(this.audioInfos, NAME_COMPARATOR);
            this.adapter = new ImportAudioAdapter(this, this.audioInfos);
            // setupSelectionTitleBar has already drawn the title from the current count. Reset
            // here, the count matches the freshly built list, where no item is ticked yet.
            this.selectedCount = 0;
            this.listView.setAdapter(this.adapter);
        }

    }

    private void readPathsFromIntent() {
        this.paths = this.getIntent().getStringArrayExtra("paths");
        if (this.paths == null || this.paths.length == 0) {
            // A null extra or an empty array both fall back to the built-in roots.
            this.paths = DEFAULT_PATHS;
        }

    }

    private void startScan() {
        this.scanThread = new Thread(new Runnable() {
            public void run() {
                // Known paths must be loaded before the walk, or files already recorded would be
                // listed again.
                RecordingImportActivity.this.loadImportedPaths();
                String[] scanPaths = RecordingImportActivity.this.paths;
                int count = scanPaths.length;

                for (int i = 0; i < count; ++i) {
                    String path = scanPaths[i];
                    // Resetting per root gives each root its own budget of 20 directories. With
                    // the five default roots, up to 100 directories can be visited in all.
                    RecordingImportActivity.this.scanCount = 0;
                    RecordingImportActivity.this.scanDirectory(path);
                }

                // Sent only after every root has been walked, so the handler sees the finished
                // list.
                RecordingImportActivity.this.handler.sendEmptyMessage(0);
            }
        });
        this.scanThread.start();
    }

    private void loadImportedPaths() {
        ContentResolver resolver = this.getContentResolver();
        String[] projection = new String[]{"file"};
        Cursor cursor = resolver.query(RecorderProvider.recordInfoUri, projection, null, null, null);
        // The getCount check keeps the do-while from reading a row out of an empty cursor, because
        // the loop body runs before moveToNext is ever tested.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                String filePath = cursor.getString(0);
                this.importedPaths.add(filePath);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
    }

    // Visits at most 20 directories per root path
    private void scanDirectory(String dir) {
        // The root itself counts as the first visit, and the walk is depth-first. For a root with
        // 25 plain subfolders, the root plus the first 19 subfolders are listed and the last 6
        // return at once, so their files never appear. Deep nesting in early folders uses up the
        // budget sooner.
        ++this.scanCount;
        if (this.scanCount <= 20) {
            // listFiles gives null for a missing or unreadable folder, which is then skipped.
            File[] files = (new File(dir)).listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        this.scanDirectory(files[i].getAbsolutePath());
                    } else {
                        String fileName = files[i].getName();
                        // Takes the text after the last dot. For a name with no dot, lastIndexOf
                        // gives -1, so the whole name is passed as the suffix.
                        String subfix = fileName.substring(fileName.lastIndexOf(".") + 1);
                        if (FileUtils2.isAudioFile(subfix)) {
                            String filePath = files[i].getAbsolutePath();
                            // Skips files already in the provider and files already collected in
                            // this scan, which happens when roots overlap or repeat.
                            if (!this.importedPaths.contains(filePath) && !this.containsAudioPath(filePath)) {
                                ImportAudioInfo audioInfo = this.createAudioInfo(files[i]);
                                if (audioInfo != null) {
                                    this.audioInfos.add(audioInfo);
                                } else {
                                    Log.w("RecordingImportActivity", "wrong audio file! path=" + filePath);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Linear search over the collected items, run once for each audio file found.
     */
    private boolean containsAudioPath(String path) {
        for (ImportAudioInfo info : this.audioInfos) {
            if (path.equals(info.path)) {
                return true;
            }
        }
        return false;
    }

    private void importSelected() {
        if (this.importing) {
            return;
        }
        this.importing = true;
        // Works on a copy, so iterator.remove on the worker thread never shrinks the list the
        // adapter is still showing.
        final ArrayList<ImportAudioInfo> selection = new ArrayList<ImportAudioInfo>(this.audioInfos);
        (new Thread(new Runnable() {
            public void run() {
                Iterator iterator = selection.iterator();
                while (iterator.hasNext()) {
                    ImportAudioInfo info = (ImportAudioInfo) iterator.next();
                    if (info.selected) {
                        RecordFile record = new RecordFile();
                        record.startTime = info.modifyTime;
                        record.duration = info.duration;
                        record.filePath = info.path;
                        // The record's size comes from FileUtils2.getFileLength on the path, not
                        // from the formatted display text in info.size. The file's modify time
                        // becomes the record's start time.
                        record.size = FileUtils2.getFileLength(info.path);
                        RecordDao.insertRecord(record, true, true);
                        // Imported items are removed from this copy as they are written. That is
                        // why an Iterator with remove is used here instead of a for-each loop.
                        iterator.remove();
                    }
                }

                // Posted once every ticked item has been inserted; unticked items are simply
                // passed over.
                RecordingImportActivity.this.handler.sendEmptyMessage(1);
            }
        })).start();
    }

    // Returns null when the file has no readable audio duration
    private ImportAudioInfo createAudioInfo(File file) {
        // A duration of 0 marks the file as unusable, so the scan logs it and leaves it out.
        int duration = FileUtils2.getAudioDuration(file.getAbsolutePath());
        ImportAudioInfo info;
        if (duration == 0) {
            info = null;
        } else {
            info = new ImportAudioInfo();
            info.path = file.getAbsolutePath();
            info.name = FileUtils2.removeExtension(file.getName());
            // File.lastModified returns milliseconds since the epoch, and importSelected later
            // stores this value as the record's startTime.
            info.modifyTime = file.lastModified();
            info.size = FileUtils2.formatFileSize(file);
            info.duration = duration;
            info.selected = false;
        }

        return info;
    }

    /**
     * Orders candidates by display name with a Collator for the default locale, so names sort by
     * language rules rather than by raw character codes.
     */
    static final Comparator<ImportAudioInfo> NAME_COMPARATOR = new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compare(Object object1, Object object2) {
            return this.compareAudioInfo((ImportAudioInfo) object1, (ImportAudioInfo) object2);
        }

        public final int compareAudioInfo(ImportAudioInfo audioInfo1, ImportAudioInfo audioInfo2) {
            // If either item is null or the first name is null, the result is -1. If only the
            // second name is null, the result is 1. Example: "call" against a null name gives 1,
            // so the unnamed item sorts first.
            return audioInfo1 != null && audioInfo2 != null && audioInfo1.name != null ? (audioInfo2.name == null ? 1 : this.collator.compare(audioInfo1.name, audioInfo2.name)) : -1;
        }
    };

    // Message 0: scan finished, message 1: import finished
    class ImportResultHandler extends Handler {
        ImportResultHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Map args;
                    // The analytics "scan" value is "1" when anything was found and "0" when
                    // nothing was, matching the list or not-found screen shown.
                    if (RecordingImportActivity.this.audioInfos.size() > 0) {
                        args = new HashMap(1);
                        args.put("scan", String.valueOf(1));
                        RecordingImportActivity.this.updateUiState(2);
                    } else {
                        args = new HashMap(1);
                        args.put("scan", String.valueOf(0));
                        RecordingImportActivity.this.updateUiState(1);
                    }

                    Statistics.onEvent("scan_file", args);
                    break;
                case 1:
                    Statistics.onEvent("import_success");
                    RecordingImportActivity.this.showImportSuccessToast();
                    // Opens the main recorder screen, then closes this one.
                    ARouter.getInstance().build("/module/callrecorder").navigation();
                    RecordingImportActivity.this.finish();
                    break;
                default:
            }
        }
    }

    /**
     * One candidate file. size is already formatted for display, duration is the value read by
     * FileUtils2.getAudioDuration, and selected is the row's tick state.
     */
    class ImportAudioInfo {
        String path;
        String name;
        long modifyTime;
        int duration;
        String size;
        boolean selected;

        public String toString() {
            return "ImportAudioInfo: name=" + this.name + ", modifyTime=" + this.modifyTime + ", duration=" + this.duration + ", size=" + this.size + ", selected=" + this.selected;
        }
    }

    /**
     * Shows the activity's shared candidate list and handles the per-row checkbox clicks itself.
     */
    public class ImportAudioAdapter extends BaseAdapter implements OnClickListener {
        protected List<ImportAudioInfo> mData;
        private Context mContext;
        private LayoutInflater mInflater;

        public ImportAudioAdapter(Context context, List<ImportAudioInfo> data) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        public int getCount() {
            return this.mData.size();
        }

        public Object getItem(int position) {
            return this.mData.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ImportAudioAdapter.ViewHolder holder;
            // Rows are reused: a new row is inflated and its views are cached in a ViewHolder tag;
            // a recycled row reuses the cached views.
            if (convertView == null) {
                holder = new ImportAudioAdapter.ViewHolder();
                convertView = this.mInflater.inflate(R.layout.recorder_import_item, parent, false);
                holder.fileName = convertView.findViewById(R.id.tv_filename);
                holder.sizeView = convertView.findViewById(R.id.tv_filesize);
                holder.time = convertView.findViewById(R.id.tv_time);
                holder.durationView = convertView.findViewById(R.id.tv_duration);
                holder.checkBox = convertView.findViewById(R.id.cb_select_item);
                convertView.setTag(holder);
            } else {
                holder = (ImportAudioAdapter.ViewHolder) convertView.getTag();
            }

            ImportAudioInfo info = this.mData.get(position);
            holder.fileName.setText(info.name);
            holder.time.setText(TimeUtils.formatDate(info.modifyTime));
            holder.durationView.setText(TimeUtils.formatMinuteSecond(info.duration));
            holder.sizeView.setText(info.size);
            if (info.selected) {
                holder.checkBox.setText(R.string.icon_check_box);
                holder.checkBox.setTextColor(this.mContext.getResources().getColor(R.color.callrecord_green));
            } else {
                holder.checkBox.setText(R.string.icon_singlebox_2);
                holder.checkBox.setTextColor(this.mContext.getResources().getColor(R.color.list_item_second_text_color));
            }

            holder.checkBox.setOnClickListener(this);
            // The position is set again on every bind, so a recycled checkbox always points at the
            // row it now shows.
            holder.checkBox.setTag(position);
            return convertView;
        }

        public void onClick(View view) {
            // Flips the tapped item and moves the count by exactly one in the same direction.
            int index = (Integer) view.getTag();
            ImportAudioInfo info = this.mData.get(index);
            info.selected = !info.selected;
            if (info.selected) {
                RecordingImportActivity.this.selectedCount++;
            } else {
                RecordingImportActivity.this.selectedCount--;
            }

            // Select-all mirrors whether every item is ticked. Example: with 4 items, ticking the
            // fourth makes the count 4, which equals the size, so select-all is shown ticked.
            // Unticking one makes it 3, so select-all is shown cleared.
            if (RecordingImportActivity.this.selectedCount != RecordingImportActivity.this.audioInfos.size()) {
                RecordingImportActivity.this.selectAllButton.setSelected(false);
                RecordingImportActivity.this.selectAllButton.setText(R.string.icon_singlebox_2);
                RecordingImportActivity.this.selectAllButton.setTextColor(RecordingImportActivity.this.getResources().getColor(R.color.list_item_second_text_color));
            } else if (RecordingImportActivity.this.selectedCount == RecordingImportActivity.this.audioInfos.size()) {
                RecordingImportActivity.this.selectAllButton.setSelected(true);
                RecordingImportActivity.this.selectAllButton.setText(R.string.icon_check_box);
                RecordingImportActivity.this.selectAllButton.setTextColor(RecordingImportActivity.this.getResources().getColor(R.color.callrecord_green));
            }

            RecordingImportActivity.this.titleBar.setTitleText(String.format(RecordingImportActivity.this.getString(R.string.recorder_import_selected), RecordingImportActivity.this.selectedCount));
            RecordingImportActivity.this.updateConfirmButton(RecordingImportActivity.this.selectedCount);
            this.notifyDataSetChanged();
        }

        /**
         * Caches a row's child views so getView does not look them up again on reuse.
         */
        class ViewHolder {
            public TextView fileName;
            public TextView time;
            public TextView sizeView;
            public TextView durationView;
            public IconTextView checkBox;

            ViewHolder() {
            }
        }
    }
}
