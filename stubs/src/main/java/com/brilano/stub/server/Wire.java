package com.brilano.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the replacement server: the app's wire format. Params are MIME Base64 of a 16-byte IV
 * followed by AES-128-CBC (no padding) of the JSON padded with spaces; the reply's result is
 * sealed the same way.
 */
final class Wire {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Wire() {
    }

    static JsonObject open(String params) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(params.replaceAll("\\s", ""));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StubKeys.aesKey(), "AES"), new IvParameterSpec(all, 0, 16));
        String json = new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8).trim();
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static String seal(JsonElement result) throws Exception {
        byte[] text = result.toString().getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(text.length / 16 + 1) * 16];
        System.arraycopy(text, 0, padded, 0, text.length);
        for (int i = text.length; i < padded.length; i++) {
            padded[i] = ' ';
        }
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(StubKeys.aesKey(), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(padded);
        byte[] all = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(sealed, 0, all, 16, sealed.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** The fields of a form-urlencoded body, or of a multipart body (a file part under its name). */
    static Map<String, byte[]> fields(String contentType, byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/")) {
            String latin = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : latin.split(delimiter)) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, part.length() - 2);
                fields.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
                int file = part.indexOf("filename=\"");
                if (file >= 0 && file < head) {
                    fields.put(key + ".name", part.substring(file + 10, part.indexOf('"', file + 10)).getBytes(StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    static String text(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The reply the app parses as BaseResponse: status, the sealed result when there is one, key. */
    static String reply(int status, JsonElement result, String key) throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (result != null) {
            reply.addProperty("result", seal(result));
        }
        if (key != null) {
            reply.addProperty("key", key);
        }
        return reply.toString();
    }

    static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
