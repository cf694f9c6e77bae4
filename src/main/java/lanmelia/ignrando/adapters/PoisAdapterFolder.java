/*
 * Shows a mixed list of saved POIs, favorites and folders as swipe-to-reveal rows, whose hidden
 * buttons toggle map visibility, download or delete a POI, and favorite or upload it. The caller's
 * full list is filtered by setFilters into a separate shown list, and getCount and getView read
 * only that shown list. The adapter also holds the selection and move state: long presses and taps
 * in select mode change the selection, and getView colors each row by move state first, then by
 * selection. getView hands row setup to setupDB_Poi, setupDBFav or setupDBFolder according to the
 * item's class. Those methods report back through the two listener interfaces and reach the map
 * through the hosting MainActivity.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiInfo;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.fragments.fragmentIGNPoints;
import lanmelia.ignrando.fragments.fragmentIGNTracks;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.fragments.fragmentPoiInfo;
import lanmelia.ignrando.objects.Filters;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.SwipeRevealLayout;
import lanmelia.ignrando.views.ViewBinderHelper;

public class PoisAdapterFolder extends ArrayAdapter<Object> {

    /**
     * Resolved once in the constructor; updateFlags tints each flag icon with csEnabled when its
     * condition is true and with csDisabled otherwise.
     */
    final ColorStateList csEnabled;
    final ColorStateList csDisabled;
    //*** Interface to implement to receive the clicks on the Custom Adapter ***
    public interface OnPoiClickListener {
        /**
         * Fired from a POI or favorite row's main area or image only when the adapter is not in
         * select mode; onReload follows deletes and favorite toggles.
         */
        void onDbPoiSelected(DB_Poi i);
        void onFavPoiSelected(DB_Favorite i);
        void onReload();
    }
    /**
     * Host callbacks: filtersApplied runs after every filter pass, including the one in the
     * constructor; onSelectionChanged runs on each selection or select-mode change;
     * getCurrentFolder decides whether a folder row offers rename.
     */
    public interface AdapterListener {
        void onFavoriteChanged();
        void filtersApplied(ArrayList<Object> full, ArrayList<Object> values);
        void updateFilters();
        DB_Folder getCurrentFolder();
        void onFolderTapped(DB_Folder i);
        void onRenameFolder(DB_Folder i);
        void onSelectionChanged();
    }
    /**
     * May stay null; every call through it in this adapter is guarded by a null check.
     */
    OnPoiClickListener _listener;
    public OnPoiClickListener get_listener() {
        return _listener;
    }
    public void set_listener(OnPoiClickListener _listener) {
        this._listener = _listener;
    }
    /**
     * Live list of selected items; getSelection hands out this same object, and setSelection
     * replaces it with the caller's list, so both sides see later changes.
     */
    ArrayList<Object> selection = new ArrayList<>();
    /**
     * Null means no move is in progress; otherwise rows whose item matches an entry (by isSelected
     * rules) are drawn in the move color.
     */
    private ArrayList<Object> movingItems = null;

    private boolean inEditMode = false;
    private boolean inSelectMode = false;
    private final Context context;
    /**
     * Filtered view of fullValues that getCount and getView index into; setFilters clears and
     * refills this same list object.
     */
    private ArrayList<Object> values;
    /**
     * The caller's list, also handed to ArrayAdapter's constructor, so it is the list that
     * ArrayAdapter.sort reorders.
     */
    private ArrayList<Object> fullValues;
    /**
     * Kept so that sort can rerun the same filter pass after reordering.
     */
    private Filters[] lastFilters;

    private final LayoutInflater mInflater;
    /**
     * Remembers open/closed swipe state per key, so a recycled row view does not carry another
     * item's open state.
     */
    private final ViewBinderHelper binderHelper;
    AdapterListener listener;

    /**
     * filters must be non-null, because setFilters loops over it directly; the listener is called
     * once from here, during construction.
     */
    public PoisAdapterFolder(Context context, ArrayList<Object> values, AdapterListener listener, Filters[] filters) {
        // Resource id -1 is never used to inflate rows, because getView inflates
        // list_poi_item_folder itself.
        super(context, -1, values);
        this.context = context;
        this.listener = listener;
        csEnabled = AppCompatResources.getColorStateList(context, R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(context, R.color.blue_button_disabled);

        // Starts empty and is filled by the setFilters call just below, which needs listener and
        // fullValues already assigned.
        this.values = new ArrayList<>();
        this.fullValues = values;
        setFilters(filters);

        binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(context);
        // With this set, opening one row's swipe panel closes any other open row.
        binderHelper.setOpenOnlyOne(true);
    }

    public int getSelectionCount() {
        return selection.size();
    }
    /**
     * Counts the shown items that can be selected: everything except folders whose parent id is -2
     * or -3, the same folders that selectAll and addToSelection refuse. Example: two POIs plus a
     * folder with parent -3 gives 2.
     */
    public int getSelectableCount() {
        int count = 0;
        for(Object object: values) {
            if(object.getClass() == DB_Folder.class) {
                DB_Folder folder = (DB_Folder)object;
                if(folder.getParentId() != -2 && folder.getParentId() != -3 )
                    count++;
            }
            else
                count++;
        }
        return count;
    }

    /**
     * Returns the internal list itself, not a copy; callers that modify it change the adapter's
     * selection without triggering any notification.
     */
    public ArrayList<Object> getSelection() {
        return selection;
    }
    public boolean isInSelectMode() {
        return inSelectMode;
    }
    /**
     * Closes open swipe rows, sets the flag and notifies the listener at once. The redraw is
     * deferred to the main thread after 100 ms, so row visibility catches up with the mode shortly
     * after the call.
     */
    public void setInSelectMode(boolean mode) {
        binderHelper.closeAll();
        inSelectMode = mode;
        if(listener != null) listener.onSelectionChanged();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetInvalidated();
            }
        }, 100);
    }

    /**
     * Null is ignored. A non-empty list turns select mode on; an empty list is adopted but leaves
     * the mode unchanged.
     */
    public void setSelection(ArrayList<Object> selection) {
        if(selection != null) {
            this.selection = selection;
            if(selection.size() > 0) {
                setInSelectMode(true);
            }
        }
    }
    /**
     * False when no move is in progress; otherwise matching follows isSelected, so an equal id of
     * the same class counts as moving.
     */
    public boolean isInMoveState(Object item) {
        if(movingItems == null) return false;
        return (isSelected(item, movingItems));
    }
    public boolean hasMovingItems() {
        return movingItems != null;
    }

    /**
     * Passing null ends the move state; invalidating the data set makes every row redraw its
     * background.
     */
    public void setInMoveState(ArrayList<Object> list) {
        movingItems = list;
        notifyDataSetInvalidated();
    }

    /**
     * Folders with parent id -2 or -3 are silently refused; the caller gets no signal that nothing
     * changed.
     */
    public void addToSelection(Object item) {
        if(item.getClass() == DB_Folder.class) {
            DB_Folder folder = (DB_Folder)item;
            if(folder.getParentId() == -2L || folder.getParentId() == -3L)
                return;
        }
        // Removing before adding leaves a single copy of an equal item and moves it to the end of
        // the list.
        selection.remove(item);
        selection.add(item);
        // The first item added switches select mode on; later additions leave the mode as it is.
        if(selection.size() == 1)
            setInSelectMode(true);
        if(listener != null) listener.onSelectionChanged();
        notifyDataSetChanged();
    }
    /**
     * Uses isSelected's id-based match, so a fresh object with the same id as a selected one
     * counts as selected.
     */
    public void toggleSelection(Object item) {
        if(isSelected(item, selection))
            removeFromSelection(item);
        else
            addToSelection(item);
    }
    public void removeFromSelection(Object item) {
        selection.remove(item);
        if(listener != null) listener.onSelectionChanged();
        notifyDataSetChanged();
    }
    /**
     * Clearing goes through setInSelectMode(false), so the listener hears onSelectionChanged
     * twice: once from the mode change and once here.
     */
    public void resetSelection() {
        selection.clear();
        setInSelectMode(false);
        notifyDataSetChanged();
        if(listener != null) listener.onSelectionChanged();
    }
    /**
     * Walks only the shown values, so items hidden by the current filters are not added; unlike
     * addToSelection, this never switches select mode on.
     */
    public void selectAll() {
        for(Object object: values) {
            if(object.getClass() == DB_Folder.class) {
                DB_Folder folder = (DB_Folder)object;
                // Folders whose parent id is -2 or -3 are skipped here, and items go straight into
                // the selection without addToSelection's check.
                if(folder.getParentId() != -3 && folder.getParentId() != -2) {
                    selection.remove(object);
                    selection.add(object);
                }
            }
            else {
                selection.remove(object);
                selection.add(object);
            }

        }
        notifyDataSetChanged();
        if(listener != null) listener.onSelectionChanged();
    }
    /**
     * Same-class POIs, favorites or folders match on getId; any other class, DB_Track included,
     * matches only as the very same object. Example: two distinct DB_Poi objects with id 7 match;
     * two distinct DB_Track objects never do.
     */
    public boolean isSelected(Object item, ArrayList<Object> list) {
        if(list == null) return false;
        for (Object object : list) {
            if (object.getClass() == item.getClass()) {
                if (object.getClass() == DB_Poi.class) {
                    DB_Poi i1 = (DB_Poi)object;
                    DB_Poi i2 = (DB_Poi)item;
                    if (i1.getId() == i2.getId())
                        return true;
                } else if (object.getClass() == DB_Favorite.class) {
                    DB_Favorite i1 = (DB_Favorite)object;
                    DB_Favorite i2 = (DB_Favorite)item;
                    if (i1.getId() == i2.getId())
                        return true;
                } else if(object.getClass() == DB_Folder.class) {
                    DB_Folder i1 = (DB_Folder)object;
                    DB_Folder i2 = (DB_Folder)item;
                    if(i1.getId() == i2.getId())
                        return true;
                }
            }
            // Reached for every entry, so identity still matches even when the classes or ids
            // differ in the checks above.
            if(object == item) return true;
        }
        return false;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }
    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyDataSetChanged();
    }

    /**
     * Selected filters are split into two groups: type 16 goes to the activity group, type 0 is
     * ignored, and every other type goes to the type group. An item must pass both groups, and a
     * group with no entries passes everything.
     */
    public void setFilters(Filters[] filters) {
        lastFilters = filters;
        ArrayList<Filters> typeFilters = new ArrayList<>();
        ArrayList<Filters> activityFilters = new ArrayList<>();
        int nbFilters = 0;

        // A null array would throw here; unselected filters drop out at this step.
        for(Filters filter: filters) {
            if(filter.isSelected()) {
                if(filter.getType() == 16)
                    activityFilters.add(filter);
                else if (filter.getType() != 0)
                    typeFilters.add(filter);
            }
        }

        // values is cleared in place, so the listener and the ArrayAdapter keep referring to the
        // same list object.
        values.clear();
        // 0 means nothing selected in either group, so every item is copied through untouched.
        if(typeFilters.size() > 0 || activityFilters.size() > 0) nbFilters = 1;
        for(Object item: fullValues) {
            if(nbFilters == 0)
                values.add(item);
            else if(item.getClass() == DB_Favorite.class) {
                DB_Favorite favorite = (DB_Favorite) item;
                // Example: type-4 and activity-3 filters are selected. A favorite that is
                // downloaded but whose category fails activity 3 passes the type group and fails
                // the activity group, so it is dropped.
                if(isFavInFilters(favorite, typeFilters) && isFavInFilters(favorite, activityFilters))
                    values.add(favorite);
            } else if (item.getClass() == DB_Track.class) {
                DB_Track track = (DB_Track) item;
                if(isTrackInFilters(track, typeFilters) && isTrackInFilters(track, activityFilters))
                    values.add(track);
            } else if(item.getClass() == DB_Poi.class) {
                DB_Poi poi = (DB_Poi)item;
                if(isPoiInFilters(poi, typeFilters) && isPoiInFilters(poi, activityFilters))
                    values.add(poi);
            } else
                values.add(item);
        }
        notifyDataSetChanged();
        if(listener != null) listener.filtersApplied(fullValues, values);
    }
    private boolean isTrackInFilters(DB_Track track, ArrayList<Filters> list) {
        // An empty group imposes no condition, which lets a single group decide alone in
        // setFilters's AND.
        if(list.size() == 0)
            return true;
        for(Filters filter: list) {
            if(filter.isSelected()) {
                // Among type filters, any selected one that matches accepts. Types 1 and 2 never
                // match a track, type 4 matches any track, and type 8 matches only state 1. Type
                // 16 matches on activity; on a mismatch the loop goes on, and running out of
                // filters rejects.
                if(filter.getType() == 1)
                    continue;
                else if(filter.getType() == 2)
                    continue;
                else if(filter.getType() == 4)
                    return true;
                else if(filter.getType() == 8) {
                    if(track.getState() == 1) return true;
                }
                else if(filter.getType() == 16) {
                    if(track.getActivityCode() == filter.getActivity())
                        return true;
                }
            }
        }
        return false;
    }
    private boolean isPoiInFilters(DB_Poi poi, ArrayList<Filters> list) {
        if(list.size() == 0)
            return true;
        for(Filters filter: list) {
            if(filter.isSelected()) {
                // Same any-match rule as for tracks, applied to the POI's state and activity.
                if(filter.getType() == 1)
                    continue;
                else if(filter.getType() == 2)
                    continue;
                else if(filter.getType() == 4)
                    return true;
                else if(filter.getType() == 8) {
                    if(poi.getState() == 1) return true;
                }
                else if(filter.getType() == 16) {
                    if(poi.getActivity() == filter.getActivity())
                        return true;
                }
            }
        }
        return false;
    }
    /**
     * Unlike tracks and POIs, a favorite is checked by each flag type in turn: type 1 favorite,
     * type 2 own, type 4 downloaded and type 8 downloaded-and-visible. Any selected match in the
     * group accepts, and no match rejects.
     */
    private boolean isFavInFilters(DB_Favorite favorite, ArrayList<Filters> list) {
        if(list.size() == 0)
            return true;
        for(Filters filter: list) {
            if(filter.isSelected()) {
                if(filter.getType() == 1) {
                    if(favorite.isFav()) return true;
                }
                else if(filter.getType() == 2) {
                    if(favorite.isOwn()) return true;
                }
                else if(filter.getType() == 4) {
                    if(favorite.getDownloaded()) return true;
                }
                else if(filter.getType() == 8) {
                    if(favorite.getDownloadedVisible()) return true;
                }
                else if(filter.getType() == 16) {
                    // Objects.equals tolerates a null object type, which falls through to the
                    // activity check below.
                    if (Objects.equals(favorite.getObjtype(), "poi")) {
                        // Use POI Categories
                        if(SearchResult.object_info.isCategoryPOIOK(favorite.getCategory(), filter.getActivity()))
                            return true;
                    } else {
                        if(SearchResult.object_info.isActivityOK(favorite.getCategory(), filter.getActivity()))
                            return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    public int getCount() {
        // Sized from the filtered list, so positions passed to getView index values, not
        // fullValues.
        return values.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder rowHolder;
        // Standard holder pattern: views are looked up once per inflated row and reused from the
        // tag on recycled rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_poi_item_folder, parent, false);
            rowHolder = new ViewHolder();
            rowHolder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipeLayout);
            rowHolder.btn_download = convertView.findViewById(R.id.btn_download);
            rowHolder.btn_fav = convertView.findViewById(R.id.btn_fav);
            rowHolder.btn_show = convertView.findViewById(R.id.btn_show);
            rowHolder.btnSelect = convertView.findViewById(R.id.selected_check);


            rowHolder.txtDonwloadName = convertView.findViewById(R.id.mapDownloadName);
            rowHolder.txtSubTitle = convertView.findViewById(R.id.subTitle);
            rowHolder.flag_favorite = convertView.findViewById(R.id.flag_favorite);
            rowHolder.flag_ownwer = convertView.findViewById(R.id.flag_owner);
            rowHolder.flag_visible = convertView.findViewById(R.id.flag_visible);
            rowHolder.flag_downloaded = convertView.findViewById(R.id.flag_downloaded);

            rowHolder.routeTypeImg = convertView.findViewById(R.id.routeTypeImg);

            rowHolder.extra_info = convertView.findViewById(R.id.extra_info);
            rowHolder.back_button = convertView.findViewById(R.id.back_button);
            rowHolder.container = convertView.findViewById(R.id.container);
            rowHolder.mainItem = convertView.findViewById(R.id.mainItem);

            rowHolder.expand_layout = convertView.findViewById(R.id.expand_layout);
            rowHolder.mapImage = convertView.findViewById(R.id.poi_image);
            rowHolder.rename_button = convertView.findViewById(R.id.curFolderRename);

            // Tag the view with holder
            convertView.setTag(rowHolder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            rowHolder = (ViewHolder) convertView.getTag();
        }
        // Select mode swaps the swipe handle for the check circle; the rename button starts hidden
        // on every row and only setupDBFolder shows it.
        rowHolder.expand_layout.setVisibility(isInSelectMode() ? View.GONE : View.VISIBLE);
        rowHolder.btnSelect.setVisibility(isInSelectMode() ? View.VISIBLE : View.GONE);
        rowHolder.rename_button.setVisibility(View.GONE);
        final ViewHolder rowHolder2 = rowHolder;
        // The handle toggles the swipe panel in code, independently of drag gestures.
        rowHolder.expand_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rowHolder2.swipeLayout.isClosed()) {
                    rowHolder2.swipeLayout.open(true);
                } else {
                    rowHolder2.swipeLayout.close(true);
                }
            }
        });
        // Dragging is locked during select mode; the swipe callbacks below then relock or unlock
        // it as the row opens or closes.
        rowHolder.swipeLayout.setLockDrag(isInSelectMode());
        // These callbacks keep the holder's open, closed and dragging flags and the handle icon in
        // step with the panel; they are replaced on each bind, so they always refer to this
        // holder.
        rowHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                rowHolder2.expand_layout.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icon_swipe_open));
                rowHolder2.isOpened = false;
                rowHolder2.isClosed = true;
                rowHolder2.isDragging = false;
                rowHolder2.swipeLayout.setLockDrag(false);
            }
            @Override
            public void onOpened(SwipeRevealLayout view) {
                rowHolder2.expand_layout.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icon_swipe_close));
                rowHolder2.isOpened = true;
                rowHolder2.isClosed = false;
                rowHolder2.isDragging = false;
                // An opened row locks dragging, and onClosed unlocks it, so the handle's close is
                // what returns it.
                rowHolder2.swipeLayout.setLockDrag(true);
            }
            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
                rowHolder2.isClosed = false;
                rowHolder2.isOpened = false;
                // isDragging stays true until the row settles open or closed; longClickHandler
                // ignores presses meanwhile, so a swipe does not also select.
                rowHolder2.isDragging = true;
            }
        });

        // Read from the filtered list, matching getCount.
        Object item = values.get(position);


        // Move state wins: an item that is both moving and selected shows the move color and an
        // empty check circle.
        if(isInMoveState(item)) {
            rowHolder.mainItem.setBackgroundColor(0x7F7F7F7F);
            // setChecked is called only when the state changes, which avoids reloading the
            // drawable on every bind.
            if(rowHolder.isChecked())
                rowHolder.setChecked(getContext(), false);

        }
        else if(isSelected(item, selection)) {
            rowHolder.mainItem.setBackgroundColor(0x7F7F7FFF);
            if(!rowHolder.isChecked())
                rowHolder.setChecked(getContext(), true);
        } else {
            rowHolder.mainItem.setBackgroundColor(Color.TRANSPARENT);
            if(rowHolder.isChecked())
                rowHolder.setChecked(getContext(), false);
        }

        // Recycled rows may have been folders, which hide the buttons, bold the title, clear click
        // handlers and set an image background, so every row first goes back to these defaults.
        rowHolder.txtSubTitle.setVisibility(View.GONE);
        rowHolder.txtDonwloadName.setTypeface(null, Typeface.NORMAL);
        rowHolder.txtDonwloadName.setGravity(Gravity.START);
        rowHolder.mainItem.setOnClickListener(null);
        rowHolder.mapImage.setOnClickListener(null);
        rowHolder.mapImage.setBackground(null);
        rowHolder.btn_download.setVisibility(View.VISIBLE);
        rowHolder.btn_fav.setVisibility(View.VISIBLE);
        rowHolder.btn_show.setVisibility(View.VISIBLE);
        rowHolder.extra_info.setVisibility(View.VISIBLE);
        // Only POIs, favorites and folders get their own setup; a row of any other class keeps the
        // defaults above plus the long-press and check handlers below.
        if (item.getClass() == DB_Poi.class) {
            DB_Poi dbPoi = (DB_Poi) item;
            // The key uses the database id, so a row keeps its own swipe state across scrolling
            // and recycling.
            binderHelper.bind(rowHolder.swipeLayout, "poi_" + dbPoi.getId());
            setupDB_Poi(dbPoi, rowHolder);

        }
        else if(item.getClass() == DB_Favorite.class) {
            DB_Favorite fav = (DB_Favorite) item;
            binderHelper.bind(rowHolder.swipeLayout, "fav_" + fav.getId());
            setupDBFav(fav, rowHolder);
        }
        else if(item.getClass() == DB_Folder.class) {
            DB_Folder folder = (DB_Folder) item;
            // The "Folder" prefix keeps folder swipe keys apart from the prefixed keys used for
            // POIs and favorites.
            binderHelper.bind(rowHolder.swipeLayout, "Folder" + folder.getId());
            setupDBFolder(position, folder, rowHolder);
        }

        // Both long-press targets share longClickHandler, so pressing the image or the body
        // selects alike.
        rowHolder.mainItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {return longClickHandler(rowHolder, item); }
        });
        rowHolder.mapImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) { return longClickHandler(rowHolder, item); }
        });
        // Unlike the body click, the check circle toggles selection even for items whose setup
        // does not check select mode.
        rowHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelected(item, selection))
                    removeFromSelection(item);
                else
                    addToSelection(item);
            }
        });

        return convertView;
    }
    /**
     * Returns false, leaving the press unconsumed, while a swipe is dragging or for folders with
     * id -1 or -3; otherwise the press is consumed.
     */
    private boolean longClickHandler(ViewHolder rowHolder, Object item) {
        if(!rowHolder.isDragging) {
            if(item.getClass() == DB_Folder.class) {
                DB_Folder folder = (DB_Folder)item;
                if (folder.getId() == -1 || folder.getId() == -3)
                    return false;
            }
            addToSelection(item);
            // addToSelection only turns the mode on when the selection becomes size 1, so this
            // covers a selection that was already non-empty while the mode was off.
            if(!isInSelectMode()) setInSelectMode(true);
            return true;
        }
        return false;
    }
    /**
     * Only updates icon tints, button texts, colors and drawables; enabling buttons and attaching
     * click handlers is left to each setup method.
     */
    public void updateFlags(ViewHolder rowHolder, ImageView flag_favorite, ImageView flag_visible, ImageView flag_downloaded,  boolean isFav, boolean isVisible, boolean isDownloaded, boolean isOnLine, boolean isOwned ) {

        ImageViewCompat.setImageTintList(flag_downloaded, isDownloaded ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_visible, isVisible ? csEnabled : csDisabled );
        ImageViewCompat.setImageTintList(flag_favorite, isFav ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(rowHolder.flag_ownwer, isOwned ? csEnabled : csDisabled);

        // isOnLine (the parameter) tells whether the item exists on the server, while isOnline
        // here is the device's network state; the favorite colors further down use both.
        boolean isOnline = Network.isConnected();
        boolean isLoggedIn = IGNConfiguration.getCustomer_info() != null;
        // Delete always gets its active color. Download turns gray when the device has no network.
        if(isDownloaded) {
            rowHolder.btn_download.setText(context.getString(R.string.route_swipe_del));
            rowHolder.btn_download.setBackgroundColor( ContextCompat.getColor(context, R.color.route_swipe_del));
            rowHolder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_del), null, null);
        } else {
            rowHolder.btn_download.setText(context.getString(R.string.route_swipe_dnld));
            rowHolder.btn_download.setBackgroundColor(ContextCompat.getColor(context,isOnline ? R.color.route_swipe_dnld : R.color.route_swipe_disable));
            rowHolder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_dnld), null, null);
        }
        // Visible
        if(isVisible) {
            // Show and hide are colored as active only when the item is downloaded, since only a
            // local copy has a state to toggle.
            rowHolder.btn_show.setText(context.getString(R.string.route_swipe_map_hide));
            rowHolder.btn_show.setBackgroundColor(ContextCompat.getColor(context,isDownloaded ? R.color.route_swipe_map_hide : R.color.route_swipe_disable));
        }
        else {
            rowHolder.btn_show.setText(context.getString(R.string.route_swipe_map_show));
            rowHolder.btn_show.setBackgroundColor(ContextCompat.getColor(context,isDownloaded ? R.color.route_swipe_map_show : R.color.route_swipe_disable));
        }
        // Items that exist on the server show the favorite flag and a favorite toggle; the color
        // is active only with network and IGN customer info present.
        if(isOnLine) {
            // Favorite
            flag_favorite.setVisibility(View.VISIBLE);
            if (isFav) {
                rowHolder.btn_fav.setText(context.getString(R.string.route_swipe_fav_del));
                rowHolder.btn_fav.setBackgroundColor(ContextCompat.getColor(context,isOnline && isLoggedIn ? R.color.route_swipe_fav_del : R.color.route_swipe_disable));
            } else {
                rowHolder.btn_fav.setText(context.getString(R.string.route_swipe_fav_add));
                rowHolder.btn_fav.setBackgroundColor(ContextCompat.getColor(context,isOnline && isLoggedIn ? R.color.route_swipe_fav_add : R.color.route_swipe_disable));
            }
            rowHolder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_fav), null, null);
        }
        else {
            // Not on the server yet: offer the upload
            flag_favorite.setVisibility(View.GONE);
            // The upload color uses the same network-and-login test as the favorite button above.
            rowHolder.btn_fav.setText(context.getString(R.string.route_swipe_upld));
            rowHolder.btn_fav.setBackgroundColor(ContextCompat.getColor(context,isOnline && isLoggedIn ? R.color.route_swipe_fav_add : R.color.route_swipe_disable));
            rowHolder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_upld), null, null);
        }

    }

    /**
     * A DB_Poi is always treated as downloaded; it is visible when its state is 1, and counts as
     * on the server when its ign id is not -1. Favorite and owner flags come from the matching
     * favorite record, if there is one.
     */
    public void setupDB_Poi(DB_Poi dbPoi, ViewHolder rowHolder) {
        boolean isOnline = Network.isConnected();
        boolean isWeTrek = dbPoi.getSource().equals("weTrek");
        // Login is checked against Firebase for weTrek POIs and against IGN customer info
        // otherwise, so the favorite button is enabled per source.
        boolean isLoggedIn = isWeTrek ? FirebaseAuthManager.getInstance().isUserSignedIn() : IGNConfiguration.getCustomer_info() != null;

        int poiID = dbPoi.getIgn_id();
        ImageView flag_favorite = rowHolder.flag_favorite;
        ImageView flag_visible = rowHolder.flag_visible;
        ImageView flag_downloaded = rowHolder.flag_downloaded;
        ImageView routeTypeImg = rowHolder.routeTypeImg;
        // The last argument picks the favorite's source: 1 for weTrek, 0 otherwise. A missing
        // favorite leaves both the favorite and owner flags false.
        DB_Favorite fav = DB_Favorite.getTrackByTypeID(poiID, "poi", isWeTrek ? 1 : 0);
        boolean isFav = (fav != null) && fav.isFav();
        boolean isOwned = (fav != null) && fav.isOwn();

        updateFlags(rowHolder, flag_favorite, flag_visible,flag_downloaded, isFav, dbPoi.getState() == 1, true, poiID != -1, isOwned);

        TextView txtDonwloadName = rowHolder.txtDonwloadName;
        String displayName = dbPoi.getName();

        ImageView mapImage = rowHolder.mapImage;

        Gson gson = new Gson();
        // A null or empty stored JSON skips parsing; when JSON is present, its title replaces the
        // POI name and its image URL is loaded into the row.
        PoiInfoResult poiInfo =  (dbPoi.getIgn_json() != null && dbPoi.getIgn_json().length()>0) ? gson.fromJson( dbPoi.getIgn_json(), PoiInfoResult.class) : null;

        routeTypeImg.setVisibility(View.VISIBLE);
        routeTypeImg.setImageResource(CategoryResMapPOI.PoiActivityImage(dbPoi.getActivity()));
        // Without JSON the image gets a blue background and the activity icon; getView's reset
        // clears that background for the next item bound to this row.
        if(poiInfo == null) {
            mapImage.setBackground(context.getDrawable(R.drawable.button_blue_background_normal));
            mapImage.setImageResource(CategoryResMapPOI.PoiActivityImage(dbPoi.getActivity()));
        } else {
            displayName = poiInfo.getObjet().getTitre();
            Picasso.get()
                    .load(poiInfo.getObjet().getUrl_image())
                    .transform(new CircleTransform(15,0))
                    .into(mapImage);
        }
        txtDonwloadName.setText(displayName);

        // In select mode a tap toggles selection; otherwise it opens the POI through _listener.
        rowHolder.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Infos
                if(isInSelectMode()) {
                    toggleSelection(dbPoi);
                } else if (_listener != null) {
                    _listener.onDbPoiSelected(dbPoi);
                }


            }
        });
        rowHolder.mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInSelectMode()) {
                    toggleSelection(dbPoi);
                } else if (_listener != null) {_listener.onDbPoiSelected(dbPoi); }
            }
        });

        rowHolder.btn_show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Do Show
                dbPoi.setState(1 - dbPoi.getState());
                dbPoi.Save();

                // getMap casts the context to MainActivity, so these buttons only work when the
                // adapter was created with that activity.
                fragmentMap frag = getMap();

                frag.loadTracks(false, false);

                notifyDataSetChanged();
                listener.updateFilters();
            }
        });
        rowHolder.btn_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Do Delete
                fragmentPoiInfo.deletePoi(getContext(), dbPoi.getId(), new fragmentPoiInfo.PoiActionListener() {
                    @Override
                    public void OnActionResult(boolean status, boolean deleteAction) {
                        if (status) {
                            // Clean tracks
                            if (_listener != null) _listener.onReload();
                            if (fragmentIGNTracks.getInstance() != null)
                                fragmentIGNTracks.getInstance().SyncRoutesAndReload();
                            getMap().loadTracks(true, false);

                        }
                    }

                    @Override
                    public void OnPoiDownloaded(long poidID) {

                    }
                });

            }
        });

         // Without network or a login for this POI's source, the button is disabled and its
         // handler cleared, so a recycled handler cannot fire.
         if (isOnline && isLoggedIn) {
             rowHolder.btn_fav.setEnabled(true);
             // An ign id of -1 means the POI has no server id yet, so the button uploads it
             // instead of toggling a favorite.
             if (poiID == -1) {
                 // Do Upload
                 rowHolder.btn_fav.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         // Do upload POI
                         getMap().UploadPoi(dbPoi);
                     }
                 });
             } else {


                 rowHolder.btn_fav.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         // Do Favorite toggle
                         fragmentPoiInfo.toggleFavorite(dbPoi.getId(), dbPoi.getName(), dbPoi.getIgn_id(), dbPoi.getWeTrekID(), context, new fragmentPoiInfo.PoiActionListener() {
                             @Override
                             public void OnActionResult(boolean status, boolean favAction) {
                                 if (_listener!= null) _listener.onReload();
                                 if (status)
                                     listener.onFavoriteChanged();
                             }

                             @Override
                             public void OnPoiDownloaded(long poidID) {
                             }
                         });
                     }
                 });
             }
         } else {
             rowHolder.btn_fav.setEnabled(false);
             rowHolder.btn_fav.setOnClickListener(null);
         }

    }

    /**
     * Finds the local POI for the favorite by ign id and source. With no local copy the row reads
     * as not downloaded and not visible; with one, it uses that POI's state. The server flag is
     * always true.
     */
    public void setupDBFav(DB_Favorite fav, ViewHolder rowView) {
        ImageView flag_favorite = rowView.flag_favorite;
        ImageView flag_visible = rowView.flag_visible;
        ImageView flag_downloaded= rowView.flag_downloaded;
        ImageView routeTypeImg = rowView.routeTypeImg;
        boolean isOnline = Network.isConnected();
        boolean isWeTrek = fav.getSource() == 1;
        boolean isLoggedIn = isWeTrek ? FirebaseAuthManager.getInstance().isUserSignedIn() : IGNConfiguration.getCustomer_info() != null;


        DB_Poi poiIGN = DB_Poi.getPOIByID(fav.getIgn_id(), isWeTrek ? "weTrek" : "ign");
        // When no local POI exists, the show button has no handler and the download button fetches
        // the POI instead of deleting it.
        if(poiIGN == null) {
            updateFlags(rowView, flag_favorite, flag_visible,flag_downloaded, fav.isFav(), false, false, true, fav.isOwn());
        }else {
            updateFlags(rowView, flag_favorite, flag_visible, flag_downloaded, fav.isFav(), poiIGN.getState() == 1, true, true, fav.isOwn());
        }
        TextView txtDonwloadName = rowView.txtDonwloadName;
        String title = fav.getName();

        routeTypeImg.setVisibility(View.INVISIBLE);
        txtDonwloadName.setText(title);
        // A recycled row may still have an image load pending from a previous item, so it is
        // cancelled and the image cleared before any new load.
        Picasso.get().cancelRequest(rowView.mapImage);
        rowView.mapImage.setImageDrawable(null);

        // Images and category icons come only from the stored object info of favorites whose ign
        // id is above -1; otherwise the image stays empty and the type icon stays hidden.
        if(fav.getIgn_id() > -1) {
            Gson gson = new Gson();
            ImageView mapImage = rowView.mapImage;
            if(isWeTrek) {
                // weTrek info is parsed as WT_PoiInfo and loads an image only for a non-empty URL;
                // IGN info below always asks for a 256 by 256 image.
                WT_PoiInfo poiInfo = gson.fromJson(fav.getObjInfo(), WT_PoiInfo.class);
                if (poiInfo != null) {
                    mapImage.setVisibility(View.VISIBLE);
                    if (poiInfo.getUrl_image() != null && !poiInfo.getUrl_image().isEmpty()) {
                        String imgUrl = poiInfo.getUrl_image();
                        Picasso.get()
                                .load(imgUrl)
                                .transform(new CircleTransform(15, 0))
                                .into(mapImage);
                    }
                    if(poiInfo.getCategory() != null) {
                        routeTypeImg.setVisibility(View.VISIBLE);
                        routeTypeImg.setImageResource(CategoryResMapPOI.PoiActivityImage(poiInfo.getCategory()));
                    }
                }
            } else {
                SearchResult.object_info objectInfo = gson.fromJson(fav.getObjInfo(), SearchResult.object_info.class);
                if (objectInfo != null) {
                    mapImage.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(objectInfo.getUrl_image(256, 256))
                            .transform(new CircleTransform(15, 0))
                            .into(mapImage);
                    if (objectInfo.getCategory() != null) {
                        routeTypeImg.setVisibility(View.VISIBLE);
                        routeTypeImg.setImageResource(CategoryResMapPOI.PoiActivityImageFromCategory(objectInfo.getCategory()));
                    }
                }
            }
        }

        rowView.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Infos

                if (isInSelectMode()) {
                    toggleSelection(fav);
                } else if (_listener != null) {_listener.onFavPoiSelected(fav); }

            }
        });
        rowView.mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInSelectMode()) {
                    toggleSelection(fav);
                } else if (_listener != null) {_listener.onFavPoiSelected(fav); }

            }
        });
        // Disabling the button is what blocks the toggle when offline or logged out, since the
        // handler below is always attached.
        rowView.btn_fav.setEnabled(isOnline && isLoggedIn);
        rowView.btn_fav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Do Favorite toggle
                fragmentPoiInfo.toggleFavorite(fav.getId(), fav.getName(), fav.getIgn_id(), fav.getWeTrekID(), context, new fragmentPoiInfo.PoiActionListener() {
                    @Override
                    public void OnActionResult(boolean status, boolean favAction) {
                        if( _listener != null) _listener.onReload();
                    }

                    @Override
                    public void OnPoiDownloaded(long poidID) {

                    }
                });


            }
        });
        // With a local copy, show toggles its state between 0 and 1, and download deletes it. The
        // host's filters refresh after either action, and after a delete only when it succeeded.
        if(poiIGN != null) {
            rowView.btn_show.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Do Show
                    poiIGN.setState(1 - poiIGN.getState());
                    poiIGN.Save();
                    fragmentMap frag = getMap();
                    frag.loadTracks(false, false);
                    notifyDataSetChanged();
                    listener.updateFilters();

                }
            });
            rowView.btn_download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Do Delete
                    fragmentPoiInfo.deletePoi(getContext(), poiIGN.getId(), new fragmentPoiInfo.PoiActionListener() {
                        @Override
                        public void OnActionResult(boolean status, boolean deleteAction) {
                            if (status) {
                                if (_listener != null) {
                                    _listener.onReload();
                                }
                                fragmentMap frag = getMap();
                                frag.loadTracks(true, false);
                                listener.updateFilters();
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void OnPoiDownloaded(long poidID) {

                        }
                    });
                }
            });
        } else {
            // The show handler is cleared so a recycled row cannot toggle some other POI.
            rowView.btn_show.setOnClickListener(null);
            rowView.btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download POI.
                    rowView.btn_download.setEnabled(false);
                    fragmentIGNPoints.GetPoiInfoFromFavorite(getContext(), fav, new fragmentIGNPoints.OnFavToPoiListener() {
                        @Override
                        public void OnPoiInfoResult(DB_Favorite poiFav, PoiInfoResult poiInfoResult) {
                            boolean isWeTrek = poiFav.getSource() == 1;
                            // For weTrek favorites these two status values skip the database
                            // insert and only re-enable the button and reload the map and list.
                            if (isWeTrek && poiInfoResult != null && poiInfoResult.getStatus() == -12346) {
                                rowView.btn_download.setEnabled(true);
                                getMap().loadTracks(true, false);
                                notifyDataSetChanged();
                            } else if (isWeTrek && poiInfoResult != null && poiInfoResult.getStatus() == -12345) {
                                rowView.btn_download.setEnabled(true);
                                getMap().loadTracks(true, false);
                                notifyDataSetChanged();
                            } else if (poiInfoResult != null) {

                                // Any other non-null result is stored through AddPoiToDB; the
                                // button comes back on its action result, and the map and list
                                // reload when the POI reports as downloaded.
                                fragmentPoiInfo.AddPoiToDB(getContext(), poiInfoResult, -1, 1,
                                        new fragmentPoiInfo.PoiActionListener() {

                                            @Override
                                            public void OnActionResult(boolean status, boolean deleteAction) {
                                                rowView.btn_download.setEnabled(true);
                                            }

                                            @Override
                                            public void OnPoiDownloaded(long poidID) {
                                                getMap().loadTracks(true, false);
                                                notifyDataSetChanged();
                                            }
                                        });
                            } else {
                                // A null result only restores the button.
                                rowView.btn_download.setEnabled(true);
                            }
                        }

                        @Override
                        public void NoLogin() {
                            // Without a login, the button is restored and a long toast asks the
                            // user to log in.
                            rowView.btn_download.setEnabled(true);
                            String message = getContext().getString(R.string.login_to_view_description);

                            NQToast.makeText(getContext(), message, NQToast.LENGTH_LONG).show();
                        }

                    });

                }
            });
        }
    }

    /**
     * Folder rows hide the extra info, the three swipe buttons and the handle. Taps open the
     * folder, or toggle selection in select mode. The row with parent id -3 gets the back-arrow
     * styling and may offer rename.
     */
    private void setupDBFolder(int position, DB_Folder folder, ViewHolder rowHolder) {
        boolean isOnline = Network.isConnected();
        boolean isLoggedIn = IGNConfiguration.getCustomer_info() != null;
        rowHolder.extra_info.setVisibility(View.GONE);
        String displayName = folder.getName();

        rowHolder.txtDonwloadName.setText(displayName);
        // The subtitle shows only when it is non-null and non-empty; getView has already hidden it
        // for every other case.
        if((folder.getSubTitle() != null) && (folder.getSubTitle().length() > 0)) {
            rowHolder.txtSubTitle.setText(folder.getSubTitle());
            rowHolder.txtSubTitle.setVisibility(View.VISIBLE);
        } else {
            rowHolder.txtSubTitle.setVisibility(View.GONE);
        }
        rowHolder.mapImage.setVisibility(View.VISIBLE);

        // getView reset the typeface and gravity earlier, so only this row keeps bold italic,
        // centered text once the view is recycled.
        if(folder.getParentId() == -3) {
            // This is the current folder - the user has to use the button to switch level
            rowHolder.txtDonwloadName.setTypeface(null, Typeface.BOLD_ITALIC);
            rowHolder.txtDonwloadName.setGravity(Gravity.CENTER_HORIZONTAL);
            rowHolder.mapImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icon_arrow_back));
            if(listener != null) {
                DB_Folder curFolder = listener.getCurrentFolder();
                // Rename appears only when the host's current folder has a positive id, and it
                // renames that current folder, not the row's own item.
                if(curFolder != null && curFolder.getId() > 0) {
                    rowHolder.rename_button.setVisibility(View.VISIBLE);
                    rowHolder.rename_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener != null) {listener.onRenameFolder(curFolder);}
                        }
                    });
                }
            }

        } else if(folder.getId() > 0 || (folder.getType() != 10 && folder.getType() != 12 && folder.getType() != 14)) {

            // Any positive id, or any type other than 10, 12 or 14, gets the generic folder icon.
            // Example: id 5 with type 10 gets the generic icon, while id 0 with type 10 gets the
            // IGN icon.
            rowHolder.mapImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icon_folder_new));
        } else {
            // Types 10 and 14 have their own icons; the remaining case, type 12, falls to the
            // plain blue icon.
            if(folder.getType() == 10)
                rowHolder.mapImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.folder_green_ign));
            else if(folder.getType() == 14)
                rowHolder.mapImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.folder_blue_wetrek));
            else
                rowHolder.mapImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.folder_blue));
        }
        // In select mode, tapping the image of the parent -3 row clears the selection and leaves
        // select mode, while tapping any other folder's image toggles it.
        rowHolder.mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isInSelectMode()) {
                    if(listener != null) listener.onFolderTapped(folder);
                }
                else {
                    // Only the image handler has this exit; the body handler below sends the same
                    // row to toggleSelection, where addToSelection refuses it.
                    if(folder.getParentId() == -3) {
                        resetSelection();
                    } else {
                        toggleSelection(folder);
                    }
                }
            }
        });

        // These were made visible by getView's reset, so folder rows must hide them again on each
        // bind.
        rowHolder.btn_download.setVisibility(View.GONE);
        rowHolder.btn_fav.setVisibility(View.GONE);
        rowHolder.btn_show.setVisibility(View.GONE);
        rowHolder.expand_layout.setVisibility(View.GONE);
        // Rows with parent id -2 or -3 never show a check circle, matching the folders that
        // addToSelection refuses.
        rowHolder.btnSelect.setVisibility(isInSelectMode() && folder.getParentId() != -3 && folder.getParentId() != -2 ? View.VISIBLE : View.GONE);
        // Open this folder.
        rowHolder.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside select mode a tap opens the folder; inside it, the tap toggles
                // selection, which addToSelection ignores for parent -2 and -3 rows.
                if (!isInSelectMode()) {
                    if (listener != null) listener.onFolderTapped(folder);
                } else {
                    toggleSelection(folder);
                }
            }
        });
    }

    /**
     * Throws ClassCastException if the adapter's context is not a MainActivity.
     */
    private fragmentMap getMap() {
        return ((MainActivity)context).getFragmentMap();
    }
    /**
     * Caches the row's views plus per-row state; the swipe flags and the check state belong to
     * whichever item the row currently shows.
     */
    private class ViewHolder {

        // Download
        Button btn_download;
        Button btn_show;
        Button btn_fav;

        ImageButton back_button;
        LinearLayout extra_info;

        RelativeLayout container;
        RelativeLayout mainItem;
        ImageView expand_layout;
        SwipeRevealLayout swipeLayout;

        ImageView mapImage;
        ImageView rename_button;

        ImageView routeTypeImg;
        ImageView btnSelect;
        TextView txtDonwloadName, txtSubTitle;
        ImageView flag_downloaded, flag_visible, flag_favorite, flag_ownwer;
        /**
         * Written only by the swipe callbacks; isDragging is the flag that longClickHandler reads.
         */
        boolean isOpened = false;
        boolean isClosed = true;
        boolean isDragging = false;

        /**
         * Mirrors the drawable last set on btnSelect, so getView can skip redundant updates.
         */
        boolean checked = false;
        private boolean isChecked() {return checked; }
        private void setChecked(Context context, boolean checked)
        {
            this.checked = checked;
            if (checked)
                btnSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked));
            else
                btnSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_uncheck));
        }
    }

    /**
     * Sorting values alone would not last, because the filter pass rebuilds values from
     * fullValues.
     */
    @Override
    public void sort(Comparator<? super Object> comparator) {
        Collections.sort(values, comparator);
        // ArrayAdapter sorts the list it was constructed with, which is fullValues.
        super.sort(comparator);
        // Rebuilds values from the now-sorted fullValues under the saved filters, so the shown
        // order follows the full list.
        setFilters(lastFilters);
    }
}
