/*
 * Token from the shop login; null when the answer has no token key.
 */
package lanmelia.ignrando.APIS.IGN.Models.WooCommerce;

import com.google.gson.annotations.SerializedName;

public class WCLoginResult {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
