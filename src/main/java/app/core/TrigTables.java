/*
 * Builds 512-entry sine and cosine tables for a full turn. An angle becomes an index by
 * multiplying it by DEG_TO_INDEX or RAD_TO_INDEX and masking with ANGLE_MASK, which wraps it into
 * 0 to 511.
 */
package app.core;

public final class TrigTables {
    public static final int ANGLE_MASK = 511;
    public static final float DEG_TO_INDEX = (512 / 360.0f);
    public static final float RAD_TO_INDEX = (512 / 6.2831855f);
    public static final int TABLE_SIZE = 512;
    public static final float[] sinTable = new float[512];
    public static final float[] cosTable = new float[512];

    static {
        int i = 0;
        while (true) {
            int size = TABLE_SIZE;
            if (i >= size) {
                break;
            }
            // Each entry is sampled at the middle of its slice, so entry 0 holds the value for
            // 0.5/512 of a turn, not for 0.
            float angle = ((((float) i) + 0.5f) / ((float) size)) * 6.2831855f;
            sinTable[i] = (float) Math.sin(angle);
            cosTable[i] = (float) Math.cos(angle);
            i++;
        }
        // Exact values at the right angles
        for (int degrees = 0; degrees < 360; degrees += 90) {
            // 90 degrees maps to index 128 (90 × 512/360), so the values at the true angles 0, 90,
            // 180 and 270 degrees replace the midpoint samples at indexes 0, 128, 256 and 384.
            int index = ((int) (((float) degrees) * DEG_TO_INDEX)) & ANGLE_MASK;
            float radians = ((float) degrees) * 0.017453292f;
            sinTable[index] = (float) Math.sin(radians);
            cosTable[index] = (float) Math.cos(radians);
        }
    }
}
