/*
 * Lets the user browse external storage from its root directory and returns the chosen file paths
 * to the caller. The intent extras can set a list of name suffixes to filter files and a result
 * code to use on success. Each onResume checks the read permission and asks for it if missing.
 * Once the permission is granted, the root is listed, either at once or from the permission
 * callback. Each listing rebuilds parallel name and path lists and a new adapter, and tapping a
 * folder row lists that folder. The done button returns the adapter's selected files, while the
 * back button and the back key finish with RESULT_CANCELED.
 */
package lanmelia.ignrando.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import lanmelia.ignrando.R;
import lanmelia.ignrando.adapters.FilesDirAdapter;
import lanmelia.ignrando.databinding.ActivityBrowsefolderBinding;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class BrowseForFolder extends LocalizedFragmentActivity {


    /**
     * Key under which the done button puts the String[] of selected paths in the result intent.
     */
    public static final String SELECTED_PATH = "selectedpath";
    /**
     * Optional String[] extra of name suffixes, matched with endsWith: a suffix of ".gpx" keeps
     * "track.gpx" but drops "track.gpx.bak".
     */
    public static final String BUNDLE_EXTENSIONS = "extensions";
    /**
     * Int extra used as the result code on success; when it is absent the code stays -1, which
     * equals Activity.RESULT_OK.
     */
    public static final String BUNDLE_RETURN_CODE = "returncode";

    public final String[] EXTERNAL_PERMS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult to
     * recognise this request.
     */
    public final int EXTERNAL_REQUEST = 138;

    /**
     * m_item and m_path are parallel: index i holds the display name and full path of the same
     * row, so a click position finds its path.
     */
    private ArrayList<String> m_item;
    private ArrayList<String> m_path;
    /**
     * Files are buffered here during a listing so they can be appended after all directories.
     */
    private ArrayList<String> m_files;
    private ArrayList<String> m_filesPath;

    ActivityBrowsefolderBinding bind;

    /**
     * Fixed top of browsing; listing exactly this path adds no "../" row.
     */
    private String m_root = Environment.getExternalStorageDirectory().getPath();
    private String[] extensionsFilter = null;
    private FilesDirAdapter m_listAdapter;
    private String m_curDir = "";
    private int returnCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bind = ActivityBrowsefolderBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());

        // Draw the layout behind a semi-transparent status bar
        Window w = getWindow();
        w.setStatusBarColor(0x40000000);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Without this extra extensionsFilter stays null and every file is listed.
        if (getIntent().hasExtra(BUNDLE_EXTENSIONS)) {
            extensionsFilter = getIntent().getStringArrayExtra(BUNDLE_EXTENSIONS);
        }
        if (getIntent().hasExtra(BUNDLE_RETURN_CODE)) {
            returnCode = getIntent().getIntExtra(BUNDLE_RETURN_CODE, returnCode);
        }

        ImageButton button = findViewById(R.id.back_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFolderSelect();
            }
        });

        TextView t = findViewById(R.id.done_button);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until the first listing, for example while permission is
                // still pending, so tapping done does nothing then.
                if (null == m_listAdapter) {
                    return;
                }
                String[] selectedFiles = m_listAdapter.getSelectedFiles();
                // A null or empty selection leaves the activity open.
                if (null != selectedFiles && 0 != selectedFiles.length) {
                    Intent intent = new Intent();
                    intent.putExtra(SELECTED_PATH, selectedFiles);
                    BrowseForFolder.this.setResult(returnCode, intent);
                    BrowseForFolder.this.finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this activity lists the root again and leaves
        // any subfolder that was open.
        requestForPermission();

    }

    public boolean requestForPermission() {

        boolean hasPermission = true;
        if (!canAccessExternalSd()) {
            hasPermission = false;
            // The request is asynchronous: this call returns false, and the listing happens in
            // onRequestPermissionsResult if the user grants access.
            requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
        }
        if (hasPermission) {
            getDirFromRoot(m_root);
        }

        return hasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because EXTERNAL_PERMS holds a single permission; on
        // denial the list stays empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == EXTERNAL_REQUEST) {
                getDirFromRoot(m_root);
            }
        }
    }

    public boolean canAccessExternalSd() {
        return (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }

    /**
     * Lists rootPath as rows: "../" first when not at m_root, then subdirectories, then the files
     * that pass the filter. It replaces all four lists, the adapter and the click listener on each
     * call.
     */
    public void getDirFromRoot(String rootPath) {
        m_item = new ArrayList<>();
        boolean isRoot = true;
        m_path = new ArrayList<>();
        m_files = new ArrayList<>();
        m_filesPath = new ArrayList<>();
        File f = new File(rootPath);
        // listFiles returns null when the path cannot be listed, which leaves only the "../" row,
        // or no rows at the root.
        File[] files = f.listFiles();
        // A plain string comparison, so a path naming the root in another form still gets a "../"
        // row.
        if (!rootPath.equals(m_root)) {
            m_item.add("../");
            m_path.add(f.getParent());
            isRoot = false;
        }

        m_curDir = rootPath;

        if (null != files) {
            // Sorting Files orders them by path name, and both the directory rows and the file
            // rows keep that order.
            Arrays.sort(files);

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if (file.isDirectory()) {
                    m_item.add(file.getName());
                    m_path.add(file.getPath());
                } else {

                    if (extensionsFilter != null) {
                        String name = file.getName();
                        boolean found = false;
                        for (String ext : extensionsFilter) {
                            if (name.endsWith(ext)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            continue;
                        }
                    }
                    m_files.add(file.getName());
                    m_filesPath.add(file.getPath());
                }
            }
        }
        // Files go after every directory: sorted entries a/, b.gpx, c/ become rows a, c, b.gpx.
        for (String filename : m_files) {
            m_item.add(filename);
        }
        for (String path : m_filesPath) {
            m_path.add(path);
        }


        // The done button reads its selection from this newest adapter.
        m_listAdapter = new FilesDirAdapter(this, m_item, m_path, isRoot);


        bind.rlLvListRoot.setAdapter(m_listAdapter);

        bind.rlLvListRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The listener reads the m_path field at click time, so it uses the latest
                // listing; tapping a file row does nothing, while "../" opens the parent.
                File file = new File(m_path.get(position));

                if (file.isDirectory()) {
                    getDirFromRoot(file.toString());
                }
            }
        });
    }

    /**
     * The empty intent gives the caller a non-null data intent even on cancel.
     */
    void cancelFolderSelect() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelFolderSelect();
    }
}
