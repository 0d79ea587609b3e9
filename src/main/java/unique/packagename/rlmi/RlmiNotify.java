/*
 * Parses a SIP NOTIFY text into its SipCommand and an array of multipart chunks. The chunks are
 * split from the body using the boundary parameter of its Content-Type header, and each piece is
 * parsed by RlmiNotify$Chunk.parse. Callers then read chunks by index or look one up by
 * Content-ID.
 */
package unique.packagename.rlmi;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.util.SipCommand;

public class RlmiNotify {
	private SipCommand mSipCommand;
	private RlmiNotify$Chunk[] mChunks;

	private RlmiNotify(SipCommand sipCommand, RlmiNotify$Chunk[] chunks) {
		mSipCommand = sipCommand;
		mChunks = chunks;
	}

	public int getChunksCount() {
		return mChunks.length;
	}

	public RlmiNotify$Chunk getChunk(int index) {
		return mChunks[index];
	}

	public SipCommand getSipCommand() {
		return mSipCommand;
	}

	public static RlmiNotify parse(String notificationBody) {
		SipCommand command = SipCommand.parse(notificationBody);

		String contentType = command.getHeaderValue("Content-Type");
		String boundary = SipCommand.getParamValue(contentType, "boundary");

		RlmiNotify$Chunk[] chunks = split(command.getBody(), boundary);

		return new RlmiNotify(command, chunks);
	}

	private static RlmiNotify$Chunk[] split(String body, String boundary) {
		RlmiNotify$Chunk result[];
		List<String> chunks = new ArrayList<String>(5);
		int startIndex = 0, endIndex = 0;
		String startBoundary = String.format("--%s\r\n", boundary);
		String endBoundary = String.format("--%s--", boundary);
		int bodyLength = body.length()-1;

		// Each part starts after "--B\r\n" and ends at the next "--B\r\n" or, for the last part,
		// at "--B--"; a part with neither end is dropped. With boundary B, the body
		// "--B\r\nX\r\n--B\r\nY\r\n--B--" yields "X\r\n" and "Y\r\n".
		while((startIndex = body.indexOf(startBoundary, endIndex)) >= 0 && startIndex < bodyLength) {
			endIndex = body.indexOf(startBoundary, startIndex + 1);
			if (endIndex < 0) {
				endIndex = body.indexOf(endBoundary, startIndex + 1);
				if (endIndex < 0)
					break;
			}

			chunks.add(body.substring(startIndex + startBoundary.length(), endIndex));
		}

		// parse chunks
		result = new RlmiNotify$Chunk[chunks.size()];
		// A chunk that throws IOException leaves a null slot, so the array length still equals the
		// number of delimited parts.
		for (int i = 0; i < result.length; i++) {
			try {
				result[i] = RlmiNotify$Chunk.parse(chunks.get(i));
			} catch (IOException e) {
				Log.w("Rlmi", "Cannot parse chunk", e);
			} 
		}

		return result;
	}

	public RlmiNotify$Chunk getChunkById(String cid) {
		RlmiNotify$Chunk result = null;
		for (RlmiNotify$Chunk chunk : mChunks) {
			// Content IDs are compared after the angle brackets are stripped, so callers pass the
			// bare id; the first match is returned, or null if none match.
			if (cid.equals(chunk.getContentId())) {
				result = chunk;
				break;
			}
		}
		return result;
	}
}
