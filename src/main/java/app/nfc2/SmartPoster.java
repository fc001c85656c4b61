package app.nfc2;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import app.location.ApduCommands;
import app.location.AppUtils;

import iteration.FilterIterator;
import iteration.FilteredIterable;
import iteration.User;

import support.Encodings;
import support.TypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public final class SmartPoster implements NdefBaseRecord {
    public static final byte[] actRecordType = {97, 99, 116};
    public static final byte[] textRecordType = {116};

    /**
     * Accepts only TNF_WELL_KNOWN (1) smart-poster records. The payload is parsed as a nested NDEF
     * message, and a FormatException becomes IllegalArgumentException.
     */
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
            // A NoSuchElementException from the lookups below is rethrown as
            // IllegalArgumentException.
            ArrayList recordList = ApduCommands.listOf(records);
            FilteredIterable stationRecords = new FilteredIterable(recordList, new TypeFilter(FixedStationConfig.class));
            FixedStationConfig fixedStationConfig = (FixedStationConfig) AppUtils.getOnly(stationRecords);
            FileConfig fileConfig = (FileConfig) firstElement(recordList);
            byte[] actType = actRecordType;
            NdefRecord actRecord = null;
            int length = records.length;
            int index = 0;
            // The first record whose type equals actRecordType is used, and later ones are
            // ignored.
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
                // An empty payload throws ArrayIndexOutOfBoundsException, which is not converted.
                // A code missing from PosterAction.codes, or no matching record at all, gives
                // UNKNOWN.
                byte code = actRecord.getPayload()[0];
                User codes = PosterAction.codes;
                action = codes.containsKey(Byte.valueOf(code)) ? (PosterAction) codes.get(Byte.valueOf(code)) : PosterAction.UNKNOWN;
            }
            byte[] textType = textRecordType;
            NdefRecord textRecord = null;
            int length2 = records.length;
            int index2 = 0;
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
                new String(textRecord.getPayload(), Encodings.charset);
            }
            SmartPoster smartPoster = new SmartPoster();
            // null checks
            fixedStationConfig.getClass();
            action.getClass();
            return smartPoster;
        } catch (NoSuchElementException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the first FileConfig in list, or null when there is none.
     */
    public static Object firstElement(List list) {
        FilteredIterable filteredIterable = new FilteredIterable(list, new TypeFilter(FileConfig.class));
        if ((Object) filteredIterable instanceof Collection ? !((Collection) (Object) filteredIterable).isEmpty() : ((FilterIterator) filteredIterable.iterator()).hasNext()) {
            if ((Object) filteredIterable instanceof List) {
                return ((List) (Object) filteredIterable).get(0);
            }
            FilterIterator iterator = (FilterIterator) filteredIterable.iterator();
            int position = 0;
            if (iterator.hasNext()) {
                return iterator.next();
            }
            throw new IndexOutOfBoundsException("position (" + position + ") must be less than the number of elements that remained (" + position + ")");
        }
        return null;
    }
}
