package com.velnemex.prosehat.model;

/**
 * Satu pilihan di dialog daftar (golongan darah, hubungan keluarga).
 */
public class DialogList_Model {

    public String name;
    public boolean selected;

    public DialogList_Model(String name) {
        this.name = name;
    }
}
