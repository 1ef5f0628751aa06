/*
 * Stand-in for the company's push server, which cannot be had here: the encrypted SOAP service
 * /DOMAIN/pss/cryptopushservice.asmx, the plain /DOMAIN/pss/PushService.asmx (ReportDeviceLocation),
 * the service gate /gate/ServiceGate.asmx (GetAppServerSettings) and the plain GETs the app makes
 * (connectivity probe, icons, attachments, APKs). JDK only; it answers what
 * webservice/TripleDesWebServicePushServiceProxy and model/WebServiceParseData read.
 *
 * Start:  java stubs/pushserver/com/prilevik/pushserver/PushServer.java 8088 stubs/pushserver/data/pushserver.xml
 * Tests:  PushServer s = new PushServer(8088, "stubs/pushserver/data/pushserver.xml").start(); ... s.stop();
 * It listens on 127.0.0.1 only and prints one line per request.
 *
 * The data file (XML, read once at start; nothing is written back) holds:
 *   <pushserver files="files">              folder beside the data file holding icons, attachments, APKs
 *     <server AS_RowId=.. ServerName=.. DomainName=.. ServerAddress=.. Port=.. .../>   gate answers (JSON keys)
 *     <domain name="demo" logo="logo.png">
 *       <app AI_RowId=.. AppCode=.. AppName=.. AppType="M|A|U" ChannelCode=.. Version=.. Uri=..
 *            PlatformName=.. History=.. icon="file" apk="file" releaseTime=../>          GetUserAppList rows
 *       <release AppCode="ISAI" Version=.. apk=.. History=../>                          GetAppActiveVersionInfo
 *       <account name=.. password=.. apps="CODE,CODE"><device machineId=../></account>
 *       <message MessageId=.. ChannelCode=.. Sender=.. ReceiverList="a;b" Subject=.. [other Inbox fields]>
 *         <attachment AttachmentId=.. file=.. [FileName=..]/><body><![CDATA[content XML]]></body></message>
 *       <recall MessageId=../>                   queues an IsRecall row for each receiver of that message
 *
 * Behaviour: Login answers 33 plus a session id for a device not yet registered to the account,
 * RegisterEx registers it, later logins answer 1 and a new session; unknown sessions answer 42.
 * ReceivingByDay holds the call until a row is pending (or waitTime ends); Received takes a row off.
 * Transmitting records a message (a repeat of the same id is accepted and ignored); Transmitted
 * with state 20 puts a copy into the queue of each receiver that is an account of the domain.
 * The 3DES key and IV are copied from framework/TripleDesHelper.
 */
