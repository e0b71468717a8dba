package unnamed;

import android.content.Context;
import android.content.pm.ProviderInfo;

/** A content provider of the app that overrides attachInfo: this reaches the platform's own. */
public interface ProviderRegistrar {

    void superAttachInfo(Context context, ProviderInfo info);
}
