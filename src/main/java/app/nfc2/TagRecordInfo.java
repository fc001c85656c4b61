/*
 * Reads tag data written as five semicolon-separated key:value pairs: CompID, AreaID, FileID,
 * EmplID and CRC. fromRecord accepts only TNF 5 (TNF_UNKNOWN) records with an empty type, drops
 * the first payload byte and decodes the rest as UTF-8 in parse. Fields start at sentinels: -99
 * for ids, "noToKen" for the CRC. Non-positive ids fall back to -99, and isValid is true only when
 * no sentinel remains. toString writes the same pair format back.
 */
package app.nfc2;

import android.nfc.NdefRecord;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class TagRecordInfo implements NdefBaseRecord {

    public int areaId;
    public int compId;
    public String crc;
    public int emplId;
    public int fileId;

    public static TagRecordInfo parse(byte[] bytes) throws UnsupportedEncodingException {
        // String.split drops trailing empty strings, so the trailing ';' that toString writes
        // still yields five parts and the text parses back.
        String[] split = new String(bytes, "UTF-8").split(";");
        // Any other pair count, including an empty string, returns null.
        if (split.length != 5) {
            return null;
        }
        TagRecordInfo tagRecordInfo = new TagRecordInfo();
        tagRecordInfo.compId = -99;
        tagRecordInfo.areaId = -99;
        tagRecordInfo.fileId = -99;
        tagRecordInfo.emplId = -99;
        tagRecordInfo.crc = "noToKen";
        for (int index = 0; index < split.length; index++) {
            // "CRC:" splits to one part because the empty value is dropped, and "A:1:2" to three;
            // both return null.
            String[] parts = split[index].split(":");
            if (parts.length != 2) {
                return null;
            }
            String key = parts[0];
            int parseInt = -1;
            // Unknown keys keep -1 and match no case below, so they are ignored. A repeated key
            // overwrites the earlier value.
            switch (key) {
                case "FileID":
                    parseInt = 4;
                    break;
                case "CompID":
                    parseInt = 2;
                    break;
                case "EmplID":
                    parseInt = 3;
                    break;
                case "CRC":
                    parseInt = 1;
                    break;
                case "AreaID":
                    parseInt = 0;
                    break;
            }
            switch (parseInt) {
                case 0:
                    // A non-numeric value throws NumberFormatException out of parse. A value of 0
                    // or below, such as "AreaID:0", becomes -99.
                    int areaValue = Integer.parseInt(parts[1]);
                    if (areaValue <= 0) {
                        areaValue = -99;
                    }
                    tagRecordInfo.areaId = areaValue;
                    break;
                case 1:
                    String crcValue = parts[1];
                    if (crcValue == null || crcValue.isEmpty()) {
                        crcValue = "noToKen";
                    }
                    tagRecordInfo.crc = crcValue;
                    break;
                case 2:
                    int compValue = Integer.parseInt(parts[1]);
                    if (compValue <= 0) {
                        compValue = -99;
                    }
                    tagRecordInfo.compId = compValue;
                    break;
                case 3:
                    int emplValue = Integer.parseInt(parts[1]);
                    if (emplValue <= 0) {
                        emplValue = -99;
                    }
                    tagRecordInfo.emplId = emplValue;
                    break;
                case 4:
                    int fileValue = Integer.parseInt(parts[1]);
                    if (fileValue <= 0) {
                        fileValue = -99;
                    }
                    tagRecordInfo.fileId = fileValue;
                    break;
            }
        }
        return tagRecordInfo;
    }

    public static TagRecordInfo fromRecord(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != 5) {
            throw new IllegalArgumentException();
        }
        // An empty type is required, as well as TNF 5.
        if (!Arrays.equals(ndefRecord.getType(), new byte[0])) {
            throw new IllegalArgumentException();
        }
        try {
            byte[] payload = ndefRecord.getPayload();
            // An empty payload gives null, not an exception.
            if (Arrays.equals(payload, new byte[0])) {
                return null;
            }
            // The first byte is skipped. A one-byte payload leaves empty text, which parse rejects
            // with null.
            byte[] bytes = new byte[payload.length - 1];
            System.arraycopy(payload, 1, bytes, 0, payload.length - 1);
            return parse(bytes);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final boolean isValid() {
        // A CRC literally equal to "noToKen" counts as missing, just like any id still at -99.
        boolean valid = !this.crc.equals("noToKen");
        if (this.compId == -99) {
            valid = false;
        }
        if (this.areaId == -99) {
            valid = false;
        }
        if (this.fileId == -99) {
            valid = false;
        }
        if (this.emplId == -99) {
            return false;
        }
        return valid;
    }

    @Override
    public final String toString() {
        // For example, with AreaID unset: "CompID:7;AreaID:-99;FileID:3;EmplID:12;CRC:ab;".
        return "CompID:" + this.compId + ";AreaID:" + this.areaId + ";FileID:" + this.fileId + ";EmplID:" + this.emplId + ";CRC:" + this.crc + ";";
    }
}
