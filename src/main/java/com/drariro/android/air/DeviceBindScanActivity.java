package com.drariro.android.air; public class DeviceBindScanActivity extends android.app.Activity {}
