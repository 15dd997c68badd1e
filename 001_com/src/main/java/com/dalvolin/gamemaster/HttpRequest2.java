package com.dalvolin.gamemaster;

/**
 * Target and app key of one HTTP request.
 */
final class HttpRequest2 {

    final String key;

    final String url;

    HttpRequest2(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
