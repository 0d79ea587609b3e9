/*
 * Holds one part of a multipart notify body: its headers, parsed by SipCommand.parseHeaders into a
 * name-to-header map, and the text after them as the body.
 */
package unique.packagename.rlmi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.util.SipCommand;
import unique.packagename.util.SipCommand$Header;

public class RlmiNotify$Chunk {
	private Map<String, SipCommand$Header> mHeaders;
	private String mBody;

	public RlmiNotify$Chunk(Map<String, SipCommand$Header> headers, String body) {
		mHeaders = headers;
		mBody = body;
	}

	public String getContentType() {
		// The lookup uses the exact header name as the key.
		return mHeaders.get("Content-Type").getValue();
	}

	public String getContentId() {
		String cid = mHeaders.get("Content-ID").getValue();
		// The first and last characters are dropped, so "<p1@host>" becomes "p1@host".
		if (cid != null)
			cid = cid.substring(1, cid.length()-1); // remove <>
		return cid;
	}

	public String getBody() {
		return mBody;
	}

	public static RlmiNotify$Chunk parse(String chunk) throws IOException {
		RlmiNotify$Chunk result;

		final String HEADER_DELIMITER = "\r\n\r\n";
		// Headers end at the first blank line (CRLF CRLF), and the body is everything after it.
		// For example, "Content-Type: x\r\n\r\nhello" gives headers "Content-Type: x" and body
		// "hello".
		int headerEndIndex = chunk.indexOf(HEADER_DELIMITER);
		String headers = chunk.substring(0, headerEndIndex);
		String body = chunk.substring(headerEndIndex + HEADER_DELIMITER.length());

		Map<String, SipCommand$Header> mapping = new HashMap<String, SipCommand$Header>();
		SipCommand.parseHeaders(headers, mapping);
		result = new RlmiNotify$Chunk(mapping, body);

		return result;
	}
}
