/*
 * Turns raw bytes and Bluetooth GATT service types and flag masks into readable text. It also runs
 * the blocking HTTP calls that return the web service's JSON answer. The three public request
 * methods differ only in method, body and the headers they pass. Each goes through request, which
 * returns null for any failure, so callers test a single value.
 */
package com.zenrivo.zenrivo.tools;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Byte and Bluetooth helpers, and the HTTP calls of the request classes.
 */
public class Util {
    /**
     * Parallel to PROPERTY_NAMES: the flag at index i is named by the name at index i, so both
     * arrays must keep the same order and length. The same holds for PERMISSIONS and
     * PERMISSION_NAMES.
     */
    private static final int[] PROPERTIES = {BluetoothGattCharacteristic.PROPERTY_BROADCAST,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
            BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS};
    private static final String[] PROPERTY_NAMES = {"BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE",
            "NOTIFY", "INDICATE", "SIGNED_WRITE", "EXTENDED_PROPS"};
    private static final int[] PERMISSIONS = {BluetoothGattCharacteristic.PERMISSION_READ,
            BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED,
            BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM,
            BluetoothGattCharacteristic.PERMISSION_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED,
            BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM,
            BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED,
            BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM};
    private static final String[] PERMISSION_NAMES = {"READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM", "WRITE",
            "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM", "WRITE_SIGNED", "WRITE_SIGNED_MITM"};

    /**
     * Two lower-case hex digits per byte; "" for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xFF makes the byte unsigned, so -1 prints as "ff" rather than
                // "ffffffff"; {0x0a, -1} gives "0aff".
                hex.append(String.format("%02x", b & 0xFF));
            }
        }
        return hex.toString();
    }

    /**
     * The eight bits of b as '0' and '1', highest bit first.
     */
    public static String byteToBit(byte b) {
        StringBuilder bits = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // Only the lowest bit of each shift is kept, so the sign extension of negative bytes
            // doesn't matter: -128 gives "10000000".
            bits.append((b >> i) & 1);
        }
        return bits.toString();
    }

    public static String getServiceType(int type) {
        if (type == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            return "SERVICE_TYPE_PRIMARY";
        } else if (type == BluetoothGattService.SERVICE_TYPE_SECONDARY) {
            return "SERVICE_TYPE_SECONDARY";
        }
        return "unknown type " + type;
    }

    /**
     * The names of the permission flags set in permission, joined by "|".
     */
    public static String getCharPermission(int permission) {
        return flagNames(permission, PERMISSIONS, PERMISSION_NAMES);
    }

    /**
     * The names of the property flags set in property, such as "READ|NOTIFY".
     */
    public static String getCharPropertie(int property) {
        return flagNames(property, PROPERTIES, PROPERTY_NAMES);
    }

    private static String flagNames(int value, int[] flags, String[] names) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < flags.length; i++) {
            if ((value & flags[i]) != 0) {
                // The separator goes only before the second and later names. Names come in array
                // order, and a value with no known flag gives "". For 0x12, READ (0x02) and NOTIFY
                // (0x10) give "READ|NOTIFY".
                text.append(text.length() == 0 ? "" : "|").append(names[i]);
            }
        }
        return text.toString();
    }

    /**
     * Posts the JSON body; token, when not empty, goes as the "token" header. Null when the
     * service refuses or can't be reached.
     */
    public static JSONObject makePostRequest(String body, String url, String token) {
        // An empty email means no email header is sent.
        return request("POST", url, body, token, "");
    }

    public static JSONObject makePostRequestwithtoken(String body, String url, String token, String email) {
        return request("POST", url, body, token, email);
    }

    public static JSONObject makeGetRequestWithToken(String url, String token, String email) {
        // A null body sends no request body and leaves doOutput off, which keeps the method GET.
        return request("GET", url, null, token, email);
    }

    private static JSONObject request(String method, String url, String body, String token, String email) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Ten seconds each for connecting and for reading. The call can block that long per
            // phase, so it has to run off the main thread, where Android refuses network access.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (token != null && !token.equals("")) {
                connection.setRequestProperty("token", token);
            }
            if (email != null && !email.equals("")) {
                connection.setRequestProperty("email", email);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Only 200 counts as an answer; any other code, 201 or 204 included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // A body that isn't a JSON object, such as an array or nothing at all, throws
                // JSONException, which the catch below turns into null.
                return new JSONObject(FileTool.readAll(in));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return, so each call releases its
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
