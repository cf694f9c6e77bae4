/*
 * Gson model. status and results have no accessors, so only code in this package can read them.
 * Each Item exposes its text, city and zip code, each null when the answer omits it.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the address completion service.
 */
public class CompletionResult {
    @SerializedName("status")
    String status;
    @SerializedName("results")
    Item[] results;

    public static class Item {
        @SerializedName("fulltext")
        private String fulltext;
        @SerializedName("city")
        private String city;
        @SerializedName("zipcode")
        private String zipcode;

        public String getFulltext() {
            return fulltext;
        }

        public String getCity() {
            return city;
        }

        public String getZipcode() {
            return zipcode;
        }
    }
}
