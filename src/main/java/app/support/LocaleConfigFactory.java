/*
 * Wraps the given LocaleList in a new android.app.LocaleConfig.
 */
package app.support;

import android.app.LocaleConfig;
import android.os.LocaleList;

public abstract class LocaleConfigFactory
{
	public static LocaleConfig toLocaleConfig(LocaleList localeList)
	{
		return new LocaleConfig(localeList);
	}
}
