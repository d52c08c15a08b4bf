// Stand-in for Play services' obfuscated internal transform interface implemented by xf (not available).
package com.google.android.gms.internal;

interface wp {
    void a(byte[] array, byte[] array2);
}
