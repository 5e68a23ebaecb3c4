// Replacement of the maker's library class: a named value used for ${name} variable replacement.
package com.fenvavio.utils.general;

public class KeyValuePair {
	private final String key;
	private String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
