/*
 * Response wrapper whose WT_BaseResponse payload is a list of communities.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import java.util.ArrayList;

public class WT_CommunauteListResponse extends WT_BaseResponse<ArrayList<WT_Communaute> >
{
    public WT_CommunauteListResponse()
    {

    }
}
