/*
 * Fills the description tab of a route's details: start and end points with buttons that open an
 * external map app, a collapsible category list, photos, an author block, an expandable HTML
 * description and a list of IGN map sheets crossed by the track. DisplayRoute is the entry point;
 * it stores the route in lastResult, fills each section from it, and starts an ApiCarto request
 * whose callback fills mapsResponse only if lastResult is still the same route. onMainViewCreated
 * must run first, because it creates bind and the layout managers that DisplayRoute uses without a
 * null check. Click listeners registered there read startPt, endPt and mapsResponse at click time,
 * so they always follow the last displayed route. Local routes with a negative id show database
 * images that can be added, or deleted with an undo Snackbar.
 */
package lanmelia.ignrando.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Controllers.ApiCarto;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.PicassoHelper;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.ApiCartsAdapter;
import lanmelia.ignrando.adapters.ApiCartsAdapterList;
import lanmelia.ignrando.adapters.RouteInfoCategAdapter;
import lanmelia.ignrando.adapters.RouteInfoDBImagesAdapter;
import lanmelia.ignrando.adapters.RouteInfoImagesAdapter;
import lanmelia.ignrando.databinding.FragmentRouteDetailsInfoBinding;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.views.CustomScrollView;

/**
 * Holds the bound layout and the state of the displayed route; the three constructors only forward
 * to CustomScrollView.
 */
public class fragmentRouteInfoDesc extends CustomScrollView {

    public fragmentRouteInfoDesc(@NonNull Context context) {
        super(context);
    }

