/*
 * Gson fills the array from the answer and getCommunautes hands back that array itself, null when
 * the key is missing. An entry without an id reads as 0; a missing name or url reads as null.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import com.google.gson.annotations.SerializedName;

/**
 * Communities followed by the customer.
 */
public class CommunautesInfoCollection {
    @SerializedName("communautes")
    private CommunautesInfo[] communautes;

    public CommunautesInfo[] getCommunautes() {
        return communautes;
    }

    public static class CommunautesInfo {
        @SerializedName("id")
        private int id;
        @SerializedName("nom")
        private String nom;
        @SerializedName("url")
        private String url;

        public int getId() {
            return id;
        }

        public String getNom() {
            return nom;
        }

        public String getUrl() {
            return url;
        }
    }
}
