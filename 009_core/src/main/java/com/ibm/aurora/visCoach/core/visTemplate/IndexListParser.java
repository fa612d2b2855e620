package com.ibm.aurora.visCoach.core.visTemplate;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Resolves a comma separated index list against a fixed length into an int array, in the order
 * given, keeping duplicates.
 */
public class IndexListParser
{
  private ArrayList < String >        _indexes = new ArrayList < String >();
  private int                         _length;

  // Constructor expects comma seperated list of indexes. Indexes
  // can be numbers, negative numbers (where -1 is index length-1),
  // or ranges expressed as [number0:number1] to indicate numbers from
  // number0 to number1. Indexes outside of 0..length-1 are ignored.
  public IndexListParser(String indexes, int length)
  {
    _length = length;
    // Empty tokens such as ",," are skipped by the tokenizer, so every stored token has at least
    // one character.
    StringTokenizer indexTokenizer = new StringTokenizer(indexes,",",false);
    while (indexTokenizer.hasMoreElements())
      {
	_indexes.add(indexTokenizer.nextToken());
      }
  }

  public int[] getIndexList()
  {
    // Upper bound of the result size, before bounds checking.
    int estimatedSize = countIndexes();
    int [] indexList = new int[estimatedSize];
    int idx = 0;
    for (String index:_indexes)
      {
	// First is the case of [x:y] form of index.
	if (index.charAt(0) == '[')
	  {
	    // Both range ends may be negative. With length 10, "[-3:-1]" gives 7, 8 and 9.
	    for (int currentIndex=getFirstIndexFromRange(index);currentIndex<=getLastIndexFromRange(index);currentIndex++)
	      {
		// Check against bounds
		if ((currentIndex >= 0)&&(currentIndex < _length))
		  {
		    indexList[idx++] = currentIndex;
		  }
	      }
	  }
	else
	  {
	    int currentIndex = parseIndex(index);
	    
	    // Check bounds
	    if ((currentIndex >= 0)&&(currentIndex < _length))
	      {		
		indexList[idx++] = currentIndex;
	      }
	  }
      }
       if (estimatedSize != idx)
	 {
	   int [] sizedIndexList = new int[idx];
	   System.arraycopy(indexList,0,sizedIndexList,0,idx);
	   indexList = sizedIndexList;
	 }
      return indexList;
   }

  private int countIndexes()
  {
    int numIndexes = 0;
    for (String index:_indexes)
      {
	if (index.charAt(0) == '[')
	  {
	    // A reversed range such as "[5:2]" adds nothing, matching the empty loop in getIndexList.
	    numIndexes = numIndexes + Math.max(0, (getLastIndexFromRange(index) - getFirstIndexFromRange(index)) + 1);
	  }
	else
	  {
	    numIndexes++;
	  }	
      }
    return numIndexes;
  }

  private int getFirstIndexFromRange(String range)
  {
    return parseIndex(range.substring(1,range.indexOf(':')));
}

  private int getLastIndexFromRange(String range)
  {
    return parseIndex(range.substring(range.indexOf(':')+1,range.length()-1));
  }

  /**
   * Tokens are not trimmed, so " 2" throws NumberFormatException. With length 5, "-1" gives 4 and
   * "-7" gives -2, which is then dropped.
   */
  private int parseIndex(String index)
  {
    int parsedIndex = Integer.valueOf(index,10).intValue();
    if (parsedIndex < 0)
      {
	parsedIndex = _length + parsedIndex;
      }
    return parsedIndex;
  }
}
