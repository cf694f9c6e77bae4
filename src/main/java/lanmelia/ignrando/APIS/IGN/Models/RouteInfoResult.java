/*
 * Builds one route description from a locally stored track, from a JSON copy kept in a
 * DB_Track_IGN record, or from a WT_ParcourGetResponse. RouteInfoResult holds the load flags and
 * one object_info, and object_info holds the trace points, steps, POIs, activity entries and start
 * location as non-static inner classes. Because they are inner classes, new instances are created
 * through an outer instance, either implicitly or with result.new. fromDB_Track returns the stored
 * JSON copy when one exists, and otherwise fills a fresh instance through loadDB_Track and
 * load_Track. fromParcourGeometryResponse fills the fields directly, and both paths compute
 * altitude extremes and climb totals with the same threshold rule.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.weTrek.Models.Auteur;
import lanmelia.ignrando.APIS.weTrek.Models.Locomotion;
import lanmelia.ignrando.APIS.weTrek.Models.PhotoInfo;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiInfo;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.services.FusedLocationService;

/**
 * The static builders write the private fields of this class and of its inner classes directly.
 * When a stored copy exists, Gson fills those same fields from JSON by matching field names, so
 * renaming a field changes which JSON key is read.
 */
public class RouteInfoResult{

    /**
     * Stays 0 unless set. fromDB_Track sets -1 for a track with neither a positive ignid nor a
     * non-negative weTrek id, and otherwise copies the track's own type.
     */
    private int trkType=0;
    public int getTrkType() {
        return trkType;
    }
    public void setTrkType(int trkType) {
        this.trkType = trkType;
    }

    /**
     * A null value means the id was never set, and the getter reports that case as -1. Besides the
     * setter, only fromParcourGeometryResponse assigns it, and it keeps the full long value there.
     */
    private Long weTrekID;
    // Arguments are given as (altitude, latitude, longitude)
    public static RouteInfoResult.trace_pt newTrace_pt(double alt, double lat, double lon) {
            // trace_pt is an inner class, so it needs an enclosing instance. This throwaway
            // RouteInfoResult, along with the object_info its constructor allocates, serves only
            // as that enclosing instance.
            RouteInfoResult routeInfoResult=new RouteInfoResult();
            return routeInfoResult.newTracePt(alt ,  lat ,  lon);
    }
    private trace_pt newTracePt(double alt, double lat, double lon){
        // The trace_pt constructor takes (lon, lat, ele), so the order is reversed here. For
        // example, newTrace_pt(120, 45.1, 5.7) yields longitude 5.7, latitude 45.1 and altitude
        // 120.
        return new trace_pt(lon ,  lat ,  alt);
    }

    public Long getWeTrekID() {
        return weTrekID==null ? Long.valueOf(-1) : weTrekID;
    }
    public void setWeTrekID(Long d) {
        weTrekID = d;
    }

    /**
     * Each stored POI of the track becomes a poi_info with its database id and a drawable id
     * looked up from its activity. Its title is the name and the description joined on two lines.
     * The result is an empty array when the track has no POIs.
     */
    private poi_info[] getPoisForTrack(int trackID)
    {
        DB_Poi[] pois = DB_Poi.getTrackPOis(trackID);
        if(pois == null || pois.length == 0) return new poi_info[0];

        poi_info[] poi_infos=new poi_info[pois.length];
        for(int ipoi=0; ipoi< pois.length; ipoi++)
            poi_infos[ipoi]=new poi_info(pois[ipoi].getId(), CategoryResMapPOI.PoiActivityImage(Integer.valueOf(pois[ipoi].getActivity())),pois[ipoi].getName()+"\n"+pois[ipoi].getDesc());

        return poi_infos;
    }

    /**
     * success is set to true only by the two builders that fill the object, and status and time
     * are set alongside it.
     */
    private boolean success = false;
    private int status = 0;
    private double time=0.0;
    /**
     * -1 means no folder, and loadDB_Track copies the stored track's folder here.
     */
    private long folderID=-1;
    public boolean isSuccess(){ return success;}

    public int getStatus(){ return status;}

    /**
     * loadDB_Track assigns STATUS_LOAD_FROM_DB or STATUS_LOAD_FROM_DB_IGN, and
     * fromParcourGeometryResponse assigns 0.
     */
    public static final int STATUS_LOAD_FROM_DB = 1;
    public static final int STATUS_LOAD_FROM_DB_IGN = 2;
    public static final int STATUS_DB_ROUTE_1 = -12345;
    public static final int STATUS_DB_ROUTE_2 = -12346;
    public void setStatus(int s){ status=s;}
    public double getTime(){ return time;}

