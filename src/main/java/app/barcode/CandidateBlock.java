/*
 * Holds one candidate value with its adjusted counts and two l_2 built from startRow and endRow,
 * each paired with row; equality and hashing use value alone, so counts and positions are ignored.
 */
package app.barcode;

import x6.l_2;

public final class CandidateBlock {
    public final l_2[] points;
    public final int[] counts;
    public final int value;

    public CandidateBlock(int value, int[] adjusted, int startRow, int endRow, int row) {
        this.value = value;
        this.counts = adjusted;
        points = new l_2[]{
                new l_2(startRow, row), new l_2(endRow, row)
        };
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CandidateBlock && value == ((CandidateBlock) other).value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
