/*
 * Array adapter that draws a mixed list of tracks, points of interest and folders as list rows and
 * supports picking several of them at once. getView reuses each row through a ViewHolder kept in
 * the row's tag, resets the row state that can vary, then hands the item to one of three setup
 * methods by its exact class. Each setup method fills the row and attaches tap handlers. The
 * `selection` list and the `inSelectMode` flag are shared by all rows, and the add, remove, reset
 * and select-all methods each redraw the list and notify the optional AdapterListener. The
 * download helpers and getMap cast the context to MainActivity.
 */
package lanmelia.ignrando.adapters;

import lanmelia.ignrando.APIS.IGN.Models.Client.Info;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.services.DownloadMapServiceHandler;
import lanmelia.ignrando.views.SwipeRevealLayout;
import lanmelia.ignrando.views.ViewBinderHelper;

/**
 * ArrayAdapter gets resource id -1 because getView inflates list_route_item_folder itself.
 * `values` is read by position in getView and is walked whole by the selection helpers.
 */
public class ListDataAdapterFolder extends ArrayAdapter<Object>  {

    private final Context context;
    private final ViewBinderHelper binderHelper;
    private final LayoutInflater mInflater;
    private ArrayList<Object> values;
    private boolean inEditMode = false;
    private android.app.Activity mActivity = null;
    ColorStateList csEnabled;
    ColorStateList csDisabled;
    /**
     * May be null; every call to it in this class is guarded by a null check.
     */
    private AdapterListener listener = null;
    /**
     * Decides whether rows show the round select button. It also decides whether a tap toggles
     * selection or, for folders, opens them.
     */
    private boolean inSelectMode = false;
    private boolean usedFromMainActivity = true;
    boolean fromTracksList = false;
    /**
     * Items the user picked. isSelected matches tracks, favorites and folders by id, so a reloaded
     * object for the same record still counts as picked.
     */
    ArrayList<Object> selection = new ArrayList<>();



    public int getSelectionCount() {
        return selection.size();
    }
    /**
     * Counts the items that addToSelection and selectAll would accept, skipping folders with
     * parent id -2 or -3. For example, values holding a parent -3 back entry and two tracks gives
     * 2.
     */
    public int getSelectableCount() {
        int count = 0;
        for (Object val : values) {
            // This is an exact class check, so a subclass of DB_Folder would be counted like any
            // other item.
            if (val.getClass() == DB_Folder.class) {
                DB_Folder folder = (DB_Folder) val;
                if (folder.getParentId() == -2L || folder.getParentId() == -3L) {
                   continue;
                }
            }
            count++;
        }
        return count;
    }


