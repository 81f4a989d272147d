package actionlog;

import java.util.List;

import tracking.TrackEvent;

/**
 * Access to the ActionLogItem table. Every call runs a query, so none may run on the main thread.
 */
public interface ActionLogDao {
    void insert(TrackEvent... events);

    // Rows logged before a token existed ("N/A") get the access token.
    void updateToken(String newToken, String oldToken);

    // Tokens of the rows not yet uploaded
    List<String> getTokens();

    // Rows of the token not yet uploaded and stamped before the given day
    List<TrackEvent> getLogs(long day, String token);

    void markUploaded(TrackEvent event);
}
