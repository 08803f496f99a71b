/*
 * Stand-in for the kernal (Wintone) plate SDK class com.kernal.plateid.PlateCfgParameter, which no
 * package registry serves: the recogniser's thresholds, default province and plate types.
 */
package com.kernal.plateid;

public class PlateCfgParameter {
    public int nOCR_Th;
    public int nPlateLocate_Th;
    public String szProvince = "";
    public int individual;
    public int tworowyellow;
    public int armpolice;
    public int tworowarmy;
    public int tractor;
    public int embassy;
    public int armpolice2;
    public int consulate;
    public int newEnergy;
}
