/*
 * Stand-in for the kernal (Wintone) plate SDK class com.kernal.plateid.TH_PlateIDCfg, which no
 * package registry serves: the recognition rectangle, rotation and scale of a frame.
 */
package com.kernal.plateid;

public class TH_PlateIDCfg {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int bRotate;
    public int scale;
}
