package com.ibm.aurora.rare.core.template;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class parses a list of indexes and index ranges
 */
public class IndexListParser {
    /**
     * Constructor
     * @param indexes    The list of indexes and index ranges
     */
    public IndexListParser(final String indexes) {
        // StringTokenizer never returns empty tokens, so "1,,2" yields two entries and charAt(0)
        // below always has a character. Duplicates are kept.
        final StringTokenizer indexTokenizer = new StringTokenizer(indexes, ",", false);
        while (indexTokenizer.hasMoreElements()) {
            this.mIndexes.add(indexTokenizer.nextToken());
        }
    }

    /**
     * Get the index list
     * @param length        The length of the container, used for substituting indexes with "-" before them with real indexes.
     * @return              The expanded list of indexes, in the order they were given.
     *                      Out-of-bounds indexes are dropped.
     */
    public int[] getIndexList(final int length) {
        // This is an upper bound, since out-of-bounds singles and range parts are still counted.
        // The array is trimmed below whenever anything was dropped.
        final int estimatedSize = this.countIndexes(length);
        int[] indexList = new int[estimatedSize];
        int idx = 0;
        for (final String index : this.mIndexes) {
            if ('[' == index.charAt(0)) {
                // Range ends are inclusive, and negative ends count from the end. With length 5,
                // "[1:-2]" gives 1, 2, 3, and a reversed range such as "[3:1]" gives nothing.
                for (int currentIndex = this.getFirstIndexFromRange(index, length);
                        currentIndex <= this.getLastIndexFromRange(index, length); ++currentIndex) {
                    if (currentIndex >= 0 && currentIndex < length) {
                        indexList[idx++] = currentIndex;
                    }
                }
            } else {
                final int currentIndex = this.parseIndex(index, length);
                if (currentIndex >= 0 && currentIndex < length) {
                    indexList[idx++] = currentIndex;
                }
            }
        }
        if (estimatedSize != idx) {
            final int[] sizedList = new int[idx];
            System.arraycopy(indexList, 0, sizedList, 0, idx);
            indexList = sizedList;
        }
        return indexList;
    }

    /**
     * Approximate the number of indexes in the list based on a list of indexes and index ranges
     * @param length            length of the container, used for substituting indexes with "-" before them with real indexes.
     * @return                  The estimated number of indexes
     */
    private int countIndexes(final int length) {
        int numIndexes = 0;
        for (final String index : this.mIndexes) {
            if ('[' == index.charAt(0)) {
                // Math.max stops a reversed range from lowering the count.
                numIndexes += Math.max(0, this.getLastIndexFromRange(index, length) - this.getFirstIndexFromRange(index, length) + 1);
            } else {
                ++numIndexes;
            } 
        }
        return numIndexes;
    }

    /**
     * Get the first index from an index range
     * @param range     The range in a format such as [1:3] or [0:-2]
     * @param length    the length of the container, used for substituting indexes with "-" before them with real indexes.
     * @return          The range's first index
     */
    private int getFirstIndexFromRange(final String range, final int length) {
        // A range without ':' makes substring throw.
        return this.parseIndex(range.substring(1, range.indexOf(':')), length);
    }

    /**
     * Get the last index from an index range
     * @param range     The range in a format such as [1:3] or [0:-2]
     * @param length    the length of the container, used for substituting indexes with "-" before them with real indexes.
     * @return          The range's last index
     */
    private int getLastIndexFromRange(final String range, final int length) {
        return this.parseIndex(range.substring(range.indexOf(':')+1, range.length()-1), length);
    }

    /**
     * Parse a single index value
     * @param index     The index to parse
     * @param length    the length of the container, used for substituting indexes with "-" before them with real indexes.
     * @return          Parsed index
     */
    private int parseIndex(final String index, final int length) {
        // Negative indexes count back from length: -1 with length 5 gives 4. Values below -length
        // stay negative and are dropped by the caller. Non-numeric or untrimmed text throws
        // NumberFormatException.
        int parsedIndex = Integer.valueOf(index);
        if (parsedIndex < 0) {
            parsedIndex = length + parsedIndex;
        }
        return parsedIndex;
    }

    private List<String> mIndexes = new ArrayList<>();
}