package com.prilevik.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PushServer {
	// framework/TripleDesHelper: DESede/CBC/PKCS5Padding with this key and IV
	private static final byte[] KEY = "REPLACE_WITH_24BYTE_KEY!".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "12345678".getBytes(StandardCharsets.US_ASCII);

	// framework/ResultCode
	private static final int FAIL = 0, SUCCESS = 1, FILE_NOT_EXIST = 12, LOGIN_FAIL = 20, INVALID_ACCOUNT = 22,
			ACCOUNT_NOT_EXIST = 23, PASSWORD_IS_EMPTY = 24, DEVICE_CHECK_FAIL = 30, DEVICE_NOT_REGISTER = 33,
			SESSION_INVALID = 42, XML_PARSE_FAIL = 75, UNKNOWN = 999;

	private static final String[] INBOX = { "RxMessageId", "MessageId", "Creator", "CreateDate", "ChannelCode",
			"SourceDomain", "Sender", "Owner", "ReceiverList", "BccList", "Subject", "Content", "ContentType",
			"AttachmentFlag", "AlertFlag", "State", "StatusLog", "StatusTime", "IsRecall", "Priority", "Keywords",
			"AgentSender" };
	private static final String[] APPLIST = { "AI_RowId", "AppCode", "AppName", "SeqNo", "AppType", "Icon",
			"PlatformList", "IsDelete", "Notes", "IsVisible", "IsEnable", "Version", "PlatformName", "Uri",
			"UpdateCommand", "ForceUpdate", "History", "ChannelCode" };
	private static final String[] TABLE1 = { "AttachmentId", "MessageId", "SeqNo", "FileName", "FileType",
			"FileSize", "SourceUri" };
	private static final String[] SERVER = { "AS_RowId", "ServerName", "AppId", "DomainName", "EnvironmentType",
			"EnableSSL", "ServerAddress", "Port", "SeqNo", "EnableAuth", "ServiceBaseUri", "Location", "Region",
			"Longitude", "Latitude", "Description" };
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private static class Domain {
		String name;
		File logo;
		final Map<String, Map<String, String>> apps = new LinkedHashMap<>(); // AppCode upper-cased
		final Map<String, Map<String, String>> releases = new HashMap<>();
		final Map<String, File> icons = new HashMap<>();
		final Map<String, Account> accounts = new LinkedHashMap<>(); // name lower-cased
		final Map<String, Msg> messages = new HashMap<>();
		final Map<String, Map<String, String>> attachments = new HashMap<>(); // AttachmentId lower-cased
	}

	private static class Account {
		String name, password;
		final List<String> apps = new ArrayList<>();
		final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
		final List<Map<String, String>> queue = new ArrayList<>();
	}

	private static class Msg {
		Map<String, String> row;
		final List<String> owners = new ArrayList<>();
		final List<Map<String, String>> attachments = new ArrayList<>();
	}

	private static class Session {
		Domain domain;
		Account account;
		String machineId;
	}

	private static class Answer {
		boolean ok;
		int code;
		String message;

		Answer(boolean ok, int code, String message) {
			this.ok = ok;
			this.code = code;
			this.message = message;
		}
	}

	private final int port;
	private final File dataFile;
	private File folder;
	private HttpServer server;
	private ExecutorService pool;
	private boolean stopped;
	private final Map<String, Domain> domains = new LinkedHashMap<>();
	private final List<Map<String, String>> servers = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, File> files = new HashMap<>(); // lower-cased URL path
	private final Map<String, Map<String, String>> transmittedById = new HashMap<>();
	private final List<Map<String, String>> transmitted = new ArrayList<>();
	private final List<Map<String, String>> received = new ArrayList<>();
	private final List<Map<String, String>> locations = new ArrayList<>();
	private final List<Map<String, String>> installReports = new ArrayList<>();
	private final List<Map<String, String>> downloadReports = new ArrayList<>();

	public PushServer(int port, String dataFile) throws Exception {
		this.port = port;
		this.dataFile = new File(dataFile).getAbsoluteFile();
		synchronized (this) {
			load();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java PushServer.java PORT DATAFILE");
			System.exit(2);
		}
		PushServer s = new PushServer(Integer.parseInt(args[0]), args[1]).start();
		System.out.println("push server stand-in on 127.0.0.1:" + s.getPort() + " with " + s.dataFile);
	}

	public PushServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "pushserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		server.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** One row per Transmitting: its params, plus account, state and statusLog (set by Transmitted) and delivered. */
	public synchronized List<Map<String, String>> getTransmitted() {
		return copy(transmitted);
	}

	/** One row per Received: rxMessageId, state, statusLog, messageId and account of the row taken off (if any). */
	public synchronized List<Map<String, String>> getReceived() {
		return copy(received);
	}

	/** One row per ReportDeviceLocation, with the posted fields. */
	public synchronized List<Map<String, String>> getLocations() {
		return copy(locations);
	}

	public synchronized List<Map<String, String>> getInstallReports() {
		return copy(installReports);
	}

	public synchronized List<Map<String, String>> getDownloadReports() {
		return copy(downloadReports);
	}

	/** The devices registered to an account, by machineId, with what RegisterEx/UpdateDeviceInfo sent. */
	public synchronized Map<String, Map<String, String>> getDevices(String domain, String account) {
		Map<String, Map<String, String>> m = new LinkedHashMap<>();
		for (Map.Entry<String, Map<String, String>> e : account(domain, account).devices.entrySet())
			m.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
		return m;
	}

	/** The Inbox rows still waiting for Received in an account's queue. */
	public synchronized List<Map<String, String>> getPending(String domain, String account) {
		return copy(account(domain, account).queue);
	}

	private Account account(String domain, String account) {
		Domain d = domains.get(domain.toLowerCase(Locale.ROOT));
		Account a = d == null ? null : d.accounts.get(account.toLowerCase(Locale.ROOT));
		if (a == null)
			throw new IllegalArgumentException("no account " + domain + "/" + account);
		return a;
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> list) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : list)
			l.add(new LinkedHashMap<>(m));
		return l;
	}

	// ---------------------------------------------------------------- data file

	private void load() throws Exception {
		Element root = parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getDocumentElement();
		folder = new File(dataFile.getParentFile(), attr(root, "files", "files"));
		for (Element e : children(root, "server")) {
			Map<String, String> s = new LinkedHashMap<>();
			for (String f : SERVER)
				s.put(f, attr(e, f, ""));
			servers.add(s);
		}
		for (Element de : children(root, "domain")) {
			Domain d = new Domain();
			d.name = de.getAttribute("name").toLowerCase(Locale.ROOT);
			domains.put(d.name, d);
			if (de.hasAttribute("logo"))
				d.logo = file(de.getAttribute("logo"));
			for (Element e : children(de, "app")) {
				Map<String, String> app = appRow(d, e, d.apps.size() + 1);
				d.apps.put(app.get("AppCode").toUpperCase(Locale.ROOT), app);
				if (e.hasAttribute("icon")) {
					File icon = file(e.getAttribute("icon"));
					d.icons.put(app.get("AppCode").toUpperCase(Locale.ROOT), icon);
					String[] keys = { app.get("AppCode"), app.get("AI_RowId") };
					for (String k : keys)
						route("/" + d.name + "/App/" + k + "/Android/" + app.get("Version") + "/AI007.png", icon);
				}
			}
			for (Element e : children(de, "release"))
				d.releases.put(attr(e, "AppCode", "").toUpperCase(Locale.ROOT), appRow(d, e, 0));
			for (Element e : children(de, "account")) {
				Account a = new Account();
				a.name = e.getAttribute("name");
				a.password = e.getAttribute("password");
				for (String c : e.getAttribute("apps").split(","))
					if (!c.trim().isEmpty())
						a.apps.add(c.trim().toUpperCase(Locale.ROOT));
				for (Element dev : children(e, "device")) {
					Map<String, String> info = new LinkedHashMap<>();
					for (int i = 0; i < dev.getAttributes().getLength(); i++)
						info.put(dev.getAttributes().item(i).getNodeName(), dev.getAttributes().item(i).getNodeValue());
					a.devices.put(dev.getAttribute("machineId"), info);
				}
				d.accounts.put(a.name.toLowerCase(Locale.ROOT), a);
			}
			for (Element e : children(de, "message", "recall")) {
				if (e.getTagName().equals("recall")) {
					Msg m = d.messages.get(e.getAttribute("MessageId"));
					if (m == null)
						throw new IllegalArgumentException("recall of unknown message " + e.getAttribute("MessageId"));
					for (String owner : m.owners) {
						Map<String, String> row = new LinkedHashMap<>(m.row);
						row.put("IsRecall", "true");
						queue(d, d.accounts.get(owner.toLowerCase(Locale.ROOT)), row);
					}
					continue;
				}
				Msg m = new Msg();
				m.row = new LinkedHashMap<>();
				for (String f : INBOX)
					m.row.put(f, attr(e, f, ""));
				String id = m.row.get("MessageId");
				for (Element ae : children(e, "attachment")) {
					File f = file(ae.getAttribute("file"));
					String name = attr(ae, "FileName", f.getName());
					Map<String, String> at = new LinkedHashMap<>();
					at.put("AttachmentId", ae.getAttribute("AttachmentId"));
					at.put("MessageId", id);
					at.put("SeqNo", String.valueOf(m.attachments.size()));
					at.put("FileName", name);
					at.put("FileType", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
					at.put("FileSize", String.valueOf(f.length()));
					at.put("SourceUri", "/" + d.name + "/files/" + at.get("AttachmentId") + "/" + name);
					route(at.get("SourceUri"), f);
					m.attachments.add(at);
					d.attachments.put(at.get("AttachmentId").toLowerCase(Locale.ROOT), at);
				}
				for (Element be : children(e, "body"))
					m.row.put("Content", be.getTextContent().trim());
				String now = LocalDateTime.now().format(DATE);
				m.row.put("CreateDate", attr(e, "CreateDate", now));
				m.row.put("StatusTime", attr(e, "StatusTime", m.row.get("CreateDate")));
				m.row.put("Creator", attr(e, "Creator", m.row.get("Sender")));
				m.row.put("SourceDomain", d.name);
				m.row.put("ContentType", attr(e, "ContentType", "MSG"));
				m.row.put("AttachmentFlag", String.valueOf(!m.attachments.isEmpty()));
				m.row.put("AlertFlag", attr(e, "AlertFlag", "true"));
				m.row.put("State", "10");
				m.row.put("IsRecall", "false");
				m.row.put("Priority", attr(e, "Priority", "N"));
				d.messages.put(id, m);
				for (String r : split(m.row.get("ReceiverList") + ";" + m.row.get("BccList"))) {
					Account a = d.accounts.get(r.toLowerCase(Locale.ROOT));
					if (a == null)
						throw new IllegalArgumentException("message " + id + " to unknown account " + r);
					m.owners.add(a.name);
					queue(d, a, new LinkedHashMap<>(m.row));
				}
			}
		}
	}

	private Map<String, String> appRow(Domain d, Element e, int seq) {
		Map<String, String> row = new LinkedHashMap<>();
		for (String f : APPLIST)
			row.put(f, attr(e, f, ""));
		row.put("SeqNo", attr(e, "SeqNo", String.valueOf(seq)));
		row.put("AppType", attr(e, "AppType", "A"));
		row.put("Version", attr(e, "Version", "1.0"));
		row.put("PlatformName", attr(e, "PlatformName", "Android"));
		row.put("PlatformList", attr(e, "PlatformList", row.get("PlatformName")));
		row.put("IsDelete", attr(e, "IsDelete", "false"));
		row.put("IsVisible", attr(e, "IsVisible", "true"));
		row.put("IsEnable", attr(e, "IsEnable", "true"));
		row.put("ForceUpdate", attr(e, "ForceUpdate", "false"));
		if (e.hasAttribute("apk")) {
			String path = "/App/" + row.get("AppCode") + "/Android/" + row.get("Version") + "/" + e.getAttribute("apk");
			route("/" + d.name + path, file(e.getAttribute("apk")));
			row.put("UpdateCommand", "<updateScript releaseTime=\"" + attr(e, "releaseTime", "")
					+ "\"><updateItem><action command=\"Install\"><param name=\"sourceUri\" value=\"$PUSHSERVER:$PSPORT/$DOMAINNAME"
					+ path + "\" /></action></updateItem></updateScript>");
		}
		return row;
	}

	private File file(String name) {
		File f = new File(folder, name);
		if (!f.isFile())
			throw new IllegalArgumentException("missing file " + f);
		return f;
	}

	private void route(String path, File f) {
		files.put(path.toLowerCase(Locale.ROOT), f);
	}

	/** Puts a row into an account's queue; RxMessageId is the MessageId plus the owner. */
	private void queue(Domain d, Account a, Map<String, String> row) {
		row.put("RxMessageId", row.get("MessageId") + "-" + a.name);
		row.put("Owner", a.name);
		row.put("SourceDomain", d.name);
		a.queue.add(row);
		notifyAll();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String lower = path.toLowerCase(Locale.ROOT);
		String[] seg = lower.split("/");
		Domain d = seg.length > 1 ? domains.get(seg[1]) : null;
		String note;
		try {
			if (ex.getRequestMethod().equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (lower.equals("/gate/servicegate.asmx")) {
					note = invoke(ex, null, between(body, "<requestString>", "</requestString>"));
				} else if (d != null && seg.length == 4 && lower.endsWith("/pss/cryptopushservice.asmx")) {
					note = invoke(ex, d, between(body, "<cipherBase64>", "</cipherBase64>"));
				} else if (d != null && seg.length == 4 && lower.endsWith("/pss/pushservice.asmx")) {
					note = reportLocation(ex, d, body);
				} else {
					note = send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (ex.getRequestMethod().equals("GET")) {
				note = get(ex, d, path, lower, seg);
			} else {
				note = send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			note = "error " + e;
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		}
		System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + note);
		ex.close();
	}

	private String get(HttpExchange ex, Domain d, String path, String lower, String[] seg) throws IOException {
		if (d != null && seg.length == 4 && lower.endsWith("/pss/cryptopushservice.asmx"))
			return send(ex, 200, "text/html; charset=utf-8",
					("<html><body>PushService " + d.name + "</body></html>").getBytes(StandardCharsets.UTF_8));
		File f = files.get(lower);
		int i = lower.indexOf("/pss/filedownloader.aspx");
		if (f == null && d != null && i > 0) {
			// rowid=..&catalog=msg&sessionid=..; the query may also arrive URL-encoded inside the path
			String query = ex.getRequestURI().getRawQuery();
			if (path.indexOf('?') > 0)
				query = path.substring(path.indexOf('?') + 1);
			Map<String, String> q = new HashMap<>();
			for (String kv : (query == null ? "" : query).split("&"))
				if (kv.contains("="))
					q.put(kv.substring(0, kv.indexOf('=')).toLowerCase(Locale.ROOT),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
			Map<String, String> at = d.attachments.get(q.getOrDefault("rowid", "").toLowerCase(Locale.ROOT));
			synchronized (this) {
				if (at != null && session(d, q.get("sessionid")) != null)
					f = files.get(at.get("SourceUri").toLowerCase(Locale.ROOT));
			}
		}
		if (f == null)
			return send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		String n = f.getName().toLowerCase(Locale.ROOT);
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".txt") ? "text/plain; charset=utf-8"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		return send(ex, 200, type, Files.readAllBytes(f.toPath())) + " " + f.getName();
	}

	private static String send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
		return "-> " + status;
	}

	/** The encrypted call: push service (d set) or service gate (d null). */
	private String invoke(HttpExchange ex, Domain d, String cipher) throws Exception {
		String method = "?";
		Map<String, String> p = new HashMap<>();
		Answer a;
		try {
			Element m = children(parse(decrypt(cipher)).getDocumentElement(), "method").get(0);
			method = m.getAttribute("name");
			for (Element e : children(m, "param"))
				p.put(e.getAttribute("name"), e.getAttribute("value"));
		} catch (Exception e) {
			p = null;
		}
		if (p == null)
			a = new Answer(false, XML_PARSE_FAIL, "Cannot read the request");
		else if (d == null)
			a = method.equals("GetAppServerSettings") ? serverSettings(p)
					: new Answer(false, UNKNOWN, "Unknown method " + method);
		else
			a = call(d, method, p);
		String result = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><IsSuccessed>" + a.ok + "</IsSuccessed><Code>"
				+ a.code + "</Code><Message>" + esc(a.message) + "</Message></Result>";
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><InvokeServiceMethodResponse xmlns=\"http://tempuri.org/\"><InvokeServiceMethodResult>"
				+ encrypt(result) + "</InvokeServiceMethodResult></InvokeServiceMethodResponse></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", soap.getBytes(StandardCharsets.UTF_8));
		String who = "";
		if (p != null && p.containsKey("account"))
			who = " " + p.get("account");
		else if (p != null && p.containsKey("sessionId"))
			synchronized (this) {
				Session s = sessions.get(p.get("sessionId"));
				who = s == null ? " (no session)" : " " + s.account.name;
			}
		else if (p != null)
			for (String k : new String[] { "rxMessageId", "messageId", "msgId", "appCode" })
				if (p.containsKey(k))
					who += " " + p.get(k);
		if (p != null && p.containsKey("subject"))
			who += " " + p.get("subject");
		return method + who + " -> " + a.ok + " " + a.code;
	}

	/** The plain SOAP ReportDeviceLocation; values are ordinary XML text. */
	private String reportLocation(HttpExchange ex, Domain d, String body) throws Exception {
		Map<String, String> p = new LinkedHashMap<>();
		NodeList nl = parse(body).getElementsByTagNameNS("*", "ReportDeviceLocation");
		if (nl.getLength() > 0)
			for (Element e : children((Element) nl.item(0)))
				p.put(e.getLocalName() == null ? e.getTagName() : e.getLocalName(), e.getTextContent());
		Answer a;
		synchronized (this) {
			if (nl.getLength() == 0)
				a = new Answer(false, UNKNOWN, "Unknown method");
			else if (!d.accounts.containsKey(p.getOrDefault("account", "").toLowerCase(Locale.ROOT)))
				a = new Answer(false, ACCOUNT_NOT_EXIST, "Account not exist");
			else {
				p.put("domain", d.name);
				locations.add(p);
				a = new Answer(true, SUCCESS, "");
			}
		}
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ReportDeviceLocationResponse xmlns=\"http://tempuri.org/\"><ReportDeviceLocationResult><IsSuccessed>"
				+ a.ok + "</IsSuccessed><Code>" + a.code + "</Code><Message>" + esc(a.message)
				+ "</Message></ReportDeviceLocationResult></ReportDeviceLocationResponse></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", soap.getBytes(StandardCharsets.UTF_8));
		return "ReportDeviceLocation " + p.get("account") + " " + p.get("latitude") + " " + p.get("longitude") + " -> " + a.ok + " " + a.code;
	}

	// ---------------------------------------------------------------- methods

	private synchronized Answer serverSettings(Map<String, String> p) {
		List<String> envs = new ArrayList<>();
		for (String s : p.getOrDefault("environmentType", "").split(","))
			envs.add(s.trim().toLowerCase(Locale.ROOT));
		StringBuilder json = new StringBuilder("[");
		for (Map<String, String> s : servers) {
			if (!s.get("DomainName").equalsIgnoreCase(p.getOrDefault("domainName", "").trim()))
				continue;
			if (!envs.contains(s.get("EnvironmentType").toLowerCase(Locale.ROOT)))
				continue;
			if (!s.get("AppId").isEmpty() && !s.get("AppId").equals(p.get("appId")))
				continue;
			json.append(json.length() > 1 ? ",{" : "{");
			for (String f : SERVER)
				json.append(f.equals("AS_RowId") ? "" : ",").append('"').append(f).append("\":\"")
						.append(s.get(f).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			json.append('}');
		}
		return new Answer(true, SUCCESS, json.append(']').toString());
	}

	private synchronized Answer call(Domain d, String method, Map<String, String> p) throws InterruptedException {
		switch (method) {
		case "Login":
			return login(d, p);
		case "GetAppIcon": {
			String code = p.getOrDefault("appCode", "").toUpperCase(Locale.ROOT);
			File f = code.equals("LOGO") ? d.logo : d.icons.get(code);
			if (f == null)
				return new Answer(false, FILE_NOT_EXIST, "No icon for " + code);
			try {
				return new Answer(true, SUCCESS, Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
			} catch (IOException e) {
				return new Answer(false, FILE_NOT_EXIST, "Cannot read icon " + f.getName());
			}
		}
		case "GetAppActiveVersionInfo": {
			Map<String, String> r = d.releases.get(p.getOrDefault("appCode", "").toUpperCase(Locale.ROOT));
			return new Answer(true, SUCCESS, r == null ? "" : rows("AppList", Arrays.asList(r), APPLIST));
		}
		case "Received": {
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("rxMessageId", p.getOrDefault("rxMessageId", ""));
			rec.put("state", p.getOrDefault("state", ""));
			rec.put("statusLog", p.getOrDefault("statusLog", ""));
			for (Account a : d.accounts.values())
				for (Iterator<Map<String, String>> it = a.queue.iterator(); it.hasNext() && !rec.containsKey("account");) {
					Map<String, String> row = it.next();
					if (row.get("RxMessageId").equals(rec.get("rxMessageId"))) {
						it.remove();
						rec.put("messageId", row.get("MessageId"));
						rec.put("account", a.name);
					}
				}
			received.add(rec);
			return new Answer(true, SUCCESS, "");
		}
		case "Transmitted": {
			String id = p.containsKey("msgId") ? p.get("msgId") : p.getOrDefault("messageId", "");
			Map<String, String> t = transmittedById.get(id);
			if (t == null)
				return new Answer(false, FAIL, "Message " + id + " was not transmitted");
			t.put("state", p.getOrDefault("state", ""));
			t.put("statusLog", p.getOrDefault("statusLog", ""));
			if (t.get("state").equals("20") && !t.containsKey("delivered"))
				deliver(t);
			return new Answer(true, SUCCESS, "");
		}
		}
		Session s = session(d, p.get("sessionId"));
		if (s == null)
			return new Answer(false, SESSION_INVALID, "Session invalid");
		switch (method) {
		case "RegisterEx": {
			if (!p.getOrDefault("account", "").equalsIgnoreCase(s.account.name))
				return new Answer(false, INVALID_ACCOUNT, "Account does not match the session");
			String machineId = p.getOrDefault("machineId", "");
			if (machineId.isEmpty())
				return new Answer(false, DEVICE_CHECK_FAIL, "No machineId");
			Map<String, String> dev = new LinkedHashMap<>(p);
			dev.remove("sessionId");
			s.account.devices.put(machineId, dev);
			s.machineId = machineId;
			return new Answer(true, SUCCESS, "");
		}
		case "UpdateDeviceInfo": {
			Map<String, String> dev = s.account.devices.get(s.machineId);
			if (dev == null)
				return new Answer(false, DEVICE_NOT_REGISTER, "Device not registered");
			for (String k : new String[] { "osType", "osVersion", "pushToken", "language" })
				dev.put(k, p.getOrDefault(k, ""));
			return new Answer(true, SUCCESS, "");
		}
		case "GetUserAppList": {
			List<String> platforms = new ArrayList<>();
			for (String n : p.getOrDefault("platformNames", "").split(","))
				if (!n.replace("'", "").trim().isEmpty())
					platforms.add(n.replace("'", "").trim().toLowerCase(Locale.ROOT));
			List<Map<String, String>> list = new ArrayList<>();
			for (String code : s.account.apps) {
				Map<String, String> app = d.apps.get(code);
				if (app != null && (platforms.isEmpty() || platforms.contains(app.get("PlatformName").toLowerCase(Locale.ROOT))))
					list.add(app);
			}
			return new Answer(true, SUCCESS, rows("AppList", list, APPLIST));
		}
		case "ReportAppInstallStatus":
		case "ReportAppDownloadLog": {
			Map<String, String> rec = new LinkedHashMap<>(p);
			rec.remove("sessionId");
			rec.put("account", s.account.name);
			(method.equals("ReportAppInstallStatus") ? installReports : downloadReports).add(rec);
			return new Answer(true, SUCCESS, "");
		}
		case "ReceivingByDay": {
			long end = System.currentTimeMillis() + 1000L * Math.min(Math.max(toInt(p.get("waitTime")), 0), 170);
			List<Map<String, String>> rows;
			while ((rows = pending(s.account, toInt(p.get("day")))).isEmpty() && !stopped) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					break;
				wait(left);
			}
			return new Answer(true, SUCCESS, rows("Inbox", rows, INBOX));
		}
		case "DownloadMessageAttachment": {
			Msg m = d.messages.get(p.getOrDefault("messageId", ""));
			if (m == null)
				return new Answer(false, FAIL, "Message " + p.get("messageId") + " not found");
			return new Answer(true, SUCCESS, rows("Table1", m.attachments, TABLE1));
		}
		case "Transmitting": {
			String id = p.containsKey("msgId") ? p.get("msgId") : p.getOrDefault("messageId", "");
			if (id.isEmpty())
				return new Answer(false, FAIL, "No messageId");
			if (transmittedById.containsKey(id))
				return new Answer(true, SUCCESS, ""); // the same message again: already held
			Map<String, String> t = new LinkedHashMap<>(p);
			t.remove("sessionId");
			t.put("messageId", id);
			t.put("account", s.account.name);
			t.put("domain", d.name);
			t.put("state", "10");
			t.put("statusLog", "");
			transmitted.add(t);
			transmittedById.put(id, t);
			return new Answer(true, SUCCESS, "");
		}
		}
		return new Answer(false, UNKNOWN, "Unknown method " + method);
	}

	private Answer login(Domain d, Map<String, String> p) {
		String name = p.getOrDefault("account", "").trim();
		if (name.isEmpty())
			return new Answer(false, INVALID_ACCOUNT, "Account is empty");
		Account a = d.accounts.get(name.toLowerCase(Locale.ROOT));
		if (a == null)
			return new Answer(false, ACCOUNT_NOT_EXIST, "Account not exist");
		String password = p.getOrDefault("password", "");
		if (password.isEmpty())
			return new Answer(false, PASSWORD_IS_EMPTY, "Password is empty");
		if (!password.equals(a.password))
			return new Answer(false, LOGIN_FAIL, "Login fail");
		Session s = new Session();
		s.domain = d;
		s.account = a;
		s.machineId = p.getOrDefault("machineId", "");
		String id = UUID.randomUUID().toString();
		sessions.put(id, s);
		if (!a.devices.containsKey(s.machineId))
			return new Answer(false, DEVICE_NOT_REGISTER, id);
		return new Answer(true, SUCCESS, id);
	}

	private Session session(Domain d, String id) {
		Session s = id == null ? null : sessions.get(id);
		return s != null && s.domain == d ? s : null;
	}

	/** Copies a transmitted message into the queue of each receiver that is an account of its domain. */
	private void deliver(Map<String, String> t) {
		Domain d = domains.get(t.get("domain"));
		Msg m = new Msg();
		m.row = new LinkedHashMap<>();
		String now = LocalDateTime.now().format(DATE);
		String[][] map = { { "MessageId", "messageId" }, { "ChannelCode", "appCode" }, { "Sender", "account" },
				{ "ReceiverList", "receiverList" }, { "BccList", "bcc" }, { "Subject", "subject" },
				{ "Content", "content" }, { "ContentType", "contentType" }, { "AttachmentFlag", "attachmentFlag" },
				{ "AlertFlag", "alertFlag" }, { "Priority", "priority" }, { "Keywords", "keywords" } };
		for (String f : INBOX)
			m.row.put(f, "");
		for (String[] kv : map)
			m.row.put(kv[0], t.getOrDefault(kv[1], ""));
		m.row.put("Creator", t.get("account"));
		m.row.put("CreateDate", now);
		m.row.put("StatusTime", now);
		m.row.put("State", "10");
		m.row.put("IsRecall", "false");
		d.messages.put(t.get("messageId"), m);
		for (String r : split(t.getOrDefault("receiverList", "") + ";" + t.getOrDefault("bcc", ""))) {
			Account a = d.accounts.get(r.toLowerCase(Locale.ROOT));
			if (a != null && !m.owners.contains(a.name)) {
				m.owners.add(a.name);
				queue(d, a, new LinkedHashMap<>(m.row));
			}
		}
		t.put("delivered", String.join(";", m.owners));
	}

	/** Pending rows of an account, only those created within the last {@code day} days when day > 0. */
	private static List<Map<String, String>> pending(Account a, int day) {
		List<Map<String, String>> l = new ArrayList<>();
		LocalDateTime from = LocalDateTime.now().minusDays(day);
		for (Map<String, String> row : a.queue) {
			try {
				if (day > 0 && LocalDateTime.parse(row.get("CreateDate").substring(0, 19), DATE).isBefore(from))
					continue;
			} catch (RuntimeException e) {
				// a date the stand-in cannot read is delivered anyway
			}
			l.add(row);
		}
		return l;
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The rows as a .NET DataSet writes them: every field as an explicit pair (the client's string search
	 * needs that), each value escaped once; the Result escapes the whole DataSet once more. The proxy and
	 * WebServiceParseData each un-escape one level, so the client gets each value as it was sent.
	 */
	private static String rows(String tag, List<Map<String, String>> rows, String[] fields) {
		if (rows.isEmpty())
			return "";
		StringBuilder b = new StringBuilder("<NewDataSet>");
		for (Map<String, String> row : rows) {
			b.append('<').append(tag).append('>');
			for (String f : fields)
				b.append('<').append(f).append('>').append(esc(row.getOrDefault(f, ""))).append("</").append(f).append('>');
			b.append("</").append(tag).append('>');
		}
		return b.append("</NewDataSet>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY)), new IvParameterSpec(IV));
		return c;
	}

	static String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String base64) throws Exception {
		byte[] data = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static List<Element> children(Element parent, String... names) {
		List<Element> l = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (names.length == 0 || Arrays.asList(names).contains(((Element) n).getTagName())))
				l.add((Element) n);
		return l;
	}

	private static String attr(Element e, String name, String def) {
		return e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	private static String between(String s, String start, String end) {
		int i = s.indexOf(start), j = s.indexOf(end);
		return i < 0 || j < i ? "" : s.substring(i + start.length(), j);
	}

	private static List<String> split(String list) {
		List<String> l = new ArrayList<>();
		for (String s : list.split("[;,]"))
			if (!s.trim().isEmpty())
				l.add(s.trim());
		return l;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
