/*
 * Settings screen that loads saved preferences into a language spinner, a rotation spinner and two
 * switches. The user's choices are held in selectedLanguage, rotation, capturePhotoEnabled and
 * secondSwitchChecked, which SpinnerSelectionListener and SwitchCheckListener update. onAttach
 * stores the context that onCreateView needs for AppPreferences and the adapters, so attach must
 * come first. onAttach and onDetach each start a MainActivityTask thread, and onResume schedules a
 * kind 0 DelayedTask after 100 ms, which onPause cancels.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.camera.Rotation;
import app.config.ItemAdapter;
import app.model.LocaleItem;
import app.support.MainActivityTask;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.views.SpinnerPlus;
import listeners.ClickListener;
import app.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import android.content.pm.ActivityInfo;

public class GeneralConfigFragment extends Fragment {
    /**
     * Built on the first onCreateView and kept across later view recreations; null before that.
     */
    public ArrayList languages;
    public SwitchCompat capturePhotoSwitch;
    public SwitchCompat secondSwitch;
    public ViewGroup languageSection;
    public ImageView flagImage;
    public Button saveButton;
    public TextView switchLabel;
    public Context context = null;
    public OnGeneralConfigFragmentInteractionListener listener;
    public SpinnerPlus rotationSpinner;
    public SpinnerPlus languageSpinner;
    public Timer timer = null;
    public AppPreferences preferences;
    /**
     * Default until onCreateView runs, which replaces it with the stored choice or with null when
     * the stored tag matches no entry.
     */
    public LocaleItem selectedLanguage = LocaleItem.fromLocale(new Locale("es", "ES"));
    public Rotation rotation = Rotation.ZERO;
    public boolean secondSwitchChecked = true;
    public boolean capturePhotoEnabled = true;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(2131427384, viewGroup, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.saveButton = (Button) inflate.findViewById(2131230912);
        this.rotationSpinner = (SpinnerPlus) inflate.findViewById(2131231086);
        this.capturePhotoSwitch = (SwitchCompat) inflate.findViewById(2131231391);
        this.switchLabel = (TextView) inflate.findViewById(2131231393);
        this.secondSwitch = (SwitchCompat) inflate.findViewById(2131231392);
        this.languageSection = (ViewGroup) inflate.findViewById(2131231082);
        this.languageSpinner = (SpinnerPlus) inflate.findViewById(2131231083);
        this.flagImage = (ImageView) inflate.findViewById(2131231085);
        this.saveButton.setOnClickListener(new ClickListener(1, this));
        this.capturePhotoSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 0));
        this.secondSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 1));
        // Uses the context stored by onAttach; if onAttach has not run, context is still null
        // here.
        this.preferences = new AppPreferences(this.context);
        this.preferences.load();
        if (this.languages == null) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(LocaleItem.fromLocale(new Locale("es", "ES")));
            arrayList.add(LocaleItem.fromLocale(new Locale("en", "US")));
            arrayList.add(LocaleItem.fromLocale(new Locale("pt", "PT")));
            this.languages = arrayList;
            // Splitting gives two parts for the Locale, and the resulting entry is inserted at
            // index 0, ahead of the three fixed locales, so the list holds four items.
            String[] split = "autodetect_SYS".split("_");
            LocaleItem fromLocale = LocaleItem.fromLocale(new Locale(split[0], split[1]));
            fromLocale.flagResId = 2131165493;
            this.languages.add(0, fromLocale);
        }
        ArrayList arrayList2 = this.languages;
        // Linear search for the stored tag, which defaults to the autodetect tag when the key is
        // absent; i ends at -1 when no entry's localeTag matches.
        String string = ((SharedPreferences) this.preferences.sharedPreferences).getString("app_language", "autodetect_SYS");
        int i = 0;
        while (true) {
            if (i >= arrayList2.size()) {
                i = -1;
                break;
            }
            if (((LocaleItem) arrayList2.get(i)).localeTag.equals(string)) {
                break;
            }
            i++;
        }
        // An unmatched tag leaves selectedLanguage null until the spinner listener sets it.
        this.selectedLanguage = i != -1 ? (LocaleItem) arrayList2.get(i) : null;
        this.languageSpinner.setAdapter(new OptionAdapter(this.context, this.languages, 2131427465, 2131427465));
        ArrayList arrayList3 = this.languages;
        LocaleItem localeItem = this.selectedLanguage;
        // A second search by the selected tag; a null selection searches for the empty string, and
        // any miss falls back to position 0.
        String str = localeItem != null ? localeItem.localeTag : "";
        int i2 = 0;
        while (true) {
            if (i2 >= arrayList3.size()) {
                i2 = -1;
                break;
            }
            if (((LocaleItem) arrayList3.get(i2)).localeTag.equals(str)) {
                break;
            }
            i2++;
        }
        if (i2 != -1) {
            this.languageSpinner.setSelection(i2);
        } else {
            this.languageSpinner.setSelection(0);
        }
        this.languageSpinner.setOnItemSelectedEvenIfUnchangedListener(new SpinnerSelectionListener(this, 0));
        ArrayList arrayList4 = this.languages;
        // The section is shown only when there are more than two entries; with the autodetect
        // entry plus three locales there are four, so it is visible.
        if (arrayList4 == null || arrayList4.size() <= 2) {
            this.languageSection.setVisibility(8);
        } else {
            this.languageSection.setVisibility(0);
        }
        // Stored degrees map to a Rotation: 90, 180 and 270 go to their constants, and 0 or any
        // other value stays ZERO.
        int i3 = ((SharedPreferences) this.preferences.sharedPreferences).getInt("rotationDegrees", 0);
        Rotation rotation = Rotation.ZERO;
        if (i3 != 0) {
            if (i3 == 90) {
                rotation = Rotation.NOVENTA;
            } else if (i3 == 180) {
                rotation = Rotation.CIENTOOCHENTA;
            } else if (i3 == 270) {
                rotation = Rotation.DOSCIENTOSSETENTA;
            }
        }
        this.rotation = rotation;
        SpinnerPlus spinnerPlus = this.rotationSpinner;
        Context context = this.context;
        ItemAdapter itemAdapter = new ItemAdapter();
        itemAdapter.context = context;
        itemAdapter.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Items are all Rotation constants in declaration order, so spinner positions follow that
        // order.
        itemAdapter.items = Arrays.asList((Enum[]) Rotation.class.getEnumConstants());
        spinnerPlus.setAdapter(itemAdapter);
        this.rotationSpinner.setOnItemSelectedEvenIfUnchangedListener(new SpinnerSelectionListener(this, 1));
        ItemAdapter itemAdapter2 = (ItemAdapter) this.rotationSpinner.getAdapter();
        Rotation rotation2 = this.rotation;
        int indexOf = itemAdapter2.items.indexOf(rotation2);
        // A rotation not found in the adapter selects position 1 rather than 0.
        if (indexOf != -1) {
            this.rotationSpinner.setSelection(indexOf);
        } else {
            this.rotationSpinner.setSelection(1);
        }
        // The capture-photo flag defaults to true when the key is absent.
        boolean z = ((SharedPreferences) this.preferences.sharedPreferences).getBoolean("afCapturePhoto", true);
        this.capturePhotoEnabled = z;
        this.capturePhotoSwitch.setChecked(z);
        boolean secondOption = this.preferences.isSecondOptionEnabled();
        // The listeners were attached before setChecked, so loading a value that changes a
        // switch's state also runs SwitchCheckListener.
        this.secondSwitchChecked = secondOption;
        this.secondSwitch.setChecked(secondOption);
        return inflate;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        MainActivity mainActivity = (MainActivity) this.listener;
        // The task keeps its own MainActivity reference, so nulling listener right after does not
        // affect it.
        new Thread(new MainActivityTask(mainActivity, 7)).start();
        this.listener = null;
    }

    @Override
    public final void onPause() {
        // The timer is cancelled here, and onResume schedules a new one.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Any leftover timer is cancelled first, so at most one DelayedTask is pending; a new
        // Timer is created because a cancelled java.util.Timer cannot schedule again.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
        this.timer = new Timer();
        this.timer.schedule(new DelayedTask(0, this), 100L);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A context that is not the listener type makes onAttach throw; otherwise a kind 6
        // MainActivityTask starts on a new thread.
        if (context instanceof OnGeneralConfigFragmentInteractionListener) {
            this.listener = (OnGeneralConfigFragmentInteractionListener) context;
            MainActivity mainActivity = (MainActivity) this.listener;
            new Thread(new MainActivityTask(mainActivity, 6)).start();
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnGeneralConfigFragmentInteractionListener");
    }
}
