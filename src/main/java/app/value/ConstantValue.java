/*
 * Serializable holder of one value that is fixed at construction; toString prints that value, or
 * "null" when the value is null.
 */
package app.value;

import C5.i_2;

import java.io.Serializable;

public final class ConstantValue implements i_2, Serializable {
    private final Object value;

    public ConstantValue(Object obj) {
        this.value = obj;
    }

    public Object getValue() {
        return this.value;
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
