/*
 * Shows a list of saved routes, which can be locally stored tracks (DB_Track) or IGN favorites
 * (DB_Favorite), as swipeable rows. getView reuses or inflates a row and caches its views in a
 * ViewHolder. It registers the row's swipe layout with a ViewBinderHelper under an id-based key,
 * then hands the row to setupDBTrack or setupDBFav according to the item's exact class. Both of
 * those call UpdateFlags to tint the status icons and style the swipe buttons, then attach click
 * handlers that show the route on the map, download, delete, upload or toggle a favorite. Most
 * actions cast the context to MainActivity, so that activity must host the adapter. The static
 * getRouteView fills a single track row outside any adapter.
 */
package lanmelia.ignrando.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.util.Log;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.DatabaseCache;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.PicassoHelper;
import lanmelia.ignrando.Utils.RouteActionActions;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.objects.RouteDownloader;
import lanmelia.ignrando.services.DownloadMapServiceHandler;
import lanmelia.ignrando.views.SwipeRevealLayout;
import lanmelia.ignrando.views.ViewBinderHelper;

/**
 * Holds a mixed list of DB_Track and DB_Favorite items, plus null entries, which are rendered
 * without binding. Because listeners and visibilities are reassigned on every bind, each branch
 * below must set or clear what it uses, or a recycled row keeps the previous item's state.
 */
public class TracksAdapter extends ArrayAdapter<Object> {

    private final Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so removing or inserting here
     * changes what the adapter counts and shows once notifyDataSetChanged runs.
     */
    private ArrayList<Object> values = null;
    /**
     * Remembers which swipe rows are open, keyed by the string given in getView, so the open state
     * follows the item rather than the recycled view.
     */
    private final ViewBinderHelper binderHelper;
    /**
     * Only stored and reported here. Changing it through setInEditMode redraws the list.
     */
    private boolean inEditMode = false;
    /**
     * Needed only by the login prompt in the favorite download path, and stays null unless
     * setActivity is called.
     */
    private Activity mActivity = null;
    /**
     * When true, track rows read download progress from MainActivity and clicks open routes on its
     * map. When false, a row click goes to clickListener instead.
     */
    private boolean usedFromMainActivity = true;
    private final LayoutInflater mInflater;
    /**
     * Used only when usedFromMainActivity is false. Null leaves those rows without a click action.
     */
    OnTrackClickListener clickListener = null;
    /**
     * Tints for the four status flags. The enabled tint marks a flag as on.
     */
    ColorStateList csEnabled, csDisabled;
    /**
     * When false, rows cannot be swiped and the expand toggle is hidden.
     */
    boolean fromTracksList;

