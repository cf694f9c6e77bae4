/*
 * Bundles an object type, an object id and an add flag, all set at once by the constructor.
 * objType is written under the JSON key "type", while id_objet and add keep their field names as
 * keys.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

public class WT_FavorisSet
{
    @SerializedName("type")
    String objType;
    long id_objet;
    boolean add;

    public WT_FavorisSet(String type_objet, long id, boolean bAdd)
    {
        objType = type_objet;
        id_objet = id;
        add = bAdd;
    }

    public String getObjType()
    {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public long getId_objet() {
        return id_objet;
    }

    public void setId_objet(long id_objet) {
        this.id_objet = id_objet;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
