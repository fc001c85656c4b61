/*
 * Four quarter-turn choices. Each keeps its angle in degrees and uses it as its label, the number
 * followed by the degree sign.
 */
package app.camera;

import android.content.Context;

import app.model.Labelable;

/**
 * Rotation applied to the photos taken with a punch, in degrees (stored as "rotationDegrees").
 */
public enum Rotation implements Labelable {
    ZERO(0),
    NOVENTA(90),
    CIENTOOCHENTA(180),
    DOSCIENTOSSETENTA(270);

    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public String getLabel(Context context) {
        return degrees + "\u00ba";
    }
}