    /**
     * The resource id of -1 is never inflated by the superclass, because getView is overridden and
     * inflates list_route_item itself.
     */
    public TracksAdapter(Context context, ArrayList<Object> values, boolean fromTracksList) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
        this.fromTracksList = fromTracksList;
        binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(context);
        // Opening one row's swipe panel closes any other open row.
        binderHelper.setOpenOnlyOne(true);
        // The tints are resolved once here so that each UpdateFlags call only assigns them.
        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);
    }


    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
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

    /**
     * Redraws immediately so that every visible row reflects the new mode.
     */
    public void setInEditMode(boolean isInEditMode) {
        this.inEditMode = isInEditMode;
        notifyDataSetChanged();
    }

    /**
     * View Holder to cache for performance
     */
    private class ViewHolder {
        SwipeRevealLayout swipeLayout;
        /**
         * Swipe action that either downloads the route or deletes the local copy, depending on
         * UpdateFlags.
         */
        Button btn_download;
        /**
         * Swipe action that adds or removes a favorite, or uploads a local track when no IGN id
         * exists.
         */
        Button btn_fav;
        /**
         * Swipe action that shows or hides the track on the map.
         */
        Button btn_show;
        TextView routeDistance;
        /**
         * Row title, bound to the mapRouteName view.
         */
        TextView txtDonwloadName;
        ImageView flag_favorite;
        ImageView flag_visible;
        ImageView flag_downloaded;
        ImageView flag_mapdnld;
        ImageView routeTypeImg;
        LinearLayout extra_info;
        /**
         * Shows MainActivity's last download progress while this row's download group is being
         * fetched.
         */
        ProgressBar progress;
        RelativeLayout progressContainer;
        /**
         * Sits inside progressContainer and opens the cancel-download prompt.
         */
        ImageButton back_button;
        ImageView validImage, noImage;
        RelativeLayout container;
        /**
         * The row body. Its click listener opens the route or notifies clickListener.
         */
        RelativeLayout mainItem;
        /**
         * Toggle icon that opens or closes the swipe panel by tap, as an alternative to dragging.
         */
        ImageView expand_layout;

    }

    /**
     * Builds or recycles the row for position and binds the item there.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // A view is inflated only when no recycled view is offered. The holder is stored as the
        // tag so that later calls skip the findViewById lookups.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.list_route_item, parent, false);
            holder = new ViewHolder();
            holder.swipeLayout = rowView.findViewById(R.id.swipeLayout);
            holder.btn_download = rowView.findViewById(R.id.btn_download);
            holder.btn_fav = rowView.findViewById(R.id.btn_fav);
            holder.btn_show = rowView.findViewById(R.id.btn_show);
            holder.routeDistance = rowView.findViewById(R.id.routeDistance);
            holder.txtDonwloadName = rowView.findViewById(R.id.mapRouteName);
            holder.flag_favorite = rowView.findViewById(R.id.flag_favorite);
            holder.flag_visible = rowView.findViewById(R.id.flag_visible);
            holder.flag_downloaded = rowView.findViewById(R.id.flag_downloaded);
            holder.flag_mapdnld = rowView.findViewById(R.id.flag_mapdnld);
            holder.routeTypeImg = rowView.findViewById(R.id.routeTypeImg);
            holder.extra_info = rowView.findViewById(R.id.extra_info);
            holder.progress = rowView.findViewById(R.id.progress);
            holder.progressContainer = rowView.findViewById(R.id.progressContainer);
            holder.back_button = rowView.findViewById(R.id.back_button);
            holder.validImage = rowView.findViewById(R.id.validImage);
            holder.noImage = rowView.findViewById(R.id.noImage);
            holder.container = rowView.findViewById(R.id.container);
            holder.mainItem = rowView.findViewById(R.id.mainItem);
            holder.expand_layout = rowView.findViewById(R.id.expand_layout);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }


        // Null entries skip all binding below and keep whatever the recycled row last showed.
        final Object obj = values.get(position);
        final ViewHolder finalHolder = holder;
        // Tapping opens the swipe panel if it is closed and closes it otherwise, with animation.
        finalHolder.expand_layout.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {

                                                             if(finalHolder.swipeLayout.isClosed())
                                                                 finalHolder.swipeLayout.open(true);
                                                             else
                                                                 finalHolder.swipeLayout.close(true);
                                                         }
                                                     });
        // Outside the tracks list the swipe actions are unreachable: the toggle is hidden and
        // dragging is locked.
        if(!fromTracksList) {
            holder.expand_layout.setVisibility(View.GONE);
            holder.swipeLayout.setLockDrag(true);
        }
        // Swaps the toggle icon so that it shows the action the next tap will take.
        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                finalHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));

            }

            @Override
            public void onOpened(SwipeRevealLayout view) {

                finalHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_close));
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });

        // setupDBFav can hide btn_fav, so it is made visible again before a recycled row is
        // rebound.
        holder.btn_fav.setVisibility(View.VISIBLE);
        if (obj != null) {
            // Exact class comparison, so a subclass of either type matches neither branch and its
            // row is left unbound.
            if (obj.getClass() == DB_Track.class) {
                final DB_Track track = (DB_Track) obj;
                // The track's local id is the key under which the swipe state is remembered.
                binderHelper.bind(holder.swipeLayout, String.valueOf(track.getId()));
                setupDBTrack(position, track, holder);
            } else if (obj.getClass() == DB_Favorite.class) {
                final DB_Favorite fav = (DB_Favorite) obj;
                // The IGN id is negated, so favorite 42 binds as "-42" and never shares open state
                // with a track whose id is 42.
                binderHelper.bind(holder.swipeLayout, String.valueOf(-fav.getIgn_id()));
                setupDBFav(position, fav, holder);
            }
        }

        return rowView;
    }

    /**
     * Tints the four status flags, then sets the text, background colour and icon of the three
     * swipe buttons. Colours only signal availability: whether a button does anything depends on
     * the listeners set by the callers. For example, downloaded=false while offline gives a
     * download label on the disabled grey background.
     */
    private void UpdateFlags(ViewHolder holder,
                             boolean downloaded,
                             boolean mapDisplayed,
                             boolean fav,
                             boolean mapDownloaded,
                             boolean addtofavavailable) {

        ImageViewCompat.setImageTintList(holder.flag_downloaded, downloaded ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_visible, mapDisplayed ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_favorite, fav ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(holder.flag_mapdnld, mapDownloaded ? csEnabled : csDisabled);


        // Connectivity and login are sampled once per bind, so the button colours update only when
        // the row is redrawn.
        final boolean online = Network.isConnected();
        final boolean isLoged = IGNConfiguration.getCustomer_info() != null;
        final int CorrectDisableColor = R.color.route_swipe_disable;

        // A downloaded item turns the download button into a delete button, whatever the
        // connectivity.
        if (downloaded) {
            holder.btn_download.setText(context.getString(R.string.route_swipe_del));
            holder.btn_download.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_del));
            holder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.ic_route_swipe_del), null, null);
        } else {
            holder.btn_download.setText(context.getString(R.string.route_swipe_dnld));
            holder.btn_download.setBackgroundColor(ContextCompat.getColor(context, online ? R.color.route_swipe_dnld : R.color.route_swipe_disable));
            holder.btn_download.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.ic_route_swipe_dnld), null, null);
        }

        // The show or hide button gets its active colour only for downloaded items. Otherwise it
        // uses the disabled colour.
        if (mapDisplayed) {
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_hide));
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, downloaded ? R.color.route_swipe_map_hide : R.color.route_swipe_disable));
        } else {
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_show));
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, downloaded ? R.color.route_swipe_map_show : R.color.route_swipe_disable));
        }

        // Routes known to IGN get a favorite toggle. Otherwise the button offers an upload. In
        // both cases it looks enabled only when online and logged in.
        if (addtofavavailable) {
            if (fav) {
                holder.btn_fav.setText(context.getString(R.string.route_swipe_fav_del));
                holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, (online && isLoged) ? R.color.route_swipe_fav_del : CorrectDisableColor));
            } else {
                holder.btn_fav.setText(context.getString(R.string.route_swipe_fav_add));
                holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, (online && isLoged) ? R.color.route_swipe_fav_add : CorrectDisableColor));
            }
            holder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.ic_route_swipe_fav), null, null);
        } else {
            // Switch to upload mode
            holder.btn_fav.setText(context.getString(R.string.route_swipe_upld));
            holder.btn_fav.setBackgroundColor(ContextCompat.getColor(context, (online && isLoged) ? R.color.route_swipe_fav_add : CorrectDisableColor));
            holder.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.ic_route_swipe_upld), null, null);
        }
    }

    /**
     * Requires the context to be a MainActivity. Any other context throws a ClassCastException
     * here.
     */
    private fragmentMap getMap() {
        return ((MainActivity) context).getFragmentMap();
    }

    /**
     * Asks for confirmation before stopping the map download service. Cancel only closes the
     * prompt.
     */
    private void ShowCancelDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.abort_download_prompt));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stop the download service
                DownloadMapServiceHandler.StopService(((MainActivity) context).getApplication());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * MainActivity reports -1 as the last download id when nothing is being downloaded.
     */
    private boolean IsDownloading() {
        return ((MainActivity) context).getLastDownloadID() > -1;
    }

    /**
     * True only while a download of type "rect" is running and its id equals dnldgrp. For example,
     * an id of 5 with type "RECT" and dnldgrp 5 gives true, because the type comparison ignores
     * case.
     */
    private boolean IsCurrentTrackDownloaded(long dnldgrp) {
        MainActivity act = ((MainActivity) context);
        return  act.getLastDownloadID() > -1
                    && act.getLastDownloadType().compareToIgnoreCase("rect") == 0
                    && (dnldgrp == act.getLastDownloadID());
    }

    /**
     * Rebuilds the route by parsing the JSON stored in the IGN record's info. Returns null for a
     * null record.
     */
    public static RouteInfoResult getRouteFromTrackIGN(DB_Track_IGN track_ign) {
        if (track_ign == null)
            return null;
        Gson gson = new Gson();
        Type type = new TypeToken<RouteInfoResult>() {
        }.getType();
        RouteInfoResult result = gson.fromJson(track_ign.getInfo(), type);
        return result;

    }

    /**
     * Static counterpart of setupDBTrack for a single row view supplied by the caller. It reads
     * the database directly rather than through DatabaseCache, attaches no listeners, and hides
     * the progress bar and the delete icon.
     */
    public static View getRouteView(DB_Track track, Context ctx, View newView) {
        // Swiping is disabled and the toggle hidden, because this row has no actions.
        newView.findViewById(R.id.expand_layout).setVisibility(View.GONE);
        ((SwipeRevealLayout)newView.findViewById(R.id.swipeLayout)).setLockDrag(true);
        // Container information
        TextView bottomInfo = newView.findViewById(R.id.routeDistance);
        TextView topTitle = newView.findViewById(R.id.mapRouteName);

        // Flags information
        ImageView fav = newView.findViewById(R.id.flag_favorite);
        ImageView flag_visible = newView.findViewById(R.id.flag_visible);
        ImageView flag_dnd = newView.findViewById(R.id.flag_downloaded);
        ImageView flag_mapdnld = newView.findViewById(R.id.flag_mapdnld);

        ImageView routeImg = newView.findViewById(R.id.routeTypeImg);
        LinearLayout extra_info = newView.findViewById(R.id.extra_info);
        // The extra info strip is always hidden in this standalone row.
        extra_info.setVisibility(View.GONE);
        final ColorStateList csEnabled_org = AppCompatResources.getColorStateList(ctx, R.color.blue_button_enabled);
        final ColorStateList csDisabled_org = AppCompatResources.getColorStateList(ctx, R.color.blue_button_disabled);

        // Update Flags
        final boolean fav_flag = track.getState() == 1;
        DB_Track_IGN trkIGN = DB_Track_IGN.getTrackByID(track.getIgnid(), true);
        // A favorite exists when a DB_Favorite of type "parcours" has the track's IGN id.
        DB_Favorite dbFav = DB_Favorite.getTrackByTypeID(track.getIgnid(), "parcours");
        boolean fav_Dnld = (dbFav != null);
        boolean dnldFlagOn = false;


        // The map download flag is on only when the IGN record names a download group and that
        // group has at least one stored download.
        if(trkIGN != null) {
            if (trkIGN.getDnld_group() > -1) {
                DB_MapDownload[] trackdnlds = DB_MapDownload.getDnldsOfGroup((int) trkIGN.getDnld_group());
                if (trackdnlds != null && trackdnlds.length > 0)
                    dnldFlagOn = true;
            }
        }

        // The track's own map download id is consulted only when there is no IGN record.
        if(trkIGN == null && track.getMapDnldID() > -1) {
            // Check if map downloaded
            DB_MapDownload[] trackdnlds = DB_MapDownload.getDnldsOfGroup(track.getMapDnldID());
            if (trackdnlds != null && trackdnlds.length > 0)
                dnldFlagOn = true;
        }

        // Progress bar
        ProgressBar progress = newView.findViewById(R.id.progress);
        RelativeLayout progressContainer = newView.findViewById(R.id.progressContainer);
        progressContainer.setVisibility(View.GONE);

        // Always enabled, because a DB_Track row means the route is stored locally.
        ImageViewCompat.setImageTintList(flag_dnd, csEnabled_org);
        ImageViewCompat.setImageTintList(flag_visible, (fav_flag) ? csEnabled_org : csDisabled_org);
        ImageViewCompat.setImageTintList(fav, (fav_Dnld) ? csEnabled_org : csDisabled_org);
        ImageViewCompat.setImageTintList(flag_mapdnld, (dnldFlagOn) ? csEnabled_org : csDisabled_org);

        topTitle.setText(track.getName());


        // Both start hidden, and each branch below decides what to reveal.
        routeImg.setVisibility(View.INVISIBLE);
        bottomInfo.setVisibility(View.INVISIBLE);
        if (trkIGN != null) {
            Gson gson = new Gson();
            // Assumes the stored info parses to an object with a non-null objet.
            RouteInfoResult outobj = gson.fromJson(trkIGN.getInfo(), RouteInfoResult.class);
            // Only a non-null image URL swaps the placeholder for the loaded picture. Load
            // failures are logged and the row is kept.
            if (outobj.getObjet().getUrl_image() != null){
                try {
                    ImageView validImage;
                    validImage = newView.findViewById(R.id.validImage);
                    newView.findViewById(R.id.noImage).setVisibility(View.GONE);
                    validImage.setVisibility(View.VISIBLE);
                    PicassoHelper.loadInto(outobj.getObjet().getUrl_image(), validImage, new CircleTransform(15, 0));

                } catch (Exception e) {
                    Log.d("Picasso", e.getMessage());
                }
            }

            // The first leisure entry sets the activity icon. With none, the icon stays invisible.
            if (outobj.getObjet().getLoisirs() != null && outobj.getObjet().getLoisirs().length > 0) {
                RouteInfoResult.loisir_info categorie = outobj.getObjet().getLoisirs()[0];
                routeImg.setVisibility(View.VISIBLE);
                routeImg.setImageDrawable(ctx.getResources().getDrawable(CategoryResMap.RouteActivityImage(categorie.getActivite_code())));
            }
            bottomInfo.setVisibility(View.VISIBLE);
            bottomInfo.setText(UnitsFormatter.FormatDistanceKms(ctx, outobj.getObjet().getDistance()));
        } else {
            routeImg.setVisibility(View.VISIBLE);
            routeImg.setImageDrawable(ctx.getResources().getDrawable(CategoryResMap.RouteActivityImage(track.getActivityCode())));
            bottomInfo.setVisibility(View.VISIBLE);
            bottomInfo.setText(UnitsFormatter.FormatDistanceKms(ctx, track.getDistance()));
            ImageView noImage = newView.findViewById(R.id.noImage);
            newView.findViewById(R.id.validImage).setVisibility(View.GONE);
            noImage.setVisibility(View.VISIBLE);
        }
        // The delDownload view may not exist in the layout, so it is hidden only when found.
        ImageView btnDelete = newView.findViewById(R.id.delDownload);
        if (btnDelete != null) {
            btnDelete.setVisibility(View.INVISIBLE);
        }
        return newView;
    }

    /**
     * Binds a locally stored track. Flag values and download group come from the cached IGN record
     * and favorite. Progress, image, icon and distance follow, then click handlers chosen by host,
     * download state and whether the track has an IGN id. pos is captured for the delete callback.
     */
    private void setupDBTrack(int pos, DB_Track track, ViewHolder holder) {
        // Container information
        holder.extra_info.setVisibility((track.getId() > 0 && isUsedFromMainActivity() ? View.VISIBLE : View.GONE) );
        // Lookups go through DatabaseCache because this runs on every bind while scrolling.
        DB_Track_IGN track_ign = DatabaseCache.getInstance().getTrackIGN(track.getIgnid(), true);
        DB_Favorite fav = DatabaseCache.getInstance().getFavorite(track.getIgnid(), "parcours");
        final boolean online = Network.isConnected();
        final boolean isUserLoged = IGNConfiguration.getCustomer_info() != null;

        // Update Flags
        final boolean fav_flag = track.getState() == 1;
        boolean fav_Dnld = fav != null;
        boolean dnldFlagOn = false;
        // Stays -1 unless a download group is found, and -1 never matches a running download
        // below.
        long dnldgrp = -1;


        if (track_ign != null) {
            if (track_ign.getDnld_group() > -1) {
                dnldgrp = track_ign.getDnld_group();
                DB_MapDownload[] trackdnlds = DB_MapDownload.getDnldsOfGroup((int) track_ign.getDnld_group());
                if (trackdnlds != null && trackdnlds.length > 0)
                    dnldFlagOn = true;
            }
        }

        // As in getRouteView, the track's own map download id is used only when no IGN record
        // exists.
        if (track_ign == null) {
            if (track.getMapDnldID() > -1) {
                dnldgrp = track.getMapDnldID();
                // Check if map downloaded
                DB_MapDownload[] trackdnlds = DB_MapDownload.getDnldsOfGroup(track.getMapDnldID());
                if (trackdnlds != null && trackdnlds.length > 0)
                    dnldFlagOn = true;
            }
        }

        // Update Flags
        UpdateFlags(holder, true, fav_flag, fav_Dnld, dnldFlagOn, (track.getIgnid() > 0));

        String name;

        // Compare against the running track download, or -1 when none is running
        boolean showdownloadProgress = false;
        // For example, with a running download of type "track" and id 7, a row whose dnldgrp is 7
        // shows progress. A type of "rect", or id -1, leaves currentDnld at -1, so no row matches.
        if (usedFromMainActivity) {
            MainActivity act = (MainActivity) context;
            long currentDnld = (act.getLastDownloadType().compareToIgnoreCase("track") == 0
                    && act.getLastDownloadID() > -1) ? act.getLastDownloadID() : -1;
            showdownloadProgress = currentDnld > -1 && dnldgrp == currentDnld;
        }
        if (showdownloadProgress) {
            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.progress.setProgress(((MainActivity) context).getLastDownloadProgress());
            holder.back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowCancelDownloadDialog();
                }
            });
            // While this track downloads, the row body has no click action, and only the cancel
            // button responds.
            holder.mainItem.setOnClickListener(null);

            name = track.getName();
        } else {
            holder.progressContainer.setVisibility(View.GONE);
            name = track.getName();
        }

        holder.txtDonwloadName.setText(name);
        // A positive IGN id means the track came from IGN. Otherwise it was recorded or imported
        // locally.
        final boolean addCross = track.getIgnid() > 0;

        holder.routeTypeImg.setVisibility(View.INVISIBLE);
        holder.routeDistance.setVisibility(View.INVISIBLE);

        // Details come from the IGN record's JSON when it exists. Otherwise the local track's
        // activity code and distance are used with the placeholder image.
        if (track.getId() > -1 && track_ign != null) {
            Gson gson = new Gson();
            RouteInfoResult outobj = gson.fromJson(track_ign.getInfo(), RouteInfoResult.class);
            if (outobj.getObjet().getUrl_image() != null) {
                try {
                    holder.validImage.setVisibility(View.VISIBLE);
                    holder.noImage.setVisibility(View.GONE);
                    // Logs the track id with the image URL it is loading.
                    Log.d("Picasso", "" + track.getId() + ":" + outobj.getObjet().getUrl_image());
                    PicassoHelper.loadInto(outobj.getObjet().getUrl_image(), holder.validImage, new CircleTransform(15, 0));

                } catch (Exception e) {
                    Log.d("Picasso", e.getMessage());
                }
            }
            if (outobj.getObjet().getLoisirs() != null && outobj.getObjet().getLoisirs().length > 0) {
                RouteInfoResult.loisir_info categorie = outobj.getObjet().getLoisirs()[0];
                holder.routeTypeImg.setVisibility(View.VISIBLE);
                holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteActivityImage(categorie.getActivite_code())));
            }
            holder.routeDistance.setVisibility(View.VISIBLE);
            holder.routeDistance.setText(UnitsFormatter.FormatDistanceKms(getContext(), outobj.getObjet().getDistance()));

        } else {
            holder.routeTypeImg.setVisibility(View.VISIBLE);
            holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteActivityImage(track.getActivityCode())));
            holder.routeDistance.setVisibility(View.VISIBLE);
            holder.routeDistance.setText(UnitsFormatter.FormatDistanceKms(getContext(), track.getDistance()));
            holder.validImage.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
        }

        // Outside MainActivity the only action is reporting the selection. btn_fav and btn_show
        // keep whatever listeners the view last had.
        if (!usedFromMainActivity) {
            if (clickListener != null) {
                holder.mainItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onTrackSelected(track);
                    }
                });
            } else
                holder.mainItem.setOnClickListener(null);

        } else if (!showdownloadProgress) {
            // While a download runs, this block is skipped, keeping the cleared row click from
            // above.
            if(addCross) {
                // Actual route
                holder.mainItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without an IGN record there is no route JSON to show, so the tap is
                        // ignored.
                        if (track_ign == null) {
                            return;
                        }

                        // Opens the route parsed from the IGN record on MainActivity's map.
                        getMap().ShowRoute(
                                getRouteFromTrackIGN(track_ign),
                                true,
                                true, false
                        );
                    }
                });
                // The listener is attached only in the same conditions that give the button its
                // enabled colour. Otherwise it is cleared.
                if (online && isUserLoged)
                    holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rechecked at click time, because the handler can outlive the bind
                            // that created it.
                            if (track.getIgnid() <= 0 || track_ign == null) {
                                return;
                            }
                            RouteInfoResult finalresult = getRouteFromTrackIGN(track_ign);
                            RouteActionActions.toggleFavorite(finalresult, getContext(), new RouteActionActions.OnResponseCallback() {
                                @Override
                                public void CompletedOK(boolean ok, int ID) {
                                }
                            });
                        }
                    });
                else
                    holder.btn_fav.setOnClickListener(null);
            } else {
                // A local track is converted into a route object once at bind time. A null result
                // leaves the row without a click action.
                RouteInfoResult finalresult = RouteInfoResult.fromDB_Track(track, getContext());
                if (finalresult == null) {
                    holder.mainItem.setOnClickListener(null);
                } else {
                    holder.mainItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalresult.setStatus(-12345); // Marker status for a route built from a local track
                            getMap().ShowRoute(
                                    finalresult,
                                    true,
                                    true, false
                            );
                        }
                    });
                    // For local tracks, btn_fav uploads the track by its local id when online and
                    // logged in.
                    if (online && isUserLoged)
                        holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouteActionActions.UploadTrack(track.getId(), (MainActivity) context);
                            }
                        });
                    else
                        holder.btn_fav.setOnClickListener(null);
                }
            }
        }

        // Deletes the local track. On success the track leaves the list and, if it had an IGN
        // record, the favorite with the same IGN id is inserted at the captured position, so the
        // row stays as a favorite. If that lookup yields null, a null entry is inserted and
        // rendered unbound. The track is also removed from the map.
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteActionActions.deleteRoute(getContext(), track.getId(), false, new RouteActionActions.OnResponseCallback() {
                    @Override
                    public void CompletedOK(boolean bok, int ID) {
                        if (bok) {
                            values.remove(track);
                            if (track_ign != null) {
                                DB_Favorite track_fav = DB_Favorite.getTrackByID(track.getIgnid(), true);
                                values.add(pos, track_fav);
                            }
                            getMap().deleteTrack(ID);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // toggleView returns the new display state, which is stored on the track. The map then
        // reloads its tracks and the list redraws to update the flag and label.
        holder.btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track.setState(RouteActionActions.toggleView(track.getId(), (MainActivity) getContext()));
                getMap().loadTracks(false, false);
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Binds an IGN favorite that is not stored locally. Its details come from the JSON in objInfo,
     * and every action first fetches the full route from the server.
     */
    private void setupDBFav(int pos, DB_Favorite favorite, ViewHolder holder) {
        final boolean online = Network.isConnected();
        final boolean isUserLoged = IGNConfiguration.getCustomer_info() != null;

        // Update Flags
        UpdateFlags(holder, false, false, true, false, true);
        // Favorites have no local track to show, so the show button does nothing.
        holder.btn_show.setOnClickListener(null);

        String name = favorite.getName();
        holder.txtDonwloadName.setText(name);
        // Note the test is > -1 here, whereas a track needs an IGN id > 0 to count as from IGN.
        final boolean addCross = favorite.getIgn_id() > -1;

        if (addCross) {
            // A null parse result leaves the row without image, details or click action.
            SearchResult.object_info route = new Gson().fromJson(favorite.getObjInfo(), SearchResult.object_info.class);
            if (route != null) {
                holder.validImage.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);

                // Requests a 256 by 256 image, cropped with the same circle transform as the track
                // rows.
                PicassoHelper.loadInto(route.getUrl_image(256, 256), holder.validImage, new CircleTransform(15, 0));
                if (route.getCategory() != null && route.getCategory().length() > 0) {
                    holder.routeTypeImg.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteCategoryImage(route.getCategory())));
                }
                holder.routeDistance.setVisibility(View.VISIBLE);
                // The length text is shown as stored, without going through UnitsFormatter.
                holder.routeDistance.setText(route.getLongueur());

                holder.mainItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a network the tap is ignored silently.
                        if (!Network.isNetworkAvailable(getContext())) {
                            return;
                        }

                        // An empty IGN id means no user is logged in, so a toast asks them to log
                        // in.
                        String userid = IGNConfiguration.ign_id;
                        if (userid.length() == 0) {
                            NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                            return;
                        }

                        // The dialog can be cancelled. A cancelled dialog makes the response
                        // handler skip showing the route, but it is still dismissed.
                        PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                        dlg.setCancelVisible(true);
                        dlg.setDismissOnCancel(true);
                        dlg.show();

                        // Fetches the favorite's route for this user and shows it on the map.
                        // Failure only closes the dialog.
                        RouteDownloader downloader = new RouteDownloader(userid, favorite.getIgn_id(), new Callback<RouteInfoResult>() {
                            @Override
                            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                                if (!dlg.isCanceled()) {
                                    RouteInfoResult route = response.body();
                                    if (route != null) {
                                        getMap().ShowRoute(route, true, true, false);

                                    }
                                }
                                dlg.dismiss();
                            }

                            @Override
                            public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                                dlg.dismiss();
                            }
                        });
                        downloader.start(true);
                    }
                });
            } else {
                holder.mainItem.setOnClickListener(null);
            }
            // Download and favorite actions are attached only when online and logged in. Otherwise
            // the favorite button is hidden and download does nothing.
            if (online && isUserLoged) {
                // Download button
                holder.btn_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty, non-default IGN id is required. Otherwise the login prompt
                        // is shown instead.
                        if (IGNConfiguration.ign_id.length() != 0 && !IGNConfiguration.isDefaultIGNID()) {
                            // Disabled until the request ends, which prevents duplicate downloads
                            // from repeated taps.
                            holder.btn_download.setEnabled(false);

                            final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
                            dlg.setCancelVisible(true);
                            dlg.setDismissOnCancel(true);
                            dlg.show();
                            SearchRest.getInstance().getRoute(favorite.getIgn_id(), new Callback<RouteInfoResult>() {
                                @Override
                                public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                                    RouteInfoResult route = response.body();
                                    if (route != null) {
                                        // On success the wait dialog is handed to downloadTrack
                                        // and not dismissed here. The button is re-enabled when
                                        // downloadTrack reports back.
                                        RouteActionActions.downloadTrack(route, -1, getContext(), new RouteActionActions.OnResponseCallback() {
                                            @Override
                                            public void CompletedOK(boolean ok, int ID) {
                                                holder.btn_download.setEnabled(true);
                                            }
                                        }, dlg, -1L);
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
                        } else {
                            // The login request uses the activity from setActivity, which is null
                            // unless it has been set.
                            DialogLoginToDownload dlg = new DialogLoginToDownload(getContext(), new DialogLoginToDownload.DialogCb() {
                                @Override
                                public void onLoginRequested() {
                                    DialogLoginToDownload.DoLogin(getActivity());
                                }
                            });
                            dlg.show();
                        }
                    }
                });

                // Fetches the route first because toggleFavorite takes a full route. An empty body
                // or a failure ends without feedback.
                holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String userid = IGNConfiguration.ign_id;
                        if (userid.length() == 0) {
                            NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                            return;
                        }

                        SearchRest.getInstance().getRoute(favorite.getIgn_id(), new Callback<RouteInfoResult>() {
                            @Override
                            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                                RouteInfoResult route = response.body();

                                if (route == null) {
                                    return;
                                }

                                RouteActionActions.toggleFavorite(route, getContext(), new RouteActionActions.OnResponseCallback() {
                                    @Override
                                    public void CompletedOK(boolean ok, int ID) {

                                    }
                                });

                            }

                            @Override
                            public void onFailure(Call<RouteInfoResult> call, Throwable t) {

                            }
                        });
                    }
                });

            } else {
                // btn_fav is hidden here, and getView makes it visible again on the next bind.
                holder.btn_fav.setVisibility(View.GONE);
                holder.btn_download.setOnClickListener(null);
            }

        } else {

            // No click listener for items
            holder.mainItem.setOnClickListener(null);
            // Without an IGN id nothing can be fetched, so only the name and placeholder image are
            // shown.
            holder.validImage.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect on the next bind, and only for rows built while usedFromMainActivity is false.
     */
    public void setClickListener(OnTrackClickListener listener) {
        this.clickListener = listener;
    }

    public OnTrackClickListener getClickListener() {
        return clickListener;
    }

    // Notified when a track item is clicked while the adapter is not used from MainActivity
    public interface OnTrackClickListener {
        /**
         * Receives the bound DB_Track of the tapped row.
         */
        void onTrackSelected(DB_Track track);
    }

}
