package com.drariro.android.air.newUi; public class UCenterActivty extends android.app.Activity {}
