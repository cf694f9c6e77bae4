/*
 * Response wrapper whose WT_BaseResponse payload is a WT_Count.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_DeleteResponse extends WT_BaseResponse<WT_Count>
{
    public WT_DeleteResponse()
    {

    }
}
