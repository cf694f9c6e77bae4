/*
 * Holds the positions that other clients share, each a PositionVisible that adds the sender text
 * and a date string to the base coordinates. Helpers split the client text at its last space into
 * a name and an email, and turn the date into epoch milliseconds and a time-ago label. getId gives
 * each position an int id, taken from a byte hash of the client text. When that text is empty, the
 * id comes instead from the static counter _idGlobal, which all instances share. The id is cached
 * after the first call.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import lanmelia.ignrando.Utils.UnitsFormatter;

public class PositionPartageVisible {
    double time;
    static int _idGlobal = 0;

    public double getTime() {
        return time;
    }

    PositionVisible[] positions;

    public PositionVisible[] getPositions() {
        return positions;
    }

    public class PositionVisible extends PositionAdd {
        String client;
        String date;
        int _id = -1;
        /**
         * Twelve hours in milliseconds, which is 43,200,000.
         */
        public static final long TIMEOUT_FOR_VALID_LOCATION = 1000 * 60 * 60 * 12;

        /**
         * Set by getId after the first computation, so the id stays fixed for this object from
         * then on.
         */
        private boolean hashCalculated = false;

        public PositionVisible() {
            super();
            _id = -1;
            client = "";
            date = "";
        }

        public PositionVisible(double lat, double lng, double alt, String statut, String client, String date) {
            super(lat, lng, alt, statut);
            this.client = client;
            this.date = date;
        }

        public String getClient() {
            return client;
        }

        /**
         * The text is split only when its last space is past index 1, and the name is cut at index
         * i - 1, which is one character before that space. A null client gives an empty string,
         * and text with no qualifying space is returned whole.
         */
        public String getClientName() {
            if (client == null)
                return "";
            String nom = client;
            int i = client.lastIndexOf(' ');
            if (i > 1) {
                nom = client.substring(0, i - 1);
            }
            return nom;
        }

        /**
         * Returns the text after the last space when that space is past index 1; otherwise it
         * returns the whole client text.
         */
        public String getEmail() {
            if (client == null)
                return "";
            String email = client;
            int i = client.lastIndexOf(' ');
            if (i > 1) {
                email = client.substring(i + 1);
            }
            return email;
        }

        /**
         * A null or empty date returns 0, not default_val; default_val is used only when parsing
         * fails. From API 26 onward the string is read as UTC, while older versions read it
         * through SimpleDateFormat in the device's default time zone.
         */
        public long getTimeStamp(long default_val) {
            long then = 0;
            if (date == null || date.length() <= 0)
                return 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    then = LocalDateTime.parse(date, formatter).atOffset(ZoneOffset.ofHours(0)).toInstant().toEpochMilli();
                } catch (Exception e) {
                    e.printStackTrace();
                    then = default_val;
                }
            } else {
                @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date2 = null;
                try {
                    date2 = sdf.parse(date);
                    then = date2.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    then = default_val;
                }
            }
            return then;
        }

        /**
         * Falls back to the raw date string when no positive timestamp is available. Otherwise the
         * seconds elapsed since that moment are cast to int and passed to
         * UnitsFormatter.FormatTime.
         */
        public String getFormattedTimeAgo(Context context) {
            long then = getTimeStamp(-1);
            if (then <= 0)
                return getDate();
            int elapsedSecs = (int)((System.currentTimeMillis() - then) / 1000);
            return UnitsFormatter.FormatTime(context, elapsedSecs, 2, true, false);
        }

        public String getDate() {
            return date != null ? date : "";
        }

        /**
         * Each signed byte is shifted left by its index modulo 23 and added to the sum, so the
         * result can wrap and turn negative. For example, the client "ab" gives 97 + (98 << 1) =
         * 293.
         */
        public int getId() {
            if (!hashCalculated) {
                if (client == null || client.length() == 0) {
                    _idGlobal++;
                    _id = _idGlobal;
                    Log.d("HASH_GEN", "Global = " + _idGlobal);
                } else {
                    byte[] bytes = client.getBytes(StandardCharsets.UTF_8);
                    int hash = 0;
                    for (int i = 0; i < bytes.length; i++) {
                        hash += bytes[i] << i % 23;
                    }
                    _id = hash;
                    Log.d("HASH_GEN", client + "->hash = " + _id);
                }
                hashCalculated = true;
            }
            return _id;
        }
    }
}
