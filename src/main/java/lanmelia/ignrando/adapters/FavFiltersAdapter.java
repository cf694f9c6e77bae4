/*
 * Drives a RecyclerView of filter rows. Ordinary rows show an icon, name and count and report
 * clicks, while rows of type 1000 and 1001 become spinners, each backed by its own nested
 * ArrayAdapter: one for favorite/visibility flags, one for activities. The constructor builds
 * those spinner adapters only when such group rows exist, from full filter lists that keep every
 * entry. updateFilters rebuilds the spinner contents from a list of favorites, tracks and POIs,
 * and updateFiltersCount recomputes counts so each group reflects the other group's selection.
 * Selection changes go through the shared OnItemClickListener, and getFilters gathers the selected
 * entries that are not placeholders.
 */
package lanmelia.ignrando.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.objects.Filters;

public class FavFiltersAdapter extends RecyclerView.Adapter<FavFiltersAdapter.ViewHolder> {
    /**
     * Rows shown by the RecyclerView; entries of type 1000 and 1001 are drawn as spinners, all
     * others as plain filter rows.
     */
    private ArrayList<Filters> values = null;
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Copy of the row list taken at construction and in setData; it is a new list but holds the
     * same Filters objects.
     */
    private ArrayList<Filters> valuesStart = null;
    /**
     * Every favorite/visibility filter, kept so updates can rebuild and recount after the spinner
     * adapters are cleared; favVisFilters holds the same Filters objects, so count and selection
     * changes show in both.
     */
    ArrayList<Filters> favVisFiltersFull = null;
    ArrayList<Filters> activitiesFiltersFull = null;
    /**
     * Working lists passed to the spinner adapters; after construction they change only through
     * those adapters.
     */
    ArrayList<Filters> favVisFilters = null;
    ArrayList<Filters> activitiesFilters = null;
    FiltersSelectAdapter activitiesAdapter = null;
    FiltersSelectAdapter favVisAdapter = null;
    /**
     * Position of the highlighted row, -1 for none.
     */
    private int selectedItem = -1;
    /**
     * Set when the initial rows hold a type 1000 or 1001 entry; the spinner adapters and filter
     * lists exist only then, so getFilters, updateFilters, updateFiltersCount and clearFilters
     * depend on it being true.
     */
    boolean hasGroupFilters=false;
    /**
     * Chooses activity matching rather than POI category matching when updateFilters counts
     * favorites.
     */
    final boolean isForTracks;


