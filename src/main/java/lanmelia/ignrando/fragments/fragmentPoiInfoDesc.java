/*
 * Displays the detail panel for either a point of interest or a route stage inside a scroll view,
 * filling category, image, location, publisher, description and altitude views from the given
 * model. DisplayRoute and DisplayEtape each store their input in lastResult or lastEtape and clear
 * the other, so at most one is remembered, and onMainViewCreated replays it once the layout
 * binding exists. Both derive startPt, which the directions button hands to an external map app
 * through a geo URI. For points with a negative id, images come from the database and can be added
 * or deleted, with each deletion undoable from a snackbar.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.PicassoHelper;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.EtapeInfoCategAdapter;
import lanmelia.ignrando.adapters.PoiInfoCategAdapter;
import lanmelia.ignrando.adapters.RouteInfoDBImagesAdapter;
import lanmelia.ignrando.adapters.RouteInfoImagesAdapter;
import lanmelia.ignrando.databinding.FragmentPoiDetailsInfoBinding;
import lanmelia.ignrando.views.CustomScrollView;

public class fragmentPoiInfoDesc extends CustomScrollView
{
    public fragmentPoiInfoDesc(Context context) {
        super(context);
    }

    public fragmentPoiInfoDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentPoiInfoDesc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View binding for the inflated layout; it is null until onMainViewCreated runs, and both
     * Display methods use it without checking, so the view must be created before they are called.
     */
    FragmentPoiDetailsInfoBinding bind;
    PoiInfoCategAdapter categAdapter = null;
    /**
     * At most one of lastResult and lastEtape is non-null, and whichever is set is shown again
     * when the view is created.
     */
    PoiInfoResult lastResult = null;
    RouteInfoResult.etapes_info lastEtape = null;
    /**
     * Shared by the directions button and the start location text; null hides both.
     */
    LatLng startPt = null;
    /**
     * Kept so that a newer deletion can dismiss the undo offer for an older one.
     */
    Snackbar m_snackbar;
    LinearLayoutManager layoutManager;


    /**
     * Only works when the hosting context is a MainActivity; any other context makes this cast
     * throw ClassCastException.
     */
    MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_poi_details_info;
    }

    @Override
    protected void onMainViewCreated(View view) {
        bind = FragmentPoiDetailsInfoBinding.bind(view);

        bind.listImages.setHasFixedSize(true);
        // Images scroll horizontally in a single row.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bind.listImages.setLayoutManager(layoutManager);
        bind.startDirections.setOnClickListener((v) -> {
           if (startPt != null) {
               routeTo(startPt);
           }
        });


        // Redisplays the last item so that a recreated view shows the same content.
        if (lastResult != null) {
            DisplayRoute(lastResult);
        }
        if (lastEtape != null) {
            DisplayEtape(lastEtape);
        }
    }

    private void routeTo(LatLng startPt) {
        // Locale.US keeps '.' as the decimal separator whatever the device language, so 45.5, 6.1
        // becomes "geo:0,0?q=45.500000,6.100000", which asks a map app to search for that point.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f", startPt.getLatitude(), startPt.getLongitude()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles geo URIs, startActivity throws ActivityNotFoundException.
        getActivity().startActivity(intent);
    }

    /**
     * Shows a point of interest; result and its getObjet() are dereferenced below without a null
     * check, so callers must pass a non-null result.
     */
    public void DisplayRoute(PoiInfoResult result)
    {
        lastEtape = null;
        lastResult = result;
        if (lastResult != null) {
            startPt = new LatLng(
                    lastResult.getObjet().getLocalisation().getLatitude(),
                    lastResult.getObjet().getLocalisation().getLongitude());
            bind.startDirections.setVisibility(VISIBLE);
        }
        else {
            startPt = null;
            bind.startDirections.setVisibility(GONE);
        }

        // Null or empty categories clear the list instead of leaving the previous item's adapter
        // in place.
        if (result.getObjet().getCategories() == null || result.getObjet().getCategories().length == 0) {
            bind.listDifficulty.setAdapter(null);
        }
        else {
            categAdapter = new PoiInfoCategAdapter(getContext(), result.getObjet().getCategories());
            bind.listDifficulty.setAdapter(categAdapter);
        }

        ArrayList<Object> imgs = null;

        // Locally created POIs (negative id) use images stored in the database
        if (result.getObjet().getId() < 0) {
            DB_Images[] images = DB_Images.getImages(result.getObjet().getId(), 11);
            imgs = new ArrayList<>();
            if (images != null) {
                imgs.addAll(Arrays.asList(images));
            }
        }

        if (imgs != null)  {
            // A deletion removes the image from storage and from the adapter at once; the position
            // argument is passed on so that undo can reinsert the image in the same place.
            RouteInfoDBImagesAdapter adapter = new RouteInfoDBImagesAdapter(getActivity(), imgs, new RouteInfoDBImagesAdapter.DBImagesAdapterListener() {
                @Override public void onDelete(RouteInfoDBImagesAdapter adapter, Object toBeDeleted, int undoOnSnackbar) {
                    DB_Images i = (DB_Images) toBeDeleted;
                    i.deleteImage();
                    adapter.delete(toBeDeleted);
                    showUndoDeleteSnack(adapter, i, undoOnSnackbar);
                }
                @Override public void onAdd(RouteInfoDBImagesAdapter adapter, Bitmap bmp) {
                    // New bitmaps are stored against this point's id; bmp is recycled afterwards
                    // whether or not storing succeeded, so it must not be used after this call.
                    DB_Images images = DB_Images.FromBitmap(getContext(), bmp, result.getObjet().getId(), 11, 0);
                    if (images != null) {
                        adapter.add(images, -1);
                    }
                    bmp.recycle();
                }
            });
            bind.listImages.setAdapter(adapter);
        } else if (result.getObjet().getPhotos() == null || result.getObjet().getPhotos().length == 0) {
            bind.listImages.setAdapter(null);
        }
        else {
            RouteInfoImagesAdapter adapter = new RouteInfoImagesAdapter(getContext(), result.getObjet().getPhotos());
            bind.listImages.setAdapter(adapter);
        }

        if (startPt != null) {
            // Uses the device locale, unlike the geo URI, so in French 45.5, 6.1 is shown as
            // "45,50000 6,10000".
            bind.startLocation.setText(String.format(Locale.getDefault(),
                    "%.5f %.5f", startPt.getLatitude(), startPt.getLongitude()));
            bind.startLocation.setVisibility(VISIBLE);
        }
        else {
            bind.startLocation.setVisibility(GONE);
        }

        // The publisher views and their click handler are only set up for items with an author;
        // without one, all four views are hidden.
        final SearchResult.auteur_info auter = result.getObjet().getAuteur();
        if (auter != null) {
            PicassoHelper.loadInto(auter.getAvatar(), bind.publisherAvatar);
            bind.publishedIn.setText(result.getObjet().getDerniere_modification());
            bind.publisherName.setText(auter.getNom());
            bind.publisherLL.setVisibility(VISIBLE);
            bind.publishedIn.setVisibility(VISIBLE);
            bind.publisherName.setVisibility(VISIBLE);
            bind.publisherAvatar.setVisibility(VISIBLE);
            bind.publisherLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the publisher downloads its community and shows it on the map; a
                    // failure is ignored.
                    DB_Commune.downloadCommune(getContext(), auter.getId_communaute(),
                            auter.isWeTrek(), new DB_Commune.OnCommuneResult() {
                                @Override
                                public void OnResult(CommunauteInfoResult result, DB_Commune commune) {
                                    getActivity().getFragmentMap().showCommune(result, commune);
                                }
                                @Override
                                public void OnFailed(String error) { }
                            });
                }
            });
        }
        else {
            bind.publisherLL.setVisibility(GONE);
            bind.publishedIn.setVisibility(GONE);
            bind.publisherName.setVisibility(GONE);
            bind.publisherAvatar.setVisibility(GONE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bind.routeDescription.setText(Html.fromHtml(result.getObjet().getDescription(), 63));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bind.routeDescription.setText(Html.fromHtml(result.getObjet().getDescription(), Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            bind.routeDescription.setText(Html.fromHtml(result.getObjet().getDescription()));
        }

        // An altitude of exactly 0 is treated as unknown and hides the row, so a point at sea
        // level shows no altitude.
        if (result.getObjet().getAltitude() != 0) {
            bind.altitudeLayout.setVisibility(VISIBLE);
            bind.altitudeVal.setText(
                    UnitsFormatter.FormatDistance(getContext(), result.getObjet().getAltitude(), true));
        }
        else {
            bind.altitudeLayout.setVisibility(GONE);
        }

        // The height of listDifficulty is recomputed 300 ms later on the main thread, which gives
        // the new adapter time to lay out its rows before they are measured.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setListViewHeightBasedOnChildren(bind.listDifficulty);
            }
        }, 300);
    }

    /**
     * Any visible snackbar is dismissed first, so only the latest deletion can be undone and
     * earlier ones stay final.
     */
    private void showUndoDeleteSnack(final RouteInfoDBImagesAdapter adapter, final DB_Images image, final int pos) {
        if (m_snackbar != null && m_snackbar.isShown()) {
            m_snackbar.dismiss();
        }
        m_snackbar = Snackbar.make(bind.mainItem, getContext().getString(R.string.image_deleted), Snackbar.LENGTH_LONG)
                .setAction(getContext().getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo saves the deleted record again with its id reset to -1 and puts it
                        // back at its former position in the adapter.
                        image.setId(-1);
                        image.Save();
                        adapter.add(image, pos);
                    }
                });
        // Replaces LENGTH_LONG with a fixed 5-second window for undo.
        m_snackbar.setDuration(5000);
        m_snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        m_snackbar.show();
    }

    /**
     * Shows a route stage in the same views; a null result is accepted and leaves no item stored,
     * with the lists, location, directions and description emptied.
     */
    public void DisplayEtape(RouteInfoResult.etapes_info result)
    {
        lastResult = null;
        lastEtape = result;
        if (lastEtape != null) {
            startPt = new LatLng(
                    lastEtape.getLatitude(),
                    lastEtape.getLongitude());
            bind.startDirections.setVisibility(VISIBLE);
        }
        else {
            startPt = null;
            bind.startDirections.setVisibility(GONE);
        }

        // A stage has a single category string, which is wrapped in a one-element array for the
        // adapter.
        if (result == null || result.getCategorie() == null || result.getCategorie().length() == 0) {
            bind.listDifficulty.setAdapter(null);
        }
        else {
            EtapeInfoCategAdapter adapter = new EtapeInfoCategAdapter(getContext(),
                    new String[]{result.getCategorie()});
            bind.listDifficulty.setAdapter(adapter);
        }

        // Stage photos always use the read-only remote adapter; the database is not consulted
        // here.
        if (result == null || result.getPhotos() == null || result.getPhotos().length == 0) {
            bind.listImages.setAdapter(null);
        }
        else {
            RouteInfoImagesAdapter adapter = new RouteInfoImagesAdapter(getContext(), result.getPhotos());
            bind.listImages.setAdapter(adapter);
        }

        if (startPt != null) {
            bind.startLocation.setText(String.format(Locale.getDefault(), "%.5f %.5f", startPt.getLatitude(), startPt.getLongitude()));
            bind.startLocation.setVisibility(VISIBLE);
        }
        else {
            bind.startLocation.setVisibility(GONE);
        }

        // The publisher block is always hidden for stages.
        bind.publisherLL.setVisibility(GONE);
        bind.publishedIn.setVisibility(GONE);
        bind.publisherName.setVisibility(GONE);
        bind.publisherAvatar.setVisibility(GONE);


        if (result == null) {
            bind.routeDescription.setText("");
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bind.routeDescription.setText(Html.fromHtml(result.getDescription(), 63));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bind.routeDescription.setText(Html.fromHtml(result.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            bind.routeDescription.setText(Html.fromHtml(result.getDescription()));
        }

        // Same delayed re-measurement as in DisplayRoute.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setListViewHeightBasedOnChildren(bind.listDifficulty);
            }
        }, 300);
    }
}
