/*
 * Holds display settings as a Serializable bag of public fields, each with a default value.
 */
package app.settings;

import com.draveto.auto.ApiPaths;

import java.io.Serializable;

public class DisplaySettings implements Serializable {
    /**
     * Every field has an initializer, so a newly constructed instance carries these values until a
     * field is assigned.
     */
    public String sourceName = ApiPaths.opaqueKey;
    public String description = "";
    public boolean dark = false;
    public boolean visible = true;
    public int width = 1920;
    public int height = 1080;
    public int columns = 7;
    public int rows = 5;
    public String caption = "";
    public int margin1 = 1;
    public int margin2 = 2;
    public int margin3 = 4;
    public int margin4 = 6;
    public int margin5 = 8;
    public int margin6 = 12;
    public int margin7 = 16;
    public int margin8 = 22;
    public int margin9 = 24;
}
