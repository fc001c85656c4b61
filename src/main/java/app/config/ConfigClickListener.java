/*
 * Routes a click on the company selector to one of two actions chosen by the mode fixed at
 * construction. Mode 0 submits the configuration, and any other value cancels the selector.
 */
package app.config;

import android.view.View;

import es.gartetix.pgplanning.pgtime.MainActivity;

public final class ConfigClickListener implements View.OnClickListener {
    public final CompanySelectorFragment fragment;
    public final int mode;

    public ConfigClickListener(CompanySelectorFragment companySelectorFragment, int i2) {
        this.mode = i2;
        this.fragment = companySelectorFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CompanySelectorFragment.submitConfiguration(this.fragment);
                break;
            default:
                // Assumes the fragment's listener is the MainActivity; any other listener type
                // makes this cast throw ClassCastException.
                MainActivity mainActivity = (MainActivity) this.fragment.listener;
                mainActivity.cancelCompanySelector();
                break;
        }
    }
}
