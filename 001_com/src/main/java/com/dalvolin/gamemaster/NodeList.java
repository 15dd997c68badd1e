/*
 * A versioned node map stored as line-based text: a version line, then one line per node.
 */
package com.dalvolin.gamemaster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * 加速节点列表
 */
final class NodeList {

    /**
     * 该版本的节点列表的版本号
     */
    public final long version;

    /**
     * 该版本的节点列表，以ip地址为key，以地区编号为值
     */
    final Map<String, String> nodes;

    public NodeList(long version, Map<String, String> nodes) {
        this.version = version;
        this.nodes = nodes;
    }

    /**
     * 从Reader中加载NodeList对象
     *
     * @param r 读入字符流
     * @return NodeList对象
     */
    public static NodeList load(BufferedReader r) {
        try {
            String line = r.readLine();
            if (line == null)
                throw new IOException();
            // A non-numeric first line throws NumberFormatException, which is caught below, so
            // load returns null.
            long version = Long.parseLong(line);
            Map<String, String> nodes = AccelNodeList.readNodeMap(r);
            // A null map from AccelNodeList.readNodeMap also gives null, so callers check one
            // value for any failure.
            return (nodes == null) ? null : new NodeList(version, nodes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * load builds instances only when it has a non-null map.
     */
    public final int getNodeCount() {
        return nodes.size();
    }

    /**
     * 将本对象的内容写到指定的Writer
     *
     * @param w Writer对象
     */
    public final void writeTo(Writer w) {
        try {
            w.write(Long.toString(version));
            w.write('\n');
            // The value is written before the key: version 7 with one entry whose key is A and
            // value is B gives the lines "7" and "B,A".
            for (Map.Entry<String, String> item : nodes.entrySet()) {
                w.write(item.getValue());
                w.write(',');
                w.write(item.getKey());
                w.write('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
