package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.behavior.SwipeDismissBehavior;

import io.ticofab.androidgpxparser.parser.GPXParser;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.TileSet;
import org.maplibre.android.style.sources.VectorSource;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_ExternalMapFile;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.AsyncExecute;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.RawResources;
import lanmelia.ignrando.Utils.importers.KML.KmlLayer;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.mapbox.MBTilesFile;
import lanmelia.ignrando.mapbox.MBTilesWrapper;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.MapLegendDesc;
import lanmelia.ignrando.objects.MapTypeDescriptor;

/**
 * Drives the map display: picks which map types are visible, builds their legends and licence
 * label, and keeps layers for local map files in step with the database.
 */
public class fragmentMap implements OnMapReadyCallback , BasicTileProvider.TileProviderListener , FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {
    Activity activity = null;
    ActivityMainBinding bind;

    private ArrayList<MapLegendDesc> selectedMapLegendTypes = new ArrayList<>();
    private MapLibreMap mapboxMap = null;
    private fragmentMapLegend legendsFrag = null;
    private HashMap<Integer, MapTypeDescriptor> mapTypes = null;
    /**
     * Order in which map types are processed. The last selected non-overlay type in this list sets
     * the licence shown.
     */
    private ArrayList<Integer> mapTypesOrder = new ArrayList<>();

    private ImageView map_lic_image = null;
    private TextView map_lic_name = null;
    /**
     * Checked before type 14 is shown. While false, ApplyPRSFLayerRes is called first.
     */
    public boolean PRSF_SOURCE_LOADED = false;
    private DB_ExternalMapFile[] geopackages = null;

