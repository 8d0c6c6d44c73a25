// Stand-in for ExoPlayer r1's TransferListener (not served by any registry we reach): told about
// the bytes a data source moves.
package com.google.android.exoplayer.upstream;

public interface TransferListener {

    void onTransferStart();

    void onBytesTransferred(int bytes);

    void onTransferEnd();
}