    /**
     * for_mode and isForTracks pick which basic and activity filter sets Filters supplies; values
     * is kept by reference, so later changes to that list are what the RecyclerView shows.
     */
    public FavFiltersAdapter(  int for_mode, boolean isForTracks, final Context fragmentContext, final ArrayList<Filters> values, OnItemClickListener listener) {
        super();
        this.isForTracks = isForTracks;
        this.listener = listener;
        this.context = fragmentContext;
        this.values = values;
        valuesStart=new ArrayList<>();
        valuesStart.addAll(values);

        hasGroupFilters=false;
        for (Filters af:values) {
            // The scan stops at the first group row; one is enough to build both spinner adapters.
            if ((af.getType() == 1001) || (af.getType() == 1000)) {
                hasGroupFilters=true;
                break;
            }
        }
        if (hasGroupFilters) {
            favVisFiltersFull = Filters.getBasicFilters(isForTracks, for_mode);
            activitiesFiltersFull = Filters.getActivityTrackFilters(isForTracks, for_mode);
            favVisFilters = new ArrayList<>();
            favVisFilters.addAll(favVisFiltersFull);
            activitiesFilters = Filters.getActivityTrackFilters(isForTracks, for_mode);
            activitiesFilters = new ArrayList<>();
            activitiesFilters.addAll(activitiesFiltersFull);
            // Both spinners use the same row layout and listener; favVisAdapter feeds type-1000
            // rows and activitiesAdapter the others (see onCreateViewHolder).
            favVisAdapter = new FiltersSelectAdapter(fragmentContext, R.layout.list_filters_route_item, favVisFilters, listener);
            activitiesAdapter = new FiltersSelectAdapter(fragmentContext, R.layout.list_filters_route_item, activitiesFilters, listener);
        }
        // Stable ids come from getItemId, built from a filter's type or activity.
        setHasStableIds(true);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedItem(int selectedItem) {
        // Passing the current value does nothing; otherwise only the old and the new highlighted
        // rows are redrawn.
        if (this.selectedItem == selectedItem)
            return;
        if (this.selectedItem > -1)
            notifyItemChanged(this.selectedItem);
        this.selectedItem = selectedItem;
        notifyItemChanged(this.selectedItem);
    }

    /**
     * Returns the selected entries of both spinners in spinner order, favorite/visibility ones
     * first, skipping type-0 placeholders.
     */
    public Filters[] getFilters() {
        ArrayList<Filters> result = new ArrayList<>();
        Filters cf;
        for (int i = 0; i < favVisAdapter.getCount(); i++) {
            cf = favVisAdapter.getItem(i);
            if (cf.isSelected() && (cf.getType() != 0))
                result.add(cf);
        }
        for (int i = 0; i < activitiesAdapter.getCount(); i++) {
            cf = activitiesAdapter.getItem(i);
            if (cf.isSelected() && (cf.getType() != 0))
                result.add(cf);
        }
        return result.toArray(new Filters[0]);
    }

    /**
     * Adds one to the count of the filter stored under key; keys with no filter in the map are
     * ignored.
     */
    private void incMap(int key, HashMap<Integer, Filters> map) {
        if (map.containsKey(key)) {
            Filters cf = map.get(key);
            cf.setCount((cf.getCount() + 1));
        }
    }

    /**
     * Same as updateFilters(list, true), which hides the type-32 filter.
     */
    public void updateFilters(ArrayList<Object> list) {
        updateFilters(list, true);
    }

    /**
     * Rebuilds both spinners: placeholders (type 0) go back first, every other filter's count is
     * reset and then raised per matching item, and only filters with a count or a selection are
     * put back. Activity filters are keyed by activity code, the others by type, so two filters
     * sharing a key collapse into the later one.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateFilters(ArrayList<Object> list, boolean countAll) {
        // list holds DB_Favorite, DB_Track or DB_Poi objects
        Log.d("FILTERS","Starting Update");
        HashMap<Integer, Filters> mapActivitiesFav = new HashMap<>();
        HashMap<Integer, Filters> mapActivitiesTrack = new HashMap<>();

        // Clearing empties only the adapters' entries; the full lists still hold every filter,
        // which is why counts are reset there.
        this.favVisAdapter.clear();
        this.activitiesAdapter.clear();
        // Placeholders are re-added before the counted filters because getView treats index 0 as
        // the placeholder and starts scanning at 1.
        for (Filters cf2 : activitiesFiltersFull  ) {
            if (cf2.getType() == 0)
                activitiesAdapter.add(cf2);
            else {
                cf2.setCount(0);
                mapActivitiesTrack.put(cf2.getActivity(), cf2);
            }
        }

        for (Filters cf : favVisFiltersFull) {
            if (cf.getType() == 0)
                this.favVisAdapter.add(cf);
            else {
                cf.setCount(0);
                mapActivitiesFav.put(cf.getType(), cf);
            }
        }
        //count all tracks or Favorites by activity
        Log.d("FILTERS","Step-1");

        for (Object o : list) {
            if (o==null) continue;
            // Exact class comparison, so subclasses of DB_Favorite, DB_Track or DB_Poi are not
            // counted.
            if (o.getClass() == DB_Favorite.class) {
                DB_Favorite fav = (DB_Favorite) o;

                // Flags map to filter types: favorite 1, own 2, downloaded 4, downloaded and
                // visible 8; one favorite can raise several of them.
                if (fav.isFav())
                    incMap(1, mapActivitiesFav);
                if (fav.isOwn())
                    incMap(2, mapActivitiesFav);
                if (fav.getDownloaded())
                    incMap(4, mapActivitiesFav);
                if (fav.getDownloadedVisible())
                    incMap(8, mapActivitiesFav);
                // The favorite's category is tested against every activity filter, so one favorite
                // can add to several activity counts.
                for (Filters cf : mapActivitiesTrack.values()) {
                    if (this.isForTracks) {
                        if (SearchResult.object_info.isActivityOK(fav.getCategory(), cf.getActivity()))
                            cf.setCount(cf.getCount() + 1);
                    } else {
                        if (SearchResult.object_info.isCategoryPOIOK(fav.getCategory(), cf.getActivity()))
                            cf.setCount(cf.getCount() + 1);
                    }

                }

            }
            if (o.getClass() == DB_Track.class) {
                DB_Track track = (DB_Track) o;
                //Count
                incMap(4, mapActivitiesFav);
                incMap(track.getActivityCode(), mapActivitiesTrack);
                if (track.getState() == 1)
                    incMap(8, mapActivitiesFav);
                if (track.getIgnid() > 0)
                    incMap(32, mapActivitiesFav);
            }
            if (o.getClass() == DB_Poi.class) {
                DB_Poi poi = (DB_Poi) o;
                //Count
                incMap(4, mapActivitiesFav);
                incMap(poi.getActivity(), mapActivitiesTrack);
                if (poi.getState() == 1)
                    incMap(8, mapActivitiesFav);
                if (poi.getIgn_id() > 0)
                    incMap(32, mapActivitiesFav);

            }

        }
        Log.d("FILTERS","Step-2");

        // Filters are re-added in the map's iteration order, not in the order of the full lists.
        for (Filters cf2 : mapActivitiesFav.values()) {
            //Show filters x Track
            if (((cf2.getCount() > 0) || (cf2.isSelected())) && ((cf2.getType() != 32) || !countAll)) {
                if (!countAll && (cf2.getType() == 4 || cf2.getType() == 2 || cf2.getType() == 1))
                    continue;
                this.favVisAdapter.add(cf2);
            }
        }
        for (Filters cf2 : mapActivitiesTrack.values()) {
            // Activity filters with no matching item and no selection drop out of the spinner.
            if (cf2.getCount() > 0 || cf2.isSelected()) {
                this.activitiesAdapter.add(cf2);
            }

        }
        this.favVisAdapter.notifyDataSetChanged();
        this.activitiesAdapter.notifyDataSetChanged();
        Log.d("FILTERS","Step-3");
        // A row list of exactly one entry is emptied here, so the RecyclerView then shows no rows.
        if (values.size()==1)
            values.clear();
        notifyDataSetChanged();
        Log.d("FILTERS","Ended");

    }

    /**
     * Recounts without changing which filters the spinners hold. An item counts toward flag
     * filters only if it passes the selected activity filters, and toward activity filters only if
     * it passes the selected flag filters; an empty selection in a group lets every item through.
     * For example, a track whose activity code differs from every selected activity adds nothing
     * to types 4, 8 or 32, yet still counts toward its own activity when no flag filter is
     * selected.
     */
    public void updateFiltersCount(ArrayList<Object> list) {
        // list holds DB_Favorite, DB_Track or DB_Poi objects;
        // each filter group counts the items that pass the other group's selected filters
        Log.d("FILTERS","Starting Update Count");
        HashMap<Integer, Filters> mapActivitiesFav = new HashMap<>();
        HashMap<Integer, Filters> mapActivitiesTrack = new HashMap<>();
        ArrayList<Filters> favVisFiltersSelected = new ArrayList<>();
        ArrayList<Filters> activitiesFiltersSelected = new ArrayList<>();
        // Selections are collected while counts are reset; placeholders (type 0) are neither
        // counted nor treated as selections.
        for (Filters af : activitiesFiltersFull) {
            if (af.getType() != 0) {
                if (af.isSelected())
                    activitiesFiltersSelected.add(af);
                af.setCount(0);
                mapActivitiesTrack.put(af.getActivity(), af);
            }
        }
        for (Filters cf : favVisFiltersFull) {
            if (cf.getType() != 0) {
                if (cf.isSelected())
                    favVisFiltersSelected.add(cf);
                cf.setCount(0);
                mapActivitiesFav.put(cf.getType(), cf);
            }
        }
        //count all tracks or Favorites by activity
        Log.d("FILTERS","Step-1");
        for (Object o : list) {
            if (o == null) continue;
            if (o.getClass() == DB_Favorite.class) {
                DB_Favorite fav = (DB_Favorite) o;
                boolean found = false;
                // Passing any one of the selected flag filters is enough.
                if (favVisFiltersSelected.size() != 0) {
                    for (Filters cf : favVisFiltersSelected) {
                        if (((cf.getType() == 1) && fav.isFav()) || ((cf.getType() == 2) && fav.isOwn()) || ((cf.getType() == 4) && fav.getDownloaded()) || ((cf.getType() == 8) && fav.getDownloadedVisible())) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = true;
                }
                boolean activityFound = true;
                if (activitiesFiltersSelected.size() != 0) {
                    activityFound = false;
                    for (Filters cf : activitiesFiltersSelected) {
                        // Favorites whose getObjtype() equals "poi" are matched by POI category,
                        // all others by activity.
                        if (Objects.equals(fav.getObjtype(), "poi")) {
                            if (SearchResult.object_info.isCategoryPOIOK(fav.getCategory(), cf.getActivity())) {
                                activityFound = true;
                                break;
                            }
                        } else {
                            if (SearchResult.object_info.isActivityOK(fav.getCategory(), cf.getActivity())) {
                                activityFound = true;
                                break;
                            }
                        }
                    }
                }

                if (activityFound) {
                    if (fav.isFav())
                        incMap(1, mapActivitiesFav);
                    if (fav.isOwn())
                        incMap(2, mapActivitiesFav);
                    if (fav.getDownloaded())
                        incMap(4, mapActivitiesFav);
                    if (fav.getDownloadedVisible())
                        incMap(8, mapActivitiesFav);
                }
                if (found) {
                    for (Filters cf : mapActivitiesTrack.values()) {
                        // A "poi" favorite stops at the first matching activity filter in map
                        // order, so it adds to one activity count; other favorites add to every
                        // activity they match.
                        if (Objects.equals(fav.getObjtype(), "poi")) {
                            if (SearchResult.object_info.isCategoryPOIOK(fav.getCategory(), cf.getActivity())) {
                                cf.setCount(cf.getCount() + 1);
                                break;
                            }
                        } else {
                            if (SearchResult.object_info.isActivityOK(fav.getCategory(), cf.getActivity())) {
                                cf.setCount(cf.getCount() + 1);
                            }
                        }
                    }
                }
            }
            if (o.getClass() == DB_Track.class) {
                DB_Track track = (DB_Track) o;
                boolean found = false;
                if (favVisFiltersSelected.size() != 0) {
                    for (Filters cf : favVisFiltersSelected) {
                        // && binds tighter than ||, so a selected type 4 matches any track, type
                        // 32 only one with getIgnid() > 0, and type 8 only state 1; types 1 and 2
                        // never match a track.
                        if (((cf.getType() == 4) || (cf.getType() == 32) && (track.getIgnid() > 0)) || ((cf.getType() == 8) && (track.getState() == 1))) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = true;
                }
                boolean activityFound = true;
                if (activitiesFiltersSelected.size() != 0) {
                    activityFound = false;
                    for (Filters cf : activitiesFiltersSelected) {
                        if (track.getActivityCode() == cf.getActivity()) {
                            activityFound = true;
                            break;
                        }
                    }
                }
                if (activityFound) {
                    incMap(4, mapActivitiesFav);
                    if (track.getIgnid() > 0)
                        incMap(32, mapActivitiesFav);
                    if (track.getState() == 1)
                        incMap(8, mapActivitiesFav);
                }
                // A track adds to its activity only when it passed the flag filters; the activity
                // selection does not gate this count.
                if (found)
                    incMap(track.getActivityCode(), mapActivitiesTrack);
            }
            if (o.getClass() == DB_Poi.class) {
                DB_Poi poi = (DB_Poi) o;
                boolean found = false;
                if (favVisFiltersSelected.size() != 0) {
                    for (Filters cf : favVisFiltersSelected) {
                        // For POIs only types 4 and 8 can match, and a POI never adds to type 32
                        // here.
                        if (((cf.getType() == 4) || ((cf.getType() == 8) && (poi.getState() == 1)))) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = true;
                }
                boolean activityFound = true;
                if (activitiesFiltersSelected.size() != 0) {
                    activityFound = false;
                    for (Filters cf : activitiesFiltersSelected) {
                        if (poi.getActivity() == cf.getActivity()) {
                            activityFound = true;
                            break;
                        }
                    }
                }
                if (activityFound) {
                    incMap(4, mapActivitiesFav);
                    if (poi.getState() == 1)
                        incMap(8, mapActivitiesFav);
                }
                if (found)
                    incMap(poi.getActivity(), mapActivitiesTrack);
            }

        }
        Log.d("FILTERS","Step-2");
        // Only redraws: the entries are the same objects whose counts were just changed, so
        // nothing needs re-adding.
        this.favVisAdapter.notifyDataSetChanged();
        this.activitiesAdapter.notifyDataSetChanged();
        Log.d("FILTERS","Step-3");
        Log.d("FILTERS","Ended");

    }


    @Override
    public int getItemViewType(int position) {
        Filters obj = this.values.get(position);
        if (obj.getType() == 1000) {
            return 1;
        }
        if (obj.getType() == 1001)
            return 2;
        return 0;
    }


    @NonNull
    @Override
    public FavFiltersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.list_filters_route_item, parent, false);
        ViewHolder viewHolder;
        // Every view type inflates the same layout; view type 1 gets favVisAdapter and all others
        // activitiesAdapter, which type-0 holders never use.
        viewHolder = new FavFiltersAdapter.ViewHolder(contactView, context, viewType, ((viewType == 1) ? favVisAdapter : activitiesAdapter));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FavFiltersAdapter.ViewHolder holder, int position) {
        // Positions outside the current list are left unbound rather than throwing.
        if ((values != null) && (position >= 0) && (position < values.size()))
            holder.update(values.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        if (values != null)
            return values.size();
        else
            return 0;
    }

    /**
     * Holds one row's views; its type, fixed at creation, decides whether the spinner or the
     * icon/name/count block is visible.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view = null;
        Context ctx;
        Spinner spinner;
        LinearLayout filterInfoLL;
        ImageView filterImage;
        TextView filterName;
        TextView filterCount;
        int type = 0;
        final ColorStateList csEnabled;
        final ColorStateList csDisabled;
        FiltersSelectAdapter adapter;

        public ViewHolder(@NonNull View itemView, Context ctx, int type, FiltersSelectAdapter adapter) {
            super(itemView);
            csEnabled = AppCompatResources.getColorStateList(ctx, R.color.blue_button_enabled);
            csDisabled = AppCompatResources.getColorStateList(ctx, R.color.blue_button_disabled);
            this.view = itemView;
            this.ctx = ctx;
            spinner = itemView.findViewById(R.id.filter_group);
            filterInfoLL = itemView.findViewById(R.id.filter_info);
            filterImage = itemView.findViewById(R.id.filter_image);
            filterName = itemView.findViewById(R.id.filterName);
            filterCount = itemView.findViewById(R.id.filterCount);
            this.type = type;
            this.adapter = adapter;
            if (type == 0) {
                spinner.setVisibility(View.GONE);
                filterInfoLL.setVisibility(View.VISIBLE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                filterInfoLL.setVisibility(View.GONE);
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        private void selectItem(Filters cf, int pos, OnItemClickListener listener) {
            adapter.unCheckAll(cf);
            listener.onItemClick(cf, pos);
            adapter.notifyDataSetChanged();
        }


        public void update(Filters cf, int pos, OnItemClickListener listener) {
            if (type == 0) {
                // Icon tint shows whether the filter is selected; a click reports the filter and
                // the position it was bound at.
                ImageViewCompat.setImageTintList(filterImage, cf.isSelected() ? csEnabled : csDisabled);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(cf, pos);
                    }
                });
                filterName.setText(cf.getNameID());
                filterImage.setImageResource(cf.getImageID());
                // The count is formatted in the device locale as "(n)", for example "(12)".
                filterCount.setText(String.format(Locale.getDefault(), "(%d)", cf.getCount()));
            } else {
                spinner.setAdapter(adapter);
                // Shows the first selected entry, or index 0, the placeholder, when none is
                // selected.
                spinner.setSelection(0);
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).isSelected()) {
                        spinner.setSelection(i);
                        break;
                    }
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        Filters cf = adapter.getItem(position);
                        selectItem(cf, position, listener);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        Filters cf = (Filters) spinner.getSelectedItem();
                        int pos = spinner.getSelectedItemPosition();
                        if (cf != null) {
                            selectItem(cf, pos, listener);
                        }
                    }

                });
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(Filters cf, int position);
    }
    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<Filters> values) {
        this.selectedItem = -1;
        this.values = values;
        this.valuesStart = new ArrayList<>();
        valuesStart.addAll(values);
        notifyDataSetChanged();
    }

    private fragmentMap getMap() {
        // Works only when the adapter was created with a MainActivity context; any other context
        // throws ClassCastException.
        return ((MainActivity) context).getFragmentMap();
    }

    @Override
    public long getItemId(int position) {
        Filters f = values.get(position);
        if (f.getType() == 16) {
            return -f.getActivity();
        } else return f.getType();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearFilters() {
        for (int i = 0; i < favVisAdapter.getCount(); i++) {
            favVisAdapter.getItem(i).setSelected(favVisAdapter.getItem(i).getType() == 0);
        }
        for (int i = 0; i < activitiesAdapter.getCount(); i++) {
            activitiesAdapter.getItem(i).setSelected(activitiesAdapter.getItem(i).getType() == 0);
        }
        this.favVisAdapter.notifyDataSetChanged();
        this.activitiesAdapter.notifyDataSetChanged();
        this.notifyDataSetChanged();
    }


    /**
     * Inner class so it can use the outer adapter's context to inflate rows. getView draws the
     * closed spinner as a summary of the selection; getDropDownView draws each entry.
     */
    public class FiltersSelectAdapter extends ArrayAdapter<Filters> {
        final ColorStateList csEnabled;
        final ColorStateList csDisabled;
        final OnItemClickListener listener;

        public FiltersSelectAdapter(Context context, int resource, List<Filters> objects, OnItemClickListener listener) {
            super(context, resource, objects);
            csEnabled = AppCompatResources.getColorStateList(context, R.color.blue_button_enabled);
            csDisabled = AppCompatResources.getColorStateList(context, R.color.blue_button_disabled);
            this.listener = listener;
        }

        /**
         * Acts only when the given filter is a placeholder: placeholders then become selected and
         * every other entry unselected; any other filter leaves the selection unchanged.
         */
        public void checkNoneSelected(Filters cf) {
            if (cf.getType() == 0) {
                for (int i = 0; i < this.getCount(); i++) {
                    if (getItem(i) != null) {
                        getItem(i).setSelected(getItem(i).getType() == 0); //Only select first item
                    }
                }
            }
        }

        public void unCheckAll(Filters cf) {
            for (int i = 0; i < this.getCount(); i++) {
                Filters cf2 = getItem(i);
                if (cf2 != null)
                    cf2.setSelected(false);
            }
        }


        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View row;
            // New rows lose their background and elevation and get a fixed-height info block;
            // recycled rows keep what was set when they were made.
            if (convertView == null) {
                row = inflater.inflate(R.layout.list_filters_route_item, parent, false);
                row.setBackground(null);
                row.setElevation(0);
                ViewUtils.setFrameMargin(row.findViewById(R.id.filter_info), 10, 5, 5, 2, ViewGroup.LayoutParams.WRAP_CONTENT, 40);
            } else {
                row = convertView;

            }
            Filters cf = getItem(position);
            // Real filters with a zero count shrink to 1×1 with no margin, which hides them in the
            // list while their positions stay the same; placeholders and counted filters get
            // normal margins.
            if ((cf == null) || (cf.getType() == 0) || (cf.getCount() != 0)) {
                ViewUtils.setFrameMargin(row, 2, 2, 2, 2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                ViewUtils.setFrameMargin(row, 0, 0, 0, 0, 1, 1);
            }

            ImageView filterImage = (ImageView) row.findViewById(R.id.filter_image);
            TextView filterName = (TextView) row.findViewById(R.id.filterName);
            TextView filterCount = (TextView) row.findViewById(R.id.filterCount);

            filterName.setText(removeCRLF(getContext().getString(cf.getNameID())));
            filterImage.setImageResource(cf.getImageID());
            ImageViewCompat.setImageTintList(filterImage, cf.isSelected() ? csEnabled : csDisabled);

            if (cf.getType() == 0) {
                // INVISIBLE keeps the icon's space, so the placeholder's name starts where the
                // other entries' names do.
                filterImage.setVisibility(View.INVISIBLE);
                filterCount.setVisibility(View.GONE);
            } else {
                filterImage.setVisibility(View.VISIBLE);
                filterCount.setVisibility(View.VISIBLE);
                filterCount.setText(String.format(Locale.getDefault(), "(%d)", cf.getCount()));
            }

            return row;

        }

        /**
         * Turns CR and LF into spaces so names show on one line; for example "A\r\nB" becomes "A
         * B".
         */
        private String removeCRLF(String s) {
            return s.replace('\r', ' ').replace('\n', ' ');

        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row;
            if (convertView == null) {
                row = inflater.inflate(R.layout.list_filters_route_item, parent, false);
                row.setBackground(null);
                row.setElevation(0);
            } else {
                row = convertView;
            }

            StringBuilder strList = new StringBuilder();
            ArrayList<Filters> list = new ArrayList<>();
            Filters cf;
            int cumul = 0;
            // Starts at 1 because index 0 is the placeholder. It sums the counts of selected
            // entries, lists the first two names and appends "..." once a third is found; selected
            // A, B, C and D with counts 5, 3, 2 and 1 give "A,B..." and "(11)".
            for (int i = 1; i < this.getCount(); i++) {
                cf = this.getItem(i);
                if (cf != null)
                    if (cf.isSelected()) {
                        cumul += cf.getCount();
                        list.add(cf);
                        if (list.size() < 3) {
                            if (strList.length() > 0)
                                strList.append(',');
                            strList.append(removeCRLF(getContext().getString(cf.getNameID())));
                        } else if (list.size() == 3)
                            strList.append("...");
                    }
            }
            ImageView filterImage = (ImageView) row.findViewById(R.id.filter_image);
            TextView filterName = (TextView) row.findViewById(R.id.filterName);
            TextView filterCount = (TextView) row.findViewById(R.id.filterCount);

            if (list.size() == 0) {
                // With nothing selected, the placeholder's second name is shown without icon or
                // count.
                cf = this.getItem(0); //Select filtre
                filterName.setText(removeCRLF(getContext().getString(cf.getNameID2())));
                filterImage.setVisibility(View.GONE);
                filterCount.setVisibility(View.GONE);
            } else if (list.size() == 1) {
                cf = list.get(0);
                filterName.setText(removeCRLF(getContext().getString(cf.getNameID())));
                // A selected placeholder found past index 0 is shown like the empty case, with its
                // second name.
                if (cf.getType() == 0) {
                    filterName.setText(removeCRLF(getContext().getString(cf.getNameID2())));
                    filterImage.setVisibility(View.GONE);
                    filterCount.setVisibility(View.GONE);
                } else {
                    filterImage.setVisibility(View.VISIBLE);
                    filterCount.setVisibility(View.VISIBLE);
                }
                filterImage.setImageResource(cf.getImageID());
                ImageViewCompat.setImageTintList(filterImage, cf.isSelected() ? csEnabled : csDisabled);
                filterCount.setText(String.format(Locale.getDefault(), "(%d)", cf.getCount()));
            } else { //multiple selections
                filterImage.setVisibility(View.GONE);
                filterCount.setVisibility(View.VISIBLE);
                filterName.setText(strList);
                filterCount.setText(String.format(Locale.getDefault(), "(%d)", cumul));
            }
            // The closed spinner row is sized to its content with small margins, whatever margins
            // a recycled row had.
            ViewUtils.setFrameMargin(row, 2, 2, 2, 2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return row;

        }

    }
}
