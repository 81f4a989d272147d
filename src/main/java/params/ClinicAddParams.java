package params;

/**
 * The clinic being added, shared by the add-clinic pages (scan or clinic id, extra id, confirm)
 * until ClinicActivity sends it. One instance for the whole app.
 */
public class ClinicAddParams {
    private static ClinicAddParams instance;

    private String clinicId;
    private String displayName;
    private String name;
    private String extraId;
    private boolean fromScan;

    private ClinicAddParams() {
        reset();
    }

    public static synchronized ClinicAddParams getInstance() {
        if (instance == null) {
            instance = new ClinicAddParams();
        }
        return instance;
    }

    /**
     * Empties every text (never null, the confirm page compares the display name with "") and
     * marks the flow as a scan, which the clinic-id page turns off on success.
     */
    public void reset() {
        clinicId = "";
        displayName = "";
        name = "";
        extraId = "";
        fromScan = true;
    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setClinicName(String name) {
        this.name = name;
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public boolean isFromScan() {
        return fromScan;
    }

    public void setFromScan(boolean fromScan) {
        this.fromScan = fromScan;
    }
}
