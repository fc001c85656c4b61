package app.nfc2;

/**
 * A record of an NDEF message that the app has parsed: its own tag record (TagRecordInfo), the
 * record describing a card read by its id (CardInfoRecord), or a smart poster and its parts.
 */
public interface NdefBaseRecord {
}
