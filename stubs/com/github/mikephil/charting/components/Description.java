// Stand-in for MPAndroidChart's Description: only whether it is shown; the placeholder charts draw no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
