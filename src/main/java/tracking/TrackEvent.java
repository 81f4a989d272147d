package tracking;

/**
 * One tracked action, and one row of the Room table ActionLogItem (see ActionLogRepository_Impl).
 * The tracker fills token, isUpload and updateTime when it stores the event.
 */
public class TrackEvent {
    public long id;
    public String event;
    public String pageName;
    public String tagName;
    public String value;
    public boolean isUpload;
    public long timeStamp;
    public long updateTime;
    public String token;

    public TrackEvent(String event, String page, String target, String value, long timestamp) {
        this.event = event;
        this.pageName = page;
        this.tagName = target;
        this.value = value;
        this.timeStamp = timestamp;
    }

    public String getEvent() {
        return event;
    }

    public String getPage() {
        return pageName;
    }

    public String getTarget() {
        return tagName;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timeStamp;
    }

    public String getToken() {
        return token;
    }
}
