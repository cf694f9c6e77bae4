/*
 * Route details whose points of interest use the WT_PoiInfoCreateRes type.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_ParcourInfo_Create extends WT_ParcourInfo_Base<WT_PoiInfoCreateRes> {

}