    /**
     * Scans the activity entries in order and returns the first non-null difficulty code. It
     * returns null when there is no object, no entry, or no entry with a code. A stored track with
     * difficulty 0 therefore yields null, because load_Track clears the code in that case.
     */
    public String getDifficultyCode() {
        if (objet != null) {
            loisir_info[] loisirs = objet.getLoisirs();
            if (loisirs != null && loisirs.length > 0) {
                for (int i = 0; i < loisirs.length; i++) {
                    if (loisirs[i].difficulte_code != null)
                        return loisirs[i].difficulte_code;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same scan as getDifficultyCode. When nothing is found it falls back to
     * "Rando_pedestre" instead of null, so callers always get a code.
     */
    public String getActivityCode() {
        if (objet != null) {
            loisir_info[] loisirs = objet.getLoisirs();
            if (loisirs != null && loisirs.length > 0) {
                for (int i = 0; i < loisirs.length; i++) {
                    if (loisirs[i].activite_code != null)
                        return loisirs[i].activite_code;
                }
            }
        }
        return "Rando_pedestre";
    }

    private void loadDB_Track(DB_Track track, Context context) {
        // Only an ignid above 0 is reported as STATUS_LOAD_FROM_DB_IGN, as fromDB_Track only
        // looks up IGN copies for ignid above 0.
        status = track.getIgnid() > 0 ? STATUS_LOAD_FROM_DB_IGN : STATUS_LOAD_FROM_DB;
        time = 0.0;
        success = true;
        // Replaces the empty object_info made by the constructor. load_Track fills the new
        // instance and returns it.
        objet = new object_info().load_Track(track, context);
        folderID = track.getFolderID();
    }

    /**
     * A stored JSON copy takes precedence, and in that case the returned result is exactly what
     * was serialized. The track's status, trkType and folder are not reapplied to it.
     */
    public static RouteInfoResult fromDB_Track(DB_Track track, Context context) {
        DB_Track_IGN ignTrack = null;
        // The IGN id is looked up first with selector 0. The weTrek id, with selector 1, is used
        // only when that first lookup finds nothing.
        if (track.getIgnid() > 0)
            ignTrack = DB_Track_IGN.getTrackByID(track.getIgnid(), 0);
        if (track.getWeTrekID() > 0L && ignTrack == null)
            ignTrack = DB_Track_IGN.getTrackByID(track.getWeTrekID(), 1);
        if (ignTrack != null) {
            // Stored routes keep their full description as JSON
            Gson gson = new Gson();
            Type type = new TypeToken<RouteInfoResult>() {}.getType();
            return gson.fromJson(ignTrack.getInfo(), type);
        }
        RouteInfoResult result = new RouteInfoResult();
        // The weTrek id must be below zero and the ignid at most zero. For example, weTrekID -1
        // with ignid 0 gives -1, while weTrekID 0 with ignid 0 keeps the track's own type, because
        // 0 is not below 0.
        if (track.getWeTrekID() < 0L && track.getIgnid() <= 0)
            result.trkType = -1;
        else
            result.trkType = track.getTrkType();
        result.loadDB_Track(track, context);
        return result;
    }

    /**
     * One point of the drawn route. Its fields are package-private and are read directly by
     * getTracePoints and getTracePointsGeneralized. angleDif starts at 0 and changes only through
     * its setter.
     */
    public class trace_pt
    {
        double longitude;
        double latitude;
        double altitude;
        double angleDif=0.0;
        public trace_pt(double lon, double lat, double ele)
        {
            longitude=lon;
            latitude=lat;
            altitude=ele;
        }
        public double getLongitude() { return longitude; }
        public double getLatitude() { return latitude; }
        public double getAltitude() { return altitude; }
        public void setAltitude(double a){ altitude=a;}

        public double getAngleDif() { return angleDif; }
        public void setAngleDif(double a){ angleDif=a;}
    }
    /**
     * A POI attached to the route. order drives the sort in getPoisForTrack(list), and url_imageID
     * is a drawable id for stored POIs and 0 for response POIs. derniere_modification and
     * localisation are never assigned in this class, so they come only from deserialized JSON.
     */
    public class poi_info{
        private int id;
        private String derniere_modification;
        public String getDerniere_modification(){return derniere_modification;}
        public int getId() {return id;}

        private int url_imageID;
        private String url_image;
        public String getUrl_image() {return url_image;}

        public void setUrl_image(String s) { url_image=s;}

        public int getUrl_imageID() {return url_imageID;}
        public void setUrl_imageID(int id) { url_imageID=id;}

        private String titre;
        public String getTitre(){return titre;}

        public class localisation_poi{
            private String insee_commune;
            private String libelle_commune;
            private String departement;
            private String region;
            private double longitude;
            private double latitude;

            public String getInsee_commune() {
                return insee_commune;
            }

            public String getLibelle_commune() {
                return libelle_commune;
            }

            public String getDepartement() {
                return departement;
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

        private localisation_poi localisation;
        public localisation_poi getLocalisation() {
            return localisation;
        }

        /**
         * Returns the enclosing RouteInfoResult that this POI was created through.
         */
        public RouteInfoResult getRoute() {
            return RouteInfoResult.this;
        }

        public poi_info(int Id, int ImageID, String title)
        {titre=title; url_imageID=ImageID; id=Id;}

        private PoiInfoResult poiDetails;
        public PoiInfoResult getPoiDetails() { return poiDetails; }
        public void setPoiDetails(PoiInfoResult details) { poiDetails = details; }

        private int order=0;
        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

    }
    public class complementaires_info
    {
        String titre;
        public String getTitre() {

            return titre;
        }
        String description;
        public String getDescription() {

            return description;
        }
    }
    public class commodites_acces_info
    {
        String acces_handicapes;
        public String getAcces_handicapes() {
            return acces_handicapes;
        }
        String acces_transports_commun;
        public String getAcces_transports_commun() {
            return acces_transports_commun;
        }
    }
    public class commune_info
    {
        String insee_commune;
        public String getInsee_commune() { return insee_commune; }
        String libelle_commune;
        public String getLibelle_commune() { return libelle_commune; }
    }
    /**
     * One step of the route, numbered from an "E<n>:" title prefix in getEtapesForTrack.
     * distance_depart is set to 0 by the constructor, and nothing here changes it.
     */
    public class etapes_info
    {
        private int numero;
        public int getNumero() {
            return numero;
        }
        public String getTitre() {
            return titre;
        }
        public String getDescription() {
            return description;
        }
        private String titre;
        private String description;
        private String categorie;
        public String getCategorie() {
            return categorie;
        }
        private String adresse;
        public String getAdresse() {
            return adresse;
        }
        private String[] photos=null;
        public String[] getPhotos() {
            return photos;
        }
        private String[] videos=null;
        public String[] getVideos() {
            return videos;
        }
        private double longitude;
        private double latitude;
        public double getLongitude() {
            return longitude;
        }
        public double getLatitude() {
            return latitude;
        }
        private double altitude;
        public double getAltitude() {
            return altitude;
        }
        private double distance_depart;
        public double getDistance_depart() {
            return distance_depart;
        }
        public etapes_info(int numer, String title, String descr, double lon, double lat, double alti){
            numero=numer;
            titre=title;
            description=descr;
            longitude=lon;
            latitude=lat;
            altitude=alti;


            distance_depart=0;
        }
        public RouteInfoResult getRoute() {
            return RouteInfoResult.this;
        }
        public void setPhoto(int idx, String s)
        { if(photos!=null) {if(idx>=0 && idx<photos.length) photos[idx]=s;}}

        public void setPhotos(String[] photo)
        { photos=photo;}
    }
    /**
     * One activity entry. It holds an activity code and label, a difficulty code and label, and a
     * duration as text.
     */
    public class loisir_info
    {
        private String categorie_code;
        public String getCategorie_code()
        { return categorie_code;
        }
        private String categorie_libelle;
        public String getCategorie_libelle()
        { return categorie_libelle;
        }
        private String activite_code;
        public String getActivite_code()
        { return activite_code;
        }
        private String activite_libelle;
        public String getActivite_libelle()
        { return activite_libelle;
        }
        private String duree="";
        public String getDuree()
        { return duree;
        }
        private String difficulte_code;
        public String getDifficulte_code()
        { return difficulte_code;
        }
        private String difficulte_libelle;
        public String getDifficulte_libelle()
        { return difficulte_libelle;
        }
        public loisir_info(String _activite_code, String _activite_libelle, String _difficulte_code, String _difficulte_libelle, String _duree)
        {
            difficulte_code=_difficulte_code;
            difficulte_libelle=_difficulte_libelle;
            activite_code=_activite_code;
            activite_libelle=_activite_libelle;
            duree=_duree;

        }


        /**
         * Every field comes from the Locomotion object. The labels are resolved through the
         * Context, and the duration is converted with String.valueOf.
         */
        public loisir_info(Context context, Locomotion locomotion) {
            difficulte_code=locomotion.getDifficulteCode();
            difficulte_libelle=locomotion.getDifficultyString(context);
            activite_code=locomotion.getActivityName();
            activite_libelle=locomotion.getActivityLabel(context);
            duree=String.valueOf(locomotion.getDuree());
        }
    }

    public class localisation_info
    {
        private commune_info[] communes=null;
        public commune_info[] getCommunes() {
            return communes;
        }
        private String[] departements=null;
        public String[] getDepartements() {
            return departements;
        }
        private String[] regions=null;
        public String[] getRegions() {
            return regions;
        }
        private double longitude_depart;
        public double getLongitude_depart()
        { return longitude_depart;
        }
        private double latitude_depart;
        public double getLatitude_depart()
        { return latitude_depart;
        }
        /**
         * The arguments are in latitude, longitude order, which is the reverse of the field order
         * in this class.
         */
        public localisation_info(double latitude, double longitude)
        {longitude_depart=longitude;
            latitude_depart=latitude;
        }
    }
    /**
     * The route's full description. Only its own methods and the two builders in the outer class
     * assign its fields.
     */
    public class object_info
    {private String type="";
        public String getType()
        { return type;
        }
        private int id=-1;
        public int getId()
        { return id;
        }
        private String derniere_modification="";
        public String getDerniere_modification()
        { return derniere_modification;
        }
        private String titre="";
        public String getTitre()
        { return titre;
        }

        private String url_image="";
        public String getUrl_image()
        { return url_image;
        }
        public void setUrl_image(String url)
        { url_image=url;
        }
        private boolean payant=false;
        public boolean isPayant()
        { return payant;
        }
        private localisation_info localisation;
        public localisation_info getLocalisation()
        { return localisation;
        }
        private String description="";
        public String getDescription()
        { if(description==null)return "";
            return description;
        }
        /**
         * 0 means no color was chosen, and getDisplayColor then falls back to the map's
         * active-line color.
         */
        private int displayColor =0;
        public void setTitre(String titre) {this.titre = titre;}
        public void setDescription(String description) {this.description = description;}
        public void setDisplayColor(int c) {this.displayColor = c;}
        private double note_moyenne=0.0;
        public double getNote_moyenne() {
            return note_moyenne;
        }
        public void setNote_moyenne(double note) {
            this.note_moyenne = note;
        }
        private String thematique="";
        public String getThematique()
        { return thematique;
        }
        private String type_itineraire="";
        public String getType_itineraire()
        { return type_itineraire;
        }
        private commodites_acces_info commodites_acces=null;
        public commodites_acces_info getCommodites_acces()
        { return commodites_acces;
        }
        private double distance=0.0;
        public double getDistance()
        { return distance;
        }
        private double altitude_maximum=0.0;
        public double getAltitude_maximum()
        { return altitude_maximum;
        }
        private double altitude_minimum=0.0;
        public double getAltitude_minimum()
        { return altitude_minimum;
        }
        private double denivele_positif=0.0;
        public double getDenivele_positif()
        { return denivele_positif;
        }
        private double denivele_negatif=0.0;
        public double getDenivele_negatif()
        { return denivele_negatif;
        }
        private String[] tags_personnalises=null;
        public String[] getTags_personnalises()
        { return tags_personnalises;
        }
        private String[] photos=null;
        public String[] getPhotos()
        { return photos;
        }
        public void setPhoto(int i, String s)
        { photos[i]=s;
        }

        private String[] videos=null;
        public String[] getVideos()
        { return videos;
        }
        private String[] sons=null;
        public String[] getSons()
        { return sons;
        }
        private complementaires_info[] informations_complementaires=null;
        public complementaires_info[] getInformations_complementaires()
        { return informations_complementaires;
        }


        private etapes_info[] etapes=null;
        public etapes_info[] getEtapes()
        { return etapes;
        }


        private String trace_gpx="";
        public String getTrace_gpx()
        { return trace_gpx;
        }
        private String trace_kml="";
        public String getTrace_kml()
        { return trace_kml;
        }
        private String trace_trk="";
        public String getTrace_trk()
        { return trace_trk;
        }

        private trace_pt[] trace=null;
        public trace_pt[] getTrace()
        { return trace;
        }

        private SearchResult.auteur_info auteur=null;
        public SearchResult.auteur_info getAuteur()
        { return auteur;
        }

        private loisir_info[] loisirs=null;
        public loisir_info[] getLoisirs()
        { return loisirs;
        }
        /**
         * Creates an entry bound to this object's enclosing RouteInfoResult.
         */
        public loisir_info getLoisir(Context context, Locomotion locomotion)
        { return new loisir_info(context, locomotion);
        }

        private String[] types_sol=null;
        public String[] getTypes_sol()
        { return types_sol;
        }
        private poi_info[] poi_lies = null;
        public poi_info[] getPoi_lies()
        {return poi_lies;}

            public int getDisplayColor() {
                if (displayColor != 0) return displayColor;
                else return fragmentMap.POLYLINE_COLOR_ACTIVE_LINE;
            }


            public ArrayList<LatLng> getTracePoints(){
                    // Requires a non-null trace in which every entry is non-null. Each point is
                    // converted in LatLng's latitude, longitude order.
                    ArrayList<LatLng> pts=new ArrayList<LatLng>();
                    int npts = trace.length;
                    for (int i = 0; i < npts; i++){
                        pts.add(new LatLng(trace[i].latitude, trace[i].longitude));
                    }
                    return pts;
            }


        // Keeps only points farther than about 1000 m from the last kept one, plus the last point
        public ArrayList<LatLng> getTracePointsGeneralized(){
            // The threshold is computed once, at the first point, as the squared length of the
            // offset GetDxDy returns for 1000. Each later point is compared by its squared
            // coordinate difference from the last kept point, so no square root is taken. For
            // example, with an offset of (0.0127, 0.009) the threshold is about 0.000242, so a
            // point 0.01 away on both axes (0.0002) is skipped.
            ArrayList<LatLng> pts=new ArrayList<LatLng>();
            int npts = trace.length;
            LatLng last=null;
            double treshold=0;
            for(int i=0; i< npts; i++){
                if(last==null){
                    double [] vp=SphericalUtil.GetDxDy(1000, trace[i].longitude, trace[i].latitude);
                    last = new LatLng(trace[i].latitude, trace[i].longitude);
                    pts.add(last);
                    treshold=vp[0]*vp[0]+vp[1]*vp[1];
                }else{
                    double dlat=Math.abs(trace[i].latitude - last.getLatitude());
                    double dlon=Math.abs(trace[i].longitude - last.getLongitude());
                    double lenSquare=dlon*dlon  + dlat*dlat;
                    // The final point is always kept so the route keeps its end. A one-point trace
                    // adds that point only once, because it goes through the first branch.
                    if(lenSquare > treshold || i==(npts-1)){
                        last = new LatLng(trace[i].latitude, trace[i].longitude);
                        pts.add(last);
                    }
                }
            }
            Log.d("RouteInfoResult", "getTracePointsGeneralized: ( len="+String.valueOf(npts)+"->" + String.valueOf(pts.size())+")");
            return pts;
        }


        /**
         * Fills every field from a stored track, replacing any earlier content, and returns this
         * object. The id is negated, so track 42 becomes -42, and that negative id is also the key
         * passed to DB_Images.getImages.
         */
        public object_info load_Track(DB_Track track, Context context)
        {
            type = "parcours";
            id = - track.getId();
            derniere_modification = "";
            titre = track.getName();
            displayColor = track.getColor();
            url_image="";
            payant=false;
            // The first filtered point gives the start location. With no points, the start
            // location is (0, 0).
            List<DB_TrackPoint> points=track.getPointsFiltered();
            if(points!=null && points.size()>0)
                localisation = new localisation_info(points.get(0).getLat(), points.get(0).getLng());
            else
                localisation = new localisation_info(0, 0);

            description = track.getDesc();
            note_moyenne=0.0;
            thematique="";
            type_itineraire="";
            commodites_acces=null;
            distance=track.getDistance();
            altitude_maximum=0.0;
            altitude_minimum=0.0;
            denivele_positif=0.0;
            denivele_negatif=0.0;
            ArrayList<trace_pt> poipts=new ArrayList<trace_pt>();
            if(points!=null) {
                // The extremes start at sentinels, and a maximum still at -1000000 marks that no
                // point has been seen yet. If the list is non-null but empty, both values stay at
                // their sentinels.
                altitude_maximum=-1000000.0;
                altitude_minimum=1000000;
                double last_alti=0;
                for (DB_TrackPoint point : points) {
                    // A height change counts toward the climb totals only when it exceeds the
                    // threshold, and the reference height moves only then. With a threshold of 5,
                    // the heights 100, 103, 107, 104 add +7 (107 against 100) and nothing else.
                    // denivele_negatif accumulates negative values.
                    if(altitude_maximum>-1000000.0){
                        double dz=point.getHeight()-last_alti;
                        if(Math.abs(dz)>FusedLocationService.ALTITUDE_CHANGE_THRESHOLD){
                            if(dz>0.0) denivele_positif+=dz; else denivele_negatif+=dz;
                            last_alti=point.getHeight();
                        }
                    }else{
                        last_alti=point.getHeight();
                    }
                    if(altitude_maximum<point.getHeight())  altitude_maximum=point.getHeight();
                    if(altitude_minimum>point.getHeight())  altitude_minimum=point.getHeight();
                    // The decoded intermediate positions of the polyline are added before the
                    // point itself. All of them take this point's height, and the polyline must be
                    // non-null for length() to work.
                    String polyLine=point.getPolyline();
                    if(polyLine.length()>0){
                        List<LatLng> polyPoints= DB_Track.getPointsFromPolyline(polyLine);
                        for(LatLng ll:polyPoints)
                            poipts.add(new trace_pt(ll.getLongitude(),ll.getLatitude(),point.getHeight()));
                    }
                    poipts.add(new trace_pt(point.getLng(), point.getLat(), point.getHeight()));
                }
            }
            tags_personnalises=null;
            photos=null;
            DB_Images[] images = DB_Images.getImages(id,10);
            if (images != null && images.length>0) {
                photos=new String[images.length];
                for(int i=0; i<images.length; i++)
                    photos[i]=images[i].getUrl();
            }

            videos=null;
            sons=null;
            informations_complementaires=null;
            etapes=new etapes_info[0];
            trace_gpx="";
            trace_kml="";
            trace_trk="";
            trace=poipts.toArray(new trace_pt[0]);
            auteur=null;
            String activityName = "";
            String activityTitle = "";
            boolean found = false;
            // Stops at the first activity whose id matches the track's activity code. If nothing
            // matches, the name and title stay empty strings.
            for (Categories_Category category : CategoryResMap.Categories) {
                for (Categories_Activity activity : category.getActivities()) {
                    if (activity.getId() == track.getActivityCode()) {
                        activityName = activity.getName();
                        activityTitle = context.getString(activity.getStringId());
                        found = true;
                        break;
                    }
                }
                if (found)
                    break;
            }
            String difficultyCode = null;
            String difficultyTitle = null;
            // Difficulties 1 to 4 map to label strings. For example, 3 gives the code
            // "DESCRIPTION_DIFFICULTE_3" with the route_average label. Difficulty 0, and any value
            // the switch does not list, leaves sId at 0, so the code and title both end up null.
            difficultyCode = "DESCRIPTION_DIFFICULTE_" + track.getDifficulty();
            int sId;
            switch (track.getDifficulty()) {
                default:
                case 0:
                    sId = 0;
                    break;
                case 1:
                    sId = R.string.route_very_easy;
                    break;
                case 2:
                    sId = R.string.route_easy;
                    break;
                case 3:
                    sId = R.string.route_average;
                    break;
                case 4:
                    sId = R.string.route_difficult;
                    break;

            }
            if (sId != 0)
                difficultyTitle = context.getString(sId);
            else
                difficultyCode=null;
            // Only dur reaches the activity entry. The duration is truncated to an int and
            // formatted whole, so 5430.7 becomes "5430".
            int dur = (int) track.getDuration();
            int mins = dur / 60;
            int hrs = (mins - (mins % 60)) / 60;
            String duree = String.format(Locale.getDefault(), "%d", dur);
            loisirs = new loisir_info[1];
            loisirs[0] = new loisir_info(activityName, activityTitle, difficultyCode, difficultyTitle, duree);

            types_sol=null;
            // Any exception from the POI lookup is swallowed. poi_lies then stays null, because
            // load_Track always runs on a fresh object_info here.
            try{
                poi_lies=getPoisForTrack(track.getId());
            }catch (Exception e){}

            return this;
        }

    }
    private object_info objet;
    public object_info getObjet() { return objet; }
    public long getFolderID() { return folderID; }
    public void setFolderID(long ID) { folderID=ID; }
    /**
     * Sets defaults so a bare instance, such as the one returned for an empty response, has empty
     * strings, zero distance and an empty trace instead of null.
     */
    public RouteInfoResult()
    {
        objet=new object_info();
        objet.description="";
        objet.distance=0.0;
        objet.titre="";
        objet.trace=new trace_pt[0];
    }

    public static  RouteInfoResult fromParcourGeometryResponse
					(
					Context context, WT_ParcourGetResponse response	) {
        RouteInfoResult routeInfoResult = new RouteInfoResult();
		RouteInfoResult result = routeInfoResult;
        // A missing response or missing data returns the default instance with success still
        // false.
        if (response == null || response.getData() == null)
            return result;
        result.success = true;
        result.status = 0;
        result.time = 0.0;
		
		result.weTrekID = response.getData().getId();

        result.objet.type = "parcours";
        // The long id is narrowed to int for objet.id, so an id beyond int range wraps there,
        // while weTrekID keeps the full value.
        result.objet.id = (int) (long) response.getData().getId();
        result.objet.derniere_modification = response.getData().getDerniereModification() != null ? response.getData().getDerniereModification() : "";
        result.objet.titre = response.getData().getTitre() != null ? response.getData().getTitre() : "";
		result.objet.url_image = response.getData().getUrl_image() != null ? response.getData().getUrl_image() : "";
        result.objet.payant=false;
        result.objet.description = response.getData().getDescription();
        result.objet.note_moyenne = 0.0;
        result.objet.thematique = "";
        result.objet.type_itineraire =response.getData().getType() != null ? response.getData().getType() : "";
        result.objet.commodites_acces=null;
        result.objet.distance=response.getData().getDistance();
        result.objet.altitude_maximum=0.0;
        result.objet.altitude_minimum=0.0;
        result.objet.denivele_positif=0.0;
        result.objet.denivele_negatif=0.0;
        result.objet.tags_personnalises=null;
        // Any featured photo becomes url_image, and when several are featured the last one wins.
        // The others go into photos, so when every photo is featured the array is empty rather
        // than null.
        if(response.getData().getPhotos()!=null && !response.getData().getPhotos().isEmpty()){
            List<String> photoList=new ArrayList<String>();
			for (int i=0; i<response.getData().getPhotos().size(); i++) {
				PhotoInfo photo = response.getData().getPhotos().get(i);
				boolean featured = photo.isFeatured();
				if (featured) {
					result.objet.url_image = photo.getUrl();
				} else {
					photoList.add(photo.getUrl());
				}
			}
			result.objet.photos=photoList.toArray(new String[0]);
        }else
            result.objet.photos=null;
        result.objet.videos =null;
		
        result.objet.sons=null;
        result.objet.informations_complementaires=null;
        result.objet.trace_gpx="";
        result.objet.trace_kml="";
        result.objet.trace_trk="";
		
		result.objet.auteur=null;
		
		result.objet.types_sol=null;
        // Steps and POIs are split out of the same list by title prefix. When the list is absent
        // or empty, etapes is never assigned and stays null, while poi_lies gets an empty array.
        if(response.getData().getPois() !=null && !response.getData().getPois().isEmpty()){
			result.objet.etapes=result.getEtapesForTrack(response.getData().getPois(),context);
			result.objet.poi_lies=result.getPoisForTrack(response.getData().getPois(), context);
        }else{
			result.objet.poi_lies=new poi_info[0];
		}
        // Activity entries come from the locomotion list first. Failing that, a single entry is
        // built from the category and difficulty, each used as both code and label, and otherwise
        // the array is empty.
        if(response.getData().getLocomotions()!=null && !response.getData().getLocomotions().isEmpty()){
            int nloco=response.getData().getLocomotions().size();
            result.objet.loisirs=new loisir_info[nloco];
            for(int n=0; n<nloco; n++)
            result.objet.loisirs[n]=result.objet.getLoisir(context,response.getData().getLocomotions().get(n));
        }else if(response.getData().getDifficulte()!=null && response.getData().getCategory()!=null){
            result.objet.loisirs=new loisir_info[1];
            result.objet.loisirs[0]=result.new loisir_info(response.getData().getCategory(), response.getData().getCategory(), response.getData().getDifficulte(), response.getData().getDifficulte(), response.getData().getDuree() != null ? response.getData().getDuree() : "");
		}else{
			result.objet.loisirs=new loisir_info[0];
		}
        if(response.getData().getLocalisation()!=null){
            result.objet.localisation =result.new localisation_info(response.getData().getLocalisation().getLatitude(), response.getData().getLocalisation().getLongitude());
        }else{
            result.objet.localisation =result.new localisation_info(0.0, 0.0);
		}
		if(response.getData().getAuteur()!=null){
			Auteur  auteur=response.getData().getAuteur();
			SearchResult.auteur_info info=new SearchResult.auteur_info();
			info.setId_communaute(auteur.getAuterID());
			info.setNom(auteur.getNom());
			info.setAvatar(auteur.getAvatarUrl());
			info.setWeTrek(true);
            info.setPage("");
			result.objet.auteur=info;
		}
        // Each coordinate is read as longitude, latitude and an optional altitude, which defaults
        // to 0. An entry with fewer than two values leaves its slot null and skips the climb
        // totals. An empty array leaves the extremes at their sentinels.
        if (response.getData().getGeometry() != null && response.getData().getGeometry().getCoordinates() != null) {
            double[][] coords = response.getData().getGeometry().getCoordinates();
            trace_pt[] traceArr = new trace_pt[coords.length];
			result.objet.altitude_maximum=-1000000.0;
			result.objet.altitude_minimum=1000000;
			double last_alti=0;
            for (int i = 0; i < coords.length; i++) {
                double[] coord = coords[i];
                if (coord.length >= 2) {
                    double lon = coord[0];
                    double lat = coord[1];
                    double alt = coord.length > 2 ? coord[2] : 0.0;
					if(result.objet.altitude_maximum>-1000000.0){
						double dz=alt-last_alti;
						if(Math.abs(dz)>FusedLocationService.ALTITUDE_CHANGE_THRESHOLD){
							if(dz>0.0) result.objet.denivele_positif+=dz; else result.objet.denivele_negatif+=dz;
							last_alti=alt;
						}
					}else{
						last_alti=alt;
					}
					if(result.objet.altitude_maximum<alt)  result.objet.altitude_maximum=alt;
					if(result.objet.altitude_minimum>alt)result.objet.altitude_minimum=alt;
                    // Each call builds a separate RouteInfoResult to enclose the point, so these
                    // points are not tied to result.
                    traceArr[i] =RouteInfoResult.newTrace_pt(alt, lat, lon);
                }
            }
            result.objet.trace = traceArr;
        } else {
            result.objet.trace = new trace_pt[0];
        }
        return result;
    }
	
    // Titles "E<n>:..." are steps and skipped here; "P<n>:..." give the POI order
    private poi_info[] getPoisForTrack(List<WT_PoiInfo> list, Context context) {
        // A separator at index 1 to 4 allows a letter plus up to three characters. For example,
        // "P12:Fountain" gives order 12 and title "Fountain". "P:x" or "Pab:x" fails parsing, so
        // its order is 0 and its title "x". A title with no prefix keeps order 0 and its full
        // text. A plain title such as "Est:view" matches the step pattern and is skipped.
        if(list==null || list.isEmpty()) return new poi_info[0];
		List<poi_info> poisList=new ArrayList<poi_info>();
		for(int i=0; i<list.size(); i++){
			WT_PoiInfo point=list.get(i);
            int id = point.getId()!=null ? point.getId().intValue(): 0;
            String title=point.getTitre()!=null ? point.getTitre() : "";
            int separatorPosition=title.indexOf(':');
            int orderValue=0;
            if(title.startsWith("E") && separatorPosition>0 && separatorPosition<5){
                continue;
            }else
				if(title.startsWith("P") && separatorPosition>0 && separatorPosition<5){
					try {
						orderValue = Integer.parseInt(title, 1, separatorPosition, 10);
					} catch (NumberFormatException e) {
						orderValue = 0;
					}
					title = title.substring(separatorPosition + 1);
				}
            poi_info poi=new poi_info(id,0,title);
            poi.setOrder(orderValue);
			poisList.add(poi);
			
			String photoUrl = point.getUrl_image();
            if (photoUrl != null && !photoUrl.isEmpty()) {
				poi.setUrl_image(photoUrl);
            }
            poi.setPoiDetails(point.getPoiDetails(context));
        }
		// Collections.sort is stable, so POIs with equal orders keep the response order.
		// Unprefixed POIs, at 0, come before "P1:".
		Collections.sort(poisList, new Comparator<poi_info>() {
			public int compare(poi_info a, poi_info b) {
				return Integer.compare(a.getOrder(), b.getOrder());
			}
		});
		
        return poisList.toArray(new poi_info[0]);
    }
	
	// Titles "P<n>:..." are POIs and skipped here; "E<n>:..." give the step number
	private etapes_info[] getEtapesForTrack(List<WT_PoiInfo> list, Context context){
        // This mirrors the POI parse, so "E2:Summit" becomes step 2 titled "Summit". Unprefixed
        // entries become steps numbered 0, which means every entry without a "P" prefix appears as
        // both a step and a POI.
        if(list==null || list.isEmpty()) return new etapes_info[0];
		List<etapes_info> etapesList=new ArrayList<etapes_info>();
		
		for(int i=0; i<list.size(); i++){
			WT_PoiInfo point=list.get(i);
            int orderValue=0;
			String title=point.getTitre()==null ? "" : point.getTitre();
			
			String description="";
			description=point.getDescription()!=null ? point.getDescription() : "";
			
			int separatorPosition=title.indexOf(':');
			if(title.startsWith("P") && separatorPosition>0 && separatorPosition<5){
				continue;
			}else
				if(title.startsWith("E") && separatorPosition>0 && separatorPosition<5){
					try {
						orderValue = Integer.parseInt(title, 1, separatorPosition, 10);
					} catch (NumberFormatException e) {
						orderValue = 0;
					}
					title = title.substring(separatorPosition + 1);
				}
			// A missing location leaves all three values at 0, and a missing altitude alone
			// becomes 0.
			double lon=0.0,lat=0.0,ele=0.0;
			if(point.getLocalisation()!=null){
				lon=point.getLocalisation().getLongitude();
				lat=point.getLocalisation().getLatitude();
				ele=point.getLocalisation().getAltitude()!=null ? point.getLocalisation().getAltitude() : 0.0;
			}
			etapes_info etape=new etapes_info(orderValue,title,description,lon,lat,ele);
			// A non-empty image URL becomes the step's one-element photo array, and otherwise the
			// step has no photo array.
			String photoUrl = point.getUrl_image();
            if (photoUrl != null && !photoUrl.isEmpty()) {
				String[] photos=new String[1];
				photos[0]=photoUrl;
                etape.setPhotos(photos);
            }
            etapesList.add(etape);
		}
		
		// The sort is stable by step number, so steps sharing a number, including the unprefixed
		// ones at 0, keep their response order.
		Collections.sort(etapesList, new Comparator<etapes_info>() {
			public int compare(etapes_info a, etapes_info b) {
				return Integer.compare(a.getNumero(), b.getNumero());
			}
		});
		return etapesList.toArray(new etapes_info[0]);
	}
}
