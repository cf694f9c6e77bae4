/*
 * Carries one community's details together with its routes and POIs as object_info arrays, and
 * records whether it is a WeTrek entry along with its IGN and WeTrek ids. The inner CommunauteInfo
 * keeps the descriptive fields, and its getAvatar_image passes avatar_url and a requested size to
 * SearchResult.getSizedImageUrl. routes and pois start null and are filled through their setters.
 * setWeTrek updates the flag and the WeTrek id together.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import com.google.gson.annotations.SerializedName;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

public class CommunauteInfoResult {
    double time;
    CommunauteInfo communaute;
    /**
     * A result on which setWeTrek and setIgn_id were never called reads as a non-WeTrek entry with
     * both ids at 0.
     */
    boolean isWeTrek = false;
    long ign_id = 0;
    long weTrek_id = 0;

    public SearchResult.object_info[] getRoutes() {
        return routes;
    }

    /**
     * Null until setRoutes is called, so callers must handle null and not only an empty array.
     */
    SearchResult.object_info[] routes = null;

    public void setRoutes(SearchResult.object_info[] routes) {
        this.routes = routes;
    }

    /**
     * Null until setPois is called, the same as routes.
     */
    SearchResult.object_info[] pois = null;

    public SearchResult.object_info[] getPois() {
        return pois;
    }

    public void setPois(SearchResult.object_info[] pois) {
        this.pois = pois;
    }

    public double getTime() {
        return time;
    }

    public CommunauteInfo getCommunaute() {
        return communaute;
    }

    public long getIgn_id() {
        return ign_id;
    }

    public void setIgn_id(long ign_id) {
        this.ign_id = ign_id;
    }

    public long getWeTrek_id() {
        return weTrek_id;
    }

    public void setWeTrek_id(long weTrek_id) {
        this.weTrek_id = weTrek_id;
    }

    public boolean isWeTrek() {
        return isWeTrek;
    }

    /**
     * Sets the flag and weTrek_id in one call; setWeTrek_id alone changes only the id and leaves
     * the flag as it was.
     */
    public void setWeTrek(boolean weTrek, long id) {
        isWeTrek = weTrek;
        weTrek_id = id;
    }

    public void setCommunaute(CommunauteInfo communaute) {
        this.communaute = communaute;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing CommunauteInfoResult. All
     * fields are plain strings except isPrivate and the categories array.
     */
    public class CommunauteInfo {
        String nom;
        /**
         * Gson maps the JSON key private, a reserved word in Java, onto isPrivate. It is a boxed
         * Integer, so an absent key stays null.
         */
        @SerializedName("private")
        Integer isPrivate;
        String description;
        String url;
        String adresse;
        String email;
        String telephone;
        String region;
        String type;
        String[] categories;
        String avatar_url;
        String image_url;

        public String getNom() {
            return nom;
        }

        public Integer getIsPrivate() {
            return isPrivate;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getAdresse() {
            return adresse;
        }

        public String getEmail() {
            return email;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getRegion() {
            return region;
        }

        public String getType() {
            return type;
        }

        public String[] getCategories() {
            return categories;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public String getImage_url() {
            return image_url;
        }

        /**
         * Delegates to SearchResult.getSizedImageUrl with avatar_url and the given width and
         * height, so the result depends entirely on that helper.
         */
        public String getAvatar_image(int w, int h) {
            return SearchResult.getSizedImageUrl(avatar_url, w, h);
        }

        /**
         * Writes avatar_url, the same field that setAvatar_url writes; image_url is left
         * untouched.
         */
        public void setUrl_image(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public void setNom(String nom) {
            this.nom = nom;
        }

        public void setIsPrivate(Integer isPrivate) {
            this.isPrivate = isPrivate;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setAdresse(String adresse) {
            this.adresse = adresse;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setCategories(String[] categories) {
            this.categories = categories;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
