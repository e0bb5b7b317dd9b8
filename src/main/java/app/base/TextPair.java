/*
 * Abstract base that holds two public, mutable strings, set in the given order by its constructor.
 */
package app.base;

public abstract class TextPair {
    public String first;
    public String second;

    public TextPair(String firstStr, String secondStr) {
        this.first = firstStr;
        this.second = secondStr;
    }
}
