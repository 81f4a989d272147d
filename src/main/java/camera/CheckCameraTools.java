package camera;

import android.app.Activity;
import android.content.Context;

import com.brilano.config.api.CallAPI;

/**
 * Camera helper the home page creates with its activity, context and API caller.
 */
public class CheckCameraTools {
    private Activity activity;
    private Context context;
    private CallAPI apiFunction;

    public CheckCameraTools(Activity activity, Context context, CallAPI apiFunction) {
        this.activity = activity;
        this.context = context;
        this.apiFunction = apiFunction;
    }
}
