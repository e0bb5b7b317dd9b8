/*
 * Static factory that builds a new n_2 from two objects, keeping their argument order.
 */
package app.value;

import C5.n_2;

public abstract class Pairs {
    public static final n_2 of(Object obj, Object other) {
        return new n_2(obj, other);
    }
}
