/*
 * Static helper whose wrap method passes an a_2 to k_2.a and returns the resulting i_2.
 */
package app.value;

import C5.i_2;
import C5.k_2;
import C5.l_2;
import O5.a_2;

public abstract class ValueUtils extends l_2 {
    public static i_2 wrap(a_2 value) {
        return k_2.a(value);
    }
}
