/*
 * Builds the address for one image download from an image server address, an optional thumbnail
 * type chosen by imageSize, and the image URL. With a server set, the result is the server
 * address, then "type=thumbnail_WxH&" for sizes 1 to 5, then "url=" and imageUrl appended as is.
 * With no server it returns imageUrl unchanged.
 */
package com.jalrelia.client.image;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;

public class ImageDownloadApiRequest extends APIRequest {
	private static final String LOG_TAG = ImageDownloadApiRequest.class
			.getName();

	private String mImageServerAddress = APIConstants.HIPU_IMAGE_SERVER;

	public String imageUrl;
	public int imageSize;
	public int width;
	public int height;

	public ImageDownloadApiRequest(String imageUrl, int imageSize) {
		super(APIConstants.API_IMAGE_DOWNLOAD, null);
		this.imageSize = imageSize;
		this.imageUrl = imageUrl;
	}

	/**
	 * Size code 5 tells getFullUrl to build the thumbnail type from width and height rather than a
	 * fixed size.
	 */
	public ImageDownloadApiRequest(String imageUrl, int width, int height) {
		super(APIConstants.API_IMAGE_DOWNLOAD, null);
		this.imageSize = 5;
		this.width = width;
		this.height = height;
		this.imageUrl = imageUrl;
	}

	public void setImageServer(String server) {
		mImageServerAddress = server;
	}

	@Override
	public String getFullUrl() {
		// A null or empty address, as setImageServer(null) leaves it, skips the server and uses
		// the bare image URL.
		if (mImageServerAddress == null
				|| mImageServerAddress.length() < 1) {
			return imageUrl;
		}

		StringBuilder fullPathBuilder = new StringBuilder();
		fullPathBuilder.append(mImageServerAddress);
		// For example, imageSize 2 with server S gives S + "type=thumbnail_290x150&url=" +
		// imageUrl; codes outside 0 to 5 add no type, the same as 0.
		switch (imageSize) {
		case 0:
			// Size 0 asks the server for the original image, so it adds no type parameter.
			fullPathBuilder.append("");
			break;
		case 1:
			fullPathBuilder.append("type=thumbnail_640x390&");
			break;
		case 2:
			fullPathBuilder.append("type=thumbnail_290x150&");
			break;
		case 3:
			fullPathBuilder.append("type=thumbnail_180x156&");
			break;
		case 4:
			fullPathBuilder.append("type=thumbnail_136x136&");
			break;
		case 5:
			// Width 100 and height 80 give "type=thumbnail_100x80&".
			fullPathBuilder.append("type=thumbnail_" + this.width + "x"
					+ this.height + "&");
			break;
		}
		fullPathBuilder.append("url=");
		fullPathBuilder.append(imageUrl);
		return fullPathBuilder.toString();
	}
}
