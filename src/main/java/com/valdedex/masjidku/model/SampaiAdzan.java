/*
 * Pairs a double named jam_sampai with a sholat string, set through the constructor or the
 * setters.
 */
package com.valdedex.masjidku.model;

public class SampaiAdzan {

    /**
     * Package-private, so classes in this package can read these fields directly, bypassing the
     * accessors.
     */
    double jam_sampai;
    String sholat;

    public SampaiAdzan() {
    }

    public SampaiAdzan(double jam_sampai, String sholat) {
        this.jam_sampai = jam_sampai;
        this.sholat = sholat;
    }

    public double getJam_sampai() {
        return jam_sampai;
    }

    public void setJam_sampai(double jam_sampai) {
        this.jam_sampai = jam_sampai;
    }

    public String getSholat() {
        return sholat;
    }

    public void setSholat(String sholat) {
        this.sholat = sholat;
    }

}
