/*
 * Reply carrying one position: a Position that adds a date string to the base coordinates and
 * status.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class PositionResponse {
    double time;
    Position position;

    public PositionResponse() {
        time = 0;
    }

    public double getTime() {
        return time;
    }

    public Position getPosition() {
        return position;
    }

    public class Position extends PositionAdd {
        String date;

        public String getDate() {
            return date;
        }

        /**
         * Takes the origin and status UNDEFINED from the base constructor, with an empty date.
         */
        public Position() {
            super();
            date = "";
        }

        public Position(double lat, double lng, double alt, String statut, String date) {
            super(lat, lng, alt, statut);
            this.date = date;
        }
    }
}
