/*
 * Runs locale setup steps chosen by taskId. Task 0 hands task 1 to a new single-thread executor,
 * so the locale is applied off the caller's thread. On Android 13 and later, task 2 writes the
 * resolved locales into the system app-locale setting once. Any other id refreshes the stored
 * locales.
 */
package app.resources;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import compat.LocaleCompat;
import compat.LocaleManagerHelper;
import compat.User;
import locales.LocaleItem;
import locales.LocaleListWrapper;
import storage.LocaleResolver;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleUpdateTask implements Runnable {

    public final int taskId;
    public final Context context;

    public LocaleUpdateTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context;
        switch(this.taskId) {
            case 0:
                // With a core size of zero and a zero keep-alive, the executor's one thread ends
                // once its queue is empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()).execute(new LocaleUpdateTask(this.context, 1));
                return;
            case 1:
                FileConfig.applyLocale(this.context, new LocaleCallback(), FileConfig.defaultCallback, false);
                return;
            case 2:
                int sdkInt = Build.VERSION.SDK_INT;
                if(sdkInt>=Build.VERSION_CODES.TIRAMISU) {
                    ComponentName componentName = new ComponentName(context = this.context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = context.getPackageManager();
                    // An enabled appcompat locale metadata service marks this sync as done; it is
                    // enabled at the end, so later runs skip to the flag.
                    if(pm.getComponentEnabledSetting(componentName)!= PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListWrapper localeListWrapper;
                        if(sdkInt>=Build.VERSION_CODES.TIRAMISU) {
                            Object localeManager = User.getStoredLocales();
                            if(localeManager!=null) {
                                LocaleList localeList = LocaleManagerHelper.getApplicationLocales(localeManager);
                                localeListWrapper = new LocaleListWrapper(new LocaleItem(localeList));
                            }
                            else localeListWrapper = LocaleListWrapper.EMPTY;
                        }
                        else {
                            localeListWrapper = User.storedLocales;
                            if(localeListWrapper==null) localeListWrapper = LocaleListWrapper.EMPTY;
                        }
                        // The resolved tag list is written through the locale system service only
                        // when no app locales are stored.
                        if(localeListWrapper.locales.isEmpty()) {
                            String languageTags = LocaleResolver.resolve(context);
                            Object localeService = context.getSystemService("locale");
                            if(localeService!=null) LocaleManagerHelper.setApplicationLocales(localeService, LocaleCompat.forLanguageTags(languageTags));
                        }
                        // DONT_KILL_APP keeps the process running when the component state
                        // changes.
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // Set on every path, including devices before Android 13, where nothing is synced.
                User.localesLoaded = true;
                return;
            default:
                User.refreshLocales(this.context);
                return;
        }
    }

}
