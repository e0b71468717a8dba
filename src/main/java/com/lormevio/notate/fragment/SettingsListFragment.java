/*
 * Shows the settings sections as a single-choice list and reports each choice to the host activity
 * through IActivityItemCallBack. The adapter's items depend on whether the contacts policy is
 * enabled. The chosen id is kept in the fragment arguments so that checkItem can mark it again
 * when the view is rebuilt. The host activity must implement the callback interface, because
 * onAttach casts it, and back presses are never consumed.
 */
package com.lormevio.notate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cyneren.framework.OnBackPressedListener;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.CommonFileManagerActivity;
import com.lormevio.notate.app.filemanager.filter.SettingsAdapter;
import com.lormevio.notate.model.Policy;
import com.lormevio.notate.repository.policy.IPolicyRepositoryKt;

public class SettingsListFragment extends SettingsListFragmentKt implements
    OnBackPressedListener {

  /**
   * Argument key for the last chosen item, stored as an int.
   */
  public static final String SELECTED_ITEM = "item_position";
  public static final long GENERAL = 0L;
  public static final long EXCHANGE_SETTING = 1L;
  public static final long SETTINGS_CONTACTS = 2L;
  public static final long SCAN_BUSINESS_CARD = 3L;
  private ListView mFilemangerListView;
  private CommonFileManagerActivity.IActivityItemCallBack mActivityCallBack;
  private SettingsAdapter mSettingsAdapter;
  private Button sendFeedbackBtn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Defines the xml file for the fragment
    final View view = inflater.inflate(R.layout.fragment_settings, null);
    mFilemangerListView = view
        .findViewById(R.id.nt__folders_list);
    mFilemangerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // The id is stored in the arguments, but checkItem reads it back as a list position, so this
    // relies on item ids equal to their positions. Without arguments the choice is not remembered.
    mFilemangerListView.setOnItemClickListener((parent, view1, position, id) -> {
      mActivityCallBack.choseItem(id);
      if (getArguments() != null) {
        getArguments().putInt(SELECTED_ITEM, (int) id);
      }
    });

    sendFeedbackBtn = view.findViewById(R.id.send_feedback);
    // Sending feedback is handled entirely by the view model.
    sendFeedbackBtn.setOnClickListener(v -> getViewModel().sendFeedback());


    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Policy.Contacts contacts = IPolicyRepositoryKt.supportGetPolicy(getPolicyRepository(), Policy.Contacts.class);
    // The contacts policy decides which items the adapter gets. The overridden onItemClick
    // forwards the id only while an activity callback is attached.
    mSettingsAdapter = new SettingsAdapter(getActivity(), SettingsAdapter.getItems(contacts.isEnabled())) {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActivityCallBack != null) {
          mActivityCallBack.choseItem(id);
        }
      }

    };
    mFilemangerListView.setAdapter(mSettingsAdapter);
    // Runs after setAdapter so that the stored position refers to a row that exists.
    checkItem();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement the callback interface.
    mActivityCallBack = (CommonFileManagerActivity.IActivityItemCallBack) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment keeps no reference to the activity it was detached from.
    mActivityCallBack = null;
  }

  private void checkItem() {
    if (this.getArguments() != null) {
      // -1 means no choice has been stored, so nothing is checked.
      int position = this.getArguments().getInt(SELECTED_ITEM, -1);
      if (position != -1) {
        mFilemangerListView.setItemChecked(position, true);
      }
    }
  }

  /**
   * Falls back to 2 when no choice has been stored; it requires the fragment to have arguments.
   */
  public int getSelectedItemPosition() {
    return getArguments().getInt(SELECTED_ITEM, 2);
  }

  @Override
  public boolean onBackProcessed() {
    // Returning false leaves the back press to the host.
    return false;
  }
}
