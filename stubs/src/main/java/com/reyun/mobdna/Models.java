package com.reyun.mobdna;

/** Stand-in for the Reyun MobDNA SDK's collection start; nothing is collected here. */
public class Models {
    public static void cc() {
    }
}
