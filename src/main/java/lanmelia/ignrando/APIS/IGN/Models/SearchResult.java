/*
 * Models the response of an object search: a success flag, a status, a time and an array of
 * object_info entries, each holding text fields, a localisation_info and an auteur_info.
 * FromObjectJson builds a one-entry result from the JSON of a single object. The static helpers
 * rewrite image URLs whose last two directories are integer sizes, either removing them or setting
 * new ones. The object_info filters split the ";"-separated difficulte or category fields and map
 * each piece through CategoryResMap or CategoryResMapPOI before comparing it with an index. Length
 * and isDistanceOK read longueur as a number in French format.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.Utils.MathUtil;

public class SearchResult {
    public static final int DIFFICULTY_VERY_EASY = 0;
    public static final int DIFFICULTY_EASY = 1;
    public static final int DIFFICULTY_MEDIUM = 2;
    public static final int DIFFICULTY_HARD = 3;

    public static final int ACTIVITIES_A_PIED = 0;
    public static final int ACTIVITIES_VELO = 1;
    public static final int ACTIVITIES_EAU = 2;
    public static final int ACTIVITIES_EQUESTRE = 3;
    public static final int ACTIVITIES_MOTEUR = 4;
    public static final int ACTIVITIES_AIR = 5;
	public static final int ACTIVITIES_NEIGE = 6;
    public static final int ACTIVITIES_TRAIN = 7;
    public static final int ACTIVITIES_MULTISPORT = 8;
    public static final int ACTIVITIES_POIS_COUNT = 7;
    /**
     * Equals the number of ACTIVITIES_ ids above, 0 through 8.
     */
    public static final int ACTIVITIES_COUNT = 9;

    private boolean success = false;
    private int status = 0;
    private double time = 0;
    private object_info[] objets;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public double getTime() {
        return time;
    }

    public object_info[] getObjets() {
        return objets;
    }

    /**
     * Strips the two integer size directories to reach the source image. Trace:
     * "a/media/source/r640/480/p.jpg" first loses the "r", giving "a/media/source/640/480/p.jpg";
     * i1, i0 and i_ then find the last three slashes, "640" and "480" parse as integers, and the
     * result is "a/media/source/p.jpg". Any other shape, including null or an empty string, is
     * returned as given.
     */
    public static String getFullImageUrl(String imgUrl)
    {
        // The contains test ignores case, but the replace below is case-sensitive, so only a
        // lowercase "media/source/r" loses its "r".
        if (imgUrl != null && imgUrl.length() > 0 && imgUrl.toLowerCase().contains("media/source/") == true) {
            imgUrl = imgUrl.replace("media/source/r", "media/source/");
            int i1 = imgUrl.lastIndexOf("/");
            if (i1 > -1) {
                int i0 = imgUrl.lastIndexOf("/", i1 - 1);
                if (i0 > -1) {
                    int i_ = imgUrl.lastIndexOf("/", i0 - 1);
                    if (i_ > -1) {
                        String sx = imgUrl.substring(i_ + 1, i0);
                        String sy = imgUrl.substring(i0 + 1, i1);
                        int[] ix = new int[1];
                        int[] iy = new int[1];
                        if (MathUtil.tryParseInt(sx, ix) &&
                                MathUtil.tryParseInt(sy, iy)) {
                            String url = imgUrl.substring(0, i_ + 1);
                            // When i_ is the second slash of a "//", cutting one character earlier
                            // leaves a single slash before the file name.
                            if (url.endsWith("//"))
                                url = imgUrl.substring(0, i_);
                            String filename = imgUrl.substring(i1 + 1);
                            return String.format(java.util.Locale.US, "%s%s", url, filename);
                        }
                    }
                }
            }
        }

        return imgUrl;
    }

    /**
     * Swaps the size directories for sx and sy: "a/640/480/p.jpg" with 320 and 240 becomes
     * "a/320/240/p.jpg". If either segment is not an integer, or there are fewer than three
     * slashes, the URL comes back unchanged.
     */
    public static String getSizedImageUrl(String imgUrl, int sx, int sy)
    {
        if (imgUrl != null && imgUrl.length() > 0) {
            // Replaces the two numeric size segments before the file name
            int i1 = imgUrl.lastIndexOf("/");
            if (i1 > -1) {
                int i0 = imgUrl.lastIndexOf("/", i1 - 1);
                if (i0 > -1) {
                    int i_ = imgUrl.lastIndexOf("/", i0 - 1);
                    if (i_ > -1) {
                        String ssx = imgUrl.substring(i_ + 1, i0);
                        String ssy = imgUrl.substring(i0 + 1, i1);
                        int[] ix = new int[1];
                        int[] iy = new int[1];
                        if (MathUtil.tryParseInt(ssx, ix) &&
                                MathUtil.tryParseInt(ssy, iy)) {
                            String url = imgUrl.substring(0, i_ + 1);
                            // Locale.US keeps the %d sizes in ASCII digits whatever the device
                            // locale is.
                            String format = String.format(java.util.Locale.US, "%s%d/%d/%s", url, sx, sy, imgUrl.substring(i1 + 1));
                            return format;
                        }
                    }
                }
            }
        }

        return imgUrl;
    }

    /**
     * Wraps the JSON of a single object_info in a result marked successful, with status 0 and time
     * left at 0, so callers can read it through getObjets like a search result.
     */
    public static SearchResult FromObjectJson(String strObject)
    {
        SearchResult result = new SearchResult();
        result.success = true;
        result.status = 0;

        result.objets = new object_info[1];
        Gson gson1 = new Gson();
        Type objectType1 = new TypeToken<object_info>(){}.getType();
        // Gson returns null for a null string, which leaves objets[0] null; malformed JSON makes
        // Gson throw instead.
        result.objets[0] = gson1.fromJson(strObject, objectType1);

        return result;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing SearchResult; most filter
     * methods below split its category or difficulte on ";".
     */
    public class object_info {
        private String type = "";
        private int id = -1;
        private String derniere_modification = "";
        private boolean payant = false;
        private String titre = "";
        private String url_image = "";
        private String difficulte = "";
        private String duree = "";
        private double classement = 0;
        private String category = "";
        private String longueur = "";
        private localisation_info localisation;
        private Object[] ddr;
        private auteur_info auteur;
        private boolean isWeTrek = false;

        /**
         * Cache for Length(); it stays null until Length() first runs with a non-null longueur.
         */
        Double length;

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public String getDerniere_modification() {
            return derniere_modification;
        }

        public boolean isPayant() {
            return payant;
        }

        public String getTitre() {
            return titre;
        }

        public void setUrl_image(String url_image) {
            this.url_image = url_image;
        }

        /**
         * Passes url_image through getSizedImageUrl, so the stored value comes back unchanged when
         * it lacks two integer size directories.
         */
        public String getUrl_image(int sx, int sy) {
            return getSizedImageUrl(url_image, sx, sy);
        }

        public String getDifficulte() {
            return difficulte;
        }

        public String getDuree() {
            return duree;
        }

        public double getClassement() {
            return classement;
        }

        public String getCategory() {
            return category;
        }

        public String getLongueur() {
            return longueur;
        }

        public localisation_info getLocalisation() {
            return localisation;
        }

        public Object[] getDdr() {
            return ddr;
        }

        public auteur_info getAuteur() {
            return auteur;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isWeTrek() {
            return isWeTrek;
        }

        public void setWeTrek(boolean weTrek) {
            isWeTrek = weTrek;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDerniere_modification(String derniere_modification) {
            this.derniere_modification = derniere_modification;
        }

        public void setPayant(boolean payant) {
            this.payant = payant;
        }

        public void setTitre(String titre) {
            this.titre = titre;
        }

        public void setDifficulte(String difficulte) {
            this.difficulte = difficulte;
        }

        public void setDuree(String duree) {
            this.duree = duree;
        }

        public void setClassement(double classement) {
            this.classement = classement;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setLongueur(String longueur) {
            this.longueur = longueur;
        }

        public void setLocalisation(localisation_info localisation) {
            this.localisation = localisation;
        }

        public void setDdr(Object[] ddr) {
            this.ddr = ddr;
        }

        public void setAuteur(auteur_info auteur) {
            this.auteur = auteur;
        }


        /**
         * True when any ";"-separated piece of difficulte maps to difficultyIndex; for "x;y" it
         * checks x, then y. A null difficulte never matches.
         */
        public boolean isDifficultyOK(int difficultyIndex) {
            if (getDifficulte() == null)
                return false;
            String[] difficulties = getDifficulte().split(";");
            if (difficulties.length > 0) {
                for (String difficulty : difficulties)
                    if (CategoryResMap.DifficultyIndex(difficulty) == difficultyIndex)
                        return true;
            }
            return false;
        }

        /**
         * Same scheme as isDifficultyOK, applying CategoryResMap.RouteCategoryIndex to each piece
         * of category.
         */
        public boolean isCategoryOK(int categoryIndex) {
            if (getCategory() == null)
                return false;
            String[] categories = getCategory().split(";");
            if (categories.length > 0) {
                for (String category : categories)
                    if (CategoryResMap.RouteCategoryIndex(category) == categoryIndex)
                        return true;
            }
            return false;
        }

        public boolean isActivityOK(int activity) {
            return isActivityOK(getCategory(), activity);
        }

        /**
         * Static, so the same test can run on a raw category string: it matches when any ";" piece
         * maps through CategoryResMap.ActivityIDFromCode to activity.
         */
        public static boolean isActivityOK(String categories, int activity) {
            if (categories == null)
                return false;
            String[] activities = categories.split(";");
            for (String act : activities)
                if (activity == CategoryResMap.ActivityIDFromCode(act))
                    return true;
            return false;
        }

        /**
         * Matches by French activity name rather than by code: both sides are lowercased and the
         * name is looked for as a substring of each ";" piece.
         */
        public static boolean isCategoryPOIOK(String categories, int activity) {
            if (categories == null)
                return false;
            String activitiesLower = categories.toLowerCase();
            String activityName = CategoryResMapPOI.getActivityNameFR(activity).toLowerCase(java.util.Locale.FRANCE);
            String[] activities = activitiesLower.split(";");
            for (String act : activities) {
                if (act.contains(activityName))
                    return true;
                // Dropping each "s" before a space lets a plural first word match: "sources x"
                // becomes "source x" and so matches the name "source x".
                if (act.replace("s ", " ").contains(activityName))
                    return true;
                // Also tries the piece without its last character; an empty piece skips this test.
                if (act.length() > 0 && act.substring(0, act.length() - 1).contains(activityName))
                    return true;
            }
            return false;
        }

        /**
         * PoiCategoryCode results are one higher than the category index, so a code of 3 matches
         * category 2. A null category is treated as "POI_CATEGORIE_AUTRE".
         */
        public boolean isCategoryPOIOK(int category) {
            String strCats = getCategory();
            if (strCats == null)
                strCats = "POI_CATEGORIE_AUTRE";
            String[] cats = strCats.split(";");
            if (cats.length > 0) {
                for (String strCat : cats) {
                    int catcode = CategoryResMapPOI.PoiCategoryCode(strCat);
                    if (catcode - 1 == category)
                        return true;
                }
            }
            return false;
        }

        /**
         * Parses longueur with French number rules, where the comma is the decimal mark, so "12,5"
         * gives 12.5; a null longueur returns 0 without touching the cache.
         */
        public double Length()
        {
            if (getLongueur() == null)
                return 0;
            // The result is computed once: a parse failure stores 0, so later calls return 0
            // without retrying, and setLongueur does not clear a cached value.
            if (length == null) {
                NumberFormat nf = NumberFormat.getInstance(Locale.FRANCE);
                try {
                    length = nf.parse(getLongueur()).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                    length = 0d;
                }
            }
            return length;
        }

        /**
         * A maximum of -2 means no upper bound; a minimum of -2 (the bar's "100+" end) keeps only
         * lengths over 100. If longueur can't be parsed, the method returns true, so the entry is kept.
         */
        public boolean isDistanceOK(float distanceMin, float distanceMax) {
            double length;
            NumberFormat nf = NumberFormat.getInstance(Locale.FRANCE);
            try {
                // The "." to "," swap lets "12.5" parse as 12.5 under French rules. longueur must
                // not be null here, since only ParseException is caught.
                length = nf.parse(getLongueur().replace('.', ',')).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
            // Trace with min 5 and max 20: a length of 12 passes 20 >= 12 and then 5 < 12, so it
            // is kept; 25 fails here; 3 passes here, fails 5 < 3 and falls through to 3 > 100,
            // which is false.
            if (distanceMax != -2) {
                if (!(distanceMax >= length))
                    return false;
            }
            if (distanceMin != -2) {
                if (distanceMin < length)
                    return true;
            }
            // Reached when distanceMin is -2 or the length is not above distanceMin; a length
            // equal to the minimum is rejected unless it is over 100.
            return length > 100;
        }
    }

    /**
     * Plain holder of location text fields plus longitude, latitude and altitude, each with a
     * getter and a setter.
     */
    public class localisation_info {
        private String code_pays = "";
        private String insee_commune  = "";
        private String libelle_commune  = "";
        private String departement  = "";
        private String region  = "";
        private double longitude = 0;
        private double latitude = 0;
        private double altitude = 0;

        public String getCode_pays() {
            return code_pays;
        }

        public void setCode_pays(String code_pays) {
            this.code_pays = code_pays;
        }

        public String getInsee_commune() {
            return insee_commune;
        }

        public void setInsee_commune(String insee_commune) {
            this.insee_commune = insee_commune;
        }

        public String getLibelle_commune() {
            return libelle_commune;
        }

        public void setLibelle_commune(String libelle_commune) {
            this.libelle_commune = libelle_commune;
        }

        public String getDepartement() {
            return departement;
        }

        public void setDepartement(String departement) {
            this.departement = departement;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }
    }

    /**
     * Read-only holder of categorie and souscategorie code and libelle strings; it has no setters.
     */
    public class category_info {
        private String categorie_code;
        private String categorie_libelle;
        private String souscategorie_code;
        private String souscategorie_libelle;

        public String getCategorie_code() {
            return categorie_code;
        }

        public String getCategorie_libelle() {
            return categorie_libelle;
        }

        public String getSouscategorie_code() {
            return souscategorie_code;
        }

        public String getSouscategorie_libelle() {
            return souscategorie_libelle;
        }
    }

    /**
     * Static nested class, unlike the others here, so it can be created without a SearchResult, as
     * in new SearchResult.auteur_info(). id_communaute is a nullable Long that stays null until
     * set.
     */
    public static class auteur_info {
        private Long id_communaute = null;
        private String nom = "";
        private String avatar = "";
        private String page = "";
        private boolean isWeTrek = false;

        public String getNom() {
            return nom;
        }

        public void setNom(String nom) {
            this.nom = nom;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public Long getId_communaute() {
            return id_communaute;
        }

        public void setId_communaute(Long id_communaute) {
            this.id_communaute = id_communaute;
        }

        public boolean isWeTrek() {
            return isWeTrek;
        }

        public void setWeTrek(boolean weTrek) {
            isWeTrek = weTrek;
        }
    }
}
