package lanmelia.ignrando.APIS.IGN.Models;

/**
 * Résultat du web service sur la publication du POI
 */
public class POIUploadResult
{
    private double time = 0.0;
    /**
     * getPois returns null when the reply holds no poi array.
     */
    private int [] poi = null;

    public double getTime()
    {
        return time;
    }

    public int[] getPois()
    {
        return poi;
    }
}
