/*
 * Holds an access token, which starts as an empty string rather than null.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class Token {
    double time = 0;
    String access_token = "";

    public Token() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public double getTime() {
        return 0;
    }
}
