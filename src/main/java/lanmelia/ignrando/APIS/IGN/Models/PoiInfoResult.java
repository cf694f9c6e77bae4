/*
 * Describes one point of interest in a single shape, whether it comes from Gson parsing of stored
 * JSON, from a local DB_Poi record or from a WT_PoiInfo object. The static factories fromDB_Poi
 * and fromWT_PoiInfo create the result: the private loaders fill the outer fields, and
 * object_info's load_Poi or load_WTPoi fill the point's own details. Those inner methods also
 * write the outer weTrekID directly. Category codes are resolved against
 * CategoryResMapPOI.Categories, and getActivityCode maps the first category back to a drawable.
 * The remaining nested classes hold location, category, stage, leisure and trace-point details.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import lanmelia.ignrando.APIS.weTrek.Models.WT_Category;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiInfo;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.fragments.fragmentMap;

public class PoiInfoResult {

    private boolean success = false;
    private int status = 0;
    private double time = 0;
    private String source = "";
    /**
     * Boxed so that an absent value stays null; getWeTrekID reports that case as -1.
     */
    private Long weTrekID;
    private int parentTrackID = -1;
    private object_info objet;
    /**
     * transient, so Gson neither reads nor writes it; after JSON parsing it stays null until
     * setRoute is called.
     */
    private transient RouteInfoResult route = null;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getTime() {
        return time;
    }

    public object_info getObjet() {
        return objet;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    public Long getWeTrekID() {
        return (weTrekID == null)? -1L: weTrekID;
    }

    public void setWeTrekID(Long newID) {
        this.weTrekID = newID;
    }


    public int getParentTrackID() {
        return parentTrackID;
    }

    public void setParentTrackID(int newID) {
        this.parentTrackID = newID;
    }

    public RouteInfoResult getRoute() {
        return route;
    }

    public void setRoute(RouteInfoResult route) {
        this.route = route;
    }

    /**
     * Fills the outer fields for a record without stored JSON: success true, status and time 0,
     * and source and parent track taken from the record. It then hands the point details to
     * object_info.
     */
    private void loadDB_Poi(DB_Poi dB_poi)
    {
        success = true;
        status = 0;
        time = 0;
        source = dB_poi.getSource();
        parentTrackID = dB_poi.getTrackID();

        // Created as an inner instance of this result, so load_Poi also sets this result's
        // weTrekID.
        objet = new object_info().load_Poi(dB_poi);
    }
    /**
     * Picks the path by the stored JSON: an empty string means the result is rebuilt from the
     * record's columns, otherwise the JSON is parsed as it stands.
     */
    public static PoiInfoResult fromDB_Poi(DB_Poi dB_poi)
    {
        if (dB_poi.getIgn_json().isEmpty())
        {
            PoiInfoResult dB_poiResult = new PoiInfoResult();
            dB_poiResult.loadDB_Poi(dB_poi);
            dB_poiResult.source = dB_poi.getSource();
            dB_poiResult.parentTrackID = dB_poi.getTrackID();
            // Set after loadDB_Poi, which resets status to 0, so this is the status the caller
            // sees for a record without JSON.
            dB_poiResult.setStatus(-12346);
            return dB_poiResult;
        }
        Gson gson = new Gson();
        // Fields absent from the JSON keep their initializer values, and route stays null because
        // it is transient.
        return gson.fromJson(dB_poi.getIgn_json(), PoiInfoResult.class);
    }

    /**
     * The source string is assigned after loading, so it replaces the empty default.
     */
    public static PoiInfoResult fromWT_PoiInfo(WT_PoiInfo wt_poiInfo, Context ctx)
    {
        PoiInfoResult weTrekResult = new PoiInfoResult();
        weTrekResult.loaaWTPoi(wt_poiInfo, ctx);
        weTrekResult.source = "weTrek";
        return weTrekResult;
    }

    /**
     * Clears any route, records the WT_PoiInfo id as weTrekID and builds the point details;
     * load_WTPoi sets weTrekID to the same value again.
     */
    private void loaaWTPoi(WT_PoiInfo wt_poiInfo, Context ctx)
    {
        route = null;
        weTrekID = (long) wt_poiInfo.getId();
        objet = new object_info().load_WTPoi(wt_poiInfo, ctx);
    }

    /**
     * Details of the point itself. The initializers give empty strings, an id of -1 and null
     * arrays, so the array getters and getLocalisation can return null.
     */
    public class object_info {

        private String type = "";
        private int id = -1;
        private String derniere_modification = "";
        private String titre = "";
        private String url_image = "";
        private boolean payant = false;
        private localisation_info localisation;
        private String description = "";
        private int displayColor = 0;
        private double note_moyenne = 0;
        private String thematique = "";
        private double altitude = 0;
        private String[] photos = null;
        private String[] videos = null;
        private String[] sons = null;
        private String[] commentaires = null;
        private String[] notes = null;

        private SearchResult.auteur_info auteur = null;
        private String[] labels = null;
        private Poi_Categorie[] categories = null;

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }


        public String getDerniere_modification() {
            return derniere_modification;
        }

        public String getTitre() {
            return titre;
        }

        public String getUrl_image() {
            return url_image;
        }

        public void setUrl_image(String url_image) {
            this.url_image = url_image;
        }

        public boolean isPayant() {
            return payant;
        }

        public localisation_info getLocalisation() {
            return localisation;
        }

        /**
         * Returns an empty string instead of null, so callers never receive null from this getter.
         */
        public String getDescription() {
            return (description != null)? description: "";
        }

        public void setTitre(String titre) {
            this.titre = titre;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDisplayColor(int displayColor) {
            this.displayColor = displayColor;
        }

        public double getNote_moyenne() {
            return note_moyenne;
        }

        public String getThematique() {
            return thematique;
        }

        public double getAltitude() {
            return altitude;
        }

        public String[] getPhotos() {
            return photos;
        }

        /**
         * photos must already hold an array and index must lie within it, otherwise the array
         * access throws.
         */
        public void setPhoto(int index, String url) {
            photos[index] = url;
        }

        public String[] getVideos() {
            return videos;
        }

        public String[] getSons() {
            return sons;
        }

        public SearchResult.auteur_info getAuteur() {
            return auteur;
        }

        public String[] getCommentaires() {
            return commentaires;
        }

        public String[] getNotes() {
            return notes;
        }

        public String[] getLabels() {
            return labels;
        }

        public Poi_Categorie[] getCategories() {
            return categories;
        }

        /**
         * Only the first category counts, and with no categories the generic drawable is returned.
         * A DB_Poi load always leaves exactly one category, while a WT load may leave none.
         */
        public int getActivityCode()
        {
            if ( (categories == null) || (categories.length == 0) )
            {
                return R.drawable.psc_autres;
            }
            else
            {
                return CategoryResMapPOI.PoiActivityCode(categories[0].getSouscategorie_code());
            }
        }

        public int getDisplayColor()
        {
            // Zero means no colour was set, so the active polyline colour is used instead.
            return (displayColor != 0)? displayColor: fragmentMap.POLYLINE_COLOR_ACTIVE_LINE;
        }

        /**
         * Maps a local record onto the same fields that parsed data fills; fields with no local
         * counterpart are cleared to empty, zero or null.
         */
        public object_info load_Poi(DB_Poi poi)
        {
            type = "poi";
            // The record id is negated, so record 42 gets id -42; the same negated id is the key
            // used for its images below.
            id = -poi.getId();
            // Writes the enclosing result's field, since this is an inner class.
            weTrekID = poi.getWeTrekID();
            derniere_modification = "";
            titre = poi.getName();
            url_image = "";
            payant = false;
            localisation = new localisation_info(poi.getLat() ,poi.getLng());
            description = poi.getDesc();
            note_moyenne = 0;
            thematique = "";
            altitude = poi.getAlt();
            photos = null;
            videos = null;
            sons = null;
            auteur = null;
            String ctCode = "";
            String subC = "";
            boolean catOk = false;

            // Finds the first group containing an activity whose id equals the record's activity.
            // The inner break stops at the match and catOk stops the outer loop; with no match,
            // both codes stay empty.
            for (Categories_Category cat : CategoryResMapPOI.Categories)
            {
                for (Categories_Activity acty : cat.getActivities()) {
                    if (acty.getId() == poi.getActivity()) {
                        ctCode = cat.getCode();
                        subC = acty.getName();
                        catOk = true;
                        break;
                    }
                }
                if (catOk) {break;}
            }

            // The group code goes into categorie_code and the activity name into
            // souscategorie_code, which getActivityCode later maps; the labels stay empty.
            categories = new Poi_Categorie[] {new Poi_Categorie(ctCode, "", subC, "") };

            DB_Images[] images = DB_Images.getImages(-poi.getId(), 11);
            // photos stays null when the image lookup gives null or an empty array.
            if ( (images != null) && (images.length > 0) ) {
                photos = new String[images.length];
                for(int i=0;i<images.length;i++)
                {
                    photos[i] = images[i].getUrl();
                }
            }
            return this;
        }

        public object_info load_WTPoi(WT_PoiInfo wt_poiInfo, Context ctx)
        {
            type = "poi";
            // The id_ign value is used when present; otherwise the WT id is used.
            if (wt_poiInfo.getId_ign() != null)
            {
                id = wt_poiInfo.getId_ign().intValue();
            }
            else
            {
                id = wt_poiInfo.getId().intValue();
            }
            weTrekID = (long) wt_poiInfo.getId();
            derniere_modification = wt_poiInfo.getDerniereModification();
            titre = wt_poiInfo.getTitle();
            url_image = wt_poiInfo.getUrl_image();
            payant = false;
            localisation = new localisation_info(wt_poiInfo.getLocalisation().getLatitude() ,wt_poiInfo.getLocalisation().getLongitude());
            altitude = 0;
            // A missing altitude leaves 0 instead of unboxing null.
            if (wt_poiInfo.getLocalisation().getAltitude() != null)
            {
                altitude = wt_poiInfo.getLocalisation().getAltitude();
            }
            description = wt_poiInfo.getDescription();
            note_moyenne = 0;
            thematique = "";

            photos = null;
            videos = null;
            sons = null;
            auteur = null;
            List<Poi_Categorie> categoryList = new ArrayList<>();

            // Each pair of a known activity and a WT category with equal ids adds one entry.
            // Several WT categories therefore give several entries, ordered by the
            // CategoryResMapPOI table rather than by the WT list, and their labels come from
            // string resources through ctx.
            if ( (wt_poiInfo.getCategories() != null) && !wt_poiInfo.getCategories().isEmpty()) {
                for (Categories_Category cat : CategoryResMapPOI.Categories) {
                    for (Categories_Activity acty: cat.getActivities()) {
                        for (WT_Category wtC : wt_poiInfo.getCategories()) {
                            if (acty.getId() == wtC.getCategorie())
                            {
                                // Whatever the local names say, the argument positions match
                                // load_Poi: group code first, activity name third.
                                String subCCode = cat.getCode();
                                String subCLibelle = ctx.getString(cat.getStringId());
                                String ctCode = acty.getName();
                                String ctLibelle = ctx.getString(acty.getStringId());
                                categoryList.add(new Poi_Categorie(subCCode, subCLibelle, ctCode, ctLibelle));
                            }
                        }
                    }
                }
            }

            // With no WT categories, or none that match, this gives an empty array, and
            // getActivityCode then falls back to the generic drawable.
            categories = categoryList.toArray(new Poi_Categorie[0]);
            // Photo URLs keep the WT list order; a null list leaves photos null.
            if (wt_poiInfo.getPhotos() != null) {
                photos = new String[wt_poiInfo.getPhotos().size()];
                for(int i=0;i<photos.length;i++)
                {
                    photos[i] = wt_poiInfo.getPhotos().get(i).getUrl();
                }
            }
            // The author is copied only when present, flagged with setWeTrek(true) and given an
            // empty page.
            if (wt_poiInfo.getAuteur() != null)
            {
                auteur = new SearchResult.auteur_info();
                auteur.setId_communaute(wt_poiInfo.getAuteur().getAuterID());
                auteur.setNom(wt_poiInfo.getAuteur().getNom());
                auteur.setAvatar(wt_poiInfo.getAuteur().getAvatarUrl());
                auteur.setWeTrek(true);
                auteur.setPage("");
            }

            return this;
        }

    }

    /**
     * One category pair: the group code and label, plus the sub-category code and label that
     * getActivityCode and getSubCategoryIntCode translate.
     */
    public class Poi_Categorie
    {
        String categorie_code;
        String categorie_libelle;
        String souscategorie_code;
        String souscategorie_libelle;

        public Poi_Categorie(String categorie_code,
                             String categorie_libelle, String souscategorie_code,
                             String souscategorie_libelle) {
            super();
            this.categorie_code = categorie_code;
            this.categorie_libelle = categorie_libelle;
            this.souscategorie_code = souscategorie_code;
            this.souscategorie_libelle = souscategorie_libelle;
        }
        public String getCategorie_code() {
            return categorie_code;
        }
        public int getSubCategoryIntCode()
        {
            // A null sub-category code gives 7; any other code is looked up through
            // CategoryResMapPOI.PoiActivityCode.
            return (getSouscategorie_code() == null)? 7: CategoryResMapPOI.PoiActivityCode(getSouscategorie_code());
        }

        public void setCategorie_code(String categorie_code) {
            this.categorie_code = categorie_code;
        }
        public String getCategorie_libelle() {
            return categorie_libelle;
        }
        public void setCategorie_libelle(String categorie_libelle) {
            this.categorie_libelle = categorie_libelle;
        }
        public String getSouscategorie_code() {
            return souscategorie_code;
        }
        public void setSouscategorie_code(String souscategorie_code) {
            this.souscategorie_code = souscategorie_code;
        }
        public String getSouscategorie_libelle() {
            return souscategorie_libelle;
        }
        public void setSouscategorie_libelle(String souscategorie_libelle) {
            this.souscategorie_libelle = souscategorie_libelle;
        }
    }

    public class commodites_acces_info {
        String 	acces_handicapes;
        String 	acces_transports_commun;

        public String getAcces_handicapes() {
            return acces_handicapes;
        }
        public String getAcces_transports_commun() {
            return acces_transports_commun;
        }
    }

    public class commune_info {
        String 	insee_commune;
        String 	libelle_commune;

        public String getInsee_commune() {
            return insee_commune;
        }
        public String getLibelle_commune() {
            return libelle_commune;
        }
    }

    public class complementaires_info {
        String	description;
        String	titre;
        public String getTitre() {
            return titre;
        }
        public String getDescription() {
            return description;
        }



    }

    /**
     * One step of a route, with its position, distance from the start and media; only getters are
     * declared, and photos and videos start null.
     */
    public class etapes_info {
        private int numero;
        private String titre;
        private String description;
        private String categorie;
        private String adresse;
        private String[] photos = null;
        private String[] videos = null;
        private double longitude;
        private double latitude;
        private double altitude;
        private double 	distance_depart;
        public int getNumero() {
            return numero;
        }
        public String getTitre() {
            return titre;
        }
        public String getDescription() {
            return description;
        }
        public String getCategorie() {
            return categorie;
        }
        public String getAdresse() {
            return adresse;
        }
        public String[] getPhotos() {
            return photos;
        }
        public String[] getVideos() {
            return videos;
        }
        public double getLongitude() {
            return longitude;
        }
        public double getLatitude() {
            return latitude;
        }
        public double getAltitude() {
            return altitude;
        }
        public double getDistance_depart() {
            return distance_depart;
        }
    }

    /**
     * The constructor takes latitude first; communes, departements and region stay null when built
     * this way, as both loaders do.
     */
    public class localisation_info {
        private commune_info[] communes = null;
        private String[] departements = null;
        private String region = null;
        private double longitude;
        private double latitude;
        public localisation_info(double latitude, double longitude)
        {
            this.longitude = longitude;
            this.latitude = latitude;
        }
        public commune_info[] getCommunes() {
            return communes;
        }
        public String[] getDepartements() {
            return departements;
        }
        public String getRegion() {
            return region;
        }
        public double getLongitude() {
            return longitude;
        }
        public double getLatitude() {
            return latitude;
        }
    }

    public class loisir_info {
        private String activite_libelle;
        private String categorie_code;
        private String difficulte_code;
        private String difficulte_libelle;
        private String activite_code;
        private String categorie_libelle;
        private String duree;

        public String getCategorie_code() {
            return categorie_code;
        }
        public String getCategorie_libelle() {
            return categorie_libelle;
        }
        public String getActivite_code() {
            return activite_code;
        }
        public String getActivite_libelle() {
            return activite_libelle;
        }
        public String getDuree() {
            return duree;
        }
        public String getDifficulte_code() {
            return difficulte_code;
        }
        public String getDifficulte_libelle() {
            return difficulte_libelle;
        }

        /**
         * Arguments are stored by name; categorie_code and activite_libelle have no parameter and
         * stay null.
         */
        public loisir_info(String activite_code,	String categorie_libelle,
                           String difficulte_code, String difficulte_libelle, String duree) {
            super();
            this.difficulte_code = difficulte_code;
            this.difficulte_libelle = difficulte_libelle;
            this.activite_code = activite_code;
            this.categorie_libelle = categorie_libelle;
            this.duree = duree;
        }
    }

    public class trace_pt {
        double longitude;
        double latitude;
        double altitude;
        double angleDif;

        /**
         * Takes longitude before latitude, the reverse of localisation_info; angleDif starts at 0
         * until setAngleDif is called.
         */
        public trace_pt(double longitude, double latitude, double altitude) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.angleDif = 0;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public double getAngleDif() {
            return angleDif;
        }

        public void setAngleDif(double angle) {
            this.angleDif = angle;
        }

    }

}
