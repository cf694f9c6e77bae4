/*
 * Holds two sets of cell-provider layers, a shared set and an extra set, each built from a map of
 * provider name to URL. setProviders replaces one set at a time and sorts both name lists
 * case-insensitively. It then merges the shared and extra sets and hands them to AppSettings,
 * keeping the returned array of names as the providers needing reload. The public getters expose
 * only the shared set; the merged view exists only inside this class.
 */
package lanmelia.ignrando.DB.FireBase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import lanmelia.ignrando.DB.AppSettings;

public class CellProviders {
    /**
     * Names from the non-extra map; _providerUrls is keyed by the same names, as _providersExtra
     * and _providerUrlsExtra are for the extra set.
     */
    ArrayList<String> _providers = new ArrayList<String>();
    ArrayList<String> _providersExtra = new ArrayList<String>();
    /**
     * Result of the last AppSettings call, replaced on every setProviders run.
     */
    String []providersNeedReload = null;
    HashMap<String, String> _providerUrls = new HashMap<String, String>();
    HashMap<String, String> _providerUrlsExtra = new HashMap<String, String>();

    public String[] getProvidersNeedReload() {
        return this.providersNeedReload;
    }

    public ArrayList<String> get_providers() {
        return _providers;
    }

    public HashMap<String, String> get_providerUrls() {
        return _providerUrls;
    }

    public static final String KEY_COLLECTION_CELLPROVIDERS = "CellProviders";
    public static final String KEY_COLLECTION_CELLPROVIDERS_EXTRA = "CellProvidersExtra";



    public CellProviders(Context ctx, Map<String, Object> data, boolean storeAsExtra) {
        this.setProviders(ctx, data, storeAsExtra);
    }

    private final Comparator<String> providerComparator = new Comparator<String>() {
        @Override
        public int compare(String providerA, String providerB) {
            int result = providerA.compareToIgnoreCase(providerB);
            return result;
        }
    };

    /**
     * Null data leaves both sets untouched but still re-sorts them and re-pushes the merged set to
     * AppSettings. Non-null data clears only the chosen set first, so a call with storeAsExtra
     * true never disturbs the shared set. Each value is stored through toString, so a null value
     * throws.
     */
    public void setProviders(Context ctx, Map<String, Object> data, boolean storeAsExtra){
        if(data != null) {
            if (!storeAsExtra) {
                _providers.clear();
                _providerUrls.clear();
            } else {
                _providersExtra.clear();
                _providerUrlsExtra.clear();
            }
            for (Map.Entry<String, Object> p : data.entrySet()) {
                if (!storeAsExtra) {
                    _providers.add(p.getKey());
                    _providerUrls.put(p.getKey(), p.getValue().toString());
                } else {
                    _providersExtra.add(p.getKey());
                    _providerUrlsExtra.put(p.getKey(), p.getValue().toString());
                }
            }
        }
        // Both lists are sorted on every call because either one may have just been refilled.
        Collections.sort(_providers, providerComparator);
        Collections.sort(_providersExtra, providerComparator);

        this.providersNeedReload = AppSettings.getInstance().setGSMProviderLayers(ctx, getProviders(), getProviderUrls());
    }

    /**
     * Shared names come first, then extra names, each in sorted order. With 2 shared and 1 extra
     * the array has length 3, and the extra name sits at index 2. A name in both sets appears
     * twice.
     */
    private String[] getProviders() {
        int sizeShared = _providers.size();
        int sizeExtra = _providersExtra.size();
        String[] result = new String[sizeShared + sizeExtra];
        System.arraycopy(_providers.toArray(new String[0]), 0, result, 0, sizeShared);
        System.arraycopy(_providersExtra.toArray(new String[0]), 0, result, sizeShared, sizeExtra);
        return result;
    }

    /**
     * Extra URLs are put last, so where a name is in both sets the extra URL wins.
     */
    private HashMap<String, String> getProviderUrls() {
        HashMap<String, String> result = new HashMap<String, String>();
        result.putAll(_providerUrls);
        result.putAll(_providerUrlsExtra);
        return result;
    }
}
