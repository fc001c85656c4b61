/*
 * Wraps the Uri of an NDEF URI record. parse accepts only well-known "U" records and lets
 * NdefRecord.toUri expand the stored prefix code into the full Uri.
 */
package app.nfc2;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.util.Arrays;

/**
 * An NDEF URI record (well known type "U"), as found inside a smart poster.
 */
public final class UriRecord implements NdefBaseRecord {

    public final Uri uri;

    public UriRecord(Uri uri) {
        this.uri = uri;
    }

    /**
     * The URI record of ndefRecord; a record of another type throws IllegalArgumentException.
     */
    public static UriRecord parse(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_URI)) {
            throw new IllegalArgumentException();
        }
        return new UriRecord(ndefRecord.toUri());
    }
}
