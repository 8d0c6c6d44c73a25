// Stand-in for ExoPlayer r1's CryptoInfo (not served by any registry we reach): the encryption
// details a SampleHolder carries. Nothing is decrypted here, so it holds nothing yet.
package com.google.android.exoplayer;

public final class CryptoInfo {
}
