// Stand-in for the Google Drive v2 client (google-api-services-drive): keeps each account's files
// in a local folder, <files dir>/google-drive/<account>/, as <id> (content) and <id>.json
// (title, description, mime type, parents, modified time). Download URLs are file: URLs.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Drive {
    private final java.io.File folder;

    Drive(GoogleAccountCredential credential) {
        folder = new java.io.File(credential.getContext().getFilesDir(),
                "google-drive/" + credential.getSelectedAccountName());
    }

    public HttpRequestFactory getRequestFactory() {
        // Each call gives a new factory that adds no credentials, while the library's factory
        // applies the builder's initializer to each request.
        return new HttpRequestFactory();
    }

    public Files files() {
        return new Files();
    }

    public static class Builder {
        private final HttpRequestInitializer initializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        /**
         * The name is dropped; the library's builder keeps it and sends it with each request.
         */
        public Builder setApplicationName(String name) {
            return this;
        }

        public Drive build() {
            // Works only when the initializer is a GoogleAccountCredential; any other kind throws
            // ClassCastException here, while the library's builder takes any initializer.
            return new Drive((GoogleAccountCredential) initializer);
        }
    }

    private File read(String id) throws IOException {
        java.io.File meta = new java.io.File(folder, id + ".json");
        java.io.File content = new java.io.File(folder, id);
        if (!meta.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(meta)) {
            byte[] bytes = new byte[(int) meta.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) break;
                off += n;
            }
            JSONObject o = new JSONObject(new String(bytes, "UTF-8"));
            File f = new File();
            f.setId(id);
            f.setTitle(o.optString("title", null));
            f.setDescription(o.optString("description", null));
            f.setMimeType(o.optString("mimeType", null));
            ArrayList<ParentReference> parents = new ArrayList<>();
            JSONArray array = o.optJSONArray("parents");
            for (int i = 0; array != null && i < array.length(); i++) {
                parents.add(new ParentReference().setId(array.getString(i)));
            }
            f.setParents(parents);
            f.setModifiedDate(new DateTime(o.optLong("modified")));
            f.setDownloadUrl(content.toURI().toString());
            return f;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private File write(String id, File body, FileContent content) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        try (InputStream in = new FileInputStream(content.getFile());
             OutputStream out = new FileOutputStream(new java.io.File(folder, id))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        try {
            JSONObject o = new JSONObject();
            o.put("title", body.getTitle());
            o.put("description", body.getDescription());
            o.put("mimeType", body.getMimeType());
            JSONArray parents = new JSONArray();
            if (body.getParents() != null) {
                for (ParentReference p : body.getParents()) {
                    parents.put(p.getId());
                }
            }
            o.put("parents", parents);
            o.put("modified", System.currentTimeMillis());
            try (OutputStream out = new FileOutputStream(new java.io.File(folder, id + ".json"))) {
                out.write(o.toString().getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return read(id);
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Insert insert(File body, FileContent content) {
            return new Insert(body, content);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Update update(String fileId, File body, FileContent content) {
            return new Update(fileId, body, content);
        }

        /** Lists every file at once; a q of the form "'x' in parents" keeps the files under x. */
        public class List {
            private String q;
            private String pageToken;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            public String getPageToken() {
                return pageToken;
            }

            /**
             * Returns every match in one FileList with a null next-page token and ignores
             * pageToken, where the library pages results; only the first 'x' in parents clause of
             * q is read, so other clauses such as trashed = false have no effect.
             */
            public FileList execute() throws IOException {
                String parent = null;
                if (q != null) {
                    Matcher m = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(q);
                    if (m.find()) {
                        parent = m.group(1);
                    }
                }
                ArrayList<File> items = new ArrayList<>();
                java.io.File[] metas = folder.listFiles();
                for (int i = 0; metas != null && i < metas.length; i++) {
                    String name = metas[i].getName();
                    if (!name.endsWith(".json")) continue;
                    File f = read(name.substring(0, name.length() - 5));
                    if (f == null) continue;
                    boolean match = parent == null;
                    for (ParentReference p : f.getParents()) {
                        match |= parent.equals(p.getId());
                    }
                    if (match) items.add(f);
                }
                return new FileList(items, null);
            }
        }

        public class Insert {
            private final File body;
            private final FileContent content;

            Insert(File body, FileContent content) {
                this.body = body;
                this.content = content;
            }

            public File execute() throws IOException {
                return write(UUID.randomUUID().toString(), body, content);
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            /**
             * An unknown id gives null here, unlike the library, which throws a
             * GoogleJsonResponseException with status 404.
             */
            public File execute() throws IOException {
                return read(fileId);
            }
        }

        public class Update {
            private final String fileId;
            private final File body;
            private final FileContent content;

            Update(String fileId, File body, FileContent content) {
                this.fileId = fileId;
                this.body = body;
                this.content = content;
            }

            public File execute() throws IOException {
                if (read(fileId) == null) {
                    throw new IOException("File not found: " + fileId);
                }
                return write(fileId, body, content);
            }
        }
    }
}
