package com.velmeren.spiraapps.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velmeren.spiraapps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user browse the storage and pick a file (FILE_SELECTION_MODE 0) or a folder (FILE_SELECTION_MODE 1),
 * starting at START_PATH. The choice is returned with RESULT_OK in RESULT_PATH.
 */
public class FileDialog extends AppCompatActivity {

    /**
     * Callers must use these exact extra keys to pass the start folder and mode and to read the
     * result.
     */
    private static final String START_PATH = "START_PATH";
    private static final String FILE_SELECTION_MODE = "FILE_SELECTION_MODE";
    private static final String RESULT_PATH = "RESULT_PATH";
    private static final int MODE_SELECT_FILE = 0;
    private static final int MODE_SELECT_FOLDER = 1;

    private int selectionMode;
    private File currentFolder;
    private final List<File> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);

        // A caller that sends no mode gets file selection.
        selectionMode = getIntent().getIntExtra(FILE_SELECTION_MODE, MODE_SELECT_FILE);

        tvPath = findViewById(R.id.tv_path);

        ListView listView = findViewById(R.id.lv_files);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes files, which is filled in step with names. Position 0 is ".."
                // whenever the folder has a parent.
                File file = files.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else if (selectionMode == MODE_SELECT_FILE) {
                    returnPath(file);
                }
            }
        });

        View buttonSelect = findViewById(R.id.button_select);
        // The select button appears only in folder mode and returns the folder currently shown.
        buttonSelect.setVisibility(selectionMode == MODE_SELECT_FOLDER ? View.VISIBLE : View.GONE);
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnPath(currentFolder);
            }
        });

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // START_PATH is required. A missing extra makes new File(null) throw NullPointerException.
        showFolder(new File(getIntent().getStringExtra(START_PATH)));
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        tvPath.setText(folder.getAbsolutePath());

        // Both lists are cleared and filled together so that adapter positions match the files.
        files.clear();
        names.clear();

        File parent = folder.getParentFile();
        if (parent != null) {
            files.add(parent);
            names.add("..");
        }

        // listFiles returns null for an unreadable path or a non-folder; then only ".." is listed.
        File[] children = folder.listFiles();
        if (children != null) {
            // folders first, then files, each by name
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            for (File child : children) {
                files.add(child);
                // A trailing slash marks folders in the list.
                names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void returnPath(File file) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
