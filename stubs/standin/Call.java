// Stand-in for the app's REST API: one request as the app sends it (query string, form, multipart or JSON body, headers).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class Call {

    public final HttpExchange exchange;
    /** the path after /api/, e.g. v1/Users/CheckEmail */
    public final String route;
    public final JsonObject params = new JsonObject();
    public final Map<String, byte[]> files = new HashMap<>();
    /** the file names the multipart parts gave */
    public final Map<String, String> fileNames = new HashMap<>();
    /** sent by FooPetition (default param client=android); the ApiAccess classes send no params of their own */
    public final boolean petition;

    /** the signed-in user, set for the routes that need a session */
    public Seed.User user;
    /** token to hand out in the X-Session response header */
    public String newSession;
    /** a message for the user with an OK reply (meta.action), set by tell() */
    JsonObject action;
    /** the reply's fields at the top level beside meta, status "success" (the envelope WeirdAPIHandler reads) */
    boolean topLevel;

    public Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String path = exchange.getRequestURI().getPath();
        route = path.startsWith("/api/") ? path.substring(5) : path.substring(1);

        readForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = header("Content-Type") == null ? "" : header("Content-Type");
        if (body.length > 0) {
            if (type.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    params.add(entry.getKey(), entry.getValue());
                }
            } else if (type.startsWith("multipart/form-data")) {
                readMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
            } else {
                readForm(new String(body, StandardCharsets.UTF_8));
            }
        }
        petition = params.has("client");
    }

    /** the app shows the message to the user in a dialog before it goes on (meta.action); back closes the screen after */
    public void tell(String title, String message, boolean back) {
        action = ApiServer.action(title, message, back);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** the parameter as text; null when absent or JSON null */
    public String str(String key) {
        JsonElement value = params.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** the parameter as text; BadRequestException when absent or empty */
    public String require(String key) throws ApiServer.Failure {
        String value = str(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiServer.Failure(400, "BadRequestException", key + " is required");
        }
        return value.trim();
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // parts are split on the boundary in ISO-8859-1, which keeps one char per byte
    private void readMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name, bytes);
                fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                params.addProperty(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
