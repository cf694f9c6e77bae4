/*
 * Lets the user browse a folder tree of tracks and points of interest kept in the app database,
 * select entries, cut and move them to another folder, create or rename folders, and export the
 * selection to a file. Navigation keeps a current folder plus a stack of folders passed through.
 * reloadData queries the database for the current folder on a background thread and installs a
 * fresh list adapter on the UI thread. The adapter reports taps and selection changes back through
 * OnAdapterFolderTapped and OnAdapterSelectionChanged, which switch the toolbar between normal,
 * selection and move modes. A static instance and a load counter let static callers trigger
 * reloads and let stale loads be dropped.
 */
package lanmelia.ignrando.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.ListDataAdapterFolder;
import lanmelia.ignrando.databinding.ActivityExportdataBinding;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class ExportDataActivity extends LocalizedFragmentActivity {

    ActivityExportdataBinding bind;

    ListDataAdapterFolder adapter = null;

    /**
     * Stack of folders left behind when descending; the last element is where the back button, or
     * a tap on the parent entry, returns to. It is empty at the root.
     */
    ArrayList<DB_Folder> path = new ArrayList<>();

    /**
     * Items cut for moving; null means no move is pending. Set by the cut button, consumed by
     * move, and cleared by cancel, by a new adapter selection or by reloadData(true).
     */
    ArrayList<Object> selection = null;
    /**
     * Adapter selection saved before a reload that should keep it; it is applied to the next
     * adapter built and then cleared.
     */
    ArrayList<Object> lastSelection = null;
    ColorStateList csEnabled = null, csDisabled = null;

    /**
     * Starts as a pseudo-root with id -10 and type -3. Id -10 marks the root throughout (no moving
     * into it, no going back, no folder creation), and type -3 makes reloadData list the
     * root-level folders.
     */
    private DB_Folder currentFolder = new DB_Folder(-10L, ".", -3, 0L);

    /**
     * Live activity used by the static reloadData methods and by the adapter callbacks; set in
     * onCreate, cleared in onDestroy.
     */
    static ExportDataActivity instance;

    /**
     * Increased by each reloadData; a background load applies its result only if its captured
     * value still equals this, so only the newest load reaches the list.
     */
    private static int loadGeneration = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bind = ActivityExportdataBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());


        AppSettings.Init();
        if(DBMapsHelper.getInstance() != null){
            DBMapsHelper.getInstance().ForceInit();
        }
        ViewUtils.setStatusBarHeightSpacer(this, bind.notchSpacer);

        DBMapsHelper.setBasePath(AppSettings.getInstance().getMapsDBPath(this));

        // The default database path is filled only while still empty, so a value set earlier is
        // kept.
        if (DBMapsHelper.DefaultDataBasePath.length() == 0) {
            DBMapsHelper.DefaultDataBasePath = getDatabasePath("ignrando_db").getPath();
        }
        DBMapsHelper.setBasePath(AppSettings.getInstance().getMapsDBPath(this));
        new DBMapsHelper(this.getApplicationContext()).ForceInit();
        // Must be set before the reloadData call at the end of onCreate, which returns immediately
        // while instance is null.
        instance = this;


        csEnabled = AppCompatResources.getColorStateList(this, R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(this, R.color.blue_button_disabled);
        bind.btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bind.btnAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateNewFolder();
            }
        });
        bind.btnAddFolderM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateNewFolder();
            }
        });

        bind.btnCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the adapter's selection into a new list before resetSelection clears it,
                // so the cut items stay held while the user navigates to the destination folder.
                selection = new ArrayList<>();
                selection.addAll(adapter.getSelection());
                adapter.resetSelection();
            }
        });
        bind.btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving into the root is refused and the cut items stay held.
                if (currentFolder.getId() == -10L) return;
                // Each item is reparented to the current folder according to its exact class and
                // written back to the database; objects of any other class are skipped.
                for (Object o : selection) {
                    if (o.getClass() == DB_Folder.class) {
                        DB_Folder folder = (DB_Folder) o;
                        folder.setParentId(currentFolder.getId());
                        folder.updateFolder();
                    } else if (o.getClass() == DB_Favorite.class) {
                        DB_Favorite fav = (DB_Favorite) o;
                        fav.setFolderID(currentFolder.getId());
                        fav.updateFavorite();
                    } else if (o.getClass() == DB_Track.class) {
                        DB_Track gpx = (DB_Track) o;
                        gpx.setFolderID(currentFolder.getId());
                        gpx.updateTrack();
                    } else if (o.getClass() == DB_Poi.class) {
                        DB_Poi poi = (DB_Poi) o;
                        poi.setFolderID(currentFolder.getId());
                        poi.updatePoi();
                    }
                }
                selection = null;
                // Clears the pending move and reloads the destination so the moved items appear in
                // it.
                reloadData(true);
            }
        });


        bind.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.selectAll();
            }
        });
        bind.btnSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.resetSelection();
            }
        });

        bind.btnExport.setOnClickListener(new View.OnClickListener() {
            /**
             * Groups all objects of class T in a map grouped by their labels
             * @param m the target map
             * @param catName the object's label
             * @param item the object to add into the map
             * @param <T> the object class
             */
            private <T> void Add(HashMap<String, ArrayList<T>> m, String catName, T item) {
                ArrayList<T> list = m.get(catName);
                if (list == null) {
                    list = new ArrayList<>();
                    m.put(catName, list);
                }
                list.add(item);
            }

            @Override
            public void onClick(View view) {

                // get selection objects
                ArrayList<Object> selectedObjects = adapter.getSelection();

                // Map of exported categories
                // key: category name, value: objects
                HashMap<String, ArrayList<DB_Track>> tracks = new HashMap<>();
                HashMap<String, ArrayList<DB_Poi>> poi = new HashMap<>();

                // Items selected directly are grouped under the empty label. A selected folder
                // contributes every track and POI found in its hierarchy, grouped under the
                // category path reported for each item, or under the empty label when that path is
                // empty.
                for (Object o : selectedObjects) {
                    if (o.getClass() == DB_Track.class)
                        Add(tracks, "", (DB_Track) o);

                    if (o.getClass() == DB_Poi.class)
                        Add(poi, "", (DB_Poi) o);

                    if (o.getClass() == DB_Folder.class) {
                        // the selected folder
                        DB_Folder folder = (DB_Folder) o;
                        // iterate through all objects in the folder hierarchy to retrieve objects
                        DB_Folder.iterateFolderItems(folder.getNameFiltered(), folder, new DB_Folder.IFoldersIterate() {
                            @Override
                            public void onItemMatched(String categoryNamePath, Object item) {
                                if (item.getClass() == DB_Track.class) {
                                    if (categoryNamePath.length() > 0)
                                        Add(tracks, categoryNamePath, (DB_Track) item);
                                    else
                                        Add(tracks, "", (DB_Track) item);
                                }

                                if (item.getClass() == DB_Poi.class) {
                                    if (categoryNamePath.length() > 0)
                                        Add(poi, categoryNamePath, (DB_Poi) item);
                                    else
                                        Add(poi, "", (DB_Poi) item);
                                }
                            }

                            // Folders themselves are not collected; only the tracks and POIs
                            // inside them end up in the export maps.
                            @Override
                            public void onFolderMatched(String categoryNamePath, DB_Folder folder) {

                            }
                        });
                    }
                }
                // export to file
                fragmentMap.ExportToFile(instance, tracks, poi);
            }
        });
        // Dropping the cut items and rerunning the selection logic puts the toolbar back to normal
        // or selection mode.
        bind.btnCancelMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = null;
                OnAdapterSelectionChanged();
            }
        });

        bind.btnCancelMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = null;
                OnAdapterSelectionChanged();
            }
        });


        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the root the stack is empty and the tap does nothing.
                if (instance.path.size() < 1) return;
                // The last stacked folder becomes current and is popped; e.g. path [root, A] while
                // in B leaves path [root] with A current.
                DB_Folder p = instance.path.get(instance.path.size() - 1);
                instance.currentFolder = p;
                instance.path.remove(instance.path.size() - 1);

                reloadData();

            }
        });

        bind.curFolderRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenameFolder(  currentFolder);
            }
        });

        bind.buttonSelectStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles selection mode: a second tap clears the selection instead of entering
                // the mode again.
                if (adapter != null) {
                    if (adapter.isInSelectMode()) {
                        adapter.resetSelection();
                    } else {
                        adapter.setInSelectMode(true);
                    }
                }
                refreshSelectButtons();
            }
        });
        bind.buttonCancelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.resetSelection();
                }
                refreshSelectButtons();
            }
        });

        // The system back action closes the activity rather than climbing the folder stack, which
        // only the back button does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        reloadData();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so a newer activity that
        // already replaced it keeps working.
        if (instance == this) instance = null;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    /**
     * Navigates into a tapped folder, or up when the tapped entry is the current folder's parent.
     * While a move is pending, taps on the root or on one of the cut folders are ignored, so a
     * folder being moved can't be entered.
     */
    private void OnAdapterFolderTapped(DB_Folder folder) {

        // so multi selection of subfolder doesn't produce a jump
        if (selection != null) {
            if (folder.getId() != -10L) {
                for (Object o : selection) {
                    if (o.getClass() == DB_Folder.class) {
                        if (((DB_Folder) o).getId() == folder.getId()) {
                            return;
                        }
                    }
                }
            } else {
                return;
            }
            // A tapped id equal to the current parent id means going up, and the stacked folder
            // object is restored instead of the tapped one. E.g. in folder 7 with parent 3,
            // tapping id 3 pops the stack; tapping id 9 pushes 7 and enters 9.
            if (folder.getId() == currentFolder.getParentId()) {
                folder = path.get(path.size() - 1);
                path.remove(path.size() - 1);
            } else {
                path.add(currentFolder);
            }
            currentFolder = folder;
            reloadData();
        } else {
            // Same navigation as above when no move is pending.
            if (folder.getId() == currentFolder.getParentId()) {
                folder = path.get(path.size() - 1);
                path.remove(path.size() - 1);
            } else {
                path.add(currentFolder);
            }
            currentFolder = folder;
            reloadData();
        }
    }

    /**
     * Picks the toolbar mode: the import/sync bar when nothing is selected and nothing is cut,
     * move mode when items are cut, otherwise selection mode with cut and export.
     */
    private void OnAdapterSelectionChanged() {
        if ((adapter.getSelectionCount() == 0) && (selection == null)) {
            bind.layoutImportSync.setVisibility(View.VISIBLE);

            bind.layoutSelection.setVisibility(View.GONE);
        } else {
            // Starting a new selection while items are cut abandons the pending move.
            if (selection != null) {
                if (adapter.getSelectionCount() > 0) {
                    // cancelamos el movimiento, ya que estamos comenzando a seleccionar originales desde la misma lista.
                    selection = null;
                }
            }
            bind.layoutImportSync.setVisibility(View.GONE);
            bind.layoutSelection.setVisibility(View.VISIBLE);

            if (selection != null) {
                // In folders of type 1 the move action is hidden, just as cut and export are
                // hidden below.
                if (

                        (instance.currentFolder.getType() != 1)

                ) {
                    bind.btnMove.setVisibility(View.VISIBLE);
                } else {
                    bind.btnMove.setVisibility(View.GONE);
                }
                bind.btnCut.setVisibility(View.GONE);
                bind.btnExport.setVisibility(View.GONE);
                bind.btnCancelMove.setVisibility(View.VISIBLE);
            } else {
                if (
                        (instance.currentFolder.getType() != 1)
                ) {
                    bind.btnCut.setVisibility(View.VISIBLE);
                    bind.btnExport.setVisibility(View.VISIBLE);
                } else {
                    bind.btnCut.setVisibility(View.GONE);
                    bind.btnExport.setVisibility(View.GONE);
                }
                bind.btnMove.setVisibility(View.GONE);
                bind.btnCancelMove.setVisibility(View.GONE);
            }
        }
        refreshSelectButtons();
    }

    /**
     * Keeps the select button label, select-all, select-none, back, add-folder and rename
     * visibility in step with the adapter's mode and counts.
     */
    private void refreshSelectButtons() {
        if (adapter != null) {
            int countAll = adapter.getSelectableCount();
            int countSel = adapter.getSelectionCount();
            if (adapter.isInSelectMode()) {
                bind.buttonSelectStart.setText(R.string.cancel);
                // Select-all shows while some items are unselected and select-none once all are;
                // e.g. 3 of 5 selected shows select-all, 5 of 5 shows select-none.
                bind.btnSelectAll.setVisibility(countSel < countAll ? View.VISIBLE : View.GONE);
                bind.btnSelectNone.setVisibility(countSel == countAll ? View.VISIBLE : View.GONE);
                bind.backButton.setVisibility(View.GONE);
                bind.btnAddFolder.setVisibility(View.GONE);
            } else {
                bind.buttonSelectStart.setText(R.string.select);
                bind.btnSelectAll.setVisibility(View.GONE);
                bind.btnSelectNone.setVisibility(View.GONE);
                // Outside selection mode, back shows everywhere but the root, and add-folder is
                // hidden at the root and in type-1 folders.
                bind.backButton.setVisibility(instance.currentFolder.getId() != -10L ? View.VISIBLE : View.GONE);
                bind.btnAddFolder.setVisibility((instance.currentFolder.getId() == -10L) || (instance.currentFolder.getType() == 1) ? View.GONE : View.VISIBLE);
            }
            if ((countSel > 0) && (instance.currentFolder.getType() != 1)) {
                ArrayList<Object> sel = adapter.getSelection();
                for (Object o : sel) {
                    if (o.getClass() == DB_Track.class) {
                        DB_Track t = (DB_Track) o;
                        t.getState();
                    }
                    if (o.getClass() == DB_Poi.class) {
                        DB_Poi p = (DB_Poi) o;
                        p.getState();
                    }
                }
            }
        } else {
            // With no adapter (empty folder) neither select-all nor select-none is offered.
            bind.btnSelectAll.setVisibility(View.GONE);
            bind.btnSelectNone.setVisibility(View.GONE);
        }
        // Renaming is offered only for folders with id 1 or more, which excludes the root id -10.
        bind.curFolderRename.setVisibility(currentFolder.getId() < 1 ? View.GONE : View.VISIBLE);


    }

    /**
     * Asks for a name and creates a subfolder of the current folder; an empty name creates
     * nothing.
     */
    private void CreateNewFolder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.give_name_for_folder);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        builder.setIcon(R.drawable.ic_folder);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String v = input.getText().toString();
                        if (v.length() > 0) {
                            dialog.dismiss();
                            // The new folder takes the current folder's type and the current
                            // folder as parent.
                            DB_Folder.insertFolder(new DB_Folder(v, currentFolder.getType(), currentFolder.getId()));
                            // The current selection is kept in lastSelection so the rebuilt
                            // adapter gets it back after the reload.
                            lastSelection = (adapter != null) ? adapter.getSelection() : new ArrayList<>();
                            reloadData();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        builder.show();

    }

    /**
     * Asks for a new name, pre-filled with the current one; an empty name changes nothing.
     */
    private void RenameFolder(final DB_Folder folder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.give_name_for_folder);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setText(folder.getName());
        builder.setView(input);
        builder.setIcon(R.drawable.ic_folder);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String v = input.getText().toString();
                        if (v.length() > 0) {
                            dialog.dismiss();
                            // The passed object itself is renamed before saving, so when it is
                            // currentFolder the title set by reloadData shows the new name.
                            folder.setName(v);
                            folder.updateFolderName();
                            reloadData();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        builder.show();

    }


    /**
     * Clears any pending move first when asked, then reloads as usual.
     */
    public static void reloadData(boolean resetSelection) {
        if (resetSelection && instance != null) instance.selection = null;
        reloadData();
    }

    /**
     * Refreshes the title and toolbar at once, then loads the current folder's content in the
     * background; does nothing when no activity is live.
     */
    public static void reloadData() {
        if (instance == null) return;
        instance.bind.curFolder.setText(instance.currentFolder.getName());
        // The selection bar stays up while a move is pending, so the move and cancel buttons
        // remain reachable after navigating.
        if (instance.selection == null) {
            instance.bind.layoutImportSync.setVisibility(View.VISIBLE);
            instance.bind.layoutSelection.setVisibility(View.GONE);
        } else {
            instance.bind.layoutImportSync.setVisibility(View.GONE);
            instance.bind.layoutSelection.setVisibility(View.VISIBLE);
        }

        // At the root and in type-1 folders, folder creation and selection are not offered.
        if (
                (instance.currentFolder.getId() == -10L)
                        ||

                        (instance.currentFolder.getType() == 1)

        ) {
            instance.bind.btnAddFolder.setVisibility(View.GONE);
            instance.bind.btnAddFolderM.setVisibility(View.GONE);
            instance.bind.buttonSelectStart.setVisibility(View.GONE);
        } else {
            instance.bind.btnAddFolder.setVisibility(View.VISIBLE);
            instance.bind.btnAddFolderM.setVisibility(View.VISIBLE);
            instance.bind.buttonSelectStart.setVisibility(View.VISIBLE);

        }
        // The activity and generation are captured now so the result can be matched to this exact
        // request when it comes back.
        final ExportDataActivity act = instance;
        final int generation = ++loadGeneration;
        new Thread(
                new Runnable() {
                    // Concatenates one or two arrays into a list of plain objects, skipping null
                    // arrays.
                    private <T> ArrayList<Object> ToArrayList(T[] list) {
                        return ToArrayList(list, null);
                    }

                    private <T> ArrayList<Object> ToArrayList(T[] list, T[] list2) {
                        ArrayList<Object> ret = new ArrayList<>();
                        if (list != null) {
                            Collections.addAll(ret, list);
                        }
                        if (list2 != null) {
                            Collections.addAll(ret, list2);
                        }
                        return ret;
                    }

                    @Override
                    public void run() {
                        if (instance == null)
                            return;
                        final ArrayList<Object> objs;
                        // Each folder type lists its subfolders of the same type followed by its
                        // tracks or POIs; types 2 and 4 ask getTracks with 0 and type 3 with 1,
                        // types 11 and 14 ask getPoints with 1 and type 12 with 0.
                        switch (act.currentFolder.getType()) {
                            case 2:
                                objs = ToArrayList(DB_Folder.getAllOfType(2, act.currentFolder), DB_Track.getTracks(3, act.currentFolder.getId(), 0));
                                break;
                            case 3:
                                objs = ToArrayList(DB_Folder.getAllOfType(3, act.currentFolder), DB_Track.getTracks(3, act.currentFolder.getId(), 1));
                                break;
                            case 4:
                                objs = ToArrayList(DB_Folder.getAllOfType(4, act.currentFolder), DB_Track.getTracks(3, act.currentFolder.getId(), 0));
                                break;
                            case 11:
                                objs = ToArrayList(DB_Folder.getAllOfType(11, act.currentFolder), DB_Poi.getPoints(act.currentFolder.getId(), 1));
                                break;
                            case 12:
                                objs = ToArrayList(DB_Folder.getAllOfType(12, act.currentFolder), DB_Poi.getPoints(act.currentFolder.getId(), 0));
                                break;
                            case 14:
                                objs = ToArrayList(DB_Folder.getAllOfType(14, act.currentFolder), DB_Poi.getPoints(act.currentFolder.getId(), 1));
                                break;
                            // The root lists only root-level folders.
                            case -3:
                                objs = ToArrayList(DB_Folder.getRootLevelFolders(-3, act));
                                break;
                            // Any other type shows an empty list.
                            default:
                                objs = new ArrayList<>();
                        }

                        act.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the result if the activity changed or a newer
                                        // reload started; e.g. if loads 4 and 5 run and 4 finishes
                                        // last, 4 no longer equals 5 and is ignored.
                                        if (instance == act && generation == loadGeneration) {
                                            instance.adapter = null;
                                            // An empty result leaves the adapter null, so the list
                                            // is cleared and the select buttons are hidden.
                                            if (objs.size() > 0) {
                                                instance.adapter = new ListDataAdapterFolder(instance, objs, true, new ListDataAdapterFolder.AdapterListener() {
                                                    @Override
                                                    public void onSelectionChanged() {
                                                        instance.OnAdapterSelectionChanged();
                                                    }

                                                    @Override
                                                    public void onFolderTapped(DB_Folder folder) {
                                                        instance.OnAdapterFolderTapped(folder);
                                                    }

                                                    @Override
                                                    public void onRenameFolder(DB_Folder folder) {
                                                        instance.RenameFolder(folder);
                                                    }

                                                    @Override
                                                    public DB_Folder getCurrentFolder() {
                                                        return instance.currentFolder;
                                                    }
                                                });
                                                instance.adapter.setInEditMode(false);
                                                instance.adapter.setActivity(instance);
                                                // Restores a selection stashed before the reload,
                                                // then clears it so only one rebuild uses it.
                                                if (instance.lastSelection != null)
                                                    instance.adapter.setSelection(instance.lastSelection);
                                                instance.lastSelection = null;
                                            }
                                            // Buttons are refreshed against the new adapter before
                                            // it is attached to the list.
                                            instance.refreshSelectButtons();
                                            instance.bind.listData.setAdapter(instance.adapter);
                                        }
                                    }
                                });
                    }
                }
        ).start();

    }

}
