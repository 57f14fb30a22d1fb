/*
 * Serves an in-memory media buffer to Android's MediaDataSource reads, first stripping a leading
 * flag and XOR-ing the rest with a repeating key when DecryptConfig holds both and the buffer
 * starts with that flag.
 */
package org.cocos2dx.lib;

import android.media.MediaDataSource;

import java.util.Arrays;

public class CustomMediaDataSource extends MediaDataSource
{
	private byte[] mData;

	public CustomMediaDataSource(byte[] buf) 
	{
		if (DecryptConfig.headFlag == null || DecryptConfig.key == null) {
			mData = buf;
			return;
		}

		byte[] flagBytes = DecryptConfig.headFlag.getBytes();
		byte[] keyBytes = DecryptConfig.key.getBytes();
		if (Arrays.equals(flagBytes, Arrays.copyOf(buf, flagBytes.length))) {
			mData = new byte[buf.length - flagBytes.length];
			for (int i = flagBytes.length; i < buf.length; i++) {
				// With a 3-byte flag and 2-byte key, input byte 3 becomes output byte 0 XOR key
				// byte 0, and input byte 5 becomes output byte 2 XOR key byte 0.
				mData[i - flagBytes.length] = (byte) (buf[i] ^ keyBytes[(i - flagBytes.length) % keyBytes.length]);
			}
		} else {
			mData = buf;
		}
	}
	
    @Override
    public void close() {
    	mData = null;
    }

    @Override
    public long getSize() {
        return mData.length;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
		
		if (position >= mData.length) {
			return -1; // -1 indicates EOF
		} 
		// Trims the read at the end, so with 10 bytes, position 8 and size 5, size becomes 2.
		if (position + size > mData.length) {
			size -= (position + size) - mData.length;
		}		
		System.arraycopy(mData, (int)position, buffer, offset, size);

		return size;
    }
}
