/*
 * Binds the splash layout to a SplashViewModel. The constructor finds three views and wires the
 * title tap. setVm stores the model and schedules a rebind. executeBindings observes the model's
 * isRetrievingPolicies LiveData, so every change of that value marks the binding dirty and brings
 * another pass. The dirty flag is guarded by the instance lock: invalidateAll and onFieldChange
 * set it, executeBindings clears it, and hasPendingBindings reports it.
 */
package com.lormevio.notate.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lormevio.notate.R;
import com.lormevio.notate.screen.splash.SplashViewModel;

/**
 * Binding of res/layout/activity_splash.xml (what the data-binding compiler would generate): the
 * progress shows while the ViewModel retrieves policies, and taps on the title go to its debug mode.
 */
public class ActivitySplashBinding extends ViewDataBinding {
    /**
     * Slot of the one observed LiveData. It must stay below the field count of 1 given to super.
     */
    private static final int FIELD_RETRIEVING_POLICIES = 0;

    public final TextView splashTitle;
    public final ProgressBar splashProgress;
    public final TextView splashStatus;
    @Nullable private SplashViewModel vm;
    private boolean dirty = true;

    public ActivitySplashBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 1);
        splashTitle = root.findViewById(R.id.splash_title);
        splashProgress = root.findViewById(R.id.splash_progress);
        splashStatus = root.findViewById(R.id.splash_status);
        // The listener reads vm at tap time, so it uses a model set later through setVm and does
        // nothing before one is set.
        splashTitle.setOnClickListener(v -> {
            if (vm != null) vm.tryToEnableDebugMode();
        });
        setRootTag(root);
        invalidateAll();
    }

    public void setVm(@Nullable SplashViewModel vm) {
        this.vm = vm;
        invalidateAll();
    }

    @Nullable
    public SplashViewModel getVm() {
        return vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != FIELD_RETRIEVING_POLICIES) return false;
        // Only the policies LiveData marks the binding dirty. Returning true makes the base class
        // schedule a rebind.
        synchronized (this) { dirty = true; }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The generic setter accepts no variable, so the model can only be set through setVm.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before the model is read, so a change that arrives during this pass
        // sets it again and is not lost.
        synchronized (this) { dirty = false; }
        LiveData<Boolean> retrieving = vm != null ? vm.isRetrievingPolicies() : null;
        // Registered again on every pass, so after setVm the observation moves to the new model's
        // LiveData, and a null model drops it.
        updateLiveDataRegistration(FIELD_RETRIEVING_POLICIES, retrieving);
        // Visible only when the value is exactly TRUE. A null value, false or no model hides both
        // the progress bar and the status text.
        int visibility = retrieving != null && Boolean.TRUE.equals(retrieving.getValue()) ? View.VISIBLE : View.GONE;
        splashProgress.setVisibility(visibility);
        splashStatus.setVisibility(visibility);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) { dirty = true; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) { return dirty; }
    }
}
