/*
 * Plain JUnit checks of WeightUtils' unit conversions: millilitres to UK and US fluid ounces and
 * back, pounds to kilograms and back, and splitting values into stones and pounds or into whole
 * units and tenths. Round trips over ranges of whole values prove that what a picker stores
 * converts back to what the user chose.
 */
package net.zenrifen.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeightUtilsTest {

    @Test
    public void mlToOuncesUsesUkForUnit2AndUsForUnit3() {
        // 1000 ml = 35.195 UK fl oz = 33.814 US fl oz
        assertEquals(35, WeightUtils.mlToUkOz(1000));
        assertEquals(35L, WeightUtils.mlToUkOz(1000L));
        assertEquals(35.195f, WeightUtils.mlToUkOz(1000f), 0.001f);
        assertEquals(35.195, WeightUtils.mlToUkOz(1000d), 0.001);

        assertEquals(34, WeightUtils.mlToUsOz(1000));
        assertEquals(34L, WeightUtils.mlToUsOz(1000L));
        assertEquals(33.814f, WeightUtils.mlToUsOz(1000f), 0.001f);
        assertEquals(33.814, WeightUtils.mlToUsOz(1000d), 0.001);
    }

    @Test
    public void ouncesToMl() {
        // 10 UK oz is about 284.1 ml and 10 US oz about 295.7 ml, so the millilitre results are
        // rounded too.
        assertEquals(284, WeightUtils.ukOzToMl(10));
        assertEquals(296, WeightUtils.usOzToMl(10));
    }

    @Test
    public void ouncesPickedByTheUserComeBackUnchanged() {
        for (int oz = 0; oz <= 400; oz++) {
            assertEquals(oz, WeightUtils.mlToUkOz(WeightUtils.ukOzToMl(oz)));
            assertEquals(oz, WeightUtils.mlToUsOz(WeightUtils.usOzToMl(oz)));
        }
    }

    @Test
    public void poundsAndKilograms() {
        assertEquals(0.45359237, WeightUtils.poundsToKg(1), 1e-12);
        assertEquals(154.324, WeightUtils.kgToPounds(70), 0.001);
        // the weight picker stores whole pounds and shows kilograms rounded up
        for (int kg = 1; kg <= 250; kg++) {
            // The cast truncates: 70 kg is 154.32 lb, stored as 154, and 154 lb is 69.85 kg, which
            // ceil brings back to 70.
            int storedPounds = (int) WeightUtils.kgToPounds(kg);
            assertEquals(kg, (int) Math.ceil(WeightUtils.poundsToKg(storedPounds)));
        }
    }

    @Test
    public void stonesAndTenths() {
        assertArrayEquals(new int[]{11, 0}, WeightUtils.toStonePounds(154));
        // 10 stones make 140 lb, and the remaining 12.6 lb rounds to 13.
        assertArrayEquals(new int[]{10, 13}, WeightUtils.toStonePounds(152.6));
        assertEquals("10 st 13 lb", WeightUtils.formatStones(new int[]{10, 13}));

        // 35.195 gives 35 and 2 tenths, while 2.96 rounds to 30 tenths, so the tenth carries into
        // the whole: 3 and 0.
        assertArrayEquals(new int[]{35, 2}, WeightUtils.splitWholeAndTenths(35.195));
        assertArrayEquals(new int[]{3, 0}, WeightUtils.splitWholeAndTenths(2.96));
    }
}
