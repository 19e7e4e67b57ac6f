// Stand-in for the scale vendor SDK's device base class (the SDK cannot be had).
package com.quanolin.vtble;

public class VTDevice {
}
