package com.obbemex.passwordlocker.language;

/**
 * A language code and its number in the language setting.
 */
public class LanguageObject {

	private String language;
	private int number;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
