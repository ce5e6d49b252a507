package jp.co.velralio.advop.cats.resources.command;

/** Answer parameters of system/int_shift_ans; the getters return the raw int values. */
public class IntShiftAns {

    private int id;
    private int stop_unit;
    private int result;

    public int getId() {
        return id;
    }

    /**
     * Returned unchanged; stop_unit 2 is sent to the device as stop_unit=2.
     */
    public int getStopUnitRaw() {
        return stop_unit;
    }

    public int getResultRaw() {
        return result;
    }
}
