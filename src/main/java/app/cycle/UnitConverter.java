/*
 * Converts body measures between metric and imperial units and formats them to one decimal under
 * Locale.ROOT. Heights use the inch-per-cm factor and weights the pound-per-kg factor. BMI is
 * computed from centimetres and kilograms.
 */
package app.cycle;

import model.CalendarDataModel;

import java.util.Locale;

public class UnitConverter {
    private CalendarDataModel host;
    private final float pound = (float) 2.204623;
    private final float inch = (float) 0.393701;
    private final String decimalFormat = "%.1f";

    public UnitConverter(CalendarDataModel host) {
        this.host = host;
    }

    public float feetInchToCm(int feet, int inches) {
        // Divides total inches by the inch-per-cm factor: 5 ft 6 in is 66 / 0.393701, about 167.6
        // cm.
        return ((feet * 12.0F) + inches) / this.inch;
    }

    public String formatBmi(float cm, float kg) {
        float bmi = calculateBmi(cm, kg);
        return (bmi != 0) ? String.format(Locale.ROOT,
                decimalFormat, bmi) : "";
    }

    public float calculateBmi(float cm, float kg) {
        // Rounded to two decimals, and 0 when either input is 0: 170 cm and 65 kg give 65 / 2.89 =
        // 22.49, which formatBmi shows as "22.5".
        return (cm != 0 && kg != 0) ? (float) Math.round(kg / ((cm / 100) * (cm / 100)) * 100) / 100 : 0;
    }

    public String formatOneDecimal(float number) {
        return String.format(Locale.ROOT, decimalFormat, number).replace(",", ".");
    }

    public String toFeetString(float cm) {
        return String.valueOf(toFeet(cm));
    }

    public int toFeet(float cm) {
        // Rounds to whole inches before splitting, so 167.6 cm becomes 66 inches: 5 feet here and
        // 6 inches in toInches.
        return Math.round(cm * this.inch) / 12;
    }

    public String toInchesString(float cm) {

        return String.valueOf(toInches(cm));
    }

    public int toInches(float cm) {
        return Math.round(cm * this.inch) % 12;
    }

    public String formatValueOneDecimal(float value) {
        String getValue = String.format(Locale.ROOT, this.decimalFormat, value);
        return String.valueOf(
                getValue
                        .replace(",", "."));
    }

    public String formatPounds(float kg) {
        return String.valueOf(
                String.format(Locale.ROOT, this.decimalFormat, kgToPounds(kg))
                        .replace(",", "."));
    }

    public float kgToPounds(float kg) {
        // Rounded to one decimal: 60 kg gives 132.277, which becomes 1323 / 10 = 132.3.
        return Math.round((kg * this.pound) * 10) / (float) 10;
    }

    public float poundsToKg(float pounds) {
        return Math.round((pounds / this.pound) * 10) / (float) 10;
    }
}
