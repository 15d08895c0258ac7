// Stand-in for XCL-Charts' org.xclcharts.common.IFormatterTextCallBack.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
