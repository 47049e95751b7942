// Stand-in for the app's REST API, media: the uploads of Media/* (photos, videos, files, voice notes) kept in memory and
// served back at the URL each reply gives: files to signed-in users only (the X-Session header the app's file and
// attachment downloads send), photos, videos and voice notes to whoever has the URL (its photo and video downloads and
// its player send no header).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

public class MediaApi {

    /** path prefix of the served files: /media/{index}/{name} */
    private static final String SERVED = "media/";

    private final ApiServer api;
    private final List<Upload> uploads = new ArrayList<>();

    MediaApi(ApiServer api) {
        this.api = api;
        api.route("v1/Media/ImageUpload", true, call -> upload(call, "image"));
        api.route("v1/Media/VideoUpload", true, call -> upload(call, "video"));
        api.route("v1/Media/FileUpload", true, call -> upload(call, "file"));
        api.route("v1/Media/RecordUpload", true, call -> upload(call, "record"));
    }

    /** the bytes served at the URL an upload's reply gave, null if none */
    public synchronized byte[] getUpload(String url) {
        for (Upload upload : uploads) {
            if (url.equals(upload.url)) {
                return upload.bytes;
            }
        }
        return null;
    }

    /** stores bytes as if uploaded (for a peer's media in tests) and returns the URL they are served at */
    public synchronized String store(String fileName, byte[] bytes) {
        Upload upload = new Upload();
        upload.name = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        upload.bytes = bytes;
        upload.url = api.getBaseUrl() + SERVED + uploads.size() + "/" + upload.name;
        uploads.add(upload);
        return upload.url;
    }

    private JsonObject upload(Call call, String part) throws ApiServer.Failure {
        byte[] bytes = call.files.get(part);
        if (bytes == null || bytes.length == 0) {
            throw new ApiServer.Failure(400, "BadRequestException", part + " is required");
        }
        String name = part + "-" + uploads.size() + extension(call, part);
        String url = store(name, bytes);
        JsonObject info = new JsonObject();
        info.addProperty("mime", mime(name));
        info.addProperty("size", bytes.length);
        JsonObject response = new JsonObject();
        response.addProperty("path", url);
        response.addProperty("thumblink", url);
        response.addProperty("filename", name.substring(name.indexOf('-') + 1));
        response.add("info", info);
        if ("video".equals(part)) {
            // the server's reply describes the video it serves (kept as sent here) under info-compressed
            response.add("info-compressed", info);
        }
        return response;
    }

    /** the extension of the uploaded file's name, else one for the part */
    private static String extension(Call call, String part) {
        String fileName = call.fileNames.get(part);
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            return fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        return "image".equals(part) ? ".jpg" : "video".equals(part) ? ".mp4" : "record".equals(part) ? ".m4a" : "";
    }

    private static String mime(String name) {
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime != null ? mime : name.endsWith(".m4a") ? "audio/mp4" : "application/octet-stream";
    }

    /** a photo, video or voice note, served without a session */
    private static boolean media(String name) {
        return mime(name).matches("(image|video|audio)/.*");
    }

    /** answers a GET of a served file (true), with 401 when a file's call has no live session, 404 when unknown */
    synchronized boolean serves(Call call) throws IOException {
        if (!call.route.startsWith(SERVED)) {
            return false;
        }
        String[] parts = call.route.substring(SERVED.length()).split("/", 2);
        Upload upload = null;
        try {
            upload = uploads.get(Integer.parseInt(parts[0]));
        } catch (RuntimeException e) {
            // unknown index: 404 below
        }
        int status = upload == null ? 404 : api.sessionUser(call) == null && !media(upload.name) ? 401 : 200;
        byte[] body = status == 200 ? upload.bytes : new byte[0];
        if (status == 200) {
            call.exchange.getResponseHeaders().set("Content-Type", mime(upload.name));
        }
        call.exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream stream = call.exchange.getResponseBody()) {
            stream.write(body);
        }
        return true;
    }

    private static class Upload {
        String name;
        String url;
        byte[] bytes;
    }
}
