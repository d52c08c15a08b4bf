// Stand-in for Play services' internal block-transform interface implemented by StateTransform (not available).
package com.google.android.gms.internal;

interface BlockTransform {
    void transform(byte[] in, byte[] out);
}
