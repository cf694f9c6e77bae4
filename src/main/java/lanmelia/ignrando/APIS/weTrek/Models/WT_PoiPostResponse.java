/*
 * Response wrapper whose data payload is a single WT_PoiInfo.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_PoiPostResponse extends WT_BaseResponse<WT_PoiInfo> {
}
