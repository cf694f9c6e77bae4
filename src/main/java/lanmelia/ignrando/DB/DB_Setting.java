/*
 * Holds one named setting as a string, and tracks whether setStringValue has changed it so the
 * caller can tell which settings need writing.
 */
package lanmelia.ignrando.DB;

public class DB_Setting {
    private long id;
    private String name,stringValue;
    private boolean modified = false;
    public DB_Setting(long id,String name,String stringValue){
        this.id = id;
        this.name = name;
        this.stringValue = stringValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isModified() {
        return modified;
    }


    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * A null value is returned as "".
     */
    public String getStringValue() {
        if(stringValue == null)
            return "";
        return stringValue;
    }
    /**
     * Any parse failure, null included, returns _default; for example, "abc" with a default of 5
     * gives 5.
     */
    public int getIntValue(int _default) {
        int value;
        try {
            value = Integer.parseInt(stringValue);
        } catch (Exception ex) {
            value = _default;
        }
        return value;
    }

    public long getLongValue(long _default) {
        long value;
        try {
            value = Long.parseLong(stringValue);
        } catch (Exception ex) {
            value = _default;
        }
        return value;
    }

    public double getDoubleValue(double _default) {
        double value;
        try {
            value = Double.parseDouble(stringValue);
        } catch (Exception ex) {
            value = _default;
        }
        return value;
    }

    /**
     * Sets modified even when the new value equals the old one.
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
        modified = true;
    }
}
