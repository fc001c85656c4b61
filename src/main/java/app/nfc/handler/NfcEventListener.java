/*
 * Implements NdefBaseRecord without adding members of its own.
 */
package app.nfc.handler;

import app.nfc2.NdefBaseRecord;

public final class NfcEventListener implements NdefBaseRecord {
}
