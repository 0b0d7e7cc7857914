/*
 * Folder browser that returns a multi-file pick. currentDir moves down on folder taps and up on
 * Back, stopping at the start path. File taps toggle membership in picks, up to maxCount. files is
 * the adapter's backing list and load refills it in place. picks outlives folder changes, so files
 * from several folders can be picked together. OK answers with the picks in several forms, and an
 * optional dialog makes a folder in the current directory.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.fragment.filetransfer.NewFolderFragment;
import com.peltenor.freewificonnect.fragment.filetransfer.NewItemFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Picks up to MAX_ALLOWED_COUNT files below the start path; in photo mode only images.
 */
public class FilePickerActivity extends BaseActivity {

    /**
     * EXTRA_START_PATH must be set, as its value goes straight into new File.
     */
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    public static final String EXTRA_MAX_ALLOWED_COUNT = "MAX_ALLOWED_COUNT";
    /** Photo mode: images only, answered with EXTRA_SELECTED_PHOTOS as well. */
    public static final String EXTRA_PHOTOS_ONLY = "PHOTOS_ONLY";
    public static final String EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    /**
     * Case-insensitive match of the whole name against these extensions. For example, "IMG_1.JPG"
     * matches and "photo.jpg.txt" does not.
     */
    private static final String IMAGE_NAME = "(?i).*\\.(jpg|jpeg|png|gif|bmp|webp)";

    private File startDir;
    private File currentDir;
    private boolean photosOnly;
    private int maxCount;
    /**
     * Refilled in place by load; the adapter holds this same list.
     */
    private final ArrayList<File> files = new ArrayList<>();
    /**
     * Picked files, kept across folder changes and checked with File.equals, which compares paths.
     */
    private final ArrayList<File> picks = new ArrayList<>();
    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        startDir = new File(getIntent().getStringExtra(EXTRA_START_PATH));
        currentDir = startDir;
        photosOnly = getIntent().getBooleanExtra(EXTRA_PHOTOS_ONLY, false);
        // Without the extra the cap is Integer.MAX_VALUE, so in effect there is no limit.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_ALLOWED_COUNT, Integer.MAX_VALUE);

        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_checked, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // A trailing slash marks folders. The check mark comes from picks, so a picked
                // file shows checked again when its folder is revisited.
                view.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                view.setChecked(picks.contains(file));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.file_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Folders are only entered, never picked. For example, with maxCount 2 and two
                // picks, a third file gets the toast, and tapping a picked file removes it and
                // frees a slot.
                if (file.isDirectory()) {
                    currentDir = file;
                    load();
                } else if (picks.contains(file)) {
                    picks.remove(file);
                } else if (picks.size() < maxCount) {
                    picks.add(file);
                } else {
                    Toast.makeText(FilePickerActivity.this, getString(R.string.max_files_picked, maxCount), Toast.LENGTH_SHORT).show();
                }
                // Redraws the check marks after a toggle.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithPicks();
            }
        });

        View newFolderBtn = findViewById(R.id.new_folder_btn);
        newFolderBtn.setVisibility(getIntent().getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false) ? View.VISIBLE : View.GONE);
        newFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewFolderFragment.showDialog(getSupportFragmentManager(), new NewItemFragment.OnNewFolderListener() {
                    @Override
                    public void onNewFolder(String name) {
                        // mkdir gives false when the folder exists or can't be made, and both
                        // cases show the same toast. On success the list reloads to show the new
                        // folder.
                        if (new File(currentDir, name).mkdir()) {
                            load();
                        } else {
                            Toast.makeText(FilePickerActivity.this, R.string.folder_not_created, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        load();
    }

    /**
     * Lists the current folder, folders first and then by name; in photo mode only images.
     */
    private void load() {
        files.clear();
        // listFiles gives null for an unreadable folder. The list is then left empty.
        File[] list = currentDir.listFiles();
        if (list != null) {
            for (File file : list) {
                // Folders are always kept so photo mode can still navigate. Outside photo mode
                // every entry is kept.
                if (file.isDirectory() || !photosOnly || file.getName().matches(IMAGE_NAME)) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    // For example, [b.txt, A/, a.png] sorts to [A/, a.png, b.txt].
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.notifyDataSetChanged();
        setTitle(currentDir.getPath());
    }

    @Override
    public void onBackPressed() {
        // Back goes up one folder until the start path, then leaves without a result.
        if (!currentDir.equals(startDir)) {
            // Folder taps only go down from startDir, so taking parents one at a time reaches it
            // again.
            currentDir = currentDir.getParentFile();
            load();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Answers with the picks as ClipData of file Uris and as the Uri string list; in photo mode
     * also as the plain path list.
     */
    private void finishWithPicks() {
        Intent data = new Intent();
        ArrayList<String> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // The first Uri creates the ClipData and later ones are added as items. With no picks no
        // ClipData is set, and the lists are sent empty with RESULT_OK.
        ClipData clip = null;
        for (File file : picks) {
            Uri uri = Uri.fromFile(file);
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
            uris.add(uri.toString());
            paths.add(file.getPath());
        }
        if (clip != null) {
            data.setClipData(clip);
        }
        data.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        data.putStringArrayListExtra(EXTRA_PATHS, uris);
        if (photosOnly) {
            data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, paths);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
