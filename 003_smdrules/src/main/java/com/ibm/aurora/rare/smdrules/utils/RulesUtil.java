/*
 * Static helpers that read typed rule parameters from string maps with a default for missing
 * values, plus a check that a string names a concept class.
 */
package com.ibm.aurora.rare.smdrules.utils;

import com.ibm.cognos.aurora.api.smd.kb.IConcept;

import java.util.Map;

public class RulesUtil {

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null; both are caught, so any such input gives false.
     */
    public static boolean isConceptClass(String concept) {
        try {
            IConcept.EConceptClass.valueOf(concept);
            return true;
        } catch(Exception e) {
        	return false;
        }
    }	
    
    /**
     * A null map or a missing key gives the default; a present value is returned unchanged, even
     * when empty.
     */
    public static String getAttribute( String name, Map<String, String> attributes, String defaultVal) {
    	String result = defaultVal;
         if(attributes != null) {
        	 String value = attributes.get(name);
        	 if(value != null) {
        		 return value;
        	 }
         }    		
        return result;
    }

    /**
     * Accepts only "true" or "false" in any letter case; a value such as "yes" throws
     * NumberFormatException instead of falling back to the default.
     */
    public static boolean getAttribute( String name, Map<String, String> attributes, boolean defaultVal) {
    	boolean result = defaultVal;
         if(attributes != null) {
				String str = attributes.get( name );
				if (str != null) {
					if (str.equalsIgnoreCase("true")) {
						return true;
					} else if (str.equalsIgnoreCase("false")) {
						return false;
					} else {
						throw new NumberFormatException("Invalid boolean value: " + str);
					}
				}       
         }
        return result;
    }

    /**
     * A present value must be a plain integer: "1.5" or "3000000000" throws NumberFormatException
     * rather than returning the default.
     */
    public static int getAttribute( String name, Map<String, String> attributes, int defaultVal) {
    	int result = defaultVal;
         if(attributes != null) {
				String str = attributes.get( name );
				if (str != null) {
					result = Integer.valueOf(str).intValue();
				}       
         }
        return result;
    }       
    
    /**
     * Parsing follows Long.valueOf, so a value with a decimal point or outside the long range
     * throws NumberFormatException.
     */
    public static long getAttribute( String name, Map<String, String> attributes, long defaultVal) {
    	long result = defaultVal;
         if(attributes != null) {
				String str = attributes.get( name );
				if (str != null) {
					result = Long.valueOf(str).longValue();
				}       
         }
        return result;
    }    

    /**
     * Double.valueOf trims surrounding whitespace and accepts exponents, so " 1e3 " yields 1000.0.
     */
    public static double getAttribute( String name, Map<String, String> attributes, double defaultVal) {
    	double result = defaultVal;
         if(attributes != null) {
				String str = attributes.get( name );
				if (str != null) {
					result = Double.valueOf(str).doubleValue();
				}       
         }
        return result;
    }      

    /**
     * Values beyond float range parse to Infinity rather than failing, for example "1e40".
     */
    public static float getAttribute( String name, Map<String, String> attributes, float defaultVal) {
    	float result = defaultVal;
         if(attributes != null) {
				String str = attributes.get( name );
				if (str != null) {
					result = Float.valueOf(str).floatValue();
				}       
         }
        return result;
    }      
          
}
