package com.lormevio.notate.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valmelix.FPIntent;
import com.valmelix.transformer.wrapper.AppStorage;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.SourceWebViewActivity;
import com.lormevio.notate.app.dialog.ProgressDialogFragment;
import com.lormevio.notate.app.filemanager.common.BaseFragment;
import com.lormevio.notate.callback.ISettingParentCallBack;
import com.lormevio.notate.controller.EwsController;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.Policy;
import com.lormevio.notate.repository.policy.IPolicyRepositoryKt;
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository;

import java.util.Calendar;

import timber.log.Timber;

public class SettingFragment extends BaseFragment {

  public static final String IS_SYNC = "isSync";
  /**
   * Argument key used both by the constructor to store the notebook and by restoreFromArgs to read
   * it.
   */
  private static final String NOTEBOOK_KEY = "NOTEBOOK";
  private EwsController mEwsController;
  private ProgressDialogFragment mDialog;
  private ISettingParentCallBack mSettingParentCallBack;

  /**
   * The notebook is the one that is current when the fragment is constructed, not when its view is
   * later created.
   */
  public SettingFragment() {
    Bundle data = new Bundle();
    FPIntent.putParcelable(data, NOTEBOOK_KEY, getFmController().getCurrentEWSNotebook());
    this.setArguments(data);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    restoreFromArgs();
    final View view = inflater.inflate(R.layout.fragment_setting_other,
        container, false);
    // The year comes from the device clock each time the view is created.
    showCopyrightIn(view.findViewById(R.id.textViewCopyright));
    return view;
  }

  private void showCopyrightIn(final TextView textViewCopyright) {
    Calendar now = Calendar.getInstance();
    textViewCopyright.setText(getString(R.string.notate_copyright, now.get(Calendar.YEAR)));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mEwsController.initEwsSettings(view, savedInstanceState);
    initGeolocationSettings(view);

    view.findViewById(R.id.open_source).setOnClickListener(
        v -> startActivity(new FPIntent(getActivity(), SourceWebViewActivity.class))
    );

    TextView tvVersion = view.findViewById(R.id.tv_version);
    try {
      Context context = view.getContext();
      PackageInfo pi = AppStorage.getPackageInfo(context.getPackageManager(), AppStorage.getPackageName(context), 0);
      // Shown as versionName followed by a dot and versionCode.
      tvVersion.setText(getString(R.string.notate_verbal_version, pi.versionName + "." + pi.versionCode));
    } catch (PackageManager.NameNotFoundException e) {
      // If the package info cannot be found, the version text keeps its layout default and only a
      // warning is logged.
      Timber.w(e, "Can't recognize version of the app");
    }

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * The switch is shown on only when both the user preference and the geolocation policy allow it.
   * When the policy is disabled, the switch cannot be clicked.
   */
  private void initGeolocationSettings(View view) {
    CompoundButton geolocationSwitch = view.findViewById(R.id.switch_enable_geolocation);

    IUserPreferencesRepository userpreferences = getUserPreferenceRepository();
    geolocationSwitch.setChecked(userpreferences.isGeoLocationEnabled());
    final Policy.GeoLocation policy = IPolicyRepositoryKt.supportGetPolicy(getPolicyRepository(),
        Policy.GeoLocation.class);
    geolocationSwitch.setClickable(policy.isEnabled());
    geolocationSwitch.setChecked(userpreferences.isGeoLocationEnabled() && policy.isEnabled());

    // Set after the initial state so that setting it up does not write to preferences; each later
    // toggle is saved.
    geolocationSwitch.setOnCheckedChangeListener((b, isChecked) -> {
      geolocationSwitch.setChecked(isChecked);
      userpreferences.setGeoLocationEnabled(isChecked);
    });
  }

  /**
   * Without arguments the EWS controller's notebook is left as it was.
   */
  private void restoreFromArgs() {
    Bundle args = this.getArguments();
    if (args != null) {
      this.mEwsController.setNotebook((NBNotebook) FPIntent.getParcelable(args, NOTEBOOK_KEY));
    }
  }

  public void setSettingParentCallBack(final ISettingParentCallBack pSettingParentCallBack) {
    this.mSettingParentCallBack = pSettingParentCallBack;
  }
}
