/*
 * Immutable value pairing a float share of the bar with an int colour, both fixed at construction.
 */
package app.recipe2;

/**
 * One coloured part of the oven progress bar: its share of the whole run in percent and its colour.
 */
public class ProgressSegment {
    private float progress;
    private int color;

    public ProgressSegment(float progress, int color) {
        this.progress = progress;
        this.color = color;
    }

    public float getProgress() {
        return this.progress;
    }

    public int getColor() {
        return this.color;
    }
}
