/*
 * Reads a raw resource into a String using the platform default charset, and returns an empty
 * string if any exception occurs.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;

import java.io.InputStream;

public class RawResources {

    public static String readRawResource(Context context, int resourceId)
    {
        String result="";
        try {
        InputStream inputStream = context.getResources().openRawResource(resourceId);

        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        result = new String(buffer);
        inputStream.close();
        }
        catch (Exception e) {
            // The exception is only printed, so the caller receives the initial empty result.
            e.printStackTrace();
        }
        return result;
    }
}
