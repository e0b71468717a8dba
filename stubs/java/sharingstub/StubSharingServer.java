/*
 * Every request goes through one handler, which merges query and form-body parameters (body values
 * replace query values of the same name) and checks both signature headers before any share state
 * is read or changed. It then dispatches on the HTTP method plus the path after the prefix, such
 * as "PATCH accept". Shares sit in one list, found by folder id and owner hash, and answer holds
 * the instance lock while it reads or changes that list. A RuntimeException, such as a missing
 * required field, gives status 400 with success false. Unknown calls and missing shares still give
 * status 200 with success false. Removing a share's last recipient drops the share. A declined
 * recipient no longer sees the share in shares, but the owner's shared list still includes them.
 */
package sharingstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud folder-sharing service (not the real product): a JDK HttpServer on
 * 127.0.0.1 answering the JSON calls of CloudSharingAPI under /exchange/v4 from memory. share
 * (POST) and unshare (DELETE /share) add and drop recipients of an owner's folder, accept and
 * decline (PATCH) set a recipient's state, shares lists what is shared with a recipient and shared
 * what an owner shares. Requests must be signed: MD5 of "timestamp:uuid:secret" with the
 * application's secret, or the answer is 401.
 */
public class StubSharingServer {

    private static final class Recipient {
        boolean pending = true;
        boolean declined;
    }

    private static final class Share {
        final String folderId;
        final String owner;
        final String shareType;
        final Map<String, Recipient> recipients = new LinkedHashMap<>();

        Share(String folderId, String owner, String shareType) {
            this.folderId = folderId;
            this.owner = owner;
            this.shareType = shareType;
        }
    }

    private final String applicationSecret;
    private final List<Share> shares = new ArrayList<>();
    private HttpServer server;

    public StubSharingServer(String applicationSecret) {
        this.applicationSecret = applicationSecret;
    }

    public synchronized StubSharingServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/exchange/v4/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to set as the sharing host. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (!signed(exchange)) {
                status = 401;
                answer = failure("unauthorized");
            } else {
                String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/exchange/v4/".length());
                answer = answer(call, params);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = failure(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String call, Map<String, String> p) {
        switch (call) {
            case "POST share": {
                Share share = find(p.get("folder_id"), p.get("owner_hash"));
                if (share == null) {
                    share = new Share(required(p, "folder_id"), required(p, "owner_hash"), required(p, "share_type"));
                    shares.add(share);
                }
                for (String hash : hashes(required(p, "recipients_hash"))) {
                    share.recipients.put(hash, new Recipient());
                }
                return ok();
            }
            case "DELETE share": {
                Share share = find(p.get("folder_id"), p.get("owner_hash"));
                if (share == null) {
                    return failure("no such share");
                }
                for (String hash : hashes(required(p, "recipients_hash"))) {
                    share.recipients.remove(hash);
                }
                if (share.recipients.isEmpty()) {
                    shares.remove(share);
                }
                return ok();
            }
            case "PATCH accept":
            case "PATCH decline": {
                Share share = find(p.get("folder_id"), p.get("owner_hash"));
                Recipient recipient = share == null ? null : share.recipients.get(p.get("recipient_hash"));
                if (recipient == null) {
                    return failure("no such share");
                }
                recipient.pending = false;
                recipient.declined = call.endsWith("decline");
                return ok();
            }
            case "GET shares": {
                String me = required(p, "recipient_hash");
                StringBuilder json = new StringBuilder();
                for (Share share : shares) {
                    Recipient recipient = share.recipients.get(me);
                    if (recipient == null || recipient.declined) {
                        continue;
                    }
                    StringBuilder with = new StringBuilder();
                    for (String hash : share.recipients.keySet()) {
                        with.append(with.length() == 0 ? "" : ",").append(quote(hash));
                    }
                    json.append(json.length() == 0 ? "" : ",").append("{\"folder_id\":").append(quote(share.folderId))
                            .append(",\"shared_by_hash\":").append(quote(share.owner))
                            .append(",\"pending\":").append(recipient.pending)
                            .append(",\"share_type\":").append(quote(share.shareType))
                            .append(",\"shared_with_hashes\":[").append(with).append("]}");
                }
                return "{\"success\":true,\"shares\":[" + json + "]}";
            }
            case "GET shared": {
                String me = required(p, "owner_hash");
                StringBuilder json = new StringBuilder();
                for (Share share : shares) {
                    if (!share.owner.equals(me)) {
                        continue;
                    }
                    StringBuilder with = new StringBuilder();
                    for (Map.Entry<String, Recipient> r : share.recipients.entrySet()) {
                        with.append(with.length() == 0 ? "" : ",").append("{\"email_hash\":").append(quote(r.getKey()))
                                .append(",\"pending\":").append(r.getValue().pending)
                                .append(",\"declined\":").append(r.getValue().declined).append("}");
                    }
                    json.append(json.length() == 0 ? "" : ",").append("{\"folder_id\":").append(quote(share.folderId))
                            .append(",\"shared_by_hash\":").append(quote(share.owner))
                            .append(",\"share_type\":").append(quote(share.shareType))
                            .append(",\"shared_with\":[").append(with).append("]}");
                }
                return "{\"success\":true,\"shared\":[" + json + "]}";
            }
            default:
                return failure("unknown call " + call);
        }
    }

    private Share find(String folderId, String owner) {
        for (Share share : shares) {
            if (share.folderId.equals(folderId) && share.owner.equals(owner)) {
                return share;
            }
        }
        return null;
    }

    /** The header CloudSharingAPI signs with: Exchange signature="..", uuid="..", timestamp="..". */
    private boolean signed(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("X-Notate-Exchange-Authorization");
        if (auth == null || exchange.getRequestHeaders().getFirst("X-Notate-Exchange-Application") == null) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        for (String part : auth.replaceFirst("^Exchange ", "").split(",\\s*")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), part.substring(eq + 1).replace("\"", ""));
            }
        }
        String expected = md5(fields.get("timestamp") + ":" + fields.get("uuid") + ":" + applicationSecret);
        return expected.equalsIgnoreCase(fields.get("signature"));
    }

    private static String md5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static List<String> hashes(String joined) {
        List<String> result = new ArrayList<>();
        for (String hash : joined.split(",")) {
            if (!hash.trim().isEmpty()) {
                result.add(hash.trim());
            }
        }
        return result;
    }

    private static String ok() {
        return "{\"success\":true}";
    }

    private static String failure(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
