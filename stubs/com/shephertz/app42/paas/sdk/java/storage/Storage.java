// Stand-in for an App42 storage answer: the JSON documents of one database and collection.
package com.shephertz.app42.paas.sdk.java.storage;

import java.util.ArrayList;

public class Storage {

    private final String dbName;
    private final String collectionName;
    private final ArrayList<JSONDocument> jsonDocList;

    Storage(String dbName, String collectionName, ArrayList<JSONDocument> jsonDocList) {
        this.dbName = dbName;
        this.collectionName = collectionName;
        this.jsonDocList = jsonDocList;
    }

    public String getDbName() {
        return dbName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public ArrayList<JSONDocument> getJsonDocList() {
        return jsonDocList;
    }

    /** One stored document: its id, its JSON text and when it was created and last changed. */
    public static class JSONDocument {

        private final String docId;
        private final String jsonDoc;
        private final String createdAt;
        private final String updatedAt;

        JSONDocument(String docId, String jsonDoc, String createdAt, String updatedAt) {
            this.docId = docId;
            this.jsonDoc = jsonDoc;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
        }

        public String getDocId() {
            return docId;
        }

        public String getJsonDoc() {
            return jsonDoc;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }
}
