// Part of the operator's web API stand-in (see WebApiServer): reads a multipart/form-data body
// (uploads such as avatars): text parts become parameters, file parts (those with a filename)
// keep their bytes.
package webapi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class Multipart {

	private Multipart() {
	}

	/** Splits the body at the boundary named in the Content-Type; returns false if there is none. */
	static boolean parse(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
		int at = contentType.indexOf("boundary=");
		if (!contentType.startsWith("multipart/form-data") || at < 0) {
			return false;
		}
		String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length;
			int next = indexOf(body, delimiter, from);
			int end = next < 0 ? body.length : next;
			byte[] part = Arrays.copyOfRange(body, from, end);
			int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (headerEnd >= 0) {
				String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
				int contentEnd = part.length;
				if (contentEnd - 2 >= headerEnd + 4 && part[contentEnd - 2] == '\r' && part[contentEnd - 1] == '\n') {
					contentEnd -= 2;
				}
				byte[] content = Arrays.copyOfRange(part, headerEnd + 4, contentEnd);
				String name = attribute(headers, "name");
				if (name != null) {
					if (attribute(headers, "filename") != null) {
						files.put(name, content);
					} else {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			start = next;
		}
		return true;
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
