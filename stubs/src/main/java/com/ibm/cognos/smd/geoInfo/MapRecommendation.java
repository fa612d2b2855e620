/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.smd.geoInfo;

/** The map that covers a set of locations: regions, or points with the region layer they lie in. */
public class MapRecommendation {
    private final String mMapName;
    private final String mLayerName;
    private final String mRegionName;

    public MapRecommendation(String mapName, String layerName, String regionName) {
        mMapName = mapName;
        mLayerName = layerName;
        mRegionName = regionName;
    }

    public boolean mapExists() {
        return mMapName != null;
    }

    /** True when the locations are points; the region layer is then their enclosing regions. */
    public boolean hasRegionName() {
        return mRegionName != null;
    }

    public String getMapName() {
        return mMapName;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public String getLayerName() {
        return mLayerName;
    }
}
