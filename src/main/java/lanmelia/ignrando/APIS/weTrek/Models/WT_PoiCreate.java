/*
 * Builds weTrek point-of-interest creation payloads from three sources: a locally stored POI, an
 * IGN point linked to a route, and an IGN route stage. Each factory copies the title and
 * description, collects category codes with a fixed default when none convert, sets a GeoJSON
 * Point in longitude, latitude, altitude order, and gathers non-empty photo URLs. The first two
 * also convert the IGN modification date. WT_ParcourCreate.fromDBTrack calls the two route-based
 * factories for each linked point and stage, then sets id_utilisateur itself, while every factory
 * stamps the signed-in Firebase user id.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.auth.FirebaseAuthManager;

public class WT_PoiCreate {

    @SerializedName("id_utilisateur")
    private long idUtilisateur;
    @SerializedName("date_modification")
    private long dateModification;
    private String langue;
    private String titre;
    private String description;
    private GeometryPoint geometry;
    /**
     * None of the factories set prive, publie or langue, so they stay false, false and null unless
     * a caller sets them.
     */
    private boolean prive;
    private boolean publie;
    private List<WT_Category> categories;
    private Long id_ign;
    private String user_id;
    private String mainPhoto;
    private List<String> photos;

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    /**
     * Prefers the IGN JSON stored with the POI; if that gives no object, PoiInfoResult.fromDB_Poi
     * rebuilds one from the row, and null is returned when that fails too.
     */
    public static WT_PoiCreate fromDBPoi(DB_Poi poi) {
        if (poi == null) return null;
        Gson gson = new Gson();

        PoiInfoResult poiInfo = gson.fromJson(poi.getIgn_json(), PoiInfoResult.class);
        if (poiInfo == null || poiInfo.getObjet() == null) {
            poiInfo = PoiInfoResult.fromDB_Poi(poi);
            if (poiInfo == null || poiInfo.getObjet() == null)
                return null;
        }

        PoiInfoResult.object_info _poiInfo = poiInfo.getObjet();
        WT_PoiCreate nv_poi = new WT_PoiCreate();
        nv_poi.setDescription(_poiInfo.getDescription());
        nv_poi.setTitre(_poiInfo.getTitre());
        nv_poi.setUser_id(FirebaseAuthManager.getUserID());

        if (_poiInfo.getDerniere_modification() != null) {
            if (!_poiInfo.getDerniere_modification().isEmpty()) {
                // A date that does not match the pattern throws a RuntimeException, which also
                // stops any route conversion that called this.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = format.parse(_poiInfo.getDerniere_modification());
                    nv_poi.setDateModification(d != null ? d.getTime() / 1000 : System.currentTimeMillis());  //vouloir le date en s

                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        }



        //Categorie
        nv_poi.categories = new ArrayList<>();
        // Any IGN id of 0 or more is sent; -1 or below leaves id_ign null.
        nv_poi.setId_ign(poi.getIgn_id() > -1 ? Long.valueOf(poi.getIgn_id()) : null);

        //Add photo
        List<String> uRLs = new ArrayList<>();
        // The cover image becomes mainPhoto; only gallery URLs that are neither null nor empty go
        // into photos, and photos stays null if none remain.
        if (_poiInfo.getUrl_image() != null && !_poiInfo.getUrl_image().isEmpty())
            nv_poi.setMainPhoto(_poiInfo.getUrl_image());
        if (_poiInfo.getPhotos() != null) if(_poiInfo.getPhotos().length > 0) {
            for(String url : _poiInfo.getPhotos()){
                if(url != null && !url.isEmpty()) uRLs.add(url);
            }
        }
        if(!uRLs.isEmpty())  nv_poi.setPhotos(uRLs);


        if (_poiInfo.getCategories() != null) {
            // Each category adds its sub-category code; a category whose code throws is skipped
            // without losing the others.
            for (PoiInfoResult.Poi_Categorie cat : _poiInfo.getCategories()) {
                try {
                    nv_poi.categories.add(new WT_Category(cat.getSubCategoryIntCode()));
                } catch (Exception e) {
                }
            }
        }

        // A fixed default code makes sure at least one category is always sent.
        if (nv_poi.categories.isEmpty()) {
            nv_poi.categories.add(new WT_Category(83));  //by default 83
        }


        nv_poi.geometry = new GeometryPoint();
        nv_poi.geometry.setType("Point");
        // Longitude and latitude come from the localisation, while altitude comes from the object
        // itself.
        nv_poi.geometry.setCoordinates(new double[]{_poiInfo.getLocalisation().getLongitude(), _poiInfo.getLocalisation().getLatitude(), _poiInfo.getAltitude()});
        return nv_poi;

    }


    /**
     * Without embedded details, this looks up the local POI stored under the IGN id with source
     * "ign" and reuses fromDBPoi, returning null if none is stored; with details, it builds the
     * payload straight from them.
     */
    public static WT_PoiCreate fromRouteInfoPoiInfo(RouteInfoResult.poi_info poiInfo) {
        if (poiInfo == null) return null;
        if(poiInfo.getPoiDetails() == null){
            DB_Poi poi = DB_Poi.getPOIByID(poiInfo.getId(),"ign");
            if(poi != null) {
                return fromDBPoi(poi);
            }else
                return null;
        }else {
            PoiInfoResult.object_info _poiInfo = poiInfo.getPoiDetails().getObjet();
            WT_PoiCreate nv_poi = new WT_PoiCreate();
            // The IGN id is taken from the details object, so it is always set here, unlike
            // fromDBPoi, which checks for -1.
            nv_poi.setId_ign((long) _poiInfo.getId());
            nv_poi.setDescription(_poiInfo.getDescription());
            nv_poi.setTitre(_poiInfo.getTitre());
            nv_poi.setUser_id(FirebaseAuthManager.getUserID());

            if (_poiInfo.getDerniere_modification() != null) {
                if (!_poiInfo.getDerniere_modification().isEmpty()) {
                    // Same conversion as in fromDBPoi: the date is stored in seconds, and a parse
                    // failure throws RuntimeException.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date d = format.parse(_poiInfo.getDerniere_modification());
                        nv_poi.setDateModification(d != null ? d.getTime() / 1000 : System.currentTimeMillis());  //vouloir le date en s

                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            //Categorie
            nv_poi.categories = new ArrayList<>();

            if (_poiInfo.getCategories() != null) {
                for (PoiInfoResult.Poi_Categorie cat : _poiInfo.getCategories()) {
                    try {
                        nv_poi.categories.add(new WT_Category(cat.getSubCategoryIntCode()));
                    } catch (Exception e) {
                    }
                }
            }

            // The same fixed default as fromDBPoi applies when no category converts.
            if (nv_poi.categories.isEmpty()) {
                nv_poi.categories.add(new WT_Category(83));  //by default 83
            }


            nv_poi.geometry = new GeometryPoint();
            nv_poi.geometry.setType("Point");
            nv_poi.geometry.setCoordinates(new double[]{_poiInfo.getLocalisation().getLongitude(), _poiInfo.getLocalisation().getLatitude(), _poiInfo.getAltitude()});
            // Cover image and gallery URLs are handled as in fromDBPoi; photos stays null when no
            // usable URL remains.
            List<String> uRLs = new ArrayList<>();
            if (_poiInfo.getUrl_image() != null && !_poiInfo.getUrl_image().isEmpty())
                nv_poi.setMainPhoto(_poiInfo.getUrl_image());
            if (_poiInfo.getPhotos() != null) if (_poiInfo.getPhotos().length > 0) {
                for (String url : _poiInfo.getPhotos()) {
                    if (url != null && !url.isEmpty()) uRLs.add(url);
                }
            }
            if (!uRLs.isEmpty()) nv_poi.setPhotos(uRLs);
            return nv_poi;
        }

    }

    /**
     * Stages have no IGN id of their own, so id_ign stays null, and no modification date is
     * copied, so it stays 0.
     */
    public static WT_PoiCreate fromRouteInfoEtape(RouteInfoResult.etapes_info _poiInfo) {
        if(_poiInfo == null) return null;
        WT_PoiCreate nv_poi = new WT_PoiCreate();
        nv_poi.setDescription(_poiInfo.getDescription());
        nv_poi.setTitre(_poiInfo.getTitre());
        // Replaces the plain title set just above with a numbered one, e.g. stage 2 titled "Lac"
        // becomes "E2:Lac"; Locale.FRANCE fixes how the number is formatted.
        nv_poi.setTitre(String.format(Locale.FRANCE, "E%d:%s", _poiInfo.getNumero(), _poiInfo.getTitre()));


        //Categorie
        nv_poi.categories = new ArrayList<>();
        nv_poi.setId_ign((Long) null);
        nv_poi.setUser_id(FirebaseAuthManager.getUserID());

        // The stage category comes as a string; a null or non-numeric value is ignored and the
        // default below applies.
        try {
            int cat = Integer.parseInt(_poiInfo.getCategorie());
            nv_poi.categories.add(new WT_Category(cat));
        } catch (Exception e) {
        }

        if (nv_poi.categories.isEmpty()) {
            // Stages use a different default category code than the POI factories.
            nv_poi.categories.add(new WT_Category(18));  //by default 18
        }


        nv_poi.geometry = new GeometryPoint();
        nv_poi.geometry.setType("Point");
        nv_poi.geometry.setCoordinates(new double[]{_poiInfo.getLongitude(), _poiInfo.getLatitude(), _poiInfo.getAltitude()});

        List<String> uRLs = new ArrayList<>();
        // Stages get no main photo; every URL that is neither null nor empty goes into photos.
        if (_poiInfo.getPhotos() != null) {
            for (String url : _poiInfo.getPhotos()) {
                if (url != null && !url.isEmpty()) uRLs.add(url);
            }
        }
        if (!uRLs.isEmpty()) nv_poi.setPhotos(uRLs);
        return nv_poi;

    }


    public long getIdUtilisateur() {
        return idUtilisateur;
    }

    public void setIdUtilisateur(long idUtilisateur) {
        this.idUtilisateur = idUtilisateur;
    }

    public long getDateModification() {
        return dateModification;
    }

    public void setDateModification(long dateModification) {
        this.dateModification = dateModification;
    }

    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GeometryPoint getGeometry() {
        return geometry;
    }

    public void setGeometry(GeometryPoint geometry) {
        this.geometry = geometry;
    }

    public boolean isPrive() {
        return prive;
    }

    public void setPrive(boolean prive) {
        this.prive = prive;
    }

    public boolean isPublie() {
        return publie;
    }

    public void setPublie(boolean publie) {
        this.publie = publie;
    }

    public List<WT_Category> getCategories() {
        return categories;
    }

    public void setCategories(List<WT_Category> categories) {
        this.categories = categories;
    }

    public Long getId_ign() {
        return id_ign;
    }

    public void setId_ign(Long id_ign) {
        this.id_ign = id_ign;
    }

    /**
     * String overload: null or non-numeric input is swallowed and the current id_ign is kept.
     */
    public void setId_ign(String id_ign) {
        try {
            this.id_ign = Long.parseLong(id_ign);
        } catch (Exception e) {

        }
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
