package com.reyun.mobdna;

/** Stand-in for the Reyun MobDNA SDK's device-id callback. */
public interface RyInterface {
    void callback(String deviceId);
}
