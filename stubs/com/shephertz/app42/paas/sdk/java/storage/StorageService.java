// Stand-in for the App42 storage service: JSON documents per database and collection, kept in
// memory, in this process. A lookup that matches nothing throws with code 2601.
package com.shephertz.app42.paas.sdk.java.storage;

import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every call at once from one static map shared by all instances and guarded by locking
 * it, and signals a miss with a plain RuntimeException whose message begins with 2601, where the
 * App42 SDK throws App42NotFoundException and carries 2601 as its app error code, so callers that
 * catch that type or read the code field see neither here.
 */
public class StorageService {

    // Shared by every StorageService of this process, keyed by "database/collection".
    private static final Map<String, ArrayList<Storage.JSONDocument>> collections = new HashMap<>();
    private static int nextDocId = 1;

    public Storage insertJSONDocument(String dbName, String collectionName, JSONObject json) {
        synchronized (collections) {
            String now = Instant.now().toString();
            Storage.JSONDocument doc = new Storage.JSONDocument(String.valueOf(nextDocId++), json.toString(), now, now);
            documents(dbName, collectionName).add(doc);
            ArrayList<Storage.JSONDocument> inserted = new ArrayList<>();
            inserted.add(doc);
            return new Storage(dbName, collectionName, inserted);
        }
    }

    /** Throws with 2601 when the collection holds no document. */
    public Storage findAllDocuments(String dbName, String collectionName) {
        synchronized (collections) {
            ArrayList<Storage.JSONDocument> found = new ArrayList<>(documents(dbName, collectionName));
            if (found.isEmpty()) {
                throw notFound(dbName, collectionName, "");
            }
            return new Storage(dbName, collectionName, found);
        }
    }

    /** The documents whose value under key, as text, equals value; throws with 2601 when none does. */
    public Storage findDocumentByKeyValue(String dbName, String collectionName, String key, String value) {
        synchronized (collections) {
            ArrayList<Storage.JSONDocument> found = new ArrayList<>();
            for (Storage.JSONDocument doc : documents(dbName, collectionName)) {
                if (matches(doc, key, value)) {
                    found.add(doc);
                }
            }
            if (found.isEmpty()) {
                throw notFound(dbName, collectionName, " where " + key + " = " + value);
            }
            return new Storage(dbName, collectionName, found);
        }
    }

    /** Replaces every matching document by newJson; throws with 2601 when none matches. */
    public Storage updateDocumentByKeyValue(String dbName, String collectionName, String key, String value,
            JSONObject newJson) {
        synchronized (collections) {
            String now = Instant.now().toString();
            ArrayList<Storage.JSONDocument> docs = documents(dbName, collectionName);
            ArrayList<Storage.JSONDocument> updated = new ArrayList<>();
            for (int i = 0; i < docs.size(); i++) {
                Storage.JSONDocument old = docs.get(i);
                if (matches(old, key, value)) {
                    Storage.JSONDocument doc = new Storage.JSONDocument(old.getDocId(), newJson.toString(),
                            old.getCreatedAt(), now);
                    docs.set(i, doc);
                    updated.add(doc);
                }
            }
            if (updated.isEmpty()) {
                throw notFound(dbName, collectionName, " where " + key + " = " + value);
            }
            return new Storage(dbName, collectionName, updated);
        }
    }

    public void deleteDocumentsByKeyValue(String dbName, String collectionName, String key, String value) {
        synchronized (collections) {
            documents(dbName, collectionName).removeIf(doc -> matches(doc, key, value));
        }
    }

    public void deleteAllDocuments(String dbName, String collectionName) {
        synchronized (collections) {
            documents(dbName, collectionName).clear();
        }
    }

    private static ArrayList<Storage.JSONDocument> documents(String dbName, String collectionName) {
        return collections.computeIfAbsent(dbName + "/" + collectionName, name -> new ArrayList<>());
    }

    private static boolean matches(Storage.JSONDocument doc, String key, String value) {
        Object stored = new JSONObject(doc.getJsonDoc()).opt(key);
        return stored != null && String.valueOf(stored).equals(value);
    }

    private static RuntimeException notFound(String dbName, String collectionName, String where) {
        return new RuntimeException("2601: no document in " + dbName + "/" + collectionName + where);
    }
}
