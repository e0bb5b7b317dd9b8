/*
 * Holds a mode, a value, an extra parameter, a flag, a type code and an active switch, set through
 * chainable calls. withLevel sets type 1, withDetails sets type 0 and asPaused sets type 2.
 * withLevel leaves extra and flag as they were, and asPaused changes only the type. active is set
 * only through setActive.
 */
package app.recipe2;

public class ProgramSettings {
    private int extra;
    private boolean flag;
    private int mode;
    private int value;
    private int type = 0;

    private boolean active = false;

    public ProgramSettings() {
        // The mode is -1 until withLevel or withDetails sets it.
        this.mode = -1;
        this.value = 0;
        this.extra = 0;
        this.flag = false;
    }

    public ProgramSettings withLevel(int mode, int level) {
        this.mode = mode;
        this.value = level;
        this.type = 1;
        return this;
    }

    public ProgramSettings withDetails(int mode, int value, int param, boolean flag) {
        this.mode = mode;
        this.value = value;
        this.extra = param;
        this.flag = flag;
        this.type = 0;
        return this;
    }

    public ProgramSettings asPaused() {
        this.type = 2;
        return this;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getMode() {
        return this.mode;
    }

    public int getValue() {
        return this.value;
    }

    public int getType() {
        return this.type;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean status) {
        this.active = status;
    }
}
