/*
 * Shows a browsable folder tree of saved points, point favorites and tracks, and lets the user
 * select items to cut and move, delete, duplicate, hide or show, export, download or unfavorite.
 * One static instance holds the shared state: the current folder, the stack of folders entered
 * (path) and the pending move selection. The static reloadData reads that state, sets up the
 * header buttons, builds the item list for the folder's type on a worker thread, and passes it to
 * updateAdapter on the UI thread. updateAdapter recreates the list adapter and reapplies filters,
 * sort order, edit mode and any saved selection. Favorite download and removal walk the selection
 * one index at a time, and each network callback starts the next step.
 */
package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiInfo;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.BlueArrayAdapter;
import lanmelia.ignrando.adapters.FavFiltersAdapter;
import lanmelia.ignrando.adapters.PoisAdapterFolder;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.FragmentIgnPointsBinding;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.objects.Filters;
import lanmelia.ignrando.objects.ListSortComparer;
import lanmelia.ignrando.objects.NQToast;

/**
 * Most state lives on the single static instance, so the static helpers below can act on the view
 * from adapter and network callbacks.
 */
public class fragmentIGNPoints extends Fragment {

    /**
     * Rebuilt by updateAdapter(boolean) whenever the folder type changes, because the filter set
     * and its saved selection are kept per folder type.
     */
    FavFiltersAdapter adapterFilters;

    /**
     * Index into the sorting spinner's entries. reloadData overwrites it on every call with the
     * default saved for the folder type, so the initial 3 matters only until the first reload.
     */
    private int sortMethod = 3;

    /**
     * The starting folder has id -10 and type -2. Id -10 is treated as the top level throughout:
     * no sorting, no select or folder buttons, no back button, and it can't be entered while a
     * move is pending.
     */
    private DB_Folder currentFolder = new DB_Folder(-10, ".", -2, 0);
    /**
     * Stack of the folders that were open before each folder was entered. The back button,
     * handleBack and tapping the parent folder each pop the last entry.
     */
    ArrayList<DB_Folder> path = new ArrayList<>();
    /**
     * selection is non-null only while a cut is waiting for Move or Cancel. lastSelection carries
     * the adapter's selection across one rebuild after a folder is created, and updateAdapter
     * clears it once it is used.
     */
    ArrayList<Object> selection = null, lastSelection = null;

    /**
     * Set in onCreateView and cleared in onDestroyView. The static entry points check it first, so
     * calls made while no view exists do nothing.
     */
    static fragmentIGNPoints instance = null;

    FragmentIgnPointsBinding bind = null;
    PoisAdapterFolder adapter = null;
    /**
     * Tints for the show/hide button. They are loaded once per view creation and picked in
     * refreshSelectButtons.
     */
    ColorStateList csEnabled = null, csDisabled = null;
    int favsToAdd = 0;

    public static fragmentIGNPoints getInstance() {
        return instance;
    }

    public static fragmentIGNPoints newInstance() {
        return new fragmentIGNPoints();
    }

    /**
     * Remembers the last sync state even while no view exists, so that a view created later starts
     * in the same wait or list state.
     */
    static boolean lastStartUpdate = false;

