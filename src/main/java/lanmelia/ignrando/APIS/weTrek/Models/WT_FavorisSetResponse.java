/*
 * Response type extending WT_BaseResponseNoData, so it declares no payload of its own.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_FavorisSetResponse extends WT_BaseResponseNoData
{
    public WT_FavorisSetResponse()
    {

    }
}
