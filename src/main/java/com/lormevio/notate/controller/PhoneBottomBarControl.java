/*
 * Wires the editor's phone bottom bar to an IEditorCallBack: the undo, redo, microphone, camera
 * and gallery buttons each forward their click to one callback method. init must run first,
 * because it both stores the callback and finds the views that setEnableUndoRedoButton later
 * toggles.
 */
package com.lormevio.notate.controller;

import android.view.View;

import com.lormevio.notate.R;
import com.lormevio.notate.fragment.callback.IEditorCallBack;
import com.lormevio.notate.model.Policy;
import com.lormevio.notate.repository.policy.IPolicyRepository;
import com.lormevio.notate.repository.policy.IPolicyRepositoryKt;

public class PhoneBottomBarControl {

	private final IPolicyRepository mPolicyRepository;
	/**
	 * This field is set in init and read only when a button is clicked, so calling init again
	 * sends every click to the new callback.
	 */
	private IEditorCallBack mEditorCallBack;

	private View mControlUndo;
	private View mControlRedo;
	private View mControlMic;
	private View mControlCamera;
	private View mControlGallery;

	public PhoneBottomBarControl(IPolicyRepository policyRepository) {
		this.mPolicyRepository = policyRepository;
	}

	public void init(View root, IEditorCallBack editorCallBack) {
		this.mEditorCallBack = editorCallBack;

		mControlUndo = root.findViewById(R.id.btn_undo);
		// Undo and redo start disabled until the editor reports its history through
		// setEnableUndoRedoButton.
		mControlUndo.setEnabled(false);
		mControlUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditorCallBack.undo();
			}
		});
		mControlRedo = root.findViewById(R.id.btn_redo);
		mControlRedo.setEnabled(false);
		mControlRedo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditorCallBack.redo();
			}
		});

		mControlMic = root.findViewById(R.id.btn_mic);
		mControlMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditorCallBack.startRecordAudioWithRequestPermission();
			}
		});

		mControlCamera = root.findViewById(R.id.btn_camera);
		mControlCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditorCallBack.getImageFromCameraWithRequestPermission();
			}
		});

		mControlGallery = root.findViewById(R.id.btn_gallery);
		mControlGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditorCallBack.getImageFromGalleryWithRequestPermission();
			}
		});

		final Policy.Camera cameraPolicy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.Camera.class);
		final Policy.Gallery galleryPolicy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.Gallery.class);
		final Policy.Microphone microphonePolicy = IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.Microphone.class);

		// Disallowed media buttons are made INVISIBLE rather than GONE, so they keep their space
		// and the remaining buttons do not shift. Their click listeners stay registered.
		if (!cameraPolicy.isEnabled()) {
			mControlCamera.setVisibility(View.INVISIBLE);
		}

		if (!galleryPolicy.isEnabled()) {
			mControlGallery.setVisibility(View.INVISIBLE);
		}

		if (!microphonePolicy.isEnabled()) {
			mControlMic.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each flag is applied on its own; for example, (true, false) enables undo and leaves redo
	 * disabled.
	 */
	public void setEnableUndoRedoButton(boolean isUndoEnabled, boolean isRedoEnabled) {
		mControlUndo.setEnabled(isUndoEnabled);
		mControlRedo.setEnabled(isRedoEnabled);
	}

}
