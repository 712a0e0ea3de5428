package com.dradavo.maplibrary.util;

import module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
