/*
 * Shows a mixed list of locally stored points of interest (DB_Poi) and favorite entries
 * (DB_Favorite) as swipeable rows, whose hidden buttons show or hide an item on the map, download
 * or delete it, and favorite or upload it. getView inflates or reuses a row and binds its swipe
 * state through a shared ViewBinderHelper. It then hands the row to setupDB_Poi or setupDBFav, and
 * both of these call updateFlags to tint the status icons and color the buttons from the item,
 * connectivity and login state. Button handlers call static helpers on fragmentPoiInfo and
 * fragmentIGNPoints, then refresh the map through the hosting MainActivity and ask the registered
 * OnPoiClickListener to reload. The context passed in must be a MainActivity, or getMap fails when
 * a button is used.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.DatabaseCache;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.PicassoHelper;
import lanmelia.ignrando.fragments.fragmentIGNPoints;
import lanmelia.ignrando.fragments.fragmentIGNTracks;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.fragments.fragmentPoiInfo;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.SwipeRevealLayout;
import lanmelia.ignrando.views.ViewBinderHelper;

public class PoisAdapter extends ArrayAdapter<Object> {

    /**
     * Tint for a status flag icon whose condition holds; csDisabled below is the tint used when it
     * does not.
     */
    final ColorStateList csEnabled;
    final ColorStateList csDisabled;
    private final Context context;
    OnPoiClickListener _listener;
    private final LayoutInflater mInflater;
    /**
     * Keeps swipe open/closed state per key; getView binds each row under a key built from the
     * item type and id, so the state follows the item rather than the recycled view.
     */
    private final ViewBinderHelper binderHelper;
    private boolean inEditMode = false;
    /**
     * getView reads rows from this array directly, not through getItem.
     */
    private Object[] values;

    public PoisAdapter(Context context, Object[] values) {
        super(context, -1, values);
        this.context = context;
        csEnabled = AppCompatResources.getColorStateList(context, R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(context, R.color.blue_button_disabled);

        this.values = values;
        binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(context);
        binderHelper.setOpenOnlyOne(true);
    }

    public OnPoiClickListener get_listener() {
        return _listener;
    }

    public void set_listener(OnPoiClickListener _listener) {
        this._listener = _listener;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Every row is redrawn after the flag changes.
     */
    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        this.notifyDataSetChanged();
    }

    /**
     * Uses the holder pattern: a new row inflates list_poi_item and stores its view lookups in the
     * tag, and a recycled row reads them back. Listeners are set again on every call because a
     * recycled row may have belonged to another item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_poi_item, parent, false);
            holder = new ViewHolder();
            holder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipeLayout);
            holder.btn_download = (Button) convertView.findViewById(R.id.btn_download);
            holder.btn_fav = (Button) convertView.findViewById(R.id.btn_fav);
            holder.btn_show = (Button) convertView.findViewById(R.id.btn_show);
            holder.txtDonwloadName = (TextView) convertView.findViewById(R.id.mapDownloadName);
            holder.flag_favorite = (ImageView) convertView.findViewById(R.id.flag_favorite);
            holder.flag_visible = (ImageView) convertView.findViewById(R.id.flag_visible);
            holder.flag_downloaded = (ImageView) convertView.findViewById(R.id.flag_downloaded);
            holder.routeTypeImg = (ImageView) convertView.findViewById(R.id.routeTypeImg);
            holder.extra_info = (LinearLayout) convertView.findViewById(R.id.extra_info);
            holder.back_button = (ImageButton) convertView.findViewById(R.id.back_button);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.mainItem = (RelativeLayout) convertView.findViewById(R.id.mainItem);
            holder.expand_layout = (ImageView) convertView.findViewById(R.id.expand_layout);
            holder.mapImage = (ImageView) convertView.findViewById(R.id.selected_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final copy so the anonymous listeners below can capture the holder.
        final ViewHolder fHolder = holder;
        // handle open close button state
        fHolder.expand_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fHolder.swipeLayout.isClosed()) {
                    fHolder.swipeLayout.open(true);
                } else {
                    fHolder.swipeLayout.close(true);
                }
            }
        });
        // Keeps the expand icon in step with the swipe state, whether the row was opened by a
        // swipe or by the expand button.
        fHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_close));
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });

        // The class is checked with getClass() rather than instanceof, so subclasses of DB_Poi or
        // DB_Favorite are not matched. The swipe state is keyed by a type prefix and the item id.
        Object item = values[position];
        // Clears a background left by a previous binding: setupDB_Poi sets one only when the POI
        // has no stored JSON, and setupDBFav never sets one.
        holder.mapImage.setBackground(null);
        if (item.getClass() == DB_Poi.class) {
            DB_Poi poi = ((DB_Poi) item);
            // For example, a POI and a favorite that both have id 7 get the keys "poi_7" and
            // "fav_7", so they never share swipe state.
            binderHelper.bind(holder.swipeLayout, "poi_" + poi.getId());
            setupDB_Poi(poi, holder);
        } else if (item.getClass() == DB_Favorite.class) {
            DB_Favorite df = ((DB_Favorite) item);
            binderHelper.bind(holder.swipeLayout, "fav_" + df.getId());
            setupDBFav(df, holder);
        }
        return convertView;
    }

    /**
     * The flag icons take the enabled tint when their boolean is true. The buttons are colored,
     * but not enabled or disabled, here; callers handle that. Example: downloaded=true, vis=false
     * and esFav=false while connected but logged out gives a delete button, a "show on map" button
     * in the show color, and an upload button in the disabled color.
     */
    public void updateFlags(ViewHolder rowView, ImageView flag_favorite, ImageView flag_visible, ImageView flag_downloaded, boolean fav, boolean vis, boolean downloaded, boolean esFav) {

        ImageViewCompat.setImageTintList(flag_downloaded, downloaded ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_visible, vis ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_favorite, fav ? csEnabled : csDisabled);

        // Connectivity and login are read at bind time, so a change only shows in the colors after
        // the rows are redrawn.
        boolean conn = Network.isConnected();
        boolean login = ((IGNConfiguration.getCustomer_info() != null));

        int cFavDel = R.color.route_swipe_fav_del;
        int cFavAdd = R.color.route_swipe_fav_add;
        int cDisable = R.color.route_swipe_disable;
        int cDel = R.color.route_swipe_del;
        int cDwnld = R.color.route_swipe_dnld;
        int cMapShow = R.color.route_swipe_map_show;
        int cMapHide = R.color.route_swipe_map_hide;

        // A downloaded item offers deletion, and its color does not depend on connectivity; the
        // download variant turns grey when offline.
        if (downloaded) {
            rowView.btn_download.setText(context.getString(R.string.route_swipe_del));
            rowView.btn_download.setBackgroundColor(ContextCompat.getColor(context, cDel));
            rowView.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_del), null, null);
        } else {
            rowView.btn_download.setText(context.getString(R.string.route_swipe_dnld));
            rowView.btn_download.setBackgroundColor(ContextCompat.getColor(context, conn ? cDwnld : cDisable));
            rowView.btn_download.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_dnld), null, null);
        }
        // The label offers the opposite of the current visibility. The button keeps its active
        // color only for downloaded items, so it is always grey for favorites, which pass
        // downloaded=false.
        if (vis) {
            rowView.btn_show.setText(context.getString(R.string.route_swipe_map_hide));
            rowView.btn_show.setBackgroundColor(ContextCompat.getColor(context, downloaded ? cMapHide : cDisable));
        } else {
            rowView.btn_show.setText(context.getString(R.string.route_swipe_map_show));
            rowView.btn_show.setBackgroundColor(ContextCompat.getColor(context, downloaded ? cMapShow : cDisable));
        }

        // esFav selects between favoriting an item already on the server and uploading a local
        // one. Both variants are colored only when the device is connected and logged in.
        if (esFav) {
            if (fav) {
                rowView.btn_fav.setText(context.getString(R.string.route_swipe_fav_del));
            } else {
                rowView.btn_fav.setText(context.getString(R.string.route_swipe_fav_add));
            }
            rowView.btn_fav.setBackgroundColor(ContextCompat.getColor(context, (conn && login) ? (fav ? cFavDel : cFavAdd) : cDisable));
            rowView.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_fav), null, null);
        } else {
            rowView.btn_fav.setText(context.getString(R.string.route_swipe_upld));
            rowView.btn_fav.setBackgroundColor(ContextCompat.getColor(context, (conn && login) ? (cFavAdd) : cDisable));
            rowView.btn_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_route_swipe_upld), null, null);
        }
    }

    /**
     * A local POI is treated as downloaded. Its visibility comes from state == 1, and its favorite
     * status comes from a cache lookup by server id with type "poi".
     */
    public void setupDB_Poi(final DB_Poi dbPoi, final ViewHolder holder) {

        boolean conn = Network.isConnected();
        boolean loggedIn = IGNConfiguration.getCustomer_info() != null;
        // An ignored server id of -1 marks a POI that has not been uploaded, so the favorite
        // button becomes an upload button.
        boolean esFav = dbPoi.getIgn_id() != -1;
        boolean isFav = DatabaseCache.getInstance().getFavorite(dbPoi.getIgn_id(), "poi") != null;

        final ImageView flag_favorite = holder.flag_favorite;
        final ImageView flag_visible = holder.flag_visible;
        final ImageView flag_downloaded = holder.flag_downloaded;
        ImageView routeTypeImg = holder.routeTypeImg;

        // update the flags info
        updateFlags(holder, flag_favorite, flag_visible, flag_downloaded, isFav, dbPoi.getState() == 1, true, esFav);

        TextView txtDonwloadName = holder.txtDonwloadName;
        String strDonwloadName;
        strDonwloadName = dbPoi.getName();
        PoiInfoResult pif = null;
        // The stored JSON is parsed only when it is non-empty. Without it, the row shows the
        // activity icon on a blue background; with it, the JSON title replaces the local name and
        // its image is loaded as a circle.
        if (dbPoi.getIgn_json() != null && dbPoi.getIgn_json().length() > 0) {
            pif = new Gson().fromJson(dbPoi.getIgn_json(), PoiInfoResult.class);
        }
        ImageView mapImage = holder.mapImage;
        routeTypeImg.setVisibility(View.VISIBLE);
        routeTypeImg.setImageResource(CategoryResMapPOI.PoiActivityImage(dbPoi.getActivity()));
        if (pif == null) {
            mapImage.setBackground(context.getDrawable(R.drawable.button_blue_background_normal));
            mapImage.setImageResource(CategoryResMapPOI.PoiActivityImage(dbPoi.getActivity()));
        } else {
            strDonwloadName = pif.getObjet().getTitre();
            PicassoHelper.loadInto(pif.getObjet().getUrl_image(), mapImage, new CircleTransform(15, 0));
        }

        txtDonwloadName.setText(strDonwloadName);

        holder.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onDbPoiSelected(dbPoi);
                }
            }
        });

        // Toggles visibility between 0 and 1 (1 - 0 = 1, 1 - 1 = 0) and saves it. The map then
        // reloads its tracks, and the rows are redrawn so the flag and label follow the new state.
        holder.btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbPoi.setState(1 - dbPoi.getState());
                dbPoi.Save();
                getMap().loadTracks(false, false);
                notifyDataSetChanged();
            }
        });

        // For a local POI this button always deletes, because updateFlags was given
        // downloaded=true. On success the list reloads, the tracks fragment resyncs if it exists,
        // and the map reloads; on failure nothing happens.
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPoiInfo.deletePoi(getContext(), dbPoi.getId(), new fragmentPoiInfo.PoiActionListener() {
                    @Override
                    public void OnPoiDownloaded(long id) {
                    }

                    @Override
                    public void OnActionResult(boolean result, boolean isDelete) {
                        if (result) {
                            if (_listener != null)
                                _listener.onReload();
                            if (fragmentIGNTracks.getInstance() != null) {
                                fragmentIGNTracks.getInstance().SyncRoutesAndReload();
                            }
                            getMap().loadTracks(true, false);
                        }
                    }
                });
            }
        });

        // This return must stay after the show and download setup. Offline or logged out, the
        // favorite button is disabled and its old listener is removed so a recycled row cannot
        // fire another item's action.
        if (!conn || !loggedIn) {
            holder.btn_fav.setEnabled(false);
            holder.btn_fav.setOnClickListener(null);
            return;
        } else {
            holder.btn_fav.setEnabled(true);
        }

        if (dbPoi.getIgn_id() == -1) {
            // the poi is not uploaded
            holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMap().UploadPoi(dbPoi);
                }
            });
        } else {
            // the poi is already uploaded, toggle favorite flag
            holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the local id, name, server id and WeTrek id; the list reloads whether
                    // or not the toggle succeeded.
                    fragmentPoiInfo.toggleFavorite(dbPoi.getId(), dbPoi.getName(), dbPoi.getIgn_id(), dbPoi.getWeTrekID(), context, new fragmentPoiInfo.PoiActionListener() {
                        @Override
                        public void OnPoiDownloaded(long id) {
                        }

                        @Override
                        public void OnActionResult(boolean result, boolean isDelete) {
                            if (_listener != null)
                                _listener.onReload();
                        }
                    });
                }
            });
        }
    }

    /**
     * A favorite is drawn as favorited, hidden and not downloaded, so its favorite button offers
     * removal, its download button offers download, and its show button is grey.
     */
    public void setupDBFav(final DB_Favorite dbFavorite, final ViewHolder rowView) {

        ImageView flag_favorite = rowView.flag_favorite;
        ImageView flag_visible = rowView.flag_visible;
        ImageView flag_downloaded = rowView.flag_downloaded;
        ImageView routeTypeImg = rowView.routeTypeImg;
        TextView txtDonwloadName = rowView.txtDonwloadName;

        boolean conn = Network.isConnected();
        boolean loggedIn = IGNConfiguration.getCustomer_info() != null;

        updateFlags(rowView, flag_favorite, flag_visible, flag_downloaded, true, false, false, true);

        txtDonwloadName.setText(dbFavorite.getName());
        // The category icon is hidden unless the favorite's object info supplies a category.
        routeTypeImg.setVisibility(View.INVISIBLE);
        // Cancels any image load still pending for this recycled view and clears the image, so a
        // previous row's picture cannot appear here.
        Picasso.get().cancelRequest(rowView.mapImage);
        rowView.mapImage.setImageDrawable(null);
        // Only favorites with a server id of 0 or more have object info parsed. If the stored JSON
        // is null, Gson returns null and no image is loaded.
        if (dbFavorite.getIgn_id() > -1) {
            SearchResult.object_info objInfo = new Gson().fromJson(dbFavorite.getObjInfo(), SearchResult.object_info.class);
            if (objInfo != null) {
                ImageView mapImage = rowView.mapImage;
                mapImage.setVisibility(View.VISIBLE);
                PicassoHelper.loadInto(objInfo.getUrl_image(256, 256), mapImage, new CircleTransform(15, 0));
                if (objInfo.getCategory() != null) {
                    routeTypeImg.setVisibility(View.VISIBLE);
                    routeTypeImg.setImageResource(CategoryResMapPOI.PoiActivityImageFromCategory(objInfo.getCategory()));
                }
            }
        }

        rowView.mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onFavPoiSelected(dbFavorite);
                }
            }
        });

        // The listener is attached even when the device is offline, but the button is disabled
        // just below in that case.
        rowView.btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentPoiInfo.toggleFavorite(dbFavorite.getId(), dbFavorite.getName(), dbFavorite.getIgn_id(), dbFavorite.getWeTrekID(), context, new fragmentPoiInfo.PoiActionListener() {
                    @Override
                    public void OnPoiDownloaded(long id) {
                    }

                    @Override
                    public void OnActionResult(boolean result, boolean isDelete) {
                        if (_listener != null)
                            _listener.onReload();
                    }
                });
            }
        });

        rowView.btn_fav.setEnabled(conn && loggedIn);

        // Favorites cannot be shown on the map; clearing the listener stops a recycled row from
        // toggling a POI it showed before.
        rowView.btn_show.setOnClickListener(null);

        rowView.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request runs to block repeat taps; it is re-enabled on every
                // outcome below: special status, no result, add result, or no login.
                rowView.btn_download.setEnabled(false);

                fragmentIGNPoints.GetPoiInfoFromFavorite(getContext(), dbFavorite, new fragmentIGNPoints.OnFavToPoiListener() {
                    @Override
                    public void OnPoiInfoResult(DB_Favorite favorite, PoiInfoResult pInfoResult) {
                        // For a source-1 favorite returning this status, the map is reloaded and
                        // rows redrawn without adding anything to the database.
                        if (favorite.getSource() == 1 && pInfoResult != null && pInfoResult.getStatus() == -12346) {
                            rowView.btn_download.setEnabled(true);
                            getMap().loadTracks(true, false);
                            notifyDataSetChanged();
                            return;
                        }
                        if (pInfoResult != null) {
                            // When a new POI is stored, the map reloads and the rows are redrawn
                            // so the flags reflect it; the button comes back once the add reports
                            // its result.
                            fragmentPoiInfo.AddPoiToDB(getContext(), pInfoResult, -1, 1, new fragmentPoiInfo.PoiActionListener() {
                                @Override
                                public void OnPoiDownloaded(long id) {
                                    getMap().loadTracks(true, false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void OnActionResult(boolean result, boolean isDelete) {
                                    rowView.btn_download.setEnabled(true);
                                }
                            });
                        } else {
                            rowView.btn_download.setEnabled(true);
                        }
                    }

                    @Override
                    public void NoLogin() {
                        rowView.btn_download.setEnabled(true);
                        NQToast.makeText(getContext(), getContext().getString(R.string.login_to_view_description), NQToast.LENGTH_LONG).show();
                    }
                });
            }
        });


    }

    /**
     * The cast throws a ClassCastException if the adapter was built with a context that is not a
     * MainActivity.
     */
    private fragmentMap getMap() {
        return ((MainActivity) context).getFragmentMap();
    }

    /**
     * Receives taps on the row body, for a POI or a favorite, and reload requests after a delete
     * or favorite change succeeds or finishes.
     */
    public interface OnPoiClickListener {
        void onDbPoiSelected(DB_Poi dbPoi);

        void onFavPoiSelected(DB_Favorite dbFavorite);

        void onReload();
    }

    /**
     * Stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        SwipeRevealLayout swipeLayout;
        TextView txtDonwloadName;
        Button btn_show;
        Button btn_download;
        Button btn_fav;
        ImageView flag_favorite;
        ImageView flag_visible;
        ImageView flag_downloaded;
        ImageView mapImage;
        ImageView routeTypeImg;
        RelativeLayout container;
        LinearLayout extra_info;
        ImageButton back_button;
        RelativeLayout mainItem;
        ImageView expand_layout;
    }
}
