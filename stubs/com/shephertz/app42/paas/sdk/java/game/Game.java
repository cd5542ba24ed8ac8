// Stand-in for an App42 game answer: a list of scores, each with its id, rank, value and documents.
package com.shephertz.app42.paas.sdk.java.game;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Game {

    private final ArrayList<Score> scoreList;

    Game(ArrayList<Score> scoreList) {
        this.scoreList = scoreList;
    }

    public ArrayList<Score> getScoreList() {
        return scoreList;
    }

    public static class Score {

        private final String scoreId;
        private final String rank;
        private final BigDecimal value;
        private final List<JSONDocument> jsonDocList;

        Score(String scoreId, String rank, BigDecimal value, List<JSONDocument> jsonDocList) {
            this.scoreId = scoreId;
            this.rank = rank;
            this.value = value;
            this.jsonDocList = jsonDocList;
        }

        public String getScoreId() {
            return scoreId;
        }

        /** 1 for the highest score of the game. */
        public String getRank() {
            return rank;
        }

        public BigDecimal getValue() {
            return value;
        }

        public List<JSONDocument> getJsonDocList() {
            return jsonDocList;
        }
    }

    /** A JSON document attached to a score. */
    public static class JSONDocument {

        private final String jsonDoc;

        JSONDocument(String jsonDoc) {
            this.jsonDoc = jsonDoc;
        }

        public String getJsonDoc() {
            return jsonDoc;
        }
    }
}
