package com.dalvolin.gamemaster;

/**
 * Target and app key of one HTTP request.
 */
final class HttpRequest {

    final String key;

    final String url;

    HttpRequest(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
