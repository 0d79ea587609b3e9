/*
 * Holds the outcome of one HTTP action: a status plus either string results, an arbitrary object,
 * a failure text id with an optional HTTP status code, or a failure reason with an exception. Once
 * add has been called, the getters answer from the first added response and ignore this object's
 * own fields.
 */
package unique.packagename.http;

import java.util.LinkedList;
import java.util.List;

/**
 * Wrapper for Http response data
 */
public class HttpActionResponse
{
	public static enum Status
	{
		OK, FAIL, AUTH_FAIL
	}

	/**
	 * Null until add is called; after that its first element decides what every getter returns.
	 */
	private List<HttpActionResponse> responses;

	private Object resultObj;

	private String[] results;

	private Status status;

	private String reasonFail;

	/**
	 * Zero when built by a constructor that does not take it.
	 */
	private int resultFailTextId;

	/**
	 * Zero unless the constructor taking an HTTP status code was used.
	 */
	private int statusCode;

	private Exception exception;

	public HttpActionResponse(Status status, Object obj)
	{
		this.status = status;
		resultObj = obj;
	}

	public HttpActionResponse(Status status, String[] results)
	{
		this.status = status;
		this.results = results;
	}

	public HttpActionResponse(Status status, int resultFailTextId, Exception exception)
	{
		this.status = status;
		this.resultFailTextId = resultFailTextId;
		this.exception = exception;
	}

	public HttpActionResponse(Status status, int resultFailTextId, int statusCode)
	{
		this.status = status;
		this.resultFailTextId = resultFailTextId;
		this.statusCode = statusCode;
	}

	public HttpActionResponse(Status status, String reasonFail, Exception exception)
	{
		this.status = status;
		this.reasonFail = reasonFail;
		this.exception = exception;
	}

	public HttpActionResponse()
	{
	}

	public Status getStatus()
	{
		// After add, a later response never affects the result; only the first added one counts.
		return responses == null ? status : responses.get(0).getStatus();
	}

	public String[] getResults()
	{
		return responses == null ? results : responses.get(0).getResults();
	}

	public Object getObj()
	{
		return responses == null ? resultObj : responses.get(0).getObj();
	}

	public int getStatusCode()
	{
		return responses == null ? statusCode : responses.get(0).getStatusCode();
	}

	public void add(HttpActionResponse response)
	{
		if (responses == null)
		{
			responses = new LinkedList<HttpActionResponse>();
		}
		responses.add(response);
	}

	public int getResultFailResId()
	{
		return responses == null ? resultFailTextId : responses.get(0).getResultFailResId();
	}
}
