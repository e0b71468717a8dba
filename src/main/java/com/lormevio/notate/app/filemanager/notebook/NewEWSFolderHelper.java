package com.lormevio.notate.app.filemanager.notebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyneren.framework.utils.ViewHelper;
import com.lormevio.notate.R;
import com.lormevio.notate.app.filemanager.common.ItemClickListener;
import com.lormevio.notate.model.Policy;
import com.lormevio.notate.repository.license.ILicenseRepository;
import com.lormevio.notate.repository.policy.IPolicyRepository;
import com.lormevio.notate.repository.policy.IPolicyRepositoryKt;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.sync.SyncManager;

/**
 * Makes a notebook row: its name, a sign while it syncs, and the share menu button where sharing
 * is allowed (the sharing policy, which needs the licence). In edit mode the row shows its edit and
 * delete buttons, and a tap on its name goes to the listener too.
 */
public class NewEWSFolderHelper {

    private final Context mContext;
    private final IPolicyRepository mPolicyRepository;
    private final ILicenseRepository mLicenseRepository;
    private final SyncManager mSyncManager;
    private final ItemClickListener<NBFolder> mListener;
    private int mType;

    public NewEWSFolderHelper(Context context, IPolicyRepository policyRepository, ILicenseRepository licenseRepository,
                              SyncManager syncManager, ItemClickListener<NBFolder> listener) {
        mContext = context;
        mPolicyRepository = policyRepository;
        mLicenseRepository = licenseRepository;
        mSyncManager = syncManager;
        mListener = listener;
    }

    /** The kind of rows made (1: the folder lists' notebook rows). */
    public void setType(int type) {
        mType = type;
    }

    private boolean isSharingAllowed() {
        return mLicenseRepository.isSyncingPermitted()
                && IPolicyRepositoryKt.supportGetPolicy(mPolicyRepository, Policy.HashedSharing.class).isEnabled();
    }

    View getView(View convertView, ViewGroup parent, final NBFolder folder, final int position, boolean editState) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_fm_folder, parent, false);
        TextView title = view.findViewById(R.id.tv_fm_item_title);
        title.setText(folder.getName());
        ViewHelper.showIf(view.findViewById(R.id.pb_fm_item_sync), mSyncManager.isSyncing(folder));

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPositionClick(v, folder, position);
            }
        };
        title.setOnClickListener(editState ? click : null);
        title.setClickable(editState);
        for (int id : new int[]{R.id.ib_fm_item_edit, R.id.ib_fm_item_delete}) {
            View button = view.findViewById(id);
            button.setOnClickListener(click);
            ViewHelper.showIf(button, editState);
        }
        View menu = view.findViewById(R.id.ib_fm_item_menu);
        menu.setOnClickListener(click);
        ViewHelper.showIf(menu, mType == 1 && !editState && isSharingAllowed());
        return view;
    }
}
