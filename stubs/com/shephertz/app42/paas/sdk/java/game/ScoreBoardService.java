// Stand-in for the App42 scoreboard service: scores and their attached documents, kept in memory,
// in this process. An unknown score id fails with code 3020, a user without a score with 3010.
package com.shephertz.app42.paas.sdk.java.game;

import com.shephertz.app42.paas.sdk.java.App42CallBack;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScoreBoardService {

    // Shared by every ScoreBoardService of this process; also the lock for everything here.
    private static final List<Entry> scores = new ArrayList<>();
    private static int nextScoreId = 1;

    // Per service: the document for the next save or edit, and the collection queries show.
    private String stagedCollection;
    private String stagedDoc;
    private String queryCollection;

    private static class Entry {
        final String scoreId;
        final String gameName;
        final String userName;
        BigDecimal value;
        String docCollection;
        String doc;

        Entry(String scoreId, String gameName, String userName, BigDecimal value) {
            this.scoreId = scoreId;
            this.gameName = gameName;
            this.userName = userName;
            this.value = value;
        }
    }

    /** Attaches json, in the given collection, to the score of the next save or edit. */
    public void addJSONObject(String collectionName, JSONObject json) {
        synchronized (scores) {
            stagedCollection = collectionName;
            stagedDoc = json.toString();
        }
    }

    /** Later rank queries show the documents of this collection; a query filter is not supported. */
    public void setQuery(String collectionName, JSONObject query) {
        if (query != null) {
            throw new IllegalArgumentException("query filters are not supported here");
        }
        synchronized (scores) {
            queryCollection = collectionName;
        }
    }

    /** Keeps a new score and answers onSuccess with a Game holding it. */
    public void saveUserScore(String gameName, String userName, BigDecimal value, App42CallBack callBack) {
        Game saved;
        synchronized (scores) {
            Entry entry = new Entry("score" + nextScoreId++, gameName, userName, value);
            attachStaged(entry);
            scores.add(entry);
            saved = gameOf(entry);
        }
        callBack.onSuccess(saved);
    }

    /** Changes a score's value, or answers onException with 3020 for an unknown id. */
    public void editScoreValueById(String scoreId, BigDecimal value, App42CallBack callBack) {
        Game edited = null;
        synchronized (scores) {
            for (Entry entry : scores) {
                if (entry.scoreId.equals(scoreId)) {
                    entry.value = value;
                    attachStaged(entry);
                    edited = gameOf(entry);
                }
            }
        }
        if (edited == null) {
            callBack.onException(new RuntimeException("3020: no score with id " + scoreId));
        } else {
            callBack.onSuccess(edited);
        }
    }

    /** At most max scores of the game, highest first. */
    public Game getTopNRankers(String gameName, int max) {
        synchronized (scores) {
            List<Entry> ranked = ranked(gameName);
            ArrayList<Game.Score> top = new ArrayList<>();
            for (int i = 0; i < ranked.size() && i < max; i++) {
                top.add(scoreOf(ranked.get(i), i + 1));
            }
            return new Game(top);
        }
    }

    /** The user's highest score of the game; throws with 3010 when the user has none. */
    public Game getUserRanking(String gameName, String userName) {
        synchronized (scores) {
            for (Entry entry : ranked(gameName)) {
                if (entry.userName.equals(userName)) {
                    return gameOf(entry);
                }
            }
            throw new RuntimeException("3010: no score of " + userName + " in " + gameName);
        }
    }

    private void attachStaged(Entry entry) {
        if (stagedDoc != null) {
            entry.docCollection = stagedCollection;
            entry.doc = stagedDoc;
            stagedCollection = null;
            stagedDoc = null;
        }
    }

    private static List<Entry> ranked(String gameName) {
        List<Entry> ranked = new ArrayList<>();
        for (Entry entry : scores) {
            if (entry.gameName.equals(gameName)) {
                ranked.add(entry);
            }
        }
        ranked.sort(Comparator.comparing((Entry entry) -> entry.value).reversed());
        return ranked;
    }

    private Game gameOf(Entry entry) {
        ArrayList<Game.Score> one = new ArrayList<>();
        one.add(scoreOf(entry, ranked(entry.gameName).indexOf(entry) + 1));
        return new Game(one);
    }

    private Game.Score scoreOf(Entry entry, int rank) {
        List<Game.JSONDocument> docs = new ArrayList<>();
        if (entry.doc != null && entry.docCollection.equals(queryCollection)) {
            docs.add(new Game.JSONDocument(entry.doc));
        }
        return new Game.Score(entry.scoreId, String.valueOf(rank), entry.value, docs);
    }
}
