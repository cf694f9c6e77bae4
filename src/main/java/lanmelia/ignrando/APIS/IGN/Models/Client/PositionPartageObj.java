/*
 * Carries one email address for position sharing; the no-argument form sets it to an empty string.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class PositionPartageObj {
    String email;

    public String getEmail() {
        return email;
    }

    public PositionPartageObj() {
        email = "";
    }

    public PositionPartageObj(String email) {
        this.email = email;
    }
}
