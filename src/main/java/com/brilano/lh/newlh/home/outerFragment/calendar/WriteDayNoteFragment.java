/*
 * Shows a day note in an editable text field with the keyboard open, and returns to the previous
 * page from its back control. The note text arrives in the arguments under KEY_NOTE_BUNDLE and is
 * read in onAttach, along with a cast of the host to SettingOuterView. onViewCreated finds the two
 * widgets, fills and focuses the editor, then attaches the click listener. Going back hides the
 * keyboard and pops this page off the parent back stack by name.
 */
package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.LHTools;
import com.brilano.util.ViewClick;

public class WriteDayNoteFragment extends BasicFragment {


    /********************************* 資料宣告 *********************************/
    public static String KEY_NOTE_BUNDLE = "key_note";

    private Dialog mDialog;
    private SettingOuterView mCallbackOuter;
    private View mView;
    /**
     * Starts empty; onAttach replaces it with the argument, and Bundle.getString returns null when
     * that key is missing.
     */
    private String mNoteStr = "";

    private FrameLayout wLay_Btn_Back;
    private EditText wEdit_Note;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload reads the note and casts the host; from 23 on, the Context
        // overload below does the same work.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                //收上一頁傳來的data
                    mNoteStr = getArguments().getString(KEY_NOTE_BUNDLE);
                mCallbackOuter = (SettingOuterView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement AccountView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mNoteStr = getArguments().getString(KEY_NOTE_BUNDLE);
            // A host that does not implement SettingOuterView makes this cast throw, and the catch
            // rethrows it with the host's description.
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }

    }

    private void initView() {

        wLay_Btn_Back = mView.findViewById(R.id.home_calendar_write_day_note_lay_btn_back);
        wEdit_Note = mView.findViewById(R.id.home_calendar_write_day_note_edit_note);

    }

    private void setViewListener() {

        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
    }

    private void setViewValue() {

        // Fills the editor with the passed note, focuses it and opens the keyboard so the user can
        // type at once.
        wEdit_Note.setText(mNoteStr);
        wEdit_Note.requestFocus();
        LHTools.LHShowKeyBoard(mContext);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_calendar_write_day_note, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog is dismissed only if one was created, so no window stays attached after the
        // fragment is destroyed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        setViewValue();

        setViewListener();
    }


    /***************************** Button Click事件 *****************************/
    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.home_calendar_write_day_note_lay_btn_back:
                    popPageAndSendDataToRefresh();
                    break;
            }
        }
    };

    /**************************** 回上頁 ****************************/
    public void popPageAndSendDataToRefresh() {
        // The keyboard is hidden first so that it does not stay open over the page shown after the
        // pop.
        LHTools.LHHidingKeyBoard(mContext);
        // pop back stack up to and including this page
        getParentFragmentManager().popBackStack("Home_Calendar_Write_Day_Note_Fragment_Tag", 1);
    }

}
