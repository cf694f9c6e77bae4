/*
 * Response wrapper for route creation whose data is a WT_ParcourInfo_Create.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_ParcourPostResponse extends WT_BaseResponse<WT_ParcourInfo_Create> {
}
