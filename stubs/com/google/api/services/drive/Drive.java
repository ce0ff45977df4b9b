/*
 * Stand-in for the Drive v2 client's com.google.api.services.drive.Drive (the old JsonHttpRequest-era
 * client, which no registry serves). Written from its one caller, GDriveEngine: Builder, files()
 * get/list/insert/update and revisions().get. It makes real HTTP calls through the served
 * google-api-client / google-http-client 1.12.0-beta. The service URL comes from the Java system property
 * "drive.root.url" (default https://www.googleapis.com/drive/v2/); runs and tests point it at
 * com.google.api.services.drive.server.DriveStandInServer.
 */
package com.google.api.services.drive;

import com.google.api.client.googleapis.services.GoogleClient;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.MultipartRelatedContent;
import com.google.api.client.http.UriTemplate;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Revision;

import java.io.IOException;
import java.net.URI;

/**
 * Client of the Drive v2 service. Calls go to {root}files...; uploads go to the same path with "upload/"
 * put before it (https://www.googleapis.com/upload/drive/v2/files...) as one multipart/related body: the
 * file's metadata as JSON, then its content.
 */
public class Drive extends GoogleClient {

	/** System property that holds the service URL. */
	public static final String ROOT_URL_PROPERTY = "drive.root.url";

	/** Service URL used when the property is not set. */
	public static final String DEFAULT_ROOT_URL = "https://www.googleapis.com/drive/v2/";

	Drive(Builder builder) {
		super(builder.getTransport(), builder.getJsonHttpRequestInitializer(), builder.getHttpRequestInitializer(),
				builder.getJsonFactory(), builder.getObjectParser(), builder.getRootUrl(), builder.getServicePath(),
				builder.getApplicationName());
	}

	/** Runs the JsonHttpRequestInitializer set on the Builder, if any (called by each DriveRequest). */
	@Override
	protected void initialize(JsonHttpRequest request) throws IOException {
		super.initialize(request);
	}

	/** Base URL of media uploads: the root URL with "upload/" put before the service path. */
	String getUploadBaseUrl() {
		return getRootUrl() + "upload/" + getServicePath();
	}

	public Files files() {
		return new Files();
	}

	public Revisions revisions() {
		return new Revisions();
	}

	/** The "files" collection. */
	public class Files {

		/** Metadata of one file: GET {root}files/{fileId}. */
		public Get get(String fileId) {
			return new Get(fileId);
		}

		/** Files matching a query: GET {root}files?q=... */
		public List list() {
			return new List();
		}

		/** A new file with the given metadata and content: POST {upload root}files. */
		public Insert insert(File content, AbstractInputStreamContent mediaContent) {
			return new Insert(content, mediaContent);
		}

		/** New metadata and content for an existing file: PUT {upload root}files/{fileId}. */
		public Update update(String fileId, File content, AbstractInputStreamContent mediaContent) {
			return new Update(fileId, content, mediaContent);
		}

		public class Get extends DriveRequest {

			@Key
			private String fileId;

			Get(String fileId) {
				super(Drive.this, HttpMethod.GET, "files/{fileId}", null);
				this.fileId = checkRequired(fileId, "fileId");
			}

			public File execute() throws IOException {
				return executeAndParse(File.class);
			}
		}

		public class List extends DriveRequest {

			@Key
			private String q;

			List() {
				super(Drive.this, HttpMethod.GET, "files", null);
			}

			public String getQ() {
				return q;
			}

			/** The search query, e.g. "title contains 'name'". */
			public List setQ(String q) {
				this.q = q;
				return this;
			}

			public FileList execute() throws IOException {
				return executeAndParse(FileList.class);
			}
		}

		public class Insert extends MediaRequest {

			Insert(File content, AbstractInputStreamContent mediaContent) {
				super(HttpMethod.POST, "files", content, mediaContent);
			}

			public File execute() throws IOException {
				return executeAndParse(File.class);
			}
		}

		public class Update extends MediaRequest {

			@Key
			private String fileId;

