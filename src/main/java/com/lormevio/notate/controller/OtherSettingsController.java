/*
 * Builds the extra settings screen from one root view: initOtherSettings runs four per-feature
 * setups in turn, then wires the source-info link and fills the version label. Each setup reads a
 * stored flag from the user preferences repository and looks up the matching Policy. When that
 * policy is off, the setup either hides the feature's row or leaves its switch unclickable and
 * shown as off. Switch listeners write each change straight back to the preferences. They are
 * attached only after the initial checked state is set, so filling in the screen writes nothing
 * back.
 */
package com.lormevio.notate.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.AppStorage;
import com.cyneren.framework.utils.ViewHelper;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.SourceWebViewActivity;
import com.lormevio.notate.model.Policy;
import com.lormevio.notate.repository.policy.IPolicyRepository;
import com.lormevio.notate.repository.policy.IPolicyRepositoryKt;
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository;
import com.lormevio.notate.service.permissions.IPermissionsService;

import timber.log.Timber;

public class OtherSettingsController {

	private final Context mContext;

	private final IUserPreferencesRepository mUserPreferences;

	private final IPolicyRepository mPolicyRepository;

	private final IPermissionsService mPermissionRepository;

	/**
	 * The stored context is used only to launch the source-info screen; the version label uses the
	 * root view's own context instead.
	 */
	public OtherSettingsController(Context context, IUserPreferencesRepository userPreferences, IPermissionsService permissionRepository, IPolicyRepository policyRepository) {
		this.mContext = context;
		this.mUserPreferences = userPreferences;
		this.mPermissionRepository = permissionRepository;
		this.mPolicyRepository = policyRepository;
	}

