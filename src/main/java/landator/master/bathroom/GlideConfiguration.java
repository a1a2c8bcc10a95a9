package landator.master.bathroom;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override
	public void a(GlideBuilder builder) {
		// PREFER_ARGB_8888 asks Glide for four bytes per pixel over smaller formats.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
