/*
 * Custom cluster styling for the MapLibre annotation plugin. apply adds one circle layer per color
 * level to the style, then a text layer for the cluster counts, all on the given cluster source.
 * Layer ids include the instance name, so several clustered managers can share one style without
 * clashing ids. Radius, text size, text and text color come from the inherited ClusterOptions
 * getters when set, and from fixed defaults otherwise.
 */
package lanmelia.ignrando.objects;

import androidx.core.util.Pair;

import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.ClusterOptions;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.SymbolLayer;

import static org.maplibre.android.style.expressions.Expression.all;
import static org.maplibre.android.style.expressions.Expression.get;
import static org.maplibre.android.style.expressions.Expression.gte;
import static org.maplibre.android.style.expressions.Expression.has;
import static org.maplibre.android.style.expressions.Expression.literal;
import static org.maplibre.android.style.expressions.Expression.lt;
import static org.maplibre.android.style.expressions.Expression.toNumber;
import static org.maplibre.android.style.layers.PropertyFactory.circleColor;
import static org.maplibre.android.style.layers.PropertyFactory.circleRadius;
import static org.maplibre.android.style.layers.PropertyFactory.textAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.textColor;
import static org.maplibre.android.style.layers.PropertyFactory.textField;
import static org.maplibre.android.style.layers.PropertyFactory.textIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textSize;

public class ClusterOptionsCustom extends ClusterOptions {

    private String name;
    public ClusterOptionsCustom(String name) {
        super();
        this.name = name;
    }

    @Override
    public void apply(Style style, String clusterSourceId) {
        // Each level pairs a minimum point count (first) with a color (second). Thresholds must
        // come in descending order, because each level's upper bound is the previous level's
        // threshold.
        Pair<Integer,Integer>[] levels = getColorLevels();

        // Adding a layer for each color level
        for (int i = 0; i < levels.length; i++) {
            style.addLayer(createClusterLevelLayer(i, levels, clusterSourceId));
        }

        // Adding a text layer to show the amount of clusters
        style.addLayer(createClusterTextLayer(clusterSourceId));
    }
    private CircleLayer createClusterLevelLayer(int level, Pair<Integer, Integer>[] levels, String clusterSourceId) {
        Expression circleRadius = getCircleRadius();
        // With name "a", the ids are cluster-a0, cluster-a1 and so on.
        CircleLayer circleLayer = new CircleLayer("cluster-"+name +level, clusterSourceId);
        circleLayer.setProperties(circleColor(levels[level].second),
                circleRadius(circleRadius != null ? circleRadius : Expression.literal((float) 18)));

        Expression pointCount = toNumber(get("point_count"));

        // Only features with point_count match. Level 0 takes every count at or above its
        // threshold; level i takes counts from its own threshold up to, but not including, level
        // i-1's. Thresholds 100, 50, 0 give >=100, 50-99 and 0-49.
        circleLayer.setFilter(level == 0
                ? all(has("point_count"),
                gte(pointCount, literal(levels[level].first)))
                : all(has("point_count"),
                gte(pointCount, literal(levels[level].first)),
                lt(pointCount, literal(levels[level - 1].first)))
        );
        return circleLayer;
    }
    private SymbolLayer createClusterTextLayer(String clusterSourceId) {
        Expression textField = getTextField();
        Expression textSize = getTextSize();
        Expression textColor = getTextColor();
        // Added after the circle layers, so counts draw on top. Ignoring placement and allowing
        // overlap keeps each count visible even when clusters crowd.
        return new SymbolLayer("cluster-"+name+"text", clusterSourceId)
        .withProperties(
                textField(textField != null ? textField : get("point_count")),
                textSize(textSize != null ? textSize : Expression.literal((float) 12)),
                textColor(textColor != null ? textColor : Expression.color(
                        android.graphics.Color.WHITE)),
                textIgnorePlacement(true),
                textAllowOverlap(true)
        );
    }
}
