/*
 * Login body of the customer account: email and password are set once in the constructor and are
 * only serialized.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import com.google.gson.annotations.SerializedName;

public class TokenRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;

    public TokenRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
