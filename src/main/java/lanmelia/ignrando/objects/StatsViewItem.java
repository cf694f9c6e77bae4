package lanmelia.ignrando.objects;

/**
 * One statistic of the navigation/recording stats pager: its label, the view type that tells the
 * adapter how to format it, and its values (the second one for coordinates and ascent/descent).
 */
public class StatsViewItem {

    private final int viewType;
    private final String label;
    private Double[] values;

    public StatsViewItem(int viewType, String label, Double[] values) {
        this.viewType = viewType;
        this.label = label;
        this.values = values;
    }

    public int getViewType() {
        return viewType;
    }

    public String getLabel() {
        return label;
    }

    public Double getValue() {
        return values == null || values.length == 0 ? null : values[0];
    }

    public void setValue(Double value) {
        if (values == null || values.length == 0)
            values = new Double[1];
        values[0] = value;
    }

    public Double[] getValues() {
        return values;
    }

    public void setValues(Double[] values) {
        this.values = values;
    }
}