    /**
     * trackList is stored in fromTracksList and the listener may be null. The two blue button
     * color state lists are resolved once here.
     */
    public ListDataAdapterFolder(Context context, ArrayList<Object> values, boolean trackList, AdapterListener adapterListener) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
        this.listener = adapterListener;
        this.fromTracksList = trackList;
        binderHelper = new ViewBinderHelper();
        binderHelper.setOpenOnlyOne(true);
        mInflater = LayoutInflater.from(context);
        csEnabled = AppCompatResources.getColorStateList(getContext(),R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(),R.color.blue_button_disabled);

    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }


    public boolean isInSelectMode() {
        return inSelectMode;
    }

    /**
     * The flag changes at once, but the redraw is posted 100 ms later on the main looper. The rows
     * therefore refresh after the calling click or long-click handler has returned.
     */
    public void setInSelectMode(boolean inSelectMode) {
        this.inSelectMode = inSelectMode;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 100);

    }


    public boolean isUsedFromMainActivity() {
        return usedFromMainActivity;
    }

    public void setUsedFromMainActivity(boolean usedFromMainActivity) {
        this.usedFromMainActivity = usedFromMainActivity;
    }

    /**
     * Unlike setInSelectMode, this redraws immediately.
     */
    public void setInEditMode(boolean editmode) {
        inEditMode = editmode;
        notifyDataSetChanged();
    }

    public ArrayList<Object> getSelection() {
        return selection;
    }

    /**
     * Keeps the caller's list itself as the selection, and null leaves the old selection in place.
     * A non-empty list turns select mode on, but an empty one leaves the mode unchanged. The
     * listener is not notified here.
     */
    public void setSelection(ArrayList<Object> selection) {
        if (selection!=null) {
            this.selection = selection;
            if (selection.size()>0) {
                setInSelectMode(true);
            }
        }
    }

    /**
     * Folders with parent id -2 or -3 are silently refused. Removing before adding keeps at most
     * one equal entry and moves it to the end. Select mode switches on when this makes the size
     * exactly 1, that is, on the first pick.
     */
    public void addToSelection(Object T) {

        if(T.getClass()==DB_Folder.class) {
            DB_Folder f = (DB_Folder)T;
            if (f.getParentId()==-2L|| f.getParentId()==-3L) {
                return;
            }
        }
        selection.remove(T);
        selection.add(T);
        if (selection.size()==1) {
            setInSelectMode(true);
        }
        if (listener != null) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the id-based isSelected to decide which way to go, so a fresh copy of a picked folder
     * is removed rather than added again.
     */
    public void toggleSelection(Object T) {
        if (isSelected(T)) {
            removeFromSelection(T);
            }
        else {
            addToSelection(T);
        }
    }

    /**
     * Removes by equals. Select mode stays on even when the selection becomes empty; within this
     * class only resetSelection turns it off.
     */
    public void removeFromSelection(Object T) {
        selection.remove(T);
        if (listener != null) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }


    /**
     * The list is redrawn here at once and again 100 ms later through setInSelectMode. The
     * listener is notified last.
     */
    public  void resetSelection() {
        selection.clear();
        setInSelectMode(false);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }




    /**
     * Adds every item not already present. Folders with parent id -2 or -3 are left out here.
     * This does not switch on select mode by itself.
     */
    public void selectAll() {
        // Non-folder items are always taken, and remove-then-add keeps already picked equal
        // entries from being doubled.
        for (Object val: values)                {
            if (val.getClass()!=DB_Folder.class) {
                selection.remove(val);
                selection.add(val);
                continue;
            }
            DB_Folder f = (DB_Folder)val;
            if (f.getParentId()!=-3L && f.getParentId()!=-2L){
                selection.remove(val);
                selection.add(val);
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Scans the selection for entries of exactly the same class as the item. DB_Track, DB_Favorite
     * and DB_Folder compare by getId. For example, a DB_Folder with id 7 loaded again as a new
     * object matches an older selected folder with id 7.
     */
    public  boolean isSelected(Object T) {
        for (Object t: selection)                 {
            if (t.getClass()!=T.getClass()) {
                continue;
            }
            if (t.getClass()==DB_Track.class) {
                if(((DB_Track)t).getId() == ((DB_Track)T).getId()) {
                    return true;
                }
            }
            else
            if (t.getClass()==DB_Favorite.class) {
                if(((DB_Favorite)t).getId() == ((DB_Favorite)T).getId()) {
                    return true;
                }
            }
            else
            if (t.getClass()==DB_Folder.class) {
                if(((DB_Folder)t).getId() == ((DB_Folder)T).getId()) {
                    return true;
                }
            }
            // Fallback for classes without an id branch, such as DB_Poi, which match only when
            // they are the very same object.
            if (t  == T) {
                    return true;
                }
        }
        return false;
    }



    /**
     * Rows are recycled, so every view property a setup method may change is put back to a default
     * before this item's class is dispatched.
     */
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final ViewHolder fHolder;
        if (rowView== null) {
            rowView = mInflater.inflate(R.layout.list_route_item_folder, parent, false);
            // Swipe dragging is locked and the expand section hidden once, at inflation; recycled
            // rows keep these settings.
            SwipeRevealLayout swipeLayout = (SwipeRevealLayout)rowView.findViewById(R.id.swipeLayout);
            swipeLayout.setLockDrag(true);
            rowView.findViewById(R.id.expand_layout).setVisibility(View.GONE);

            fHolder = new ViewHolder();
            fHolder.parentView = rowView;
            fHolder.routeDistance =  rowView.findViewById(R.id.routeDistance);
            fHolder.btnSelect =  rowView.findViewById(R.id.selected_check);
            fHolder.txtDonwloadName = rowView.findViewById(R.id.mapRouteName);
            fHolder.routeTypeImg = rowView.findViewById(R.id.routeTypeImg);
            fHolder.extra_info = rowView.findViewById(R.id.extra_info);
            fHolder.progress = rowView.findViewById(R.id.progress);
            fHolder.progressContainer = rowView.findViewById(R.id.progressContainer);
            fHolder.back_button = rowView.findViewById(R.id.back_button);
            fHolder.validImage = rowView.findViewById(R.id.validImage);
            fHolder.rename_button = rowView.findViewById(R.id.curFolderRename);
            fHolder.noImage = rowView.findViewById(R.id.noImage);
            fHolder.container = rowView.findViewById(R.id.container);
            fHolder.mainItem = rowView.findViewById(R.id.mainItem);
            rowView.setTag(fHolder);
        }
        else {
            fHolder = (ViewHolder) rowView.getTag();
        }


        // Set from the mode before the null check. setupDBFolder later overrides it so back
        // entries and parent -2 folders never show the button.
        fHolder.btnSelect.setVisibility(isInSelectMode()?View.VISIBLE: View.GONE);
        final Object val = values.get(position);
        // A null entry is returned without binding content or handlers.
        if (val == null) {
            return rowView;
        }
        // The old handler is detached; the handler for this item is attached at the end of
        // getView.
        fHolder.btnSelect.setOnClickListener(null);


        // Selected rows get a tinted background and the checked circle. setChecked runs only when
        // the holder's cached state differs, which avoids reloading the drawable on every bind.
        if (isSelected(val)) {
            fHolder.mainItem.setBackgroundColor(0x7f7f7fff);
            if (!fHolder.isChecked()) {
                fHolder.setChecked(context,true);
            }
        }
        else {
            fHolder.mainItem.setBackgroundColor(0);
            if (fHolder.isChecked()) {
                fHolder.setChecked(context,false);
            }
        }

        // Style 0 is Typeface.NORMAL. These lines undo what setupDBFolder sets for back entries
        // (bold italic centered text, rename button, image handler), so a recycled back row does
        // not carry them into a track or POI row.
        fHolder.txtDonwloadName.setTypeface(null,0);
        fHolder.txtDonwloadName.setGravity(Gravity.START);
        fHolder.mainItem.setOnClickListener(null);
        fHolder.validImage.setOnClickListener(null);
        fHolder.validImage.setBackground(null);
        fHolder.rename_button.setVisibility(View.GONE);

        // DB_Track is tested on its own, then the DB_Poi / DB_Folder chain runs. An item of any
        // other class gets only the shared reset and the selection handlers below.
        if (val.getClass() ==DB_Track.class) {
            setupDBTrack((DB_Track)val,fHolder);
        }
        if (val.getClass() ==DB_Poi.class) {
            setupDB_Poi((DB_Poi)val,fHolder);
        }
        else
        if (val.getClass() ==DB_Folder.class) {
            setupDBFolder((DB_Folder)val,fHolder);
        }


        // A long press adds the item and enters select mode. It returns false while the holder is
        // marked dragging, and for folders with id -1 or -3.
        fHolder.mainItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fHolder.isDragging)
                    return false;
                if (val.getClass() ==DB_Folder.class) {
                    DB_Folder f = (DB_Folder)val;
                    if (f.getId()==-1L || f.getId()== -3L)
                        return false;
                }

                addToSelection(val);

                // Also covers items addToSelection refused, such as a folder with parent id -2, so
                // the mode turns on even though nothing was added.
                if (!isInSelectMode()) {
                    setInSelectMode(true);
                }
                return true;
            }
        });

        // Same effect as toggleSelection; the button is only visible in select mode.
        fHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(val)) {
                    removeFromSelection(val);
                }
                else  {
                    addToSelection(val);
                }
            }
        });


        return rowView;
    }




    /**
     * Cancelable confirmation dialog. OK stops the map download service through the MainActivity's
     * application, so a context of any other class makes the cast throw ClassCastException. Both
     * buttons dismiss the dialog.
     */
    private void ShowCancelDownloadDialog() {



        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.abort_download_prompt));
        builder.setCancelable(true);
