/*
 * Carries the shop username and password and goes to AppSettings from IGNConfiguration.
 * lastRequest holds epoch milliseconds, set after each successful refresh. It has no getter, stays
 * 0 until set, and is written to JSON with the credentials.
 */
package lanmelia.ignrando.APIS.IGN.Models.WooCommerce;

import com.google.gson.annotations.SerializedName;

/**
 * Shop credentials. Also stored as JSON with the time of the last successful request.
 */
public class WCLoginRequest {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("lastRequest")
    private long lastRequest;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastRequest(long lastRequest) {
        this.lastRequest = lastRequest;
    }
}
