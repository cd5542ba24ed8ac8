/*
 * Checks GameManager's text table, a Translator built on a temporary CSV file, the Elo change and
 * the credit lookup, each with fixed inputs and expected outputs. translate swaps Gdx.files for a
 * proxy that answers internal("text/lan.csv") with the temporary file and forwards every other
 * call. It sets the default locale, builds a new Translator and restores both values in finally,
 * all within one gl call.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Translator;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class RulesTextTest extends GameTest {

    @Test
    void theTextTableFillsPlaceholdersInOrderAndTurnsPercentNIntoNewlines() {
        Translator table = gl(() -> GameManager.getI().getTranslator());
        // The two arguments fill the placeholders in the order given.
        assertEquals("Version 1.29 - ID debug0", gl(() -> table.getText("version", "1.29", "debug0")));
        assertEquals("Version 7\nThank you for playing!", gl(() -> table.getText("infoDC", "7")));
        // The expected text holds a double space where no argument was given.
        assertEquals("With  credits or more you see no ads.", gl(() -> table.getText("noAdText")));
        // An argument holding "$1" comes out as written.
        assertEquals("$1 wins!", gl(() -> table.getText("winOffline1", "$1")));
        // An unknown key yields an empty string, not null.
        assertEquals("", gl(() -> table.getText("noSuchKey", "x")));
    }

    @Test
    void theLanguageColumnFollowsTheDeviceLanguageAndFallsBackToEnglish() throws IOException {
        // Deleted when the JVM exits.
        File csv = File.createTempFile("lan", ".csv");
        csv.deleteOnExit();
        // The columns are separated by semicolons; a German locale picks the de column, and
        // French, which has no column, falls back to en.
        java.nio.file.Files.writeString(csv.toPath(), "key;en;de\ngreet;Hello %@;Hallo %@\n");
        assertEquals("Hallo Emil", translate(csv, Locale.GERMAN));
        assertEquals("Hello Emil", translate(csv, Locale.FRENCH));
    }

    @Test
    void eloChangeFollowsTheRatingDifference() {
        GameManager manager = gl(GameManager::getI);
        // Equal ratings give +5 or -5; at 1000 against 1400 a win gives 9 and a loss -1; at 1400
        // beating 1000 gives 1.
        assertArrayEquals(new int[]{5, -5, 9, -1, 1}, gl(() -> new int[]{
                manager.getEloChange(true, 1000, 1000),
                manager.getEloChange(false, 1000, 1000),
                manager.getEloChange(true, 1000, 1400),
                manager.getEloChange(false, 1000, 1400),
                manager.getEloChange(true, 1400, 1000)}));
    }

    @Test
    void creditsAreLookedUpByProductId() {
        GameManager manager = gl(GameManager::getI);
        // credit_package_s and null both give 0, as an unknown id does.
        assertArrayEquals(new int[]{100, 3000, 2, 0, 0}, gl(() -> new int[]{
                manager.getCredits("credit_package_m"),
                manager.getCredits("credit_package_xxl"),
                manager.getCredits("reward"),
                manager.getCredits("credit_package_s"),
                manager.getCredits(null)}));
    }

    /** "greet" from a new Translator for the device language, reading the csv as text/lan.csv. */
    private static String translate(File csv, Locale language) {
        return gl(() -> {
            Files real = Gdx.files;
            Locale before = Locale.getDefault();
            // Every method other than internal("text/lan.csv") goes to the real Files.
            Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                    (proxy, method, args) -> method.getName().equals("internal") && "text/lan.csv".equals(args[0])
                            ? real.absolute(csv.getAbsolutePath()) : method.invoke(real, args));
            Locale.setDefault(language);
            try {
                // The Translator is built and queried while the proxy and the locale are still in
                // place.
                return new Translator().getText("greet", "Emil");
            } finally {
                Gdx.files = real;
                Locale.setDefault(before);
            }
        });
    }
}
