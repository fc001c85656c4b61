/*
 * Describes a card by the bytes of its id and its tag technologies. The description can come from
 * a discovered Tag or be round-tripped through a MIME NDEF record. toNdefMessage stores the id as
 * the record id and the technologies as a newline-joined payload. fromRecord reads both back and
 * passes them to the same private constructor a Tag uses. As a result, a card read from a record
 * has the same id forms as one read from the tag.
 */
package app.nfc2;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;

import app.nfc.NfcUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A card known only by its id (a tag without the app's record, or a DESFire card whose UID was
 * read): the id in hexadecimal and decimal, in both byte orders, and the tag's technologies. The
 * hex texts are lowercase pairs separated by "-". As in the DESFire reader, "hex" is the id read
 * from its last byte and "reversed hex" from its first byte; "dec" reads the bytes little endian
 * and "reversed dec" big endian.
 */
public final class CardInfoRecord implements NdefBaseRecord {

    /** MIME type of the record that carries a card's id (record id) and technologies (payload). */
    public static final String MIME_TYPE = "application/vnd.es.gartetix.pgtime.cardinfo";

    public String hexId;
    public long decId;
    public String hexTechId;
    public String reversedHexId;
    public long decTechId;
    public long reversedDecId;
    public ArrayList<String> technologies;

    public CardInfoRecord(String hexId, long decId, String hexTechId, String reversedHexId, long decTechId,
                          long reversedDecId, ArrayList<String> technologies) {
        this.hexId = hexId;
        this.decId = decId;
        this.hexTechId = hexTechId;
        this.reversedHexId = reversedHexId;
        this.decTechId = decTechId;
        this.reversedDecId = reversedDecId;
        this.technologies = technologies;
    }

    /**
     * The card of a discovered tag: its id and its technologies without the "android.nfc.tech."
     * prefix.
     */
    public CardInfoRecord(Tag tag) {
        this(tag.getId(), techNames(tag.getTechList()));
    }

    /**
     * Every id form is derived from the one byte array.
     */
    private CardInfoRecord(byte[] id, ArrayList<String> technologies) {
        // hexId and hexTechId receive the same text, as do decId and decTechId. By the class's own
        // description, id {0x04, 0xA1} gives "a1-04" for the hex pair and "04-a1" for
        // reversedHexId. It gives 41220 (0xA104) for the little-endian values and 1185 (0x04A1)
        // for reversedDecId.
        this(NfcUtils.bytesToReversedHex(id), NfcUtils.bytesToLongLE(id), NfcUtils.bytesToReversedHex(id),
                NfcUtils.bytesToHex(id), NfcUtils.bytesToLongLE(id), NfcUtils.bytesToLongBE(id), technologies);
    }

    private static ArrayList<String> techNames(String[] techList) {
        ArrayList<String> names = new ArrayList<>();
        // A null tech list yields an empty list instead of failing.
        if (techList != null) {
            for (String tech : techList) {
                // 17 is the length of "android.nfc.tech.", so "android.nfc.tech.NfcA" becomes
                // "NfcA"; names without that prefix are kept whole.
                names.add(tech.startsWith("android.nfc.tech.") ? tech.substring(17) : tech);
            }
        }
        return names;
    }

    /**
     * A message with one record for this card: the given tag id as record id and the
     * technologies, one per line, as payload. fromRecord reads it back.
     */
    public NdefMessage toNdefMessage(byte[] id) {
        StringBuilder payload = new StringBuilder();
        if (technologies != null) {
            for (String tech : technologies) {
                // The separator goes only between entries, so one technology gives no newline and
                // none gives an empty payload.
                if (payload.length() > 0) payload.append('\n');
                payload.append(tech);
            }
        }
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, MIME_TYPE.getBytes(StandardCharsets.US_ASCII),
                id != null ? id : new byte[0], payload.toString().getBytes(StandardCharsets.UTF_8));
        return new NdefMessage(record);
    }

    /**
     * The card of a record written by toNdefMessage; any other record throws
     * IllegalArgumentException.
     */
    public static CardInfoRecord fromRecord(NdefRecord record) {
        // Both the TNF and the exact type bytes must match, so other MIME records are rejected.
        if (record.getTnf() != NdefRecord.TNF_MIME_MEDIA
                || !Arrays.equals(record.getType(), MIME_TYPE.getBytes(StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException();
        }
        String payload = new String(record.getPayload(), StandardCharsets.UTF_8);
        ArrayList<String> technologies = new ArrayList<>();
        // Empty is checked first because "".split("\n") returns one empty string, which would add
        // a blank technology.
        if (!payload.isEmpty()) {
            technologies.addAll(Arrays.asList(payload.split("\n")));
        }
        // The record id plays the part of the tag id, so every id form is recomputed exactly as it
        // would be from the tag.
        return new CardInfoRecord(record.getId(), technologies);
    }
}
