package com.drariro.android.air; public class ShareEditActivity extends android.app.Activity {}
