/*
 * Declares the Retrofit endpoints of the weTrek service for the communautes, parcours, pois,
 * photos and favoris paths. Each method returns a Call that does nothing until it is executed or
 * enqueued, for instance through ReauthenticatingCallback, which clones the Call to retry after a
 * 403. Paths are relative, so they resolve against the base URL of the Retrofit instance that
 * creates this interface. Every method except getPhoto sends the caller's Authorization value
 * verbatim, so callers pass the full header, such as "Bearer " followed by the token.
 */
package lanmelia.ignrando.APIS.weTrek;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.weTrek.Models.PhotoPost;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Communaute;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_DeleteResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSet;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourPostResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiPostResponse;

public interface weTrekAPI {
    @GET("communautes")
    Call<WT_CommunauteListResponse> getCommuneAll(@Header("Authorization") String authorization);

    /**
     * The id is placed in the path, and Retrofit URL-encodes it.
     */
    @GET("communautes/{id}")
    Call<WT_CommunauteResponse> getCommune(@Header("Authorization") String authorization, @Path("id") String cm_id);

    @POST("communautes")
    Call<WT_CommunauteResponse> postCommune(@Header("Authorization") String authorization, @Body WT_Communaute cm);

    @GET("communautes/mine")
    Call<WT_CommunauteListResponse> getCommuneMine(@Header("Authorization") String authorization);

    @GET("communautes/favoris")
    Call<WT_CommunauteListResponse> getCommuneFavorite(@Header("Authorization") String authorization);

    /**
     * Several methods target GET parcours and differ only in the query parameter they add.
     * Retrofit leaves out a query parameter whose value is null, so a null argument here sends the
     * same request as searchParcours.
     */
    @GET("parcours")
    Call<WT_ParcourListResponse> getCommuneParcours(@Header("Authorization") String authorization,@Query("communautes_id") String communeID);


    @GET("parcours/{id}")
    Call<WT_ParcourGetResponse> getParcourDetails(@Header("Authorization") String authorization, @Path("id") String pcId );

    @GET("parcours")
    Call<WT_ParcourListResponse> getParcourByIdIgn(@Header("Authorization") String authorization, @Query("id_ign") String id_ign );

    @GET("parcours")
    Call<WT_ParcourListResponse> searchParcourBbox(@Header("Authorization") String authorization,@Query("boundingBox") String boundingBox );

    @GET("parcours/mine")
    Call<WT_ParcourListResponse> getUserParcours(@Header("Authorization") String authorization);

    @POST("parcours")
    Call<WT_ParcourPostResponse> postParcour(@Header("Authorization") String authorization, @Body WT_ParcourCreate pc);

    @DELETE("parcours/{id}")
    Call<WT_DeleteResponse> deleteParcour(@Header("Authorization") String authorization, @Path("id") String pcId);

    /**
     * Same pattern as the parcours lookups, against the pois path: a null query value drops the
     * filter and matches searchPois.
     */
    @GET("pois")
    Call<WT_PoiListResponse> getCommunePois(@Header("Authorization") String authorization,@Query("communautes_id") String communeID);

    @GET("pois/{id}")
    Call<WT_PoiGetResponse> getPoiDetails(@Header("Authorization") String authorization, @Path("id") String pcId );

    @GET("pois")
    Call<WT_PoiListResponse> getPoiWithIgnID(@Header("Authorization") String authorization, @Query("id_ign") String iNdId );

    @GET("pois")
    Call<WT_PoiListResponse> searchPoisBbox(@Header("Authorization") String authorization,@Query("boundingBox") String boundingBox );

    @GET("pois/mine")
    Call<WT_PoiListResponse> getUserPois(@Header("Authorization") String authorization);

    @POST("pois")
    Call<WT_PoiPostResponse> postPoi(@Header("Authorization") String authorization, @Body WT_PoiCreate poi);

    @DELETE("pois/{id}")
    Call<WT_DeleteResponse> deletePoi(@Header("Authorization") String authorization, @Path("id") String poiID);

    /**
     * Sends a multipart form in which the photo part carries its own name and headers. titre, poi,
     * parcour and featured are sent as parts under those names.
     */
    @Multipart
    @POST("photos")
    Call<PhotoPost> postPhoto(@Header("Authorization") String authorization, @Part MultipartBody.Part photoUp,
                              @Part("titre") RequestBody titre,
                              @Part("poi") RequestBody poi,
                              @Part("parcour") RequestBody parcour,
                              @Part("featured") RequestBody featured);

    @POST("favoris")
    Call<WT_FavorisSetResponse> setFavoris(@Header("Authorization") String authorization, @Body WT_FavorisSet favoris);

    @GET("parcours")
    Call<WT_ParcourListResponse> searchParcours(@Header("Authorization") String authorization);

    @GET("pois")
    Call<WT_PoiListResponse> searchPois(@Header("Authorization") String authorization);

    /**
     * The only call without an Authorization header. The body is returned unparsed as a
     * ResponseBody, which the caller must read and close.
     */
    @GET("photos/{id}")
    Call<ResponseBody> getPhoto(@Path("id") String photo_id);

}
