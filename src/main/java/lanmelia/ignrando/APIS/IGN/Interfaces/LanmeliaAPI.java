/*
 * Declares two argument-free GETs for app parameters and server status.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;

public interface LanmeliaAPI {
    @GET("api/ignrando/params")
    Call<ServerParams> getServerParams();

    /**
     * Returns the body as a String.
     */
    @GET("api/ign/status")
    Call<String> getServerStatus();


}
