package lanmelia.ignrando.DB.FireBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.DB.AppSettings;

/**
 * Describes how route name prefixes are suggested: either a flat list of prefixes, or named parts
 * that each have their own list of allowed values. getPartDetails turns the parts into PartsDetail
 * objects. For each part it preselects the value matching the same position in the current route
 * prefix from AppSettings, split on underscores.
 */
public class SuggestedRoutePrefixes {
    private Boolean enabled;
    private List<String> prefixes = null;
    private List<String> partNames = null;
    private Map<String, List<String>> parts = null;
    private String datePostfix = "";
    private String datePrefix = "";
    String separator = "_";

    public Map<String, List<String>> getParts() {
        return parts;
    }
    public List<String> getPrefixes() {
        return prefixes;
    }
    public List<String> getPartNames() {
        return partNames;
    }

    public String getDatePostfix() {
        return datePostfix;
    }

    public String getDatePrefix() {
        return datePrefix;
    }
    public boolean isEnabled() {
        // A null enabled reads as false.
        return enabled != null && enabled.booleanValue();
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * Parts mode counts as valid when partNames is non-empty and parts has exactly as many entries
     * as partNames; otherwise a non-empty prefixes list is needed. Only sizes are compared, not
     * keys. Example: partNames [A, B] with parts holding only A falls through to the prefixes
     * check.
     */
    public boolean isValid() {
        if(partNames != null && !partNames.isEmpty() && parts != null && parts.size() == partNames.size()){
            return true;
        }
        return prefixes != null && !prefixes.isEmpty();
    }

    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }

    public String getSeparator() {
        return this.separator;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SuggestedRoutePrefixes.
     */
    public class PartsDetail{
        /**
         * Starts at 0, so the first value stays selected unless getPartDetails finds a match.
         */
        int selectedIndex = 0;
        String partName;
        List<String> possibleValues;

        public PartsDetail(String partName, List<String> possibleValues) {
            this.partName = partName;
            this.possibleValues = possibleValues;
        }
        public String getPartName() {
            return partName;
        }
        public List<String> getPossibleValues() {
            return possibleValues;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int newIndex) {
            this.selectedIndex = newIndex;
        }

        public String getSelectedText(){
            // An index outside the list, including a negative one, yields "" instead of throwing.
            if(this.selectedIndex < possibleValues.size() && this.selectedIndex > -1) return possibleValues.get(this.selectedIndex);
            return "";
        }
    }

    /**
     * Returns an empty list when partNames or parts is null. A part with no values is skipped, but
     * i still advances, so positions in the current prefix stay aligned with partNames rather than
     * with the result list. Example: partNames [a, b, c], b has no values, and the prefix is
     * x_y_z; a is matched against x and c against z.
     */
    public ArrayList<PartsDetail> getPartDetails() {
        ArrayList<PartsDetail> result = new ArrayList<>();
        if(partNames == null || parts == null) return result;
        String currentRoutePrefix = AppSettings.getInstance().getRoutePrefix();
        String[] currentParts = currentRoutePrefix.split("_");
        int i = 0;
        for(String part:partNames){
            List<String> possibleValues = parts.get(part);
            if(possibleValues != null && !possibleValues.isEmpty()) {
                PartsDetail pd = new PartsDetail(part, possibleValues);
                // Preselect the value matching the current route prefix part
                if(currentParts.length > i){
                    for(int idx=0; idx < possibleValues.size(); idx++){
                        if(possibleValues.get(idx).equals(currentParts[i])){
                            pd.setSelectedIndex(idx);
                            break;
                        }
                    }
                }
                result.add(pd);
            }
            i++;
        }
        return  result;
    }
}
