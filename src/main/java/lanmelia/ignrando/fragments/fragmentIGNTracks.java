/*
 * Shows a browsable hierarchy of folders, favorites, tracks and points of interest, and runs the
 * batch actions on selected entries: move, delete, duplicate, show or hide on the map, export,
 * favorite and download. A single static instance is shared by every static entry point. The
 * static reloadData reads the current folder's contents from the DB classes on a background
 * thread, then rebuilds the TracksAdapterFolder on the UI thread, carrying over edit mode, move
 * state, the last selection, the filters and the sort order. Navigation keeps a stack of parent
 * folders in path, and the move selection lives in selection until Move or Cancel is pressed.
 * Favorite toggling and favorite downloads walk the selection one index at a time, starting the
 * next step from each network callback, and both end with a reload.
 */
package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.RouteActionActions;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.BlueArrayAdapter;
import lanmelia.ignrando.adapters.FavFiltersAdapter;
import lanmelia.ignrando.adapters.TracksAdapterFolder;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.FragmentIgnTracksBinding;
import lanmelia.ignrando.dialogs.DialogGetText;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.objects.Filters;
import lanmelia.ignrando.objects.ListSortComparer;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.objects.RouteDownloader;

public class fragmentIGNTracks extends Fragment {

    /**
     * Shared reference set by newInstance and onCreateView and cleared in onDestroyView; every
     * static method returns early while it is null, so calls made without a view do nothing.
     */
    static fragmentIGNTracks instance;

    /**
     * True while downloadSelectedFav is running its chain; reloadData returns without doing
     * anything until the chain resets it at the end, so the list is not rebuilt under the running
     * download.
     */
    boolean inBatchOperation = false;

    public static fragmentIGNTracks getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance; onCreateView assigns it again, so whichever fragment last
     * created its view is the one the static methods act on.
     */
    public static fragmentIGNTracks newInstance() {
        instance = new fragmentIGNTracks();
        return instance;
    }

    /**
     * View binding, null until onCreateView; most methods use it without a null check and rely on
     * being called only while the view exists.
     */
    FragmentIgnTracksBinding bind = null;

    TracksAdapterFolder adapter = null;
    FavFiltersAdapter adapterFilters = null;

    /**
     * Position in the sorting_mode string array shown by the spinner; onCreateView and reloadData
     * overwrite the starting value with the sort saved for the current folder type.
     */
    private int sortMethod = 3;

    /**
     * Folder type the filters adapter was last built for; reloadData compares it with the current
     * folder type and rebuilds the filters through updateAdapter(true) when they differ.
     */
    int lastFolderTypes = -10;
    /**
     * Starts at the root entry with id -10; that id marks the root across the class, where sorting
     * is off and the back button, select buttons and header are hidden.
     */
    private DB_Folder currentFolder = new DB_Folder(-10L, ".", -1, 0L);

    /**
     * Reloads the routes if the fragment exists.
     */
    public static void reloadRoutes() {

        // Nothing to reload while no fragment has created its view.
        if (instance == null)
            return;

        reloadData();
    }
    // parent folders of the current one, used to go back
    ArrayList<DB_Folder> path = new ArrayList<>();
    // null is no selection
    // not null means in move state.
    ArrayList<Object> selection = null;
    /**
     * Selection saved before a folder is created or renamed so that the rebuilt adapter can
     * restore it; reloadData applies it once and then clears it.
     */
    ArrayList<Object> lastSelection = null;

