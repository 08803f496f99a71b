/*
 * Immutable pair of the plate number read back by PlateNumberContract and the caller's launch
 * input.
 */
package app.plateresult;

public class PlateNumberResult {

    public final String plateNumber;
    public final Object extra;

    public PlateNumberResult(String plateNumber, Object extra) {
        this.plateNumber = plateNumber;
        this.extra = extra;
    }

}
