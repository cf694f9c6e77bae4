/*
 * Point-of-interest model, keyed by Integer, that converts itself into a PoiInfoResult on first
 * request and keeps that result for later getters.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import android.content.Context;

import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;

public class WT_PoiInfo extends WT_PoiInfo_Base<Integer> {
    private PoiInfoResult poiDetails = null;

    public PoiInfoResult getPoiDetails() {
        if (poiDetails == null)
            poiDetails = PoiInfoResult.fromWT_PoiInfo(this, null);
        return poiDetails;
    }

    public PoiInfoResult getPoiDetails(Context context) {
        // Conversion runs only while the cache is empty, so a context passed after the first
        // conversion has no effect.
        if (poiDetails == null)
            poiDetails = PoiInfoResult.fromWT_PoiInfo(this, context);
        return poiDetails;
    }

    public void setPoiDetails(PoiInfoResult r) {
        poiDetails = r;
    }
}
