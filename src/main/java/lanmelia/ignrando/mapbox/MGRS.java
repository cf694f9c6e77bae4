/*
 * Converts a latitude and longitude in degrees into MGRS text. It runs a forward transverse
 * Mercator series to get the UTM easting and northing. It then adds the zone number, the latitude
 * band from CoordsTransform and a two-letter 100 km square ID. FromLatLng drives the whole path,
 * and get100kID picks one of six letter sets by zone. getLetter100kID then steps the letters away
 * from that set's origin. The class keeps no state, so calls do not depend on each other.
 */
package lanmelia.ignrando.mapbox;

import java.util.Locale;

public class MGRS {
    static final int NUM_100K_SETS = 6;
    static final String SET_ORIGIN_COLUMN_LETTERS = "AJSAJS";
    static final String SET_ORIGIN_ROW_LETTERS = "AFAFAF";

    /**
     * The column is the whole number of 100 km in the easting. The row is the 100 km count of the
     * northing modulo 20, so row letters repeat every 2000 km. Example: easting 448251, northing
     * 5411932 in zone 31 gives set 1, column 4 and row 14.
     */
    String get100kID(double easting, double northing, int zoneNumber) {
        int setParm = get100kSetForZone(zoneNumber);
        int setColumn = (int) Math.floor(easting / 100000.0);
        int setRow = (int) (Math.floor(northing / 100000.0) % 20);

        return getLetter100kID(setColumn, setRow, setParm);
    }

    /**
     * Zones cycle through sets 1 to 6, and a zone divisible by 6 maps to 6 rather than 0. Example:
     * zone 31 gives 1 and zone 36 gives 6.
     */
    int get100kSetForZone(int zoneNumber) {
        int setParm = zoneNumber % 6;
        if (setParm == 0)
            setParm = 6;

        return setParm;
    }

    private String getLetter100kID(int column, int row, int setParm) {
        int index = setParm - 1;
        char colOrigin = SET_ORIGIN_COLUMN_LETTERS.charAt(index);
        char rowOrigin = SET_ORIGIN_ROW_LETTERS.charAt(index);

        int colInt = colOrigin + column;
        int rowInt = rowOrigin + row;
        int rollover = 0;

        // Column 1 maps to the origin letter itself, hence the minus one.
        if (colInt - 1 > 'Z') {
            colInt = colInt - 26 - 1;
            rollover = 1;
        } else
            colInt = colInt - 1;

        // letters I (73) and O (79) are skipped
        if (colInt == 73 || (colOrigin < 'I' && colInt > 73) || ((colInt > 73 || colOrigin < 'I') && rollover != 0)) {
            colInt++;
        }

        if (colInt == 79 || (colOrigin < 'O' && colInt > 79) || ((colInt > 79 || colOrigin < 'O') && rollover != 0)) {
            colInt++;
            if (colInt == 73)
                colInt++;
        }

        if (colInt > 'Z') {
            colInt -= 26;
        }

        // Row 0 maps to the origin letter. A row past 'V' restarts at 'A': for example 'W' (87)
        // becomes 87-86+65-1 = 65.
        if (rowInt > 'V') {
            rowInt = rowInt - 'V' + 'A' - 1;
            rollover = 1;
        } else
            rollover = 0;

        if (((rowInt == 73) || ((rowOrigin < 'I') && (rowInt > 73))) || (((rowInt > 73) || (rowOrigin < 'I')) && (rollover != 0))) {
            rowInt++;
        }

        if (((rowInt == 79) || ((rowOrigin < 'O') && (rowInt > 79))) || (((rowInt > 79) || (rowOrigin < 'O')) && (rollover != 0))) {
            rowInt++;

            if (rowInt == 73)
                rowInt++;
        }

        if (rowInt > 'V') {
            rowInt -= 22;
        }

        return String.format("%c%c", colInt, rowInt);
    }

