// Stand-in for the native game side's plug-in table (libPluginProtocol keeps it in C++ in the real game):
// libPluginProtocol.so (stubs/src/main/c/PluginProtocol.c) calls in here through JNI to turn the plain
// developer-info XML into the key table and to keep the plug-ins it created (afresh at each start); plug-in
// results come in through the Cocos bridge stand-in.
package stubs.plugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginRegistry {
    /** One plug-in result as the game receives it: kind ("User", "Pay", ...), descriptor, code, message. */
    public static class Result {
        public final String kind, desc, msg;
        public final int ret;
        Result(String kind, String desc, int ret, String msg) { this.kind = kind; this.desc = desc; this.ret = ret; this.msg = msg; }
        @Override public String toString() { return kind + " " + desc + " " + ret + " " + msg; }
    }

    private static final Map<String, Object> PLUGINS = new LinkedHashMap<String, Object>();
    private static final List<Result> RESULTS = new ArrayList<Result>();
    /** Login info the game hands the framework (server_id, server_url, extra keys); filled by the game. */
    public static final Hashtable<String, String> LOGIN_INFO = new Hashtable<String, String>();

    /** Developer info a test hands the game instead of developerInfo.xml; null for the resource. */
    public static volatile String developInfoText;

    /** The plain developer info kept in stubs (classpath resource developerInfo.xml), or developInfoText. */
    public static String developInfo() {
        if (developInfoText != null) {
            return developInfoText;
        }
        try (InputStream in = PluginRegistry.class.getResourceAsStream("/developerInfo.xml")) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Key table of a plain developer-info XML: every attribute of the root element is one key, every child
     * element one key holding its text (channelKey, toolKey). Anything that is not such XML gives an empty table.
     */
    public static Hashtable<String, String> information(String xml) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NamedNodeMap attrs = root.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                result.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
            }
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    result.put(child.getNodeName(), child.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            result.clear();
        }
        return result;
    }

    /** A new start of the game begins with no plug-ins. */
    public static synchronized void clear() { PLUGINS.clear(); }

    public static synchronized Object get(String name) { return PLUGINS.get(name); }

    public static synchronized void add(String name, Object plugin) { PLUGINS.put(name, plugin); }

    public static synchronized Map<String, Object> plugins() { return new LinkedHashMap<String, Object>(PLUGINS); }

    public static synchronized void onResult(String kind, String desc, int ret, String msg) {
        RESULTS.add(new Result(kind, desc, ret, msg));
        System.out.println("PluginResult " + kind + " " + desc + " " + ret + " " + msg);
    }

    public static synchronized List<Result> results() { return new ArrayList<Result>(RESULTS); }
}
