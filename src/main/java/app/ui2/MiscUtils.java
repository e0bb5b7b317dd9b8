/*
 * Static helpers for scaling and displaying text amounts, formatting durations and file names, and
 * checking the foreground task. scaleAmount multiplies a text amount by a serving count and rounds
 * it to one decimal. It prints whole results directly and passes the rest to formatDecimal.
 * formatDecimal uses powerOfTen and gcd to turn the value into a reduced fraction, or falls back
 * to a decimal string. digitCount scans the DIGIT_LIMITS table.
 */
package app.ui2;

import util.Logger;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;

public abstract class MiscUtils {
    /**
     * Entry i is the largest number with i+1 digits; the final Long.MAX_VALUE entry stops the
     * digitCount scan inside the array.
     */
    static final long[] DIGIT_LIMITS = {
        9,
        99,
        999,
        9999,
        99999,
        999999,
        9999999,
        99999999,
        999999999,
        9999999999L,
        99999999999L,
        999999999999L,
        9999999999999L,
        Long.MAX_VALUE
    };

    /**
     * Recurses down to power 1, so power 3 gives 10*10*10 = 1000; it expects a power of at least
     * 1.
     */
    public static long powerOfTen(long power) {
        if (power == 1) {
            return 10;
        }
        return powerOfTen(power - 1) * 10;
    }

    /**
     * Each branch parses the text, multiplies by recipeServing and rounds half up to one decimal;
     * new BigDecimal(double) takes the exact binary value, so "1/4" × 1 = 0.25 becomes 0.3.
     */
    public static String scaleAmount(String defaultValue, int recipeServing) {
        if (TextUtils.isEmpty(defaultValue)) {
            return "";
        }
        Logger.d("defaultValue: " + defaultValue + "; amount: " + recipeServing);
        String result = "";
        double amountValue = 0;
        try {
            // Whole-number text, e.g. "2" × 3 = 6.0, which the check below prints as "6".
            if (TextUtils.isDigitsOnly(defaultValue)) {
                amountValue = Double.valueOf(defaultValue) * recipeServing;
                BigDecimal bd = new BigDecimal(amountValue);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                bd = bd.stripTrailingZeros();
                amountValue = bd.doubleValue();
            } else if (defaultValue.contains(".")) {
                amountValue = Double.valueOf(defaultValue) * recipeServing;
                BigDecimal bd = new BigDecimal(amountValue);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                bd = bd.stripTrailingZeros();
                amountValue = bd.doubleValue();
            } else if (defaultValue.contains(",") && !defaultValue.contains(".")) {
                String tempValue = defaultValue.replace(",", ".");
                amountValue = Double.valueOf(tempValue) * recipeServing;
                BigDecimal bd = new BigDecimal(amountValue);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                bd = bd.stripTrailingZeros();
                amountValue = bd.doubleValue();
            } else if (defaultValue.contains("/")) {
                amountValue = parseFraction(defaultValue) * recipeServing;
                BigDecimal bd = new BigDecimal(amountValue);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                bd = bd.stripTrailingZeros();
                amountValue = bd.doubleValue();
                Logger.d("result:" + amountValue);
            }

            // Whole values of 2 or more, and exactly 0, print as an int; 1.0 and non-whole values
            // go through formatDecimal, where 1.0 becomes 1/1 and prints as "1".
            if (((int) amountValue - amountValue) == 0 && (int) amountValue - 1 > 0 ||
                amountValue == 0) {
                result = String.valueOf((int) amountValue);
            } else {
                result = formatDecimal(amountValue, true);
            }
        } catch (NumberFormatException e) { e.printStackTrace(); }

        // Text matching no branch, such as "abc", leaves amountValue 0 and gives "0"; a
        // NumberFormatException, e.g. from "1 1/2", leaves the empty string.
        return result;
    }

    /**
     * Hours do not wrap at 24: 3,725,000 ms gives 3725 s, 62 min and 1 h, printed as "01:02:05".
     */
    public static String formatDuration(long durationMS) {
        long seconds = durationMS / 1000;
        long minutes = seconds / 60;
        long hrs = minutes / 60;
        minutes %= 60;
        seconds %= 60;
        return (
            (String.format("%02d", hrs) +
                ":" +
                String.format("%02d", minutes) +
                ":" +
                String.format("%02d", seconds))
        );
    }

