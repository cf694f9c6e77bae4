/*
 * Point-of-interest model variant keyed by String, adding no members.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_PoiInfoCreateRes extends WT_PoiInfo_Base<String> {}
