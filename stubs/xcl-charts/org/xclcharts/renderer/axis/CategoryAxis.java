// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.CategoryAxis: the category (x) axis and its labels.
package org.xclcharts.renderer.axis;

import java.util.ArrayList;
import java.util.List;

public class CategoryAxis extends Axis {
    private List<String> mDataSet = new ArrayList<>();

    public void setDataBuilding(List<String> dataSet) {
        mDataSet = dataSet;
    }

    public List<String> getDataSet() {
        return mDataSet;
    }
}
