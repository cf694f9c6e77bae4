package lanmelia.ignrando.APIS.IGN.Interfaces;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.Client.ClientObject;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePoiResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePutDelResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteRouteResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautesID;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautesInfoCollection;
import lanmelia.ignrando.APIS.IGN.Models.Client.FavoriteObject;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Info;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionAddSet;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageObj;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Token;
import lanmelia.ignrando.APIS.IGN.Models.Client.TokenRequest;
import lanmelia.ignrando.APIS.IGN.Models.NoteRequest;
import lanmelia.ignrando.APIS.IGN.Models.POIPost;
import lanmelia.ignrando.APIS.IGN.Models.POIUploadImageResult;
import lanmelia.ignrando.APIS.IGN.Models.POIUploadResult;
import lanmelia.ignrando.APIS.IGN.Models.ParcourPost;
import lanmelia.ignrando.APIS.IGN.Models.ParcourUploadResult;
import lanmelia.ignrando.APIS.IGN.Models.ReviewRequest;
import lanmelia.ignrando.APIS.IGN.Models.TrackUploadImageResult;

public interface ClientAPI {

    /**
     * Credentials travel in the JSON body here, not in the URL as with loginGet.
     */
    @POST("client/token")
    Call<Token> login(@Body TokenRequest tR);

    /**
     *  Même opération d'authentification en GET : peut être utile pour tester via un navigateur...Mais
     *  on n'est pas censé donner son mot de passe en clair sur l'url...
     * @param email
     * @param password
     */
    @GET("client/token")
    Call<Token> loginGet(@Query(value = "email", encoded = false) String email,
                         @Query(value = "password", encoded = false) String password);