			Update(String fileId, File content, AbstractInputStreamContent mediaContent) {
				super(HttpMethod.PUT, "files/{fileId}", content, mediaContent);
				this.fileId = checkRequired(fileId, "fileId");
			}

			public File execute() throws IOException {
				return executeAndParse(File.class);
			}
		}
	}

	/** The "revisions" collection. */
	public class Revisions {

		/** One revision of a file: GET {root}files/{fileId}/revisions/{revisionId}. */
		public Get get(String fileId, String revisionId) {
			return new Get(fileId, revisionId);
		}

		public class Get extends DriveRequest {

			@Key
			private String fileId;

			@Key
			private String revisionId;

			Get(String fileId, String revisionId) {
				super(Drive.this, HttpMethod.GET, "files/{fileId}/revisions/{revisionId}", null);
				this.fileId = checkRequired(fileId, "fileId");
				this.revisionId = checkRequired(revisionId, "revisionId");
			}

			public Revision execute() throws IOException {
				return executeAndParse(Revision.class);
			}
		}
	}

	/**
	 * A request that carries file content. It goes to the upload URL as multipart/related (the metadata
	 * as JSON, then the content), or as the bare content when there is no metadata.
	 */
	abstract class MediaRequest extends DriveRequest {

		@Key
		private String uploadType;

		private final File metadata;
		private final AbstractInputStreamContent mediaContent;

		MediaRequest(HttpMethod method, String uriTemplate, File metadata, AbstractInputStreamContent mediaContent) {
			super(Drive.this, method, uriTemplate, null);
			this.metadata = metadata;
			this.mediaContent = checkRequired(mediaContent, "mediaContent");
			this.uploadType = metadata == null ? "media" : "multipart";
		}

		@Override
		public HttpRequest buildHttpRequest() throws IOException {
			HttpRequest request = super.buildHttpRequest();
			request.setUrl(new GenericUrl(UriTemplate.expand(getUploadBaseUrl(), getUriTemplate(), this, true)));
			if (metadata == null) {
				request.setContent(mediaContent);
			} else {
				new MultipartRelatedContent(new JsonHttpContent(getJsonFactory(), metadata), mediaContent)
						.forRequest(request);
			}
			return request;
		}
	}

	static <T> T checkRequired(T value, String name) {
		if (value == null) {
			throw new NullPointerException("Required parameter " + name + " must be specified.");
		}
		return value;
	}

	/** Builds a Drive client for the service URL of the "drive.root.url" setting. */
	public static class Builder extends GoogleClient.Builder {

		public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
			this(transport, jsonFactory, URI.create(System.getProperty(ROOT_URL_PROPERTY, DEFAULT_ROOT_URL)),
					httpRequestInitializer);
		}

		private Builder(HttpTransport transport, JsonFactory jsonFactory, URI serviceUrl,
				HttpRequestInitializer httpRequestInitializer) {
			super(transport, jsonFactory, rootOf(serviceUrl), servicePathOf(serviceUrl), httpRequestInitializer);
		}

		/** scheme://host[:port]/ of the service URL. */
		private static String rootOf(URI serviceUrl) {
			if (serviceUrl.getScheme() == null || serviceUrl.getRawAuthority() == null) {
				throw new IllegalArgumentException(ROOT_URL_PROPERTY + " is not an absolute URL: " + serviceUrl);
			}
			return serviceUrl.getScheme() + "://" + serviceUrl.getRawAuthority() + "/";
		}

		/** The path of the service URL without its leading slash, ending in a slash ("" for none). */
		private static String servicePathOf(URI serviceUrl) {
			String path = serviceUrl.getRawPath() == null ? "" : serviceUrl.getRawPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			return path.length() == 0 || path.endsWith("/") ? path : path + "/";
		}

		@Override
		public Builder setJsonHttpRequestInitializer(JsonHttpRequestInitializer jsonHttpRequestInitializer) {
			super.setJsonHttpRequestInitializer(jsonHttpRequestInitializer);
			return this;
		}

		@Override
		public Drive build() {
			return new Drive(this);
		}
	}
}
