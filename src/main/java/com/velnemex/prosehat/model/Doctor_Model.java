/*
 * Plain data holder of four public strings, with no behaviour.
 */
package com.velnemex.prosehat.model;

public class Doctor_Model {

    public String image;
    public String name;
    public String spesialis;
    public String message;
}
