/*
 * Full-screen activity that shows NewRecordChartFragment in its container and slides it up on
 * entry. Back closes the whole activity rather than popping the fragment.
 */
package com.brilano.lh.newlh.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.home.outerFragment.recordChart.NewRecordChartFragment;

/**
 * 新版报表呈現頁面
 */
public class NewChartActivity extends BasicActivity {

    @Override
    public void onBackPressed() {
        // Finishes directly, because popping the chart fragment's back-stack entry would leave the
        // activity with an empty container.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chart);
        applyEdgeToEdge();

        getIntent().getExtras();

        // On recreation the fragment manager restores the existing fragment, and adding another
        // would stack a duplicate.
        if (savedInstanceState != null) return;
        NewRecordChartFragment recordChartFragment = new NewRecordChartFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The entering fragment slides up, the exit and pop-enter animations do nothing, and
        // popping slides it down.
        ft.setCustomAnimations(R.animator.fragment_anim_slide_up, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_down);
        ft.add(R.id.home_fragment_outer_page_container, recordChartFragment, "report_fragment_chart_full_screen")
                .addToBackStack("report_fragment_chart_full_screen")
                .commit();
    }
}
