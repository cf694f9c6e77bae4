/*
 * Models a community as read by Gson, with JSON keys remapped by SerializedName. It converts to
 * and from the CommunauteInfoResult model: fromCommunauteInfo builds an instance from a
 * CommunauteInfo, and toCommunauteInfoResult wraps an instance back into a fresh result. Neither
 * conversion carries userId, derniereModification, isFav or class_type across. The id reaches the
 * result only through setWeTrek.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;

public class WT_Communaute {
    private Integer id;
    @SerializedName("user_id")
    private String userId;
    private String addresse;
    private String email;
    private String telephone;

    /**
     * The JSON key "type" fills class_type, not the type field. The community's own type comes
     * from "communaute_type".
     */
    @SerializedName("type")
    private String class_type;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The JSON key "private" cannot be a Java field name, so it is mapped onto isPrivate.
     */
    @SerializedName("private")
    private boolean isPrivate;

    private String nom;
    private String description;
    private String url;

    @SerializedName("communaute_type")
    private String type;
    @SerializedName("derniere_modification")
    private String derniereModification;

    /**
     * Gson builds this class through its no-arg constructor, so the initializer runs first and a
     * payload without isFav leaves it true.
     */
    @SerializedName("isFav")
    private boolean isFav = true;

    public Integer getId()
    {
        return id;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDerniereModification()
    {
        return derniereModification;
    }

    public String getAddresse()
    {
        return addresse;
    }

    public String getEmail()
    {
        return email;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public String getClass_type()
    {
        return class_type;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public boolean isPrivate()
    {
        return isPrivate;
    }

    public String getNom()
    {
        return nom;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDerniereModification(String derniereModification)
    {
        this.derniereModification = derniereModification;
    }

    public void setAddresse(String addresse)
    {
        this.addresse = addresse;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    /**
     * Sets the community type and, at the same time, fixes class_type to "communautes". setType
     * changes only the former.
     */
    public void setTypes(String type)
    {
        this.class_type = "communautes";
        this.type = type;
    }

    public void setClass_type(String class_type)
    {
        this.class_type = class_type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setPrivate(boolean isPrivate)
    {
        this.isPrivate = isPrivate;
    }

    public void setNom(String nom)
    {
        this.nom = nom;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    /**
     * Copies the descriptive fields from a CommunauteInfo. Id, userId and derniereModification
     * stay null, and isFav keeps its default of true.
     */
    public static WT_Communaute fromCommunauteInfo( CommunauteInfoResult.CommunauteInfo communaute)
    {
        WT_Communaute comminfo = new WT_Communaute();
        comminfo.setAddresse( communaute.getAdresse());
        comminfo.setAvatarUrl( communaute.getAvatar_url());
        comminfo.setEmail(communaute.getEmail());
        comminfo.setDescription(communaute.getDescription());
        // The source flag is an Integer. Null or 0 maps to false, and any other value, such as 1,
        // maps to true.
        comminfo.setPrivate(communaute.getIsPrivate() != null && communaute.getIsPrivate() != 0);
        comminfo.setImageUrl(communaute.getImage_url());
        // Goes through setTypes rather than setType, so class_type becomes "communautes" as well.
        comminfo.setTypes(communaute.getType());
        comminfo.setUrl(communaute.getUrl());
        comminfo.setNom(communaute.getNom());
        comminfo.setTelephone(communaute.getTelephone());
        return comminfo;
    }
    /**
     * Builds a result holding only the community details. Routes and POIs are explicitly null, so
     * callers must treat them as absent.
     */
    public CommunauteInfoResult toCommunauteInfoResult()
    {
        CommunauteInfoResult infoResult = new CommunauteInfoResult();


        // CommunauteInfo is an inner class, so each instance is created through, and bound to, the
        // enclosing infoResult.
        CommunauteInfoResult.CommunauteInfo com = infoResult.new CommunauteInfo();

        com.setNom(nom);
        com.setDescription(description);
        com.setUrl(url);
        com.setAdresse(addresse);
        com.setEmail(email);
        com.setTelephone(telephone);
        com.setType(type);
        // The boolean goes back to the Integer form that fromCommunauteInfo reads: true gives 1
        // and false gives 0.
        com.setIsPrivate(isPrivate ? 1 : 0);
        com.setAvatar_url(avatarUrl);
        com.setImage_url(imageUrl);

        infoResult.setCommunaute(com);

        // The community id reaches the result only here, together with a true flag, and is not set
        // on the inner info.
        infoResult.setWeTrek(true, id);
        infoResult.setRoutes(null);
        infoResult.setPois(null);

        return infoResult;
    }
}
