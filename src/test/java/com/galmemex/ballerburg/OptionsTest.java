/*
 * Checks option dialogs by driving the UI and then reading the preferences file under
 * target/test-prefs, so each assertion sees what the next start would load. The tests cover names
 * trimmed to fifteen characters and shown again on reopening, the menu check mark lining up with
 * the entry clicked, the chosen computer, its strength and the reward text that follows them, and
 * five switches that each write only their own key. stored reads the file afresh on every call.
 * The class goes home after its last test.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.BBTextField;
import com.galmemex.ballerburg.ui.NameBox;
import com.galmemex.ballerburg.ui.OnOffButton;
import com.galmemex.ballerburg.util.MenuElement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OptionsTest extends GameTest {

    @AfterAll
    static void leave() {
        goHome();
    }

    @Test
    void namesAreKeptCutToFifteenCharacters() throws IOException {
        goHome();
        tapText("options");
        tapItem("playerNames");
        NameBox box = gl(() -> findAll(NameBox.class, b -> true).get(0));
        // The text is set directly on the fields, as typing would leave it.
        gl(() -> { // what the keyboard types into the online name and the opponent's name
            nameField(box, "textField2").setText("Sigismund von Ballerburg");
            nameField(box, "textField1").setText("Kunigunde");
        });
        // The stored values below depend on the ok tap.
        tap(gl(() -> (Actor) field(box, "ok")));
        // "Sigismund von Ballerburg" has 24 characters; the first 15 are "Sigismund von B".
        assertEquals("Sigismund von B", stored("userName"));
        assertEquals("Kunigunde", stored("playerRName"));

        tapItem("playerNames");
        // The same NameBox instance is read again, so reopening must show the stored names in this
        // box.
        assertEquals("Sigismund von B", gl(() -> nameField(box, "textField2").getText()));
        assertEquals("Kunigunde", gl(() -> nameField(box, "textField1").getText()));
    }

    @Test
    void withItsCheckEnabledAMenuMarksTheEntryClickedAndTheOptionsMenuStoresItAsGameMode() throws IOException {
        goHome();
        // The options menu element is found through its private key field.
        MenuElement options = gl(() -> findAll(MenuElement.class, m -> (int) field(m, "key") == MenuElement.OPTIONS).get(0));
        // Enabling the check before the menu opens is what makes the clicked entry marked.
        gl(options::enableCheck);
        tapText("options");
        tapItem("selectComputer");
        // Choosing selectComputer stores "1" as gameMode.
        assertEquals("1", stored("gameMode"));
        Image check = gl(() -> (Image) field(options, "check"));
        BBLabel entry = gl(() -> label(text("selectComputer")));
        // The vertical centres of the check image and the entry label may differ by at most 0.5.
        assertEquals(gl(() -> entry.getY(Align.center)), gl(() -> check.getY(Align.center)), 0.5f);
    }

    @Test
    void theComputerAndItsStrengthAreKeptAndTheRewardShownFollowsThem() throws IOException {
        // Starts from computer 0 at strength 0, where the reward text carries "1".
        gl(() -> {
            pref().setComRKey(0);
            pref().setComRStrength(0);
        });
        goHome();
        tapText("options");
        tapItem("selectComputer");
        gl(() -> label(text("offlineWin", "1")));
        tapText("ai3");
        // Tapping the label "3" stores strength "2", while the computer choice is stored as "3".
        tap(gl(() -> label("3")));
        assertEquals("3", stored("comRKey"));
        assertEquals("2", stored("comRStrength"));
        // After the choice the reward text carries "6".
        gl(() -> label(text("offlineWin", "6")));
    }

    @Test
    void eachSettingSwitchIsKept() throws IOException {
        // The order of the keys must match the order in which findAll returns the shown switches.
        String[] keys = {"isSound", "isRepair", "isCapitulation", "isAutoZoom", "isGameInvite"};
        // All five start on, so the first pass switches each one from on to off.
        gl(() -> {
            pref().setSound(true);
            pref().setRepair(true);
            pref().setCapitulation(true);
            pref().setAutoZoom(true);
            pref().setGameInvite(true);
        });
        goHome();
        tapText("options");
        tapItem("options");
        // Only the shown switches are counted, and there must be exactly five.
        List<OnOffButton> switches = gl(() -> findAll(OnOffButton.class, GameTest::isShown));
        assertEquals(keys.length, switches.size());
        // All off one by one, then all on again: each tap writes its own setting only.
        for (String state : new String[]{"off", "on"}) {
            for (int i = 0; i < keys.length; i++) {
                OnOffButton button = switches.get(i);
                // Taps the switch's child named "off" or "on", read by reflection.
                tap(gl(() -> (Actor) field(button, state)));
                for (int k = 0; k < keys.length; k++) {
                    // In the off pass, after tapping switch 1, keys 0 and 1 read "false" and keys
                    // 2 to 4 still read "true"; the on pass mirrors this.
                    boolean tapped = k <= i;
                    assertEquals(String.valueOf(tapped == state.equals("on")), stored(keys[k]), keys[k]);
                }
            }
        }
    }

    private static BBTextField nameField(NameBox box, String name) {
        return (BBTextField) field(box, name);
    }

    /** The value in the preferences file, as the next start of the game reads it. */
    private static String stored(String key) throws IOException {
        // The file is in XML properties form, read from a path relative to the working directory;
        // a missing file throws FileNotFoundException.
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("target/test-prefs/BallerburgPreferences")) {
            properties.loadFromXML(in);
        }
        return properties.getProperty(key);
    }
}
