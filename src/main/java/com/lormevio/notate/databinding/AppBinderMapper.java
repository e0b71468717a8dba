/*
 * Lets data binding create a binding from a layout id. The splash and EWS login layouts get their
 * binding classes. Any other layout, any multi-view root and any tag lookup get null or 0, so only
 * those two layouts bind through it.
 */
package com.lormevio.notate.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lormevio.notate.R;

/** Maps the app's layout ids to their hand-written binding classes. */
public class AppBinderMapper extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each binding treats the given view as its root and finds its child views from there.
        if (layoutId == R.layout.activity_splash) {
            return new ActivitySplashBinding(component, view);
        }
        if (layoutId == R.layout.ews_login) {
            return new EwsLoginBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
