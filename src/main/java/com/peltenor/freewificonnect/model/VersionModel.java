/*
 * Holds two integer version numbers, one labelled free and one labelled pro, each with its own
 * getter and setter.
 */
package com.peltenor.freewificonnect.model;

public class VersionModel {
    private int versionFree;
    private int versionPro;

    public int getVersionFree() {
        return versionFree;
    }

    public void setVersionFree(int versionFree) {
        this.versionFree = versionFree;
    }

    public int getVersionPro() {
        return versionPro;
    }

    public void setVersionPro(int versionPro) {
        this.versionPro = versionPro;
    }
}
