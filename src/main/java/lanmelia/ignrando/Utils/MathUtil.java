package lanmelia.ignrando.Utils;

public class MathUtil {

    /**
     * On success the value is stored in result[0]; on failure result is left unchanged.
     */
    public static boolean tryParseInt(String value, int[] result) {
        if (value == null)
            return false;
        try {
            int v = Integer.parseInt(value.trim());
            if (result != null && result.length > 0)
                result[0] = v;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