    /**
     * Runs inside the style-loaded callback, so the style is fully loaded when layers are changed.
     * Rebuilds selectedMapLegendTypes from scratch, then updates the legend view, licence, local
     * file layers and the saved selection.
     */
    public void ApplyActiveLayers(boolean UseStyle)
    {
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                int news_lic_image_id = 0;
                int news_lic_name_id = 0;

                double mapSCale = mapboxMap.getCameraPosition().zoom;

                selectedMapLegendTypes.clear();

                for (Integer mapTypeId : mapTypesOrder)
                {
                    MapTypeDescriptor mapDesc = mapTypes.get(mapTypeId);

                    // The unsupported check runs as a separate loop first, so a fallback to type 8
                    // made here is seen by the main loop below in the same pass. This assumes
                    // mapTypes has a key 8.
                    if (mapDesc.isSelected())
                        if (!BasicTileProvider.isProviderSupported(mapDesc.getMapTypeID())) {
                            mapDesc.setSelected(false);
                            mapTypes.get(8).setSelected(true);
                        }
                }

                for (Integer mapTypeId : mapTypesOrder)
                {
                    MapTypeDescriptor mapDesc = mapTypes.get(mapTypeId);
                    Layer layer = style.getLayer(MapTypeDescriptor.MapBoxLayerName(mapDesc.getMapTypeID()));

                    if (mapDesc.isSelected()) {
                        // Type 52 stays selected only with a paid subscription; otherwise it is
                        // deselected here and gets no legend, licence or visibility change in this
                        // pass.
                        if ((mapTypeId == 52) && (!IGNConfiguration.HasPaidSubscription(true)))
                            mapDesc.setSelected(false);
                        else {
                            // The id modulo 1000 gives the base type, e.g. 1008 gives 8 and 8
                            // stays 8.
                            int mapType = mapTypeId % 1000;

                            if ((mapTypeId == 6) || (mapTypeId == 7) ||
                                    (mapTypeId == 11) || (mapTypeId == 13) ||
                                    (mapTypeId == 14) || (mapTypeId == 103))
                            {
                                // Opacity is stored as a percentage and the raster layer takes
                                // 0..1, e.g. 75 becomes 0.75.
                                layer.setProperties(PropertyFactory.rasterOpacity(mapDesc.getOppacity() / 100F));

                                if (mapTypeId == 14)
                                {
                                    String mapTitle = getContext().getString(BasicTileProvider.getProviderNameID(mapTypeId));
                                    String mapSubTitle =  getContext().getString(R.string.dfci_legend);
                                    selectedMapLegendTypes.add(new MapLegendDesc(mapTypeId, mapTitle, mapSubTitle, true));
                                } else
                                {
                                    Integer legendID = BasicTileProvider.getProviderLegendID(mapSCale, mapTypeId);
                                    if (legendID != null)
                                    {
                                        MapLegendDesc desc = new MapLegendDesc(mapTypeId, BasicTileProvider.getProviderNameID(mapTypeId), legendID);
                                        selectedMapLegendTypes.add(desc);
                                    }
                                }
                            }
                            else
                            {
                                // Each selected non-overlay type overwrites the licence ids, so
                                // the last one in mapTypesOrder decides the licence shown. A value
                                // of 0 hides the image or text below.
                                news_lic_image_id = BasicTileProvider.getProviderLicenceImageID(mapTypeId);
                                news_lic_name_id = BasicTileProvider.getProviderLicenceNameID(mapTypeId);

                                Integer legendID = BasicTileProvider.getProviderLegendID(mapSCale, mapTypeId);
                                MapLegendDesc desc;
                                if (mapTypeId == 51)
                                {
                                    desc = new MapLegendDesc(mapTypeId, getContext().getString(R.string.disclaim_gsm_title112),
                                            FireBaseDB.getInstance().getGSMLegend(getContext(), "112"), true);
                                }
                                else if (mapTypeId == 52)
                                {
                                    String cellProviderName = getCellProviderName();
                                    String mapTitle = getContext().getString(R.string.map_name_gsm_cover2, cellProviderName);
                                    desc = new MapLegendDesc(mapTypeId, mapTitle,
                                            FireBaseDB.getInstance().getGSMLegend(getContext(), cellProviderName), true);
                                }
                                else if (mapTypeId == 53)
                                {
                                    desc = new MapLegendDesc(mapTypeId, getContext().getString(R.string.winter_trails),
                                            RawResources.readRawResource(getContext(), R.raw.legend_winter_routes), true);
                                }
                                else if (legendID != null)
                                {
                                    desc = new MapLegendDesc(mapTypeId, BasicTileProvider.getProviderNameID(mapTypeId), legendID);
                                }
                                else
                                    desc = null;

                                if (desc != null)
                                    selectedMapLegendTypes.add(desc);
                            }

                            // With UseStyle, only supported providers and types 51, 52 and 53 are
                            // made visible. Without it, every selected type is shown.
                            if (!UseStyle || BasicTileProvider.isProviderSupported(mapTypeId) || (mapTypeId == 51) ||
                                    (mapTypeId == 52) || (mapTypeId == 53)) {
                                if (mapTypeId == 51)
                                {
                                    Ensure112Layer();

                                    style.getLayer("gsm_cover_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }

                                if (mapTypeId == 52)
                                    EnsureProviderLayer();

                                if (mapTypeId == 53) {
                                    style.getLayer("winter_routes_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    style.getLayer("winter_routes_layer2").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }

                                layer.setProperties(PropertyFactory.visibility(Property.VISIBLE));

                                if (mapTypeId == 13) {
                                    style.getLayer("photo_prohibit_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    style.getLayer("photo_prohibit_layer_borders").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    style.getLayer("photo_prohibit_layer_labels").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }

                                if (mapTypeId == 14) {
                                    // The PRSF resource is applied only while PRSF_SOURCE_LOADED
                                    // is false, so repeat calls don't apply it again.
                                    if (!PRSF_SOURCE_LOADED)
                                        ApplyPRSFLayerRes();

                                    style.getLayer("prs_fr_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }
                            }
                        }
                    } else {
                        layer.setProperties(PropertyFactory.visibility(Property.NONE));

                        if (mapTypeId == 13) {
                            style.getLayer("photo_prohibit_layer").setProperties(PropertyFactory.visibility(Property.NONE));
                            style.getLayer("photo_prohibit_layer_borders").setProperties(PropertyFactory.visibility(Property.NONE));
                            style.getLayer("photo_prohibit_layer_labels").setProperties(PropertyFactory.visibility(Property.NONE));
                        }

                        if (mapTypeId == 14)
                            style.getLayer("prs_fr_layer").setProperties(PropertyFactory.visibility(Property.NONE));

                        if (mapTypeId == 53) {
                            style.getLayer("winter_routes_layer2").setProperties(PropertyFactory.visibility(Property.NONE));
                        }
                    }
                }

                // The apicarto layers are made visible on every call, whatever the selection.
                style.getLayer("apicarto_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                style.getLayer("apicarto_layer_borders").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                style.getLayer("apicarto_layer_labels").setProperties(PropertyFactory.visibility(Property.VISIBLE));

                if (selectedMapLegendTypes.size() == 0)
                    bind.mapLegend.setVisibility(View.GONE);
                else
                    bind.mapLegend.setVisibility(View.VISIBLE);

                if (news_lic_image_id != 0) {
                    map_lic_image.setImageDrawable(getActivity().getDrawable(news_lic_image_id));
                    map_lic_image.setVisibility(View.VISIBLE);
                }
                else
                    map_lic_image.setVisibility(View.GONE);

                if (news_lic_name_id != 0) {
                    map_lic_name.setText(getActivity().getString(news_lic_name_id));
                    map_lic_name.setVisibility(View.VISIBLE);
                }
                else
                    map_lic_name.setVisibility(View.GONE);

                checkLocalMapFiles();
                saveLastMapTypes();

                UpdateLegend();
        }
        });
    }

    /**
     * Syncs gp_/mb_ sources and layers with the visible packages. It collects the ids already on
     * the map and removes each one that is still wanted, and whatever is left is deleted. The
     * database read runs first and the style work runs afterwards in the second callback.
     */
    private void checkLocalMapFiles() {
        HashMap<String, String> existingLayers = new HashMap<>();
        ArrayList<String> existingLines = new ArrayList<>();

        // Cleared so that a failed read leaves no package list from an earlier call.
        geopackages = null;

        AsyncExecute.Execute(() -> geopackages = DB_ExternalMapFile.getVisiblePackage(),
                () -> {
                    Style style = mapboxMap.getStyle();
                    // If no style is loaded, nothing is added or removed.
                    if (style != null) {

                        for (Source source : style.getSources())
                        {
                            if (source.getId().startsWith("gp_") || source.getId().startsWith("mb_"))
                                existingLayers.put(source.getId(), source.getClass().getName());
                        }

                        for (Layer layer : style.getLayers())
                        {
                            if (layer.getId().startsWith("gp_") || layer.getId().startsWith("mb_"))
                                existingLines.add(layer.getId());
                        }

                        if (geopackages != null) {
                            for (DB_ExternalMapFile package_ : geopackages)
                            {
                                if (package_.getTableType().equals("mbtiles"))
                                {
                                    String layerID = "mb_" + package_.getId();

                                    MBTilesFile mbtiles = MBTilesWrapper.getInstance().openDatabase(getContext(), package_.getFname(), package_.getPath());
                                    if (mbtiles != null) {
                                        if (!existingLayers.containsKey(layerID)) {
                                            // 1 - Add Source to map
                                            if (mbtiles.isImageFormat()) {
                                                RasterSource.Companion c1 = RasterSource.Companion;
                                                // The four URLs differ only in port; db name and id
                                                // are the same in each.
                                                String[] tiles = new String[]{String.format("http://localhost:9000/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9001/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9002/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9003/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId())
                                                };
                                                // "2.1.0" is the TileJSON spec version of the tile
                                                // set.
                                                TileSet tileSet = new TileSet("2.1.0", tiles);
                                                RasterSource source = new RasterSource(layerID, tileSet);
                                                style.addSource(source);
                                            } else {
                                                String[] tiles = new String[]{String.format("http://localhost:9000/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9001/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9002/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9003/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId())
                                                };
                                                TileSet tileSet = new TileSet("2.1.0", tiles);
                                                VectorSource source = new VectorSource(layerID, tileSet);
                                                style.addSource(source);
                                            }
                                        } else
                                            existingLayers.remove(layerID);

                                        if (!existingLines.contains(layerID)) {
                                            if (mbtiles.isImageFormat()) {
                                                // The layer takes the same id as its source, so one
                                                // id tracks both.
                                                RasterLayer rasterLayer = new RasterLayer(layerID, layerID);
                                                style.addLayer(rasterLayer);
                                            } else {
                                                String sourceId = layerID;

                                                LineLayer customLayer = new LineLayer(layerID, sourceId);
                                                customLayer.setProperties(
                                                        PropertyFactory.lineColor(Color.parseColor("#FFFF451D")),
                                                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                                        PropertyFactory.lineWidth(5f)
                                                );
                                                style.addLayer(customLayer);

                                                // Vector tiles get a second, fill layer on the same
                                                // source, named with the "_fill" suffix.
                                                layerID += "_fill";

                                                FillLayer customFillLayer = new FillLayer(layerID, sourceId);
                                                customFillLayer.setProperties(
                                                        PropertyFactory.lineColor(Color.parseColor("#FFFF451D")),
                                                        PropertyFactory.fillColor(Color.parseColor("#7FFF451D")),
                                                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                                        PropertyFactory.lineWidth(5f)
                                                );
                                                style.addLayer(customFillLayer);
                                            }
                                        } else
                                            existingLines.remove(layerID);
                                    } else {
                                        // When the file can't be opened, its id is dropped from
                                        // the removal list, so a layer already on the map stays.
                                        if (existingLines.contains(layerID))
                                            existingLines.remove(layerID);
                                    }

                                } else if (package_.getTableType().equals("geojson")) {
                                    String layerID = "mb_" + package_.getId();
                                    URI data = MapBoxObj.readRawTextFile(activity, package_.getPath());
                                    String fname = package_.getPath();
                                    File test = new File(fname);
                                    // A missing GeoJSON file likewise leaves an existing layer in
                                    // place and adds nothing.
                                    if (test.exists()) {
                                        if (!existingLayers.containsKey(layerID)) {
                                            GeoJsonSource vectorSource = new GeoJsonSource(layerID, data);
                                            style.addSource(vectorSource);
                                        } else
                                            existingLayers.remove(layerID);

                                        if (!existingLines.contains(layerID)) {
                                            String sourceId = layerID;

                                        LineLayer customLayer = new LineLayer(layerID, sourceId);
                                        customLayer.setProperties(
                                                PropertyFactory.lineColor(Color.parseColor("#FFFF451D")),
                                                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                                PropertyFactory.lineWidth(5f)
                                        );
                                        style.addLayer(customLayer);
                                        }else
                                            existingLines.remove(layerID);
                                    }else {
                                        if (existingLines.contains(layerID))
                                            existingLines.remove(layerID);
                                    }
                                }
                            }
                        }

                        for (String id : existingLayers.values())
                            style.removeSource(id);

                        for (String id : existingLines)
                            style.removeLayer(id);
                    }
                },
                null);
    }


    /**
     * Picks the GSM layer for the current carrier name, lower-cased with the default locale.
     * Returns "" when no layers are configured.
     */
    private String getCellProviderName()
    {
        String[] GSMLayers = AppSettings.getInstance().getGSMProviderLayers(true);
        AppSettings.getInstance().getGSMProviderLayer();
        int layerNum = AppSettings.getInstance().getGSMProviderLayer(GSMLayers, Network.getCarrierName(getContext()).toLowerCase(Locale.getDefault()));

        if (GSMLayers.length == 0)
            return "";

        // The index is clamped into range, e.g. with 3 layers, -1 gives 0 and 7 gives 2.
        return GSMLayers[Math.max(0, Math.min(layerNum, GSMLayers.length - 1))];
    }

    /**
     * Does nothing without a legend fragment or with no selected legends.
     */
    private void UpdateLegend()
    {
        if ((legendsFrag != null) && (!selectedMapLegendTypes.isEmpty()))
        {
            ArrayList<MapLegendDesc> legends = new ArrayList<>();
            double mapSCale = mapboxMap.getCameraPosition().zoom;

            for (MapLegendDesc desc : selectedMapLegendTypes)
            {
                // Legends without HTML or a URL use a drawable that depends on zoom, so it is
                // looked up again for the current camera zoom.
                if ((desc.getHtml() == null) && (desc.getUrl() == null)) {
                    desc.setDrawable(BasicTileProvider.getProviderLegendID(mapSCale, desc.getMapType()));
                }

                legends.add(desc);
            }

            legendsFrag.UpdateLegend(legends);
        }
    }

    /**
     * Stores the selected types as a comma list of ids modulo 1000, e.g. "6,8,53". Order follows
     * HashMap key order, not mapTypesOrder.
     */
    void saveLastMapTypes()
    {
        StringBuilder active = new StringBuilder();

        for(Integer id : mapTypes.keySet())
        {
            MapTypeDescriptor desc = mapTypes.get(id);

            if (desc.isSelected()) {
                if (active.length() != 0)
                    active.append(",");
                active.append(desc.getMapTypeID() % 1000);
            }
        }

        AppSettings.getInstance().setActiveLayers(active.toString());
    }

    /**
     * Reads back the saved selection. Entries that are not numeric or not a key of mapTypes are
     * skipped.
     */
    void loadLastMapTypes()
    {
        String activeLayers = AppSettings.getInstance().getActiveLayers();
        boolean usePredefinedMap = (activeLayers.length() == 0);

        // An empty setting is treated as just type 8.
        if (usePredefinedMap)
            activeLayers = String.valueOf(8);

        String[] ids = activeLayers.split(",");
        boolean found = false;

        for(String id : ids)
        {
            try {
                Integer mapType = Integer.parseInt(id);
                if (mapTypes.containsKey(mapType)) {
                    MapTypeDescriptor desc = mapTypes.get(mapType);
                    desc.setSelected(true);
                    found = true;
                }
            }catch (Exception e) {}
        }

        // If no saved id matched, type 8 is selected, but only when it exists and its provider is
        // supported. Otherwise nothing is selected.
        if (!found)
        {
            if (mapTypes.containsKey(8))
            {
                if (BasicTileProvider.isProviderSupported(8)) {
                    MapTypeDescriptor desc = mapTypes.get(8);
                    desc.setSelected(true);
                }
            }
        }
    }

    /**
     * Files whose names end in "gpx" are imported right away. Other files are listed in the
     * message and parsed into KML layers, which are added on the main thread 1 second later.
     * Suffixes are case-sensitive and have no dot. Empty names are skipped.
     */
    public void ImportFiles(String[] s)
    {
        // Any exception stops the remaining files and the delayed KML step, and is only printed.
        try {
            List<KmlLayer> kmlLayers = new ArrayList<>();
            InputStream stream;

            StringBuilder imported = new StringBuilder();
            GPXParser gpxParser = null;
            int count = 0;

            for (String fname : s) {
                if (fname.length() != 0) {
                    if (fname.endsWith("gpx")) {
                        if (gpxParser == null)
                            gpxParser = new GPXParser();
                        ImportGPXFile(gpxParser, fname);
                    }
                    else {
                        // The message lists at most 5 names, then "...". For example, 7 non-gpx
                        // files give 5 lines and a sixth line "...". GPX files are not counted.
                        if (count == 0)
                            imported.append(fname);
                        else if (count < 5) {
                            imported.append("\n");
                            imported.append(fname);
                        } else if (count == 5) {
                            imported.append("\n...");
                        }

                        count++;

                        if (fname.endsWith("kmz")) {
                            ZipFile zip = new ZipFile(fname);

                            for (int ii=0; ii < zip.size();ii++) {
                                stream = zip.getInputStream(zip.entries().nextElement());
                                kmlLayers.add(new KmlLayer(stream, getContext()));
                            }
                        } else if (fname.endsWith("kml")) {
                            File tmpfile = new File(fname);
                            stream = new FileInputStream(tmpfile);
                            kmlLayers.add(new KmlLayer(stream, getContext()));
                        }
                        else if (fname.endsWith("zip")) {
                            File tmpfile = new File(fname);
                            stream = new FileInputStream(tmpfile);
                            ImportGPXZipFile(gpxParser, stream, fname);
                        }
                    }
                }
            }

            // Posted to the main looper so the KML layers are added on the UI thread, even if this
            // method is called from another thread.
            Handler handler = new Handler(Looper.getMainLooper());
            String finalKmlFname = imported.toString();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImportKmlLayers(kmlLayers, finalKmlFname);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
