/* Replacement for the maker's library com.weifrom.print, which is not available: one print job as
 * a job source hands it to BrilezoPrintManager. */
package com.weifrom.print.data;

import com.weifrom.print.core.BrilezoBaseTranslator;

/**
 * A rendered job: the translator holding its printer bytes, the id of the cache row it came from
 * (so the source can mark that row printed or failed) and the print file text.
 */
public class BrilezoPrintData {

	private final BrilezoBaseTranslator translator;
	private final long cacheId;
	private final String xmlContent;

	public BrilezoPrintData(BrilezoBaseTranslator translator, long cacheId, String xmlContent) {
		this.translator = translator;
		this.cacheId = cacheId;
		this.xmlContent = xmlContent;
	}

	/** Takes the job's bytes out of the translator, which is left empty for the next job. */
	public byte[] getBytes() {
		return translator.takeBytes();
	}

	public long getCacheId() {
		return cacheId;
	}

	public String getXmlContent() {
		return xmlContent;
	}
}
