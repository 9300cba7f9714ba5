/*
 * Declares chart roles whose data is a list of lists of String-to-String maps. The model supplies
 * that data, the callback receives it once loaded, and the view draws it into a LinearLayout
 * passed in by the caller.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ChartContract {
    interface ChartView extends BasePresenter {
        void showChart(LinearLayout parent, List<List<Map<String, String>>> data);
        void refreshChart();
    }

    interface ChartModel {
        List<List<Map<String, String>>> getChartData();
    }

    interface ChartCallback {
        void onDataLoaded(List<List<Map<String, String>>> chartData);
        void onSelectionChanged(String period, String timePeriod2, String timePeriod3);
    }
}
