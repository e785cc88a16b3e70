/*
 * Selects the HTTP method; HttpRequest.execute dispatches Post, Get and Delete.
 */
package com.valdedex.masjidku.parser;

public enum RequesMode {
    Post,
    Get,
    Delete,
    Put
}
