package com.ibm.aurora.rare.vcv5lib.rules;

/**
 * 
 * Placeholder palette extraction rule; like EmptyValueRule it returns the empty string.
 *
 */

public class ExtractV5Palette extends EmptyValueRule {
}
