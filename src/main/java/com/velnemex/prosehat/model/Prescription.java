package com.velnemex.prosehat.model;

import java.io.File;
import java.util.ArrayList;

/**
 * Resep yang diunggah: diagnosis dan berkas foto resep.
 */
public class Prescription {

    public String diagnosis;
    public ArrayList<File> images = new ArrayList<File>();
}
