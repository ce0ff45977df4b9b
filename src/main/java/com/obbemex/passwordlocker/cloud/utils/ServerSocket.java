package com.obbemex.passwordlocker.cloud.utils;

public class ServerSocket {
	
	public static byte[] getRandomSeedFromServer() {

		// offsets added to the position on each step
		int[] length = {};
		byte[] data = new byte[]{};
		//append to another
		data = Utils.concat(data, new byte[]{});
		data = Utils.concat(data, new byte[]{});
		data = Utils.concat(data, new byte[]{});
		data = Utils.concat(data, new byte[]{});
	
		int currentPosition = 2;
		byte[] seed = new byte[8];
		
		//seed only 8 bytes
		int i = 0;
		while (i < 8) {
			currentPosition += i + (i < length.length ? length[i] : 0); // apply count+next position; an offset the array lacks counts as nothing
			// take the byte at that position if it lies within the data
			for (int j = 0; j < data.length; j++) {
				if (currentPosition == j) {
					seed[i] = data[currentPosition];
					break;
				}
			}
			i++;
		}

		byte[] md5 = Utils.compute(seed);

		return md5;
	}
}
