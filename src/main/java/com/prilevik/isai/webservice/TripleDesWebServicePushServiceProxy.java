/*
 * Wraps a set of remote push-service operations as Java methods, each of which packs its arguments
 * into a name-to-value map and hands it to one of three SOAP senders. InvokeServiceSoap and
 * ServiceGateSoap turn the map into a small XML request with CreateInvokeServiceXml, encrypt it
 * with TripleDesHelper, post it inside an InvokeServiceMethod envelope, then decrypt the reply.
 * PushServiceSoap instead posts the map as plain escaped elements. Each sender pulls IsSuccessed,
 * Code and Message out of the reply text with getValue and returns them in a Result, mapping
 * caught exceptions to code 9999. A static session id, guarded by a shared lock, is read by many
 * wrappers and cleared whenever a reply carries code 42.
 */
package com.prilevik.isai.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.google.code.microlog4android.Level;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Logger;
import com.prilevik.framework.Result;
import com.prilevik.framework.TripleDesHelper;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.MainApplication;
import com.prilevik.isai.R;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances hold per-call state: the two derived URLs and the most recent HttpPost. The session id
 * is static and shared by every instance.
 */
public class TripleDesWebServicePushServiceProxy {
    private final String LOGTAG = "iSDMWebService";
    private final String NAMESPACE = "http://tempuri.org/";
    private final String INVOKESERVICEMETHOD_SOAP_ACTION = NAMESPACE + "InvokeServiceMethod";
    private final String METHOD_INVOKESERVICEMETHOD = "InvokeServiceMethod";
    private final String m_ResultTag = "<Result xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
    private String serviceGate = "http://gateway.example:8088/gate/ServiceGate.asmx";
    private String pushservice = "";
    private String url;
    /**
     * Static monitor shared by all instances: it serializes access to sessionId and to the
     * preference reads and writes, so these happen one at a time across threads.
     */
    private static Object lockObj = new Object();
    /**
     * Each sender replaces this before executing, so Abort reaches only the request assigned last;
     * with overlapping calls on one instance, the earlier request can no longer be aborted.
     */
    private HttpPost httppost;
    /**
     * Starts empty and is shared by all instances; any sender that sees code 42 in a reply resets
     * it to empty.
     */
    private static String sessionId = "";
    /**
     * Written by the catch blocks. In the IOException branches it is updated only when an
     * application context exists; otherwise it keeps the text from an earlier call, or stays
     * empty.
     */
    public String ErrorMessage = "";

    /**
     * Milliseconds: 180000 is 180 seconds, applied both as the connect timeout and as the socket
     * read timeout of every request.
     */
    private int TimeOut = 180000;
    private String ip = "";
    private String port = "";
    private String domainName = "";

    /**
     * Leaves ip, port and domainName empty, so webServiceConnection builds URLs with an empty
     * host, port and path segment; ServiceGateSoap is unaffected because it posts to the fixed
     * serviceGate address.
     */
    public TripleDesWebServicePushServiceProxy(){

    }

    /**
     * The values are stored as given and are only combined into URLs by webServiceConnection at
     * the start of each call.
     */
    public TripleDesWebServicePushServiceProxy(String ip, String port, String domainName){
        this.ip = ip;
        this.port = port;
        this.domainName = domainName;
    }

    /**
     * Synchronizing on lockObj makes the new value visible to threads that read it through
     * getSessionId.
     */
    public static void setSessionId(String value) {
        synchronized (lockObj) {
            sessionId = value;
        }
    }

    public static String getSessionId() {
        synchronized (lockObj) {
            return sessionId;
        }
    }

