/*
 * Static helpers for byte and hex conversion and for reading a card over IsoDep. readCardInfo
 * sends a command built by ApduCommands, then requests two more frames through
 * sendNextFrameCommand. Each reply must match an expected length and trailing status bytes before
 * the next step. Only when all three replies match does it build a CardInfoRecord from the 7-byte
 * uid plus employee ids taken from textRecords; otherwise it returns null. findCardRecord instead
 * searches already-read NDEF messages for the first CardInfoRecord.
 */
package app.nfc;

import app.location.ApduCommands;
import app.nfc2.CardInfoRecord;
import app.nfc2.NdefBaseRecord;

import android.nfc.NdefMessage;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public abstract class NfcUtils {

	// We have to define our static content
	public static final byte[] STATUS_OK = {(byte) 0x90, (byte) 0x00};
	public static final byte[] EMPTY_BYTES = {};
	public static final byte[] CC_HEADER = {(byte) 0xE1, (byte) 0x03};


	/**
	 * Masking to 0..255 makes negative bytes print as two lowercase hex digits, for example
	 * (byte)0x0A gives "0a" and (byte)-1 gives "ff".
	 */
	public static String toHexByte(byte b) {
		int used = b & 0xFF;
		return ((used<16) ? "0" : "") + Integer.toHexString(used);
	}

	/**
	 * The value is read as unsigned decimal, so (byte)-1 gives "255".
	 */
	public static String toUnsignedString(byte b) {
		int used = b & 0xFF;
		return Integer.toString(used);
	}

	/**
	 * The first byte is least significant, so {0x01, 0x02} gives 1 + 2*256 = 513. A 7-byte uid
	 * fits without overflow. From the ninth byte on, power has wrapped to 0, so later bytes add
	 * nothing.
	 */
	public static long bytesToLongLE(byte[] bytes) {
		long result = 0;
		long power = 1;
		for (int i = 0; i < bytes.length;i++)
		{
			result = result + ((bytes[i] & 0xFF) * power);
			power *= 256;
		}
		return result;
	}

	/**
	 * The last byte is least significant, so {0x01, 0x02} gives 1*256 + 2 = 258.
	 */
	public static long bytesToLongBE(byte[] bytes) {
		long result = 0;
		long power = 1;
		for (int i = bytes.length-1; i >= 0;i--)
		{
			result = result + ((bytes[i] & 0xFF) * power);
			power *= 256;
		}
		return result;
	}


	/**
	 * Converts byte array into corresponding hexadecimal string.
	 * Example: {[0xE1], [0x03]} -> "e1-03"
	 * @param bytes array with bytes to be converted
	 * @return {@code String} containing hexadecimal text
	 */
	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; i++ )
		{
			String digit = toHexByte(bytes[i]);
			if (i > 0) result.append("-");
			result.append(digit);
		}
		return result.toString();
	}

	/**
	 * Same format as bytesToHex but starting from the last byte, so {0xE1, 0x03} gives "03-e1". An
	 * empty array gives "".
	 */
	public static String bytesToReversedHex(byte[] bytes)
	{
		StringBuilder result = new StringBuilder();
		for (int i = bytes.length - 1; i >=0; i-- )
		{
			String digit = toHexByte(bytes[i]);
			result.append(digit);
			if (i > 0) result.append("-");
		}
		return result.toString();
	}

	/**
	 * Messages and their records are scanned in order, and the first CardInfoRecord found is
	 * returned. A null or empty array, or no match, gives null.
	 */
	public static CardInfoRecord findCardRecord(NdefMessage[] ndefMessage) {
		if (ndefMessage != null && ndefMessage.length != 0) {
			for (NdefMessage message : ndefMessage) {
				ArrayList<NdefBaseRecord> records = ApduCommands.parseRecords(message.getRecords());
				records.size();
				int recordCount = records.size();

				for(int index = 0; index < recordCount; ++index) {
					NdefBaseRecord rec = records.get(index);
					if (rec instanceof CardInfoRecord) {
						CardInfoRecord cardInfoRecord = (CardInfoRecord)rec;
						return cardInfoRecord;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Converts hexadecimal string to corresponding array of bytes.
	 * Example: "E103" -> {[0xE1], [0x03]}
	 * @param hexStr string made of pairs of hexadecimal digits
	 * @return {@code byte[]} array containing converted bytes
	 */

	public static byte[] hexToBytes(String hexStr)
	{
		// An even number of hex digits is expected. Each pair becomes one byte with the first
		// digit shifted up four bits, for example "E1" gives 14*16 + 1 = 225, stored as
		// (byte)0xE1.
		int len = hexStr.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
					+ Character.digit(hexStr.charAt(i+1), 16));
		}
		return data;
	}


	/**
	 * Compares byte arrays
	 *
	 * @param arrSrc byte array where the bytes are compared from
	 * @param position where bytes of arrSrc should be compared
	 * @param arrDst byte array where the bytes are compared to (and that should be contained within arrSrc
	 * @param length amount of bytes to compare
	 * @return {@code true} if all bytes of arrDst are contained at specified position within arrSrc,
	 * otherwise {@code false}
	 */
	public static boolean regionMatches (byte[] arrSrc, int position, byte[] arrDst, int length) {
		// Returns false when either array is too short for length bytes. A length of 0 returns
		// true.
		if ((arrSrc.length < (position + length)) || arrDst.length < length)
			return false;
		for (int i = 0; i < length; i++)
			if (arrSrc[position+i] != arrDst[i])
				return false;
		return true;
	}

	public static CardInfoRecord readCardInfo(IsoDep iso, String[] textRecords) throws IOException {
		boolean valid_NFC_tag = false;
		byte[] uid = null;
		byte[] aids = {};

		// The command is built from two empty arrays; its bytes are decided by
		// ApduCommands.buildCommand.
		byte[] getCardUidCommand = ApduCommands.buildCommand(aids, new byte[]{});
		byte[] getCardUid_Response = iso.transceive(getCardUidCommand);
		byte[] getCardUid_Response2 = new byte[getCardUid_Response.length];
		System.arraycopy(getCardUid_Response, 0, getCardUid_Response2, 0, getCardUid_Response.length);
		Log.d("NFC", "\n GetCardUID response: " + bytesToHex(getCardUid_Response2));
		// Only a 9-byte reply ending in 0x91 0xAF continues. Its first seven bytes are only logged
		// and are not kept.
		if (getCardUid_Response2.length == 9 && getCardUid_Response2[7] == (byte)0x91 && getCardUid_Response2[8] == (byte)0xAF) {
			//// Correct Answer for checking NFC-Tag, Meaning a valid NFC Tag has been read ////
			byte[] batch = null;
			byte vendor_code, op_type_code, op_subtype_code, major_ver, minor_ver, storage_size, protocol;
			vendor_code = getCardUid_Response2[0];
			op_type_code = getCardUid_Response2[1];
			op_subtype_code = getCardUid_Response2[2];
			major_ver = getCardUid_Response2[3];
			minor_ver = getCardUid_Response2[4];
			storage_size = getCardUid_Response2[5];
			protocol = getCardUid_Response2[6];
			String vendor_hex = toHexByte(vendor_code);
			String op_type_hex = toHexByte(op_type_code);
			String op_subtype_hex = toHexByte(op_subtype_code);
			String major_ver_hex = toHexByte(major_ver);
			String minor_ver_hex = toHexByte(minor_ver);
			String major_ver_uns = toUnsignedString(major_ver);
			String minor_ver_uns = toUnsignedString(minor_ver);
			String storage_size_hex = toHexByte(storage_size);
			String protocol_hex = toHexByte(protocol);
			Log.d("NFC", "\n TAG-info: " + "Vendor: 0x" + vendor_code + " (" + vendor_hex + ")"
					+ ";" + "type: 0x" + ":" + op_type_code + " (" + op_type_hex + ")"
					+ ";" + "subtype: 0x" + ":" + op_subtype_code + " (" + op_subtype_hex + ")"
					+ ";" + "Major Version: 0x" + major_ver + " (" + major_ver_hex + ")"
					+ ";" + "Minor Version: 0x" + minor_ver + " (" + minor_ver_hex + ")"
					+ ";" + "Version: " + major_ver_uns + "." + minor_ver_uns
					+ ";" + "Storage Size:" + storage_size + " (" + storage_size_hex + ")"
					+ ";" + "Protocol: 0x" + protocol + " (" + protocol_hex + ")"
			);
			// The second frame must again be 9 bytes ending in 0x91 0xAF before a third is
			// requested. Any other reply leaves valid_NFC_tag false, and the method returns null.
			byte[] getCardUid_NextFrame = sendNextFrameCommand(iso);

			if (getCardUid_NextFrame.length == 9 && getCardUid_NextFrame[7] == (byte)0x91 && getCardUid_NextFrame[8] == (byte)0xAF) {
				byte[] getCardUid_NextFrame2 = sendNextFrameCommand(iso);

				// The third frame must be 16 bytes ending in 0x91 0x00. Bytes 0-6 are the uid,
				// bytes 7-11 the batch, and bytes 12 and 13 the production week and year, which
				// are only logged.
				if (getCardUid_NextFrame2.length == 16 && getCardUid_NextFrame2[14] == (byte) 0x91 && getCardUid_NextFrame2[15] == (byte) 0x00) {
					uid = new byte[7];
					System.arraycopy(getCardUid_NextFrame2, 0, uid, 0, 7);
					batch = new byte[5];
					System.arraycopy(getCardUid_NextFrame2, 7, batch, 0, 5);
					byte production_week_byte = getCardUid_NextFrame2[12];
					byte production_year_byte = getCardUid_NextFrame2[13];

					String uid_rev_string = bytesToReversedHex(uid);
					String uid_string = bytesToHex(uid);
					String batch_rev_string = bytesToReversedHex(batch);
					String production_week_string = toUnsignedString(production_week_byte);
					String production_year_string = toUnsignedString(production_year_byte);

					Log.d("NFC", "\n TAG-UID: " + "HEX_UID: " + uid_rev_string + ";"
							+ "RevHEX_UID: " + uid_string + ";"
							+ "Batch: " + batch_rev_string + ";"
							+ "Production: " + "Week:" + production_week_string + " Year:" + production_year_string + ";"
					);
					valid_NFC_tag = true;
				}
			}
		}

		if(valid_NFC_tag) {
			ArrayList<String> employeesIDByCard = new ArrayList<>();
			if (textRecords != null && textRecords.length != 0) {
				for (String str : textRecords) {
					// The first 17 characters of each text record are dropped, so each record must
					// be at least 17 characters long.
					String values = str.substring(17);
					employeesIDByCard.add(values);
				}
			} else {
				// Null or empty textRecords still yield a list with one empty string, so the list
				// is never empty.
				employeesIDByCard.add("");
			}
			// For uid {01,02,03,04,05,06,07}, reversed hex is "07-06-05-04-03-02-01", the
			// little-endian value is 0x07060504030201 and the big-endian value is
			// 0x01020304050607.
			return new CardInfoRecord(bytesToReversedHex(uid),
					bytesToLongLE(uid),
					bytesToReversedHex(uid),
					bytesToHex(uid),
					bytesToLongLE(uid),
					bytesToLongBE(uid),
					employeesIDByCard);
		}

		return null;
	}

	/**
	 * The original response array is returned and the copy is only used for logging. An
	 * IOException from transceive propagates to the caller.
	 */
	public static byte[] sendNextFrameCommand(IsoDep iso) throws IOException {
		byte[] next_frame_aids = new byte[]{};
		byte[] next_frame_command = ApduCommands.buildCommand(next_frame_aids, new byte[]{});
		byte[] next_frame = iso.transceive(next_frame_command);
		byte[] next_frame2 = new byte[next_frame.length];
		System.arraycopy(next_frame, 0, next_frame2, 0, next_frame.length);
		Log.d("NFC", "\n sendNextFrameCommand response: " + bytesToHex(next_frame2));
		return next_frame;
	}
}