    /**
     * reload data state
     * @param disableSelections - disable current selection.
     */
    public static void reloadData(boolean disableSelections)
    {

        // Clearing selection ends any pending move before the list is rebuilt.
        if (disableSelections && instance != null)
            instance.selection = null;

        reloadData();
    }
    /**
     * reload data state
     */
    public static void reloadData() {

        if (instance == null)
            return;

        if (instance.getActivity() == null)
            return;

        // While favorites are being downloaded, rebuilding is deferred; downloadSelectedFav calls
        // reloadData(true) itself once its chain ends.
        if (instance.inBatchOperation)
            return;

        // When the folder type changed, for example on entering a folder of another type,
        // updateAdapter rebuilds the filter adapter, sets lastFolderTypes and calls reloadData
        // again, which then passes this check and continues below.
        if (instance.lastFolderTypes != instance.currentFolder.getType()) {
            instance.updateAdapter(true);
            return;
        }

        // The sort choice is stored per folder type, so it is read again for the folder now shown
        // and pushed into the spinner before the list is built.
        instance.sortMethod = AppSettings.getInstance().getDefaultSorting(instance.currentFolder.getType());
        instance.bind.sortingMethod.setSelection(instance.sortMethod);


        // Going back to the root while items are marked for moving cancels the move, since nothing
        // can be moved into the root.
        if (instance.adapter != null &&
                instance.adapter.hasMovingItems() &&
                instance.currentFolder.getId() == -10L) {
            instance.adapter.setInMoveState(null);
            instance.selection = null;
        }

        // The import/sync bar and the selection action bar are shown one at a time, chosen by
        // whether a move selection is pending.
        if (instance.selection == null) {
            instance.bind.layoutImportSync.setVisibility(View.VISIBLE);
            instance.bind.layoutSelection.setVisibility(View.GONE);
        } else {
            instance.bind.layoutImportSync.setVisibility(View.GONE);
            instance.bind.layoutSelection.setVisibility(View.VISIBLE);
        }

        // The sync button is hidden for folder types -1 and 3 and shown for every other type; the
        // type 4 branch sets the same visibility as the default branch.
        if (instance.currentFolder.getType() == -1 || instance.currentFolder.getType() == 3)  {
            instance.bind.btnSync.setVisibility(View.GONE);
        }
        else
        if (instance.currentFolder.getType() == 4) {
            instance.bind.btnSync.setVisibility(View.VISIBLE);
        }
        else
            instance.bind.btnSync.setVisibility(View.VISIBLE);

        // The fragment and its activity are captured before the thread starts, because the static
        // instance may be replaced or cleared while the database is read; the runnable checks
        // instance again before touching views.
        final fragmentIGNTracks owner = instance;
        final Activity activity = instance.getActivity();
        new Thread(new Runnable() {

            // Flattens the given arrays into one list in argument order, skipping any null array,
            // so the argument order is the order of entries before sorting.
            private ArrayList<Object> ToArrayList(Object[] ... objects) {

                ArrayList<Object> retVal = new ArrayList<>();

                for (Object[] list : objects) {

                    if (list != null)
                        Collections.addAll(retVal, list);
                }

                return retVal;
            }
            @Override
            public void run() {

                if (instance == null)
                    return;

                if (instance.getActivity() == null)
                    return;

                DB_Favorite[] parcours = null;
                ArrayList<Object> finalObjs = null;

                // Chooses what to list by the current folder's type: type -1 lists root-level
                // folders; types 1, 2 and 4 list subfolders, favorites of type parcours and
                // tracks, with type 1 also listing type 2 subfolders; type 3 lists subfolders and
                // tracks only. The last argument of each DB call differs per type.
                switch (owner.currentFolder.getType())
                {
                    case -1:
                        finalObjs = ToArrayList(DB_Folder.getRootLevelFolders(-1, activity));
                        break;
                    case 1:
                        parcours = DB_Favorite.getAllOfType("parcours", owner.currentFolder.getId(), 0);
                        finalObjs = ToArrayList(DB_Folder.getAllOfType(1, owner.currentFolder),
                                parcours,
                                DB_Folder.getAllOfType(2, owner.currentFolder),
                                DB_Track.getTracks(3, owner.currentFolder.getId(), 0, parcours));
                        break;
                    case 2:
                        parcours = DB_Favorite.getAllOfType("parcours", owner.currentFolder.getId(), 0);
                        finalObjs = ToArrayList(DB_Folder.getAllOfType(2, owner.currentFolder),
                                parcours,
                                DB_Track.getTracks(3, owner.currentFolder.getId(), 0));
                        break;
                    case 3:
                        finalObjs = ToArrayList(DB_Folder.getAllOfType(3, owner.currentFolder),
                                DB_Track.getTracks(3, owner.currentFolder.getId(), 1));
                        break;
                    case 4:
                        parcours = DB_Favorite.getAllOfType("parcours", owner.currentFolder.getId(), 1);
                        finalObjs = ToArrayList(DB_Folder.getAllOfType(4, owner.currentFolder),
                                parcours,
                                DB_Track.getTracks(3, owner.currentFolder.getId(), 3, parcours));
                        break;
                }


                // Effectively final copy so the UI-thread runnable and the adapter listener can
                // capture the loaded list.
                ArrayList<Object> finalFinalObjs = finalObjs;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (instance != null) {
                            // The filter strip appears only when the folder has entries and its
                            // type is 1, 3 or 4.
                            instance.bind.filtersListLL.setVisibility((!finalFinalObjs.isEmpty() && (instance.currentFolder.getType() == 1 || instance.currentFolder.getType() == 4
                            || instance.currentFolder.getType() == 3)) ? View.VISIBLE : View.GONE);

                            // Edit mode is read from the old adapter before it is dropped so that
                            // the new adapter can keep it.
                            boolean inEditMode = instance.adapter != null && instance.adapter.isInEditMode();
                            instance.adapter = null;

                            // With an empty list, the selection controls are hidden;
                            // refreshSelectButtons, called further down, sets buttonSelectStart
                            // and buttonCancelSelect again.
                            if (finalFinalObjs.isEmpty())
                            {
                                instance.bind.btnSelectAll.setVisibility(View.GONE);
                                instance.bind.btnSelectNone.setVisibility(View.GONE);
                                instance.bind.buttonCancelSelect.setVisibility(View.GONE);
                                instance.bind.buttonSelectStart.setVisibility(View.GONE);
                            }

                            // Filter choices are computed from the whole loaded list; the second
                            // argument is false only for type 3 folders.
                            instance.adapterFilters.updateFilters(finalFinalObjs, instance.currentFolder.getType() != 3);

                            // The listener goes through getInstance on every call instead of a
                            // captured fragment, so callbacks reach whichever fragment is current
                            // and do nothing after the view is destroyed.
                            instance.adapter = new TracksAdapterFolder(instance.getActivity(), finalFinalObjs, true, new TracksAdapterFolder.AdapterListener() {
                                @Override
                                public void onSelectionChanged() {
                                    if (fragmentIGNTracks.getInstance() != null)
                                        fragmentIGNTracks.getInstance().OnAdapterSelectionChanged();
                                }

                                @Override
                                public void onFolderTapped(DB_Folder folder) {
                                    if (fragmentIGNTracks.getInstance() != null)
                                        fragmentIGNTracks.getInstance().OnAdapterFolderTapped(folder);
                                }

                                @Override
                                public void onRenameFolder(DB_Folder folder) {
                                    if (fragmentIGNTracks.getInstance() != null)
                                        fragmentIGNTracks.getInstance().RenameFolder(folder);
                                }

                                @Override
                                public DB_Folder getCurrentFolder() {
                                    if (fragmentIGNTracks.getInstance() != null)
                                        return fragmentIGNTracks.getInstance().currentFolder;
                                    return null;
                                }

                                @Override
                                public void onFavoriteChanged() {
                                    // A change to one favorite starts a favorites sync with a null
                                    // result callback.
                                    DB_Favorite.syncFavorites(fragmentIGNTracks.getInstance().getContext(), null);
                                }

                                @Override
                                public void onReloadData() {
                                    fragmentIGNTracks.reloadData();
                                }

                                // Recomputes the filter choices from the list captured when this
                                // adapter was built and applies the current filter array to the
                                // adapter.
                                @Override
                                public void updateFilters() {

                                    instance.adapterFilters.updateFilters(finalFinalObjs, instance.currentFolder.getType() != 3);
                                    setFilters(instance.adapterFilters.getFilters());
                                }

                                // Updates the per-filter counts, then warns when the filters hide
                                // every entry: with 12 entries in the first list and 0 left in the
                                // adapter, the toast reads showing_of_entries formatted with 0 and
                                // 12.
                                @Override
                                public void filtersApplied(ArrayList<Object> selected, ArrayList<Object> adapterList) {
                                    instance.adapterFilters.updateFiltersCount(selected);
                                    int totCount = selected.size();
                                    int curCount = adapterList.size();
                                    if (totCount > 0 && curCount == 0) {
                                        NQToast.makeText(fragmentIGNTracks.getInstance().getContext(),
                                                String.format(fragmentIGNTracks.getInstance().getContext().getString(R.string.showing_of_entries),
                                                        curCount, totCount), NQToast.LENGTH_SHORT).show();
                                    }
                                }
                            }, instance.adapterFilters.getFilters());

                            // Order matters here: edit mode, move state and the restored selection
                            // are set first, because refreshSelection and refreshSelectButtons
                            // read the adapter's selection and mode to label the header and choose
                            // the buttons.
                            instance.adapter.setInEditMode(inEditMode);
                            instance.adapter.setInMoveState(instance.selection);
                            instance.adapter.setActivity(fragmentIGNTracks.getInstance().getActivity());
                            if (instance.lastSelection != null) {
                                instance.adapter.setSelection(instance.lastSelection);
                            }
                            instance.lastSelection = null;
                            instance.refreshSelection();
                            instance.refreshSelectButtons();

                            // getSortMethod returns null at the root, so the root list keeps the
                            // order in which it was loaded.
                            if (instance.getSortMethod() != null) {
                                instance.adapter.sort(new ListSortComparer(instance.getSortMethod()));
                            }
                            instance.bind.listTracks.setAdapter(instance.adapter);
                        }
                    }
                });

            }
        }).start();
    }

    private static void setFilters(Filters[] tracksFilters) {
        // Hands the filter array to the list adapter, which applies it to the entries shown.
        instance.adapter.setFilters(tracksFilters);

        for (Filters f : tracksFilters)
        {
            if (f.getType() != 0 && f.isSelected())
                return;
        }
    }

    /**
     * Returns true when the back press was handled: it first leaves select mode, otherwise it
     * moves up one folder; it returns false at the top of path so the caller can handle the press.
     */
    public static boolean handleBack()
    {
        if (instance == null)
            return false;

        if (instance.adapter != null && instance.adapter.isInSelectMode()) {
            instance.adapter.resetSelection();
            return true;
        }
        if (instance.path.size() < 1)
            return false;

        // The last saved parent becomes the current folder and is popped from path before the
        // reload.
        instance.currentFolder = instance.path.get(instance.path.size() - 1);
        instance.path.remove(instance.path.size() - 1);

        reloadData();
        return true;
    }
    /**
     * Recomputes the visibility and labels of the header, selection, import, folder and login
     * controls from the adapter's selection, the move selection and the current folder's id and
     * type.
     */
    private void refreshSelectButtons() {
        if (instance == null)
            return;

        if (adapter != null)
        {
            // While a move is pending, the select buttons are hidden so only Move and Cancel act
            // on the selection.
            if (selection != null) {
                bind.buttonSelectStart.setVisibility(View.GONE);
                bind.buttonCancelSelect.setVisibility(View.GONE);
            }
            else
                if (instance.currentFolder.getId() == -10L) {
                    bind.buttonSelectStart.setVisibility(View.GONE);
                    bind.buttonCancelSelect.setVisibility(View.GONE);
                }
                else {
                    bind.buttonSelectStart.setVisibility(View.VISIBLE);
                    // The cancel-select button is offered only in type 1 folders.
                    bind.buttonCancelSelect.setVisibility(
                            (instance.currentFolder.getType() == 1) ? View.VISIBLE : View.GONE);
                }

            int totSelectionCount = adapter.getSelectableCount();
            int selectionCount = adapter.getSelectionCount();

            if (adapter.isInSelectMode())
            {
                bind.buttonSelectStart.setText(R.string.cancel);
                // Select-all shows while some entries are unselected and select-none only when all
                // are selected; with 3 of 5 selected only select-all is visible.
                bind.btnSelectAll.setVisibility(selectionCount < totSelectionCount ? View.VISIBLE : View.GONE);
                bind.btnSelectNone.setVisibility(selectionCount == totSelectionCount ? View.VISIBLE : View.GONE);
                bind.backButton.setVisibility(View.GONE);
                bind.btnAddFolder.setVisibility(View.GONE);
            }
            else {
                bind.buttonSelectStart.setText(R.string.select);
                bind.btnSelectAll.setVisibility(View.GONE);
                bind.btnSelectNone.setVisibility(View.GONE);
                bind.backButton.setVisibility(instance.currentFolder.getId() == -10L ? View.GONE : View.VISIBLE);
            }

            // Outside type 1 folders, the tracks and points of interest in the selection are
            // counted, along with how many have state 1, to label the visibility button.
            if (selectionCount > 0 && instance.currentFolder.getType() != 1)
            {
                bind.btnRemoveFav.setVisibility(View.GONE);
                int nbTracks = 0;
                int nbVisible = 0;
                for (Object o : adapter.getSelection())
                {
                    if (o.getClass() == DB_Track.class) {
                        DB_Track track = (DB_Track)o;
                        nbTracks++;
                        if (track.getState() == 1)
                            nbVisible++;
                    }
                    if (o.getClass() == DB_Poi.class) {
                        DB_Poi track = (DB_Poi)o;
                        nbTracks++;
                        if (track.getState() == 1)
                            nbVisible++;
                    }
                }

                if (nbTracks == 0)
                {
                    bind.btnVisible.setVisibility(View.GONE);
                    bind.btnDuplicate.setVisibility(View.GONE);
                }
                else {
                    bind.btnVisible.setVisibility(View.VISIBLE);
                    bind.btnDuplicate.setVisibility(View.VISIBLE);
                }

                // toHide is true when fewer than half of the counted entries have state 1: with 1
                // of 3, 1 < 1.5 gives the show label and the enabled tint; with 2 of 3 it gives
                // the hide label and the disabled tint.
                boolean toHide = nbVisible < (double) nbTracks / 2.0;
                ViewUtils.setButtonsImagesTint(bind.btnVisible, toHide ? csEnabled : csDisabled);
                bind.btnVisible.setText(toHide ? R.string.route_swipe_map_show : R.string.route_swipe_map_hide);
            }
            else {
                bind.btnDuplicate.setVisibility(View.GONE);

                bind.btnRemoveFav.setVisibility(View.VISIBLE);
            }

            if (adapter.isInSelectMode())
            {
                bind.btnImport.setVisibility(View.GONE);
                bind.btnAddFolder.setVisibility(View.GONE);
                bind.btnAddFolderM.setVisibility(View.GONE);
            }
            else {
                // Import is offered only in type 3 folders or when the folder type is -10.
                if (currentFolder.getType() == 3 || currentFolder.getType() == -10) {
                    bind.btnImport.setVisibility(View.VISIBLE);
                }
                else
                    bind.btnImport.setVisibility(View.GONE);
                // Folder creation is hidden at the root and in folder types 1, 2 and 4; the second
                // add button is also hidden for type -1.
                if (currentFolder.getId() == -10L || currentFolder.getType() == 1 ||
                        currentFolder.getType() == 2
                        || currentFolder.getType() == 4)
                {
                    bind.btnAddFolder.setVisibility(View.GONE);
                    bind.btnAddFolderM.setVisibility(View.GONE);
                }
                else {
                    bind.btnAddFolder.setVisibility(View.VISIBLE);
                    bind.btnAddFolderM.setVisibility(instance.currentFolder.getType() == -1 ? View.GONE : View.VISIBLE);
                }

            }
        }
        else {

            bind.btnSelectAll.setVisibility(View.GONE);
            bind.btnSelectNone.setVisibility(View.GONE);
        }
        // The login prompt concerns only folder types 1, 2 and 4, whose contents come from an
        // account.
        if (instance.currentFolder.getType() != 1
                && instance.currentFolder.getType() != 2
                && instance.currentFolder.getType() != 4)
            bind.loginPromptLl.setVisibility(View.GONE);
        else {

            // Type 4 folders need a signed-in Firebase user with credentials; types 1 and 2 need
            // IGN customer info.
            if (instance.currentFolder.getType() == 4
                    ? !FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()
                    : IGNConfiguration.getCustomer_info() == null) {
                // Even without a login, entries already in the list keep it usable, so the prompt
                // is shown only when the list is empty or missing.
                if (adapter != null && adapter.getCount() != 0) {
                    bind.loginPromptLl.setVisibility(View.GONE);
                    bind.layoutImportSync.setVisibility(View.VISIBLE);
                }
                else {
                    bind.loginPromptLl.setVisibility(View.VISIBLE);
                    bind.layoutImportSync.setVisibility(View.GONE);
                    if (instance.currentFolder.getType() == 4) {
                        // Type 4 gets the WeTrek prompt texts; types 1 and 2 get the other prompt
                        // and button texts.
                        bind.loginPrompt.setText(R.string.login_to_view_pois_wt);
                        bind.btnDoLogin.setText(R.string.login_ign_wt);
                    }
                    else {
                        bind.loginPrompt.setText(R.string.login_to_view_pois);
                        bind.btnDoLogin.setText(R.string.wetrek);
                    }
                }
            }
            else {

                bind.loginPromptLl.setVisibility(View.GONE);

                // The import/sync bar stays hidden while anything is selected or a move is
                // pending.
                if ((adapter.getSelection() != null && adapter.getSelection().size() > 0) || selection != null)
                    bind.layoutImportSync.setVisibility(View.GONE);
                else
                    bind.layoutImportSync.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Button tints for the visibility button, loaded once in onCreateView and picked in
     * refreshSelectButtons.
     */
    ColorStateList csEnabled = null;
    ColorStateList csDisabled = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static instance is set first because reloadData and several listeners go through it.
        instance = this;

        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);

        View view = inflater.inflate(R.layout.fragment_ign_tracks, container, false);

        bind = FragmentIgnTracksBinding.bind(view);
        // Kept invisible until refreshSelectButtons decides, after the first load, whether a login
        // is needed.
        bind.loginPromptLl.setVisibility(View.INVISIBLE);
        sortMethod = AppSettings.getInstance().getDefaultSorting(currentFolder.getType());
        setSortIcon();


        bind.btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SyncRoutesAndReload();
            }
        });
        bind.btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFolder != null) {

                    // When importing from inside a type 3 folder, the folder id is handed to
                    // fragmentMap so the imported route can be placed there.
                    if (currentFolder.getType() == 3)
                        fragmentMap.lastFolderToImport = currentFolder.getId();
                }

                ((MainActivity) getActivity()).importRoute();
            }
        });
        bind.btnAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateNewFolder();
            }
        });
        bind.btnAddFolderM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateNewFolder();
            }
        });
        // Starts a move: the current selection is copied into selection and the adapter leaves
        // select mode and shows the move state; the user then opens the target folder and presses
        // Move.
        bind.btnCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind.buttonSelectStart.setVisibility(View.INVISIBLE);

                selection = new ArrayList<>();
                selection.addAll(adapter.getSelection());

                adapter.resetSelection();
                adapter.setInMoveState(selection);
            }
        });
        // Empty folders are deleted at once; non-empty folders, the downloaded tracks of selected
        // favorites, tracks and points of interest are gathered for a confirmation dialog.
        bind.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<DB_Folder> folders = new ArrayList<>();
                ArrayList<DB_Poi> pois= new ArrayList<>();
                ArrayList<DB_Track> track = new ArrayList<>();
                ArrayList<DB_Track_IGN> track_ign = new ArrayList<>();
                for (Object object : adapter.getSelection()) {
                    if (object.getClass() == DB_Folder.class) {
                        DB_Folder folder = (DB_Folder)object;
                        if (DB_Folder.getCountOfObjectsInFolder(folder.getId()) == 0) {
                            folder.deleteFolder();
                        }
                        else
                            folders.add(folder);
                    }
                    if (object.getClass() == DB_Favorite.class) {
                        DB_Favorite favorite = (DB_Favorite)object;

                        if (favorite.getDownloadedTrackIGN() != null)
                            track_ign.add(favorite.getDownloadedTrackIGN());

                        if (favorite.getDownloadedTrack() != null)
                            track.add(favorite.getDownloadedTrack());
                    }
                    if (object.getClass() == DB_Track.class) {
                        track.add((DB_Track)object);
                    }
                    if (object.getClass() == DB_Poi.class) {
                        pois.add((DB_Poi)object);
                    }
                }

                // When nothing needs confirming, for example when only empty folders were
                // selected, the list is reloaded with the selection cleared and no dialog is
                // shown.
                int totalItems = pois.size() + track.size() + track_ign.size() + folders.size();

                if (totalItems <= 0){
                    fragmentIGNTracks.reloadData(true);
                    return;
                }
                checkDeleteItems(folders,track,track_ign, pois);
            }
        });
        // Moves each item of the move selection into the current folder by changing its folder or
        // parent id and saving it; a favorite's downloaded track moves with it. The move state is
        // then cleared and the list rebuilt.
        bind.btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Object object : selection) {
                    if (object.getClass() == DB_Folder.class) {
                        DB_Folder folder = (DB_Folder)object;
                        folder.setParentId(currentFolder.getId());
                        folder.updateFolder();
                    }
                    if (object.getClass() == DB_Favorite.class) {
                        DB_Favorite favorite = (DB_Favorite)object;
                        favorite.setFolderID(currentFolder.getId());
                        favorite.updateFavorite();

                        DB_Track track = favorite.getDownloadedTrack();
                        if (track != null) {
                            track.setFolderID(currentFolder.getId());
                            track.updateTrack();
                        }
                    }
                    if (object.getClass() == DB_Track.class) {
                        DB_Track track = (DB_Track)object;
                        track.setFolderID(currentFolder.getId());
                        track.updateTrack();
                    }
                    if (object.getClass() == DB_Poi.class) {
                        DB_Poi track = (DB_Poi)object;
                        track.setFolderID(currentFolder.getId());
                        track.updatePoi();
                    }
                }
                selection = null;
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
        // Duplicates the selected tracks and points of interest on a background thread behind a
        // wait dialog; other entry types are skipped. The list and the map tracks are reloaded on
        // the UI thread once it finishes.
        bind.btnDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.duplicate));
                dlg.setCancelVisible(true);
                dlg.setDismissOnCancel(true);
                dlg.show();
                final Context ctx = getContext();
                final MainActivity activity = (MainActivity) getActivity();

                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (Object object : adapter.getSelection()) {
                            if (object.getClass() == DB_Track.class) {
                                ((DB_Track) object).duplicate(ctx.getString(R.string.duplicate_head));
                            }
                            if (object.getClass() == DB_Poi.class) {
                                ((DB_Poi) object).duplicate(ctx.getString(R.string.duplicate_head));
                            }
                        }
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                fragmentIGNTracks.reloadData();
                                dlg.dismiss();
                                activity.getFragmentMap().loadTracks(false, false, false );
                            }
                        });
                    }
                });
                thread.start();
            }
        });
        bind.btnRemoveFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until toggleSelectedFav reaches the end of the selection and enables it
                // again.
                bind.btnRemoveFav.setEnabled(false);

                Boolean add = null;
                if (bind.btnRemoveFav.getTag() != null) {
                    // OnAdapterSelectionChanged tags the button ADD or DEL; ADD gives true, DEL
                    // gives false, and a missing tag gives null, which toggles each entry.
                    add = (bind.btnRemoveFav.getTag().toString().compareTo("ADD") == 0);
                }
                toggleSelectedFav(0, add);
            }
        });
        bind.btnFolderRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenameFolder(null);
            }
        });
        bind.btnDownloadFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Downloads run as a chain over the selection; the dialog and the re-enabled
                // button are handled by downloadSelectedFav when the chain ends or needs a login.
                PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                dlg.setCancelVisible(true);
                dlg.setDismissOnCancel(true);
                dlg.show();

                bind.btnDownloadFav.setEnabled(false);
                downloadSelectedFav(0, dlg);
            }
        });
        // Shows or hides the selected tracks and POIs, plus the downloaded tracks of favorites
        // and the tracks found inside selected folders.
        bind.btnVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<Object> tracks = adapter.getSelection();
                int total = 0;
                int totalVisible = 0;
                // Tracks and points of interest count as visible at state 1, favorites when their
                // downloaded track is visible.
                for (Object o : tracks) {

                    if (o.getClass() == DB_Track.class) {

                        DB_Track track = (DB_Track)o;
                        total++;
                        if (track.getState() == 1)
                            totalVisible++;
                    }
                    if (o.getClass() == DB_Poi.class) {

                        DB_Poi track = (DB_Poi)o;
                        total++;
                        if (track.getState() == 1)
                            totalVisible++;
                    }
                    if (o.getClass() == DB_Favorite.class) {
                        DB_Favorite favorite = (DB_Favorite)o;
                        total++;
                        if (favorite.getDownloadedVisible())
                            totalVisible++;
                    }
                }

                // tracks: 1 shown, 2 hidden; pois: 1 shown, 0 hidden
                int state = totalVisible < (double)total / 2.0 ? 1 : 2;
                // With 1 of 4 entries visible, 1 < 2 gives state 1 and poiState 1, so everything
                // is shown; with 2 of 4, it gives 2 and 0.
                int poiState = totalVisible < (double)total / 2.0 ? 1 : 0;

                // The tag set by OnAdapterSelectionChanged overrides the majority above: SHOW
                // gives 1 and 1, any other tag gives 2 and 0.
                if (bind.btnVisible.getTag() != null) {
                    boolean showThem = (bind.btnVisible.getTag().toString().compareTo("SHOW") == 0);
                    state = showThem ? 1 : 2;
                    poiState = showThem ? 1 : 0;
                }

                // Collects the items to change; selected folders are walked recursively through
                // iterateFolderItems.
                ArrayList<Object> tracks2 = new ArrayList<>();
                for (Object o : tracks) {
                    if (o.getClass() == DB_Track.class) {

                        tracks2.add(o);
                    }
                    if (o.getClass() == DB_Poi.class) {

                        tracks2.add(o);
                    }
                    if (o.getClass() == DB_Favorite.class) {
                        DB_Favorite favorite = (DB_Favorite)o;
                        if (favorite.getDownloadedTrack() != null)
                            tracks2.add(favorite.getDownloadedTrack());
                    }
                    if (o.getClass() == DB_Folder.class) {
                        // Only tracks and the downloaded tracks of favorites are taken from a
                        // folder's contents.
                        DB_Folder.iterateFolderItems(".", (DB_Folder)o, new DB_Folder.IFoldersIterate() {
                            @Override
                            public void onFolderMatched(String path, DB_Folder folder) {

                            }

                            @Override
                            public void onItemMatched(String path, Object object) {

                                if (object.getClass() == DB_Track.class) {
                                    tracks2.add(object);
                                }
                                if (object.getClass() == DB_Favorite.class) {
                                    DB_Favorite favorite = (DB_Favorite)object;
                                    if (favorite.getDownloadedTrack() != null)
                                        tracks2.add(favorite.getDownloadedTrack());
                                }
                            }
                        });
                    }
                }

                // Only items whose state differs are saved; tracks are also added to or removed
                // from the map, while points of interest are only saved.
                for (Object o : tracks2) {
                    if (o.getClass() == DB_Track.class) {

                        DB_Track track = (DB_Track)o;
                        if (track.getState() !=  state) {
                            track.setState(state);
                            track.updateTrack();

                            if (state == 1)
                                ((MainActivity) getActivity()).getFragmentMap().reloadTrack(track.getId());
                            else
                                ((MainActivity) getActivity()).getFragmentMap().deleteTrack(track.getId());
                        }
                    }
                    if (o.getClass() == DB_Poi.class) {

                        DB_Poi poi = (DB_Poi)o;
                        if (poi.getState() != poiState)
                        {
                            poi.setState(poiState);
                            poi.updatePoi();
                        }
                    }
                }
                // Rebuilds the list with the selection cleared so the new states and labels are
                // shown.
                reloadData(true);
            }
        });
        bind.btnExport.setOnClickListener(new View.OnClickListener() {
            // Appends to the list stored under the key, creating the list on first use, so
            // exported tracks are grouped by folder path.
            private <T> void Add(HashMap<String, ArrayList<T>> arr, String item, T track) {

                ArrayList<T> tracks = arr.get(item);
                if (tracks == null) {
                    tracks = new ArrayList<>();
                    arr.put(item, tracks);
                }
                tracks.add(track);
            }
            @Override
            public void onClick(View v) {
                ArrayList<Object> tracks = adapter.getSelection();
                HashMap<String, ArrayList<DB_Track>> arr = new HashMap<>();

                // Directly selected tracks and downloaded favorite tracks go under the empty key;
                // a folder's contents are grouped by the path built from that folder's filtered
                // name.
                for (Object o : tracks) {

                    if (o.getClass() == DB_Track.class) {

                        Add(arr,"", (DB_Track)o);

                    }
                    if (o.getClass() == DB_Favorite.class) {
                        DB_Favorite favorite = (DB_Favorite)o;
                        // A favorite is exported only when it has a downloaded IGN track, and then
                        // its downloaded track is added.
                        if (favorite.getDownloadedTrackIGN() != null)
                            Add(arr,"", favorite.getDownloadedTrack());
                    }
                    if (o.getClass() == DB_Folder.class) {
                        DB_Folder f = (DB_Folder)o;

                        DB_Folder.iterateFolderItems(f.getNameFiltered(), f, new DB_Folder.IFoldersIterate() {
                            @Override
                            public void onFolderMatched(String path, DB_Folder folder) {

                            }

                            @Override
                            public void onItemMatched(String path, Object object) {
                                if (object.getClass() == DB_Track.class) {
                                    if (path.length() > 0) {
                                        Add(arr, path, (DB_Track) object);
                                    }
                                    else
                                        Add(arr,"", (DB_Track) object);
                                }

                                if (object.getClass() == DB_Favorite.class) {
                                    DB_Favorite favorite = (DB_Favorite)object;
                                    if (favorite.getDownloadedTrackIGN() != null) {
                                        if (path.length() > 0) {
                                            Add(arr,path, favorite.getDownloadedTrack());
                                        }
                                        else
                                            Add(arr,"", favorite.getDownloadedTrack());
                                    }
                                }
                            }
                        });
                    }
                }

                ((MainActivity) getActivity()).getFragmentMap().ExportToFile(arr,null);
            }
        });
        // Abandons the move and refreshes the action bar from the adapter's current selection.
        bind.btnCancelMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = null;
                adapter.setInMoveState(null);
                OnAdapterSelectionChanged();
            }
        });


        // Moves up one folder like handleBack, without first leaving select mode.
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (instance == null)
                    return;

                if (instance.path.size() < 1)
                    return;

                instance.currentFolder = instance.path.get(instance.path.size() - 1);
                instance.path.remove(instance.path.size() - 1);

                reloadData();
            }
        });
        // Renames the folder being shown.
        bind.curFolderRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenameFolder(currentFolder);
            }
        });

        // The same button enters or leaves select mode; refreshSelectButtons swaps its label
        // between select and cancel.
        bind.buttonSelectStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adapter.isInSelectMode()) {
                    adapter.resetSelection();
                }
                else {
                    if (adapter != null) {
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
        // Opens the account screen so the user can log in; the fragment and page numbers are those
        // used by MainActivity.
        bind.btnDoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() instanceof MainActivity) {

                    ((MainActivity)getActivity()).setFragment(2);
                    ((MainActivity)getActivity()).getFragmentAccount().SelectPage(0, -1);
                }
            }
        });


        // Filter chips scroll horizontally.
        LinearLayoutManager  layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bind.filtersList.setLayoutManager(layoutManager);

        bind.clearFiltes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter adapter's own choices are cleared and an empty filter array is passed
                // to the list adapter.
                adapterFilters.clearFilters();
                setFilters(new Filters[0]);
            }
        });

        // Builds the filter adapter before the first load and records the folder type, so the
        // reloadData call at the end does not rebuild it again.
        updateAdapter(false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.spacer));
        bind.filtersList.addItemDecoration(dividerItemDecoration);


        Spinner spinnerSorting = bind.sortingMethod;
        String[] items = getContext().getResources().getStringArray(R.array.sorting_mode);

        BlueArrayAdapter sortingAdapter = new BlueArrayAdapter(getContext(),items, getString(R.string.sorting_prefix));

        spinnerSorting.setAdapter(sortingAdapter);
        // The spinner starts on the sort saved for the current folder type.
        spinnerSorting.setSelection(AppSettings.getInstance().getDefaultSorting(currentFolder.getType()));

        spinnerSorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The choice is saved for the current folder type and applied at once, except at
                // the root where getSortMethod gives null.
                AppSettings.getInstance().setDefaultSorting(currentFolder.getType(), i);
                sortMethod = i;

                if (adapter != null && instance.getSortMethod() != null) {
                    adapter.sort(new ListSortComparer(instance.getSortMethod()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // First load of the list, run after every listener and adapter is in place.
        reloadData();

        return view;
    }

    private void updateAdapter(boolean reloadData) {

        if (instance == null)
        {
            return;
        }

        // Recording the type here is what stops reloadData from rebuilding the filters on every
        // call.
        int type1 = instance.currentFolder.getType();
        instance.lastFolderTypes = type1;

        // Filter chips are built for the current folder type from the group filters; tapping one
        // flips its selection, saves the filters for this type and applies them to the list
        // adapter when there is one.
        adapterFilters = new FavFiltersAdapter(instance.currentFolder.getType(), true, getContext(), Filters.getGroupFilters(), new FavFiltersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Filters track, int position) {

                if (fragmentIGNTracks.getInstance() != null) {
                    track.setSelected(!track.isSelected());

                    Filters[] arr = adapterFilters.getFilters();
                    Filters.saveTrackFilters(true, instance.currentFolder.getType(), arr);

                    if (adapter != null) {

                        setFilters(arr);
                    }
                }
            }
        });

        bind.filtersList.setAdapter(adapterFilters);
        if (reloadData)
            reloadData();
    }

    /*
     returns null at the root level, where no sorting is applied
     */
    private Integer getSortMethod()
    {
        // At the root, entries keep their loaded order.
        if (currentFolder != null) {
            if (currentFolder.getId() == -10L) {
                return null;
            }
        }
        return sortMethod;
    }

    /**
     * convert / to _ so that not to interfere with paths.
     */
    String folderNameCheck(String name) {

        return name.replace('/', '_');
    }
    /**
     *  delete up to 3 types of items.
     */
    private void checkDeleteItems(ArrayList<DB_Folder> foldersNotEmpty, ArrayList<DB_Track> tracks, ArrayList<DB_Track_IGN> tracksIGN, ArrayList<DB_Poi> pois) {

        // Asks before deleting; the message depends on what the selection holds.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        int ressource = R.string.delete_all_selected_data;

        // The count leaves out the IGN tracks: with one track and one IGN track, total is 1 and
        // the single-track warning is shown; with two or more items the general message is used.
        int total = foldersNotEmpty.size() + tracks.size() + pois.size();

        if (total == 1) {

            if (foldersNotEmpty.size() == 1) {
                ressource = R.string.folder_non_empty;
            }
            else if (tracks.size() == 1) {
                ressource = R.string.route_action_delete_track_warn;
            }
            else if (pois.size() == 1) {
                ressource = R.string.poi_action_delete_warn;
            }
        }

        builder.setTitle(getContext().getString(R.string.delete));

        builder.setMessage(getContext().getString(ressource));
        builder.setCancelable(false);

        // Tracks, IGN tracks and points of interest are deleted first; each non-empty folder is
        // then emptied recursively, removing subfolders and tracks and the downloaded IGN tracks
        // of favorites, before the folder itself is deleted.
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (DB_Track track : tracks) {
                    track.deleteTrack();
                }
                for (DB_Track_IGN track : tracksIGN) {
                    track.deleteTrack();
                }
                for (DB_Poi poi : pois) {
                    poi.deletePoi();
                }
                for (DB_Folder folder : foldersNotEmpty) {

                    DB_Folder.iterateFolderItems(".", folder, new DB_Folder.IFoldersIterate() {
                        @Override
                        public void onFolderMatched(String path, DB_Folder o) {

                            o.deleteFolder();
                        }

                        @Override
                        public void onItemMatched(String path, Object o) {

                            if (o.getClass() == DB_Track.class) {
                                DB_Track track2 = (DB_Track)o;
                                track2.deleteTrack();
                            }
                            if (o.getClass() == DB_Favorite.class) {
                                DB_Favorite favorite = (DB_Favorite)o;
                                if (favorite.getDownloadedTrackIGN() != null)
                                    favorite.getDownloadedTrackIGN().deleteTrack();

                                // favorites are kept, only moved out of the folder
                                favorite.setFolderID(-1L);
                                favorite.Save();
                            }
                        }
                    });

                    folder.deleteFolder();
                }

                // The list is rebuilt without selection and the map reloads its tracks so deleted
                // ones disappear.
                fragmentIGNTracks.reloadData(true);

                ((MainActivity) getActivity()).getFragmentMap().loadTracks(true, false, true);
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling still clears the selection; empty folders from the selection were
                // already deleted before the dialog opened.
                fragmentIGNTracks.reloadData(true);
            }
        });

        builder.show();
    }

    /**
     * add - true to add the selected items to the favorites on the server, false to remove them,
     * null to toggle each one.
     */
    private void toggleSelectedFav(int pos, Boolean add ) {

        // Processes one entry per call and moves to pos + 1 from each network callback, so
        // requests run one after another; past the end it re-enables the button, syncs favorites
        // and reloads.
        ArrayList<Object> arr = adapter.getSelection();
        if (arr == null || pos >= arr.size()) {
            bind.btnRemoveFav.setEnabled(true);
            DB_Favorite.syncFavorites(getContext(),null);
            reloadData(true);
            return;
        }

        DB_Favorite fav = null;

        int ign_id = 0;
        boolean isWT = false;
        long WTID = 0;
        boolean isFav = false;

        // A favorite supplies its own favorite flag and ids; a track is treated as not yet a
        // favorite, as a WeTrek one when its track type is 3; any other entry is skipped.
        if (arr.get(pos).getClass() == DB_Favorite.class) {
            fav = (DB_Favorite)arr.get(pos);
            isFav = fav.isFav();
            ign_id = fav.getIgn_id();
            isWT = fav.getSource() == 1;
            WTID = fav.getWeTrekID();
        }
        else  {
            if (arr.get(pos).getClass() == DB_Track.class) {
                DB_Track track = (DB_Track)arr.get(pos);
                ign_id = track.getIgnid();
                isWT = track.getTrkType() == 3;
                WTID = track.getWeTrekID();
            }
            else {
                toggleSelectedFav(pos + 1, add);
                return;
            }
        }
        // With a set direction, entries already in that state are skipped: when adding, a favorite
        // whose isFav is true goes straight to the next index.
        if ( add != null && add.booleanValue() == isFav) {
            toggleSelectedFav(pos + 1, add);
            return;
        }

        // Removes the favorite on the matching service; the local flag is cleared when the server
        // accepts or when the record was never synced, so unsynced favorites can be removed
        // offline.
        if (isFav) {
            if (isWT) {
                final DB_Favorite myFav = fav;
                WeTrek.getInstance().setFavoris((int) WTID, "parcour", false, getActivity(), new Callback<WT_FavorisSetResponse>() {
                    @Override
                    public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {

                        if (response.isSuccessful() || myFav.getSynced() == 0) {
                            myFav.setIsFav(false);
                            myFav.Save();
                        }
                        toggleSelectedFav(pos + 1, add);
                    }
                    @Override
                    public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                        toggleSelectedFav(pos + 1, add);
                    }
                });
            }
            else {
                final DB_Favorite myFav = fav;
                Client.getInstance().delFavorite(fav.getIgn_id(), "parcours", new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

                        if (response.code() == 200 || myFav.getSynced() == 0) {
                            myFav.setIsFav(false);
                            myFav.Save();
                        }
                        toggleSelectedFav(pos + 1,add);
                    }


                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t1) {
                        toggleSelectedFav(pos + 1,add);
                    }
                });
            }
        }
        else {
            // Adding needs an IGN id above zero, or a WeTrek id above zero for a WeTrek entry;
            // otherwise the entry is skipped.
            if (!(ign_id > 0 || (isWT && WTID > 0))) {
                toggleSelectedFav(pos + 1, add);
                return;
            }
            if (isWT) {
                final DB_Favorite myFav = fav;
                WeTrek.getInstance().setFavoris((int) WTID, "parcour", true, getActivity(), new Callback<WT_FavorisSetResponse>() {
                    @Override
                    public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {

                        // For a selected track myFav is null and nothing is saved locally; for a
                        // favorite, any response marks it as favorite. Failures only move on to
                        // the next entry.
                        if (myFav != null) {
                            myFav.setIsFav(true);
                            myFav.Save();
                        }
                        toggleSelectedFav(pos + 1, add);
                    }
                    @Override
                    public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                        toggleSelectedFav(pos + 1, add);
                    }
                });
            }
            else {

                final DB_Favorite myFav = fav;
                Client.getInstance().addFavorite(ign_id, "parcours", new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

                        if (myFav != null) {
                            myFav.setIsFav(true);
                            myFav.Save();
                        }
                        toggleSelectedFav(pos + 1, add);
                    }


                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t1) {
                        toggleSelectedFav(pos + 1, add);
                    }
                });
            }
        }
    }
    private void downloadSelectedFav(int pos, PleaseWaitDialog dlg) {

        // Without a usable IGN id, a login dialog is shown and the chain stops before any
        // download.
        if ( (IGNConfiguration.ign_id.length() == 0) || IGNConfiguration.isDefaultIGNID()) {

            new DialogLoginToDownload(getContext(), new DialogLoginToDownload.DialogCb() {
                @Override
                public void onLoginRequested() {
                    DialogLoginToDownload.DoLogin(getActivity());
                }
            }).show();
            dlg.dismiss();
            bind.btnDownloadFav.setEnabled(true);
            return;
        }

        // Set on every step and reset only at the end, so reloadData does nothing while the chain
        // runs.
        inBatchOperation = true;

        ArrayList<Object> arr = adapter.getSelection();
        if (arr == null || pos >= arr.size()) {
            dlg.dismiss();
            bind.btnDownloadFav.setEnabled(true);

            inBatchOperation = false;
            reloadData(true);
            return;
        }

        // Only favorites are downloaded; every other entry is skipped.
        if (arr.get(pos).getClass() != DB_Favorite.class) {
            downloadSelectedFav(pos+1, dlg);
            return;
        }
        final DB_Favorite fav = (DB_Favorite)arr.get(pos);

        // When getTrackByID already finds a track for the favorite's IGN id, the favorite is
        // skipped.
        final DB_Track track = DB_Track.getTrackByID(fav.getIgn_id(), true);
        if (track != null) {
            downloadSelectedFav(pos+1, dlg);
            return;
        }

        // Timings are logged at each stage: route info fetch and total, then saving and images.
        long startTime = System.currentTimeMillis();
        Log.d("ROUTEDOWNLOAD", String.format("id:%d,Start", fav.getIgn_id()));
        SearchRest.getInstance().getRoute(fav.getIgn_id(), new Callback<RouteInfoResult>() {
            @Override
            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {

                long fetchedTime = System.currentTimeMillis();
                Log.d("ROUTEDOWNLOAD", String.format("id:%d,fetch_info:%d", fav.getIgn_id(), fetchedTime - startTime));
                RouteInfoResult dl = response.body();
                if (dl != null) {
                    // The route is saved into the favorite's folder; the chain moves on from
                    // CompletedOK, and also when the body is null or the request fails.
                    RouteActionActions.downloadTrack(dl, -1,getContext(), new RouteActionActions.OnResponseCallback() {

                        @Override
                        public void CompletedOK(boolean saved, int did) {
                            long doneTime = System.currentTimeMillis();
                            Log.d("ROUTEDOWNLOAD", String.format("id:%d,total=%d,save/downloaimages:%d", fav.getIgn_id(), fetchedTime - startTime, doneTime - fetchedTime));
                            downloadSelectedFav(pos + 1, dlg);
                        }
                    }, dlg,false, fav.getFolderID(), true);
                } else {
                    downloadSelectedFav(pos + 1, dlg);
                }
            }

            @Override
            public void onFailure(Call<RouteInfoResult> call, Throwable t1) {

                downloadSelectedFav(pos + 1, dlg);
            }
        });
    }
    public void invalidateTracks()
    {
        // Keeps the scroll position while the rows are redrawn: the first visible row and its top
        // offset are saved, layout is blocked while the adapter is notified, and the list is moved
        // back to the same row and offset.
        int firstVisible = instance.bind.listTracks.getFirstVisiblePosition();
        View topView =  instance.bind.listTracks.getChildAt(0);
        int top = 0;
        if (topView != null)
            top = topView.getTop();

        instance.bind.listTracks.setBlockLayoutChildren(true);
        if (instance.adapter != null)
            instance.adapter.notifyDataSetChanged();

        instance.bind.listTracks.setBlockLayoutChildren(false);
        instance.bind.listTracks.setSelectionFromTop(firstVisible,top);

    }
    void downloadPicDAnie() {

        // Downloads a single fixed route id behind a cancellable wait dialog.
        PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
        dlg.setCancelVisible(true);
        dlg.setDismissOnCancel(true);
        dlg.show();

        RouteDownloader routeDownloader = new RouteDownloader("164024", 164024, new Callback<RouteInfoResult>() {

            @Override
            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {

                // Nothing is saved if the user cancelled the dialog before the route info arrived.
                if (!dlg.isCanceled()) {
                    RouteInfoResult dl = response.body();
                    if (dl != null) {
                        // The route is stored with track type 0 and folder id -5 before
                        // downloadTrack saves it.
                        dl.setTrkType(0);
                        dl.setFolderID(-5L);
                        RouteActionActions.downloadTrack(dl, -1, (MainActivity) getContext(), new RouteActionActions.OnResponseCallback() {

                            @Override
                            public void CompletedOK(boolean saved, int did) {


                                // After saving, the stored track's IGN info JSON is parsed back
                                // into a RouteInfoResult and given the track's color and status 2.
                                DB_Track track = DB_Track.getTrackByID(did);
                                if (track != null) {
                                    DB_Track_IGN ign = DB_Track_IGN.getTrackByID(track.getIgnid(), true);
                                    RouteInfoResult result = new Gson().fromJson(ign.getInfo(), new TypeToken<RouteInfoResult>(){}.getType());
                                    result.getObjet().setDisplayColor(track.getColor());
                                    result.setStatus(2);

                                }
                            }
                        }, dlg, true, -1L, true);
                    }
                }
                // The dialog is dismissed as soon as the response is handled, after downloadTrack
                // has been started.
                dlg.dismiss();
            }

            @Override
            public void onFailure(Call<RouteInfoResult> call, Throwable t) {

                dlg.dismiss();
            }
        });
        routeDownloader.start(true);
    }
    public void SyncRoutesAndReload() {


        // Without a network, only the list is reloaded, with the selection cleared.
        if (!Network.isNetworkAvailable(getContext())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragmentIGNTracks.reloadData(true);
                }
            });
        }
        else {

            // Type 4 folders sync WeTrek favorites and reload on the UI thread when the sync
            // reports back; other folders use the favorites sync run by MainActivity.
            if (instance != null &&
                 instance.currentFolder != null &&
                    instance.currentFolder.getType() == 4 ) {

                DB_Favorite.syncWeTrekFavorites(getContext(), new DB_Favorite.OnSyncResult() {
                    @Override
                    public void OnResult(boolean hasChanged) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragmentIGNTracks.reloadData(true);
                            }
                        });
                    }

                    @Override
                    public boolean hasPendingAdding(boolean silent) {
                        // Reports no pending additions to the sync.
                        return false;
                    }

                    @Override
                    public void addedFavorite() {

                    }
                });
            }
            else {

                ((MainActivity) getActivity()).SyncFavorites();

            }
        }
    }

    private void setSortIcon() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the shared reference makes later static calls return early instead of touching
        // a destroyed view.
        instance = null;
    }

    public void toggleEditMode() {

        // Edit mode is held by the adapter; reloadData copies it into each new adapter.
        if (adapter != null) {
            adapter.setInEditMode(!adapter.isInEditMode());
        }
    }

    private void OnAdapterFolderTapped(DB_Folder folder) {

        if (selection != null) {

            // while moving, the root and the moved folders cannot be opened
            if (folder.getId() == -10L)
                return;

            // A folder that is being moved cannot be opened, so nothing can be moved into itself.
            for (Object object : selection) {
                if (object.getClass() == DB_Folder.class) {
                    DB_Folder source = (DB_Folder)object;

                    if (source.getId() == folder.getId())
                        return;
                }
            }
        }
        // Tapping the entry whose id equals the current folder's parent goes up and pops path:
        // inside folder 7 with parent 3, tapping 3 makes the last saved parent current. Any other
        // folder pushes the current one onto path.
        if (folder.getId() == currentFolder.getParentId()) {
            folder = path.get(path.size() - 1);
            path.remove(path.size() - 1);
        }
        else
            path.add(currentFolder);

        currentFolder = folder;
        reloadData();
    }

    private String getSelectionText(int selectionCount) {

        // Picks the singular or plural string for the count.
        if (selectionCount == 1) {
            return getString(R.string.selected_1,selectionCount);
        }
        return getString(R.string.selected_many,selectionCount);
    }

    /**
     * shows the folder name, or the selection count while items are selected.
     */
    private void refreshSelection() {

        // The header buttons are hidden at the root.
        if (instance.currentFolder != null && instance.currentFolder.getId() == -10L) {
            instance.bind.headerButtons.setVisibility(View.GONE);
        }
        else
            instance.bind.headerButtons.setVisibility(View.VISIBLE);

        // The header shows a count while anything is selected: lastSelection wins over the move
        // selection, which wins over the adapter count; with lastSelection holding 2 items and
        // nothing in the adapter, it shows the text for 2.
        if (lastSelection != null || selection != null || adapter.getSelectionCount() > 0) {
            int count = adapter.getSelectionCount();
            count = selection != null ? selection.size() : count;
            count = lastSelection != null ? lastSelection.size() : count;

            instance.bind.curFolder.setText(getSelectionText(count));
        }
        else
            instance.bind.curFolder.setText(instance.currentFolder.getName());
    }

    private void OnAdapterSelectionChanged() {

        refreshSelection();

        // No selection and no pending move brings back the import/sync bar.
        if (adapter.getSelectionCount() == 0 && selection == null) {
            bind.layoutImportSync.setVisibility(View.VISIBLE);
            bind.layoutSelection.setVisibility(View.GONE);
        } else {

            // Selecting entries while a move is pending cancels the move.
            if (selection != null && adapter.getSelectionCount() > 0) {
                selection = null;
                adapter.setInMoveState(null);
            }

            bind.layoutImportSync.setVisibility(View.GONE); // may be in selection mode for moving.
            bind.layoutSelection.setVisibility(View.VISIBLE);

            // During a move, only Move and Cancel are offered.
            if (selection != null) {
                bind.btnMove.setVisibility(View.VISIBLE);
                bind.btnDelete.setVisibility(View.GONE);
                bind.btnDownloadFav.setVisibility(View.GONE);
                bind.btnRemoveFav.setVisibility(View.GONE);
                bind.btnCut.setVisibility(View.GONE);
                bind.btnDuplicate.setVisibility(View.GONE);
                bind.btnVisible.setVisibility(View.GONE);
                bind.btnExport.setVisibility(View.GONE);
                bind.btnCancelMove.setVisibility(View.VISIBLE);
            }
            else {
                bind.btnCut.setVisibility(View.VISIBLE);

                int nbSelection = 0;
                int nbTracks = 0;
                int nbTracksShown = 0;
                int nbFolders = 0;
                int nbFavorite = 0;
                int nbSavd = 0;


                if (adapter.getSelectionCount() > 0) {
                    for (Object o : adapter.getSelection()) {
                        nbSelection++;

                        // Folders are counted as tracks too, so Delete, Visible and Export appear
                        // when a folder is selected.
                        if (o instanceof DB_Folder) {
                            nbFolders++;
                            nbTracks++;
                        }

                        if (o instanceof DB_Favorite) {
                            DB_Favorite fav = (DB_Favorite) o;

                            // A favorite counts as favorite when isFav is true, otherwise as saved
                            // when isOwn is true; it adds to nbTracks only with a downloaded IGN
                            // track.
                            if (fav.isFav()) {
                                nbFavorite++;
                            }
                            else
                            if (fav.isOwn() )
                            {
                                nbSavd++;
                            }
                            if (fav.getDownloadedTrackIGN() != null)
                                ++nbTracks;

                            if (fav.getDownloadedVisible())
                                nbTracksShown++;
                        }
                        if (o instanceof DB_Track) {
                            DB_Track fav = (DB_Track) o;
                            nbTracks++;

                            if (fav.getState() == 1)
                                nbTracksShown++;
                        }
                    }
                }
                bind.btnDelete.setVisibility(nbTracks > 0 ? View.VISIBLE : View.GONE);
                bind.btnVisible.setVisibility(nbTracks > 0 ? View.VISIBLE : View.GONE);

                // The label and tag follow the majority of the whole selection: with 2 shown out
                // of 3 selected, 2 > 1.5 gives HIDE; with 1 of 3, SHOW. btnVisible reads the tag
                // when clicked.
                if ( (double)nbTracksShown > ((double)nbSelection / 2.0)) {
                    bind.btnVisible.setText(R.string.route_swipe_map_hide);
                    bind.btnVisible.setTag("HIDE");
                }
                else {
                    bind.btnVisible.setText(R.string.route_swipe_map_show);
                    bind.btnVisible.setTag("SHOW");
                }
                bind.btnExport.setVisibility(nbTracks > 0 ? View.VISIBLE : View.GONE);

                // Download is offered when favorites and saved entries outnumber nbTracks: with 3
                // favorites of which 1 is downloaded, 3 > 1 shows it.
                bind.btnDownloadFav.setVisibility((nbFavorite + nbSavd) > nbTracks ? View.VISIBLE : View.GONE);

                if (nbFolders == 0) {
                    bind.btnRemoveFav.setVisibility(View.VISIBLE);
                    bind.btnFolderRename.setVisibility(View.GONE);

                }
                else {
                    // Rename is offered only when the single selected entry is a folder.
                    bind.btnFolderRename.setVisibility(nbFolders == 1 && nbSelection == 1 ? View.VISIBLE : View.GONE);

                    bind.btnRemoveFav.setVisibility(View.GONE);
                }
                // More than half of the selection being favorites gives DEL, otherwise ADD;
                // btnRemoveFav passes this choice to toggleSelectedFav.
                if ( (double)nbFavorite > ((double)nbSelection / 2.0)) {
                    bind.btnRemoveFav.setText(R.string.route_swipe_fav_del);
                    bind.btnRemoveFav.setTag("DEL");
                }
                else {
                    bind.btnRemoveFav.setText(R.string.route_swipe_fav_add);
                    bind.btnRemoveFav.setTag("ADD");
                }

                bind.btnMove.setVisibility(View.GONE);
                bind.btnCancelMove.setVisibility(View.GONE);
            }
        }
        refreshSelectButtons();
    }

    private void CreateNewFolder() {

        DialogGetText text = new DialogGetText(getContext(),getString(R.string.folder),
                getString(R.string.give_name_for_folder), getString(android.R.string.ok),
                DialogGetText.Buttons.OK_BACK);

            text.setCallback(new DialogGetText.DialogMessageCB() {
                @Override
                public void onOKPressed(String text) {

                    // An empty name is ignored; a new folder takes the current folder's type and
                    // has the current folder as parent.
                    if (text.length() > 0) {
                        DB_Folder folder = new DB_Folder(text, currentFolder.getType(),currentFolder.getId());
                        DB_Folder.insertFolder(folder);

                        // The selection is kept across the reload so the rebuilt list shows it
                        // again.
                        lastSelection = adapter.getSelection();

                        fragmentIGNTracks.reloadData();
                    }
                }

                @Override
                public void onBackPressed() {

                }
            });

        text.show();
    }
    private void RenameFolder(DB_Folder folder) {

        // Without an explicit folder, the first selected folder is renamed; with none selected,
        // nothing happens.
        if (folder == null) {
            for (Object object : adapter.getSelection()) {

                if (object instanceof DB_Folder) {
                    folder = (DB_Folder)object;
                    break;
                }
            }
        }
        if (folder == null)
            return;

        DialogGetText text = new DialogGetText(getContext(),
                folder.getName(),
                getString(R.string.give_name_for_folder),
                getString(android.R.string.ok),
                DialogGetText.Buttons.OK_BACK
        );

        DB_Folder finalFolder = folder;
        text.setCallback(new DialogGetText.DialogMessageCB() {
            @Override
            public void onOKPressed(String text) {

                // An empty name leaves the folder unchanged; otherwise the name is saved and the
                // selection is kept across the reload.
                if (text.length() > 0) {

                    finalFolder.setName(text);
                    finalFolder.updateFolderName();

                    lastSelection = adapter.getSelection();

                    fragmentIGNTracks.reloadData();
                }
            }

            @Override
            public void onBackPressed() {
            }
        });

        text.show();
    }
}
