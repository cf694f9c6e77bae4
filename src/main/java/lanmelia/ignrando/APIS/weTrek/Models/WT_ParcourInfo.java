/*
 * Route details whose points of interest are typed as WT_PoiInfo.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_ParcourInfo extends WT_ParcourInfo_Base<WT_PoiInfo> {

}
