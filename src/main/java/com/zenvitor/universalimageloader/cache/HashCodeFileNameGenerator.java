package com.zenvitor.universalimageloader.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/** Names image file as image URI {@linkplain String#hashCode() hashcode} */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		// Hash codes can be negative, giving a leading minus, and distinct URIs can share a name.
		return String.valueOf(imageUri.hashCode());
	}
}
