/*
 * Response wrapper whose data is a single WT_PoiInfo.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_PoiGetResponse  extends WT_BaseResponse<WT_PoiInfo> {

}
