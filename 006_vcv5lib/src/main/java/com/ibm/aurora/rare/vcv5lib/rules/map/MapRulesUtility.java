/*
 * Static helpers that turn an associative-model subtree into map decisions. Location labels are
 * read from a geographic data item and handed to the map recommender. The resulting recommendation
 * counts as a region location when a map exists without a region name, and as a point location
 * when a map exists with one. The lowest-level helpers descend through the first non-metric child
 * at each level. getRegionLocationOnMap walks that path upward to pair a point level with a region
 * level that uses the same map file.
 */
package com.ibm.aurora.rare.vcv5lib.rules.map;

import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.cognos.aurora.api.model.IDataItem;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.query.data.IValueIterator;
import com.ibm.cognos.smd.geoInfo.MapRecommendation;
import com.ibm.cognos.smd.geoInfo.MapRecommender;

import java.util.ArrayList;
import java.util.List;

// A utility class used only by rules and only for Map Vfas
public class MapRulesUtility {

    /**
     * The constructor always throws, so the class can only be used through its static members.
     */
    protected MapRulesUtility() throws RAREException {
        // Prevent this class from being instantiated.
        throw new RAREException("MapRulesUtility is a static class and should not be initialized");
    }
    
    /*
    * Returns the region location on map, if so exists. A point location must be below the level of the region.
    * Returns null if no region location exists.
    */
    static InputScopeList getRegionLocationOnMap(InputScopeList input){
        // The path runs from the deepest level upward, so index 0 is the lowest non-metric level
        // and the last element is input itself; it is never empty.
        List<InputScopeList> inputPath = findLowestLevelPath(input);

        InputScopeList currentLevel = inputPath.get(0);
        MapRecommendation mapRecommendation = getMapRecommendation((AssociativeModelNodeScopeObject)currentLevel.getScope("model"));
        if (hasPointLocation(mapRecommendation)) {
            // This cannot be null here, because hasPointLocation already required mapExists.
            String pointFileName = getMapFile(mapRecommendation);
            // has point location, find if a level further up has region location
            for(int i=1; i<inputPath.size();i++){
                InputScopeList level = inputPath.get(i);
                AssociativeModelNodeScopeObject levelObj = (AssociativeModelNodeScopeObject)level.getScope("model");
                if(levelObj.hasNode()){
                    mapRecommendation = getMapRecommendation(levelObj);
                    // The first matching level closest to the bottom wins; e.g. for a path [city,
                    // state, country] where city is a point on X.cmf and state is a region on
                    // X.cmf, state is returned even if country also matches.
                    if( hasRegionLocation(mapRecommendation) && pointFileName.equals(getMapFile(mapRecommendation))){
                        return level;
                    }
                }
            }
        } else {
            // only need to check the current level's region location
            if (hasRegionLocation(mapRecommendation)) {
                // Without a point location at the bottom, only the bottom level itself is tested
                // as a region; higher levels are not examined.
                return currentLevel;
            }
        }
        return null;
    }

    /*
    * Returns the point location on map, if so exists. A point location must be below the level of the region.
    * Returns null if no point location exists.
    */
    static InputScopeList getPointLocationOnMap(InputScopeList input){
        // A point location is only looked for at the single lowest level, never higher up.
        InputScopeList lowestInput = findLowestLevel(input);
        AssociativeModelNodeScopeObject lowestLevel = (AssociativeModelNodeScopeObject)lowestInput.getScope("model");
        if(lowestLevel.hasNode()){
            MapRecommendation mapRecommendation = getMapRecommendation(lowestLevel);
            if(hasPointLocation(mapRecommendation)){
                return lowestInput;
            }
        }
        return null;
    }

    static MapRecommendation getMapRecommendation(AssociativeModelNodeScopeObject associativeModelNodeScopeObject){
        List<String> locations = fetchLocationLabels(associativeModelNodeScopeObject);
        // When the node has no data item or is not geographic, an empty label list is still passed
        // to the recommender.
        return MapRecommender.getInstance().recommendMap(locations);
    }

