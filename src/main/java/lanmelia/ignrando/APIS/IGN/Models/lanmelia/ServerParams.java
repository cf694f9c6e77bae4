/*
 * Holds server settings read from a JSON document shaped like the sample below: an id, an ign
 * block with an online flag, and a list of map layers. Each layer has an id, a min and max, a URL
 * template and a type. getLayerInfo looks a layer up by id.
 */
package lanmelia.ignrando.APIS.IGN.Models.lanmelia;

public class ServerParams {
    /**
     * {
     *   "_id": "0",
     *   "ign": {
     *     "online": true
     *   },
     *   "layers": [
     *     {
     *       "id": "GEOGRAPHICALGRIDSYSTEMS.SCAN100",
     *       "min": 0,
     *       "max": 16,
     *       "url": "https://wxs.ign.fr/XXXXXXXX/geoportail/wmts?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=GEOGRAPHICALGRIDSYSTEMS.SCAN100&MATRIXSET=PM&FORMAT=image/jpeg&STYLE=normal&TILECOL={x}&TILEROW={y}&TILEMATRIX={z}",
     *       "type": "tile"
     *     }
     *     , ...
     *   ]
     * }
     */

    String _id;
    ServerParams.ignInfo ign;
    ServerParams.layerInfo layers[];

    public String get_id() {
        return _id;
    }

    public ignInfo getIgn() {
        return ign;
    }


    /**
     * @return layers array
     */
    public layerInfo[] getLayers() {
        return layers;
    }

    /**
     *
     * @return layerinfo for a given id
     */
    public  layerInfo getLayerInfo(String _id)
    {
        // Linear scan that returns the first exact id match, or null. layers must be set and each
        // layer's id must be non-null, or this throws NullPointerException.
        for (ServerParams.layerInfo info : layers)
        {
            if (info.id.compareTo(_id) == 0)
                return info;
        }
        return null;
    }

    public class ignInfo {
        boolean online;

        public boolean isOnline() {
            return online;
        }
    }

    /**
     * Layers information
     */
    public class layerInfo
    {
        String id;
        int min;
        int max;
        /**
         * URL template with {x}, {y} and {z} placeholders, left unfilled here.
         */
        String url;
        String type;

        public String getId() {
            return id;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }
}
