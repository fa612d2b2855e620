/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.smd.geoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Recommends a map from a small built-in table of countries, states or provinces, and cities. */
public class MapRecommender {
    private static final String[] COUNTRIES = { "Canada", "United States", "Mexico", "Brazil", "France", "Germany", "Italy", "Spain", "China", "Japan" };
    private static final String[] REGIONS = { "Ontario", "Quebec", "British Columbia", "Alberta", "California", "Texas", "Florida", "New York" };
    private static final String[] CITIES = { "Toronto", "Ottawa", "Montreal", "Vancouver", "Calgary", "Los Angeles", "Houston", "Miami" };

    private static final MapRecommender INSTANCE = new MapRecommender();

    /** place name to { map, layer, region layer or null } */
    private final Map<String, String[]> mPlaces = new HashMap<String, String[]>();

    private MapRecommender() {
        add(COUNTRIES, new String[] { "World", "Countries", null });
        add(REGIONS, new String[] { "NorthAmerica", "StatesProvinces", null });
        add(CITIES, new String[] { "NorthAmerica", "Cities", "StatesProvinces" });
    }

    private void add(String[] names, String[] layer) {
        for (String name : names) {
            mPlaces.put(name.toLowerCase(Locale.ROOT), layer);
        }
    }

    public static MapRecommender getInstance() {
        return INSTANCE;
    }

    /** The layer that most of the locations fall on; no map when none does. */
    public MapRecommendation recommendMap(List<String> locations) {
        Map<String[], Integer> hits = new HashMap<String[], Integer>();
        String[] best = null;
        for (String location : locations) {
            String[] layer = mPlaces.get(location.trim().toLowerCase(Locale.ROOT));
            if (layer != null) {
                Integer count = hits.get(layer);
                hits.put(layer, count == null ? 1 : count + 1);
                if (best == null || hits.get(layer) > hits.get(best)) {
                    best = layer;
                }
            }
        }
        if (best == null || hits.get(best) * 2 <= locations.size()) {
            return new MapRecommendation(null, null, null);
        }
        return new MapRecommendation(best[0], best[1], best[2]);
    }
}
