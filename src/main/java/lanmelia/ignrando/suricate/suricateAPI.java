/*
 * Retrofit interface: each method names an endpoint relative to the base URL set in Service. The
 * GET methods put their arguments in the query string, and sendReport posts a form-encoded body
 * built from a map. Only getActivities and sendReport carry an Authorization header.
 */
package lanmelia.ignrando.suricate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface suricateAPI {

    @GET("wsCreateAccount")
    Call<AuthResponse> createAccount(
             @Query("id_origin") String id_origin,
             @Query("email"    ) String email    ,
             @Query("password" ) String password ,
             @Query("check"    ) String ClientServerKey,
             @Query("lang"     ) String lang     ,
             @Query("os"       ) String os       ,
             @Query("version"  ) String version);


    @GET("wsAuthentication")
    Call<AuthResponse> auth(
            @Query("id_origin") String id_origin,
            @Query("id_user"  ) String id_user  ,
            @Query("password" ) String password ,
            @Query("check"    ) String ClientServerKey,
            @Query("lang"     ) String lang     ,
            @Query("os"       ) String os       ,
            @Query("version"  ) String version);

    @GET("wsGetActivities")
    Call<ActivitiesResponse> getActivities(@Header("Authorization") String auth
    , @Query("id_origin") String id_origin,
    @Query("check"    ) String ClientServerKey,
    @Query("os"       ) String os       ,
    @Query("version"  ) String version);

    @POST("wsSendReport")
    @FormUrlEncoded
    Call<AuthResponse> sendReport(@Header("Authorization") String auth,
                                  @FieldMap Map<String, String> params
    );

}
