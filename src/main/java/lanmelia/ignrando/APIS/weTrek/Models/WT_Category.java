/*
 * Wraps one numeric category id and resolves it to a name through one of two lookup tables,
 * CategoryResMapPOI for points of interest and CategoryResMap for routes. The same id can
 * therefore give different names depending on which getter is called.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CategoryResMapPOI;

public class WT_Category
{
    private int categorie;

    public WT_Category() {
    }

    public WT_Category(int categorie) {
        this.categorie = categorie;
    }

    public int getCategorie() {
        return categorie;
    }

    public String getCategoriePoiName()
    {
        return CategoryResMapPOI.getActivityName(categorie);
    }
    public String getCategorieParcourName()
    {
        return CategoryResMap.getActivityName(categorie);
    }

    public void setCategorie(int categorie) {
        this.categorie = categorie;
    }
}
