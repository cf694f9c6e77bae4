/*
 * Looks up legend text for cell providers from a map loaded once in the constructor. Lookups fall
 * back through an English variant, keyed with an "-en" suffix, and then through a "default" entry.
 */
package lanmelia.ignrando.DB.FireBase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CellProvidersLegend {
    HashMap<String, String> _providers = new HashMap<>();

    public static final String KEY_COLLECTION_CELLPROVIDERSLEGEND = "CellProvidersLegends";


    public CellProvidersLegend(Context ctx, Map<String, Object> data) {
        if(data != null) {
            for (Map.Entry<String, Object> p : data.entrySet()) {
                _providers.put(p.getKey(), p.getValue().toString());
            }
        }
    }

    /**
     * With useLocal true the order is key, key-en, default, default-en. With useLocal false it is
     * key-en, default-en, default, and the plain key is ignored. Empty or missing entries are
     * skipped; if nothing matches the result is "". Example: with entries a-en=X and default=D,
     * getLegend("a", true) finds a empty, then returns X.
     */
    public String getLegend(String key, boolean useLocal){

        String legend = "";
        String legendEnglish = "";
        if(_providers.containsKey(key)) {
            legend = _providers.get(key);
        }
        if(useLocal && !legend.isEmpty()) {
            return legend;
        }
        if(_providers.containsKey(key + "-en")) {
            legendEnglish = _providers.get(key + "-en");
        }
        if(!legendEnglish.isEmpty()) {
            return legendEnglish;
        }

        String legendDefault = "";
        String legendDefaultEnglish = "";
        if(_providers.containsKey("default")) {
            legendDefault = _providers.get("default");
        }
        if(!useLocal || legendDefault.isEmpty()) {
            if (_providers.containsKey("default-en")) {
                legendDefaultEnglish = _providers.get("default-en");
            }
            if (!legendDefaultEnglish.isEmpty()) {
                return legendDefaultEnglish;
            }
        }
        return  legendDefault;
    }
}
