/*
 * Gson model of a route, read through plain getters that return the parsed values themselves.
 * Boxed ids are null when missing, while distance and isFav fall back to 0 and false. The POI list
 * holds P only when Gson is given the full generic type when parsing, as Retrofit does from a
 * typed method. Parsed with the raw class, the entries become maps.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

/**
 * weTrek route as the API returns it. P is the type of its POIs.
 */
public class WT_ParcourInfo_Base<P> {
    @SerializedName("id")
    private Long id;
    @SerializedName("id_ign")
    private Long id_ign;
    @SerializedName("titre")
    private String titre;
    @SerializedName("description")
    private String description;
    @SerializedName("type")
    private String type;
    @SerializedName("distance")
    private double distance;
    @SerializedName("auteur")
    private Auteur auteur;
    /**
     * Reuses the POI location type, so a route's location has the same latitude, longitude and
     * nullable altitude as a POI's.
     */
    @SerializedName("localisation")
    private WT_PoiInfo_Base.Localisation localisation;
    @SerializedName("category")
    private String category;
    @SerializedName("locomotions")
    private List<Locomotion> locomotions;
    @SerializedName("difficulte")
    private String difficulte;
    /**
     * Length and duration arrive as text and stay text; no unit is converted here.
     */
    @SerializedName("longueur")
    private String longueur;
    @SerializedName("duree")
    private String duree;
    @SerializedName("derniere_modification")
    private String derniereModification;
    @SerializedName("url_image")
    private String url_image;
    @SerializedName("photos")
    private List<PhotoInfo> photos;
    @SerializedName("pois")
    private List<P> pois;
    @SerializedName("geometry")
    private Geometry geometry;
    @SerializedName("isFav")
    private boolean isFav;

    public Long getId() {
        return id;
    }

    public Long getId_ign() {
        return id_ign;
    }

    public String getTitre() {
        return titre;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public double getDistance() {
        return distance;
    }

    public Auteur getAuteur() {
        return auteur;
    }

    public WT_PoiInfo_Base.Localisation getLocalisation() {
        return localisation;
    }

    public String getCategory() {
        return category;
    }

    public List<Locomotion> getLocomotions() {
        return locomotions;
    }

    public String getDifficulte() {
        return difficulte;
    }

    public String getLongueur() {
        return longueur;
    }

    public String getDuree() {
        return duree;
    }

    public String getDerniereModification() {
        return derniereModification;
    }

    public String getUrl_image() {
        return url_image;
    }

    /**
     * Passes the stored image URL and the two sizes to SearchResult.getSizedImageUrl and returns
     * its answer unchanged.
     */
    public String getUrl_image(int sx, int sy) {
        return SearchResult.getSizedImageUrl(url_image, sx, sy);
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public List<P> getPois() {
        return pois;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public boolean isFav() {
        return isFav;
    }
}
