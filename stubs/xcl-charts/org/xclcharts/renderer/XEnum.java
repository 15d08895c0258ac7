// Stand-in for XCL-Charts' org.xclcharts.renderer.XEnum.
package org.xclcharts.renderer;

public class XEnum {
    public enum PointerStyle {
        LINE, TRIANGLE
    }

    public enum Location {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
