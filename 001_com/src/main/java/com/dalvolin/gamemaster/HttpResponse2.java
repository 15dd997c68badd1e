package com.dalvolin.gamemaster;

final class HttpResponse2 {

    final int statusCode;

    final byte[] body;

    HttpResponse2(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
