/*
 * Loads a table of localized strings from a raw resource into a shared static map, and looks
 * strings up in it. readLocalizedStringsFile must run before lookups can succeed; until then, or
 * for an unknown key, getLocalizedString returns its argument unchanged.
 */
package com.brideno.config;

import android.content.Context;
import android.util.Log;

import com.brideno.core.LVATabUtilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class GetStringLocalize {
    public static Map<String, String> localizedStrings;

    public static String getLocalizedString(String string) {
        Log.e("BRIDENO", "getLocalizedString - " + string);
        if (localizedStrings != null && localizedStrings.get(string) != null)
            return localizedStrings.get(string);
        return string;
    }

    public static void readLocalizedStringsFile(){
        // Read the localized strings file into local memory
        localizedStrings = new HashMap<String, String>();
        try {
            String appLanguage = LVATabUtilities.getAppProperty("AppLanguage");
            if (appLanguage == null) {
                appLanguage = "english";
            }
            Context context = LVATabUtilities.context;
            // The resource name is localizable_strings_ plus the lowercased language, so English
            // gives localizable_strings_english. An unknown name gives id 0, and opening it
            // throws; the outer catch swallows that and leaves the map empty.
            int resId = context.getResources().getIdentifier("localizable_strings_" + appLanguage.toLowerCase(), "raw", context.getPackageName());

            try (InputStream inputStream = context.getResources().openRawResource(resId);
                 BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = br.readLine()) != null) {
                    try {
                        String[] parts = line.split("\"");
                        // Splitting on double quotes turns "a" = "b"; into ["", a, " = ", b, ";"],
                        // so parts[1] is the key and parts[3] the value. Lines with fewer quotes
                        // throw and are skipped, and a repeated key keeps its last value.
                        localizedStrings.put(parts[1], parts[3]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
