package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A context of the app whose overrides go through the wrapper: these reach the platform's own
 * implementation behind them (the wrapper calls them so that it does not come back to itself).
 */
public interface ContextDelegate {

    void superStartActivities(Intent[] intents);

    void superStartActivities(Intent[] intents, Bundle options);

    PackageManager superGetPackageManager();

    Object superGetSystemService(String name);

    ContentResolver superGetContentResolver();

    String superGetPackageName();

    String superGetSystemServiceName(Class<?> serviceClass);
}
