/*
 * Stand-in for the Drive v2 client's com.google.api.services.drive.DriveRequest (the old JsonHttpRequest-era
 * client, which no registry serves). Written from its one caller, GDriveEngine: the parameters its
 * JsonHttpRequestInitializer sets. Requests go out through the served google-http-client 1.12.0-beta.
 */
package com.google.api.services.drive;

import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request to the Drive service. Before it is sent, the Drive client's JsonHttpRequestInitializer is
 * run on it, so the initializer sees the request complete and can still change it.
 */
public class DriveRequest extends JsonHttpRequest {

	/** Sent as the "prettyPrint" query parameter when set. */
	@Key
	private Boolean prettyPrint;

	/** Sent as an "Authorization: Bearer" header when set. */
	private String oauthToken;

	/**
	 * @param client the Drive client that sends the request
	 * @param method the HTTP method
	 * @param uriTemplate path of the call below the service's root URL, e.g. "files/{fileId}"
	 * @param content object sent as the JSON body, or null for none
	 */
	public DriveRequest(Drive client, HttpMethod method, String uriTemplate, Object content) {
		super(client, method, uriTemplate, content);
	}

	public Boolean getPrettyPrint() {
		return prettyPrint;
	}

	/** Asks the server to indent its JSON answer. */
	public DriveRequest setPrettyPrint(Boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
		return this;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	/** The OAuth 2.0 access token the request is made with; null sends none. */
	public DriveRequest setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
		getRequestHeaders().setAuthorization(oauthToken == null ? null : "Bearer " + oauthToken);
		return this;
	}

	@Override
	public DriveRequest setEnableGZipContent(boolean enableGZipContent) {
		super.setEnableGZipContent(enableGZipContent);
		return this;
	}

	/**
	 * Runs the client's JsonHttpRequestInitializer on this request, then sends it. An answer that is not
	 * 2xx is thrown as a GoogleJsonResponseException.
	 */
	@Override
	public HttpResponse executeUnparsed() throws IOException {
		((Drive) getClient()).initialize(this);
		return super.executeUnparsed();
	}

	/** Sends the request and parses the JSON answer into the given type with the client's JsonFactory. */
	protected <T> T executeAndParse(Class<T> dataClass) throws IOException {
		HttpResponse response = executeUnparsed();
		InputStream content = response.getContent();
		if (content == null) {
			return null;
		}
		try {
			return getClient().getJsonFactory().fromInputStream(content, response.getContentCharset(), dataClass);
		} finally {
			content.close();
		}
	}
}
