/*
 * Checks an email address against Android's built-in pattern after trimming surrounding spaces,
 * and rejects null.
 */
package lanmelia.ignrando.Utils;

import android.util.Patterns;

public class ValidationUtils {

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
