/*
 * Downloads an image from a URL through ImageGetter in the background and exposes it as a
 * BitmapDrawable, returning whatever drawable it currently holds while the download runs. The
 * loading flag makes the first getIcon or getPromotionBannerImg call start a request; later calls
 * just return loadingIcon, which the callbacks replace with the loaded bitmap or the default icon.
 * getIcon resizes the bitmap, while the banner path keeps its original size and lets timeouts be
 * retried.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.internal.ResourceUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public class PPUrlImage implements PPImage {

	/**
	 * Starts as the caller's placeholder and is swapped by the callbacks for the final drawable,
	 * so getIcon, getPromotionBannerImg and getImage all read the latest one.
	 */
	final AtomicReference<BitmapDrawable> loadingIcon;
	final BitmapDrawable defaultIcon;
	final String imgUrl;
	/**
	 * Set before a request starts; only the banner timeout branches clear it, which lets a later
	 * call send a fresh request.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);	
	/**
	 * True once a final drawable (loaded or default) is stored; it stays false after a banner
	 * timeout.
	 */
	private AtomicBoolean isloadingCompleted = new AtomicBoolean(false);
		
	/**
	 * Evaluated when the class loads, so PPCore must already hold a context; both entries read the
	 * same dimension, giving a square target.
	 */
	static final int[] defaultImgCoord = {
		PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small")),
		PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small"))
		};

	public PPUrlImage(BitmapDrawable loadingIcon, BitmapDrawable defaultIcon, String imUrl) {
		this.loadingIcon= new AtomicReference<BitmapDrawable>(loadingIcon);
		this.defaultIcon = defaultIcon;
		this.imgUrl = imUrl;
	}
	
	/**
	 * When non-null, getIcon's resize uses this instead of defaultImgCoord; it only takes effect
	 * if set before onLoad runs.
	 */
	int[] customImgCoord = null;
	public PPUrlImage setCustomImageCoord(int[] newCoord) {
		customImgCoord = newCoord;
		return this;
	}
	
	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		if(loading.get() == false) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap content) {
					isloadingCompleted.set(true);
					int[] imgCoord = defaultImgCoord;
					if(customImgCoord != null){
						imgCoord = customImgCoord;
					}
					Bitmap bitmap = ImageGetter.resize(content, null, imgCoord);
					loadingIcon.set(new BitmapDrawable(bitmap));
					if(callback != null)
						callback.onImageLoaded(new BitmapDrawable(bitmap));
				}

				@Override
				public void onError(Throwable e) {
					isloadingCompleted.set(true);
					loadingIcon.set(defaultIcon);
					if(callback != null)
						callback.onImageLoaded(defaultIcon);
				}
			}, imgUrl, true);
		}
		return loadingIcon.get();
	}
	
	public BitmapDrawable getPromotionBannerImg(final PPImageCallbackTimeOut callback){
		if(loading.get() == false) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter() {				
				@Override
				public void onLoad(Bitmap content) {
					isloadingCompleted.set(true);
					loadingIcon.set(new BitmapDrawable(content));
					if(callback != null)						
						callback.onImageLoaded(new BitmapDrawable(content));
				}
				@Override
				public void onError(Throwable e){			
					if(e instanceof com.brareno.core.exception.TimeoutException){
						if(callback != null){
							callback.onTimeOut(imgUrl);							
						}
						loading.set(false);
					}
					else if(e instanceof SocketTimeoutException){
						if(callback != null){
							callback.onTimeOut(imgUrl);							
						}	
						loading.set(false);
					}
					else if(e instanceof ConnectTimeoutException){
						if(callback != null){
							callback.onTimeOut(imgUrl);							
						}
						loading.set(false);
					}
					else{
						isloadingCompleted.set(true);
						loadingIcon.set(defaultIcon);
						if(callback != null)
							callback.onImageLoaded(defaultIcon);						
					}					
				}

			}, imgUrl, true);
		}
		return loadingIcon.get();		
	}
	
	public boolean isLoadingComplete(){
		return isloadingCompleted.get();
	}
	
	public BitmapDrawable getImage(){
		return loadingIcon.get();
	}

	public String getImageUrl(){
		return imgUrl;
	}
}
