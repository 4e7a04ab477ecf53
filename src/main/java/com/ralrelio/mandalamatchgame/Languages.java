/*
 * Maps the device language, or the language joined with the country, to a position in LOCALES,
 * falling back to 0.
 */
package com.ralrelio.mandalamatchgame;

/**
 * The languages of the talk sets, in the order of the talkSets array.
 */
public class Languages {

	private static final String[] LOCALES = { "en", "de", "es", "fr", "it", "pt_BR" };

	public int selectedItem = 0;

	public int checkLanguagePosition(String lang, String country) {
		for (int i = 0; i < LOCALES.length; i++) {
			// Example: pt with BR matches pt_BR at 5, while pt with PT matches nothing and gives
			// 0.
			if (LOCALES[i].equals(lang) || LOCALES[i].equals(lang + "_" + country))
				return i;
		}
		return 0;
	}
}
