/*
 * Maps each smart-poster action byte to its constant through codes, filled once at class load. A
 * lookup needs a Byte key, since an Integer key never matches.
 */
package app.nfc2;

import java.util.HashMap;
import java.util.Map;

/**
 * The recommended action of a smart poster ("act" record), by its code.
 */
public enum PosterAction {
    UNKNOWN((byte) -1),
    DO_ACTION((byte) 0),
    SAVE_FOR_LATER((byte) 1),
    OPEN_FOR_EDITING((byte) 2);

    public static final Map<Byte, PosterAction> codes = new HashMap<>();

    static {
        for (PosterAction action : values()) {
            codes.put(action.code, action);
        }
    }

    public final byte code;

    PosterAction(byte code) {
        this.code = code;
    }
}
