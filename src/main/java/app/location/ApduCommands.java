/*
 * Builds API requests, supplies a stable device id, turns NDEF messages into the app's record
 * types and joins byte arrays into commands. Both postRequest overloads pass the URL through
 * serverUrl before building the ApiRequest, so a system property can send every request to another
 * server without touching callers. getDeviceId prefers the platform id and otherwise reads, or
 * creates once, a file in the app's files directory; it sets the static firstRegistration flag
 * when it writes that file. parseRecords sends each record to parseRecord, which picks a record
 * class by TNF and type and drops any record that is unknown or fails to parse.
 */
package app.location;

import android.content.Context;
import android.nfc.NdefRecord;
import android.provider.Settings;

import app.network.ApiRequest;
import app.network.ErrorCallback;
import app.network.JsonResultListener;
import app.nfc2.CardInfoRecord;
import app.nfc2.NdefBaseRecord;
import app.nfc2.SmartPoster;
import app.nfc2.TagRecordInfo;
import app.nfc2.TextRecord;
import app.nfc2.UriRecord;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Requests to the web API, the device's identity and the byte helpers of the NFC reader.
 */
public final class ApduCommands {

    /** Name of the device as sent with checkLogin; LoginFragment fills it once. */
    public static String deviceName;

    /** True once getDeviceId has created the installation id in this run of the app. */
    public static boolean firstRegistration;

    /**
     * File name inside context.getFilesDir(); while the file exists, the same id is returned on
     * every call.
     */
    private static final String INSTALLATION_FILE = "INSTALLATION";

    private ApduCommands() {
    }

    /**
     * A POST of the given form fields (or none when params is null) to url.
     */
    public static ApiRequest postRequest(String url, Map<String, String> params,
            JsonResultListener listener, ErrorCallback errorListener) {
        // The form map goes in and the JSON body is null; the overload below does the reverse, so
        // an ApiRequest never gets both.
        return new ApiRequest(serverUrl(url), params, null, listener, errorListener);
    }

    /**
     * A POST of the given JSON body to url.
     */
    public static ApiRequest postRequest(String url, JSONObject body,
            JsonResultListener listener, ErrorCallback errorListener) {
        return new ApiRequest(serverUrl(url), null, body, listener, errorListener);
    }

    /**
     * The URL as written, or, when the system property pgtime.server names a server (for example
     * http://127.0.0.1:8089/), the same path and query on that server.
     */
    private static String serverUrl(String url) {
        // When the property is missing or empty, the URL is used unchanged.
        String server = System.getProperty("pgtime.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Every trailing slash is removed because getFile() already starts with one. For example,
        // a server value "S/" and a URL whose path and query are "/api/login?x=1" give
        // "S/api/login?x=1". Any "#" fragment of the URL is dropped, since getFile() does not
        // include it.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            return new URL(server + new URL(url).getFile()).toString();
        } catch (MalformedURLException e) {
            // A bad property and a bad URL both end up in one unchecked exception, which reaches
            // whoever called postRequest.
            throw new IllegalArgumentException("pgtime.server " + server + " or URL " + url, e);
        }
    }

    /**
     * The id this device is known by: Settings.Secure.ANDROID_ID when useAndroidId is set and the
     * device has one, else an id generated once and kept in the app's files.
     */
    public static synchronized String getDeviceId(Context context, boolean useAndroidId) throws IOException {
        // The method is synchronized so that two callers cannot both find the file missing and
        // each write a different UUID.
        if (useAndroidId) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // If the platform returns null or "", the code falls through to the file-based id,
            // even when useAndroidId is set.
            if (androidId != null && !androidId.isEmpty()) {
                return androidId;
            }
        }
        File installation = new File(context.getFilesDir(), INSTALLATION_FILE);
        if (!installation.exists()) {
            // The file holds only the UTF-8 text of a random UUID, which is 36 characters.
            try (FileOutputStream out = new FileOutputStream(installation)) {
                out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            // The flag is static and is never cleared here, so it stays true for the rest of the
            // process once the file has been written.
            firstRegistration = true;
        }
        try (RandomAccessFile in = new RandomAccessFile(installation, "r")) {
            // The whole file is read back, so the value returned right after the file is created
            // is the same one later calls return.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * s with its first letter in upper case; "" for null or "".
     */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first char is checked and changed, so "aBC" becomes "ABC" and "Abc" is returned
        // as the same object.
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * The records of an NDEF message that the app reads, in order: its own tag records
     * (TagRecordInfo), the card records that CardInfoRecord writes, and smart posters with their
     * URI and text records. Other records are left out.
     */
    public static ArrayList<NdefBaseRecord> parseRecords(NdefRecord[] records) {
        // Records keep their message order. Dropped records leave no gap, so an index into the
        // result does not match an index into records.
        ArrayList<NdefBaseRecord> parsed = new ArrayList<>();
        for (NdefRecord record : records) {
            NdefBaseRecord known = parseRecord(record);
            if (known != null) {
                parsed.add(known);
            }
        }
        return parsed;
    }

    private static NdefBaseRecord parseRecord(NdefRecord record) {
        try {
            // The TNF decides which class parses the record. Inside TNF_WELL_KNOWN, the type bytes
            // decide further.
            switch (record.getTnf()) {
                case NdefRecord.TNF_UNKNOWN:
                    return TagRecordInfo.fromRecord(record);
                case NdefRecord.TNF_MIME_MEDIA:
                    return CardInfoRecord.fromRecord(record);
                case NdefRecord.TNF_WELL_KNOWN:
                    // Arrays.equals compares the contents of the type arrays; == would compare the
                    // array objects themselves.
                    if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                        return UriRecord.parse(record);
                    }
                    if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                        return TextRecord.parse(record);
                    }
                    if (Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
                        return SmartPoster.parseSmartPoster(record);
                    }
                    return null;
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            // A record of a known type that does not parse is left out like an unknown one.
            return null;
        }
    }

    /**
     * The command bytes followed by the data bytes, as handed in.
     */
    public static byte[] buildCommand(byte[] command, byte[] data) {
        // Adds nothing to concat; the result is always a new array and neither input is changed.
        return concat(command, data);
    }

    /**
     * The arrays one after another in a new array.
     */
    public static byte[] concat(byte[]... arrays) {
        // The first pass adds up the lengths so the result is allocated once. For example, {1,2}
        // and {3} give length 3 and then {1,2,3}.
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int position = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, position, array.length);
            position += array.length;
        }
        return result;
    }
}
