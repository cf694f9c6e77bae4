package lanmelia.ignrando.APIS.weTrek.Models;

/**
 * weTrek answer without payload.
 */
public class WT_BaseResponseNoData {
}
