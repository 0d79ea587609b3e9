// Stands in for the operator's attachment store (AttachmentManager): an upload is a multipart POST
// to /attachment (parts "l" the sender, "r" the recipients, "datafile" the file) answered with the
// new attachment's id as the whole body; the file is then fetched by GET /attachment/<id>
// (downloadFileTo) or by POST /download.ashx with "id" (getFileImage). Files are kept in memory;
// only the sender and the recipients named at upload may fetch one, and gets its bytes as they are.
package webapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AttachmentArea implements WebApiServer.Area {

	private static class Stored {
		byte[] bytes;
		final Set<String> readers = new HashSet<String>();
	}

	private final Map<String, Stored> mFiles = new HashMap<String, Stored>();
	/** Ids longer than three characters: the app takes a shorter reply for an error code. */
	private long mNextId = 1001;

	@Override
	public void install(final WebApiServer server) {
		server.path("/attachment", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				byte[] file = request.files.get("datafile");
				if (file == null) {
					throw new WebApiServer.HttpError(400);
				}
				final String id = String.valueOf(mNextId++);
				Stored stored = new Stored();
				stored.bytes = file;
				stored.readers.add(caller.login);
				stored.readers.addAll(Arrays.asList(request.param("r").split("[;,]")));
				mFiles.put(id, stored);
				server.path("/attachment/" + id, new WebApiServer.Handler() {
					@Override
					public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
						return read(request, server.requireCaller(request), id);
					}
				});
				return id;
			}
		});
		server.path("/download.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				return read(request, server.requireCaller(request), request.param("id"));
			}
		});
	}

	/** Answers the stored bytes as they are. */
	private String read(WebApiServer.Request request, WebApiServer.Account caller, String id) throws WebApiServer.HttpError {
		Stored stored = mFiles.get(id);
		if (stored == null) {
			throw new WebApiServer.HttpError(404);
		}
		if (!stored.readers.contains(caller.login)) {
			throw new WebApiServer.HttpError(403);
		}
		request.replyBytes = stored.bytes;
		return null;
	}
}
