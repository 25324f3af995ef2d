/*
 * Plain holder of a numeric id and a name; Drug.isPrescribedDrug compares categoryName.
 */
package com.velnemex.prosehat.model;

public class Category {

    public int id;
    public String categoryName;
}
