/*
 * Declares two POST calls to one service, each sending a JSON-converted request object.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import lanmelia.ignrando.APIS.IGN.Models.Avc.AVCConnectResponse;
import lanmelia.ignrando.APIS.IGN.Models.Avc.ConnectRequest;
import lanmelia.ignrando.APIS.IGN.Models.Avc.TokenRequest;

public interface AvcAPI {
    //ignrando/connect

    @POST("rest/V1/ignrando/connect")
    Call<ArrayList<AVCConnectResponse>> connect(
            @Header("Authorization") String auth,
            @Body ConnectRequest connect
    );

    /**
     * The response is deserialized as a plain String, not a model object.
     */
    @POST("rest/V1/integration/admin/token")
    Call<String> token(
            @Body TokenRequest tR
            );

}
