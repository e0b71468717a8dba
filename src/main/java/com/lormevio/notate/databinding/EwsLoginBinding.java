/*
 * Binds the EWS login form to a LoginViewModel. The constructor finds the four EditTexts and setVm
 * schedules a rebind. executeBindings then observes the model's four default LiveData values and
 * copies each one into its field. A change in any of them marks the binding dirty and brings
 * another pass, but fill writes only into an empty field, so this code never replaces text already
 * in a field.
 */
package com.lormevio.notate.databinding;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lormevio.notate.R;
import com.lormevio.notate.screen.login.LoginViewModel;

/**
 * Binding of res/layout/ews_login.xml (what the data-binding compiler would generate): the
 * ViewModel's policy defaults fill the fields that are still empty.
 */
public class EwsLoginBinding extends ViewDataBinding {
    /**
     * One LiveData slot per field. Each must stay below the field count of 4 given to super.
     */
    private static final int FIELD_URL = 0;
    private static final int FIELD_EMAIL = 1;
    private static final int FIELD_USERNAME = 2;
    private static final int FIELD_PASSWORD = 3;

    public final EditText ewsUrl;
    public final EditText ewsEmail;
    public final EditText ewsUsername;
    public final EditText ewsPassword;
    @Nullable private LoginViewModel vm;
    private boolean dirty = true;

    public EwsLoginBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 4);
        ewsUrl = root.findViewById(R.id.et_ews_url);
        ewsEmail = root.findViewById(R.id.et_ews_email);
        ewsUsername = root.findViewById(R.id.et_ews_username);
        ewsPassword = root.findViewById(R.id.et_ews_password);
        setRootTag(root);
        invalidateAll();
    }

    public void setVm(@Nullable LoginViewModel vm) {
        this.vm = vm;
        invalidateAll();
    }

    @Nullable
    public LoginViewModel getVm() {
        return vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the four values marks the whole form for a rebind, and each pass
        // checks all four fields again.
        synchronized (this) { dirty = true; }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) { dirty = false; }
        // With no model, nothing new is registered and every field keeps its text.
        if (vm == null) return;
        fill(FIELD_URL, vm.getDefaultUrl(), ewsUrl);
        fill(FIELD_EMAIL, vm.getDefaultEmail(), ewsEmail);
        fill(FIELD_USERNAME, vm.getDefaultUsername(), ewsUsername);
        fill(FIELD_PASSWORD, vm.getDefaultPassword(), ewsPassword);
    }

    private void fill(int fieldId, LiveData<String> value, EditText field) {
        // The LiveData is registered before its value is read, so the field stays observed even
        // while the default is empty, and a default that arrives later still fills it.
        updateLiveDataRegistration(fieldId, value);
        // Example: a default URL that arrives after a URL was typed leaves the field as it is. An
        // empty or null default leaves an empty field empty.
        if (TextUtils.isEmpty(field.getText()) && !TextUtils.isEmpty(value.getValue())) {
            field.setText(value.getValue());
        }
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
