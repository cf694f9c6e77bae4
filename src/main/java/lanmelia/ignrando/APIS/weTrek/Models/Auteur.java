/*
 * Holds an author record read by Gson, mapping snake_case JSON keys such as user_id and
 * id_communaute onto fields exposed through getters and setters. getAuterID folds the two numeric
 * ids into a single id.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

public class Auteur
{
    @SerializedName("user_id")
    private String userId;

    @SerializedName("id_communaute")
    private Long idCommunaute;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("id_utilisateur")
    private Long idUtilisateur;

    private String nom;
    public Long getIdUtilisateur()
    {
        return idUtilisateur;
    }

    public void setIdUtilisateur(Long idUtilisateur)
    {
        this.idUtilisateur = idUtilisateur;
    }

    /**
     * Prefers the community id when it is set. An author with id_communaute 12 and id_utilisateur
     * 40 yields 12. Only when the community id is null does it fall back to the user id, which may
     * itself be null.
     */
    public Long getAuterID()
    {
        if(getIdCommunaute() != null)
        {
            return getIdCommunaute();
        }
        return getIdUtilisateur();
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public Long getIdCommunaute()
    {
        return idCommunaute;
    }

    public void setIdCommunaute(Long idCommunaute)
    {
        this.idCommunaute = idCommunaute;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String getNom()
    {
        return nom;
    }

    public void setNom(String nom)
    {
        this.nom = nom;
    }


}
