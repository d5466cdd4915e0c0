/*
 * Static helpers adjust and check four-element count arrays against pattern tables, while each
 * instance keeps reusable scratch arrays: eight counts, and two index arrays of four each.
 * decrementMinIndex and incrementMaxIndex change one count, guided by an error array for each
 * position. isRatioValid screens an adjusted array, and findBestMatchIndex maps counts to a
 * pattern index.
 */
package app.barcode;

import com.google.zxing.NotFoundException;

import l7.j_2;

public abstract class OneDReaderBase extends j_2 {
    public final int startCounts[] = {0, 0, 0, 0};
    public final int[] counts8 = new int[8];
    public final float[] firstErrors = new float[4];
    public final float[] secondErrors = new float[4];
    public final int[] bestIndices = new int[counts8.length / 2];
    public final int[] scratchIndices = new int[counts8.length / 2];

    // Lowers the count at the position with the smallest error.
    public static void decrementMinIndex(int[] array, float[] target) {
        // The comparison is strict, so on a tie the earliest index wins; target must be at least
        // as long as array.
        int maxIndex = 0;
        float max = target[0];

        for (int i = 1; i < array.length; i++) {
            if (target[i] < max) {
                max = target[i];
                maxIndex = i;
            }
        }
        array[maxIndex]--;
    }

    // Raises the count at the position with the largest error.
    public static void incrementMaxIndex(int[] array, float[] target) {
        int maxIndex = 0;
        float max = target[0];

        for (int i = 1; i < array.length; i++) {
            if (target[i] > max) {
                max = target[i];
                maxIndex = i;
            }
        }
        array[maxIndex]++;
    }

    /**
     * Example {10,10,2,3}: the first two make 20 of 25, and the ratio 0.8 lies inside both bounds;
     * max 10 is under ten times min 2, so the result is true. An all-zero array gives NaN, which
     * passes the range test because both comparisons are false, then fails on 0 < 0.
     */
    public static boolean isRatioValid(int[] adjusted) {
        int firstTwoSum = adjusted[0] + adjusted[1];
        float total = (float) firstTwoSum / (firstTwoSum + adjusted[2] + adjusted[3]);
        if (total < 7.916667E-1f || total > 0.89285713f) {
            return false;
        }

        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;

        for (int counter : adjusted) {
            if (counter > max) {
                max = counter;
            }
            if (counter < min) {
                min = counter;
            }
        }

        return max < 10 * min;
    }

    /**
     * Returns the first pattern whose j_2.f score is under 0.2, which is not necessarily the
     * lowest score; if no pattern matches, it throws.
     */
    public static int findBestMatchIndex(int[] counters, int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            int[] pattern = patterns[i];
            float difference =
                    j_2.f(counters, pattern, 0.45f);
            if (difference < 2 / 10.0f) {
                return i;
            }
        }
        throw NotFoundException.f;
    }
}