    public fragmentRouteInfoDesc(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteInfoDesc(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Casts the view's context, so the view must be inflated with a MainActivity context or every
     * call that goes through here throws ClassCastException.
     */
    public MainActivity getActivity(){
        return ((MainActivity) getContext());
    }

    LinearLayoutManager layoutManagerImages;
    FragmentRouteDetailsInfoBinding bind;
    /**
     * Only one undo Snackbar is kept, so a new deletion dismisses the previous undo offer before
     * showing its own.
     */
    Snackbar m_snackbar;



    @Override
    protected void onMainViewCreated(@NonNull View view) {
        // Every other method uses bind; reset is the only one that tolerates it being null.
        bind = FragmentRouteDetailsInfoBinding.bind(view);

        // NOTE : Ce code permet de conserver la scroll view, même si elle est à l'intérieur d'une autre scroll view.
        ViewCompat.setNestedScrollingEnabled(bind.listImages, false);


        // Both lists scroll horizontally and are not reversed.
        layoutManagerImages = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bind.listImages.setLayoutManager(layoutManagerImages);
        layoutManagerApiCart = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bind.apicartList.setLayoutManager(layoutManagerApiCart);

        // The point is read when the button is clicked, not when the listener is set; it is null
        // only when the route has no trace points, and in that case DisplayRoute also hides the
        // button.
        bind.startDirections.setOnClickListener(vw -> {
            if(startPt != null){
                routeTo(startPt);
            }
        });
        bind.destDirections.setOnClickListener(vw -> {
           if(endPt != null){
               routeTo(endPt);
           }
        });

        // When the switch is on and sheets have arrived, the map gets the current sheets; in every
        // other case it gets null.
        bind.showapicarts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getActivity().getFragmentMap().RefreshApiCart( b && mapsResponse != null ? mapsResponse : null);
            }
        });

    }

    /**
     * The point goes in the query of a geo URI, e.g. lat 45.5, lng 6.25 gives
     * "geo:0,0?q=45.500000,6.250000"; Locale.US keeps '.' as the decimal separator in locales that
     * use a comma. If no installed app handles the intent, startActivity throws
     * ActivityNotFoundException.
     */
    private void routeTo(LatLng loc){
        Uri gmmIntentUri = Uri.parse(String.format(Locale.US,"geo:0,0?q=%f,%f",loc.getLatitude(),loc.getLongitude()));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        getActivity().startActivity(mapIntent);
    }

    /**
     * Uses the coordinate format chosen in AppSettings; if the transform throws anything, it falls
     * back to decimal degrees with five decimals, e.g. 45.123456 becomes "45.12346", and the two
     * parts are joined with a single space.
     */
    private String formatLatLng(double lat, double lng){
        String lt,lg;
        try {
            String[] e = new CoordsTransform().Transform(lat, lng, AppSettings.getInstance().getCoordsFormat());
            lt = e[0];
            lg = e[1];
        }
        catch(Exception e){
            lt = String.format(Locale.US,"%.5f", lat);
            lg = String.format(Locale.US,"%.5f", lng);
        }
        return String.format(Locale.getDefault(),"%s %s", lt, lg);
    }

    public void reset(){
        if(bind == null)
            return;
        bind.showapicarts.setChecked(false);
    }

    @Override
    protected int getResourceID(){
        return R.layout.fragment_route_details_info;
    }

    LinearLayoutManager layoutManagerApiCart;

    RouteInfoCategAdapter categAdapter = null;
    /**
     * Compared by reference: the async map-sheet callback uses it to drop responses of an older
     * route, and onAdd reads the route id from it.
     */
    RouteInfoResult lastResult = null;
    /**
     * Map sheets of the current route; stays null until a successful non-empty response arrives.
     */
    GeoGsonResponse mapsResponse = null;
    public void DisplayRoute(RouteInfoResult result){
        // Only the same instance is skipped, so redisplaying a route needs a new object. A null
        // result clears the points and hides the direction buttons, then returns and leaves the
        // other sections as they were.
        if(result==lastResult)
            return;

        lastResult = result;

        ArrayList<LatLng> pts = result != null ? result.getObjet().getTracePoints(): null;

        // First trace point is the start, last is the end; a single-point trace gives the same
        // point for both.
        if(pts != null && pts.size() > 0){
            startPt = pts.get(0);
            endPt = pts.get(pts.size() - 1);
            bind.startDirections.setVisibility(VISIBLE);
            bind.destDirections.setVisibility(VISIBLE);
        }
        else{
            startPt = endPt = null;
            bind.startDirections.setVisibility(GONE);
            bind.destDirections.setVisibility(GONE);
        }

        if(result == null)
            return;

        if (result.getObjet().getLoisirs() == null || result.getObjet().getLoisirs().length == 0) {
            bind.listDifficulty.setAdapter(null);
            bind.expandDifficulty.setVisibility(View.GONE);
        }
        else {
            categAdapter = new RouteInfoCategAdapter(getContext(), result.getObjet().getLoisirs());
            bind.listDifficulty.setAdapter(categAdapter);
            // The expand arrow is shown only with more than one category, since the collapsed list
            // already holds a single one completely.
            bind.expandDifficulty.setVisibility(result.getObjet().getLoisirs().length > 1 ? View.VISIBLE : View.GONE);
        }
        // The arrow's rotation doubles as the list state: -90 means collapsed, 90 expanded.
        bind.expandDifficulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bind.expandDifficulty.getRotation() == -90){
                    ViewUtils.setListViewHeightBasedOnChildren(bind.listDifficulty, -1);
                    bind.expandDifficulty.setRotation(90);
                }
                else {
                    ViewUtils.setListViewHeightBasedOnChildren(bind.listDifficulty, 1);
                    bind.expandDifficulty.setRotation(-90);
                }
            }
        });
        bind.expandDifficulty.setRotation(-90);

        // Stays null for server routes, which picks the server photos branch below.
        ArrayList imgList = null;

        // Les parcours locaux (id négatif) affichent les images de la base
        if(result.getObjet().getId() < 0){
            // The same 0xa value is passed when images are stored in onAdd, so images saved there
            // are the ones read back here.
            DB_Images[] imgs = DB_Images.getImages(result.getObjet().getId(), 0xa);
            imgList = new ArrayList<>();
            // A null result still yields an empty list, so the database adapter is used and images
            // can be added to a route that has none.
            if(imgs != null){
                imgList.addAll(Arrays.asList(imgs));
            }
        }

        if(imgList != null){
            RouteInfoDBImagesAdapter adapter = new RouteInfoDBImagesAdapter(getActivity(), imgList, imagesAdapterListener);
            bind.listImages.setAdapter(adapter);
        }
        else {
            if (result.getObjet().getPhotos() == null || result.getObjet().getPhotos().length == 0) {
                bind.listImages.setAdapter(null);
            } else {
                imagesAdapter = new RouteInfoImagesAdapter(getContext(), result.getObjet().getPhotos());
                bind.listImages.setAdapter(imagesAdapter);
            }
        }
        if(startPt != null){
            bind.startLocation.setText(formatLatLng(startPt.getLatitude(), startPt.getLongitude()));
            bind.startLocation.setVisibility(VISIBLE);
        }
        else{
            bind.startLocation.setVisibility(GONE);
        }

        if(endPt != null){
            bind.destLocation.setText(formatLatLng(endPt.getLatitude(), endPt.getLongitude()));
            bind.destLocation.setVisibility(VISIBLE);
        }
        else{
            bind.destLocation.setVisibility(GONE);
        }

        // The click listener captures auter, so it uses the author of the route shown when the
        // listener was set.
        SearchResult.auteur_info auter = result.getObjet().getAuteur();
        if(auter != null){
            PicassoHelper.loadInto(auter.getAvatar(), bind.publisherAvatar);

            bind.publisherLL.setVisibility(View.VISIBLE);
            bind.publishedIn.setText(result.getObjet().getDerniere_modification());
            bind.publisherName.setText(auter.getNom());
            bind.publishedIn.setVisibility(View.VISIBLE);
            bind.publisherName.setVisibility(View.VISIBLE);
            bind.publisherAvatar.setVisibility(View.VISIBLE);
            bind.publisherLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Authors without a community id get an information dialog and nothing is
                    // downloaded.
                    if(auter.getId_communaute() == null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getContext().getString(R.string.auter_not_in_commune));
                        builder.setTitle(getContext().getString(R.string.ign_tab_communes));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.show();
                        return;
                    }

                    // OnResult moves showCommune onto the UI thread with runOnUiThread, while
                    // OnFailed calls the failure handler directly with the activity and the
                    // community id.
                    DB_Commune.downloadCommune(getContext(), auter.getId_communaute(), auter.isWeTrek(), new DB_Commune.OnCommuneResult() {
                        @Override
                        public void OnResult(CommunauteInfoResult res, DB_Commune isFav) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().getFragmentMap().showCommune(res, isFav);
                                }
                            });
                        }

                        @Override
                        public void OnFailed(String statusText) {
                            DB_Commune.HandleFailedResponseOnDownloadCommune(getActivity(), statusText, auter.getId_communaute());
                        }
                    });
                }
            });

        }
        else{
            bind.publisherLL.setVisibility(View.GONE);
            bind.publishedIn.setVisibility(View.GONE);
            bind.publisherName.setVisibility(View.GONE);
            bind.publisherAvatar.setVisibility(View.GONE);

        }

        // On Android N and later the HTML is parsed in compact mode; the last branch uses the
        // single-argument fromHtml for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            bind.routeDescription.setText(Html.fromHtml(result.getObjet().getDescription(), Html.FROM_HTML_MODE_COMPACT));
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            bind.routeDescription.setText(Html.fromHtml(result.getObjet().getDescription(), Html.FROM_HTML_MODE_LEGACY));
        else
            bind.routeDescription.setText(Html.fromHtml(result.getObjet().getDescription()));

        // The description is collapsed to three lines for each new route; both the text and the
        // arrow toggle it.
        bind.routeDescription.setMaxLines(3);
        bind.expandDescription.setRotation(-90);
        bind.routeDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandDescription();
            }
        });
        bind.expandDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandDescription();
            }
        });

        // Posted on the main looper 300 ms later rather than called now; it applies the collapsed
        // height that matches the -90 rotation set above.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setListViewHeightBasedOnChildren(bind.listDifficulty, 1);
            }
        }, 300);

        // The previous route's sheets are dropped and the section hidden until the new request
        // completes.
        mapsResponse = null;

        bind.apicartList.setVisibility(View.GONE);
        bind.showapicarts.setVisibility(View.GONE);
        bind.apicartTitle.setVisibility(View.GONE);

        Log.d("APICART", "FETCH");
        // The request uses the generalized trace, not the full one used for the start and end
        // points.
        ApiCarto.getInstance().getMapSheetsAtTrack(result.getObjet().getTracePointsGeneralized(), new retrofit2.Callback<GeoGsonResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<GeoGsonResponse> call, @NonNull retrofit2.Response<GeoGsonResponse> response) {
                // A response for a route that is no longer displayed is ignored, so it can't
                // overwrite the current sheets.
                if(result != lastResult)
                    return;
                if(response.isSuccessful() && response.body() != null && response.body().getFeatures() != null && response.body().getFeatures().size() > 0){
                    // The first non-empty response creates mapsResponse and its map click
                    // listener; if sheets are already held, new features are appended and the
                    // adapter rebuilt.
                    if(mapsResponse == null) {
                        mapsResponse = response.body();
                        mapsResponse.setListener(new GeoGsonResponse.clickListener() {
                            @Override
                            public boolean onClick(LatLng pt) {

                                // Collects every sheet containing the tapped point, and idx ends
                                // on the last match: e.g. with four sheets and the point inside 1
                                // and 3, a choice dialog lists both; inside only 2, sheet 2 opens.
                                // Returning false means no sheet matched.
                                ArrayList<Feature> lst = new ArrayList<>();
                                int idx = 0;
                                for (int i = 0, m = mapsResponse.getFeatures().size(); i < m; i++) {
                                    Feature ft = mapsResponse.getFeatures().get(i);
                                    if (ft.contains(pt)) {
                                        lst.add(ft);
                                        idx = i;
                                    }
                                }

                                if (lst.size() > 1) {
                                    showDialogToChooseMapSheet(lst);
                                } else if (lst.size() == 1) {
                                    showMapSheet(idx);
                                }
                                return lst.size() > 0;
                            }
                        });
                        Log.d("APICART", "NEW-" + response.body().getFeatures().size());
                    }
                    else{
                        mapsResponse.getFeatures().addAll(response.body().getFeatures());
                        Log.d("APICART", "ADD-" + response.body().getFeatures().size());
                    }
                    // Every path, failure included, ends in showApiCartResponse, so the section is
                    // always refreshed and is hidden when mapsResponse is still null.
                    showApiCartResponse();
                }
                else{
                    showApiCartResponse();
                }

            }
            @Override
            public void onFailure(@NonNull retrofit2.Call<GeoGsonResponse> call, @NonNull Throwable t) {
                showApiCartResponse();
            }
        });
    }

    /**
     * The deleted DB_Images object is kept by the undo action; undo resets its id to -1, saves it
     * again, and reinserts it at its old position.
     */
    private void showUndoDeleteSnack(final RouteInfoDBImagesAdapter adapter, final DB_Images image, final int pos){
        if(m_snackbar != null && m_snackbar.isShown())
            m_snackbar.dismiss();

        m_snackbar = Snackbar.make(MainActivity.bind.mainItem,
                        getContext().getString(R.string.image_deleted),
                        Snackbar.LENGTH_LONG)
                .setAction(getContext().getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        image.setId(-1);
                        image.Save();
                        adapter.add(image, pos);
                    }
                });

        // Sets a 5000 ms duration in place of LENGTH_LONG.
        m_snackbar.setDuration(5000);
        m_snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        m_snackbar.show();


    }


    LatLng startPt = null, endPt = null;

    /**
     * Used only by the database image adapter of local routes.
     */
    private RouteInfoDBImagesAdapter.DBImagesAdapterListener imagesAdapterListener = new RouteInfoDBImagesAdapter.DBImagesAdapterListener() {
        @Override
        public void onDelete(RouteInfoDBImagesAdapter recyclerImagesAdapter, Object impacted, int pos) {
            // The row is deleted from the database before it leaves the adapter, so the undo must
            // save it again.
            DB_Images img = (DB_Images) impacted;
            img.deleteImage();
            recyclerImagesAdapter.delete(impacted);
            showUndoDeleteSnack(recyclerImagesAdapter, img, pos);
        }

        @Override
        public void onAdd(RouteInfoDBImagesAdapter recyclerImagesAdapter, Bitmap image) {
            // Stored under the id of the route currently displayed with the same 0xa value read in
            // DisplayRoute; a null result adds nothing.
            DB_Images img = DB_Images.FromBitmap(getContext(), image, lastResult.getObjet().getId(), 0xa, 0);
            if(img != null)
                recyclerImagesAdapter.add(img, -1);
            // The bitmap is recycled whether or not saving worked, so nothing may use it after
            // this call.
            image.recycle();
        }
    };

    RouteInfoImagesAdapter imagesAdapter = null;
    /**
     * The index points into mapsResponse's features, which line up with the ApiCartsAdapter that
     * showApiCartResponse builds from the same mapsResponse.
     */
    private void showMapSheet(int index){

        ((ApiCartsAdapter)bind.apicartList.getAdapter()).clickItem(index);

    }
    /**
     * The choice list is built from only the matching sheets, with the current route passed to the
     * adapter; the item callback only dismisses the dialog.
     */
    private void showDialogToChooseMapSheet(ArrayList<Feature> lst){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.find_your_ign_map);


        ApiCartsAdapterList lstadapter = new ApiCartsAdapterList(getContext(), GeoGsonResponse.FromFeatures(lst), lastResult);

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setAdapter(lstadapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Rotation holds the state here too; collapsing returns to three lines with an ellipsis at the
     * end.
     */
    private void toggleExpandDescription(){
        if(bind.expandDescription.getRotation() == -90) {
            bind.routeDescription.setMaxLines(Integer.MAX_VALUE);
            bind.expandDescription.setRotation(90);
        }
        else {
            bind.routeDescription.setMaxLines(3);
            bind.routeDescription.setEllipsize(TextUtils.TruncateAt.END);
            bind.expandDescription.setRotation(-90);
        }
    }

    /**
     * Posted to the UI thread because it is called from the Retrofit callbacks. In both branches
     * the switch ends unchecked, and a new adapter is built over all held sheets each time.
     */
    private void showApiCartResponse(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mapsResponse == null){
                    bind.showapicarts.setChecked(false);
                    bind.apicartList.setVisibility(View.GONE);
                    bind.showapicarts.setVisibility(View.GONE);
                    bind.apicartTitle.setVisibility(View.GONE);
                }
                else{
                    ApiCartsAdapter api = new ApiCartsAdapter(getContext(), mapsResponse, lastResult);
                    bind.apicartList.setAdapter(api);
                    bind.showapicarts.setVisibility(View.VISIBLE);
                    bind.apicartList.setVisibility(View.VISIBLE);
                    bind.apicartTitle.setVisibility(View.VISIBLE);
                    bind.showapicarts.setChecked(false);
                }
            }
                                                  });
    }
}
