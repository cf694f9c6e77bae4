/*
 * Builds an ACTION_SENDTO intent with a mailto: URI, so only e-mail apps answer it, and fills in
 * the recipient, the subject and a device-info body.
 */
package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import lanmelia.ignrando.R;

/**
 * Opens the e-mail app on a message to the app's contact address, with the app and device
 * versions in the body.
 */
public class Email {
    public static final String CONTACT_ADDRESS = "contact@ignrando.fr";

    public static void sendRatingEmail(Activity activity) {
        // The subject reads app name, " Android " and the version name, which is empty when the
        // package lookup fails.
        String subject = activity.getString(R.string.app_name) + " Android " + ClearData.getVersionName(activity);
        // The leading blank lines leave room for the user's own text above the "---" separator.
        String body = "\n\n---\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{CONTACT_ADDRESS});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Email", "No e-mail app", e);
        }
    }
}
