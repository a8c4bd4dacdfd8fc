/* Replacement for the maker's library com.weifrom.print, which is not available: the data of one
 * print template merge (see BrilezoPrintEngine for the template format). */
package com.weifrom.print.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Template variables: valueHash holds the scalar keys (${key}), valueListHash the list sections
 * (list name -> rows, each row itself a BrilezoTranslateData). Either may be null.
 */
public class BrilezoTranslateData {

	private HashMap<String, String> valueHash;
	private HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash;

	public BrilezoTranslateData(HashMap<String, String> valueHash,
			HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash) {
		this.valueHash = valueHash == null ? new HashMap<String, String>() : valueHash;
		this.valueListHash = valueListHash == null ? new HashMap<String, ArrayList<BrilezoTranslateData>>() : valueListHash;
	}

	public HashMap<String, String> getValueHash() {
		return valueHash;
	}

	public HashMap<String, ArrayList<BrilezoTranslateData>> getValueListHash() {
		return valueListHash;
	}
}
