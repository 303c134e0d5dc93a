/*
 * Holds the settings an RPC client reads: node addresses, JSON-RPC and WebSocket ports, namespace,
 * resend and two-stage polling counts, certificate and key paths, TLS options, HTTP and WebSocket
 * timeouts and a heartbeat interval. Values come either from a properties file through the
 * one-argument constructor or from fixed defaults in the no-argument constructor. All fields but
 * useCFCA can be changed afterwards through a setter. The file constructor leaves absent text
 * settings null and absent boolean settings false, and fills only the six timeouts and the
 * heartbeat with defaults; any other missing number makes it fail. Node and port values are kept
 * as raw text and are not parsed here.
 */
package cn.dralatia.sdk.rpc;

import cn.dralatia.sdk.exception.PathException;
import cn.dralatia.sdk.rpc.utils.Utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ApiProperities {

    /**
     * Raw text of the node list; the no-argument constructor stores a JSON object whose "nodes"
     * array has four entries, while the file constructor stores the "node" value exactly as
     * written.
     */
    private String node;

    private String namespace;

    /**
     * Read from the key "resendTime", without a trailing s, and required by the file constructor.
     */
    private int resendTimes;

    /**
     * The first and second polling interval and count keys are all required by the file
     * constructor; the no-argument defaults are 1000 for each interval and 10 for each count.
     */
    private int firstPollingInterval;

    private int firstPollingTimes;

    private int secondPollingInterval;

    private int secondPollingTimes;

    /**
     * Read from the key "SendTcert" with a capital S, since property keys are case-sensitive.
     */
    private boolean sendTcert;

    /**
     * With the file constructor, absent path keys leave these four paths null, while the
     * no-argument constructor sets them to empty strings, so callers may see either value.
     */
    private String ecertPath;

    private String ecertPriPath;

    private String uniquePrivPath;

    private String uniquePubPath;

    private int reConnectTime;

    /**
     * Both port settings are kept as text; the defaults are bracketed lists of four numbers and
     * are not parsed in this class.
     */
    private String jsonRpcPort;

    private String webSocketPort;

    /**
     * Read from the key "https" and false unless that value is true.
     */
    private boolean isHttps;

    private String tlsca;

    private String tlspeerCert;

    private String tlspeerPriv;

    /**
     * Read from the key "CFCA" and exposed only through useCFCA(), as there is no setter for it.
     */
    private boolean useCFCA;

    /**
     * Each HTTP and WebSocket timeout defaults to 20 in both constructors when no value is given.
     */
    private int readTimeoutInHttpRm;

    private int writeTimeoutInHttpRm;

    private int connectTimeoutInHttpRm;

    private int readTimeoutInWebsocket;

    private int writeTimeoutInWebsocket;

    private int connectTimeoutInWebsocket;

    /**
     * Defaults to 10 in both constructors, unlike the timeouts.
     */
    private int heartbeatInterval;

    /**
     * One logger shared by all instances, used only to report a failed read before the exception
     * is rethrown.
     */
    private static Logger logger = Logger.getLogger(ApiProperities.class);

    /**
     * Reads settings from a properties file. An absolute path is opened from the file system; any
     * other path is looked up as a class-path resource. Any failure, including a missing file or a
     * bad number, is logged and thrown to the caller.
     */
    public ApiProperities(String properitiesPath) throws Exception {
        try {
            InputStream in = null;
            if(Utils.isAbsolutePath(properitiesPath)) {
                in = new FileInputStream(properitiesPath);
            } else {
                in = getClass().getClassLoader().getResourceAsStream(properitiesPath);
            }
            if (in == null) {
                // FileInputStream throws instead of returning null, so this only fires for a
                // class-path resource that is not found. The catch below rethrows it as well.
                throw new PathException(1, null);
            }

            Properties properties = new Properties();
            // The inner finally closes the stream even when load throws, before the outer catch
            // logs and rethrows.
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            // getProperty returns null for an absent key, so each local here stays null until a
            // default or parse step below deals with it.
            String node = properties.getProperty("node");
            // These two port values go straight into the fields, because no local of the same name
            // shadows them.
            jsonRpcPort = properties.getProperty("jsonRpcPort");
            webSocketPort = properties.getProperty("webSocketPort");
            String namespace = properties.getProperty("namespace");
            String sendTcert = properties.getProperty("SendTcert");
            String CFCA = properties.getProperty("CFCA");
            String firstPollingInterval = properties.getProperty("firstPollingInterval");
            String firstPollingTimes = properties.getProperty("firstPollingTimes");
            String secondPollingInterval = properties.getProperty("secondPollingInterval");
            String secondPollingTimes = properties.getProperty("secondPollingTimes");
            String resendTimes = properties.getProperty("resendTime");
            String ecertPath = properties.getProperty("ecertPath");
            String ecertPriPath = properties.getProperty("ecertPriPath");
            String uniquePrivPath = properties.getProperty("uniquePrivPath");
            String uniquePubPath = properties.getProperty("uniquePubPath");
            String reConnectTime = properties.getProperty("reConnectTime");

            String readTimeoutInHttpRm = properties.getProperty("readTimeoutInHttpRm");
            // Only an absent key gets the default. A key written with an empty value yields "",
            // which Integer.parseInt rejects. Example: no readTimeoutInHttpRm line gives 20, while
            // "readTimeoutInHttpRm=" makes the constructor throw.
            if(readTimeoutInHttpRm == null) {
                readTimeoutInHttpRm = "20";
            }
            String writeTimeoutInHttpRm = properties.getProperty("writeTimeoutInHttpRm");
            if(writeTimeoutInHttpRm == null) {
                writeTimeoutInHttpRm = "20";
            }
            String connectTimeoutInHttpRm = properties.getProperty("connectTimeoutInHttpRm");
            if(connectTimeoutInHttpRm == null) {
                connectTimeoutInHttpRm = "20";
            }
            String readTimeoutInWebsocket = properties.getProperty("readTimeoutInWebsocket");
            if(readTimeoutInWebsocket == null) {
                readTimeoutInWebsocket = "20";
            }
            String writeTimeoutInWebsocket = properties.getProperty("writeTimeoutInWebsocket");
            if(writeTimeoutInWebsocket == null) {
                writeTimeoutInWebsocket = "20";
            }
            String connectTimeoutInWebsocket = properties.getProperty("connectTimeoutInWebsocket");
            if(connectTimeoutInWebsocket == null) {
                connectTimeoutInWebsocket = "20";
            }
            // The heartbeat default is 10, not 20 as for the timeouts, which matches the
            // no-argument constructor.
            String heartbeatInterval = properties.getProperty("heartbeatInterval");
            if(heartbeatInterval == null) {
                heartbeatInterval = "10";
            }


            // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
            // or misspelled SendTcert or CFCA value gives false rather than failing.
            this.sendTcert = Boolean.parseBoolean(sendTcert);
            useCFCA = Boolean.parseBoolean(CFCA);
            // Integer.parseInt throws on null or non-numeric text. A missing polling, resendTime
            // or reConnectTime key therefore fails the constructor here.
            this.firstPollingInterval = Integer.parseInt(firstPollingInterval);
            this.firstPollingTimes = Integer.parseInt(firstPollingTimes);
            this.secondPollingInterval = Integer.parseInt(secondPollingInterval);
            this.secondPollingTimes = Integer.parseInt(secondPollingTimes);
            this.resendTimes = Integer.parseInt(resendTimes);
            this.reConnectTime = Integer.parseInt(reConnectTime);
            // These locals share the field names, so the this. prefix is needed; without it each
            // line would assign a local to itself and leave the field null.
            this.node = node;
            this.namespace = namespace;
            this.ecertPath = ecertPath;
            this.ecertPriPath = ecertPriPath;
            this.uniquePrivPath = uniquePrivPath;
            this.uniquePubPath = uniquePubPath;
            // The https and tls keys are read inline rather than through locals; absent tls keys
            // leave those fields null.
            this.isHttps = Boolean.parseBoolean(properties.getProperty("https"));
            this.tlsca = properties.getProperty("tlsca");
            this.tlspeerCert = properties.getProperty("tlspeerCert");
            this.tlspeerPriv = properties.getProperty("tlspeerPriv");
            // A timeout key that is present but holds non-numeric text is not replaced by the
            // default. Parsing fails and the constructor throws.
            this.readTimeoutInHttpRm = Integer.parseInt(readTimeoutInHttpRm);
            this.writeTimeoutInHttpRm = Integer.parseInt(writeTimeoutInHttpRm);
            this.connectTimeoutInHttpRm = Integer.parseInt(connectTimeoutInHttpRm);
            this.readTimeoutInWebsocket = Integer.parseInt(readTimeoutInWebsocket);
            this.writeTimeoutInWebsocket = Integer.parseInt(writeTimeoutInWebsocket);
            this.connectTimeoutInWebsocket = Integer.parseInt(connectTimeoutInWebsocket);
            this.heartbeatInterval = Integer.parseInt(heartbeatInterval);
        } catch (Exception e) {
            logger.error("read properties error ", e);
            throw e;
        }

    }

    /**
     * Builds a full set of defaults without any file: four local node entries, two four-entry port
     * lists, namespace "global", empty certificate and TLS paths, and all flags off.
     */
    public ApiProperities() {
        this.node = "{\"nodes\":[\"127.0.0.1\",\"127.0.0.1\",\"127.0.0.1\",\"127.0.0.1\"]}";
        this.webSocketPort = "[10001, 10002, 10003, 10004]";
        this.jsonRpcPort = "[8081, 8082, 8083, 8084]";
        this.namespace = "global";
        this.resendTimes = 10;
        this.firstPollingInterval = 1000;
        this.firstPollingTimes = 10;
        this.secondPollingInterval = 1000;
        this.secondPollingTimes = 10;
        this.reConnectTime = 10;
        this.sendTcert = false;
        this.ecertPath = "";
        this.ecertPriPath = "";
        this.uniquePrivPath = "";
        this.uniquePubPath = "";
        this.isHttps = false;
        this.tlsca = "";
        this.tlspeerCert = "";
        this.tlspeerPriv = "";
        this.useCFCA = false;
        this.readTimeoutInHttpRm = 20;
        this.writeTimeoutInHttpRm = 20;
        this.connectTimeoutInHttpRm = 20;
        this.readTimeoutInWebsocket = 20;
        this.writeTimeoutInWebsocket = 20;
        this.connectTimeoutInWebsocket = 20;
        this.heartbeatInterval = 10;
    }

    public int getResendTimes() {
        return resendTimes;
    }

    public void setResendTimes(int resendTimes) {
        this.resendTimes = resendTimes;
    }

    public int getFirstPollingInterval() {
        return firstPollingInterval;
    }

    public void setFirstPollingInterval(int firstPollingInterval) {
        this.firstPollingInterval = firstPollingInterval;
    }

    public int getSecondPollingInterval() {
        return secondPollingInterval;
    }

    public void setSecondPollingInterval(int secondPollingInterval) {
        this.secondPollingInterval = secondPollingInterval;
    }

    public boolean getSendTcert() {
        return sendTcert;
    }

    public void setSendTcert(boolean sendTcert) {
        this.sendTcert = sendTcert;
    }

    public String getEcertPath() {
        return ecertPath;
    }

    public void setEcertPath(String ecertPath) {
        this.ecertPath = ecertPath;
    }

    public String getEcertPriPath() {
        return ecertPriPath;
    }

    public void setEcertPriPath(String ecertPriPath) {
        this.ecertPriPath = ecertPriPath;
    }

    public String getUniquePrivPath() {
        return uniquePrivPath;
    }

    public void setUniquePrivPath(String uniquePrivPath) {
        this.uniquePrivPath = uniquePrivPath;
    }

    public String getUniquePubPath() {
        return uniquePubPath;
    }

    public void setUniquePubPath(String uniquePubPath) {
        this.uniquePubPath = uniquePubPath;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public int getFirstPollingTimes() {
        return firstPollingTimes;
    }

    public void setFirstPollingTimes(int firstPollingTimes) {
        this.firstPollingTimes = firstPollingTimes;
    }

    public int getSecondPollingTimes() {
        return secondPollingTimes;
    }

    public void setSecondPollingTimes(int secondPollingTimes) {
        this.secondPollingTimes = secondPollingTimes;
    }

    public int getReConnectTime() {
        return reConnectTime;
    }

    public void setReConnectTime(int reConnectTime) {
        this.reConnectTime = reConnectTime;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getJsonRpcPort() {
        return jsonRpcPort;
    }

    public void setJsonRpcPort(String jsonRpcPort) {
        this.jsonRpcPort = jsonRpcPort;
    }

    public String getWebSocketPort() {
        return webSocketPort;
    }

    /**
     * The only accessor for the CFCA flag; unlike the other booleans it has no get or is prefix
     * and no setter.
     */
    public boolean useCFCA() {
        return useCFCA;
    }

    public void setWebSocketPort(String webSocketPort) {
        this.webSocketPort = webSocketPort;
    }

    public boolean isHttps() {
        return isHttps;
    }

    /**
     * Sets the flag that the file constructor reads from the "https" key.
     */
    public void setHttps(boolean https) {
        isHttps = https;
    }

    public String getTlsca() {
        return tlsca;
    }

    public void setTlsca(String tlsca) {
        this.tlsca = tlsca;
    }

    public String getTlspeerCert() {
        return tlspeerCert;
    }

    public void setTlspeerCert(String tlspeerCert) {
        this.tlspeerCert = tlspeerCert;
    }

    public String getTlspeerPriv() {
        return tlspeerPriv;
    }

    public void setTlspeerPriv(String tlspeerPriv) {
        this.tlspeerPriv = tlspeerPriv;
    }

    public int getReadTimeoutInHttpRm() {
        return readTimeoutInHttpRm;
    }

    public void setReadTimeoutInHttpRm(int readTimeoutInHttpRm) {
        this.readTimeoutInHttpRm = readTimeoutInHttpRm;
    }

    public int getWriteTimeoutInHttpRm() {
        return writeTimeoutInHttpRm;
    }

    public void setWriteTimeoutInHttpRm(int writeTimeoutInHttpRm) {
        this.writeTimeoutInHttpRm = writeTimeoutInHttpRm;
    }

    public int getConnectTimeoutInHttpRm() {
        return connectTimeoutInHttpRm;
    }

    public void setConnectTimeoutInHttpRm(int connectTimeoutInHttpRm) {
        this.connectTimeoutInHttpRm = connectTimeoutInHttpRm;
    }

    public int getReadTimeoutInWebsocket() {
        return readTimeoutInWebsocket;
    }

    public void setReadTimeoutInWebsocket(int readTimeoutInWebsocket) {
        this.readTimeoutInWebsocket = readTimeoutInWebsocket;
    }

    public int getWriteTimeoutInWebsocket() {
        return writeTimeoutInWebsocket;
    }

    public void setWriteTimeoutInWebsocket(int writeTimeoutInWebsocket) {
        this.writeTimeoutInWebsocket = writeTimeoutInWebsocket;
    }

    public int getConnectTimeoutInWebsocket() {
        return connectTimeoutInWebsocket;
    }

    public void setConnectTimeoutInWebsocket(int connectTimeoutInWebsocket) {
        this.connectTimeoutInWebsocket = connectTimeoutInWebsocket;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }
}
