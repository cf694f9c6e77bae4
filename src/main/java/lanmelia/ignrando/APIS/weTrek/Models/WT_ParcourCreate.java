/*
 * Builds the JSON body for creating a route on the weTrek service from a locally stored track, and
 * Gson serializes it with two fields renamed to snake_case keys. fromDBTrack is the one entry
 * point. It reads the track and, when the track has a positive IGN id with a cached IGN record,
 * takes the description, modification date, linked points, stages, photos and activities from that
 * record, handing each point to WT_PoiCreate. The route line comes from the IGN KML trace, else
 * from the track's filtered points, else from the IGN start location.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.RouteActionActions;

public class WT_ParcourCreate {

    /**
     * One entry per activity; fromDBTrack always leaves at least one, falling back to the track's
     * own activity, difficulty and duration.
     */
    protected List<Locomotion> locomotions;
    @SerializedName("id_utilisateur")
    private long idUtilisateur;
    private Long id_ign;
    private String user_id;
    private String titre;
    private String langue;
    private String description;
    /**
     * Travel mode sent when nothing else sets it; fromDBTrack keeps this value.
     */
    private String sens = "aller_simple";
    private Geometry geometry;
    /**
     * The defaults describe a private, unpublished route, but fromDBTrack sets both the other way,
     * so converted tracks go out public and published.
     */
    private boolean prive = true;
    private boolean publie = false;
    /**
     * Stays null when no point could be built, so Gson leaves the key out instead of sending an
     * empty list.
     */
    private List<WT_PoiCreate> pois;
    private String main_photo;
    private List<String> photos;
    @SerializedName("date_modification")
    private long dateModification = System.currentTimeMillis();


    public long getIdUtilisateur() {
        return idUtilisateur;
    }

    public void setIdUtilisateur(long idUtilisateur) {
        this.idUtilisateur = idUtilisateur;
    }

    public Long getId_ign() {
        return id_ign;
    }

    public void setId_ign(Long id_ign) {
        this.id_ign = id_ign;
    }

    /**
     * Parses a numeric string; on null or non-numeric input the exception is swallowed and the
     * previous value stays, e.g. "12a" leaves id_ign unchanged.
     */
    public void setId_ign(String id_ign) {
        try {
            this.id_ign = Long.parseLong(id_ign);
        } catch (Exception e) {

        }
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Locomotion> getLocomotions() {
        return locomotions;
    }

    public void setLocomotions(List<Locomotion> locomotions) {
        this.locomotions = locomotions;
    }

    public boolean isPrive() {
        return prive;
    }

    public void setPrive(boolean prive) {
        this.prive = prive;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getSens() {
        return sens;
    }

    public void setSens(String sens) {
        this.sens = sens;
    }

    public boolean isPublie() {
        return publie;
    }

    public void setPublie(boolean publie) {
        this.publie = publie;
    }

    public List<WT_PoiCreate> getPois() {
        return pois;
    }

    public void setPois(List<WT_PoiCreate> pois) {
        this.pois = pois;
    }

    public String getMainPhoto() {
        return main_photo;
    }

    public void setMainPhoto(String photo) {
        this.main_photo = photo;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public long getDateModification() {
        return dateModification;
    }

    public void setDateModification(long dateModification) {
        this.dateModification = dateModification;
    }

    /**
     * A null track yields a bare object holding only the field defaults; a malformed IGN
     * modification date stops the whole conversion with a RuntimeException.
     */
    public static WT_ParcourCreate fromDBTrack(DB_Track track) {
        if (track == null) return new WT_ParcourCreate();

        RouteInfoResult.loisir_info[] loisir = null;
        int track_id = track.getIgnid();
        String description = track.getDesc();

        // Uses user id 1 when no IGN customer info is available; the same id is stamped on every
        // point of interest and on the route.
        long id_user = 1;
        if (IGNConfiguration.getCustomer_info() != null)
            id_user = IGNConfiguration.getCustomer_info().getInfo().getId();



        RouteInfoResult trackIGNInfo = null;
        Gson gson = new Gson();
        WT_ParcourCreate parcourCreate = new WT_ParcourCreate();
        // Only positive IGN ids are sent; zero or less keeps id_ign null and also skips the IGN
        // lookup below, so the track is handled from local data only.
        if (track_id > 0) parcourCreate.setId_ign((long) track_id);
        else parcourCreate.setId_ign((Long) null);
        parcourCreate.setPrive(false);
        parcourCreate.setPublie(true);


        DB_Track_IGN ign_track = null;
        // The cached IGN record's info string holds the IGN route JSON that Gson decodes just
        // below.
        if (track_id > 0)
            ign_track = DB_Track_IGN.getTrackByID(track_id, true);

        if (ign_track != null) {
            trackIGNInfo = gson.fromJson(ign_track.getInfo(), RouteInfoResult.class);
            loisir = trackIGNInfo.getObjet().getLoisirs();

            if (trackIGNInfo.getObjet() != null && trackIGNInfo.getObjet().getDescription() != null)
                description = trackIGNInfo.getObjet().getDescription();


            if (trackIGNInfo.getObjet().getDerniere_modification() != null) {
                if (!trackIGNInfo.getObjet().getDerniere_modification().isEmpty()) {
                    // The date is parsed with this pattern in the device's default time zone, then
                    // divided by 1000 to store seconds since the epoch.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date d = format.parse(trackIGNInfo.getObjet().getDerniere_modification());
                        parcourCreate.setDateModification(d != null ? d.getTime() / 1000 : System.currentTimeMillis());  //vouloir le date en s

                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // Linked points and stages share one list, linked points first, each group in its IGN
            // array order.
            List<WT_PoiCreate> photosCreate = new ArrayList<>();

            //place poi on route
            RouteInfoResult.poi_info[] placepoi = trackIGNInfo.getObjet().getPoi_lies();
            if (placepoi != null && placepoi.length > 0) {
                for (int i = 0; i < placepoi.length; i++) {
                    WT_PoiCreate _photo = WT_PoiCreate.fromRouteInfoPoiInfo(placepoi[i]);
                    // Linked points are numbered from 1 by array position, e.g. the third entry
                    // titled "Source" becomes "P3:Source"; entries that fail to convert are
                    // dropped but still use up their number.
                    if (_photo != null)
                        _photo.setTitre(String.format("P%d:%s", i + 1, _photo.getTitre()));
                    if (_photo != null) {
                        _photo.setIdUtilisateur(id_user);
                        photosCreate.add(_photo);
                    }
                }
            }

            //etapes poi on route
            RouteInfoResult.etapes_info[] Etapes = trackIGNInfo.getObjet().getEtapes();
            if (Etapes != null && Etapes.length > 0) {
                for (int i = 0; i < Etapes.length; i++) {
                    // Stage titles get their number inside fromRouteInfoEtape, so no counter is
                    // kept here.
                    WT_PoiCreate _photo = WT_PoiCreate.fromRouteInfoEtape(Etapes[i]);
                    if (_photo != null) {
                        _photo.setIdUtilisateur(id_user);
                        photosCreate.add(_photo);
                    }
                }
            }
            if(photosCreate.size() > 0) {
                parcourCreate.setPois(photosCreate);
            }
            List<String>  uRLs = new ArrayList<>();
            // The IGN cover image becomes main_photo, and the gallery URLs that are neither null
            // nor empty become photos.
            if (trackIGNInfo.getObjet().getUrl_image() != null && !trackIGNInfo.getObjet().getUrl_image().isEmpty())
                parcourCreate.setMainPhoto(trackIGNInfo.getObjet().getUrl_image());
            if (trackIGNInfo.getObjet().getPhotos() != null) if(trackIGNInfo.getObjet().getPhotos().length > 0) {
                for(String url : trackIGNInfo.getObjet().getPhotos()){
                    if(url != null && !url.isEmpty()) uRLs.add(url);
                }
            }
            if(!uRLs.isEmpty())  parcourCreate.setPhotos(uRLs);
        } else {
            // Without an IGN record, local images are looked up under the negated local track id;
            // their paths are sent as photos even when the array is empty.
            DB_Images[] dbImages = DB_Images.getImages(-track.getId(), 10);
            if (dbImages != null) {
                List<String> urls = new ArrayList<>();
                for (DB_Images dbImage : dbImages) {
                    urls.add(dbImage.getImage());
                }
                parcourCreate.setPhotos(urls);
            }
        }

        // The local track name always wins as title, while the description prefers the IGN text
        // when one exists.
        parcourCreate.setTitre(track.getName());
        parcourCreate.setDescription(description);

        //Activity
        if (loisir != null && loisir.length > 0) {
            parcourCreate.locomotions = new ArrayList<>();
            for (int i = 0; i < loisir.length; i++) {
                RouteInfoResult.loisir_info loisitInfo = loisir[i];
                int duree = 0;
                try {
                    // A missing or non-numeric duration leaves duree at 0 instead of failing the
                    // conversion.
                    duree = Integer.parseInt(loisitInfo.getDuree());
                } catch (Exception e) {
                }
                // IGN activity and difficulty codes are turned into numeric ids through
                // CategoryResMap.
                int ignActivityCode = CategoryResMap.ActivityIDFromCode(loisitInfo.getActivite_code());
                int ignDifficultyCode = CategoryResMap.DifficultyID(loisitInfo.getDifficulte_code());
                Locomotion locomotion = new Locomotion(ignActivityCode, ignDifficultyCode, duree);
                parcourCreate.locomotions.add(locomotion);
            }
        }

        // Runs when there was no IGN record or the loisirs array was null or empty; the track
        // duration is narrowed to int.
        if (parcourCreate.locomotions == null || parcourCreate.locomotions.isEmpty()) {
            parcourCreate.locomotions = new ArrayList<>();
            parcourCreate.locomotions.add(new Locomotion(track.getActivityCode(),track.getDifficulty(),(int) track.getDuration()));
        }


        parcourCreate.setIdUtilisateur(id_user);


        // Each position follows GeoJSON order: longitude, latitude, then altitude.
        Geometry geometry = new Geometry();
        geometry.setType("LineString");
        List<double[]> coordinates = new ArrayList<>();

        ArrayList<LatLng> trackLatLngs = new ArrayList<>();

        boolean kml_ok = false;
        if (trackIGNInfo != null && trackIGNInfo.getObjet() != null) {
            try {
                // Downloads and parses the KML trace into trackLatLngs; a thrown exception is only
                // logged, so the code falls through to the local points.
                kml_ok = RouteActionActions.downloadAndParseKml(trackIGNInfo.getObjet().getTrace_kml(), trackLatLngs);
            }catch (Exception ex) {
                Log.w("ParcourCreate", "Failed to download KML, using track points instead", ex);
            }
        }

        // KML points are used only when parsing reports success and gives at least one point.
        if (kml_ok && !trackLatLngs.isEmpty()) {
            for (int i = 0; i < trackLatLngs.size(); i++)
                coordinates.add(new double[]{trackLatLngs.get(i).getLongitude(), trackLatLngs.get(i).getLatitude(),trackLatLngs.get(i).getAltitude()});
        } else {

            // Each filtered track point adds lng, lat and height.
            for (int i = 0; i < track.getPointsFiltered().size(); i++)
                coordinates.add(new double[]{track.getPointsFiltered().get(i).getLng(), track.getPointsFiltered().get(i).getLat(), track.getPointsFiltered().get(i).getHeight()});

        }

        // No points at all: fall back to the start location of the IGN route
        if (coordinates.isEmpty() && trackIGNInfo != null && trackIGNInfo.getObjet() != null) {
            RouteInfoResult.localisation_info lieu = trackIGNInfo.getObjet().getLocalisation();
            if (lieu != null) {
                // These positions carry no altitude; the second one is shifted by a tiny amount on
                // both axes so the LineString has two distinct positions, since GeoJSON needs at
                // least two.
                coordinates.add(new double[]{lieu.getLongitude_depart(), lieu.getLatitude_depart()});
                coordinates.add(new double[]{coordinates.get(0)[0] + 0.00000105, coordinates.get(0)[1] + 0.00000105});
            }
        }

        // If all three sources are empty, the geometry goes out with an empty coordinate array.
        geometry.setCoordinates(coordinates.toArray(new double[0][0]));
        parcourCreate.setGeometry(geometry);
        return parcourCreate;
    }

}