    /**
     * Returns two strings. The first is the zone number, the band and the 100 km ID, for example
     * "31" + band + "DQ". The second is the easting and the northing, each cut to its last five
     * digits and separated by a space.
     */
    public String[] FromLatLng(double latitude, double longitude) {
        double convertedLatitude, convertedLongtude,
                convertedEasting, convertedNorthing,
                N, T, C, A, M,
                UTMScaleFactor, meridian;

        int UTM_Zone_Number;

        //convert decimal degrees to radian measure
        convertedLatitude = degToRad(latitude);
        convertedLongtude = degToRad(longitude);

        //Zone Number as an Integer
        UTM_Zone_Number = (int) (Math.floor((longitude + 180) / 6) + 1);

        if (longitude == 180.0)
            UTM_Zone_Number = 60;

        //Special zone for Norway
        if (latitude >= 56.0 && latitude < 64.0 && longitude >= 3.0 && longitude < 12.0)
            UTM_Zone_Number = 32;

        if (latitude >= 72.0 && latitude < 84.0) {
            if (longitude >= 0.0 && longitude < 9.0)
                UTM_Zone_Number = 31;
            else if (longitude >= 9.0 && longitude < 21.0)
                UTM_Zone_Number = 33;
            else if (longitude >= 21.0 && longitude < 33.0)
                UTM_Zone_Number = 35;
            else if (longitude >= 33.0 && longitude < 42.0)
                UTM_Zone_Number = 37;
        }

        //+3 puts origin in middle of zone
        meridian = convertedLongtude - degToRad(UTM_Zone_Number * 6 - 183);

        //Compute necessary values
        N = 6378137.0 / Math.sqrt(1 - 0.00669438 * Math.sin(convertedLatitude) * Math.sin(convertedLatitude));
        // T is tan² of the latitude, C is a scaled cos², and A is the longitude offset from the
        // zone's central meridian times cos latitude. N is a radius term and M an arc term; the
        // easting and northing series below combine them.
        T = Math.tan(convertedLatitude) * Math.tan(convertedLatitude);
        C = 0.006739496752268451 * Math.cos(convertedLatitude) * Math.cos(convertedLatitude);
        A = Math.cos(convertedLatitude) * meridian;
        M = 6378137.0 * (0.9983242984503243 * convertedLatitude - 0.002514607064228144 * Math.sin(2 * convertedLatitude) + 2.639046602129982e-06 * Math.sin(4 * convertedLatitude) - 3.418046101696858e-09 * Math.sin(6 * convertedLatitude));

        //Compute Easting
        UTMScaleFactor = 0.9996;

        convertedEasting = UTMScaleFactor * N * (A + (1 - T + C) * A * A * A / 6 + (5 - (18 * T) + T * T + (72 * C) - 0.39089081163157013) * A * A * A * A * A / 120) + 500000.0; //500000.0 is false easting

        //Compute Northing
        convertedNorthing = UTMScaleFactor * (M + N * Math.tan(convertedLatitude) * (A * A / 2 + (5 - T + (9 * C) + (4 * C * C)) * A * A * A * A / 24 + (61 - (58 * T) + T * T + (600 * C) - 2.2240339282485886) * A * A * A * A * A * A / 720));
        //10000000.0 is false northing if in southern hemisphere
        if (latitude < 0)
            convertedNorthing += 10000000.0;

        // Padding prepends zeros and keeps the last five characters, so easting 448251 becomes
        // "48251" and 5000 becomes "05000". The int cast drops the fractional metres.
        return new String[]{String.format(Locale.US, "%d%s", UTM_Zone_Number, new CoordsTransform().UTMGridZone(latitude) + get100kID(convertedEasting, convertedNorthing, UTM_Zone_Number)), String.format("%s %s",
                ("00000" + ((int) convertedEasting)).substring(("00000" + ((int) convertedEasting)).length() - 5),
                ("00000" + ((int) convertedNorthing)).substring(("00000" + ((int) convertedNorthing)).length() - 5))
        };
    }

    private double degToRad(double deg) {
        return deg * (Math.PI / 180.0);
    }

    // latitude bands of 8 degrees from -80, lettered from 'C'
    private char getLetterDesignator(double latitude) {
        // Latitudes below -80, or at or above 80, fall through the loop and give 'Z'. Example: 45
        // lies in the band starting at 40, the sixteenth band, so the letter is 'C'+15.
        char letter = 'C';
        for (double bandSouth = -80.0; bandSouth < 80.0; bandSouth += 8.0) {
            if (latitude >= bandSouth && latitude < bandSouth + 8.0)
                return letter;
            letter++;
        }
        return 'Z';
    }

}