    @DELETE("client/token")
    Call<GenericResponse> logout(@Query(value = "customer_token", encoded = false) String customer_token);
    /**
     *  Valide le client avec le customer_token et retourne son profil
     * @param customer_token
     */
    @GET("profil")
    Call<Info> info(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Lecture de la position du client, dernière position enregistrée
     * @param customer_token
     */
    @GET("client/position")
    Call<PositionResponse> getCurrentPos(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Ecriture de la position du client
     * @param customer_token
     * @param posLatLong     : position Lat Long
     */
    @HTTP(method = "PUT", path = "client/position", hasBody = true)
    Call<GenericResponse> setCurrentPos(@Query(value = "customer_token", encoded = false) String customer_token,
                                        @Body PositionAddSet posLatLong);

    /**
     * Reads the visible positions for the token's owner.
     */
    @GET("client/position/visible")
    Call<PositionPartageVisible> getVisibles(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Reads the current sharing list. addPartage and removePartage change it with the same
     * PositionPartageObj body shape.
     */
    @GET("client/position/partage")
    Call<PositionPartageResponse> getPartage(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Adds a sharing entry described by the body. The matching removal is removePartage.
     */
    @PUT("client/position/partage")
    Call<GenericResponse> addPartage(@Query(value = "customer_token", encoded = false) String customer_token,
                                     @Body PositionPartageObj posToken);

    @HTTP(method = "DELETE", path = "client/position/partage", hasBody = true)
    Call<GenericResponse> removePartage(@Query(value = "customer_token", encoded = false) String customer_token,
                                        @Body PositionPartageObj posToken);


    /**
     *  Récupère les objets du client
     * @param customer_token
     * @param types
     * @param selection
     * @param pageSize nombre d'objets par page
     */
    @GET("objets")
    Call<ClientObject> getObjects(@Query(value = "customer_token", encoded = false) String customer_token,
                                  @Query(value = "types", encoded = false) String types,
                                  @Query(value = "selection", encoded = false) String selection,
                                  @Query(value = "taille_page", encoded = false) long pageSize);


    /**
     * Récupère les communautés suivies par le client
     * @param customer_token
     */
    @GET("communautes/suivie/")
    Call<CommunautesInfoCollection> getFollowedCommunautes(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Récupère les POI liés aux communautés suivies par le client
     * @param customer_token token du client
     */
    @GET("communautes/suivie/poi/")
    Call<CommunautePoiResult> getAllFollowedCommunautesPois(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Récupère les parcours liés aux communautés suivies par le client
     * @param customer_token
     */
    @GET("communautes/suivie/parcours/")
    Call<CommunauteRouteResult> getAllFollowedCommunautesRoutes(@Query(value = "customer_token", encoded = false) String customer_token);

    /**
     * Rajoute des communautés (seulement l'ID) à la liste des communautés suivies du client
     * @param customer_token token du client
     * @param listID
     */

    @PUT("communautes/suivie/")
    Call<CommunautePutDelResponse> followCommunautes(@Query(value = "customer_token", encoded = false) String customer_token,
                                                     @Body CommunautesID listID);

    /**
     * Enlève des communautés (seulement l'ID) de la liste des communautés suivies du client
     * @param customer_token token du client
     * @param listID
     */

    @HTTP(method = "DELETE", path = "communautes/suivie/", hasBody = true)
    Call<CommunautePutDelResponse> removeCommunautes(@Query(value = "customer_token", encoded = false) String customer_token,
                                                     @Body CommunautesID listID);


    /**
     * Ajoute un objet à la liste des favoris
     *@param customer_token
     *@param idObj
     */
    @PUT("favoris")
    Call<GenericResponse> addFavorite(@Query(value = "customer_token", encoded = false) String customer_token,
                                      @Body FavoriteObject idObj);
    /**
     * Enlève un objet de la liste des favoris
     *@param customer_token
     *@param idObj
     */

    @HTTP(method = "DELETE", path = "favoris", hasBody = true)
    Call<GenericResponse> delFavorite(@Query(value = "customer_token", encoded = false) String customer_token,
                                      @Body FavoriteObject idObj);

    /**
     * Retourne les POI appartenant à une communauté
     * @param id id de la communauté
     * @param customer_token token du client
     * @param pageSize nombre d'objets par page
     */

    @GET("communaute/poi/{id}")
    Call<CommunautePoiResult> getCommunautePois(@Path("id") Long id, @Query(value = "customer_token", encoded = false) String customer_token,
                                                @Query(value = "taille_page", encoded = false) long pageSize);

    /**
     * Retourne les parcours appartenant à une communauté
     * @param id id de la communauté
     * @param customer_token token du client
     * @param pageSize nombre d'objets par page
     */

    @GET("communaute/parcours/{id}")
    Call<CommunauteRouteResult> getCommunauteRoutes(@Path("id") Long id, @Query(value = "customer_token", encoded = false) String customer_token,
                                                    @Query(value = "taille_page", encoded = false) long pageSize);

    /**
     * Retourne les infos d'une communauté
     * @param id id de la communauté
     * @param customer_token token du client
     */
    @GET("communaute/{id}")
    Call<CommunauteInfoResult> getCommunautesInfo(@Path("id") Long id, @Query(value = "customer_token", encoded = false) String customer_token);


    /**
     * Ajoute/Edite une notation
     * @param customer_token
     * @param nP
     */
    @PUT("note")
    Call<GenericResponse> rate(
            @Query(value = "customer_token", encoded = false) String customer_token,
                                @Body NoteRequest nP);


    /**
     * Ajoute/Edite une review
     * @param customer_token
     * @param rP
     */
    @PUT("commentaire")
    Call<GenericResponse> review(
            @Query(value = "customer_token", encoded = false) String customer_token,
            @Body ReviewRequest rP);

    /**
     * Paramètres globaux (côté serveur) liés à l'appli
     * @param customer_token
     * @param idapp identifiant de l'application
     */
    @GET("option/")
    Call<Options> options(@Query(value = "customer_token", encoded = false) String customer_token ,
                          @Query(value = "idapp" , encoded = false) String idapp);

    /**
     * Creates a POI from the JSON body. Images are sent separately through uploadPoiImage, which
     * identifies the POI by its poi_id part.
     */
    @POST("poi")
    Call<POIUploadResult> uploadPoi(@Query(value = "customer_token", encoded = false) String customer_token,
                                    @Body POIPost poi);

    /**
     * Multipart upload. The part name embeds escaped quotes, so the Content-Disposition header
     * reads name="image"; filename="image.jpg" and the server receives a file name. Every upload
     * is labelled image.jpg whatever the data. The media type comes from the image RequestBody.
     * poiId is also a RequestBody, so the caller chooses its media type.
     */
    @Multipart
    @POST("poi/image")
    Call<POIUploadImageResult> uploadPoiImage(@Query(value = "customer_token", encoded = false) String customer_token,
                                              @Part("poi_id") RequestBody poiId,
                                              @Part("image\"; filename=\"image.jpg\" ") RequestBody image);

    /**
     * Forces Accept: application/json on this call only. Other calls send whatever the shared
     * client sets.
     */
    @Headers("Accept: application/json")
    @POST("parcours")
    Call<ParcourUploadResult> uploadTrack(@Query(value = "customer_token", encoded = false) String customer_token,
                                          @Body ParcourPost track);

    /**
     * Same multipart form as uploadPoiImage, with parcours_id as the id part and the same fixed
     * image.jpg file name.
     */
    @Multipart
    @POST("parcours/image")
    Call<TrackUploadImageResult> uploadTrackImage(@Query(value = "customer_token", encoded = false) String customer_token,
                                                  @Part("parcours_id") RequestBody trackId,
                                                  @Part("image\"; filename=\"image.jpg\" ") RequestBody image);

}
