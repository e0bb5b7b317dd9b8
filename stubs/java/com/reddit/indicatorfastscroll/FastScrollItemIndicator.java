// Stand-in for reddit's indicator-fast-scroll library (no registry serves it): the label that a
// FastScrollerView shows for a list position.
package com.reddit.indicatorfastscroll;

public abstract class FastScrollItemIndicator {
    private FastScrollItemIndicator() {
    }

    /** A text label, e.g. the first letter of the items it stands for. */
    public static final class Text extends FastScrollItemIndicator {
        private final String text;

        public Text(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Text && ((Text) other).text.equals(text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
