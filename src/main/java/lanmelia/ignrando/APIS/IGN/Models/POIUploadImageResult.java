package lanmelia.ignrando.APIS.IGN.Models;

/**
 * Réponse du serveur sur la publication d'une image du POI
 */
public class POIUploadImageResult
{
    /**
     * The initial values are what the getters return when the server reply lacks these fields.
     */
    private double time = 0.0;
    private String poi_id = "";
    private String image = "";

    public double getTime()
    {
        return time;
    }

    public String getPoi_id()
    {
        return poi_id;
    }

    public String getImage()
    {
        return image;
    }
}
