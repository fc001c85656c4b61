/*
 * Wraps a Locale as display name, locale tag, language tag and language code, plus an optional
 * flag drawable id. fromLocale expands a few bare language codes to a default region. getIcon
 * resolves a flag drawable by naming convention when no id is set. equals compares the four
 * strings ignoring case, and writeToParcel writes all five fields.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

import java.util.Locale;

/**
 * Locale model.
 *
 */
public final class LocaleItem implements Parcelable, Iconified
{
	public String displayName;
	public String localeTag;
	public String languageTag;
	public String languageCode;
	public int    flagResId;
	
	public static LocaleItem fromLocale(final Locale locale)
	{ if (locale == null) return null;
        LocaleItem ret;
        Locale newLocale;

        // The two strings match only for locales without region or variant, since a region makes
        // toString use an underscore and the language tag use a hyphen. For example, bare en
        // becomes en_US with tag en-US, while es_ES is kept as given.
        if (locale.toString().equals(locale.toLanguageTag())) {
            switch (locale.toString()) {
                case "es":
                    newLocale = new Locale("es", "ES"); break;
                case "en":
                case "us":
                    newLocale = new Locale("en", "US"); break;
                case "pt":
                    newLocale = new Locale("pt", "PT"); break;
                default:
                    newLocale = locale;
            }
        } else {
            newLocale = locale;
        }

        ret = new LocaleItem();
        ret.displayName  = newLocale.getDisplayName();
        ret.localeTag    = newLocale.toString();
        ret.languageTag  = newLocale.toLanguageTag();
        ret.languageCode = newLocale.getLanguage();
        ret.flagResId    = 0;
		return ret;
	}
	
	@SuppressWarnings( "EqualsWhichDoesntCheckParameterClass" )
	@Override public boolean equals( Object obj )
	{
		if (this == obj) return true;
		if (obj instanceof LocaleItem) {
			final LocaleItem co = (LocaleItem) obj;
			return displayName.equalsIgnoreCase( co.displayName ) &&
			       localeTag.equalsIgnoreCase( co.localeTag ) &&
			       languageTag.equalsIgnoreCase( co.languageTag ) &&
			       languageCode.equalsIgnoreCase( co.languageCode );
		} else return false;
	}

	@Override
	public String getCodename() {
		return languageCode;
	}

	@Override
	public Drawable getIcon( final Context ctx )
	{
        final Resources res = ctx.getResources();
        int drawableId;

        // A flagResId of 0 means no explicit flag, so the drawable is looked up by the name flag_
        // followed by the language code, with flag_unknown as the fallback. getIdentifier returns
        // 0 when a name is absent, and null is returned if neither exists.
        if( flagResId == 0 )
        {
			// First check the flag id for this language
			drawableId = res.getIdentifier( "flag_" + languageCode, "drawable", ctx.getPackageName() );
        
			// Fall back to the unknown flag if there is none for this language
			if( drawableId == 0 )
			{
				drawableId = res.getIdentifier( "flag_unknown", "drawable", ctx.getPackageName() );
			}
        }
        else
        {
            drawableId = flagResId;
        }
        
		if( drawableId != 0 )
			return res.getDrawable( drawableId );
		
		return null;
	}

	// region PARCELABLE IMPLEMENTATION
    public static final Creator<LocaleItem> CREATOR = new ParcelCreator( 10 );

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Field order is what a reader must follow.
     */
    @Override public void writeToParcel( final Parcel dest, final int flags ) {
        dest.writeString( displayName );
        dest.writeString( localeTag );
        dest.writeString( languageTag );
        dest.writeString( languageCode );
        dest.writeInt( flagResId );
    }
	// endregion
}
