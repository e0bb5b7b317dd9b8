/*
 * Wraps one id string and returns it unchanged through getValue.
 */
package app.recipe2;

public class Identifier {

    private String id;

    public Identifier(String id) {
        this.id = id;
    }

    public String getValue() {
        return this.id;
    }
}
