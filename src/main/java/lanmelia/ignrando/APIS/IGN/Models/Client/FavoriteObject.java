package lanmelia.ignrando.APIS.IGN.Models.Client;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the favourite add and remove calls: the object id and its type ("parcours" or "poi").
 */
public class FavoriteObject {
    @SerializedName("id_objet")
    private int id_objet;
    @SerializedName("type_objet")
    private String type_objet;

    public FavoriteObject(int id_objet, String type_objet) {
        this.id_objet = id_objet;
        this.type_objet = type_objet;
    }
}