    static boolean hasRegionLocation(MapRecommendation mapRecommendation){
        // Region and point are mutually exclusive: the presence of a region name is what marks a
        // point location.
        return mapRecommendation.mapExists() && !mapRecommendation.hasRegionName();
    }

    static boolean hasPointLocation(MapRecommendation mapRecommendation){
        return mapRecommendation.mapExists() && mapRecommendation.hasRegionName();
    }

    static List<String> fetchLocationLabels(AssociativeModelNodeScopeObject associativeModelNodeScopeObject){

        List<String> locations = new ArrayList<String>();
        
        // Short-circuit evaluation ensures getConcept is only reached when a data item exists.
        if (associativeModelNodeScopeObject.getDataItem() != null && associativeModelNodeScopeObject.getConcept().isGeographic()) {
            IDataItem locationDataItem = associativeModelNodeScopeObject.getDataItem();
            // At most 30 unique values are sampled, which bounds the recommender's input.
            IValueIterator values = locationDataItem.fetchUniqueValues(30L);
            while(values.hasNext()) {
                IValue val = values.next();
                // A value is skipped when its formatted text occurs anywhere inside the item's own
                // label, since this is a substring test.
                if (!locationDataItem.getProperty("label").getFormattedValue().contains(val.getFormattedValue())) {
                    locations.add(val.getFormattedValue());
                } 
            }
        }

        return locations;
    }

    /*
    * Finds the lowest hierarchical item, under the associative model subtree
    */
    static InputScopeList findLowestLevel(InputScopeList input){
        AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
        while(itr.hasNext()){
            InputScopeList current = itr.next();
            AssociativeModelNodeScopeObject currentNode = (AssociativeModelNodeScopeObject)current.getScope("model");            
            // Metric children are skipped, and only the first non-metric child is followed. If
            // every child is a metric, input itself is the lowest level.
            if(! currentNode.isMetric()){
                return findLowestLevel(current);
            }
        }
        return input;
    }

    /*
    * Finds the hierarchicy of lowest hierarchical items, under the associative model subtree
    */
    static List<InputScopeList> findLowestLevelPath(InputScopeList input){
        AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
        List<InputScopeList> path = new ArrayList<InputScopeList>();

        while(itr.hasNext()){
            InputScopeList current = itr.next();
            AssociativeModelNodeScopeObject currentNode = (AssociativeModelNodeScopeObject)current.getScope("model");          
            if(! currentNode.isMetric()){
                path.addAll(findLowestLevelPath(current));

                // Breaking after the first non-metric child keeps the path to a single branch,
                // with deeper levels placed before input.
                break;
            }
        }
        path.add(input);
        return path;
    }

    // given ranges, return size of dot representing locations on map
    static String getMapPointSize(List<String> locations){
        // For example, 3 locations give "12", 7 give "8", and 0 or 10 or more give "5".
        if(locations.size() > 0 && locations.size() < 6){
            return "12";
        }
        else if(locations.size() > 5 && locations.size() < 10){
            return "8";
        }
        else{
            return "5";
        }
    }
    
    static String getMapFile(MapRecommendation mapRecommendation){
        if(mapRecommendation.mapExists()){
            return mapRecommendation.getMapName() + ".cmf";
        }else{
            return null;
        }
    }

    static String getMapRegion(MapRecommendation mapRecommendation){
        if(mapRecommendation.mapExists()){
            if(mapRecommendation.hasRegionName()){
                // The region table uses the region name when one is present, and otherwise the
                // layer name.
                return mapRecommendation.getRegionName() + ".TAB";
            }
            return mapRecommendation.getLayerName() + ".TAB";
        }
        else{
            return null;
        }
    }

    static String getMapPoint(MapRecommendation mapRecommendation){
        if(mapRecommendation.mapExists()){
            // The point table always uses the layer name, even when a region name exists.
            return mapRecommendation.getLayerName() + ".TAB";
        }
        else{
            return null;
        }
    }

}
