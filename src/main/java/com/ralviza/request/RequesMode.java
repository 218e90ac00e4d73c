/*
 * The HTTP methods for HttpRequest; only Post writes a form body.
 */
package com.ralviza.request;

public enum RequesMode {
    Get, Post
}