    /**
     * Builds a fresh map per call, as every wrapper does; keys become parameter names, and values
     * are turned into text with + "", so downloadFlag goes out as true or false.
     */
    public Result DownloadMessageAttachment(String messageId, boolean downloadFlag) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("messageId", messageId);
        paramList.put("downloadFlag", downloadFlag);
        return InvokeService("DownloadMessageAttachment", paramList);
    }

    /**
     * Sends no session id, so it does not depend on a prior Login having set one.
     */
    public Result GetAppActiveVersionInfo(String deviceType, String appCode) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("deviceType", deviceType);
        paramList.put("appCode", appCode);
        return InvokeService("GetAppActiveVersionInfo", paramList);
    }

    public Result GetAppCheckList(String deviceType) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("deviceType", deviceType);
        return InvokeService("GetAppCheckList", paramList);
    }

    public Result GetAppIcon(String deviceType, String appCode) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("deviceType", deviceType);
        paramList.put("appCode", appCode);
        return InvokeService("GetAppIcon", paramList);
    }

    /**
     * The empty map yields a method element with no param children.
     */
    public Result GetContactList() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        return InvokeService("GetContactList", paramList);
    }

    public Result GetOrgInfo() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        return InvokeService("GetOrgInfo", paramList);
    }

    public Result GetUserAppList(String platformNames) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("platformNames", platformNames);
        return InvokeService("GetUserAppList", paramList);
    }

    public Result GetUserMenu(String platformName) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("platformName", platformName);
        return InvokeService("GetUserMenu", paramList);
    }

    /**
     * Besides the arguments, the map adds imei and imsi as empty strings.
     */
    public Result Login(String account, String password, String deviceType, String machineId, String appId, String appSource,
                        String mac) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("account", account);
        paramList.put("password", password);
        paramList.put("deviceType", deviceType);
        paramList.put("machineId", machineId);
        paramList.put("appId", appId);
        paramList.put("appSource", "GOOGLEPLAY");
        paramList.put("mac", mac);
        paramList.put("imei", "");
        paramList.put("imsi", "");
        return InvokeService("Login", paramList);
    }

    public Result Logout() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        return InvokeService("Logout", paramList);
    }

    public Result ReceiveTrigger() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        return InvokeService("ReceiveTrigger", paramList);
    }

    public Result Received(String rxMessageId, String state, String statusLog) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("rxMessageId", rxMessageId);
        paramList.put("state", state);
        paramList.put("statusLog", statusLog);
        return InvokeService("Received", paramList);
    }

    /**
     * The int is sent as decimal text, so a waitTime of 30 becomes "30".
     */
    public Result Receiving(int waitTime) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("waitTime", waitTime);
        return InvokeService("Receiving", paramList);
    }

    public Result ReceivingByDay(int waitTime, int day) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("waitTime", waitTime);
        paramList.put("day", day);
        return InvokeService("ReceivingByDay", paramList);
    }

    /**
     * Combines the shared session id with ten device and push-token values, all passed through as
     * strings.
     */
    public Result RegisterEx(String account, String deviceType, String machineId, String osType, String osVersion,
                             String brand, String model, String pushToken, String pushSwitch, String description) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("account", account);
        paramList.put("deviceType", deviceType);
        paramList.put("machineId", machineId);
        paramList.put("osType", osType);
        paramList.put("osVersion", osVersion);
        paramList.put("brand", brand);
        paramList.put("model", model);
        paramList.put("pushToken", pushToken);
        paramList.put("pushSwitch", pushSwitch);
        paramList.put("description", description);
        return InvokeService("RegisterEx", paramList);
    }

    public Result Register(String account, String deviceType, String machineId) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("account", account);
        paramList.put("deviceType", deviceType);
        paramList.put("machineId", machineId);
        return InvokeService("Register", paramList);
    }

    public Result RegisterIPhone(String deviceType, String machineId, String account, String pushToken) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("account", account);
        paramList.put("deviceType", deviceType);
        paramList.put("machineId", machineId);
        paramList.put("pushToken", pushToken);
        return InvokeService("RegisterIPhone", paramList);
    }

    public Result ReportAppDownloadLog(String appCode, String version, String platform) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("appCode", appCode);
        paramList.put("version", version);
        paramList.put("platform", platform);
        return InvokeService("ReportAppDownloadLog", paramList);
    }

    public Result ReportAppInstallStatus(String appCode, String version, String isInstalled) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("appCode", appCode);
        paramList.put("version", version);
        paramList.put("isInstalled", isInstalled);
        return InvokeService("ReportAppInstallStatus", paramList);
    }

    /**
     * Routed through PushServiceSoap, so these values go unencrypted to PushService.asmx as
     * separate escaped elements, and no session id is included.
     */
    public Result ReportDeviceLocation(String deviceType, String machineId, String account, String longitude,
                                       String latitude, String altitude, String place, String logTime, String actionType, String actionInfo) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("deviceType", deviceType);
        paramList.put("machineId", machineId);
        paramList.put("account", account);
        paramList.put("longitude", longitude);
        paramList.put("latitude", latitude);
        paramList.put("altitude", altitude);
        paramList.put("place", place);
        paramList.put("logTime", logTime);
        paramList.put("actionType", actionType);
        paramList.put("actionInfo", actionInfo);
        return PushServiceSoap("ReportDeviceLocation", paramList);
    }

    public Result Transmitted(String messageId, String state, String statusLog) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("messageId", messageId);
        paramList.put("state", state);
        paramList.put("statusLog", statusLog);
        return InvokeService("Transmitted", paramList);
    }

    /**
     * channelCode is sent under the key appCode.
     */
    public Result Transmitting(String messageId, String channelCode, String sender, String receiverType, String receiverList,
                               String bcc, String subject, String content, String contentType, String validTime, String attachmentFlag,
                               String alertFlag, String sourceDomain, String priority, String keywords) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("messageId", messageId);
        paramList.put("appCode", channelCode);
        paramList.put("sender", sender);
        paramList.put("receiverType", receiverType);
        paramList.put("receiverList", receiverList);
        paramList.put("bcc", bcc);
        paramList.put("subject", subject);
        paramList.put("content", content);
        paramList.put("contentType", contentType);
        paramList.put("validTime", "");
        paramList.put("attachmentFlag", attachmentFlag);
        paramList.put("alertFlag", alertFlag);
        paramList.put("sourceDomain", sourceDomain);
        paramList.put("priority", priority);
        paramList.put("keywords", keywords);
        return InvokeService("Transmitting", paramList);
    }

    /**
     * Calls the Transmitted method, like Transmitted, but puts the id under the key msgId instead
     * of messageId.
     */
    public Result VoteTransmitted(String messageId, String state, String statusLog) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("msgId", messageId);
        paramList.put("state", state);
        paramList.put("statusLog", statusLog);
        return InvokeService("Transmitted", paramList);
    }

    /**
     * Uses the sessionId argument instead of the shared one, sends the id under msgId and adds a
     * fixed permission value before calling the Transmitting method.
     */
    public Result VoteTransmitting(String sessionId, String messageId, String channelCode, String sender, String receiverType,
                                   String receiverList, String bcc, String subject, String content, String contentType,
                                   String validTime, String attachmentFlag, String alertFlag, String sourceDomain, String priority,
                                   String keywords) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", sessionId);
        paramList.put("msgId", messageId);
        paramList.put("appCode", channelCode);
        paramList.put("sender", sender);
        paramList.put("receiverType", receiverType);
        paramList.put("receiverList", receiverList);
        paramList.put("bcc", bcc);
        paramList.put("subject", subject);
        paramList.put("content", content);
        paramList.put("contentType", contentType);
        paramList.put("validTime", "");
        paramList.put("attachmentFlag", attachmentFlag);
        paramList.put("alertFlag", alertFlag);
        paramList.put("sourceDomain", sourceDomain);
        paramList.put("priority", priority);
        paramList.put("keywords", keywords);
        paramList.put("permission", "65535");
        return InvokeService("Transmitting", paramList);
    }

    /**
     * Builds the language from the default locale as language-country: "en" and "US" give "en-US",
     * and a locale with no country gives "en-".
     */
    public Result UpdateDeviceInfo(String osType, String osVersion, String pushToken) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("sessionId", getSessionId());
        paramList.put("osType", osType);
        paramList.put("osVersion", osVersion);
        paramList.put("pushToken", pushToken);
        paramList.put("language", Locale.getDefault().getLanguage()+'-'+Locale.getDefault().getCountry());
        return InvokeService("UpdateDeviceInfo", paramList);
    }

    public Result ValidateUserByAD(String adServerUri, String account, String password) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("adServerUri", adServerUri);
        paramList.put("account", account);
        paramList.put("password", password);
        return InvokeService("ValidateUserByAD", paramList);
    }

    /**
     * Goes through ServiceGateSoap to the fixed gateway, not to the host given in the constructor;
     * domainName here is the argument, not the field.
     */
    public Result GetAppServerSettings(String appId, String domainName, String environmentType,
                                       String longitude, String latitude) {
        Map<String, Object> paramList = new HashMap<String, Object>();
        paramList.put("appId", appId);
        paramList.put("domainName", domainName);
        paramList.put("environmentType", environmentType);
        paramList.put("longitude", longitude);
        paramList.put("latitude", latitude);
        return ServiceGateSoap("GetAppServerSettings", paramList);
    }

    /**
     * Recomputes both URLs on every call from the current SSL setting, so a change in AppSettings
     * takes effect on the next request.
     */
    private void webServiceConnection() {
        String sslstate = AppSettings.getSSLState();
        String sslhttp = "http";
        if (sslstate.equals("Y")) {
            sslhttp = "https";
        }
        url = String.format("%s://%s:%s/%s/pss/cryptopushservice.asmx", sslhttp, ip, port, domainName);
        pushservice = String.format("%s://%s:%s/%s/pss/PushService.asmx", sslhttp, ip, port, domainName);
    }

    /**
     * Sends the map as an ordinary SOAP call, one child element per parameter, named by
     * methodName. Unlike the encrypted senders, it does not check the network first, so a missing
     * connection ends in the IOException branch.
     */
    private Result PushServiceSoap(String methodName, Map<String, Object> paramList) {
        String realurl = "";
        webServiceConnection();
        Result result = new Result();
        result.setIsSuccessed(false);
        String xml = CreateInvokeServiceXml(methodName, paramList);
        String encryptxml = TripleDesHelper.encrypt(xml);
        String sslstate = AppSettings.getSSLState();
        if (sslstate.equals("Y")) {
        }
        // A new DefaultHttpClient is built per call with the shared timeout, so no connection
        // state carries over between calls.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
        HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            String soap = "";
            soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "  <soap:Body>";
            soap += "  <" + methodName + " xmlns=\"http://tempuri.org/\">";
            Set<String> keyList = paramList.keySet();
            // Elements follow HashMap iteration order, not insertion order. The ampersand is
            // replaced first so the entities added afterwards are not escaped again: "a<b&c"
            // becomes "a&lt;b&amp;c".
            for (String name : keyList) {
                // plain SOAP body: escape the values so they stay text
                soap += "<" + name + ">" + (paramList.get(name) + "")
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
            }
            soap += "</" + methodName + ">";
            soap += "  </soap:Body></soap:Envelope>";
            StringEntity stringEntity = new StringEntity(soap, HTTP.UTF_8);
            // The op query names the real method, for example
            // PushService.asmx?op=ReportDeviceLocation.
            realurl = String.format(pushservice + "?op=" + methodName);
            httppost = new HttpPost(realurl);
            httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
            httppost.setEntity(stringEntity);
            HttpResponse response = httpclient.execute(httppost);
            String strXml = EntityUtils.toString(response.getEntity());
            // Unescapes the reply so the inner Result tags can be found; &amp; is handled last so
            // "&amp;lt;" ends as the text "&lt;" rather than "<".
            strXml = strXml.replace("&lt;", "<");
            strXml = strXml.replace("&gt;", ">");
            strXml = strXml.replace("&amp;", "&");
            // getValue returns "" when both tags are absent, so a reply without IsSuccessed stays
            // unsuccessful and one without Code gets ToInteger(-1, "") = -1.
            String flag = this.getValue(strXml, "<IsSuccessed>", "</IsSuccessed>");
            String code = this.getValue(strXml, "<Code>", "</Code>");
            String message = this.getValue(strXml, "<Message>", "</Message>");
            if (flag.equals("true")) {
                result.setIsSuccessed(true);
            }
            // Clearing happens for all instances at once; the result still reports code 42 and the
            // server's message.
            if (code.equals("42")) {
                setSessionId("");
            }
            result.setCode(ToInteger(-1, code));
            result.setMessage(message);
        } catch (UnsupportedEncodingException e) {
            ErrorMessage = e.getMessage();
            result.setCode(ToInteger(9996, "9999"));
            result.setMessage(ErrorMessage + "");
        } catch (ParseException e) {
            ErrorMessage = e.getMessage();
            result.setCode(ToInteger(9997, "9999"));
            result.setMessage(ErrorMessage + "");
        } catch (IOException e) {
            // IOException covers timeouts and connection failures; the message comes from a string
            // resource, and when the context is null ErrorMessage keeps its earlier value.
            Context context = MainApplication.getContext();
            if (context != null) {
                ErrorMessage = context.getString(R.string.error_00);
            }
            result.setCode(ToInteger(9998, "9999"));
            result.setMessage(ErrorMessage + "");
        }
        return result;
    }

    /**
     * Produces the plaintext request that the encrypted senders encrypt: a webService root with a
     * targetUri attribute, one method element named by methodName, and one param element with name
     * and value attributes per map entry.
     */
    private String CreateInvokeServiceXml(String methodName, Map<String, Object> paramList){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "webService");
            // targetUri takes pushservice as last set by webServiceConnection; ServiceGateSoap
            // does not call that method, so there it is whatever an earlier call on this instance
            // left, or empty.
            serializer.attribute("", "targetUri", pushservice);

            serializer.startTag("", "method");
            serializer.attribute("", "name", methodName);

            Set<String> keyList = paramList.keySet();
            for (String name : keyList) {
                serializer.startTag("", "param");
                serializer.attribute("", "name", name);
                // Values travel as attributes, which the serializer escapes; a null value becomes
                // the text "null" through the + "".
                serializer.attribute("", "value", paramList.get(name) + "");
                serializer.endTag("", "param");
            }
            serializer.endTag("", "method");

            serializer.endTag("", "webService");
            serializer.endDocument();
            xml = writer.toString();
        }catch (Exception e) {
            Logger.write(Level.ERROR, "CreateInvokeServiceXml", e.getMessage());
        }
        return xml;
    }

    /**
     * Single forwarding point: every wrapper except ReportDeviceLocation and GetAppServerSettings
     * reaches InvokeServiceSoap through here.
     */
    private Result InvokeService(String methodName, Map<String, Object> paramList)
    {
        return InvokeServiceSoap(methodName, paramList);
    }

    /**
     * Encrypts the request XML, posts it to cryptopushservice.asmx inside a cipherBase64 element,
     * then decrypts the InvokeServiceMethodResult text and reads the Result fields from it.
     * Callers can use it directly with their own method name and map.
     */
    public Result InvokeServiceSoap(String methodName, Map<String, Object> paramList) {
        webServiceConnection();
        Result result = new Result();
        result.setIsSuccessed(false);
        // Returns before any request is built: the message is "No Network", the code keeps the
        // Result default, and ErrorMessage is left unchanged.
        if (Network.isNetworkAvailable() == false) {
            result.setMessage("No Network");
            return result;
        }
        String xml = CreateInvokeServiceXml(methodName, paramList);
        String encryptxml = TripleDesHelper.encrypt(xml);
        // url must already be set, which is why webServiceConnection runs first; the op is always
        // InvokeServiceMethod, and the real method name travels inside the encrypted XML.
        httppost = new HttpPost(String.format(url + "?op=" + METHOD_INVOKESERVICEMETHOD));
        httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            try {
                String soap = "";
                soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "  <soap:Body>";
                soap += "  <" + METHOD_INVOKESERVICEMETHOD + " xmlns=\"http://tempuri.org/\">";
                // The encrypted text is inserted as-is, without the escaping PushServiceSoap
                // applies.
                soap += "<" + "cipherBase64" + ">" + encryptxml + "</"
                        + "cipherBase64" + ">";
                soap += "</" + METHOD_INVOKESERVICEMETHOD + ">";
                soap += "  </soap:Body></soap:Envelope>";
                StringEntity stringEntity = new StringEntity(soap, HTTP.UTF_8);
                httppost.setEntity(stringEntity);
                HttpResponse response = httpclient.execute(httppost);
                String strXml = EntityUtils.toString(response.getEntity());
                // Decrypts only the text between the InvokeServiceMethodResult tags; the decrypted
                // text still carries entities, so the replacements that follow are needed before
                // the tags can be matched.
                strXml = TripleDesHelper.decrypt(getValue(strXml,
                        "<InvokeServiceMethodResult>",
                        "</InvokeServiceMethodResult>"));
                strXml = strXml.replace("&lt;", "<");
                strXml = strXml.replace("&gt;", ">");
                strXml = strXml.replace("&amp;", "&");
                // Success requires the exact text "true"; "True" or a missing tag both leave the
                // result unsuccessful.
                String flag = this.getValue(strXml, "<IsSuccessed>",
                        "</IsSuccessed>");
                String code = this.getValue(strXml, "<Code>", "</Code>");
                String message = this.getValue(strXml, "<Message>",
                        "</Message>");
                if (flag.equals("true")) {
                    result.setIsSuccessed(true);
                }
                if (code.equals("42")) {
                    setSessionId("");
                }
                result.setCode(ToInteger(-1, code));
                result.setMessage(message);
            } catch (UnsupportedEncodingException e) {
                ErrorMessage = e.getMessage();
                result.setCode(ToInteger(9996, "9999"));
                result.setMessage(ErrorMessage + "");
            } catch (ParseException e) {
                ErrorMessage = e.getMessage();
                result.setCode(ToInteger(9997, "9999"));
                result.setMessage(ErrorMessage + "");
            } catch (IOException e) {
                Context context = MainApplication.getContext();
                if (context != null) {
                    ErrorMessage = context.getString(R.string.error_00);
                }
                result.setCode(ToInteger(9998, "9999"));
                result.setMessage(ErrorMessage + "");
            }
        } catch (Exception e) {
            ErrorMessage = e.getMessage();
            result.setCode(ToInteger(9997, "9999"));
            result.setMessage(ErrorMessage + "");
        }
        return result;
    }

    /**
     * Same encrypt, post and decrypt sequence as InvokeServiceSoap, but aimed at the fixed
     * serviceGate address; it does not call webServiceConnection, so url and pushservice keep
     * their earlier values.
     */
    public Result ServiceGateSoap(String methodName, Map<String, Object> paramList) {
        Result result = new Result();
        result.setIsSuccessed(false);
        if (Network.isNetworkAvailable() == false) {
            result.setMessage("No Network");
            return result;
        }
        String xml = CreateInvokeServiceXml(methodName, paramList);
        String encryptxml = TripleDesHelper.encrypt(xml);
        httppost = new HttpPost(String.format(serviceGate + "?op=" + METHOD_INVOKESERVICEMETHOD));
        httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            try {
                String soap = "";
                soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "  <soap:Body>";
                soap += "  <" + METHOD_INVOKESERVICEMETHOD + " xmlns=\"http://tempuri.org/\">";
                // The gateway expects the cipher under requestString, plus an enableEncryption
                // flag that is always sent as true.
                soap += "<" + "requestString" + ">" + encryptxml + "</"
                        + "requestString" + ">";
                soap += "<" + "enableEncryption" + ">true</"
                        + "enableEncryption" + ">";
                soap += "</" + METHOD_INVOKESERVICEMETHOD + ">";
                soap += "  </soap:Body></soap:Envelope>";
                StringEntity stringEntity = new StringEntity(soap, HTTP.UTF_8);
                httppost.setEntity(stringEntity);
                HttpResponse response = httpclient.execute(httppost);
                String strXml = EntityUtils.toString(response.getEntity());
                strXml = TripleDesHelper.decrypt(getValue(strXml,
                        "<InvokeServiceMethodResult>",
                        "</InvokeServiceMethodResult>"));
                strXml = strXml.replace("&lt;", "<");
                strXml = strXml.replace("&gt;", ">");
                strXml = strXml.replace("&amp;", "&");
                String flag = this.getValue(strXml, "<IsSuccessed>",
                        "</IsSuccessed>");
                String code = this.getValue(strXml, "<Code>", "</Code>");
                String message = this.getValue(strXml, "<Message>",
                        "</Message>");
                if (flag.equals("true")) {
                    result.setIsSuccessed(true);
                }
                if (code.equals("42")) {
                    setSessionId("");
                }
                result.setCode(ToInteger(-1, code));
                result.setMessage(message);
            } catch (UnsupportedEncodingException e) {
                ErrorMessage = e.getMessage();
                result.setCode(ToInteger(9996, "9999"));
                result.setMessage(ErrorMessage + "");
            } catch (ParseException e) {
                ErrorMessage = e.getMessage();
                result.setCode(ToInteger(9997, "9999"));
                result.setMessage(ErrorMessage + "");
            } catch (IOException e) {
                Context context = MainApplication.getContext();
                if (context != null) {
                    ErrorMessage = context.getString(R.string.error_00);
                }
                result.setCode(ToInteger(9998, "9999"));
                result.setMessage(ErrorMessage + "");
            }
        } catch (Exception e) {
            ErrorMessage = e.getMessage();
            result.setCode(ToInteger(9997, "9999"));
            result.setMessage(ErrorMessage + "");
        }
        return result;
    }

    /**
     * Cuts out the text between the first startTag and the first endTag. It returns "" only when
     * both are absent; if just one is found, the substring bounds are invalid and substring
     * throws.
     */
    private String getValue(String xmlstring, String startTag, String endTag) {
        String _value = "";
        int _startTag = xmlstring.indexOf(startTag);
        int _endTag = xmlstring.indexOf(endTag);
        if (_startTag == -1 && _endTag == -1) {
            return "";
        }
        // For "<Code>0</Code>", _startTag is 0, the tag length is 6 and _endTag is 7, so
        // substring(6, 7) gives "0".
        _value = xmlstring.substring(_startTag + startTag.length(), _endTag);
        return _value;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; holding lockObj keeps
     * it from interleaving with getResValue or with session id access.
     */
    private static boolean setResValue(Context context, String key,
                                       String value) {
        synchronized (lockObj) {
            SharedPreferences _setting = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return _setting.edit().putString(key, value).commit();
        }
    }

    /**
     * Falls back to the string resource resId when the key has never been stored.
     */
    private static String getResValue(Context context, String key, int resId) {
        synchronized (lockObj) {
            SharedPreferences res = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return res.getString(key, context.getString(resId));
        }
    }

    /**
     * Aborts the most recent request on this instance, which makes a blocked execute in the
     * sending thread fail; exceptions from abort are logged and not rethrown.
     */
    public void Abort() {
        try {
            if (httppost != null) {
                httppost.abort();
            }
        } catch (Exception ex) {
            Logger.write(Level.ERROR, "TripleDesWebServicePushServiceProxy_Abort", ex.getMessage());
        }
    }

    /**
     * Returns def for a null source or for text that does not parse: ToInteger(-1, "") gives -1,
     * and ToInteger(-1, "12") gives 12.
     */
    public int ToInteger(int def, Object source) {
        if (source != null) {
            int i = def;
            try {
                i = Integer.parseInt(source + "");
            } catch (Exception ex) {
            }
            return i;
        }
        return def;
    }
}