    /**
     * Euclid's algorithm by remainders: gcd(25, 100) moves to (100, 25), where 100 % 25 == 0, so
     * it returns 25.
     */
    public static long gcd(long a, long b) {
        while (true) {
            long remainder = a % b;
            if (remainder == 0) {
                return b;
            }
            a = b;
            b = remainder;
        }
    }

    public static String generateUuid() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Takes the text after the last '/' and percent-decodes it, so ".../my%20pic.jpg" gives "my
     * pic.jpg". '+' also becomes a space. With no '/' the whole string is decoded. Null or empty
     * input, or a name with a bad percent escape, gives "img_" plus the current epoch millis.
     */
    public static String fileNameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                return java.net.URLDecoder.decode(
                    url.substring(url.lastIndexOf('/') + 1),
                    "UTF-8"
                );
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) { e.printStackTrace(); }
        }
        return (
            "img_" +
            java.util.Calendar.getInstance()
                .getTimeInMillis()
        );
    }

    /**
     * Only the first two '/'-separated parts are read, as ints: "3/4" gives 0.75 and a zero
     * denominator gives NaN; non-integer parts throw NumberFormatException.
     */
    public static double parseFraction(String fraction) {
        String[] parts = fraction.split("/");
        int numerator = Integer.valueOf(parts[0]);
        int denominator = Integer.valueOf(parts[1]);

        if (denominator == 0) {
            return (Double.NaN);
        } else {
            return (numerator * 1.00) / (denominator * 1.00);
        }
    }

    /**
     * Turns the digits after the point into a fraction over a power of ten and reduces it with
     * gcd: 0.25 → 25/100 → "1/4". A reduced denominator that is a multiple of 10 prints as a
     * two-place decimal instead, so 0.1 → 1/10 → "0.1". Values of 1 or more print as a decimal
     * when point is true (1.5 → "1.5") and as the truncated quotient otherwise (1.5 → 3/2 → "1").
     */
    public static String formatDecimal(double amountValue, boolean point) {
        long decimalPart = 0;
        long devider = 0;
        String tempVal = amountValue + "";
        int index = 0;
        // position of the last decimal point
        for (int i = 0; i < tempVal.length(); ) {
            if (tempVal.substring(i, ++i).equals(".")) {
                index = i - 1;
            }
        }
        tempVal = tempVal.substring(++index, tempVal.length());
        // The count of digits after the point sets the scale: "0.25" leaves "25", so the
        // multiplier is 100 and 100 × 0.25 = 25.
        int newTen = tempVal.length();
        decimalPart = (long) (powerOfTen(newTen) * amountValue);
        devider = gcd(decimalPart, powerOfTen(newTen));
        long numerator = decimalPart / devider;
        long denominator = powerOfTen(newTen) / devider;
        Logger.d("f:" + numerator + " / t:" + denominator);
        if (numerator >= denominator) {
            if (point) {
                BigDecimal bd = new BigDecimal(amountValue);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                bd = bd.stripTrailingZeros();
                return bd.toPlainString();
            }
            return String.valueOf(numerator / denominator);
        }
        if (denominator % 10 == 0) {
            BigDecimal bd = new BigDecimal(amountValue);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            bd = bd.stripTrailingZeros();
            return bd.toPlainString();
        }
        return numerator + "/" + denominator;
    }

    /**
     * Looks only at the single most recent task and compares the package of its top activity with
     * this app's package.
     */
    public static boolean isAppInForeground(Context context) {
        String packageName = context.getApplicationContext()
            .getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
            Context.ACTIVITY_SERVICE
        );
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.size() > 0 && packageName.equals(tasks.get(0).topActivity.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * Counts comparisons until number fits under a limit: 150 passes 9 and 99 and stops at 999,
     * returning 3. Zero or negative values return 1, and anything over 9999999999999 returns 14.
     */
    public static int digitCount(long number) {
        int count = 0;
        while (number > DIGIT_LIMITS[count++]) {}
        return count;
    }
}
