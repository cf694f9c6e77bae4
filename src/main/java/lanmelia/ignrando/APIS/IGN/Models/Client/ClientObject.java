/*
 * Holds an array of object_info entries with a total count and a time value; both numbers start at
 * zero and the array stays null until it is filled.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

public class ClientObject {
    double time = 0;
    int total = 0;
    private SearchResult.object_info[] objets;

    public ClientObject() {
        time = 0;
        total = 0;
    }

    public int getTotal() {
        return total;
    }

    public SearchResult.object_info[] getObjets() {
        return objets;
    }

    public double getTime() {
        return 0;
    }
}
