/*
 * Holds an account's subscription options and decides which of them are currently in force. Each
 * inner Option has a code plus start and expiration dates stored as yyyy-MM-dd strings.
 * getValidOptions filters the option array through Option.isValid, which requires both
 * isValidStart and isValidEnd to pass. The filtered array is computed on the first call and cached
 * in validOptions.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Options {
    double time = 0;
    public Options () {
        time = 0;
    }

    public Option[] getOptions() {
        return options;
    }

    /**
     * Returns null when options is null. Otherwise the cached array is returned on every later
     * call, even as time passes.
     */
    public Option[] getValidOptions() {
        if (options == null)
            return null;
        if (validOptions != null)
            return validOptions;
        ArrayList<Option> opts = new ArrayList<>();
        for (Option option : options) {
            if (option.isValid())
                opts.add(option);
        }
        validOptions = opts.toArray(new Option[0]);
        return validOptions;
    }

    Option[] options;
    Option[] validOptions = null;

    public double getTime() {
        return 0;
    }

    public static final String SUBSCRIPTION_1 = "ignfr.1an";
    public static final String SUBSCRIPTION_1a = "ignfr.1mois";

    public static final String SUBSCRIPTION_2 = "oaci.1an";
    public static final String SUBSCRIPTION_2a = "oaci.1mois";

    public class Option {
        String code_option;
        String souscription_abonnement;
        String expiration_abonnement;

        public Option() {
        }

        public String getCode_option() {
            return code_option;
        }

        public String getSouscription_abonnement() {
            return souscription_abonnement;
        }

        public String getExpiration_abonnement() {
            return expiration_abonnement;
        }

        public boolean isValid() {
            return isValidStart() && isValidEnd();
        }

        /**
         * True only when the start date parses and falls strictly before now; a parse failure is
         * logged and counts as not started. The date is read as midnight in the device's default
         * time zone.
         */
        public boolean isValidStart() {
            @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date start = null;
            try {
                start = sdf.parse(souscription_abonnement);
                if (start.before(Calendar.getInstance().getTime()))
                    return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * An empty or null expiration means there is no end, so the option is valid. Otherwise it
         * stays valid until seven days after midnight of its expiration date, and an unparsable
         * date gives false.
         */
        public boolean isValidEnd() {
            @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (expiration_abonnement == null || expiration_abonnement.length() == 0)
                return true;
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(expiration_abonnement));
                c.add(Calendar.DATE, 7);
                Date now = Calendar.getInstance().getTime();
                if (c.getTime().after(now))
                    return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns the expiration as epoch milliseconds at midnight in the device's time zone, or
         * -1 when the date is empty or cannot be parsed.
         */
        public Long getExpire() {
            @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (expiration_abonnement == null || expiration_abonnement.length() == 0)
                return (long)-1;
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(expiration_abonnement));
                return c.getTime().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return (long)-1;
        }
    }
}
