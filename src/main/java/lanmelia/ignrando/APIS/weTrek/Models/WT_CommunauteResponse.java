/*
 * Response wrapper whose WT_BaseResponse payload is a single community.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_CommunauteResponse extends WT_BaseResponse<WT_Communaute>
{
    public WT_CommunauteResponse()
    {

    }
}