    /**
     * While state is true, the list is hidden and the wait layout is shown. It can be called
     * before the view exists: the state is only stored then and applied in onCreateView.
     */
    public static void startStopPoisUpdateSync(boolean state) {
        if (instance != null && instance.bind != null) {
            instance.bind.listTracks.setVisibility(state ? View.GONE : View.VISIBLE);
            instance.bind.waitLl.setVisibility(state ? View.VISIBLE : View.GONE);
            lastStartUpdate = state;
        } else {
            lastStartUpdate = state;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Loaded before any button is tinted, because refreshSelectButtons may use them during the
        // first reload.
        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);
        View root = inflater.inflate(R.layout.fragment_ign_points, container, false);
        bind = FragmentIgnPointsBinding.bind(root);
        // Assigned before startStopPoisUpdateSync runs, so that the stored sync state is applied
        // to this view's bindings rather than skipped.
        instance = fragmentIGNPoints.this;

        // Replays a sync start or stop that came in while the view did not exist.
        startStopPoisUpdateSync(lastStartUpdate);



        // Opens the app's store page through an ACTION_VIEW intent.
        bind.openPlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=lanmelia.ignrando"));
                getContext().startActivity(intent);
            }
        });

        bind.btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncPoisndReload();
            }
        });

        bind.btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).importPoints();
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

        // Starts a move. The adapter's selection is copied into a new list before the adapter's
        // selection is reset, and the adapter is shown in move state with the copied items. The
        // user then opens the target folder and presses Move, which applies the change to the
        // copy.
        bind.btnCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = new ArrayList<>();
                selection.addAll(adapter.getSelection());
                adapter.resetSelection();
                adapter.setInMoveState(selection);
                bind.buttonSelectStart.setVisibility(View.GONE);
            }
        });

        // Empty folders are deleted at once, without asking. Non-empty folders, tracks and points
        // are collected and go through the confirmation in checkDeleteItems. Favorites match none
        // of the class checks and are left alone. For example, two empty folders plus one point:
        // both folders are deleted now and the dialog asks about the single point.
        bind.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<DB_Folder> nonEmptyFolders = new ArrayList<>();
                ArrayList<DB_Poi> poisToDel = new ArrayList<>();
                ArrayList<DB_Track> tracksToDel = new ArrayList<>();
                for (Object o : adapter.getSelection()) {
                    // Compares exact classes, so only objects whose runtime class is DB_Folder
                    // take this branch.
                    if (o.getClass() == DB_Folder.class) {
                        DB_Folder f = (DB_Folder) o;
                        if (DB_Folder.getCountOfObjectsInFolder(f.getId()) == 0)
                            f.deleteFolder();
                        else
                            nonEmptyFolders.add(f);
                    }

                    if (o.getClass() == DB_Track.class)
                        tracksToDel.add((DB_Track)o);
                    if (o.getClass() == DB_Poi.class)
                        poisToDel.add((DB_Poi)o);
                }

                // When nothing needs confirmation, the list is only reloaded to show the empty
                // folders already removed.
                if (nonEmptyFolders.size() + poisToDel.size() + tracksToDel.size() > 0)
                    checkDeleteItems(nonEmptyFolders, tracksToDel, poisToDel);
                else
                    reloadData(true);
            }
        });

        // Reparents every item of the pending move to the folder now shown. Folders get a new
        // parent id; favorites, tracks and points get a new folder id.
        bind.btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Object o : selection) {
                    if (o.getClass() == DB_Folder.class) {
                        DB_Folder f = (DB_Folder) o;
                        f.setParentId(currentFolder.getId());
                        f.updateFolder();
                    }
                    else
                    if(o.getClass() == DB_Favorite.class) {
                        DB_Favorite fav = (DB_Favorite) o;
                        fav.setFolderID(currentFolder.getId());
                        fav.updateFavorite();

                        // A moved favorite also moves the local point with the same ign id and
                        // source "ign", so that the favorite and its downloaded copy stay in the
                        // same folder.
                        DB_Poi poi = DB_Poi.getPOIByID(fav.getIgn_id(), "ign");
                        if (poi != null) {
                            poi.setFolderID(currentFolder.getId());
                            poi.updatePoi();
                        }
                    }
                    else
                    if (o.getClass() == DB_Track.class) {
                        DB_Track t = (DB_Track) o;
                        t.setFolderID(currentFolder.getId());
                        t.updateTrack();
                    } else
                    if (o.getClass() == DB_Poi.class) {
                        DB_Poi poi = (DB_Poi) o;
                        poi.setFolderID(currentFolder.getId());
                        poi.updatePoi();
                    }
                }

                // The pending move is dropped before the reload, so the reload shows the
                // import/sync bar instead of the selection bar.
                selection = null;
                if (adapter != null)
                    adapter.setInMoveState(null);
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

        bind.btnRemoveFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind.btnRemoveFav.setEnabled(false);
                toggleSelectedFav(0);
            }
        });
        bind.btnDownloadFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                dlg.setCancelVisible(true);
                dlg.setDismissOnCancel(true);
                dlg.show();
                bind.btnDownloadFav.setEnabled(false);
                downloadSelectedFav(0, dlg);
            }
        });

        bind.btnDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the worker thread starts. The context and activity
                // are read here, on the UI thread, because the thread and its UI runnable use them
                // later.
                final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.duplicate));
                dlg.setCancelVisible(true);
                dlg.setDismissOnCancel(true);
                dlg.show();
                final Context ctx = getContext();
                final MainActivity activity = (MainActivity) getActivity();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only tracks and points are duplicated, each with the duplicate prefix
                        // string. Folders and favorites in the selection are skipped.
                        for (Object o : adapter.getSelection()) {
                            if (o.getClass() == DB_Track.class) {
                                ((DB_Track) o).duplicate(ctx.getString(R.string.duplicate_head));
                            } else
                            if (o.getClass() == DB_Poi.class) {
                                ((DB_Poi) o).duplicate(ctx.getString(R.string.duplicate_head));
                            }
                        }
                        // The list reload and the map's track reload touch views, so they are
                        // posted back to the UI thread after all copies are written.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();
                                dlg.dismiss();

                                fragmentMap map = activity.getFragmentMap();
                                map.loadTracks(false, false, false);
                            }
                        });
                    }
                }).start();
            }
        });

        bind.btnVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Default targets when the selection is mostly hidden: tracks get state 2 and
                // points get state 0, which shows them.
                int trShownState = 2,
                    poiShownState = 0;

                ArrayList<Object> selection = adapter.getSelection();
                int hidden = 0, total = 0;
                // Counts hidden items (state 1) among the selected tracks and points only. Folders
                // are not counted here.
                for (Object o : selection) {
                    if (o.getClass() == DB_Track.class) {
                        total++;
                        if (((DB_Track)o).getState() == 1)
                            hidden++;
                    }
                    if (o.getClass() == DB_Poi.class) {
                        total++;
                        if (((DB_Poi)o).getState() == 1)
                            hidden++;
                    }
                }
                // If fewer than half of them are hidden, everything gets hidden (state 1);
                // otherwise everything gets shown. For example, 1 hidden of 3 gives 1 < 1.5, so
                // all become hidden; 2 of 4 gives 2 < 2, false, so all are shown.
                if (hidden < total/2.0) {
                    trShownState = 1;
                    poiShownState = 1;
                }


                ArrayList<Object> arr = new ArrayList<>();
                for (Object o : selection) {
                    if (o.getClass() == DB_Track.class)
                        arr.add(o);
                    if (o.getClass() == DB_Poi.class)
                        arr.add(o);

                    // A selected folder contributes only the points reported by
                    // iterateFolderItems, not its tracks.
                    if (o.getClass() == DB_Folder.class) {
                        DB_Folder.iterateFolderItems(".", (DB_Folder) o, new DB_Folder.IFoldersIterate() {
                            @Override
                            public void onItemMatched(String path, Object o) {
                                if (o.getClass() == DB_Poi.class)
                                    arr.add(o);
                            }

                            @Override
                            public void onFolderMatched(String path, DB_Folder f) {

                            }
                        });
                    }
                }

                // An item is written only when its state differs from the target, which avoids
                // needless updates.
                for (Object o : arr) {
                    if (o.getClass() == DB_Track.class) {
                        DB_Track track = (DB_Track) o;
                        if (track.getState() != trShownState) {
                            track.setState(trShownState);
                            track.updateTrack();
                        }
                    }

                    if (o.getClass() == DB_Poi.class) {
                        DB_Poi poi = (DB_Poi) o;
                        if (poi.getState() != poiShownState) {
                            poi.setState(poiShownState);
                            poi.updatePoi();
                        }
                    }
                }
                reloadData(true);

                fragmentMap map = ((MainActivity)getActivity()).getFragmentMap();
                // The map reloads its tracks so that the changed states show there too.
                map.loadTracks(true, false, true);
            }
        });

        bind.btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Groups the selected points by a folder path key and hands the map to the map
                // fragment's export. Tracks and favorites are not exported.
                ArrayList<Object> selection = adapter.getSelection();

                HashMap<String, ArrayList<DB_Poi>> arr = new HashMap<>();

                for (Object o : selection) {
                    if (o.getClass() == DB_Poi.class)
                        AddPoi(arr, "", (DB_Poi) o);
                    if (o.getClass() == DB_Folder.class) {
                        DB_Folder folder = (DB_Folder) o;
                        // The folder's filtered name is given as the starting path, and each point
                        // is filed under the path the iterator reports for it.
                        DB_Folder.iterateFolderItems(folder.getNameFiltered(), folder, new DB_Folder.IFoldersIterate() {
                            @Override
                            public void onItemMatched(String path, Object o) {
                                if (o.getClass() == DB_Poi.class) {
                                    // A non-empty path gets a trailing slash, so a point reported
                                    // with the path "Alps" goes under the key "Alps/". An empty
                                    // path shares the "" key with directly selected points.
                                    if (path.length() > 0)
                                        AddPoi(arr, path + "/", (DB_Poi) o);
                                    else
                                        AddPoi(arr, "", (DB_Poi) o);
                                }
                            }

                            @Override
                            public void onFolderMatched(String path, DB_Folder f) {

                            }
                        });
                    }
                }

                fragmentMap map = ((MainActivity)getActivity()).getFragmentMap();
                map.ExportToFile(null, arr);
            }

            // Creates the list for a key the first time that key is used, then appends the point.
            private void AddPoi(HashMap<String, ArrayList<DB_Poi>> arr, String folder, DB_Poi poi) {
                ArrayList<DB_Poi> items = arr.get(folder);
                if (items == null) {
                    items = new ArrayList<>();
                    arr.put(folder, items);
                }
                items.add(poi);
            }
        });

        // Cancels the pending move and rebuilds the selection bar through
        // OnAdapterSelectionChanged.
        bind.btnCancelMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = null;
                adapter.setInMoveState(null);
                OnAdapterSelectionChanged();
            }
        });

        bind.btnCancelMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = null;
                adapter.setInMoveState(null);
                OnAdapterSelectionChanged();
            }
        });

        // Goes up one level by popping the last folder from path. At the top, where path is empty,
        // it does nothing.
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instance.path.size() < 1)
                    return;

                instance.currentFolder = instance.path.get(instance.path.size()-1);
                instance.path.remove(instance.path.size()-1);

                reloadData();
            }
        });

        // Renames the folder now shown. refreshSelectButtons shows this button only for folder ids
        // of 1 and above.
        bind.curFolderRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenameFolder(currentFolder);
            }
        });

        // Acts as a toggle: while already in select mode it resets the selection, otherwise it
        // enters select mode. The buttons are refreshed either way.
        bind.buttonSelectStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    if (adapter.isInSelectMode())
                        adapter.resetSelection();
                    else
                        adapter.setInSelectMode(true);
                }
                refreshSelectButtons();
            }
        });
        bind.buttonCancelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null)
                    adapter.resetSelection();
                refreshSelectButtons();
            }
        });

        // Switches the activity to fragment 2 and opens page 0 of the account screen, where the
        // user can log in.
        bind.btnDoLogin.setOnClickListener((v) -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setFragment(2);
                ((MainActivity) getActivity()).getFragmentAccount().SelectPage(0, -1);
            }
        });

        // Builds the filter adapter for the current folder type without reloading, since
        // reloadData runs at the end of onCreateView.
        updateAdapter(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.spacer));
        bind.filtersList.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bind.filtersList.setLayoutManager(layoutManager);

        bind.clearFiltes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the filter chips, then gives the list adapter an empty filter array.
                adapterFilters.clearFilters();
                setFilters(new Filters[0]);
            }
        });


        final Spinner sortSpinner = bind.sortingMethod;
        String[] items = getContext().getResources().getStringArray(R.array.sorting_mode_pois);

        sortSpinner.setAdapter(new BlueArrayAdapter(getContext(), items, getString(R.string.sorting_prefix)));
        // The spinner starts at the sort mode saved for the current folder's type.
        sortSpinner.setSelection(AppSettings.getInstance().getDefaultSorting(currentFolder.getType()));

        // The chosen position is saved as the default for the current folder type. The list is
        // re-sorted unless the top level is shown, where getSortMethod returns null.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.getInstance().setDefaultSorting(currentFolder.getType(), position);
                sortMethod = position;

                if (adapter != null && instance.getSortMethod() != null)
                    adapter.sort(new ListSortComparer(instance.getSortMethod()));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });



        reloadData();
        return root;
    }

    /**
     * Returns null at the top level (id -10), which callers take as the sign to skip sorting.
     * Elsewhere it returns the spinner index.
     */
    private Integer getSortMethod()
    {
        if (currentFolder != null && currentFolder.getId() == -10)
            return null;
        return sortMethod;
    }


    /**
     * The folder type the filter adapter was built for. The initial -10 is replaced by the first
     * updateAdapter call, and reloadData compares it with the current type to decide whether to
     * rebuild.
     */
    private int lastFolderTypes = -10;

    /**
     * Tapping a filter flips its selected flag, saves the filters for the current folder type, and
     * applies them to the list when a list adapter exists.
     */
    private void updateAdapter(boolean hasFilters) {
        // Recorded before the reload below. When reloadData calls updateAdapter(true) and then
        // calls reloadData again, the types now match, so the chain does not repeat.
        instance.lastFolderTypes = instance.currentFolder.getType();
        adapterFilters = new FavFiltersAdapter(instance.currentFolder.getType(), false, getContext(), Filters.getGroupFilters(), new FavFiltersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Filters item, int position) {
                item.setSelected(!item.isSelected());
                Filters[] filters = adapterFilters.getFilters();

                Filters.saveTrackFilters(false, instance.currentFolder.getType(), filters);
                if (adapter != null)
                    setFilters(filters);
            }
        });
        bind.filtersList.setAdapter(adapterFilters);


        setSortIcon();
        // hasFilters is true only when reloadData called this because the folder type changed, so
        // the list must then be loaded for the new type.
        if (hasFilters)
            reloadData();
    }

    /**
     * Passes the filters to the list adapter of the current instance, which must exist when this
     * is called.
     */
    private static void setFilters(Filters[] filters) {
        instance.adapter.setFilters(filters);
        boolean hasSelectedFilter = false;
        for (Filters f : filters)
            if (f.getType() != 0 && f.isSelected()) {
                hasSelectedFilter = true;
                break;
            }

    }

    /**
     * Asks for confirmation before deleting tracks, points and non-empty folders. One item gets a
     * warning specific to its kind; two or more get the generic message. For example, one track
     * alone shows the track warning, while one track plus one point shows the generic message.
     */
    private void checkDeleteItems(ArrayList<DB_Folder> nonEmptyFolders, ArrayList<DB_Track> tracksToDel, ArrayList<DB_Poi> poisToDel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        int string = R.string.folder_non_empty;
        if (nonEmptyFolders.size() + tracksToDel.size() + poisToDel.size() == 1) {
            if (nonEmptyFolders.size() == 1)
                string = R.string.folder_non_empty;
            else if (tracksToDel.size() == 1)
                string = R.string.route_action_delete_track_warn;
            else if (poisToDel.size() == 1)
                string = R.string.poi_action_delete_warn;
            else
                string = R.string.delete_all_selected_data;
        }
        else
            string = R.string.delete_all_selected_data;

        builder.setTitle(getContext().getString(R.string.delete));
        builder.setMessage(getContext().getString(string));
        // Not cancelable, so the dialog can only be closed through one of its buttons, and each
        // button reloads the list.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Tracks and points are deleted first, then each non-empty folder is emptied and
                // removed.
                for(DB_Track track : tracksToDel)
                    track.deleteTrack();
                for(DB_Poi poi : poisToDel)
                    poi.deletePoi();

                for(DB_Folder folder : nonEmptyFolders) {
                    DB_Folder.iterateFolderItems(".", folder, new DB_Folder.IFoldersIterate() {
                        @Override
                        public void onItemMatched(String path, Object o) {
                            // Points inside the folder are deleted.
                            if (o.getClass() == DB_Poi.class)
                                ((DB_Poi)o).deletePoi();
                            // Favorites inside the folder are not deleted. They are moved to
                            // folder -1 and saved, so they stay as favorites.
                            if(o.getClass() == DB_Favorite.class) {
                                DB_Favorite fav = (DB_Favorite) o;
                                fav.setFolderID(-1);
                                fav.Save();
                            }
                        }

                        @Override
                        public void onFolderMatched(String path, DB_Folder f) {
                            // Each subfolder the iterator reports is deleted.
                            f.deleteFolder();
                        }
                    });
                    // The folder itself is removed after its contents.
                    folder.deleteFolder();
                }

                // The map reloads its tracks so that deleted items disappear from it.
                reloadData(true);
                fragmentMap map = ((MainActivity)getActivity()).getFragmentMap();
                map.loadTracks(true, false, true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reload is still needed on cancel, because empty folders were already deleted
                // in the Delete click handler.
                reloadData(true);
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the selected favorites one index at a time. Each network callback calls this again
     * with index+1, so only one request is in flight at a time. For a selection [folder, favA,
     * favB]: index 0 is skipped, 1 and 2 each send a request, and index 3 is past the end, which
     * finishes the run.
     */
    private void toggleSelectedFav(int index) {
        ArrayList<Object> selection = adapter.getSelection();
        // Past the end, or with no selection, the run finishes: the button is re-enabled,
        // favorites are synced and the list is reloaded.
        if (selection == null || index >= selection.size()) {
            bind.btnRemoveFav.setEnabled(true);
            DB_Favorite.syncFavorites(getContext(), null);

            reloadData(true);
            return;
        }

        // Items that are not favorites are skipped; the rest are cast to DB_Favorite.
        if (!(selection.get(index) instanceof DB_Favorite)) {
            // Items that are not favorites, such as folders or local points, are skipped without a
            // request.
            toggleSelectedFav(index+1);
            return;
        }
        DB_Favorite m = (DB_Favorite) selection.get(index);
        // Favorites with source 1 are removed through the WeTrek client by their weTrek id. All
        // other sources go through Client.delFavorite with their ign id.
        if (m.getSource() == 1) {
            WeTrek.getInstance().setFavoris((int)m.getWeTrekID(), "poi", false, getActivity(), new Callback<WT_FavorisSetResponse>() {
                @Override
                public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {
                    // The local favorite is deleted when the server accepts the request, or when
                    // it was never synced (getSynced() == 0). A failed call leaves it in place and
                    // moves on.
                    if (response.isSuccessful() || m.getSynced() == 0)
                        m.deleteFavorite();
                    toggleSelectedFav(index+1);
                }

                @Override
                public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                    toggleSelectedFav(index+1);
                }
            });

            return;
        }

        Client.getInstance().delFavorite(m.getIgn_id(), "poi", new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                // This path checks for exactly HTTP 200 rather than any success code.
                if (response.code() == 200 || m.getSynced() == 0)
                    m.deleteFavorite();
                toggleSelectedFav(index+1);
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                toggleSelectedFav(index+1);
            }
        });
    }

    /**
     * Saves the selected favorites as local points, one index at a time, and finishes by closing
     * the dialog, re-enabling the button and reloading. Non-favorites are skipped. Favorites with
     * source 1 go to downloadSelectedWeTrekPoi for the same index, which also continues the walk
     * at index+1.
     */
    private void downloadSelectedFav(int index, PleaseWaitDialog dlg) {
        ArrayList<Object> selection = adapter.getSelection();
        if (selection == null || index >= selection.size()) {
            dlg.dismiss();
            bind.btnDownloadFav.setEnabled(true);
            reloadData(true);
            return;
        }

        if (!(selection.get(index) instanceof DB_Favorite)) {
            downloadSelectedFav(index+1, dlg);
            return;
        }
        DB_Favorite m = (DB_Favorite) selection.get(index);
        if (m.getSource() == 1) {
            downloadSelectedWeTrekPoi(index, dlg);
            return;
        }

        // Without an ign id, or with the default one, the whole run stops here: a login dialog is
        // shown and the remaining items are not processed.
        if (IGNConfiguration.ign_id.length() == 0 || IGNConfiguration.isDefaultIGNID()) {
            DialogLoginToDownload dialog = new DialogLoginToDownload(getContext(), new DialogLoginToDownload.DialogCb() {
                @Override
                public void onLoginRequested() {
                    DialogLoginToDownload.DoLogin(getActivity());
                }
            });
            dialog.show();
            dlg.dismiss();
            bind.btnDownloadFav.setEnabled(true);

            return;
        }

        // A favorite whose point is already stored under source "ign" is skipped, so no duplicate
        // is created.
        DB_Poi poi = DB_Poi.getPOIByID(m.getIgn_id(), "ign");
        if (poi != null) {
            downloadSelectedFav(index+1, dlg);
            return;
        }

        // Each outcome (stored, failed or no login) continues with the next index, so one bad item
        // does not stop the run.
        GetPoiInfoFromFavorite(getContext(), m, new OnFavToPoiListener() {
            @Override
            public void OnPoiInfoResult(DB_Favorite fav, PoiInfoResult result) {
                if (result != null)
                    fragmentPoiInfo.AddPoiToDB(getContext(), result, -1, 1, new fragmentPoiInfo.PoiActionListener() {
                        @Override
                        public void OnActionResult(boolean intrack, boolean removed) {
                            downloadSelectedFav(index+1, dlg);
                        }

                        @Override
                        public void OnPoiDownloaded(long poiID) {
                            downloadSelectedFav(index+1, dlg);
                        }
                    });
                else
                    downloadSelectedFav(index+1, dlg);
            }

            @Override
            public void NoLogin() {
                downloadSelectedFav(index+1, dlg);
                NQToast.makeText(getContext(),
                        getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Stores one favorite with source 1 as a local point, then hands index+1 back to
     * downloadSelectedFav. The end-of-list branch here also reloads the map's tracks.
     */
    private void downloadSelectedWeTrekPoi(int index, PleaseWaitDialog dlg) {
        ArrayList<Object> selection = adapter.getSelection();
        if (selection == null || index >= selection.size()) {
            dlg.dismiss();
            bind.btnDownloadFav.setEnabled(true);
            getMap().loadTracks(true, false);
            reloadData(true);
            return;
        }

        // Cast without a check, since downloadSelectedFav calls this only after finding a favorite
        // at this index.
        DB_Favorite m = (DB_Favorite) selection.get(index);
        // Looks up an existing copy by weTrek id with source "weTrek". If one is found, the item
        // is skipped.
        DB_Poi poi = DB_Poi.getPOIByID(m.getWeTrekID(), "weTrek");
        if (poi != null) {
            downloadSelectedFav(index+1, dlg);
            return;
        }

        WeTrek.getInstance().getPoi(String.valueOf(m.getWeTrekID()), getActivity(), new Callback<WT_PoiGetResponse>() {
            @Override
            public void onResponse(Call<WT_PoiGetResponse> call, Response<WT_PoiGetResponse> response) {
                // A point is stored only for a successful response whose body and data are both
                // present. Any other outcome just moves on.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    try {
                        Gson gson = new Gson();
                        WT_PoiInfo wt_info = response.body().getData();

                        // Create DB_Poi object from weTrek informations
                        DB_Poi poi = new DB_Poi();
                        poi.setSource("weTrek");
                        // New points start with state 1, the state the visibility logic counts as
                        // hidden.
                        poi.setState(1);
                        poi.setName(wt_info.getTitre());
                        // A null ign id throws inside the try, so that item is logged and skipped
                        // rather than saved.
                        poi.setIgn_id(wt_info.getId_ign().intValue());
                        poi.setWeTrekID(wt_info.getId());
                        // The point goes into the favorite's folder, so it appears next to the
                        // favorite.
                        poi.setFolderID(m.getFolderID());
                        // Coordinates are set only when a localisation is present, and altitude
                        // only when it is non-null.
                        if (wt_info.getLocalisation() != null) {
                            poi.setLat(wt_info.getLocalisation().getLatitude());
                            poi.setLng(wt_info.getLocalisation().getLongitude());
                            if (wt_info.getLocalisation().getAltitude() != null)
                                poi.setAlt(wt_info.getLocalisation().getAltitude());
                        }
                        // Convert WT_PoiInfo to PoiInfoResult
                        poi.setIgn_json(gson.toJson(PoiInfoResult.fromWT_PoiInfo(wt_info, getContext())));
                        poi.Save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Continues with the next index whether or not the point was saved.
                downloadSelectedFav(index+1, dlg);
            }

            @Override
            public void onFailure(Call<WT_PoiGetResponse> call, Throwable t) {
                downloadSelectedFav(index+1, dlg);
            }
        });
    }

    /**
     * With no network, only the local data is reloaded. Otherwise the activity's favorite sync
     * runs. The reload is posted to the UI thread, so this can be called from any thread.
     */
    public void SyncPoisndReload() {
        if (!Network.isNetworkAvailable(getContext())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            });
            return;
        }

        ((MainActivity)getActivity()).SyncFavorites();
    }

    /**
     * Static entry point for other screens. It does nothing while no view exists.
     */
    public static void reloadPois() {
        if (instance == null) return;
        reloadData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that static callbacks arriving after the view is gone return early instead of
        // touching released bindings.
        instance = null;
    }



    /**
     * Flips the list adapter's edit mode. updateAdapter carries the flag over when it rebuilds the
     * adapter.
     */
    public void toggleEditMode() {
        if (adapter != null) {
            adapter.setInEditMode(!adapter.isInEditMode());
        }
    }

    /**
     * OnPoiInfoResult gets null when the info could not be fetched. NoLogin is called only for a
     * favorite without source 1 when no ign user id is set.
     */
    public interface OnFavToPoiListener {
        public void OnPoiInfoResult(DB_Favorite fav, PoiInfoResult res);
        public void NoLogin();
    }

    /**
     * The local database is checked first, with the source taken from the favorite. Stored JSON is
     * deserialized and given the point's source and parent track id. A point without JSON is built
     * from its row and gets status -12346. Otherwise the info is fetched over the network; a
     * source-1 result is also saved as a local point. The listener may be called immediately or
     * later from a network callback.
     */
    public static void GetPoiInfoFromFavorite(Context ctx, DB_Favorite fav, OnFavToPoiListener listener) {
        boolean isWeTrek = fav.getSource() == 1;
        String source = isWeTrek ? "weTrek" : "ign";

        DB_Poi poi = DB_Poi.getPOIByID(fav.getIgn_id(), source);
        if (poi != null) {
            PoiInfoResult res = null;
            if (poi.getIgn_json().length() > 0) {
                res = new Gson().fromJson(poi.getIgn_json(), PoiInfoResult.class);
                res.setSource(poi.getSource());
                res.setParentTrackID(poi.getTrackID());
            }
            else {
                res = PoiInfoResult.fromDB_Poi(poi);
                // This status marks a result built from the database row, and the favorite tap
                // handler checks for it.
                res.setStatus(-12346);
            }
            listener.OnPoiInfoResult(fav, res);
            return;
        }


        if (isWeTrek) {
            WeTrek.getInstance().getPoi(String.valueOf(fav.getWeTrekID()), ctx, new Callback<WT_PoiGetResponse>() {
                @Override
                public void onResponse(Call<WT_PoiGetResponse> call, Response<WT_PoiGetResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        try {
                            Gson gson = new Gson();
                            WT_PoiInfo wt_info = response.body().getData();

                            // Create DB_Poi object from weTrek informations
                            DB_Poi poi = new DB_Poi();
                            // Same point construction as in downloadSelectedWeTrekPoi: state 1,
                            // the favorite's folder, and coordinates and altitude only when
                            // present.
                            poi.setSource("weTrek");
                            poi.setState(1);
                            poi.setName(wt_info.getTitre());
                            poi.setIgn_id(wt_info.getId_ign().intValue());
                            poi.setWeTrekID(wt_info.getId());
                            poi.setFolderID(fav.getFolderID());
                            if (wt_info.getLocalisation() != null) {
                                poi.setLat(wt_info.getLocalisation().getLatitude());
                                poi.setLng(wt_info.getLocalisation().getLongitude());
                                if (wt_info.getLocalisation().getAltitude() != null)
                                    poi.setAlt(wt_info.getLocalisation().getAltitude());
                            }
                            PoiInfoResult res = PoiInfoResult.fromWT_PoiInfo(wt_info, ctx);
                            // Convert WT_PoiInfo to PoiInfoResult
                            poi.setIgn_json(gson.toJson(res));
                            poi.Save();

                            // Set after the JSON was written, so the stored JSON does not carry
                            // this status. Only the returned object does, which tells the caller
                            // it came from the network.
                            res.setStatus(-12345);
                            listener.OnPoiInfoResult(fav, res);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for an unsuccessful response, a missing body or data, or an
                    // exception while building the point.
                    listener.OnPoiInfoResult(fav, null);
                }

                @Override
                public void onFailure(Call<WT_PoiGetResponse> call, Throwable t) {
                    listener.OnPoiInfoResult(fav, null);
                }
            });
            return;
        }

        // Only an empty id counts as not logged in here. downloadSelectedFav also rejects the
        // default id before calling this.
        String userID = IGNConfiguration.ign_id;
        if (userID.length() == 0) {
            listener.NoLogin();
            return;
        }

        SearchRest.getInstance().getPoi(userID, fav.getIgn_id(), new Callback<PoiInfoResult>() {
            @Override
            public void onResponse(Call<PoiInfoResult> call, Response<PoiInfoResult> response) {
                // A missing body, such as an error response, is reported as a null result.
                PoiInfoResult res = response.body();
                if (res != null){
                    res.setStatus(-12345); // means getted by network
                    listener.OnPoiInfoResult(fav, res);
                }
                else
                    listener.OnPoiInfoResult(fav, null);
            }

            @Override
            public void onFailure(Call<PoiInfoResult> call, Throwable t) {
                listener.OnPoiInfoResult(fav, null);
            }
        });

    }

    /**
     * Concatenates the arrays in the order given and skips null ones. The result is never null but
     * may be empty. For example, two folders and a null favorites array give a list of two items.
     */
    private static ArrayList<Object> ToArrayList(Object[] ... arr) {
        ArrayList<Object> items = new ArrayList<>();

        for (Object[] a : arr) {
            if (a != null)
                Collections.addAll(items, a);
        }

        return items;
    }

    /**
     * With restoreSelection true, any pending move is dropped, both the field and the adapter's
     * move state, before the list is reloaded.
     */
    public static void reloadData(boolean restoreSelection) {
        if (instance == null) return;
        if (restoreSelection) {
            instance.selection = null;
            if (instance.adapter != null) {
                instance.adapter.setInMoveState(null);
            }
        }

        reloadData();

    }
    /**
     * Needs both a view and an attached activity. A change of folder type first rebuilds the
     * filter adapter, which calls this method again. The header buttons are then set on the UI
     * thread, and the items are loaded on a worker thread.
     */
    public static void reloadData() {

        if (instance == null || instance.getActivity() == null) return;

        if (instance.lastFolderTypes != instance.currentFolder.getType()) {
            instance.updateAdapter(true);
            return;
        }

        // A pending move cannot end at the top level, so returning there cancels it.
        if (instance.adapter != null && instance.adapter.hasMovingItems() && instance.currentFolder.getId() == -10) {
            instance.adapter.setInMoveState(null);
            instance.selection = null;
        }

        // read default sorting method
        instance.sortMethod = AppSettings.getInstance().getDefaultSorting(instance.currentFolder.getType());
        // The spinner follows the saved default for the new folder's type.
        instance.bind.sortingMethod.setSelection(instance.sortMethod);

        // The import/sync bar and the selection bar take turns: the selection bar shows only while
        // a move is pending.
        if (instance.selection == null) {
            instance.bind.layoutImportSync.setVisibility(View.VISIBLE);
            instance.bind.layoutSelection.setVisibility(View.GONE);
        } else {
            instance.bind.layoutImportSync.setVisibility(View.GONE);
            instance.bind.layoutSelection.setVisibility(View.VISIBLE);
        }

        // Type 10 folders allow adding subfolders but never importing. The select buttons hide
        // while a move is pending.
        if (instance.currentFolder.getType() == 10) {
            instance.bind.btnImport.setVisibility(View.GONE);
            instance.bind.btnAddFolder.setVisibility(View.VISIBLE);
            instance.bind.btnAddFolderM.setVisibility(View.VISIBLE);
            if (instance.selection == null) {
                instance.bind.buttonSelectStart.setVisibility(View.VISIBLE);
                instance.bind.buttonCancelSelect.setVisibility(View.VISIBLE);
            } else {
                instance.bind.buttonSelectStart.setVisibility(View.GONE);
                instance.bind.buttonCancelSelect.setVisibility(View.GONE);
            }

        } else
        if (instance.currentFolder.getId() == -10) {
            instance.bind.btnImport.setVisibility(View.GONE);
            instance.bind.buttonSelectStart.setVisibility(View.GONE);
            instance.bind.buttonCancelSelect.setVisibility(View.GONE);
            instance.bind.btnAddFolder.setVisibility(View.GONE);
            instance.bind.btnAddFolderM.setVisibility(View.GONE);
        } else {
            instance.bind.btnAddFolder.setVisibility(View.VISIBLE);
            instance.bind.btnAddFolderM.setVisibility(View.VISIBLE);
            if (instance.selection == null) {
                instance.bind.buttonSelectStart.setVisibility(View.VISIBLE);
                instance.bind.buttonCancelSelect.setVisibility(View.VISIBLE);
            } else {
                instance.bind.buttonSelectStart.setVisibility(View.GONE);
                instance.bind.buttonCancelSelect.setVisibility(View.GONE);
            }

            // Inside other folders, import is offered only for type 12.
            if (instance.currentFolder.getType() == 12)
                instance.bind.btnImport.setVisibility(View.VISIBLE);
            else
                instance.bind.btnImport.setVisibility(View.GONE);
        }

        // Sync is hidden for types -2 and 12. Every other type, 14 included, shows it.
        if (instance.currentFolder.getType() == -2 ||
                instance.currentFolder.getType() == 12) {
            instance.bind.btnSync.setVisibility(View.GONE);
        }
        else
        if (instance.currentFolder.getType() == 14) {
            instance.bind.btnSync.setVisibility(View.VISIBLE);
        }
        else
            instance.bind.btnSync.setVisibility(View.VISIBLE);

        // The filter bar appears only for types 10, 12 and 14. updateAdapter hides it again when
        // the list is empty.
        instance.bind.filtersListLL.setVisibility(
                instance.currentFolder.getType() == 10 ||
                instance.currentFolder.getType() == 14 ||
                instance.currentFolder.getType() == 12 ? View.VISIBLE : View.GONE);

        // The fragment, context and activity are captured before the thread starts. The worker
        // then reads the fragment that was current when the reload began, even if the static
        // instance changes meanwhile.
        final fragmentIGNPoints owner = instance;
        final Context ctx = instance.getContext();
        final Activity activity = instance.getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final fragmentIGNPoints instance = owner;

                ArrayList<Object> fobjs = null;

                // The folder type decides which sources fill the list. Folders come first in each
                // case, then favorites or points. Unknown types give null, which updateAdapter
                // shows as an empty list.
                switch (instance.currentFolder.getType()) {
                    case -2:
                        // Type -2 lists only the root-level folders.
                        fobjs = ToArrayList(DB_Folder.getRootLevelFolders(-2, ctx));
                        break;
                    // Type 10 shows source-0 point favorites, plus local points from
                    // getPoints(..., 1) with source "ign" that no source-0 favorite already
                    // covers. For example, a favorite and a local point that both have ign id 42
                    // show only the favorite.
                    case 10:
                        fobjs = ToArrayList(DB_Folder.getAllOfType(10, instance.currentFolder),
                                DB_Favorite.getAllOfType("poi", instance.currentFolder.getId(), 0));

                        // Add local POIs from IGN source to the list
                        DB_Poi[] poisIgn = DB_Poi.getPoints(instance.currentFolder.getId(), 1);
                        if (poisIgn != null) {
                            for (DB_Poi p : poisIgn) {
                                if (p.getSource().equals("ign")) {
                                    boolean exists = false;
                                    for (Object o : fobjs) {
                                        // Only favorites take part in the match; folders and
                                        // points are passed over.
                                        if (o.getClass() != DB_Folder.class && o.getClass() == DB_Favorite.class) {
                                            DB_Favorite fav = (DB_Favorite) o;
                                            if (fav.getIgn_id() == p.getIgn_id() && fav.getSource() == 0) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!exists) {
                                        fobjs.add(p);
                                    }
                                }
                            }
                        }
                        break;
                    // Type 11 shows subfolders and points from getPoints(..., 1). Type 12 uses
                    // getPoints(..., 0).
                    case 11:
                        fobjs = ToArrayList(DB_Folder.getAllOfType(11, instance.currentFolder),
                            DB_Poi.getPoints(instance.currentFolder.getId(), 1)
                        );
                        break;
                    case 12:
                        fobjs = ToArrayList(DB_Folder.getAllOfType(12, instance.currentFolder),
                            DB_Poi.getPoints(instance.currentFolder.getId(), 0)
                        );
                        break;
                    // Type 14 shows source-1 point favorites, plus local points from
                    // getPoints(..., 2) whose weTrek id matches none of those favorites.
                    case 14:
                        fobjs = ToArrayList(DB_Folder.getAllOfType(14, instance.currentFolder),
                            DB_Favorite.getAllOfType("poi", instance.currentFolder.getId(), 1));

                        // Add local POIs from weTrek source to the list
                        DB_Poi[] poisWT = DB_Poi.getPoints(instance.currentFolder.getId(), 2);
                        if (poisWT != null) {
                            for (DB_Poi p : poisWT) {
                                boolean exists = false;
                                for (Object o : fobjs) {
                                    if (o.getClass() != DB_Folder.class && o.getClass() == DB_Favorite.class) {
                                        DB_Favorite fav = (DB_Favorite) o;
                                        if (fav.getWeTrekID() == p.getWeTrekID()) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                }
                                if (!exists)
                                    fobjs.add(p);
                            }
                        }
                        break;
                    default:
                        fobjs = null;
                        break;
                }

                ArrayList<Object> final_fobjs = fobjs;
                // The adapter drives views, so it must be built on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter(final_fobjs);
                    }
                });
            }}).start();
    }

    /**
     * The old adapter's edit mode is kept and the adapter is replaced. A null or empty list leaves
     * no adapter and hides the filter bar, and the list view is then given null, which empties it.
     */
    private static void updateAdapter(ArrayList<Object> fobjs) {
        if (instance == null) return;
        boolean inEditMode = instance.adapter != null && instance.adapter.isInEditMode();
        instance.adapter = null;
        if (fobjs != null && fobjs.size() > 0) {
            instance.adapter = new PoisAdapterFolder(instance.getContext(), fobjs, new PoisAdapterFolder.AdapterListener() {
                @Override
                public void onSelectionChanged() {
                    // Adapter events are forwarded to the current instance, so they reach this
                    // fragment's own handlers.
                    instance.OnAdapterSelectionChanged();
                }

                @Override
                public void onFolderTapped(DB_Folder folder) {
                    if (instance != null)
                        instance.OnAdapterFolderTapped(folder);
                }

                @Override
                public void onRenameFolder(DB_Folder folder) {
                    if (instance != null)
                        instance.RenameFolder(folder);
                }

                @Override
                public DB_Folder getCurrentFolder() {
                    if (instance != null)
                        return instance.currentFolder;
                    return null;
                }

                @Override
                public void onFavoriteChanged() {
                    // Any favorite change made through the list is synced at once.
                    DB_Favorite.syncFavorites(instance.getContext(), null);
                }

                @Override
                public void updateFilters() {
                    // Filter chips are recomputed from the full, unfiltered list this adapter was
                    // built with.
                    instance.adapterFilters.updateFilters(fobjs);
                    fragmentIGNPoints.setFilters(instance.adapterFilters.getFilters());
                }

                // Updates the chip counts from the unfiltered items. A toast appears only when
                // filtering hid something; for example, 10 items with 3 shown give a message built
                // from 3 and 10.
                @Override
                public void filtersApplied(ArrayList<Object> itemsIn, ArrayList<Object> itemsOut) {
                    instance.adapterFilters.updateFiltersCount(itemsIn);
                    // Toast
                    int allItems = itemsIn.size();
                    int visibleItems = itemsOut.size();

                    if (allItems > 0 && visibleItems < allItems)
                    {
                        String msg = String.format(getInstance().getContext().getString(R.string.showing_of_entries), visibleItems, allItems);
                        NQToast.makeText(getInstance().getContext(), msg, NQToast.LENGTH_SHORT).show();
                    }
                }
            }, instance.adapterFilters.getFilters());

            if (fobjs.size() == 0) {
                instance.bind.btnSelectAll.setVisibility(View.GONE);
                instance.bind.btnSelectNone.setVisibility(View.GONE);
                instance.bind.buttonCancelSelect.setVisibility(View.GONE);
                instance.bind.buttonSelectStart.setVisibility(View.GONE);
            }

            // The filters are seeded from the full list before the saved selection and the sort
            // are applied.
            instance.adapterFilters.updateFilters(fobjs);
            instance.adapter.setInEditMode(inEditMode);

            // A selection saved by CreateNewFolder is restored once and then discarded.
            if (instance.lastSelection != null)
                instance.adapter.setSelection(instance.lastSelection);
            instance.lastSelection = null;
            instance.refreshSelectButtons();

            // Sorting is skipped at the top level, where getSortMethod returns null.
            if (instance.adapter != null && instance.getSortMethod() != null)
                instance.adapter.sort(new ListSortComparer(instance.getSortMethod()));

            instance.adapter.setInEditMode(inEditMode);
            // Tapping a favorite fetches its info behind a wait dialog. A source-1 result with
            // status -12346 is shown on the map at once. With -12345, the map first reloads that
            // point. Any other non-null result is stored through AddPoiToDB and then shown. A null
            // result only closes the dialog.
            instance.adapter.set_listener(new PoisAdapterFolder.OnPoiClickListener() {
                @Override
                public void onFavPoiSelected(DB_Favorite poi) {
                    PleaseWaitDialog dlg = new PleaseWaitDialog(getInstance().getContext(), getInstance().getContext().getString(R.string.downloading));
                    dlg.show();
                    fragmentIGNPoints.GetPoiInfoFromFavorite(instance.getContext(), poi, new OnFavToPoiListener() {
                        @Override
                        public void OnPoiInfoResult(DB_Favorite fav, PoiInfoResult res) {
                            boolean isWeTrek = fav.getSource() == 1;
                            if (isWeTrek && res != null && res.getStatus() == -12346){
                                dlg.dismiss();
                                //set poiInfo selection
                                fragmentMap map = instance.getMap();
                                map.showPOI(res, true, false, true);
                                reloadData();
                            }
                            else
                            if (isWeTrek && res != null && res.getStatus() == -12345){
                                dlg.dismiss();
                                //set poiInfo selection
                                fragmentMap map = instance.getMap();
                                map.reloadPoi(res.getObjet().getId());
                                map.showPOI(res, true, false, true);
                                reloadData();
                            }
                            else
                            if (res != null)
                                fragmentPoiInfo.AddPoiToDB(instance.getContext(), res, -1, 1, new fragmentPoiInfo.PoiActionListener() {
                                    @Override
                                    public void OnActionResult(boolean intrack, boolean removed) {
                                        dlg.dismiss();
                                        reloadData();
                                    }

                                    @Override
                                    public void OnPoiDownloaded(long poiID) {
                                        dlg.dismiss();
                                        fragmentMap map = instance.getMap();
                                        // The map reloads the newly stored point by its database
                                        // id before showing it, so the point exists on the map.
                                        map.reloadPoi((int)poiID);
                                        //set poiInfo selection
                                        map.showPOI(res, true, false, true);
                                        reloadData();
                                    }
                                });
                            else
                                dlg.dismiss();
                        }

                        @Override
                        public void NoLogin() {
                            dlg.dismiss();
                            NQToast.makeText(instance.getContext(),
                                    instance.getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onDbPoiSelected(DB_Poi poi) {
                    // Local points are already stored, so they go straight to the map.
                    instance.getMap().showPOI(poi, true, true);
                }

                @Override
                public void onReload() {
                    reloadData();
                }
            });
        }
        else
            instance.bind.filtersListLL.setVisibility(View.GONE);

        // The header and buttons are refreshed even when no adapter was built, so the empty and
        // login states still show.
        instance.refreshSelection();
        instance.refreshSelectButtons();

        instance.bind.listTracks.setAdapter(instance.adapter);
    }

    /**
     * Each caller wants the map visible, so the map view is brought up before the map fragment is
     * returned.
     */
    private fragmentMap getMap()
    {
        MainActivity activity = (MainActivity) getActivity();
        activity.ShowMap();
        return activity.getFragmentMap();
    }

    /**
     * Returns true when the back press was used here. The first press clears a selection, the next
     * goes up one folder, and at the top it returns false so the caller can handle it.
     */
    public static boolean handleBack() {

        if (instance.adapter != null && instance.adapter.getSelectionCount() > 0) {
            instance.adapter.resetSelection();
            return true;
        }

        if (instance.path.size() < 1)
            return false;

        DB_Folder prev = instance.path.get(instance.path.size()-1);
        instance.currentFolder = prev;
        instance.path.remove(instance.path.size()-1);

        reloadData();
        return true;
    }

    /**
     * While a move is pending, taps on the top level and on any folder being moved are ignored,
     * which stops a folder from being moved into itself.
     */
    private void OnAdapterFolderTapped(DB_Folder tapped) {
        // while items are being moved, the root and the moved folders can't be entered
        if (selection != null) {
            if (tapped.getId() == -10) return;
            for (Object f : selection) {
                if (f.getClass() == DB_Folder.class && ((DB_Folder)f).getId() == tapped.getId())
                {
                    return;
                }
            }
        }

        DB_Folder next = null;
        // Tapping the current folder's parent works like back and pops the stack. Any other folder
        // is pushed. For example, inside folder 7 with parent 3, tapping folder 3 returns to the
        // previous entry of path.
        if (tapped.getId() == currentFolder.getParentId()) {
            next = path.get(path.size()-1);
            path.remove(path.size()-1);
        } else {
            next = tapped;
            path.add(currentFolder);
        }


        currentFolder = next;
        reloadData();
    }

    /**
     * Picks the singular string for exactly one item and the plural string for zero or more than
     * one.
     */
    private String getSelectionText(int count) {
        if (count == 1)
            return getString(R.string.selected_1, count);
        else
            return getString(R.string.selected_many, count);
    }

    /**
     * The header row is hidden at the top level. While anything is selected or moving, the title
     * shows a count instead of the folder name. The count comes from lastSelection first, then the
     * pending move, then the adapter. For example, two cut items give the plural text with 2.
     */
    private void refreshSelection() {
        if (instance.currentFolder != null && instance.currentFolder.getId() == -10)
            instance.bind.headerButtons.setVisibility(View.GONE);
        else
            instance.bind.headerButtons.setVisibility(View.VISIBLE);

        if (lastSelection != null || selection != null || (adapter != null && adapter.getSelectionCount() != 0)) {
            int countSelected = adapter != null ? adapter.getSelectionCount() : 0;
            if (selection != null) countSelected = selection.size();
            if (lastSelection != null) countSelected = lastSelection.size();

            instance.bind.curFolder.setText(getSelectionText(countSelected));
        }
        else
            bind.curFolder.setText(instance.currentFolder.getName());
    }

    private void OnAdapterSelectionChanged() {
        refreshSelection();

        // With nothing selected and no move pending, the import/sync bar returns.
        if (adapter.getSelectionCount() == 0 && selection == null) {
            bind.layoutImportSync.setVisibility(View.VISIBLE);
            bind.layoutSelection.setVisibility(View.GONE);
        }
        else {
            // Starting a new selection while a move is pending cancels that move.
            if (selection != null && adapter.getSelectionCount() > 0) {
                selection = null;
                adapter.setInMoveState(null);
            }

            bind.layoutImportSync.setVisibility(View.GONE);
            bind.layoutSelection.setVisibility(View.VISIBLE);

            // During a move, only Move and Cancel are offered.
            if (selection != null) {
                bind.btnMove.setVisibility(View.VISIBLE);
                bind.btnDelete.setVisibility(View.GONE);
                bind.btnDuplicate.setVisibility(View.GONE);
                bind.btnDownloadFav.setVisibility(View.GONE);
                bind.btnRemoveFav.setVisibility(View.GONE);
                bind.btnCut.setVisibility(View.GONE);
                bind.btnVisible.setVisibility(View.GONE);
                bind.btnExport.setVisibility(View.GONE);
                bind.btnCancelMove.setVisibility(View.VISIBLE);
            } else {
                bind.btnCut.setVisibility(View.VISIBLE);

                // In favorite folders (types 10 and 14), the actions are download and unfavorite.
                // Delete appears only when a folder is among the selected items, since delete
                // ignores favorites.
                if (instance.currentFolder.getType() == 10 || instance.currentFolder.getType() == 14) {
                    bind.btnDelete.setVisibility(View.GONE);
                    bind.btnDuplicate.setVisibility(View.GONE);

                    if (adapter.getSelectionCount() > 0) {
                        for (Object o : adapter.getSelection()) {
                            if (o instanceof DB_Folder) {
                                bind.btnDelete.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    bind.btnVisible.setVisibility(View.GONE);
                    bind.btnExport.setVisibility(View.GONE);
                    bind.btnDownloadFav.setVisibility(View.VISIBLE);
                    bind.btnRemoveFav.setVisibility(View.VISIBLE);
                } else {
                    bind.btnDelete.setVisibility(View.VISIBLE);
                    bind.btnDuplicate.setVisibility(View.VISIBLE);
                    bind.btnVisible.setVisibility(View.VISIBLE);
                    bind.btnExport.setVisibility(View.VISIBLE);
                    bind.btnDownloadFav.setVisibility(View.GONE);
                    bind.btnRemoveFav.setVisibility(View.GONE);
                }

                bind.btnMove.setVisibility(View.GONE);
                bind.btnCancelMove.setVisibility(View.GONE);
            }
        }

        refreshSelectButtons();
    }

    /**
     * Sets the select, select-all, back, add-folder, import, show/hide and login-prompt controls
     * from the adapter's state, the pending move and the folder type. It runs after every
     * selection change and every adapter rebuild.
     */
    private void refreshSelectButtons() {
        if (adapter != null) {
            if (selection != null) {
                bind.buttonSelectStart.setVisibility(View.GONE);
                bind.buttonCancelSelect.setVisibility(View.GONE);
            }
            else {
                if (instance.currentFolder.getId() == -10) {
                    bind.buttonSelectStart.setVisibility(View.GONE);
                    bind.buttonCancelSelect.setVisibility(View.GONE);
                }
                else {
                    bind.buttonSelectStart.setVisibility(View.VISIBLE);
                    // Cancel-select is offered only in type 10 folders.
                    bind.buttonCancelSelect.setVisibility(instance.currentFolder.getType() == 10 ? View.VISIBLE : View.GONE);
                }
            }
            int total = adapter.getSelectableCount();
            int selected = adapter.getSelectionCount();

            if (adapter.isInSelectMode()) {
                bind.buttonSelectStart.setText(R.string.cancel);
                // Select-all shows until everything selectable is selected. Select-none shows only
                // when all of it is. For example, with 3 of 5 selected only select-all shows.
                bind.btnSelectAll.setVisibility(selected < total ? View.VISIBLE : View.GONE);
                bind.btnSelectNone.setVisibility(selected == total ? View.VISIBLE : View.GONE);
                bind.backButton.setVisibility(View.GONE);
                bind.btnAddFolder.setVisibility(View.GONE);
            } else {
                bind.buttonSelectStart.setText(R.string.select);
                bind.btnSelectAll.setVisibility(View.GONE);
                bind.btnSelectNone.setVisibility(View.GONE);
                bind.backButton.setVisibility(instance.currentFolder.getId() == -10 ? View.GONE : View.VISIBLE);
            }

            // Outside type 10, the show/hide button follows the same majority rule as its click
            // handler. With fewer than half of the selected tracks and points hidden, it offers
            // the show string in the enabled tint; otherwise the hide string in the disabled tint.
            // For example, 1 of 4 hidden gives 1 < 2, so the show form is used.
            if (selected > 0 && instance.currentFolder.getType() != 10) {
                boolean isWholeVisible = true;

                int hidden = 0, total2 = 0;
                for (Object o : adapter.getSelection()) {
                    if (o.getClass() == DB_Track.class) {
                        total2++;
                        if (((DB_Track)o).getState() == 1)
                            hidden++;
                    }
                    if (o.getClass() == DB_Poi.class) {
                        total2++;
                        if (((DB_Poi)o).getState() == 1)
                            hidden++;
                    }
                }
                // With only folders or favorites selected, there is nothing to show, hide or
                // duplicate, so both buttons hide.
                if (total2 == 0) {
                    bind.btnVisible.setVisibility(View.GONE);
                    bind.btnDuplicate.setVisibility(View.GONE);
                }
                else {
                    bind.btnVisible.setVisibility(View.VISIBLE);
                    bind.btnDuplicate.setVisibility(View.VISIBLE);
                }
                isWholeVisible = hidden < total2/2.;

                ViewUtils.setButtonsImagesTint(bind.btnVisible, isWholeVisible ? csEnabled : csDisabled);
                bind.btnVisible.setText(isWholeVisible ? R.string.route_swipe_map_show : R.string.route_swipe_map_hide);
            }


            // Import and add-folder are hidden in select mode. Otherwise import shows for type 12
            // or id -10, and add-folder shows everywhere but the top level; the second add-folder
            // button also hides for type -2.
            if (adapter.isInSelectMode() == true) {
                bind.btnImport.setVisibility(View.GONE);
                bind.btnAddFolder.setVisibility(View.GONE);
                bind.btnAddFolderM.setVisibility(View.GONE);
            } else {
                if (currentFolder.getType() == 12 || currentFolder.getType() == -10)
                    bind.btnImport.setVisibility(View.VISIBLE);
                else
                    bind.btnImport.setVisibility(View.GONE);

                if (currentFolder.getId() == -10) {
                    bind.btnAddFolder.setVisibility(View.GONE);
                    bind.btnAddFolderM.setVisibility(View.GONE);
                } else {
                    bind.btnAddFolder.setVisibility(View.VISIBLE);
                    bind.btnAddFolderM.setVisibility(instance.currentFolder.getType() == -2 ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            bind.btnSelectAll.setVisibility(View.GONE);
            bind.btnSelectNone.setVisibility(View.GONE);
            bind.backButton.setVisibility(instance.currentFolder.getId() == -10 ? View.GONE : View.VISIBLE);
        }

        // The login prompt applies only to types 10, 11 and 14. Type 14 checks the Firebase
        // sign-in, and the others check for stored customer info.
        if (instance.currentFolder.getType() != 10 &&
                instance.currentFolder.getType() != 11 &&
                instance.currentFolder.getType() != 14) {
            bind.loginPromptLl.setVisibility(View.GONE);
        }
        else
        {
            boolean ign_loggedin;
            if (instance.currentFolder.getType() == 14)
                ign_loggedin = FirebaseAuthManager.getInstance().isUserSignedInWithCredentials();
            else
                ign_loggedin = IGNConfiguration.getCustomer_info() == null ? false : true;

            if (ign_loggedin == false)
            {
                // A logged-out user who still has items sees the list. The prompt replaces the
                // import/sync bar only when the list is empty.
                if (adapter != null && adapter.getCount() != 0) {
                    bind.loginPromptLl.setVisibility(View.GONE);
                    bind.layoutImportSync.setVisibility(View.VISIBLE);
                }
                else {
                    bind.loginPromptLl.setVisibility(View.VISIBLE);
                    bind.layoutImportSync.setVisibility(View.GONE);
                    if (instance.currentFolder.getType() == 14) {
                        bind.loginPrompt.setText(R.string.login_to_view_pois_wt);
                        bind.btnDoLogin.setText(R.string.login_ign_wt);
                    } else {
                        bind.loginPrompt.setText(R.string.login_to_view_pois);
                        bind.btnDoLogin.setText(R.string.wetrek);
                    }
                }

            }
            else {
                bind.loginPromptLl.setVisibility(View.GONE);
                // When logged in, the import/sync bar shows only if nothing is selected and no
                // move is pending.
                if ((adapter == null || adapter.getSelection() == null || adapter.getSelection().size() <= 0) && selection == null)
                    bind.layoutImportSync.setVisibility(View.VISIBLE);
                else
                    bind.layoutImportSync.setVisibility(View.GONE);
            }
        }

        // Only folders with id 1 or above can be renamed, so the top level and other ids below 1
        // hide the rename button.
        bind.curFolderRename.setVisibility(currentFolder.getId() < 1 ? View.GONE : View.VISIBLE);
    }



    /**
     * An empty name is ignored. A new folder takes the current folder's type and has the current
     * folder as its parent.
     */
    private void CreateNewFolder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(R.string.give_name_for_map);

        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alert.setView(input);

        alert.setIcon(R.drawable.ic_folder);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (value.length() > 0) {
                    dialog.dismiss();

                    DB_Folder folder = new DB_Folder(value, currentFolder.getType(), currentFolder.getId());
                    DB_Folder.insertFolder(folder);

                    // The adapter's selection is saved before the reload, so updateAdapter can
                    // restore it on the rebuilt adapter.
                    lastSelection = adapter != null ? adapter.getSelection() : new ArrayList<>();

                    reloadData();
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * The field starts with the current name. An empty entry is ignored; otherwise the new name is
     * stored and the list reloaded.
     */
    private void RenameFolder(final DB_Folder folder)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(R.string.give_name_for_folder);

        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setText(folder.getName());
        alert.setView(input);

        alert.setIcon(R.drawable.ic_folder);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (value.length() > 0) {
                    dialog.dismiss();

                    folder.setName(value);
                    folder.updateFolderName();

                    reloadData();
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void setSortIcon() {
    }
}
