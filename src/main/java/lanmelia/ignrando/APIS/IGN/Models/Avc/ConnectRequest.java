/*
 * Login body for the AVC connection: both credentials are fixed at construction, serialized as
 * username and password, and cannot be read back.
 */
package lanmelia.ignrando.APIS.IGN.Models.Avc;

import com.google.gson.annotations.SerializedName;

public class ConnectRequest {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;

    public ConnectRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
