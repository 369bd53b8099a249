package com.lorrerio.clemenza.framework.util;

/**
 * The locale held for a thread by LocaleHelper, with the number of nested setLocale calls that
 * share it. The count starts at one, for the call that created it.
 */
class LocaleInformation {

	private final String locale;

	private int count = 1;

	LocaleInformation(String locale) {
		this.locale = locale;
	}

	String getLocale() {
		return locale;
	}

	int getCount() {
		return count;
	}

	void incrementCount() {
		count++;
	}

	void decrementCount() {
		count--;
	}
}
