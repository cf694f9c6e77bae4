/*
 * Supplies the rows of a list that mixes DB_Track, DB_Favorite and DB_Folder objects, each drawn
 * from one reused row layout with a swipe panel of three action buttons. The caller's list is kept
 * as fullValues, and setFilters rebuilds values, the filtered view that getCount, getItem and
 * getView read; the constructor and sort both call it, so values is filled before rows are drawn.
 * getView resets a recycled row and colours it by move or selection state, then hands off to
 * setupDBTrack, setupDBFav or setupDBFolder, which bind download, delete, show, favorite, rename
 * and upload actions. Those actions report back through AdapterListener, while selection and
 * select mode live in shared fields that every row reads when it redraws.
 */
package lanmelia.ignrando.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourInfo;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.RouteActionActions;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.objects.Filters;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.objects.RouteDownloader;
import lanmelia.ignrando.objects.RouteDownloaderWeTrek;
import lanmelia.ignrando.services.DownloadMapServiceHandler;
import lanmelia.ignrando.views.SwipeRevealLayout;
import lanmelia.ignrando.views.ViewBinderHelper;

public class TracksAdapterFolder extends ArrayAdapter<Object> {
    /**
     * Read back only through isInEditMode in this class; setInEditMode stores it and redraws the
     * rows.
     */
    private boolean inEditMode = false;
    private Activity mActivity = null;

    /**
     * Items currently being moved; null means no move is in progress, which hasMovingItems and
     * isInMoveState rely on. Rows whose item matches one of them are drawn grey and unchecked.
     */
    private ArrayList<Object> movingItems = null;
    private AdapterListener listener = null;

    private boolean inSelectMode = false;
    /**
     * When true, setupDBTrack casts the context to MainActivity to read download progress and
     * binds map actions to track taps; when false, track taps go to clickListener instead.
     */
    private boolean usedFromMainActivity = true;
    /**
     * Enables swiping and the expand icon; when false, getView hides the expand icon and locks
     * every row's swipe panel.
     */
    boolean fromTracksList = false;
    /**
     * Items picked in select mode, matched by class and id through isSelected rather than by
     * reference. Folders whose parentId is -2 or -3 are never added. setSelection can replace this
     * list with the caller's own instance.
     */
    ArrayList<Object> selection = new ArrayList<Object>();
    /**
     * Receives track taps only when usedFromMainActivity is false; favorite and folder rows never
     * use it.
     */
    OnTrackClickListener clickListener = null;
    /**
     * Flag tints: the enabled list for a flag that is set, the disabled list otherwise;
     * UpdateFlags picks one of them for each flag.
     */
    ColorStateList csEnabled;
    ColorStateList csDisabled;

    /**
     * Callback for picking a track when usedFromMainActivity is false; see setClickListener.
     */
    public interface OnTrackClickListener {
        void onTrackSelected(DB_Track trk);
    }

    /**
     * Hooks back to the host: onFolderTapped and onRenameFolder come from folder rows,
     * onSelectionChanged from every selection change, onReloadData and updateFilters after deletes
     * or state toggles, onFavoriteChanged after a track's favorite toggle succeeds, and
     * getCurrentFolder is read while drawing the back row (parentId -3).
     */
    public interface AdapterListener {
        void onFolderTapped(DB_Folder folder);

        void onRenameFolder(DB_Folder folder);

        void onSelectionChanged();

        void onReloadData();

        void onFavoriteChanged();

        DB_Folder getCurrentFolder();

        void updateFilters();

        // called when the folder applies some filters to the view
        // fullList is the list before applying the filters, filteredList is the list after applying them
        void filtersApplied(ArrayList<Object> fullList, ArrayList<Object> filteredList);
    }

    public int getSelectionCount() {
        return selection.size();
    }

    /**
     * Counts what selectAll can add: every filtered item except folders whose parentId is -2 or
     * -3. For values [back row with parentId -3, folder A, track T] the count is 2.
     */
    public int getSelectableCount() {
        int count = 0;
        for (Object item : values) {
            if (item.getClass() == DB_Folder.class) {
                if (((DB_Folder) item).getParentId() == -2 || ((DB_Folder) item).getParentId() == -3)
                    continue;
            }
            count++;
        }
        return count;
    }

    /**
     * values starts empty and is filled by setFilters from libraryTracks, which is also handed to
     * ArrayAdapter as its backing list. setFilters runs before the listener is stored, so
     * filtersApplied is not reported for this first filtering.
     */
    public TracksAdapterFolder(Context context, ArrayList<Object> libraryTracks, boolean fromTracksList, AdapterListener _listener, Filters[] filters) {
        super(context, -1, libraryTracks);
        this.context = context;

        this.values = new ArrayList<Object>();
        this.fullValues = libraryTracks;
        setFilters(filters);
        listener = _listener;
        this.fromTracksList = fromTracksList;
        binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(context);
        // keep only one swipe item opened at the same time
        binderHelper.setOpenOnlyOne(true);
        // Resolved once here, so each row bind reuses the same two tint lists instead of looking
        // them up again.
        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity act) {
        // Needed by the favorite download button's login prompt, which passes this activity to
        // DialogLoginToDownload.DoLogin.
        mActivity = act;
    }

    public boolean isInSelectMode() {
        return inSelectMode;
    }

