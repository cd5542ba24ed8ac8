/*
 * Loads translated UI text from the semicolon-separated table text/lan.csv into a key-to-text map
 * when constructed. The header row names the languages; the column matching the first two letters
 * of the device language is used, with "en" as the fallback. getText then fills placeholders in
 * the stored strings.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

public class Translator {

    private HashMap<String, String> textMap;

    public Translator() {
        textMap = new HashMap<>();
        // load text file
        FileHandle fileHandle = Gdx.files.internal("text/lan.csv");
        try {
            // Any exception while reading or splitting is caught and logged; lines already read
            // stay in the map and the rest are skipped.
            String[] lines = fileHandle.readString().split("\\n");
            String language;
            int colIndex = -1;
            for(String line : lines) {
                // Only the first line, the header, sets colIndex. It is still stored in the map
                // like a text row.
                if (colIndex == -1) {
                    // substring(0, 2) throws for a language code shorter than two characters,
                    // which leaves the map empty.
                    language = GameManager.getI().getGameListener().getLanguage()
                            .toLowerCase().substring(0, 2);
                    colIndex = getColIndex(line, language );
                    BBLogger.i("language is " + language);
                    if (colIndex == -1) {
                        BBLogger.i("no system lan file found " + Locale.getDefault().getLanguage());
                        // If "en" is also missing, colIndex stays -1 and the first cols[colIndex]
                        // throws, so nothing is loaded.
                        colIndex = getColIndex(line, "en");
                    }
                }
                String[] cols = line.split(";");
                // A row with fewer columns than colIndex + 1 throws here and ends loading at that
                // row.
                textMap.put(cols[0], cols[colIndex]);
            }
        } catch(Exception e) {
            BBLogger.e(e);
        }
    }

    /**
     * Comparison ignores case and all whitespace, so a header cell of " EN\r" matches "en".
     */
    private int getColIndex(String line, String language){
        String[] ls = line.split(";");
        for (int i = 0; i < ls.length; i++){
            if(ls[i].replaceAll("\\s+","").toUpperCase().equals(language.replaceAll("\\s+","")
                    .toUpperCase())){
               return i;
            }
        }
        return -1;
    }


    public String getText(String key) {
        // Passes one empty variable, which removes the first %@ placeholder, if there is one.
        return getText(key,"");
    }

    public String getText(String key, String... variables) {
        BBLogger.i("getText " + key + ", " + variables);
        String r = textMap.get(key);
        // Unknown keys give an empty string rather than null.
        if (r == null) return  "";
        r = r.replaceAll("%n", "\n").replaceAll("%r","\r");
        if (variables != null) {
            for (String v : variables) {
                // Each variable fills the next %@ from the left; quoteReplacement keeps $ and \ in
                // values literal. Surplus variables change nothing, and missing ones leave %@ in
                // the text.
                r = r.replaceFirst("%@", Matcher.quoteReplacement(v));
            }
        }
        if (r == null) {
            r = "";
        }
        return r;
    }
}
