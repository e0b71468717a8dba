/*
 * Serves each POST to the single EWS path by authenticating it in handle, then parsing the SOAP
 * body in dispatch under the server's lock. dispatch hands the operation element to one writer
 * method, which appends response messages to a shared StringBuilder that dispatch wraps in the
 * envelope. Folders, items and tombstones are stamped from one counter, seq, so a sync compares
 * each stamp with the counter the client sends back. Unlike a real EWS server, it reads no item
 * shape, paging view or sort order: GetItem always writes the same fields, and FindItem and
 * FindFolder return every match.
 */
package exchangestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for an Exchange server's EWS endpoint (not the real product): a JDK HttpServer on
 * 127.0.0.1 that answers the SOAP operations the app sends from an in-memory mailbox. It asks for
 * Basic or NTLM authentication (NTLMv2 responses are checked against the password) and answers
 * 401 to wrong credentials. Folders: msgfolderroot with the distinguished "notes", "tasks",
 * "contacts", "inbox" and "todosearch" folders (the last one finds the items whose follow-up flag,
 * property 0x1090, is set or complete); SyncState is a change counter. {@link #startHttps()} serves
 * over https (a JDK HttpsServer) with a self-signed certificate made for the run.
 */
public class StubExchangeServer {

    public enum Auth { BASIC, NTLM }

    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

    /** Item fields kept as text, in the order GetItem writes them. */
    private static final String[] ITEM_FIELDS = {"ItemClass", "Subject"};
    private static final String[] ITEM_FIELDS_2 = {"Importance", "DateTimeCreated", "ReminderDueBy", "ReminderIsSet"};
    private static final String[] TASK_FIELDS = {"CompleteDate", "DueDate", "StartDate", "Status"};
    /** The follow-up flag status property (PR_FLAG_STATUS, 0x1090): 2 flagged, 1 complete. */
    private static final String FLAG_STATUS = "||4240||";

    private final String user;
    private final String domain;
    private final String password;
    private final Auth auth;
    private final Map<String, byte[]> challenges = new ConcurrentHashMap<>();
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final List<Tombstone> tombstones = new ArrayList<>();
    private final List<String[]> directory = new ArrayList<>();
    private long seq;
    private HttpServer server;
    private ExecutorService executor;

    public StubExchangeServer(String user, String domain, String password, Auth auth) {
        this.user = user;
        this.domain = domain;
        this.password = password;
        this.auth = auth;
        Folder root = newFolder(null, "Folder", "IPF.Note", "Top of Information Store", "msgfolderroot");
        newFolder(root.id, "Folder", "IPF.StickyNote", "Notes", "notes");
        newFolder(root.id, "TasksFolder", "IPF.Task", "Tasks", "tasks");
        newFolder(root.id, "ContactsFolder", "IPF.Contact", "Contacts", "contacts");
        newFolder(root.id, "Folder", "IPF.Note", "Inbox", "inbox");
        newFolder(root.id, "SearchFolder", "IPF.Task", "To-Do Search", "todosearch");
    }

    public synchronized StubExchangeServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        return serve();
    }

    /** Starts it over https, with a self-signed certificate made for this run. */
    public synchronized StubExchangeServer startHttps() throws IOException, java.security.GeneralSecurityException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SelfSigned.context()));
        server = https;
        return serve();
    }

    private StubExchangeServer serve() {
        server.createContext("/EWS/Exchange.asmx", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/EWS/Exchange.asmx";
    }

    /** Adds a mailbox that ResolveNames can find. */
    public synchronized void addMailbox(String name, String email) {
        directory.add(new String[]{name, email});
    }

    /** The id of a distinguished folder ("msgfolderroot", "notes", "tasks"). */
    public synchronized String folderId(String distinguished) {
        Folder f = resolveDistinguished(distinguished);
        return f != null ? f.id : null;
    }

    /** The subjects of the items in a folder, for a look from outside the protocol. */
    public synchronized List<String> subjects(String folderId) {
        List<String> result = new ArrayList<>();
        for (Item i : items.values()) {
            if (i.folderId.equals(folderId)) {
                result.add(i.fields.get("Subject"));
            }
        }
        return result;
    }

    // ---- HTTP and authentication ----------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String connection = exchange.getRemoteAddress().toString();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null, new byte[0]);
            return;
        }
        if (auth == Auth.BASIC) {
            if (!basicOk(authorization)) {
                send(exchange, 401, "Basic realm=\"EWS\"", new byte[0]);
                return;
            }
        } else if (authorization == null || !authorization.startsWith("NTLM ")) {
            send(exchange, 401, "NTLM", new byte[0]);
            return;
        } else {
            byte[] message = Base64.getDecoder().decode(authorization.substring(5).trim());
            int type = message.length > 8 ? message[8] : 0;
            if (type == 1) {
                byte[] challenge = new byte[8];
                new java.security.SecureRandom().nextBytes(challenge);
                challenges.put(connection, challenge);
                send(exchange, 401, "NTLM " + Base64.getEncoder().encodeToString(Ntlm.type2(challenge, domain)), new byte[0]);
                return;
            }
            byte[] challenge = challenges.remove(connection);
            if (type != 3 || challenge == null || !Ntlm.verify(message, challenge, user, domain, password)) {
                send(exchange, 401, "NTLM", new byte[0]);
                return;
            }
        }
        byte[] answer;
        try {
            answer = dispatch(body).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception while parsing or answering comes back as HTTP 500 with a bare error
            // element holding its text, unlike a real EWS server, which wraps errors in a SOAP
            // fault.
            send(exchange, 500, null, ("<error>" + e + "</error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        send(exchange, 200, null, answer);
    }

    private boolean basicOk(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return false;
        }
        String name = pair.substring(0, colon);
        int slash = name.indexOf('\\');
        // Only the domain before a backslash ignores case; the user part and a bare user name must
        // match exactly, unlike an EWS server's domain logon, where account names ignore case.
        boolean nameOk = slash < 0 ? name.equals(user)
                : name.substring(0, slash).equalsIgnoreCase(domain) && name.substring(slash + 1).equals(user);
        return nameOk && pair.substring(colon + 1).equals(password);
    }

    private static void send(HttpExchange exchange, int status, String challenge, byte[] body) throws IOException {
        if (challenge != null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- SOAP ----------------------------------------------------------------------------------

    private synchronized String dispatch(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element op = first(first(envelope, SOAP, "Body"), null, null);
        String name = op.getLocalName();
        StringBuilder messages = new StringBuilder();
        switch (name) {
            case "GetFolder": getFolder(op, messages); break;
            case "FindFolder": findFolder(op, messages); break;
            case "SyncFolderHierarchy": syncFolderHierarchy(op, messages); break;
            case "CreateFolder": createFolder(op, messages); break;
            case "UpdateFolder": updateFolder(op, messages); break;
            case "DeleteFolder": deleteFolder(op, messages); break;
            case "SyncFolderItems": syncFolderItems(op, messages); break;
            case "FindItem": findItem(op, messages); break;
            case "GetItem": getItem(op, messages); break;
            case "CreateItem": createItem(op, messages); break;
            case "UpdateItem": updateItem(op, messages); break;
            case "DeleteItem": deleteItem(op, messages); break;
            case "CreateAttachment": createAttachment(op, messages); break;
            case "GetAttachment": getAttachment(op, messages); break;
            case "DeleteAttachment": deleteAttachment(op, messages); break;
            case "ResolveNames": resolveNames(op, messages); break;
            default: error(messages, name, "ErrorInvalidRequest");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\"><s:Header>"
                + "<h:ServerVersionInfo xmlns:h=\"" + T + "\" MajorVersion=\"15\" MinorVersion=\"1\""
                + " MajorBuildNumber=\"2507\" MinorBuildNumber=\"6\" Version=\"V2017_07_11\"/></s:Header><s:Body>"
                + "<m:" + name + "Response xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>"
                + messages + "</m:ResponseMessages></m:" + name + "Response></s:Body></s:Envelope>";
    }

    private static void error(StringBuilder sb, String op, String code) {
        sb.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>")
                .append(code).append("</m:MessageText><m:ResponseCode>").append(code)
                .append("</m:ResponseCode></m:").append(op).append("ResponseMessage>");
    }

    private static void open(StringBuilder sb, String op) {
        sb.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>");
    }

    private static void close(StringBuilder sb, String op) {
        sb.append("</m:").append(op).append("ResponseMessage>");
    }

    // ---- folders -------------------------------------------------------------------------------

    private void getFolder(Element op, StringBuilder sb) {
        boolean permissions = wantsPermissions(op);
        for (Element ref : children(first(op, M, "FolderIds"))) {
            Folder f = resolve(ref);
            if (f == null) {
                error(sb, "GetFolder", "ErrorFolderNotFound");
                continue;
            }
            open(sb, "GetFolder");
            sb.append("<m:Folders>");
            writeFolder(sb, f, permissions);
            sb.append("</m:Folders>");
            close(sb, "GetFolder");
        }
    }

    private void findFolder(Element op, StringBuilder sb) {
        boolean deep = "Deep".equals(op.getAttribute("Traversal"));
        for (Element ref : children(first(op, M, "ParentFolderIds"))) {
            Folder parent = resolve(ref);
            if (parent == null) {
                error(sb, "FindFolder", "ErrorFolderNotFound");
                continue;
            }
            // A paging view in the request is ignored, so TotalItemsInView always equals the
            // folders written and IncludesLastItemInRange is always true, whereas a real EWS
            // server returns only the requested page.
            List<Folder> found = descendants(parent.id, deep);
            open(sb, "FindFolder");
            sb.append("<m:RootFolder TotalItemsInView=\"").append(found.size())
                    .append("\" IncludesLastItemInRange=\"true\"><t:Folders>");
            for (Folder f : found) {
                writeFolder(sb, f, false);
            }
            sb.append("</t:Folders></m:RootFolder>");
            close(sb, "FindFolder");
        }
    }

    private void syncFolderHierarchy(Element op, StringBuilder sb) {
        Element syncFolder = first(op, M, "SyncFolderId");
        Folder top = syncFolder != null ? resolve(first(syncFolder, T, null)) : resolveDistinguished("msgfolderroot");
        if (top == null) {
            error(sb, "SyncFolderHierarchy", "ErrorFolderNotFound");
            return;
        }
        long since = state(op);
        open(sb, "SyncFolderHierarchy");
        sb.append("<m:SyncState>").append(seq).append("</m:SyncState>")
                .append("<m:IncludesLastFolderInRange>true</m:IncludesLastFolderInRange><m:Changes>");
        for (Folder f : descendants(top.id, true)) {
            if (f.changed > since) {
                String kind = f.created > since ? "Create" : "Update";
                sb.append("<t:").append(kind).append('>');
                writeFolder(sb, f, false);
                sb.append("</t:").append(kind).append('>');
            }
        }
        for (Tombstone t : tombstones) {
            if (t.folder && t.seq > since && top.id.equals(t.scope)) {
                sb.append("<t:Delete><t:FolderId Id=\"").append(t.id).append("\"/></t:Delete>");
            }
        }
        sb.append("</m:Changes>");
        close(sb, "SyncFolderHierarchy");
    }

    private void createFolder(Element op, StringBuilder sb) {
        Folder parent = resolve(first(first(op, M, "ParentFolderId"), T, null));
        for (Element el : children(first(op, M, "Folders"))) {
            if (parent == null) {
                error(sb, "CreateFolder", "ErrorParentFolderNotFound");
                continue;
            }
            // No check is made for a sibling with the same display name, so duplicates are
            // created, whereas a real EWS server refuses them with ErrorFolderExists.
            Folder f = newFolder(parent.id, el.getLocalName(), text(el, "FolderClass"), text(el, "DisplayName"), null);
            applyFolderFields(f, el);
            open(sb, "CreateFolder");
            sb.append("<m:Folders><t:").append(f.kind).append("><t:FolderId Id=\"").append(f.id)
                    .append("\" ChangeKey=\"").append(f.changeKey).append("\"/></t:").append(f.kind).append("></m:Folders>");
            close(sb, "CreateFolder");
        }
    }

    private void updateFolder(Element op, StringBuilder sb) {
        for (Element change : children(first(op, M, "FolderChanges"))) {
            Folder f = resolve(first(change, T, "FolderId"));
            if (f == null) {
                error(sb, "UpdateFolder", "ErrorFolderNotFound");
                continue;
            }
            for (Element set : children(first(change, T, "Updates"))) {
                for (Element el : children(set)) {
                    if (el.getLocalName().endsWith("Folder")) {
                        applyFolderFields(f, el);
                    }
                }
            }
            touch(f);
            open(sb, "UpdateFolder");
            sb.append("<m:Folders><t:").append(f.kind).append("><t:FolderId Id=\"").append(f.id)
                    .append("\" ChangeKey=\"").append(f.changeKey).append("\"/></t:").append(f.kind).append("></m:Folders>");
            close(sb, "UpdateFolder");
        }
    }

    private void applyFolderFields(Folder f, Element el) {
        for (Element field : children(el)) {
            switch (field.getLocalName()) {
                case "DisplayName": f.displayName = field.getTextContent(); break;
                case "ExtendedProperty": f.order = text(field, "Value"); break;
                case "PermissionSet":
                    f.permissions.clear();
                    for (Element p : children(first(field, T, "Permissions"))) {
                        Element userId = first(p, T, "UserId");
                        f.permissions.add(new String[]{text(userId, "PrimarySmtpAddress"),
                                text(userId, "DistinguishedUser"), text(p, "PermissionLevel")});
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void deleteFolder(Element op, StringBuilder sb) {
        for (Element ref : children(first(op, M, "FolderIds"))) {
            Folder f = resolve(ref);
            if (f == null || f.distinguished != null) {
                error(sb, "DeleteFolder", f == null ? "ErrorFolderNotFound" : "ErrorDeleteDistinguishedFolder");
                continue;
            }
            // DeleteType is not read: the folder, its subtree and their items are removed
            // outright, whereas a real EWS server moves them to Deleted Items for
            // MoveToDeletedItems. The removed items get no tombstones of their own.
            List<Folder> gone = descendants(f.id, true);
            gone.add(f);
            for (Folder g : gone) {
                folders.remove(g.id);
                items.values().removeIf(i -> i.folderId.equals(g.id));
                for (Folder scope : ancestors(g)) {
                    tombstones.add(new Tombstone(true, g.id, scope.id, ++seq));
                }
            }
            open(sb, "DeleteFolder");
            close(sb, "DeleteFolder");
        }
    }

    private boolean wantsPermissions(Element op) {
        Element shape = first(op, M, "FolderShape");
        Element extra = shape != null ? first(shape, T, "AdditionalProperties") : null;
        if (extra != null) {
            for (Element uri : children(extra)) {
                if ("folder:PermissionSet".equals(uri.getAttribute("FieldURI"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void writeFolder(StringBuilder sb, Folder f, boolean permissions) {
        sb.append("<t:").append(f.kind).append("><t:FolderId Id=\"").append(f.id).append("\" ChangeKey=\"")
                .append(f.changeKey).append("\"/>");
        if (f.parentId != null) {
            sb.append("<t:ParentFolderId Id=\"").append(f.parentId).append("\" ChangeKey=\"")
                    .append(folders.get(f.parentId).changeKey).append("\"/>");
        }
        element(sb, "FolderClass", f.folderClass);
        element(sb, "DisplayName", f.displayName);
        int count = 0;
        for (Item i : items.values()) {
            // Only items stored in the folder are counted, so the to-do search folder reports the
            // items saved into it, not the flagged items FindItem finds there; a real EWS search
            // folder counts its matches.
            count += i.folderId.equals(f.id) ? 1 : 0;
        }
        element(sb, "TotalCount", String.valueOf(count));
        element(sb, "ChildFolderCount", String.valueOf(descendants(f.id, false).size()));
        if (f.order != null) {
            sb.append("<t:ExtendedProperty><t:ExtendedFieldURI DistinguishedPropertySetId=\"PublicStrings\"")
                    .append(" PropertyName=\"folder:customOrder\" PropertyType=\"String\"/>");
            element(sb, "Value", f.order);
            sb.append("</t:ExtendedProperty>");
        }
        // UnreadCount is a fixed zero, whereas a real EWS server reports the folder's unread
        // items.
        if (f.kind.equals("Folder") || f.kind.equals("TasksFolder")) {
            element(sb, "UnreadCount", "0");
        }
        if (permissions) {
            sb.append("<t:PermissionSet><t:Permissions>");
            for (String[] p : f.permissions) {
                sb.append("<t:Permission><t:UserId>");
                element(sb, "PrimarySmtpAddress", p[0]);
                element(sb, "DistinguishedUser", p[1]);
                if (p[0] != null) {
                    element(sb, "DisplayName", displayName(p[0]));
                }
                sb.append("</t:UserId>");
                element(sb, "PermissionLevel", p[2]);
                sb.append("</t:Permission>");
            }
            sb.append("</t:Permissions></t:PermissionSet>");
        }
        sb.append("</t:").append(f.kind).append('>');
    }

    private String displayName(String email) {
        for (String[] entry : directory) {
            if (entry[1].equalsIgnoreCase(email)) {
                return entry[0];
            }
        }
        return email;
    }

    // ---- items ---------------------------------------------------------------------------------

    private void syncFolderItems(Element op, StringBuilder sb) {
        Folder f = resolve(first(first(op, M, "SyncFolderId"), T, null));
        if (f == null) {
            error(sb, "SyncFolderItems", "ErrorFolderNotFound");
            return;
        }
        long since = state(op);
        String max = text(op, "MaxChangesReturned");
        // A missing MaxChangesReturned means no limit here, although the EWS schema requires the
        // element; the Ignore list is not read either.
        int limit = max != null ? Integer.parseInt(max.trim()) : Integer.MAX_VALUE;
        List<String> changes = new ArrayList<>();
        long reached = since;
        List<Object[]> pending = new ArrayList<>();
        for (Item i : items.values()) {
            if (i.folderId.equals(f.id) && i.changed > since) {
                // Each change carries only the item's id and change key, whatever ItemShape asks
                // for, whereas a real EWS server adds the shape's properties.
                pending.add(new Object[]{i.changed, "<t:" + (i.created > since ? "Create" : "Update") + "><t:"
                        + i.kind + "><t:ItemId Id=\"" + i.id + "\" ChangeKey=\"" + i.changeKey + "\"/></t:" + i.kind + "></t:"
                        + (i.created > since ? "Create" : "Update") + ">"});
            }
        }
        for (Tombstone t : tombstones) {
            if (!t.folder && t.seq > since && t.scope.equals(f.id)) {
                pending.add(new Object[]{t.seq, "<t:Delete><t:ItemId Id=\"" + t.id + "\"/></t:Delete>"});
            }
        }
        pending.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        boolean last = pending.size() <= limit;
        for (Object[] p : pending.subList(0, Math.min(limit, pending.size()))) {
            changes.add((String) p[1]);
            reached = (Long) p[0];
        }
        open(sb, "SyncFolderItems");
        sb.append("<m:SyncState>").append(last ? seq : reached).append("</m:SyncState><m:IncludesLastItemInRange>")
                .append(last).append("</m:IncludesLastItemInRange><m:Changes>");
        for (String c : changes) {
            sb.append(c);
        }
        sb.append("</m:Changes>");
        close(sb, "SyncFolderItems");
    }

    private void findItem(Element op, StringBuilder sb) {
        Element restriction = first(first(op, M, "Restriction"), T, null);
        for (Element ref : children(first(op, M, "ParentFolderIds"))) {
            Folder f = resolve(ref);
            if (f == null) {
                error(sb, "FindItem", "ErrorFolderNotFound");
                continue;
            }
            boolean toDo = "todosearch".equals(f.distinguished);
            List<Item> found = new ArrayList<>();
            for (Item i : items.values()) {
                String flag = i.ext.containsKey(FLAG_STATUS) ? i.ext.get(FLAG_STATUS)[1] : null;
                boolean inFolder = toDo ? "1".equals(flag) || "2".equals(flag) : i.folderId.equals(f.id);
                if (inFolder && (restriction == null || matches(i, restriction))) {
                    found.add(i);
                }
            }
            open(sb, "FindItem");
            // As in FindFolder, a paging view or sort order in the request is ignored, unlike on a
            // real EWS server.
            sb.append("<m:RootFolder TotalItemsInView=\"").append(found.size())
                    .append("\" IncludesLastItemInRange=\"true\"><t:Items>");
            for (Item i : found) {
                sb.append("<t:").append(i.kind).append("><t:ItemId Id=\"").append(i.id).append("\" ChangeKey=\"")
                        .append(i.changeKey).append("\"/></t:").append(i.kind).append('>');
            }
            sb.append("</t:Items></m:RootFolder>");
            close(sb, "FindItem");
        }
    }

    /** Evaluates a FindItem restriction (And, Or, Not, Exists and the comparisons) on an item. */
    private boolean matches(Item i, Element r) {
        List<Element> operands = children(r);
        switch (r.getLocalName()) {
            case "And":
                for (Element e : operands) {
                    if (!matches(i, e)) {
                        return false;
                    }
                }
                return true;
            case "Or":
                for (Element e : operands) {
                    if (matches(i, e)) {
                        return true;
                    }
                }
                return false;
            case "Not":
                return !matches(i, operands.get(0));
            case "Exists":
                return value(i, operands.get(0)) != null;
            // Contains, Excludes and comparisons against another field come here and give false,
            // since their second operand holds no Constant child; a real EWS server evaluates
            // them.
            default:
                String left = value(i, operands.get(0));
                Element constant = first(operands.get(1), T, "Constant");
                if (left == null || constant == null) {
                    return false;
                }
                String right = constant.getAttribute("Value");
                int c;
                try {
                    c = Double.compare(Double.parseDouble(left), Double.parseDouble(right));
                } catch (NumberFormatException e) {
                    c = left.compareTo(right);
                }
                switch (r.getLocalName()) {
                    case "IsEqualTo": return c == 0;
                    case "IsNotEqualTo": return c != 0;
                    case "IsGreaterThan": return c > 0;
                    case "IsGreaterThanOrEqualTo": return c >= 0;
                    case "IsLessThan": return c < 0;
                    case "IsLessThanOrEqualTo": return c <= 0;
                    default: return false;
                }
        }
    }

    /** The item's value for a FieldURI ("item:Subject") or an ExtendedFieldURI, or null. */
    private static String value(Item i, Element uri) {
        if ("ExtendedFieldURI".equals(uri.getLocalName())) {
            String[] ext = i.ext.get(extKey(uri));
            return ext != null ? ext[1] : null;
        }
        String name = uri.getAttribute("FieldURI");
        return i.fields.get(name.substring(name.indexOf(':') + 1));
    }

    /** Identifies an extended property by its set, tag, id or name; tags compare as numbers. */
    private static String extKey(Element uri) {
        String tag = uri.getAttribute("PropertyTag");
        return uri.getAttribute("DistinguishedPropertySetId") + "|" + uri.getAttribute("PropertySetId") + "|"
                + (tag.isEmpty() ? "" : String.valueOf(Integer.decode(tag))) + "|" + uri.getAttribute("PropertyId")
                + "|" + uri.getAttribute("PropertyName");
    }

    private void getItem(Element op, StringBuilder sb) {
        for (Element ref : children(first(op, M, "ItemIds"))) {
            Item i = items.get(ref.getAttribute("Id"));
            if (i == null) {
                error(sb, "GetItem", "ErrorItemNotFound");
                continue;
            }
            open(sb, "GetItem");
            sb.append("<m:Items><t:").append(i.kind).append("><t:ItemId Id=\"").append(i.id).append("\" ChangeKey=\"")
                    .append(i.changeKey).append("\"/><t:ParentFolderId Id=\"").append(i.folderId).append("\"/>");
            for (String field : ITEM_FIELDS) {
                element(sb, field, i.fields.get(field));
            }
            if (i.body != null) {
                // The stored text is always labelled HTML and sent as stored; the BodyType the
                // request asks for is not read, whereas a real EWS server converts the body to it.
                sb.append("<t:Body BodyType=\"HTML\">").append(escape(i.body)).append("</t:Body>");
            }
            if (!i.attachments.isEmpty()) {
                sb.append("<t:Attachments>");
                for (Attachment a : i.attachments.values()) {
                    sb.append("<t:FileAttachment><t:AttachmentId Id=\"").append(a.id).append("\"/>");
                    element(sb, "Name", a.name);
                    element(sb, "ContentType", a.contentType);
                    element(sb, "ContentId", a.contentId);
                    element(sb, "Size", String.valueOf(a.content.length));
                    sb.append("</t:FileAttachment>");
                }
                sb.append("</t:Attachments>");
            }
            for (String field : ITEM_FIELDS_2) {
                element(sb, field, i.fields.get(field));
            }
            element(sb, "HasAttachments", String.valueOf(!i.attachments.isEmpty()));
            for (String[] ext : i.ext.values()) {
                sb.append("<t:ExtendedProperty><t:ExtendedFieldURI").append(ext[0]).append("/>");
                element(sb, "Value", ext[1]);
                sb.append("</t:ExtendedProperty>");
            }
            if (i.kind.equals("Contact")) {
                element(sb, "DisplayName", i.fields.get("DisplayName"));
                if (i.fields.get("EmailAddress") != null) {
                    sb.append("<t:EmailAddresses><t:Entry Key=\"EmailAddress1\">")
                            .append(escape(i.fields.get("EmailAddress"))).append("</t:Entry></t:EmailAddresses>");
                }
            }
            if (i.kind.equals("Task")) {
                for (String field : TASK_FIELDS) {
                    element(sb, field, i.fields.get(field));
                }
            }
            sb.append("</t:").append(i.kind).append("></m:Items>");
            close(sb, "GetItem");
        }
    }

    private void createItem(Element op, StringBuilder sb) {
        Element saved = first(op, M, "SavedItemFolderId");
        // Without SavedItemFolderId every item kind lands in the notes folder, whereas a real EWS
        // server saves it in the default folder for its type. MessageDisposition is not read, so
        // nothing is ever sent.
        Folder f = saved != null ? resolve(first(saved, T, null)) : resolveDistinguished("notes");
        for (Element el : children(first(op, M, "Items"))) {
            if (f == null) {
                error(sb, "CreateItem", "ErrorFolderNotFound");
                continue;
            }
            Item i = new Item();
            i.id = newId();
            i.kind = el.getLocalName();
            i.folderId = f.id;
            i.fields.put("DateTimeCreated", java.time.Instant.now().toString());
            applyItemFields(i, el);
            i.created = ++seq;
            touch(i);
            items.put(i.id, i);
            if (i.kind.equals("Contact") && i.fields.get("EmailAddress") != null) {
                directory.add(new String[]{i.fields.get("DisplayName"), i.fields.get("EmailAddress")});
            }
            open(sb, "CreateItem");
            writeItemId(sb, i);
            close(sb, "CreateItem");
        }
    }

    private void updateItem(Element op, StringBuilder sb) {
        boolean neverOverwrite = "NeverOverwrite".equals(op.getAttribute("ConflictResolution"));
        for (Element change : children(first(op, M, "ItemChanges"))) {
            Element ref = first(change, T, "ItemId");
            Item i = items.get(ref.getAttribute("Id"));
            if (i == null) {
                error(sb, "UpdateItem", "ErrorItemNotFound");
                continue;
            }
            String changeKey = ref.getAttribute("ChangeKey");
            if (neverOverwrite && !changeKey.isEmpty() && !changeKey.equals(i.changeKey)) {
                error(sb, "UpdateItem", "ErrorIrresolvableConflict");
                continue;
            }
            for (Element update : children(first(change, T, "Updates"))) {
                Element extUri = first(update, T, "ExtendedFieldURI");
                if (update.getLocalName().equals("DeleteItemField") && extUri != null) {
                    i.ext.remove(extKey(extUri));
                } else if (update.getLocalName().equals("DeleteItemField")) {
                    String uri = first(update, T, "FieldURI").getAttribute("FieldURI");
                    String field = uri.substring(uri.indexOf(':') + 1);
                    if (field.equals("Body")) {
                        i.body = null;
                    } else {
                        i.fields.remove(field);
                    }
                } else {
                    for (Element el : children(update)) {
                        if (!el.getLocalName().endsWith("FieldURI")) {
                            applyItemFields(i, el);
                        }
                    }
                }
            }
            touch(i);
            open(sb, "UpdateItem");
            writeItemId(sb, i);
            close(sb, "UpdateItem");
        }
    }

    private void applyItemFields(Item i, Element el) {
        for (Element field : children(el)) {
            String name = field.getLocalName();
            if (name.equals("Body")) {
                i.body = field.getTextContent();
            } else if (name.equals("ExtendedProperty")) {
                Element uri = first(field, T, "ExtendedFieldURI");
                StringBuilder attributes = new StringBuilder();
                for (int a = 0; a < uri.getAttributes().getLength(); a++) {
                    Node attr = uri.getAttributes().item(a);
                    attributes.append(' ').append(attr.getNodeName()).append("=\"").append(escape(attr.getNodeValue())).append('"');
                }
                i.ext.put(extKey(uri), new String[]{attributes.toString(), text(field, "Value")});
            } else if (name.equals("EmailAddresses")) {
                Element entry = first(field, T, "Entry");
                i.fields.put("EmailAddress", entry != null ? entry.getTextContent() : null);
            } else if (name.equals("PhoneNumbers") || name.equals("PhysicalAddresses")) {
                // A contact's dictionaries: each entry under "name.Key", an address's parts under "name.Key.Part".
                for (Element entry : children(field)) {
                    String key = name + "." + entry.getAttribute("Key");
                    if (children(entry).isEmpty()) {
                        i.fields.put(key, entry.getTextContent());
                    }
                    for (Element part : children(entry)) {
                        i.fields.put(key + "." + part.getLocalName(), part.getTextContent());
                    }
                }
            } else {
                i.fields.put(name, field.getTextContent());
            }
        }
    }

    private void deleteItem(Element op, StringBuilder sb) {
        for (Element ref : children(first(op, M, "ItemIds"))) {
            // DeleteType is not read: the item is always removed for good and leaves a tombstone
            // in its folder, whereas a real EWS server moves it to Deleted Items for
            // MoveToDeletedItems.
            Item i = items.remove(ref.getAttribute("Id"));
            if (i == null) {
                error(sb, "DeleteItem", "ErrorItemNotFound");
                continue;
            }
            tombstones.add(new Tombstone(false, i.id, i.folderId, ++seq));
            open(sb, "DeleteItem");
            close(sb, "DeleteItem");
        }
    }

    private static void writeItemId(StringBuilder sb, Item i) {
        sb.append("<m:Items><t:").append(i.kind).append("><t:ItemId Id=\"").append(i.id).append("\" ChangeKey=\"")
                .append(i.changeKey).append("\"/></t:").append(i.kind).append("></m:Items>");
    }

    // ---- attachments ---------------------------------------------------------------------------

    private void createAttachment(Element op, StringBuilder sb) {
        Item i = items.get(first(op, M, "ParentItemId").getAttribute("Id"));
        // Every child is stored as a file attachment, even an ItemAttachment, whose nested item is
        // dropped; a real EWS server keeps item attachments as items.
        for (Element el : children(first(op, M, "Attachments"))) {
            if (i == null) {
                error(sb, "CreateAttachment", "ErrorItemNotFound");
                continue;
            }
            Attachment a = new Attachment();
            a.id = newId();
            a.name = text(el, "Name");
            a.contentType = text(el, "ContentType");
            a.contentId = text(el, "ContentId");
            String content = text(el, "Content");
            a.content = Base64.getMimeDecoder().decode(content != null ? content.trim() : "");
            i.attachments.put(a.id, a);
            touch(i);
            open(sb, "CreateAttachment");
            sb.append("<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"").append(a.id).append("\" RootItemId=\"")
                    .append(i.id).append("\" RootItemChangeKey=\"").append(i.changeKey)
                    .append("\"/></t:FileAttachment></m:Attachments>");
            close(sb, "CreateAttachment");
        }
    }

    private void getAttachment(Element op, StringBuilder sb) {
        for (Element ref : children(first(op, M, "AttachmentIds"))) {
            Attachment a = null;
            for (Item i : items.values()) {
                a = a != null ? a : i.attachments.get(ref.getAttribute("Id"));
            }
            if (a == null) {
                error(sb, "GetAttachment", "ErrorInvalidIdNotAnItemAttachmentId");
                continue;
            }
            open(sb, "GetAttachment");
            sb.append("<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"").append(a.id).append("\"/>");
            element(sb, "Name", a.name);
            element(sb, "ContentType", a.contentType);
            element(sb, "ContentId", a.contentId);
            element(sb, "Content", Base64.getEncoder().encodeToString(a.content));
            sb.append("</t:FileAttachment></m:Attachments>");
            close(sb, "GetAttachment");
        }
    }

    private void deleteAttachment(Element op, StringBuilder sb) {
        for (Element ref : children(first(op, M, "AttachmentIds"))) {
            Item owner = null;
            for (Item i : items.values()) {
                if (i.attachments.remove(ref.getAttribute("Id")) != null) {
                    owner = i;
                }
            }
            if (owner == null) {
                error(sb, "DeleteAttachment", "ErrorInvalidIdNotAnItemAttachmentId");
                continue;
            }
            touch(owner);
            open(sb, "DeleteAttachment");
            sb.append("<m:RootItemId RootItemId=\"").append(owner.id).append("\" RootItemChangeKey=\"")
                    .append(owner.changeKey).append("\"/>");
            close(sb, "DeleteAttachment");
        }
    }

    // ---- names ---------------------------------------------------------------------------------

    /** The fields of the contact with the display name (null if none), for a look from outside the protocol. */
    public synchronized Map<String, String> contact(String displayName) {
        for (Item i : items.values()) {
            if (i.kind.equals("Contact") && displayName.equals(i.fields.get("DisplayName"))) {
                return new LinkedHashMap<>(i.fields);
            }
        }
        return null;
    }

    private void resolveNames(Element op, StringBuilder sb) {
        String entry = text(op, "UnresolvedEntry");
        String query = entry == null ? "" : entry.trim().toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] d : directory) {
            if (!query.isEmpty() && (d[0] != null && d[0].toLowerCase(Locale.ROOT).contains(query)
                    || d[1].toLowerCase(Locale.ROOT).contains(query))) {
                found.add(d);
            }
        }
        if (found.isEmpty()) {
            error(sb, "ResolveNames", "ErrorNameResolutionNoResults");
            return;
        }
        open(sb, "ResolveNames");
        sb.append("<m:ResolutionSet TotalItemsInView=\"").append(found.size()).append("\" IncludesLastItemInRange=\"true\">");
        for (String[] d : found) {
            sb.append("<t:Resolution><t:Mailbox>");
            element(sb, "Name", d[0]);
            element(sb, "EmailAddress", d[1]);
            element(sb, "RoutingType", "SMTP");
            element(sb, "MailboxType", "Mailbox");
            sb.append("</t:Mailbox><t:Contact>");
            element(sb, "DisplayName", d[0]);
            sb.append("</t:Contact></t:Resolution>");
        }
        sb.append("</m:ResolutionSet>");
        close(sb, "ResolveNames");
    }

    // ---- store ---------------------------------------------------------------------------------

    private Folder newFolder(String parentId, String kind, String folderClass, String name, String distinguished) {
        Folder f = new Folder();
        f.id = newId();
        f.parentId = parentId;
        f.kind = kind;
        f.folderClass = folderClass;
        f.displayName = name;
        f.distinguished = distinguished;
        f.created = ++seq;
        touch(f);
        folders.put(f.id, f);
        return f;
    }

    private void touch(Entry e) {
        e.changed = ++seq;
        // Change keys are CK followed by the change stamp and ids are upper-case UUIDs, whereas a
        // real EWS server issues both as opaque base64 strings.
        e.changeKey = "CK" + e.changed;
    }

    private static String newId() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }

    private Folder resolve(Element ref) {
        if (ref == null) {
            return null;
        }
        if ("DistinguishedFolderId".equals(ref.getLocalName())) {
            return resolveDistinguished(ref.getAttribute("Id"));
        }
        return folders.get(ref.getAttribute("Id"));
    }

    private Folder resolveDistinguished(String name) {
        for (Folder f : folders.values()) {
            if (name.equals(f.distinguished)) {
                return f;
            }
        }
        return null;
    }

    private List<Folder> descendants(String parentId, boolean deep) {
        List<Folder> result = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (parentId.equals(f.parentId)) {
                result.add(f);
                if (deep) {
                    result.addAll(descendants(f.id, true));
                }
            }
        }
        return result;
    }

    private List<Folder> ancestors(Folder f) {
        List<Folder> result = new ArrayList<>();
        for (Folder p = folders.get(f.parentId); p != null; p = folders.get(p.parentId)) {
            result.add(p);
        }
        return result;
    }

    private long state(Element op) {
        String state = text(op, "SyncState");
        // A SyncState that is not a decimal number throws here and handle answers 500, whereas a
        // real EWS server answers with the response code ErrorInvalidSyncStateData. An empty or
        // missing state starts from zero and so reports everything.
        return state == null || state.trim().isEmpty() ? 0 : Long.parseLong(state.trim());
    }

    // ---- XML helpers ---------------------------------------------------------------------------

    /** The first child element with the namespace and local name; null for either matches any. */
    static Element first(Element parent, String ns, String name) {
        if (parent == null) {
            return null;
        }
        for (Element e : children(parent)) {
            if ((ns == null || ns.equals(e.getNamespaceURI())) && (name == null || name.equals(e.getLocalName()))) {
                return e;
            }
        }
        return null;
    }

    static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    result.add((Element) n);
                }
            }
        }
        return result;
    }

    /** Text of the first descendant with the local name, or null. */
    private static String text(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        org.w3c.dom.NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() > 0 ? list.item(0).getTextContent() : null;
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append("<t:").append(name).append('>').append(escape(value)).append("</t:").append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static class Entry {
        String id;
        String changeKey;
        long created;
        long changed;
    }

    private static class Folder extends Entry {
        String parentId;
        String kind;
        String folderClass;
        String displayName;
        String distinguished;
        String order;
        final List<String[]> permissions = new ArrayList<>();
    }

    private static class Item extends Entry {
        String folderId;
        String kind;
        String body;
        final Map<String, String> fields = new LinkedHashMap<>();
        /** Extended properties by key: the ExtendedFieldURI attributes as written, and the value. */
        final Map<String, String[]> ext = new LinkedHashMap<>();
        final Map<String, Attachment> attachments = new LinkedHashMap<>();
    }

    private static class Attachment {
        String id;
        String name;
        String contentType;
        String contentId;
        byte[] content;
    }

    private static class Tombstone {
        final boolean folder;
        final String id;
        final String scope;
        final long seq;

        Tombstone(boolean folder, String id, String scope, long seq) {
            this.folder = folder;
            this.id = id;
            this.scope = scope;
            this.seq = seq;
        }
    }
}
