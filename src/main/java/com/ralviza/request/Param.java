package com.ralviza.request;

/** One form field of a POST body. */
public class Param {
    final String name;
    final String value;

    /**
     * Pass name and value raw; they are URL-encoded when the body is built.
     */
    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
