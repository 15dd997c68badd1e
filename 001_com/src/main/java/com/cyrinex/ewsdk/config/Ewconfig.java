/*
 * Serializable holder of web view settings: a position and size with defaults, a home URL, a theme
 * number, a scroll threshold, and a comma separated scheme string that is kept in step with a
 * parsed list.
 */
package com.cyrinex.ewsdk.config;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Ewconfig implements Serializable {
    public int x = 0;
    public int y = 0;
    public int w = 100;
    public int h = 100;

    private String homeUrl; //首页链接
    private int theme; //H5主题
    private String schemes = "";//允许跳转所有链接s
    private List<String> schemeList = null; //允许跳转托管链接列表
    public float minScrollLength = 20;

    public String getHomeUrl() {
        return homeUrl;
    }

    public int getTheme() {
        return theme;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public String getSchemes() {
        return schemes;
    }

    public void setSchemes(String schemes) {
        // Splits on commas and trims the whitespace around each comma, so "a, b ,c" gives [a, b,
        // c]. Arrays.asList returns a fixed size list, and an empty string sets the list back to
        // null.
        this.schemes = schemes;
        if (!schemes.isEmpty()) {
            schemeList = Arrays.asList(schemes.split("\\s*,\\s*"));
        } else {
            schemeList = null;
        }
    }

    public List<String> getSchemeList() {
        return schemeList;
    }
}
