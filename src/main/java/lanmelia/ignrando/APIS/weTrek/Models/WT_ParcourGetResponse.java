/*
 * Response wrapper whose data is a single WT_ParcourInfo.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_ParcourGetResponse  extends WT_BaseResponse<WT_ParcourInfo> {

}
