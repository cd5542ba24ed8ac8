/*
 * Writes scores to the live App42 score board and checks what OnlineServer and the high score box
 * make of them. saveScore stores another player's name in the leaderboard collection and saves
 * their Elo under the game name, both read from OnlineServer's private fields. It then blocks for
 * up to 20 seconds on the callback. The first test saves its own score and two others, then checks
 * the order of the scores box. The second checks how an unknown score id and a stale id are
 * handled. After each test the game goes home.
 */
package com.galmemex.ballerburg;

import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.HighscoreBox;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.shephertz.app42.paas.sdk.java.App42API;
import com.shephertz.app42.paas.sdk.java.App42CallBack;
import com.shephertz.app42.paas.sdk.java.game.ScoreBoardService;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScoresTest extends GameTest {

    private static OnlineServer online() {
        return GameManager.getI().getOnlineServer();
    }

    /** Saves another player's score as OnlineServer.saveNewScore does, and waits for the answer. */
    private static void saveScore(String userId, String name, int elo) throws Exception {
        // The name object is added to the service before the save call.
        ScoreBoardService service = App42API.buildScoreBoardService();
        service.addJSONObject((String) field(online(), "leaderBoardCollection"), new JSONObject().put("name", name));
        CompletableFuture<Object> saved = new CompletableFuture<>();
        service.saveUserScore((String) field(online(), "gameName"), userId, new BigDecimal(elo), new App42CallBack() {
            public void onSuccess(Object response) {
                saved.complete(response);
            }

            public void onException(Exception ex) {
                saved.completeExceptionally(ex);
            }
        });
        // If onException ran, get throws ExecutionException; after 20 seconds without an answer it
        // throws TimeoutException, and either one fails the test.
        saved.get(20, TimeUnit.SECONDS);
    }

    @AfterEach
    void backHome() {
        goHome();
    }

    @Test
    @SuppressWarnings("unchecked")
    void scoresListTheStoredScoresHighestFirstAndTheOwnRank() throws Exception {
        goHome();
        gl(() -> {
            pref().setUserName("Tester");
            pref().setElo(2400);
            // An empty score id makes updateGameScore store a new id, which the wait below looks
            // for.
            pref().setScoreId("");
            online().updateGameScore();
        });
        waitUntil(() -> !pref().getScoreId().equals(""));
        // The two other scores lie on either side of the own 2400: Bert 2200 and Anna 2600.
        saveScore("bert01", "Bert", 2200);
        saveScore("anna01", "Anna", 2600);

        tapText("game");
        tapText("scores");
        // highscoreBox is a private field of the home screen.
        HighscoreBox box = gl(() -> (HighscoreBox) field(GameManager.getI().getHomeScreen(), "highscoreBox"));
        assertTrue(gl(() -> isShown(box)));
        List<BBLabel> names = (List<BBLabel>) field(box, "names");
        List<BBLabel> scores = (List<BBLabel>) field(box, "scores");
        // The list has loaded once row 1 names Anna.
        waitUntil(() -> names.get(1).getText().equals("1. Anna"));
        // Row 0 holds the own rank; rows 1 to 3 list the scores highest first: Anna 2600, Tester
        // 2400, Bert 2200.
        assertEquals(List.of("2. Tester", "1. Anna", "2. Tester", "3. Bert"),
                gl(() -> List.of(names.get(0).getText(), names.get(1).getText(), names.get(2).getText(), names.get(3).getText())));
        assertEquals(List.of("2400", "2600", "2400", "2200"),
                gl(() -> List.of(scores.get(0).getText(), scores.get(1).getText(), scores.get(2).getText(), scores.get(3).getText())));
    }

    @Test
    void aScoreIdTheBoardDoesNotKnowIsReplaced() {
        // editing an unknown score (3020) saves a new score and keeps its id
        gl(() -> {
            pref().setElo(150);
            pref().setScoreId("no-such-score");
            online().updateGameScore();
        });
        waitUntil(() -> !pref().getScoreId().equals("no-such-score"));
        String id = gl(() -> pref().getScoreId());
        // getTopNRankers is called without a callback here and returns the top 99 directly; the
        // new id must be among them with the value 150.
        assertTrue(App42API.buildScoreBoardService().getTopNRankers((String) field(online(), "gameName"), 99)
                .getScoreList().stream().anyMatch(s -> s.getScoreId().equals(id) && s.getValue().intValue() == 150));

        // a user without a score (3010) loses the stale id when the board loads
        String me = gl(() -> pref().getUserId());
        // The real user id is put back in finally even if the wait fails.
        try {
            gl(() -> {
                // nanoTime makes a user id that has no score on the board.
                pref().setUserId("noScore" + System.nanoTime());
                pref().setScoreId("stale");
                online().loadLeaderBoard();
            });
            // Loading the board must clear the stale id to an empty string.
            waitUntil(() -> pref().getScoreId().equals(""));
        } finally {
            gl(() -> pref().setUserId(me));
        }
    }
}
