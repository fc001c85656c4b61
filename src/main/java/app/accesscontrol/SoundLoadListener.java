/*
 * Sets the fragment's soundsLoaded flag on every load-complete callback, whatever sample id or
 * status is passed in.
 */
package app.accesscontrol;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final AccessControlFragment screen;

    public SoundLoadListener(AccessControlFragment accessFragment) {
        this.screen = accessFragment;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int i, int i2) {
        this.screen.soundsLoaded = true;
    }
}
