/*
 * Plain holder pairing a numeric id with a tag name.
 */
package com.velnemex.prosehat.model;

public class Tag {

    public int id;
    public String tagName;
}
