// Stand-in for MPAndroidChart's Legend: only whether it is shown; the placeholder charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
