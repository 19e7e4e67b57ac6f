// Stand-in for the scale vendor SDK's model identifier (the SDK cannot be had): the four bytes
// that name a device model to scan for.
package com.quanolin.vtble;

public class VTModelIdentifier {

    public final byte protocolVersion, deviceType, deviceSubType, vendor;

    public VTModelIdentifier(byte protocolVersion, byte deviceType, byte deviceSubType, byte vendor) {
        this.protocolVersion = protocolVersion;
        this.deviceType = deviceType;
        this.deviceSubType = deviceSubType;
        this.vendor = vendor;
    }
}
