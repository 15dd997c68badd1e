/*
 * Status code and raw body bytes of one HttpClient exchange.
 */
package com.dalvolin.gamemaster;

final class HttpResponse {

    final int statusCode;

    final byte[] body;

    HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
