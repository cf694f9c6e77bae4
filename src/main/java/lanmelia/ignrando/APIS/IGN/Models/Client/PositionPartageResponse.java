/*
 * Lists the clients a position is shared with; each ClientPartage adds a name to the email it
 * inherits.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class PositionPartageResponse {
    double time;
    ClientPartage[] clients;

    public PositionPartageResponse() {
        time = 0;
    }

    public double getTime() {
        return time;
    }

    public ClientPartage[] getClients() {
        return clients;
    }

    public class ClientPartage extends PositionPartageObj {
        String nom;

        public String getNom() {
            return nom;
        }

        /**
         * Calls the parent's no-argument constructor, so email is an empty string here.
         */
        public ClientPartage(String nom) {
            this.nom = nom;
        }

        public ClientPartage(String email, String nom) {
            super(email);
            this.nom = nom;
        }
    }
}
