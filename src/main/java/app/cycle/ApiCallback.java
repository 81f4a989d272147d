package app.cycle;

import model.CalendarDataModel;

public class ApiCallback {
    private CalendarDataModel host;

    public ApiCallback(CalendarDataModel host) {
        this.host = host;
    }

    /**
     * True when any length is zero or lastPeriodDay is exactly 1. The float checks are exact
     * equality, so 0.1 still counts as valid.
     */
    public boolean isInvalidInput(float cycleLen, float periodLen, int lastPeriodDay,
                                  int avgLutealLen) {
        return cycleLen == 0 || periodLen == 0 || lastPeriodDay == 1 || avgLutealLen == 0;
    }

    // True when the text is not empty and has no "@tmp@" marker
    public boolean isValidText(String textString) {
        return !textString.equals("") && !textString.contains("@tmp@");
    }


}
