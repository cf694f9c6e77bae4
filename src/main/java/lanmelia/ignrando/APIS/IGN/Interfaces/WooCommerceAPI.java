/*
 * Declares calls to a WordPress/WooCommerce site: a JWT login, a profile read with an
 * Authorization header, and customer and subscription lookups by email.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.CustomerInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.SubscriptionsInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginRequest;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginResult;

public interface WooCommerceAPI {
    /**
     * The caller supplies Content-Type, which must match how the WCLoginRequest body is
     * serialized.
     */
    @POST("wp-json/jwt-auth/v1/token")
    Call<WCLoginResult> login(@Header("Content-Type") String content,
                              @Body WCLoginRequest body
    );

    /**
     * The caller builds the full Authorization header value.
     */
    @GET("wp-json/wp/v2/users/me")
    Call<WCClientSubscriptionInfoResult> myInfo(
            @Header("Authorization") String auth
    );

    /**
     * Even a single email lookup returns a JSON array, hence the List.
     */
    @GET("wp-json/wc/v3/customers")
    Call<List<CustomerInfoResult>> customerInfo(
            @Query(value = "email", encoded = false) String email
    );

    /**
     * This path uses the wc/v2 namespace, while customerInfo uses wc/v3.
     */
    @GET("wp-json/wc/v2/subscriptions")
    Call<List<SubscriptionsInfoResult>> getSubscriptions(
            @Query(value = "email", encoded = false) String email
    );



}
