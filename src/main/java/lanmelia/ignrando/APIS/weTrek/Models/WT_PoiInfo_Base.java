/*
 * Gson model of a POI whose id type T is set by the generic type given when parsing. Besides plain
 * getters, getTitle derives a display title from titre. Both a category list and a single numeric
 * category are mapped; each is null when its key is missing.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * weTrek POI as the API returns it. T is the type of its id.
 */
public class WT_PoiInfo_Base<T> {
    @SerializedName("id")
    private T id;
    @SerializedName("id_ign")
    private Long id_ign;
    @SerializedName("titre")
    private String titre;
    @SerializedName("description")
    private String description;
    @SerializedName("localisation")
    private Localisation localisation;
    @SerializedName("auteur")
    private Auteur auteur;
    @SerializedName("url_image")
    private String url_image;
    @SerializedName("categories")
    private List<WT_Category> categories;
    @SerializedName("category")
    private Integer category;
    @SerializedName("photos")
    private List<PhotoInfo> photos;
    @SerializedName("derniere_modification")
    private String derniereModification;
    @SerializedName("duree")
    private String duree;
    @SerializedName("difficulte")
    private String difficulte;
    @SerializedName("isFav")
    private boolean isFav;

    public T getId() {
        return id;
    }

    public Long getId_ign() {
        return id_ign;
    }

    public String getTitre() {
        return titre;
    }

    /**
     * The title without the order prefix given to the POIs of a route ("P2:Lac" or "E3:Col"
     * gives "Lac" or "Col").
     */
    public String getTitle() {
        if (titre == null)
            return null;
        int separatorPosition = titre.indexOf(':');
        // Only the first colon counts, and only at index 1 to 4 of a title starting with P or E.
        // "P12:Lac" (colon at 3) gives "Lac" and "P2:Lac:Nord" gives "Lac:Nord". "Pic:Blanc" also
        // gives "Blanc", since the characters before the colon are not checked. "Etape:Col" (colon
        // at 5) stays whole.
        if ((titre.startsWith("P") || titre.startsWith("E")) && separatorPosition > 0 && separatorPosition < 5)
            return titre.substring(separatorPosition + 1);
        return titre;
    }

    public String getDescription() {
        return description;
    }

    public Localisation getLocalisation() {
        return localisation;
    }

    public Auteur getAuteur() {
        return auteur;
    }

    public String getUrl_image() {
        return url_image;
    }

    public List<WT_Category> getCategories() {
        return categories;
    }

    public Integer getCategory() {
        return category;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public String getDerniereModification() {
        return derniereModification;
    }

    public String getDuree() {
        return duree;
    }

    public String getDifficulte() {
        return difficulte;
    }

    public boolean isFav() {
        return isFav;
    }

    public static class Localisation {
        @SerializedName("latitude")
        private double latitude;
        @SerializedName("longitude")
        private double longitude;
        /**
         * Boxed, so a missing altitude is null, whereas a missing latitude or longitude reads as
         * 0.0.
         */
        @SerializedName("altitude")
        private Double altitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public Double getAltitude() {
            return altitude;
        }
    }
}
