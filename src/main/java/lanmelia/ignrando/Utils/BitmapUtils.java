/*
 * Decodes a drawable resource shrunk by a power-of-two sample size so its pixel count fits under a
 * limit. It reads only the image bounds first, computes the sample size from them, then decodes
 * the pixels with the requested bitmap config.
 */
package lanmelia.ignrando.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {


    /**
     * Works on outWidth and outHeight, which must already be filled by a bounds-only decode;
     * returns 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxPixels) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height * width > maxPixels) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            int area=halfHeight*halfWidth;
            inSampleSize = 2;

            // Double inSampleSize until the reduced area fits in maxPixels
            while (area > maxPixels) {

                // Example: 4000x3000 with maxPixels 1,000,000 gives area 3,000,000 at size 2; one
                // pass gives 750,000 and size 4, which fits, so 4 is returned (1000x750).
                area=(halfHeight*halfWidth)/(inSampleSize*inSampleSize);
                inSampleSize *= 2;

            }
        }

        return inSampleSize;
    }



    /**
     * Any exception during either decode makes the method return null, so callers must handle
     * null.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int maxPixels,Bitmap.Config config) {
        try {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills only the size fields and allocates no pixels.
        BitmapFactory.decodeResource(res, resId, options);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxPixels);

        // Decode bitmap with inSampleSize set
        options.inPreferredConfig=config;
        options.inDither=true;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
        }
        catch (Exception ex)
        {
            //Missing resource
            return null;
        }

    }



}
