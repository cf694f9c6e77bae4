/*
 * Nests a single PositionAdd under a position field, and both constructors create that inner
 * object.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class PositionAddSet {
    PositionAdd position;

    public PositionAdd getPosition() {
        return position;
    }

    public PositionAddSet() {
        position = new PositionAdd();
    }

    public PositionAddSet(double lat, double lng, double alt, String statut) {
        position = new PositionAdd(lat, lng, alt, statut);
    }
}
