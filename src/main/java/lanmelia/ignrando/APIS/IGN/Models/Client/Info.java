/*
 * Wraps the account details of the signed-in client in the inner ClientInfo, which stays null
 * until it is filled.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class Info {
    double time = 0;
    public Info () {
        time = 0;
    }

    public ClientInfo getInfo() {
        return client;
    }

    ClientInfo client = null;
    public class ClientInfo {
        String id_ign;
        String genre;
        String nom;
        String prenom;
        String email;
        String societe;
        String id_communaute;

        public ClientInfo() {
        }

        /**
         * Builds an int from id_ign by deleting every non-digit and parsing what remains. A null
         * id_ign, a string with no digits, or a number beyond int range all give -1. For example,
         * "ab12c3" becomes "123" and returns 123.
         */
        public int getId() {
            int id = -1;
            try {
                id = Integer.parseInt(id_ign.replaceAll("[^\\d]", ""));
            } catch (Exception e) {
                id = -1;
            }
            return id;
        }

        public String getId_ign() {
            return id_ign;
        }

        public String getGenre() {
            return genre;
        }

        public String getNom() {
            return nom;
        }

        public String getPrenom() {
            return prenom;
        }

        public String getEmail() {
            return email;
        }

        public String getSociete() {
            return societe;
        }

        public String getId_communaute() {
            return id_communaute;
        }
    }

    public double getTime() {
        return 0;
    }
}
