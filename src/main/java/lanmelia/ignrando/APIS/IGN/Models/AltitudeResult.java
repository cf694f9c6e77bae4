/*
 * Holds an altitude reply as an array of elevations; getElevationSingle returns the first one, or
 * null when the array is missing or empty.
 */
package lanmelia.ignrando.APIS.IGN.Models;

/**
 * Réponse de l'API altitude
 */
public class AltitudeResult
{
    private double[] elevations;

    public double[] getElevations()
    {
        return elevations;
    }

    public Double getElevationSingle()
    {
        if ((elevations == null) || (elevations.length == 0))
            return null;

        return elevations[0];
    }
}
