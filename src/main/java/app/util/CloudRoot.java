package app.util;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.google.api.client.googleapis.services.AbstractGoogleClient;

import java.io.IOException;

/**
 * The setting that points the app's cloud clients (Drive, Classroom, Gmail, Dropbox) at a root URL:
 * the system property cloud.rootUrl, e.g. http://127.0.0.1:8765/. Unset, each client keeps its
 * real service.
 */
public class CloudRoot {

    /**
     * The property is read on every call, so a value set later applies to the next client built.
     */
    public static String get() {
        return System.getProperty("cloud.rootUrl");
    }

    /** A Google client builder, at the set root when there is one. */
    public static <T extends AbstractGoogleClient.Builder> T at(T builder) {
        if (get() != null) {
            // setRootUrl replaces only the root. The client keeps its own service path.
            builder.setRootUrl(get());
        }
        return builder;
    }

    /** The Dropbox request config; with a root set, every request goes there, keeping its path. */
    public static DbxRequestConfig dropboxConfig(String clientId) {
        if (get() == null) {
            return new DbxRequestConfig(clientId);
        }
        // Without a root, the config keeps the library's default requestor.
        return DbxRequestConfig.newBuilder(clientId).withHttpRequestor(new RootRequestor(get())).build();
    }

    static class RootRequestor extends HttpRequestor {
        private final String root;

        RootRequestor(String rootUrl) {
            root = rootUrl.replaceAll("/+$", "");
        }

        private String at(String url) {
            return root + url.substring(url.indexOf('/', url.indexOf("://") + 3));
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            // Every request goes through the standard requestor. Only the URL changes.
            return StandardHttpRequestor.INSTANCE.doGet(at(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(at(url), headers);
        }

        @Override
        public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPostInStreamingMode(at(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(at(url), headers);
        }
    }
}
