/*
 * Parses a well-known (TNF 1) smart-poster NDEF record. The payload is read as a nested
 * NdefMessage and its records go to fromRecords. fromRecords converts them with
 * ApduCommands.parseRecords and requires exactly one UriRecord. It takes an optional first
 * TextRecord and finds action and text records by comparing raw type bytes. Malformed payloads and
 * a missing URI record surface as IllegalArgumentException.
 */
package app.nfc2;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import app.location.ApduCommands;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class SmartPoster implements NdefBaseRecord {
    /**
     * Compared with each raw record's type to find the action record.
     */
    public static final byte[] actRecordType = {97, 99, 116};
    public static final byte[] textRecordType = {116};

    public static SmartPoster parseSmartPoster(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != 1) {
            throw new IllegalArgumentException();
        }
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_SMART_POSTER)) {
            throw new IllegalArgumentException();
        }
        try {
            return fromRecords(new NdefMessage(ndefRecord.getPayload()).getRecords());
        } catch (FormatException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static SmartPoster fromRecords(NdefRecord[] records) {
        try {
            ArrayList recordList = ApduCommands.parseRecords(records);
            List stationRecords = ofType(recordList, UriRecord.class);
            // Zero URI records throw NoSuchElementException, which becomes
            // IllegalArgumentException below. Two or more throw IllegalArgumentException directly.
            UriRecord uriRecord = (UriRecord) onlyElement(stationRecords);
            // Optional: null when no TextRecord exists.
            TextRecord titleRecord = (TextRecord) firstElement(recordList);
            byte[] actType = actRecordType;
            NdefRecord actRecord = null;
            int length = records.length;
            int index = 0;
            // Stops at the first record whose type matches; actRecord stays null when none does.
            while (true) {
                if (index >= length) {
                    actRecord = null;
                    break;
                }
                actRecord = records[index];
                if (Arrays.equals(actType, actRecord.getType())) {
                    break;
                }
                index++;
            }
            PosterAction action;
            if (actRecord == null) {
                action = PosterAction.UNKNOWN;
            } else {
                // Reads the first payload byte. Codes missing from PosterAction.codes map to
                // UNKNOWN, as does a missing action record. An empty payload throws
                // ArrayIndexOutOfBoundsException, which is not converted.
                byte code = actRecord.getPayload()[0];
                Map<Byte, PosterAction> codes = PosterAction.codes;
                action = codes.containsKey(Byte.valueOf(code)) ? (PosterAction) codes.get(Byte.valueOf(code)) : PosterAction.UNKNOWN;
            }
            byte[] textType = textRecordType;
            NdefRecord textRecord = null;
            int length2 = records.length;
            int index2 = 0;
            // Same first-match scan, using textRecordType.
            while (true) {
                if (index2 >= length2) {
                    break;
                }
                NdefRecord ndefRecord = records[index2];
                if (Arrays.equals(textType, ndefRecord.getType())) {
                    textRecord = ndefRecord;
                    break;
                }
                index2++;
            }
            if (textRecord != null) {
                new String(textRecord.getPayload(), StandardCharsets.UTF_8);
            }
            SmartPoster smartPoster = new SmartPoster();
            // null checks
            uriRecord.getClass();
            action.getClass();
            return smartPoster;
        } catch (NoSuchElementException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the first TextRecord in list, or null if there is none.
     */
    public static Object firstElement(List list) {
        List filtered = ofType(list, TextRecord.class);
        return filtered.isEmpty() ? null : filtered.get(0);
    }

    /**
     * The elements of list that are instances of type, in order.
     */
    public static List ofType(List list, Class type) {
        ArrayList filtered = new ArrayList();
        for (Object element : list) {
            if (type.isInstance(element)) {
                filtered.add(element);
            }
        }
        return filtered;
    }

    /**
     * The only element of list: none throws NoSuchElementException, more than one
     * IllegalArgumentException.
     */
    public static Object onlyElement(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException();
        }
        if (list.size() > 1) {
            throw new IllegalArgumentException("expected one element but was: " + list);
        }
        return list.get(0);
    }
}
