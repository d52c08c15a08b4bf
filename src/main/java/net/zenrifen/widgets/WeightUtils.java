package net.zenrifen.widgets;

import java.text.DecimalFormat;

/**
 * Volume and body weight conversions. Volumes are kept in ml; unit 2 is the UK fluid ounce, unit 3 the US fluid ounce.
 */
public class WeightUtils {

    private static final double ML_PER_UK_OZ = 28.4130625;
    private static final double ML_PER_US_OZ = 29.5735295625;
    private static final double KG_PER_POUND = 0.45359237;

    // a value with at most one decimal place
    public static DecimalFormat decimalFormat = new DecimalFormat("0.#");

    // ml -> UK fl oz

    public static double mlToUkOz(double ml) {
        return ml / ML_PER_UK_OZ;
    }

    public static float mlToUkOz(float ml) {
        return (float) mlToUkOz((double) ml);
    }

    /**
     * Rounds half up to whole ounces: 250 ml is 8.80 UK oz, so 9; as US oz it is 8.45, so 8.
     */
    public static long mlToUkOz(long ml) {
        return Math.round(mlToUkOz((double) ml));
    }

    public static int mlToUkOz(int ml) {
        return (int) mlToUkOz((long) ml);
    }

    // UK fl oz -> ml

    public static int ukOzToMl(int oz) {
        // Round trips drift: 250 ml gives 9 UK oz, which converts back to 256 ml.
        return (int) Math.round(oz * ML_PER_UK_OZ);
    }

    // ml -> US fl oz

    public static double mlToUsOz(double ml) {
        return ml / ML_PER_US_OZ;
    }

    public static float mlToUsOz(float ml) {
        return (float) mlToUsOz((double) ml);
    }

    public static long mlToUsOz(long ml) {
        return Math.round(mlToUsOz((double) ml));
    }

    public static int mlToUsOz(int ml) {
        return (int) mlToUsOz((long) ml);
    }

    // US fl oz -> ml

    public static int usOzToMl(int oz) {
        return (int) Math.round(oz * ML_PER_US_OZ);
    }

    // body weight

    public static double poundsToKg(double pounds) {
        return pounds * KG_PER_POUND;
    }

    public static double kgToPounds(int kg) {
        return kg / KG_PER_POUND;
    }

    /**
     * @return {stones, pounds} of the weight in pounds (14 lb = 1 st)
     */
    public static int[] toStonePounds(double pounds) {
        // Rounds to whole pounds first: 160.4 lb gives 160, so {11, 6}.
        long total = Math.round(pounds);
        return new int[]{(int) (total / 14), (int) (total % 14)};
    }

    public static String formatStones(int[] stPounds) {
        return stPounds[0] + " st " + stPounds[1] + " lb";
    }

    /**
     * @return {whole, tenths} of the value rounded to one decimal place
     */
    public static int[] splitWholeAndTenths(double value) {
        // E.g. 2.96 gives 30 tenths, so {3, 0}. Negative values give negative parts: -1.25 gives
        // -12 tenths, so {-1, -2}.
        long tenths = Math.round(value * 10);
        return new int[]{(int) (tenths / 10), (int) (tenths % 10)};
    }
}