    /**
     * Closes any open swipe panel, stores the mode and tells the listener at once, but redraws the
     * rows only 100 ms later through a main-thread handler, so check buttons and expand icons
     * change after that delay. Swipe lock and check-button visibility are derived from this flag
     * in getView.
     */
    public void setInSelectMode(boolean state) {
        // close all swipe views
        binderHelper.closeAll();
        inSelectMode = state;
        if (listener != null)
            listener.onSelectionChanged();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetInvalidated();
            }
        }, 100);
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    public boolean isUsedFromMainActivity() {
        return usedFromMainActivity;
    }

    public void setUsedFromMainActivity(boolean usedFromMainActivity) {
        this.usedFromMainActivity = usedFromMainActivity;
    }

    public void setInEditMode(boolean editMode) {
        inEditMode = editMode;
        notifyDataSetChanged();
    }

    public ArrayList<Object> getSelection() {
        return selection;
    }

    /**
     * A null argument is ignored. Any non-null list replaces the selection by reference, so later
     * changes the caller makes to it show up here. Select mode is entered only when the list is
     * non-empty; an empty list leaves the current mode as it is.
     */
    public void setSelection(ArrayList<Object> selection) {
        if (selection != null) {
            this.selection = selection;
            if (selection != null && selection.size() > 0)
                setInSelectMode(true);
        }
    }

    /**
     * Special folders (parentId -2 or -3) are refused. Removing before adding keeps one copy of an
     * element equal to tv and moves it to the end. When the selection reaches one element, select
     * mode is turned on, which itself notifies the listener, so that first add reports
     * onSelectionChanged twice.
     */
    public void addToSelection(Object tv) {
        if (tv.getClass() == DB_Folder.class) {
            if (((DB_Folder) tv).getParentId() == -2 || ((DB_Folder) tv).getParentId() == -3)
                return;
        }
        selection.remove(tv);
        selection.add(tv);
        if (selection.size() == 1) {
            setInSelectMode(true);
        }

        if (listener != null)
            listener.onSelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * Decides membership by isSelected, which compares class and id, then adds or removes the
     * item.
     */
    public void toggleSelection(Object tv) {
        if (isSelected(tv, selection)) {
            removeFromSelection(tv);
        } else {
            addToSelection(tv);
        }
    }

    /**
     * Removes through List.remove, which compares with equals, and keeps select mode on even when
     * the selection becomes empty; resetSelection is what leaves the mode.
     */
    public void removeFromSelection(Object tv) {
        selection.remove(tv);

        if (listener != null)
            listener.onSelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and leaves select mode; the listener hears onSelectionChanged from
     * setInSelectMode and then again here.
     */
    public void resetSelection() {
        selection.clear();
        setInSelectMode(false);
        notifyDataSetChanged();

        if (listener != null)
            listener.onSelectionChanged();
    }

    public boolean hasMovingItems() {
        return movingItems != null;
    }

    public boolean isInMoveState(Object tv) {
        if (movingItems == null)
            return false;
        else
            return isSelected(tv, movingItems);
    }

    /**
     * Passing null ends the move state. Row colours depend on it, so all rows are invalidated.
     */
    public void setInMoveState(ArrayList<Object> tr) {
        movingItems = tr;
        notifyDataSetInvalidated();
    }

    /**
     * Adds every filtered item except special folders, removing before adding so each is kept
     * once. Items hidden by the current filters are not added. Unlike addToSelection, this does
     * not turn on select mode.
     */
    public void selectAll() {
        for (Object item : values) {
            if (item.getClass() != DB_Folder.class) {
                selection.remove(item);
                selection.add(item);
            } else {
                // adds folders to selection unless they're special folders (parentId==-2 or -3)
                if (((DB_Folder) item).getParentId() != -3 && ((DB_Folder) item).getParentId() != -2) {
                    selection.remove(item);
                    selection.add(item);
                }
            }
        }
        notifyDataSetChanged();

        if (listener != null)
            listener.onSelectionChanged();
    }

    /**
     * Elements of the same class match when their ids are equal, so two separately loaded tracks
     * with id 12 count as the same item. Objects of any other class match only through the final
     * identity check. An empty list gives false.
     */
    public boolean isSelected(Object tv, ArrayList<Object> list) {
        for (Object tr : list) {
            if (tr.getClass() != tv.getClass())
                continue;
            if (tr.getClass() == DB_Track.class) {
                if (((DB_Track) tr).getId() == ((DB_Track) tv).getId())
                    return true;
            } else if (tr.getClass() == DB_Favorite.class) {
                if (((DB_Favorite) tr).getId() == ((DB_Favorite) tv).getId())
                    return true;
            } else if (tr.getClass() == DB_Folder.class) {
                if (((DB_Folder) tr).getId() == ((DB_Folder) tv).getId())
                    return true;
            }
            if (tr == tv)
                return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    /**
     * ArrayAdapter.sort reorders the backing list from the constructor. values is a separate list,
     * so the filters are run again with lastFilters to rebuild it in the new order.
     */
    public void sort(Comparator<? super Object> comparator) {
        super.sort(comparator);

        // apply filters again so the filtered list follows the new order
        setFilters(lastFilters);
    }

    /**
     * Positions beyond values fall through to ArrayAdapter, which reads the unfiltered backing
     * list; getCount keeps the list view's own calls inside values.
     */
    @Override
    public Object getItem(int i) {
        // applied filters, so returns only filtered values
        if (i < values.size()) {
            return values.get(i);
        } else {
            // return full list values
            return super.getItem(i);
        }
    }

    /**
     * Filtered items shown by the list, cleared and refilled in place by setFilters.
     */
    private ArrayList<Object> values;
    /**
     * The caller's unfiltered list. Delete handlers edit it directly before they ask the listener
     * to refilter or reload.
     */
    private ArrayList<Object> fullValues;
    private final Context context;
    /**
     * Binds each row's swipe panel to a key chosen per item in getView; setOpenOnlyOne and
     * closeAll act across the bound panels.
     */
    private final ViewBinderHelper binderHelper;

    private final LayoutInflater mInflater;

    /**
     * Builds or reuses a row through ViewHolder. It then sets select-mode visibility and the swipe
     * listeners, returns early for a null item, colours the row by move or selection state, resets
     * shared widgets, runs the setup for the item's class, and finally sets the swipe lock and the
     * long-click and check-button listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View parentView = convertView;
        final ViewHolder holder;
        // First use of this view: every child is looked up once and kept in a ViewHolder stored as
        // the view's tag, which recycled views read back in the else branch.
        if (parentView == null) {
            parentView = mInflater.inflate(R.layout.list_route_item_folder, parent, false);
            holder = new ViewHolder();
            holder.parentView = parentView;
            holder.swipeLayout = parentView.findViewById(R.id.swipeLayout);
            holder.btn_download = parentView.findViewById(R.id.btn_download);
            holder.btn_fav = parentView.findViewById(R.id.btn_fav);
            holder.btn_show = parentView.findViewById(R.id.btn_show);
            holder.routeDistance = parentView.findViewById(R.id.routeDistance);
            holder.btnSelect = parentView.findViewById(R.id.selected_check);
            holder.txtDonwloadName = parentView.findViewById(R.id.mapRouteName);
            holder.txtSubTitle = parentView.findViewById(R.id.subTitle);

            holder.flag_favorite = parentView.findViewById(R.id.flag_favorite);
            holder.flag_ownwer = parentView.findViewById(R.id.flag_owner);
            holder.flag_visible = parentView.findViewById(R.id.flag_visible);
            holder.flag_downloaded = parentView.findViewById(R.id.flag_downloaded);
            holder.flag_mapdnld = parentView.findViewById(R.id.flag_mapdnld);
            holder.routeTypeImg = parentView.findViewById(R.id.routeTypeImg);

            holder.extra_info = parentView.findViewById(R.id.extra_info);
            holder.progress = parentView.findViewById(R.id.progress);
            holder.progressContainer = parentView.findViewById(R.id.progressContainer);
            holder.back_button = parentView.findViewById(R.id.back_button);
            holder.validImage = parentView.findViewById(R.id.validImage);
            holder.rename_button = parentView.findViewById(R.id.curFolderRename);
            holder.noImage = parentView.findViewById(R.id.noImage);
            holder.container = parentView.findViewById(R.id.container);
            holder.mainItem = parentView.findViewById(R.id.mainItem);
            holder.expand_layout = parentView.findViewById(R.id.expand_layout);

            parentView.setTag(holder);
        } else {
            holder = (ViewHolder) parentView.getTag();
        }

        // Select mode swaps the expand icon for the check button; setupDBFolder later overrides
        // both for folder rows.
        holder.expand_layout.setVisibility(isInSelectMode() ? View.GONE : View.VISIBLE);
        holder.btnSelect.setVisibility(isInSelectMode() ? View.VISIBLE : View.GONE);
        final Object val = values.get(position);
        final ViewHolder fHolder = holder;

        // Tapping the expand icon opens the swipe panel when it is closed and closes it otherwise,
        // so the buttons can be reached without dragging.
        holder.expand_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fHolder.swipeLayout.isClosed()) {
                    fHolder.swipeLayout.open(true);
                } else {
                    fHolder.swipeLayout.close(true);
                }
            }
        });

        // Keeps the holder's isOpened, isClosed and isDragging flags and the expand icon in step
        // with the panel. Dragging is locked while the panel is open and unlocked once it closes.
        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));
                fHolder.isOpened = false;
                fHolder.isClosed = true;
                fHolder.isDragging = false;
                fHolder.swipeLayout.setLockDrag(false);
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_close));
                fHolder.isOpened = true;
                fHolder.isClosed = false;
                fHolder.isDragging = false;
                fHolder.swipeLayout.setLockDrag(true);
            }

            // isDragging set here makes longClickHandler ignore a long press that comes during a
            // slide.
            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
                fHolder.isClosed = false;
                fHolder.isOpened = false;
                fHolder.isDragging = true;
            }
        });

        // A null item leaves the row with only the listeners above and whatever content the
        // recycled view held.
        if (val == null)
            return parentView;

        // Drops the previous item's check-button handler; the handler for this item is set at the
        // end.
        holder.btnSelect.setOnClickListener(null);

        // Move state takes precedence over selection: a moving item is greyed with half alpha
        // (0x7f) and unchecked even if it is selected, while a selected item gets a bluish tint
        // and a check. The checked flag skips the drawable change when the state already matches.
        if (isInMoveState(val)) {
            holder.mainItem.setBackgroundColor(0x7f7f7f7f);
            if (holder.isChecked())
                holder.setChecked(context, false);
        } else if (isSelected(val, selection)) {
            holder.mainItem.setBackgroundColor(0x7f7f7fff);
            if (!holder.isChecked())
                holder.setChecked(context, true);
        } else {
            holder.mainItem.setBackgroundColor(0);
            if (holder.isChecked())
                holder.setChecked(context, false);
        }

        // A recycled row may have shown a folder or another item type. Typeface, gravity, click
        // listeners, flags, subtitle and the folder rename button are reset here before the
        // type-specific setup sets them again.
        holder.txtDonwloadName.setTypeface(null, Typeface.NORMAL);
        holder.txtDonwloadName.setGravity(Gravity.START);
        holder.setOnClickListener(null);
        holder.flag_favorite.setVisibility(View.VISIBLE);
        holder.flag_ownwer.setVisibility(View.VISIBLE);
        holder.txtSubTitle.setVisibility(View.GONE);
        holder.rename_button.setVisibility(View.GONE);

        // Dispatch is on the exact class, so an object of any other class keeps only the reset
        // state above.
        if (val.getClass() == DB_Track.class) {
            final DB_Track track = (DB_Track) val;
            binderHelper.bind(holder.swipeLayout, String.valueOf(((DB_Track) val).getId()));
            setupDBTrack(position, track, holder);
        } else if (val.getClass() == DB_Favorite.class) {
            final DB_Favorite favorite = (DB_Favorite) val;
            // Swipe keys per type: track id 5 gives "5", a favorite with ign id 5 gives "-5", and
            // folder id 5 gives "Folder5".
            binderHelper.bind(holder.swipeLayout, String.valueOf(-favorite.getIgn_id()));
            setupDBFav(position, favorite, holder);
        } else if (val.getClass() == DB_Folder.class) {
            DB_Folder folder = (DB_Folder) val;
            binderHelper.bind(holder.swipeLayout, "Folder" + folder.getId());
            setupDBFolder(position, folder, holder);
        }


        // Outside the tracks list the expand icon is hidden for every item type, overriding what
        // the setup methods set.
        if (!fromTracksList) {
            holder.expand_layout.setVisibility(View.GONE);
            holder.swipeLayout.setLockDrag(true);
        }

        // This decides dragging for the row: locked outside the tracks list and during select
        // mode, so swiping never reveals buttons while items are being picked.
        holder.swipeLayout.setLockDrag(!fromTracksList || isInSelectMode());

        // A long press on the row body or its image starts or extends the selection; see
        // longClickHandler.
        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return longClickHandler(holder, val);
            }
        });

        // The check button toggles membership directly, without going through the item's own click
        // handler.
        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(val, selection) == true) {
                    removeFromSelection(val);
                } else {
                    addToSelection(val);
                }
            }
        });

        return parentView;
    }

    /**
     * Returns false, leaving the press unconsumed, while the row is being slid or for folders
     * whose id is -1 or -3. Otherwise it selects the item and makes sure select mode is on.
     */
    private boolean longClickHandler(ViewHolder holder, Object val) {
        if (holder.isDragging) {
            return false;
        }

        if (val.getClass() == DB_Folder.class) {
            DB_Folder folder = ((DB_Folder) val);
            if (folder.getId() == -1 || folder.getId() == -3)
                return false;
        }

        addToSelection(val);
        if (!isInSelectMode())
            setInSelectMode(true);
        return true;
    }

    /**
     * Fills an already inflated row view for one track outside any adapter, looking children up
     * directly because there is no ViewHolder. Swiping, the expand icon, the extra info strip and
     * the progress box are switched off, and no listeners are bound. The view must carry the same
     * child ids as the row layout; the delDownload child is optional.
     */
    public static View getRouteView(DB_Track track,
                                    Context context,
                                    View view) {
        View convertView = view;
        TextView routeDistance;
        TextView txtDonwloadName;
        ImageView flag_favorite;
        ImageView flag_visible;
        ImageView flag_downloaded;
        ImageView flag_mapdnld;
        ImageView routeTypeImg;

        RelativeLayout progressContainer;

        convertView.findViewById(R.id.expand_layout).setVisibility(View.GONE);
        SwipeRevealLayout layout = convertView.findViewById(R.id.swipeLayout);
        layout.setLockDrag(true);

        routeDistance = convertView.findViewById(R.id.routeDistance);
        txtDonwloadName = convertView.findViewById(R.id.mapRouteName);

        flag_favorite = convertView.findViewById(R.id.flag_favorite);
        flag_visible = convertView.findViewById(R.id.flag_visible);
        flag_downloaded = convertView.findViewById(R.id.flag_downloaded);
        flag_mapdnld = convertView.findViewById(R.id.flag_mapdnld);
        routeTypeImg = convertView.findViewById(R.id.routeTypeImg);

        LinearLayout extra_info = convertView.findViewById(R.id.extra_info);
        extra_info.setVisibility(View.GONE);

        ColorStateList csEnabled = AppCompatResources.getColorStateList(context, R.color.blue_button_enabled);
        ColorStateList csDisabled = AppCompatResources.getColorStateList(context, R.color.blue_button_disabled);

        // The track's details come from its DB_Track_IGN record when there is one. Favorite state
        // here only means that a DB_Favorite of type "parcours" exists, whereas setupDBTrack also
        // checks isFav.
        DB_Track_IGN tr = DB_Track_IGN.getTrackByID(track.getIgnid(), true);
        DB_Favorite fav = DB_Favorite.getTrackByTypeID(track.getIgnid(), "parcours");

        boolean bVisible = track.getState() == 1;
        boolean bFavorite = fav != null;
        boolean bDownloaded = false;

        long mapDnldID = -1;

        // Map tiles count as downloaded when the group id (the record's dnld_group, or the track's
        // own mapDnldID when there is no record) has at least one DB_MapDownload; a group id of -1
        // means none.
        if (tr != null && tr.getDnld_group() > -1) {
            mapDnldID = (int) tr.getDnld_group();
            DB_MapDownload[] downloads = DB_MapDownload.getDnldsOfGroup((int) mapDnldID);
            if (downloads != null && downloads.length > 0)
                bDownloaded = true;
        }

        if (tr == null && track.getMapDnldID() > -1) {
            mapDnldID = track.getMapDnldID();
            DB_MapDownload[] downloads = DB_MapDownload.getDnldsOfGroup((int) mapDnldID);
            if (downloads != null && downloads.length > 0)
                bDownloaded = true;
        }

        ProgressBar progress = convertView.findViewById(R.id.progress);

        progressContainer = convertView.findViewById(R.id.progressContainer);
        progressContainer.setVisibility(View.GONE);

        // The on-device flag is lit unconditionally; the other three follow the booleans worked
        // out above.
        ImageViewCompat.setImageTintList(flag_downloaded, csEnabled);
        ImageViewCompat.setImageTintList(flag_visible, bVisible ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_favorite, bFavorite ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_mapdnld, bDownloaded ? csEnabled : csDisabled);

        txtDonwloadName.setText(track.getName());

        routeTypeImg.setVisibility(View.INVISIBLE);
        routeDistance.setVisibility(View.INVISIBLE);

        // With a record, the image, activity icon and distance come from its stored JSON, and the
        // first loisir picks the icon. Picasso loads the image with a rounded transform;
        // exceptions while starting the load are only logged.
        if (tr != null) {
            RouteInfoResult route = new Gson().fromJson(tr.getInfo(), RouteInfoResult.class);
            if (route.getObjet().getUrl_image() != null) {
                try {
                    ImageView v = (ImageView) convertView.findViewById(R.id.validImage);
                    convertView.findViewById(R.id.noImage).setVisibility(View.GONE);
                    v.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(route.getObjet().getUrl_image())
                            .transform(new CircleTransform(15, 0))
                            .into(v);
                } catch (Exception e) {
                    Log.d("Picasso", e.getMessage());
                }
            }
            if (route.getObjet().getLoisirs() != null && route.getObjet().getLoisirs().length > 0) {
                RouteInfoResult.loisir_info loisir = route.getObjet().getLoisirs()[0];
                routeTypeImg.setVisibility(View.VISIBLE);
                routeTypeImg.setImageDrawable(context.getResources().getDrawable(CategoryResMap.RouteActivityImage(loisir.getActivite_code())));
            }
            routeDistance.setVisibility(View.VISIBLE);
            routeDistance.setText(UnitsFormatter.FormatDistanceKms(context, route.getObjet().getDistance()));

        } else {
            // Without a record, the track's own activity code and distance are used, and the
            // placeholder replaces the image.
            routeTypeImg.setVisibility(View.VISIBLE);
            routeTypeImg.setImageDrawable(context.getResources().getDrawable(CategoryResMap.RouteActivityImage(track.getActivityCode())));
            routeDistance.setVisibility(View.VISIBLE);
            routeDistance.setText(UnitsFormatter.FormatDistanceKms(context, track.getDistance()));

            convertView.findViewById(R.id.validImage).setVisibility(View.GONE);
            convertView.findViewById(R.id.noImage).setVisibility(View.VISIBLE);
        }


        ImageView v = convertView.findViewById(R.id.delDownload);
        if (v != null)
            v.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Tints the five flags and restyles the three swipe buttons: download becomes delete when on
     * device, show turns grey unless on device, and favorite shows add or remove for online items,
     * or upload for local ones. Connection and login are read here only to choose the grey
     * disabled colour; the click handlers are bound elsewhere and test them again.
     */
    private void UpdateFlags(ViewHolder holder, boolean onDevice, boolean visible, boolean bFavorite, boolean bDownloaded, boolean isOnline, boolean isOwn) {
        ImageViewCompat.setImageTintList(holder.flag_downloaded, onDevice ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_visible, visible ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_favorite, bFavorite ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_mapdnld, bDownloaded ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_ownwer, isOwn ? csEnabled : csDisabled);

        boolean isConnected = Network.isConnected();
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();

        if (onDevice) {
            holder.btn_download.setText(context.getString(R.string.route_swipe_del));
            holder.btn_download.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_del));
            holder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_del), null, null);
        } else {
            holder.btn_download.setText(context.getString(R.string.route_swipe_dnld));
            holder.btn_download.setBackgroundColor(ContextCompat.getColor(context, isConnected ? R.color.route_swipe_dnld : R.color.route_swipe_disable));
            holder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_dnld), null, null);
        }

        if (visible) {
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_hide));
            // The show or hide label follows visibility, but its colour is grey whenever the item
            // is not on the device, for example a favorite that was never downloaded.
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, onDevice ? R.color.route_swipe_map_hide : R.color.route_swipe_disable));
        } else {
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_show));
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, onDevice ? R.color.route_swipe_map_show : R.color.route_swipe_disable));
        }

        if (isOnline) {
            if (bFavorite) {
                holder.btn_fav.setText(context.getString(R.string.route_swipe_fav_del));
                holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, isConnected && isLoggedIn ? R.color.route_swipe_fav_del : R.color.route_swipe_disable));
            } else {
                holder.btn_fav.setText(context.getString(R.string.route_swipe_fav_add));
                holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, isConnected && isLoggedIn ? R.color.route_swipe_fav_add : R.color.route_swipe_disable));
            }
            holder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_fav), null, null);
        } else {
            // Local-only items get the upload label and icon instead of the favorite toggle;
            // setupDBTrack binds this to UploadTrack.
            holder.btn_fav.setText(context.getString(R.string.route_swipe_upld));
            holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, isConnected && isLoggedIn ? R.color.route_swipe_fav_add : R.color.route_swipe_disable));
            holder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_upld), null, null);
        }
    }

    /**
     * Asks before aborting the running map download; OK stops the download service. The context
     * must be a MainActivity.
     */
    private void ShowCancelDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.abort_download_prompt));
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DownloadMapServiceHandler.StopService(((MainActivity) context).getApplication());
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.show();
    }

    private boolean IsDownloading() {
        MainActivity mainactivity = (MainActivity) context;
        return (mainactivity.getLastDownloadID() > -1);
    }

    /**
     * True only when a last download id above -1 is set, its type is "rect" in any case, and it
     * equals track_trackID; for example last id 7 of type RECT with track_trackID 7.
     */
    private boolean IsCurrentTrackDownloaded(long track_trackID) {
        MainActivity mainactivity = (MainActivity) context;
        if (!(mainactivity.getLastDownloadID() > -1))
            return false;

        if (mainactivity.getLastDownloadType().compareToIgnoreCase("rect") != 0)
            return false;

        return (track_trackID == mainactivity.getLastDownloadID());
    }

    /**
     * Accepts as soon as any selected filter matches, so the order of the filters does not
     * matter. Types 1 and 2 never match a track and type 4 matches any track. Type 32 matches only
     * tracks with an IGN id above 0, and type 8 only visible tracks (state 1). A filter that does
     * not match decides nothing, and the scan moves on. An empty list accepts every track.
     */
    private boolean isTrackInFilters(DB_Track track, ArrayList<Filters> filters) {
        // if no filters return true
        if (filters.size() == 0)
            return true;

        // setFilters passes only selected filters, and it passes the type list and the activity
        // list in separate calls, so each call here sees one group.
        for (Filters filter : filters) {
            if (filter.isSelected()) {
                if (filter.getType() == 1) {
                    continue;
                } else if (filter.getType() == 2) {
                    continue;
                } else if (filter.getType() == 4) {
                    return true;
                } else if (filter.getType() == 32) {
                    if (track.getIgnid() > 0) return true;
                } else if (filter.getType() == 8) {
                    if (track.getState() == 1) return true;
                } else if (filter.getType() == 16) {
                    // match activity to track route activity if selected
                    if (track.getActivityCode() == filter.getActivity()) {
                        return true;
                    }
                }
            }
        }

        // track did not match the filters, exclude it
        return false;
    }

    /**
     * Selected filters are combined with OR: the first one the favorite satisfies accepts it. A
     * selected type 32 filter never matches a favorite, and the scan moves on. An empty list
     * accepts every favorite.
     */
    private boolean isFavInFilters(DB_Favorite favorite, ArrayList<Filters> filters) {
        // if no filters return true
        if (filters.size() == 0)
            return true;

        // Types follow the favorite's own flags: 1 needs isFav, 2 isOwn, 4 downloaded, 8
        // downloaded and visible, and 16 a category that SearchResult.object_info.isActivityOK
        // accepts for the filter's activity.
        for (Filters filter : filters) {
            if (filter.isSelected()) {
                if (filter.getType() == 1) {
                    if (favorite.isFav())
                        return true;
                } else if (filter.getType() == 2) {
                    if (favorite.isOwn())
                        return true;
                } else if (filter.getType() == 4) {
                    if (favorite.getDownloaded())
                        return true;
                } else if (filter.getType() == 32) {
                    // favorite is not in filters
                    continue;
                } else if (filter.getType() == 8) {
                    if (favorite.getDownloadedVisible())
                        return true;
                } else if (filter.getType() == 16) {
                    // match activity to category if selected
                    if (SearchResult.object_info.isActivityOK(favorite.getCategory(), filter.getActivity()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Last filter array given to setFilters, kept so sort can apply it again.
     */
    private Filters[] lastFilters;

    /**
     * Selected filters are split into activity filters (type 16) and type filters (any other
     * non-zero type); unselected and type 0 filters are ignored. A favorite or track stays only if
     * it passes both groups, and since an empty group accepts everything, one group alone acts as
     * the whole test. Example: type 8 plus one activity filter keeps a visible track of that
     * activity and drops a hidden one. Folders and other objects always stay.
     */
    public void setFilters(Filters[] filters) {
        lastFilters = filters;
        // select types and activities filters
        ArrayList<Filters> activityFilters = new ArrayList<Filters>();
        ArrayList<Filters> typeFilters = new ArrayList<Filters>();

        for (Filters filter : filters) {
            if (filter.isSelected()) {
                if (filter.getType() == 16) {
                    activityFilters.add(filter);
                } else if (filter.getType() != 0) {
                    // if its not activity and not none assume its a type filter
                    typeFilters.add(filter);
                }
            }
        }

        // values is refilled in place while fullValues is only read, so fullValues' order is the
        // order shown.
        values.clear();

        // if we have selected a filter
        boolean isFiltered = typeFilters.size() > 0 || activityFilters.size() > 0;

        for (Object tv : fullValues) {
            if (!isFiltered) {
                // no filters selected, add all
                values.add(tv);
            } else {
                if (tv.getClass() == DB_Favorite.class) {
                    DB_Favorite fav = (DB_Favorite) tv;
                    // check if favorite is in both type and activity filters
                    boolean isInType = isFavInFilters(fav, typeFilters);
                    boolean isInActivity = isFavInFilters(fav, activityFilters);
                    if (isInType && isInActivity)
                        values.add(fav);
                } else if (tv.getClass() == DB_Track.class) {
                    DB_Track tr = (DB_Track) tv;
                    // check if track is in both type and activity filters
                    boolean isInType = isTrackInFilters(tr, typeFilters);
                    boolean isInActivity = isTrackInFilters(tr, activityFilters);
                    if (isInType && isInActivity)
                        values.add(tr);
                } else {
                    values.add(tv);
                }
            }
        }

        // The listener receives the two lists themselves, not copies, so later refilters change
        // what it holds.
        notifyDataSetChanged();

        if (listener != null)
            listener.filtersApplied(fullValues, values);
    }

    /**
     * Rebuilds a RouteInfoResult from the record's stored JSON on each call. With a DB_Track, its
     * folder, track type and colour are copied over, and status becomes 2 when ignid is above -1,
     * else 1; ignid 0 gives 2, ignid -1 gives 1. A null record gives null.
     */
    public static RouteInfoResult getRouteFromTrackIGN(DB_Track_IGN track, DB_Track tr) {
        if (track == null)
            return null;

        Gson gson = new Gson();
        Type typeReg = new TypeToken<RouteInfoResult>() {
        }.getType();

        RouteInfoResult rFull = gson.fromJson(track.getInfo(), typeReg);
        if (tr != null) {
            rFull.setFolderID(tr.getFolderID());
            rFull.setTrkType(tr.getTrkType());
            rFull.getObjet().setDisplayColor(tr.getColor());
            rFull.setStatus(tr.getIgnid() > -1 ? 2 : 1);
        }
        return rFull;
    }

    /**
     * Binds a stored track row. Flags come from its DB_Track_IGN record (found by ignid), its
     * "parcours" favorite and its map download group, and the track is always treated as on
     * device. Inside MainActivity, taps and the favorite button depend on whether the track is
     * online (ignid above 0); elsewhere a tap goes to clickListener. The delete and show buttons
     * are bound in every case.
     */
    private void setupDBTrack(final int pos, final DB_Track track, final ViewHolder holder) {
        boolean isConnected = Network.isConnected();
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();

        // The extra info strip appears only for saved tracks (id above 0) inside MainActivity.
        holder.extra_info.setVisibility(track.getId() > 0 && isUsedFromMainActivity() ? View.VISIBLE : View.GONE);

        long trackID = track.getIgnid();
        final DB_Track_IGN trkIGN = DB_Track_IGN.getTrackByID(trackID, true);
        DB_Favorite fav = DB_Favorite.getTrackByTypeID(track.getIgnid(), "parcours");

        boolean bVisible = track.getState() == 1;
        // Unlike getRouteView, both favorite and owner need the favorite record and its flag.
        boolean bFavorite = fav != null && fav.isFav();
        boolean bOwn = fav != null && fav.isOwn();
        boolean bDownloaded = false;

        long mapDnldID = -1;


        // The map group comes from the record when there is one; the track's own mapDnldID is used
        // only when there is no record.
        if (trkIGN != null && trkIGN.getDnld_group() > -1) {
            mapDnldID = trkIGN.getDnld_group();

            DB_MapDownload[] downloads = DB_MapDownload.getDnldsOfGroup((int) trkIGN.getDnld_group());
            if (downloads != null && downloads.length > 0)
                bDownloaded = true;
        }

        if (trkIGN == null && track.getMapDnldID() > -1) {
            mapDnldID = track.getMapDnldID();
            DB_MapDownload[] downloads = DB_MapDownload.getDnldsOfGroup((int) mapDnldID);
            if (downloads != null && downloads.length > 0)
                bDownloaded = true;
        }

        // isOnline is ignid > 0, which decides between the favorite toggle and the upload label on
        // btn_fav.
        UpdateFlags(holder, true, bVisible, bFavorite, bDownloaded, track.getIgnid() > 0, bOwn);
        // Favorite and owner flags are shown only for tracks with a record; getView set both
        // visible before this call.
        holder.flag_favorite.setVisibility(trkIGN != null ? View.VISIBLE : View.GONE);
        holder.flag_ownwer.setVisibility(trkIGN != null ? View.VISIBLE : View.GONE);
        holder.btn_fav.setVisibility(View.VISIBLE);
        holder.btn_show.setVisibility(View.VISIBLE);
        holder.btn_download.setVisibility(View.VISIBLE);

        boolean bDownloadingThis = false;
        if (usedFromMainActivity) {
            MainActivity parentAct = (MainActivity) this.context;
            // currentID is the running download's id only for a "track" download with an id of 0
            // or more, and -1 otherwise.
            long currentID = (parentAct.getLastDownloadType().compareToIgnoreCase("track") == 0 && parentAct.getLastDownloadID() > -1) ? parentAct.getLastDownloadID() : -1;
            // This row is the one downloading when its map group equals the running "track"
            // download, e.g. group 14 with a running download 14 shows the progress bar; a group
            // of -1 never matches, because currentID must be above -1.
            bDownloadingThis = currentID > -1 && (mapDnldID == currentID);

            // The progress is read once from MainActivity while binding, and the back button opens
            // the cancel prompt for the running download.
            if (bDownloadingThis) {
                holder.progressContainer.setVisibility(View.VISIBLE);
                holder.progress.setProgress(parentAct.getLastDownloadProgress());
                holder.back_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowCancelDownloadDialog();
                    }
                });
            } else {
                holder.progressContainer.setVisibility(View.GONE);

            }
        } else {
            holder.progressContainer.setVisibility(View.GONE);
        }

        String name = track.getName();
        holder.txtDonwloadName.setText(name);
        boolean isOnline = track.getIgnid() > 0;


        holder.routeTypeImg.setVisibility(View.INVISIBLE);
        holder.routeDistance.setVisibility(View.INVISIBLE);

        // The stored JSON is used only when the track has a record and an id of 0 or more;
        // otherwise the track's own activity code and distance fill the row.
        if (track.getId() > -1 && trkIGN != null) {
            RouteInfoResult rInfo = new Gson().fromJson(trkIGN.getInfo(), RouteInfoResult.class);
            // Picasso loads into the row's image view; exceptions while starting the request are
            // logged and the row keeps going.
            if (rInfo.getObjet().getUrl_image() != null) {
                try {

                    holder.validImage.setVisibility(View.VISIBLE);
                    holder.noImage.setVisibility(View.GONE);
                    Log.d("Picasso", track.getId() + ":" + rInfo.getObjet().getUrl_image());

                    Picasso.get()
                            .load(rInfo.getObjet().getUrl_image())
                            .transform(new CircleTransform(15, 0))
                            .into(holder.validImage);
                } catch (Exception e) {
                    Log.d("Picasso", e.getMessage());
                }
            }
            if (rInfo.getObjet().getLoisirs() != null && rInfo.getObjet().getLoisirs().length > 0) {
                RouteInfoResult.loisir_info loisir = rInfo.getObjet().getLoisirs()[0];
                holder.routeTypeImg.setVisibility(View.VISIBLE);
                holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteActivityImage(loisir.getActivite_code())));
            }
            holder.routeDistance.setVisibility(View.VISIBLE);
            holder.routeDistance.setText(UnitsFormatter.FormatDistanceKms(getContext(), rInfo.getObjet().getDistance()));
        } else {
            holder.routeTypeImg.setVisibility(View.VISIBLE);
            holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteActivityImage(track.getActivityCode())));
            holder.routeDistance.setVisibility(View.VISIBLE);
            holder.routeDistance.setText(UnitsFormatter.FormatDistanceKms(getContext(), track.getDistance()));

            holder.validImage.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
        }

        // While this track is downloading no tap handler is set, and getView has already cleared
        // the previous one, so taps on the row do nothing, even in select mode.
        if (usedFromMainActivity) {
            if (bDownloadingThis == false) {
                if (isOnline) {
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a record the tap is dropped before the select-mode check, so
                            // such a row is toggled only through the check button or a long press.
                            if (trkIGN == null)
                                return;

                            if (isInSelectMode()) {
                                toggleSelection(track);
                                return;
                            }

                            // Shows the route with the track's folder, colour and status 2
                            // overlaid on the stored JSON; status is 2 because ignid is above 0 on
                            // this path.
                            getMap().ShowRoute(getRouteFromTrackIGN(trkIGN, track), true, true, false);
                        }
                    });

                    // Favorite toggling needs both a connection and a login at bind time;
                    // otherwise the button gets no handler, and UpdateFlags has already greyed it.
                    if (isConnected && isLoggedIn) {
                        holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (track.getIgnid() <= 0 || trkIGN == null)
                                    return;

                                RouteInfoResult rFull = getRouteFromTrackIGN(trkIGN, track);

                                RouteActionActions.toggleFavorite(rFull, getContext(), new RouteActionActions.OnResponseCallback() {
                                    @Override
                                    public void CompletedOK(boolean completedOk, int trackID) {
                                        // Only success is reported; the host refreshes favorite
                                        // state through onFavoriteChanged.
                                        if (completedOk)
                                            listener.onFavoriteChanged();
                                    }
                                });
                            }
                        });
                    } else {
                        holder.btn_fav.setOnClickListener(null);
                    }
                } else {
                    // Local tracks are shown from info built from the DB_Track itself; when that
                    // gives null, a tap can only toggle selection.
                    RouteInfoResult tmpDownInfo = RouteInfoResult.fromDB_Track(track, getContext());
                    if (tmpDownInfo != null) {
                        holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInSelectMode()) {
                                    toggleSelection(track);
                                    return;
                                }
                                // Status 1 is what getRouteFromTrackIGN assigns to a track whose
                                // ignid is -1 or less.
                                tmpDownInfo.setStatus(1);
                                getMap().ShowRoute(tmpDownInfo, true, true, false);
                            }
                        });

                        if (isConnected && isLoggedIn) {
                            holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RouteActionActions.UploadTrack(track.getId(), (MainActivity) context);
                                }
                            });
                        } else {
                            holder.btn_fav.setOnClickListener(null);
                        }
                    } else {
                        // disable route click
                        holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInSelectMode()) {
                                    toggleSelection(track);
                                    return;
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // Outside MainActivity a tap toggles selection in select mode; otherwise it hands the
            // track to clickListener when one was set before binding.
            if (clickListener != null) {
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInSelectMode()) {
                            toggleSelection(track);
                            return;
                        }
                        clickListener.onTrackSelected(track);
                    }
                });
            } else {
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInSelectMode()) {
                            toggleSelection(track);
                            return;
                        }
                    }
                });
            }
        }

        // For tracks btn_download always deletes, matching the delete label that UpdateFlags gives
        // on-device items.
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteActionActions.deleteRoute(getContext(), track.getId(), false, new RouteActionActions.OnResponseCallback() {
                    @Override
                    public void CompletedOK(boolean completedOk, int trackID) {
                        if (completedOk) {
                            // On success the track leaves fullValues. If it had a record and a
                            // favorite still exists for its ignid, that favorite is inserted at
                            // index pos, so the entry stays listed as a favorite. The map drops
                            // the track; an emptied list triggers a full reload, otherwise just a
                            // refilter.
                            fullValues.remove(track);
                            if (trkIGN != null) {
                                DB_Favorite tr = DB_Favorite.getTrackByID(track.getIgnid(), true);
                                if (tr != null)
                                    fullValues.add(pos, tr);
                            }
                            getMap().deleteTrack(trackID);
                            if (fullValues.isEmpty()) {
                                listener.onReloadData();
                            } else {
                                listener.updateFilters();
                            }
                        }
                    }
                });
            }
        });
        holder.btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state returned by toggleView is stored on this cached track, so the visible
                // flag and filter 8 read it after the refilter; the map reloads its tracks in
                // between.
                track.setState(RouteActionActions.toggleView(track.getId(), (MainActivity) getContext()));
                getMap().loadTracks(false, false);
                listener.updateFilters();
            }
        });
    }

    /**
     * Binds a favorite row. Only favorites with an ign_id of 0 or more get images and handlers.
     * Source 0 and source 1 differ in JSON model, login check and downloader, while the favorite
     * and show buttons are shared. A downloaded favorite counts as on device, so btn_download
     * deletes its stored track; otherwise it fetches the route and stores it.
     */
    private void setupDBFav(final int pos, final DB_Favorite favorite, final ViewHolder holder) {
        boolean isConnected = Network.isConnected();
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();

        holder.extra_info.setVisibility(View.VISIBLE);

        // Refreshes the downloaded state before the flags are read; the downloaded record is
        // captured right after for the button handlers.
        favorite.updateDownloaded();
        boolean bDownloaded = favorite.getDownloaded();
        boolean bFavorite = favorite.isFav();
        boolean bOwn = favorite.isOwn();

        final DB_Track_IGN downloadedTrkIGN = favorite.getDownloadedTrackIGN();
        // A favorite that is not on the device shows visibility and map download as off, whatever
        // values are stored.
        if (bDownloaded == false) {
            UpdateFlags(holder, false, false, bFavorite, false, true, bOwn);
        } else {
            UpdateFlags(holder, bDownloaded, favorite.getDownloadedVisible(), bFavorite, favorite.getMapDownloaded(), true, bOwn);
        }

        String name = favorite.getName();
        holder.txtDonwloadName.setText(name);

        holder.btn_fav.setVisibility(View.VISIBLE);
        holder.btn_show.setVisibility(View.VISIBLE);
        holder.btn_download.setVisibility(View.VISIBLE);

        if (favorite.getIgn_id() > -1) {
            Gson gson = new Gson();

            if (favorite.getSource() == 0) {
                SearchResult.object_info route = gson.fromJson(favorite.getObjInfo(), SearchResult.object_info.class);

                if (route != null) {
                    holder.validImage.setVisibility(View.VISIBLE);
                    holder.noImage.setVisibility(View.GONE);

                    // The image tag holds the URL last requested for this view, so rebinding the
                    // same favorite starts no new load; a new URL is stored in the tag before
                    // loading.
                    String imgURL = route.getUrl_image(256, 256);
                    if (imgURL.equals(holder.validImage.getTag()) == false) {
                        holder.validImage.setTag(imgURL);
                        Picasso.get()
                                .load(imgURL)
                                .transform(new CircleTransform(15, 0))
                                .into(holder.validImage);
                    }

                    String difficulte = route.getDifficulte();
                    if (difficulte != null && difficulte.length() > 0) {
                        // Only the first ';'-separated value picks the background, so "A;B" uses
                        // "A". A string of separators only, such as ";", splits to an empty array
                        // and falls back to the default background.
                        String[] diff = difficulte.split(";");
                        if (diff.length > 0)
                            holder.routeTypeImg.setBackground(getContext().getResources().getDrawable(CategoryResMap.DifficultyBackground(diff[0], true)));
                        else
                            holder.routeTypeImg.setBackground(getContext().getResources().getDrawable(R.drawable.activities_icon_back));
                    } else {
                        holder.routeTypeImg.setBackground(getContext().getResources().getDrawable(R.drawable.activities_icon_back));
                    }
                    if (route.getCategory() != null && route.getCategory().length() > 0) {
                        holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteCategoryImage(route.getCategory())));
                    }

                    holder.routeDistance.setVisibility(View.VISIBLE);
                    // Distance is shown as the stored text, not formatted the way track distances
                    // are.
                    holder.routeDistance.setText(route.getLongueur());

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isInSelectMode()) {
                                toggleSelection(favorite);
                                return;
                            }

                            String ign_id = IGNConfiguration.ign_id;
                            // Viewing needs a logged-in customer; otherwise a toast explains and
                            // nothing else happens.
                            if (IGNConfiguration.getCustomer_info() == null) {
                                NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                                return;
                            }

                            if (isInSelectMode()) {
                                toggleSelection(favorite);
                                return;
                            }

                            // A track already stored for this ign id is shown at once, from its
                            // record's JSON when there is one or else from the track itself,
                            // without any network call.
                            DB_Track trk = DB_Track.getTrackByID(favorite.getIgn_id(), true);
                            if (trk != null) {
                                DB_Track_IGN trkIGN = DB_Track_IGN.getTrackByID(favorite.getIgn_id(), true);
                                if (trkIGN != null) {
                                    getMap().ShowRoute(getRouteFromTrackIGN(trkIGN, trk), true, true, false);
                                    return;
                                } else {
                                    RouteInfoResult rFull = RouteInfoResult.fromDB_Track(trk, getContext());
                                    getMap().ShowRoute(rFull, true, true, false);
                                    return;
                                }
                            }

                            // From here the route has to be fetched, so a failed network check
                            // ends the tap.
                            if (!Network.isNetworkAvailable(getContext(), true, true))
                                return;

                            // The wait dialog can be cancelled; a response that arrives after
                            // cancel is ignored, but the dialog is still dismissed.
                            final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                            dlg.setCancelVisible(true);
                            dlg.setDismissOnCancel(true);
                            dlg.show();


                            new RouteDownloader(ign_id, favorite.getIgn_id(), new Callback<RouteInfoResult>() {
                                @Override
                                public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                                    if (!dlg.isCanceled()) {
                                        final RouteInfoResult body = response.body();
                                        if (body != null) {
                                            // The fetched route is stored as track type 0 in the
                                            // favorite's folder, and it is shown once
                                            // downloadTrack reports a stored track.
                                            body.setTrkType(0);
                                            body.setFolderID(favorite.getFolderID());
                                            RouteActionActions.downloadTrack(body, -1, (MainActivity) getContext(), new RouteActionActions.OnResponseCallback() {
                                                @Override
                                                public void CompletedOK(boolean completedOk, int trackID) {
                                                    DB_Track t = DB_Track.getTrackByID(trackID);
                                                    if (t != null) {
                                                        DB_Track_IGN tIGN = DB_Track_IGN.getTrackByID(t.getIgnid(), true);

                                                        Gson gson = new Gson();
                                                        Type type = new TypeToken<RouteInfoResult>() {
                                                        }.getType();
                                                        RouteInfoResult rFull = gson.fromJson(tIGN.getInfo(), type);
                                                        rFull.getObjet().setDisplayColor(t.getColor());
                                                        rFull.setStatus(2);

                                                        // The map gets the fetched body, not the copy parsed
                                                        // back from the database.
                                                        getMap().ShowRoute(body, true, true, false);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }, dlg, true, favorite.getFolderID(), true);
                                        }
                                    }
                                    // Dismissed after every response, whether a body arrived or
                                    // not.
                                    dlg.dismiss();
                                }

                                @Override
                                public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                                    dlg.dismiss();
                                }
                            }).start(true);
                        }
                    });

                    holder.btn_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a downloaded copy, the button deletes that track, refreshes the
                            // favorite's downloaded state, removes the track from the map and
                            // refilters.
                            if (downloadedTrkIGN != null) {
                                RouteActionActions.deleteRoute(getContext(), downloadedTrkIGN.getTrackID(), false, new RouteActionActions.OnResponseCallback() {
                                    @Override
                                    public void CompletedOK(boolean completedOk, int trackID) {
                                        if (completedOk) {
                                            favorite.updateDownloaded(true);
                                            getMap().deleteTrack(trackID);
                                            listener.updateFilters();
                                        }
                                    }
                                });
                            } else {
                                if (Network.isNetworkAvailable(getContext(), true, true) && isConnected) {
                                    // Without a customer the login prompt is shown; DoLogin is
                                    // given getActivity(), which setActivity must have supplied.
                                    if (IGNConfiguration.getCustomer_info() == null) {
                                        new DialogLoginToDownload(getContext(), new DialogLoginToDownload.DialogCb() {
                                            @Override
                                            public void onLoginRequested() {
                                                DialogLoginToDownload.DoLogin(getActivity());
                                            }
                                        }).show();
                                        return;
                                    }
                                    // The button stays disabled until the fetch fails, returns no
                                    // body, or downloadTrack calls back.
                                    holder.btn_download.setEnabled(false);
                                    final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                                    dlg.setCancelVisible(true);
                                    dlg.setDismissOnCancel(true);
                                    dlg.show();


                                    // This path fetches through SearchRest directly, while a row
                                    // tap uses RouteDownloader; both store the route as type 0 in
                                    // the favorite's folder.
                                    SearchRest.getInstance().getRoute(favorite.getIgn_id(), new Callback<RouteInfoResult>() {
                                        @Override
                                        public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                                            RouteInfoResult route = response.body();
                                            if (route != null) {
                                                route.setTrkType(0);
                                                RouteActionActions.downloadTrack(route, -1, getContext(), new RouteActionActions.OnResponseCallback() {
                                                    @Override
                                                    public void CompletedOK(boolean completedOk, int trackID) {
                                                        holder.btn_download.setEnabled(true);
                                                    }
                                                }, dlg, favorite.getFolderID());
                                            } else {
                                                dlg.dismiss();
                                                holder.btn_download.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                                            dlg.dismiss();
                                            holder.btn_download.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            } else if (favorite.getSource() == 1) {
                // Source 1 parses a WT_ParcourInfo and follows the source 0 layout, but allows a
                // null image URL, checks sign-in through FirebaseAuthManager, and downloads
                // through RouteDownloaderWeTrek by the parcour id.
                WT_ParcourInfo route = gson.fromJson(favorite.getObjInfo(), WT_ParcourInfo.class);

                if (route != null) {
                    holder.validImage.setVisibility(View.VISIBLE);
                    holder.noImage.setVisibility(View.GONE);

                    String imgURL = route.getUrl_image(256, 256);
                    if (imgURL != null && !imgURL.equals(holder.validImage.getTag())) {
                        holder.validImage.setTag(imgURL);
                        Picasso.get()
                                .load(imgURL)
                                .transform(new CircleTransform(15, 0))
                                .into(holder.validImage);
                    }

                    String difficulte = route.getDifficulte();
                    if (difficulte != null && difficulte.length() > 0) {
                        String[] diff = difficulte.split(";");
                        if (diff.length > 0)
                            holder.routeTypeImg.setBackground(getContext().getResources().getDrawable(CategoryResMap.DifficultyBackground(diff[0], true)));
                        else
                            holder.routeTypeImg.setBackground(getContext().getResources().getDrawable(R.drawable.activities_icon_back));
                    } else {
                        holder.routeTypeImg.setBackground(getContext().getResources().getDrawable(R.drawable.activities_icon_back));
                    }
                    if (route.getCategory() != null && route.getCategory().length() > 0) {
                        holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteCategoryImage(route.getCategory())));
                    }

                    holder.routeDistance.setVisibility(View.VISIBLE);
                    holder.routeDistance.setText(route.getLongueur());

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isInSelectMode()) {
                                toggleSelection(favorite);
                                return;
                            }
                            FirebaseAuthManager authManager = FirebaseAuthManager.getInstance();

                            // Viewing requires isUserSignedInWithCredentials, while the download
                            // button below only checks isUserSignedIn.
                            if (!authManager.isUserSignedInWithCredentials()) {
                                NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                                return;
                            }

                            if (isInSelectMode()) {
                                toggleSelection(favorite);
                                return;
                            }

                            // The local track is looked up by getWeTrekID through the two-argument
                            // lookup when that id is above 0, else by ign id.
                            DB_Track trk;
                            if (favorite.getWeTrekID() > 0) {
                                trk = DB_Track.getTrackByID(favorite.getWeTrekID(), 1);
                            } else {
                                trk = DB_Track.getTrackByID(favorite.getIgn_id(), true);
                            }
                            if (trk != null) {
                                // The record is always looked up by getWeTrekID, even when the
                                // track was found by ign id.
                                DB_Track_IGN trkIGN = DB_Track_IGN.getTrackByID(favorite.getWeTrekID(), 1);
                                if (trkIGN != null) {
                                    getMap().ShowRoute(getRouteFromTrackIGN(trkIGN, trk), true, true, false);
                                    return;
                                } else {
                                    RouteInfoResult rFull = RouteInfoResult.fromDB_Track(trk, getContext());
                                    getMap().ShowRoute(rFull, true, true, false);
                                    return;
                                }
                            }

                            if (!Network.isNetworkAvailable(getContext(), true, true))
                                return;

                            final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                            dlg.setCancelVisible(true);
                            dlg.setDismissOnCancel(true);
                            dlg.show();


                            new RouteDownloaderWeTrek(String.valueOf(route.getId()), favorite.getIgn_id(), context, new Callback<WT_ParcourGetResponse>() {
                                @Override
                                public void onResponse(Call<WT_ParcourGetResponse> call, Response<WT_ParcourGetResponse> response) {
                                    if (!dlg.isCanceled() && response.isSuccessful() && response.body() != null) {
                                        RouteInfoResult rInfo = RouteInfoResult.fromParcourGeometryResponse(context, response.body());
                                        if (rInfo != null) {
                                            // Converted routes are stored as track type 3 in the
                                            // favorite's folder; the converted rInfo, not the
                                            // stored copy, is shown on the map.
                                            rInfo.setTrkType(3);
                                            rInfo.setFolderID(favorite.getFolderID());
                                            RouteActionActions.downloadTrack(rInfo, -1, (MainActivity) getContext(), new RouteActionActions.OnResponseCallback() {
                                                @Override
                                                public void CompletedOK(boolean completedOk, int trackID) {
                                                    DB_Track t = DB_Track.getTrackByID(trackID);
                                                    if (t != null) {
                                                        DB_Track_IGN tIGN = DB_Track_IGN.getTrackByID(t.getIgnid(), true);
                                                        if (tIGN != null) {
                                                            RouteInfoResult rFull = new Gson().fromJson(tIGN.getInfo(), RouteInfoResult.class);
                                                            rFull.getObjet().setDisplayColor(t.getColor());
                                                            rFull.setStatus(2);
                                                        }

                                                        getMap().ShowRoute(rInfo, true, true, false);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }, dlg, true, favorite.getFolderID(), true);
                                        }
                                    }
                                    dlg.dismiss();
                                }

                                @Override
                                public void onFailure(Call<WT_ParcourGetResponse> call, Throwable t) {
                                    dlg.dismiss();
                                }

                            }).start(true);
                        }
                    });

                    holder.btn_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (downloadedTrkIGN != null) {
                                RouteActionActions.deleteRoute(getContext(), downloadedTrkIGN.getTrackID(), false, new RouteActionActions.OnResponseCallback() {
                                    @Override
                                    public void CompletedOK(boolean completedOk, int trackID) {
                                        if (completedOk) {
                                            // Unlike source 0, the DB_Track_IGN record itself is
                                            // also deleted after deleteRoute succeeds.
                                            downloadedTrkIGN.deleteTrack(true);
                                            favorite.updateDownloaded(true);
                                            getMap().deleteTrack(trackID);
                                            listener.updateFilters();
                                        }
                                    }
                                });
                            } else {
                                if (Network.isNetworkAvailable(getContext(), true, true) && isConnected) {
                                    FirebaseAuthManager authManager = FirebaseAuthManager.getInstance();
                                    if (!authManager.isUserSignedIn()) {

                                        NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                                        return;
                                    }

                                    holder.btn_download.setEnabled(false);
                                    final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                                    dlg.setCancelVisible(true);
                                    dlg.setDismissOnCancel(true);
                                    dlg.show();

                                    new RouteDownloaderWeTrek(String.valueOf(route.getId()), favorite.getIgn_id(), context, new Callback<WT_ParcourGetResponse>() {
                                        @Override
                                        public void onResponse(Call<WT_ParcourGetResponse> call, Response<WT_ParcourGetResponse> response) {
                                            // A cancel, an unsuccessful HTTP status, an empty body
                                            // or a failed conversion each end with the dialog
                                            // dismissed and the button enabled again.
                                            if (!dlg.isCanceled() && response.isSuccessful() && response.body() != null) {
                                                RouteInfoResult rInfo = RouteInfoResult.fromParcourGeometryResponse(context, response.body());
                                                if (rInfo != null) {
                                                    rInfo.setTrkType(3);
                                                    rInfo.setFolderID(favorite.getFolderID());
                                                    RouteActionActions.downloadTrack(rInfo, -1, getContext(), new RouteActionActions.OnResponseCallback() {
                                                        @Override
                                                        public void CompletedOK(boolean completedOk, int trackID) {
                                                            holder.btn_download.setEnabled(true);
                                                            notifyDataSetChanged();
                                                        }
                                                    }, dlg, true, favorite.getFolderID(), true);
                                                } else {
                                                    dlg.dismiss();
                                                    holder.btn_download.setEnabled(true);
                                                }
                                            } else {
                                                dlg.dismiss();
                                                holder.btn_download.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<WT_ParcourGetResponse> call, Throwable t) {
                                            dlg.dismiss();
                                            holder.btn_download.setEnabled(true);
                                        }


                                    }).start(true);
                                }
                            }
                        }
                    });
                }
            }

            // The favorite and show buttons act the same way for both sources.
            if (isConnected && isLoggedIn) {
                // Bound for both sources when connected and logged in at bind time; otherwise the
                // favorite button is hidden.
                holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (favorite.getWeTrekID() > 0) {
                            // Favorites with a getWeTrekID above 0 set the remote flag to the
                            // opposite of isFav. The local flag is flipped on any response, an
                            // error status included, and a failure changes nothing.
                            WeTrek.getInstance().setFavoris(favorite.getWeTrekID(), "parcour", !favorite.isFav(), context, new Callback<WT_FavorisSetResponse>() {
                                @Override
                                public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {
                                    favorite.setIsFav(!favorite.isFav());
                                    listener.updateFilters();
                                    return;
                                }

                                @Override
                                public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                                }
                            });
                            return;
                        }
                        // Other favorites need a customer. The route is fetched first because
                        // toggleFavorite takes a RouteInfoResult, and its result triggers no
                        // refresh here.
                        if (IGNConfiguration.getCustomer_info() == null) {
                            NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                            return;
                        }

                        SearchRest.getInstance().getRoute(favorite.getIgn_id(), new Callback<RouteInfoResult>() {
                            @Override
                            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                                RouteInfoResult rInfo = response.body();
                                if (rInfo != null) {
                                    RouteActionActions.toggleFavorite(rInfo, getContext(), new RouteActionActions.OnResponseCallback() {
                                        @Override
                                        public void CompletedOK(boolean completedOk, int trackID) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                            }
                        });
                    }
                });
            } else {
                holder.btn_fav.setVisibility(View.GONE);
            }

            // Does nothing for a favorite that was never downloaded; otherwise it toggles the
            // stored track's visibility, reloads the map tracks, refreshes the favorite and
            // refilters.
            holder.btn_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadedTrkIGN == null)
                        return;
                    downloadedTrkIGN.setState(RouteActionActions.toggleView(downloadedTrkIGN.getTrackID(), (MainActivity) getContext()));
                    getMap().loadTracks(false, false);
                    favorite.updateDownloaded(true);
                    listener.updateFilters();
                }
            });
        } else {
            // A negative ign_id leaves the row with no tap handler and shows the placeholder
            // image.
            holder.setOnClickListener(null);
            holder.validImage.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a folder row. Rows with parentId -3 are drawn as a centred back entry with an arrow
     * and can offer renaming the current folder; folders with id 0 or less and type 1, 3 or 4 get
     * coloured icons; all others get the new-folder icon. Only folders with an id above 0 and no
     * special parent get show, rename and delete on the swipe panel.
     */
    private void setupDBFolder(final int pos, final DB_Folder folder, final ViewHolder holder) {
        boolean isConnected = Network.isConnected();
        boolean isLoggedIn = IGNConfiguration.getCustomer_info() != null;

        holder.extra_info.setVisibility(View.GONE);

        String name = folder.getName();
        holder.txtDonwloadName.setText(name);
        if (folder.getSubTitle() != null && folder.getSubTitle().length() > 0) {
            holder.txtSubTitle.setVisibility(View.VISIBLE);
            holder.txtSubTitle.setText(folder.getSubTitle());
        } else {
            holder.txtSubTitle.setVisibility(View.GONE);
        }

        holder.validImage.setVisibility(View.VISIBLE);
        holder.rename_button.setVisibility(View.GONE);
        // getView reset typeface, gravity and the rename button, so only this branch changes them.
        if (folder.getParentId() == -3) {
            holder.txtDonwloadName.setTypeface(null, Typeface.BOLD_ITALIC);
            holder.txtDonwloadName.setGravity(Gravity.CENTER_HORIZONTAL);

            holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icon_arrow_back));

            if (listener != null) {
                final DB_Folder curFolder = listener.getCurrentFolder();
                // The rename button renames the folder currently open, read from getCurrentFolder
                // at bind time, and appears only when that folder's id is above 0.
                if (curFolder != null && curFolder.getId() > 0) {
                    holder.rename_button.setVisibility(View.VISIBLE);
                    holder.rename_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onRenameFolder(curFolder);
                            }
                        }
                    });
                }
            }
        } else if (folder.getId() <= 0 && (folder.getType() == 1 || folder.getType() == 3 || folder.getType() == 4)) {
            if (folder.getType() == 1)
                holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.folder_green_ign));
            else if (folder.getType() == 4)
                holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.folder_blue_wetrek));
            else
                holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.folder_blue));
        } else {
            holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icon_folder_new));
        }

        // In select mode the back row (parentId -3) clears the whole selection and leaves select
        // mode instead of being selected, while other folders toggle.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInSelectMode()) {
                    if (folder.getParentId() == -3) {
                        resetSelection();
                    } else
                        toggleSelection(folder);
                    return;
                }
                if (listener != null) {
                    listener.onFolderTapped(folder);
                }
            }
        });

        holder.noImage.setVisibility(View.GONE);
        if (folder.getId() > 0 && folder.getParentId() != -3 && folder.getParentId() != -2) {
            holder.btn_show.setVisibility(View.VISIBLE);
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_show));
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_map_show));
            holder.btn_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Collects every DB_Track that iterateFolderItems reports for this folder,
                    // starting from the path ".".
                    final ArrayList<Object> trkToHideList = new ArrayList<>();
                    DB_Folder.iterateFolderItems(".", folder, new DB_Folder.IFoldersIterate() {
                        @Override
                        public void onItemMatched(String path, Object tr) {
                            if (tr.getClass() == DB_Track.class) {
                                trkToHideList.add(tr);
                            }
                        }

                        @Override
                        public void onFolderMatched(String path, DB_Folder folder) {
                        }
                    });
                    // Majority rule: fewer than half visible shows them all, otherwise all are
                    // hidden (state 2). With 5 tracks, 2 visible gives 2 < 2.5, so all are shown,
                    // and 3 visible hides all. An empty folder gives 0 < 0, which is false, and
                    // changes nothing.
                    int nbVisible = 0;
                    for (Object track : trkToHideList) {
                        if (track instanceof DB_Track) {
                            if (((DB_Track) track).getState() == 1)
                                nbVisible++;
                        }
                    }

                    // show all tracks if less than half are visible, otherwise hide them all
                    boolean bToShow = nbVisible < trkToHideList.size() / 2.0;
                    int toState = bToShow ? 1 : 2;
                    for (Object track : trkToHideList) {
                        if (track instanceof DB_Track) {
                            ((DB_Track) track).setState(toState);
                            ((DB_Track) track).updateTrack();
                        }
                    }
                    // Each track was saved with updateTrack before the map reloads and the list
                    // refilters.
                    getMap().loadTracks(false, false);
                    listener.updateFilters();
                }
            });

            holder.btn_fav.setVisibility(View.VISIBLE);
            holder.btn_fav.setText(context.getString(R.string.rename));
            holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_fav_add));
            holder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.icon_edit_1), null, null);
            holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRenameFolder(folder);
                    }
                }
            });

            holder.btn_download.setVisibility(View.VISIBLE);
            holder.btn_download.setText(context.getString(R.string.delete));
            holder.btn_download.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_del));
            holder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_del), null, null);
            // An empty folder is removed at once; a non-empty one asks for confirmation first.
            holder.btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ensure folder is empty, or prompt user to delete
                    if (DB_Folder.getCountOfObjectsInFolder(folder.getId()) == 0) {
                        // quick delete
                        folder.deleteFolder();
                        fullValues.remove(folder);
                        listener.updateFilters();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.delete));
                        builder.setMessage(context.getString(R.string.folder_non_empty));
                        // The dialog can't be dismissed by tapping outside it, so one of the two
                        // buttons has to be chosen.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // recursively delete contents
                                DB_Folder.iterateFolderItems(".", folder, new DB_Folder.IFoldersIterate() {
                                    @Override
                                    public void onItemMatched(String path, Object tr) {
                                        // Tracks inside are deleted outright, while favorites are
                                        // kept: their downloaded copy is deleted, and they are
                                        // moved to folder -1 and saved.
                                        if (tr.getClass() == DB_Track.class) {
                                            DB_Track itemTrack = (DB_Track) tr;
                                            itemTrack.deleteTrack();
                                        }
                                        if (tr.getClass() == DB_Favorite.class) {
                                            DB_Favorite item = (DB_Favorite) tr;
                                            // if item already downloaded, delete the download info
                                            DB_Track_IGN trkIGN = item.getDownloadedTrackIGN();
                                            if (trkIGN != null) {
                                                trkIGN.deleteTrack();
                                            }
                                            // detach it from the deleted folder
                                            item.setFolderID(-1L);
                                            item.Save();
                                        }
                                    }

                                    @Override
                                    public void onFolderMatched(String path, DB_Folder folder) {
                                        // Nested folders are deleted as they are reported; the
                                        // selected folder itself is deleted after the walk.
                                        folder.deleteFolder();
                                    }
                                });
                                // delete the selected folder
                                folder.deleteFolder();
                                fullValues.remove(folder);

                                // Deleted tracks may have been on the map, so the map reloads with
                                // its first flag set, and the host reloads its data instead of
                                // only refiltering.
                                getMap().loadTracks(true, false);
                                listener.onReloadData();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert11 = builder.create();
                        alert11.show();

                        return;
                    }
                }
            });
        } else {
            // Special folders and folders with an id of 0 or less get no swipe actions.
            holder.btn_download.setVisibility(View.GONE);
            holder.btn_fav.setVisibility(View.GONE);
            holder.btn_show.setVisibility(View.GONE);
        }
        holder.expand_layout.setVisibility(View.GONE);
        // Special folders never show a check button, matching their exclusion from selection.
        holder.btnSelect.setVisibility(isInSelectMode() && folder.getParentId() != -3 && folder.getParentId() != -2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches a row's children and per-row state. Its click and long-click setters cover the row
     * body and both image views, so a tap on the picture acts like a tap on the row.
     */
    private class ViewHolder {

        View parentView;
        SwipeRevealLayout swipeLayout;
        TextView routeDistance;
        ImageView btnSelect;
        TextView txtDonwloadName;
        ImageView flag_favorite;
        ImageView flag_ownwer;
        ImageView flag_visible;
        ImageView flag_downloaded;
        ImageView routeTypeImg;
        LinearLayout extra_info;
        Button btn_download;
        Button btn_fav;
        Button btn_show;
        TextView txtSubTitle;

        ImageView flag_mapdnld;

        RelativeLayout progressContainer;
        ProgressBar progress;
        ImageButton back_button;
        ImageView validImage;
        ImageButton rename_button;
        ImageView noImage;
        RelativeLayout container;
        RelativeLayout mainItem;
        ImageView expand_layout;

        /**
         * Written by the swipe listener set in getView; isDragging is the one longClickHandler
         * reads.
         */
        boolean isOpened = false;
        boolean isClosed = true;
        boolean isDragging = false;

        /**
         * Mirrors which check drawable is shown, so getView can skip drawable changes that would
         * not change anything.
         */
        boolean checked = false;

        private boolean isChecked() {
            return checked;
        }

        private void setChecked(Context context, boolean checked) {
            this.checked = checked;
            if (this.checked) {
                btnSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked));
            } else {
                btnSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_uncheck));
            }
        }

        void setOnLongClickListener(View.OnLongClickListener listener) {
            mainItem.setOnLongClickListener(listener);
            validImage.setOnLongClickListener(listener);
            noImage.setOnLongClickListener(listener);
        }

        void setOnClickListener(View.OnClickListener listener) {
            mainItem.setOnClickListener(listener);
            validImage.setOnClickListener(listener);
            noImage.setOnClickListener(listener);
        }
    }


    /**
     * Needs the context to be MainActivity; every map action in the row handlers goes through
     * here.
     */
    private fragmentMap getMap() {
        return ((MainActivity) context).getFragmentMap();
    }

    /**
     * Read only by setupDBTrack when usedFromMainActivity is false, and checked when a row is
     * bound, so it must be set before rows are drawn.
     */
    public void setClickListener(OnTrackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OnTrackClickListener getClickListener() {
        return clickListener;
    }


}
