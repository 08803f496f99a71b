/*
 * Stand-in for the kernal (Wintone) plate SDK class com.kernal.plateid.PlateRecognitionParameter,
 * which no package registry serves: one frame to recognise and its recognition area.
 */
package com.kernal.plateid;

public class PlateRecognitionParameter {
    public int width;
    public int height;
    public byte[] picByte;
    public String devCode;
    public TH_PlateIDCfg plateIDCfg = new TH_PlateIDCfg();
}