	public void initOtherSettings(View rootView) {
		initLoggingSettings(rootView);
		initGeolocationSettings(rootView);
		initReminderNotificationSettings(rootView);
		initShareSettings(rootView);

		rootView.findViewById(R.id.open_source).setOnClickListener(v -> {
			FPIntent startSourceInfo = new FPIntent(mContext, SourceWebViewActivity.class);
			LockSmithWrapper.startActivityHooked(mContext, startSourceInfo);
		});

		TextView version = rootView.findViewById(R.id.tv_version);

		try {
			final Context context = rootView.getContext();
			final PackageInfo packageInfo = AppStorage.getPackageInfo(context.getPackageManager(), AppStorage.getPackageName(context), 0);
			// The label joins versionName and versionCode with a dot, so a name of 2.4 and a code
			// of 31 put 2.4.31 into the notate_verbal_version string.
			version.setText(context.getString(R.string.notate_verbal_version, packageInfo.versionName + "." + packageInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the label keeps whatever text the layout gave it and
			// only a warning is logged.
			Timber.w(e, "Can't recognize version of the app");
		}
	}

	private void initShareSettings(View rootView) {
		final CompoundButton enableAudioShareButton = rootView.findViewById(R.id.switch_audio_share);
		final CompoundButton enableAttachmentButton = rootView.findViewById(R.id.switch_attachment_share);

		// The audio switch is locked by the Microphone policy and shows as off while locked,
		// without overwriting the stored preference.
		final boolean microphoneEnabled = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.Microphone.class).isEnabled();
		enableAudioShareButton.setClickable(microphoneEnabled);
		enableAudioShareButton.setChecked(microphoneEnabled && mUserPreferences.isAudioAttachmentsSharingEnabled());
		// The listener is registered after setChecked, so the initial state is not echoed back
		// into the stored preference.
		enableAudioShareButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableAudioShareButton.setChecked(isChecked);
				mUserPreferences.setAudioAttachmentsSharingEnabled(isChecked);
			}
		});

		final Policy.Attachments attachmentsPolicy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.Attachments.class);

		// The attachment switch follows the same rule as the audio switch, gated here by the
		// Attachments policy: it is unclickable and shown off when disabled, and the stored flag
		// is left as is.
		enableAttachmentButton.setClickable(attachmentsPolicy.isEnabled());
		enableAttachmentButton.setChecked(attachmentsPolicy.isEnabled() && mUserPreferences.isAttachmentsSharingEnabled());
		enableAttachmentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableAttachmentButton.setChecked(isChecked);
				mUserPreferences.setAttachmentsSharingEnabled(isChecked);
			}
		});
	}

	private void initLoggingSettings(View rootView) {
		final ViewGroup enabledLoggingView = rootView.findViewById(R.id.rl_enable_logging);
		final View enabledLoggingDelimeter = rootView.findViewById(R.id.rl_enable_logging_delimiter);
		final CompoundButton enabledLoggingButton = rootView.findViewById(R.id.switch_enable_logging);
		// Unlike the other switches, logging is never forced off here: the stored flag is shown
		// unchanged, and the policy only decides whether the row and its divider are visible.
		enabledLoggingButton.setChecked(mUserPreferences.isLoggingEnabled());

		final Policy.AllowLogging policy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.AllowLogging.class);

		ViewHelper.showIf(enabledLoggingView, policy.isEnabled());
		ViewHelper.showIf(enabledLoggingDelimeter, policy.isEnabled());

		// Only the preference is written; the switch keeps the checked state the widget already
		// gave it.
		enabledLoggingButton.setOnCheckedChangeListener((buttonView, isChecked) -> mUserPreferences.setLoggingEnabled(isChecked));
	}

	private void initGeolocationSettings(View rootView) {
		final CompoundButton enableGeolocationButton = rootView.findViewById(R.id.switch_enable_geolocation);
		enableGeolocationButton.setChecked(mUserPreferences.isGeoLocationEnabled());

		final Policy.GeoLocation policy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.GeoLocation.class);

		enableGeolocationButton.setClickable(policy.isEnabled());
		// Overrides the plain preference value set just above: with GeoLocation disabled the
		// switch shows off and cannot be clicked. The stored flag stays unchanged because no
		// listener is attached yet.
		enableGeolocationButton.setChecked(mUserPreferences.isGeoLocationEnabled() && policy.isEnabled());

		enableGeolocationButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			enableGeolocationButton.setChecked(isChecked);
			mUserPreferences.setGeoLocationEnabled(isChecked);
		});
	}

	private void initReminderNotificationSettings(View rootView) {
		final ViewGroup enabledReminderView = rootView.findViewById(R.id.rl_enable_reminder);
		final View enabledReminderDelimeter = rootView.findViewById(R.id.rl_enable_reminder_delimiter);
		final View noteAboutNotification = rootView.findViewById(R.id.tv_note_about_notification);
		final Policy.Tasks policy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.Tasks.class);

		// With the Tasks policy off, the reminder row and its divider are hidden, so the
		// permission check below only matters when the policy is on.
		ViewHelper.showIf(enabledReminderView, policy.isEnabled());
		ViewHelper.showIf(enabledReminderDelimeter, policy.isEnabled());


		final CompoundButton enabledReminderSwitch = rootView.findViewById(R.id.switch_enable_reminder);
		enabledReminderSwitch.setChecked(mUserPreferences.isReminderNotificationsEnabled());

		// Both conditions are needed: with the policy off the row is already hidden, so the note
		// is shown only beside a visible row. While disabled, the switch still displays the stored
		// flag.
		if (!mPermissionRepository.allowRemindersNotifications() && policy.isEnabled()) {
			// Notifications are not permitted: lock the switch and show the explanation
			enabledReminderSwitch.setEnabled(false);
			noteAboutNotification.setVisibility(View.VISIBLE);
		}

		// Each toggle saves the new value; while the switch is disabled for missing notification
		// permission the user cannot toggle it, so nothing is saved.
		enabledReminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			enabledReminderSwitch.setChecked(isChecked);
			mUserPreferences.setReminderNotificationsEnabled(isChecked);
		});
	}

}