// Add the buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                DownloadMapServiceHandler.StopService(((MainActivity)context).getApplication());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * A download counts as running when MainActivity's last download id is 0 or higher.
     */
    private boolean IsDownloading() {

        if (((MainActivity)context).getLastDownloadID()>-1)
            return true;
        return false;
    }

    /**
     * True only when a download is recorded, its type equals "rect" ignoring case, and its id
     * equals the argument. For example, last id 12 of type "RECT" with id 12 gives true, while id
     * 12 with any other type gives false.
     */
    private boolean IsCurrentTrackDownloaded(long id) {

        MainActivity ma = (MainActivity)context;
        if (ma.getLastDownloadID() > -1) {
            if (ma.getLastDownloadType().compareToIgnoreCase("rect") == 0) {
                if (id == ma.getLastDownloadID()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the IGN track's stored JSON info with Gson. A null track returns null, and Gson also
     * returns null for a null info string.
     */
    public static RouteInfoResult  getRouteFromTrackIGN(DB_Track_IGN t) {

        if (t==null)
            return null;

        Gson gson = new Gson();
        Type type = new TypeToken<RouteInfoResult>() {}.getType();
        RouteInfoResult result = gson.fromJson(t.getInfo(), type);
        return result;
    }


    /**
     * Looks up the IGN record by the track's ign id. If the track id is non-negative and the
     * record exists, image, activity icon and distance come from the record's parsed JSON.
     * Otherwise they come from the track's own activity code and distance, with the placeholder
     * image shown.
     */
    private void setupDBTrack(final DB_Track track, final ViewHolder holder) {

        boolean isOnline = Network.isConnected();
        Info PK = IGNConfiguration.getCustomer_info();


        // Extra info is shown only for stored tracks (id above 0) and only when the adapter is
        // marked as used from MainActivity.
        holder.extra_info.setVisibility(track.getId()>0 && isUsedFromMainActivity()?View.VISIBLE:View.GONE);
        String name = null;

        DB_Track_IGN t = DB_Track_IGN.getTrackByID(track.getIgnid(), true);
        DB_Favorite fav = DB_Favorite.getTrackByTypeID(track.getIgnid(), "parcours");

        int mapDnldState = track.getState();
        if (t != null) {
            if (t.getDnld_group() > -1) {
                int id = (int)t.getDnld_group();
                DB_MapDownload[] dwns = DB_MapDownload.getDnldsOfGroup(id);
                if (dwns != null) {
                    int c =dwns.length;
                }
            }
        }
        else {

            if (track.getMapDnldID() > -1 ) {
                int id = track.getMapDnldID();
                DB_MapDownload[] dwns = DB_MapDownload.getDnldsOfGroup(id);
                if (dwns != null) {
                    int c =dwns.length;
                }
            }
        }
        // Track rows never show the progress container.
        holder.progressContainer.setVisibility(View.GONE);



        name = track.getName();
        holder.txtDonwloadName.setText(name);


       int tp = track.getIgnid();

        // The icon and distance start INVISIBLE, keeping their layout space. Whichever branch
        // below supplies them makes them visible.
        holder.routeTypeImg.setVisibility(View.INVISIBLE);



        holder.routeDistance.setVisibility(View.INVISIBLE);
        if (track.getId()>-1 && t!=null) {  // IGN track
            Gson gson = new Gson();
            RouteInfoResult result = gson.fromJson(t.getInfo(), RouteInfoResult.class );
            // An image is requested only for a non-null URL. Exceptions thrown while starting the
            // Picasso request are logged, not rethrown.
            if (result.getObjet().getUrl_image()!=null) {
                try {
                    holder.validImage.setVisibility(View.VISIBLE);
                    holder.noImage.setVisibility(View.GONE);
                    Log.d("Picasso", track.getId() + ":" + result.getObjet().getUrl_image());
                    Picasso.get().load(result.getObjet().getUrl_image()).transform(new CircleTransform(15, 0)).into(holder.validImage);
                } catch (Exception ex) {
                    Log.d("Picasso", ex.getMessage());
                }
            }
            // Only the first loisir entry picks the activity icon; with none, the icon stays
            // invisible.
            if (result.getObjet().getLoisirs() != null && result.getObjet().getLoisirs().length > 0) {
                RouteInfoResult.loisir_info lv = result.getObjet().getLoisirs()[0];

                holder.routeTypeImg.setVisibility(View.VISIBLE);
                holder.routeTypeImg.setImageDrawable(ContextCompat.getDrawable(getContext(),CategoryResMap.RouteActivityImage(lv.getActivite_code())));
            }

            holder.routeDistance.setVisibility(View.VISIBLE);
            holder.routeDistance.setText(UnitsFormatter.FormatDistanceKms(getContext(), result.getObjet().getDistance()));
        }
        else {
            holder.routeTypeImg.setVisibility(View.VISIBLE);
            holder.routeTypeImg.setImageDrawable(ContextCompat.getDrawable(getContext(),CategoryResMap.RouteActivityImage(track.getActivityCode())));
            holder.routeDistance.setVisibility(View.VISIBLE);
            holder.routeDistance.setText(UnitsFormatter.FormatDistanceKms(getContext(), track.getDistance()));
            holder.validImage.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
        }

        // Outside select mode, tapping a track row does nothing here.
        holder.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInSelectMode()) {
                    toggleSelection(track);
                }
            }
        });
    }


    /**
     * If the POI carries non-empty IGN JSON, the parsed title replaces the stored name and the
     * remote image is loaded as a circle. Otherwise the activity icon is drawn on the blue button
     * background. Integer.valueOf throws NumberFormatException when the activity string is not an
     * integer.
     */
    public void setupDB_Poi(final DB_Poi poi, final ViewHolder holder) {
        boolean isOnline = Network.isConnected();
        Info PK = IGNConfiguration.getCustomer_info();

        int ign_id = poi.getIgn_id();
        DB_Favorite fav = DB_Favorite.getTrackByTypeID(poi.getIgn_id(), "poi");

        ImageView routeTypeImg = holder.routeTypeImg;
        TextView titre =holder.txtDonwloadName;
        ImageView imgView = holder.validImage;
        imgView.setVisibility(View.VISIBLE);
        holder.noImage.setVisibility(View.GONE);
        String name =poi.getName();

        Gson gson = new Gson();
        PoiInfoResult result = null;
        if (poi.getIgn_json() !=null && poi.getIgn_json().length()>0){

            result = gson.fromJson(poi.getIgn_json(), PoiInfoResult.class);
        }


        // The small type icon always comes from the POI's activity, whatever the JSON holds.
        routeTypeImg.setImageResource(CategoryResMapPOI.PoiActivityImage(Integer.valueOf(poi.getActivity())));
        if (result ==  null) {
            imgView.setBackground(context.getDrawable(R.drawable.button_blue_background_normal));
            imgView.setImageResource(CategoryResMapPOI.PoiActivityImage(Integer.valueOf(poi.getActivity())));

        }
        else {
            name = result.getObjet().getTitre();

            Picasso.get().load(result.getObjet().getUrl_image()).transform(new CircleTransform(15, 0)).into(imgView);

        }
        titre.setText(name);

        holder.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInSelectMode()) {
                    toggleSelection(poi);
                }
            }
        });
    }


    /**
     * Requires the context to be a MainActivity.
     */
    private fragmentMap getMap() {
        return ((MainActivity)context).getFragmentMap();
    }


    /**
     * Builds two kinds of folder row. The back entry (parent id -3) gets bold italic centered
     * text, an arrow icon and, for a real current folder, a rename button. Every other folder
     * opens on tap outside select mode and toggles inside it.
     */
    private void setupDBFolder(final DB_Folder folder, final ViewHolder holder) {

        holder.extra_info.setVisibility(View.GONE);
        String name = folder.getName();
        holder.txtDonwloadName.setText(name);

        holder.validImage.setVisibility(View.VISIBLE);
        holder.rename_button.setVisibility(View.GONE);

        // parent id -3: "go back" entry leading to the parent folder
        if (folder.getParentId()==-3L) {
            // Style 3 is Typeface.BOLD_ITALIC; the null family keeps the default font.
            holder.txtDonwloadName.setTypeface(null,3);
            holder.txtDonwloadName.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(),R.drawable.icon_arrow_back));

            // The rename target is the listener's current folder, not this row's folder, and it is
            // captured when the row is bound. For the back entry, mainItem keeps the null handler
            // from getView, so only the arrow image reacts to taps.
            if (listener != null) {
                DB_Folder curFolder = listener.getCurrentFolder();
                if (curFolder.getId() > 0L) {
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
        }
        else {
            holder.mainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isInSelectMode()) {
                        if (listener!=null) {
                            listener.onFolderTapped(folder);
                        }
                        return;
                    }
                    toggleSelection(folder);
                }
            });
            // Folders with id 0 or lower and type 11 or 2 get the round ignrando drawable instead
            // of the plain folder icon.
            if (folder.getId() <= 0L &&
                    (folder.getType() == 11|| folder.getType() == 2 )) {
                holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(),R.drawable.ignrando_white_round_300));
            }
            else {
                holder.validImage.setImageDrawable(AppCompatResources.getDrawable(getContext(),R.drawable.ic_folder));
            }
        }


        // Outside select mode, any folder image, the back arrow included, is passed to
        // onFolderTapped. Inside select mode, the back arrow clears the whole selection and leaves
        // the mode, while other folders toggle.
        holder.validImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInSelectMode()) {
                    if (listener!=null) {
                        listener.onFolderTapped(folder);
                    }
                    return;
                }
                 if (folder.getParentId()==-3L) {
                    resetSelection();
                    return;
                }
                toggleSelection(folder);
            }
        });
        holder.noImage.setVisibility(View.GONE);
        // Matches addToSelection's rule, so folders it would refuse never offer the select button.
        holder.btnSelect.setVisibility(isInSelectMode() && folder.getParentId()!=-3L && folder.getParentId()!=-2L? View.VISIBLE: View.GONE);
    }




    /**
     * Holds the row's child views as the row's tag. `checked` mirrors which circle drawable
     * btnSelect currently shows.
     */
    private class ViewHolder {
        TextView txtDonwloadName;
        TextView routeDistance;
        ImageButton back_button;
        ImageView btnSelect;
        ProgressBar progress;
        LinearLayout extra_info;
        RelativeLayout progressContainer;
        ImageButton rename_button;
        ImageView routeTypeImg;
        ImageView validImage;
        ImageView noImage;

        boolean isOpened = false;
        boolean isClosed = true;
        boolean isDragging = false;
        View parentView;
        RelativeLayout container;
        RelativeLayout mainItem;

        boolean checked = false;
        private boolean isChecked() {
            return checked;
        }

        private void setChecked(Context ctx,boolean checked) {
            this.checked = checked;

                if (checked)
                    btnSelect.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.circle_checked));
                else
                    btnSelect.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.circle_uncheck) );
            }


        /**
         * Attaches one long-click listener to the main item and both image views, so they all
         * respond the same way.
         */
        void setOnLongClickListener(View.OnLongClickListener longClickListener) {
            mainItem.setOnLongClickListener(longClickListener);
            validImage.setOnLongClickListener(longClickListener);
            noImage.setOnLongClickListener(longClickListener);
        }

        void setOnClickListener(View.OnClickListener listener) {
            mainItem.setOnClickListener(listener);
            validImage.setOnClickListener(listener);
            noImage.setOnClickListener(listener);

        }

    }


    /**
     * Callbacks to the hosting screen. onSelectionChanged follows add, remove, reset and
     * selectAll. getCurrentFolder must return non-null whenever a back entry is bound, because its
     * id is read without a check.
     */
    public interface  AdapterListener {
        public void onSelectionChanged();
        public void onFolderTapped(DB_Folder folder);
        public void onRenameFolder(DB_Folder folder);
        public DB_Folder getCurrentFolder();
    }
}
