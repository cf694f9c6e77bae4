/*
 * Draws one row per directory entry for the folder browser and remembers which files the user
 * ticked. Row text comes from items and the file-system path from paths at the same index; below
 * the root, row 0 is the parent entry. Folders and the parent row get an icon and no check box,
 * while files get a check box and their modification time. Ticks are stored by path in a set
 * rather than in the reused views, and getSelectedFiles rebuilds the list from that set.
 */
package lanmelia.ignrando.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import lanmelia.ignrando.R;
import lanmelia.ignrando.activities.BrowseForFolder;
import lanmelia.ignrando.databinding.ListFileDirItemBinding;

/**
 * Rows of BrowseForFolder: folders (and "../" below the root) open on click, files carry a check
 * box. items and paths are index-aligned.
 */
public class FilesDirAdapter extends BaseAdapter {

    private final BrowseForFolder activity;
    private final ArrayList<String> items;
    private final ArrayList<String> paths;
    private final boolean isRoot;
    /**
     * Ticked file paths; keying by path keeps each tick with its file when row views are reused
     * for other positions.
     */
    private final HashSet<String> selected = new HashSet<>();

    public FilesDirAdapter(BrowseForFolder activity, ArrayList<String> items, ArrayList<String> paths, boolean isRoot) {
        this.activity = activity;
        this.items = items;
        this.paths = paths;
        this.isRoot = isRoot;
    }

    /**
     * Paths of the checked files, in list order.
     */
    public String[] getSelectedFiles() {
        ArrayList<String> res = new ArrayList<>();
        // Walking paths instead of the set gives list order, and a path in the set that is not in
        // this listing is left out.
        for (String path : paths) {
            if (selected.contains(path))
                res.add(path);
        }
        return res.toArray(new String[0]);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListFileDirItemBinding bind;
        if (convertView == null) {
            bind = ListFileDirItemBinding.inflate(activity.getLayoutInflater(), parent, false);
            // The binding is stored as the tag so a reused row skips the id lookups.
            bind.getRoot().setTag(bind);
        } else {
            bind = (ListFileDirItemBinding) convertView.getTag();
        }

        final String path = paths.get(position);
        File file = new File(path);
        boolean isUp = !isRoot && position == 0;

        bind.lrTvFileName.setText(items.get(position));
        // Cleared before setChecked below, since a reused box still carries the previous row's
        // listener and would otherwise add or remove that row's path.
        bind.lrCbCheck.setOnCheckedChangeListener(null);

        if (isUp || file.isDirectory()) {
            bind.lrIvFileIcon.setVisibility(View.VISIBLE);
            bind.lrIvFileIcon.setImageResource(isUp ? R.drawable.icon_arrow_back : R.drawable.ic_folder);
            bind.lrCbCheck.setVisibility(View.GONE);
            bind.lrTvdate.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE, so the icon's space stays in the layout.
            bind.lrIvFileIcon.setVisibility(View.INVISIBLE);
            bind.lrCbCheck.setVisibility(View.VISIBLE);
            bind.lrCbCheck.setChecked(selected.contains(path));
            bind.lrCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        selected.add(path);
                    else
                        selected.remove(path);
                }
            });
            bind.lrTvdate.setVisibility(View.VISIBLE);
            // Short date and time in the default locale; File.lastModified gives 0 for a missing
            // file, so such a row shows the epoch.
            bind.lrTvdate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(file.lastModified())));
        }
        return bind.getRoot();
    }
}
