/*
 * Holds a decoded NDEF text record. parse checks the record type, then splits the payload after
 * the status byte into an ASCII language code and a UTF-8 or UTF-16 text.
 */
package app.nfc2;

import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An NDEF text record (well known type "T"), as found inside a smart poster.
 */
public final class TextRecord implements NdefBaseRecord {

    public final String languageCode;
    public final String text;

    public TextRecord(String languageCode, String text) {
        this.languageCode = languageCode;
        this.text = text;
    }

    /**
     * The text record of ndefRecord (status byte: bit 7 UTF-16, bits 0-5 length of the language
     * code); a record of another type throws IllegalArgumentException.
     */
    public static TextRecord parse(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            throw new IllegalArgumentException();
        }
        byte[] payload = ndefRecord.getPayload();
        // An empty payload has no status byte, so it is rejected before payload[0] is read.
        if (payload.length == 0) {
            throw new IllegalArgumentException();
        }
        // The low six bits give the code length; e.g. status 0x02 followed by "en" reads two bytes
        // of code, and the text starts at index 3.
        int languageLength = payload[0] & 0x3F;
        String languageCode = new String(payload, 1, languageLength, StandardCharsets.US_ASCII);
        // The text runs from just after the language code to the end of the payload; bit 7 clear
        // picks UTF-8.
        String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        return new TextRecord(languageCode, text);
    }
}
