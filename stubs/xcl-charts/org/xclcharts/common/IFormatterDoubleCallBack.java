// Stand-in for XCL-Charts' org.xclcharts.common.IFormatterDoubleCallBack.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
