package com.brilano.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Part of the replacement server: its state (accounts, tokens, mail codes and each user's data),
 * kept in memory and saved as one JSON file in the data directory after every change.
 */
final class Store {
    static final class User {
        String name;
        String salt;
        String hash;
        JsonObject profile = new JsonObject();
        JsonArray calendar = new JsonArray();
        TreeMap<Long, JsonObject> notes = new TreeMap<>();
        TreeMap<Long, JsonObject> reports = new TreeMap<>();
        int termsVersion;
        int privacyVersion;
        List<Permit> permits = new ArrayList<>();
        Map<String, JsonObject> surveys = new HashMap<>();
        Map<String, JsonObject> shares = new HashMap<>();
        Map<String, Integer> chats = new HashMap<>();
    }

    static final class Permit {
        int permit_id;
        String unit_account;
        String remark;
        String unit_status;
        String active_date;
    }

    static final class Code {
        String code;
        long time;
    }

    Map<String, User> users = new HashMap<>();
    /** access tokens, each to its user's name */
    Map<String, String> tokens = new HashMap<>();
    /** the last code sent for "mail mode" */
    Map<String, Code> codes = new HashMap<>();
    /** uploaded image keys to their owner's name */
    Map<String, String> imageOwners = new HashMap<>();
    int lastPermitId;

    private transient File file;

    static Store load(File dataDir) throws Exception {
        File file = new File(dataDir, "store.json");
        Store store = file.exists()
                ? new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class)
                : new Store();
        store.file = file;
        return store;
    }

    void save() throws Exception {
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    User byToken(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : users.get(name);
    }

    void setPassword(User user, String password) throws Exception {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        user.salt = Base64.getEncoder().encodeToString(salt);
        user.hash = hash(password, salt);
    }

    boolean checkPassword(User user, String password) throws Exception {
        return hash(password, Base64.getDecoder().decode(user.salt)).equals(user.hash);
    }

    private static String hash(String password, byte[] salt) throws Exception {
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return Base64.getEncoder().encodeToString(hash);
    }

    /** A new access and refresh token for the user, as register_or_login returns them. */
    JsonObject login(User user) {
        String access = Wire.token();
        tokens.put(access, user.name);
        JsonObject result = new JsonObject();
        result.addProperty("accessToken", access);
        result.addProperty("refresh_token", Wire.token());
        return result;
    }

    void delete(User user) {
        users.remove(user.name);
        tokens.values().removeIf(user.name::equals);
        imageOwners.values().removeIf(user.name::equals);
        codes.keySet().removeIf(key -> key.startsWith(user.name + " "));
    }
}
