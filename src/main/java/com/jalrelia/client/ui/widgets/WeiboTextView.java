package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrelia.client.R;

/**
 * Weibo content presentation control, it shows text with an optional image at the top right.
 */
public class WeiboTextView extends TextView {

	private static final String LOG_TAG = WeiboTextView.class.getName(); 

	private boolean mbHasImage = false;

	private String mImageUrl = null;

	private float density = 1.0f;
	private DisplayMetrics mMetric = new DisplayMetrics();

	private OnImageClickedListener mOnImageClickedListener = null;

	Bitmap mImage = null; 
	int imageHeight = 0;
	int imageWidth = 0;

	boolean mbIsDefaultImage = true;

	public WeiboTextView(Context context) {
		super(context);
		getDensity();
	}

	public WeiboTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getDensity();
	}

	public WeiboTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getDensity();
	}

	public void setOnImageClickedListener(OnImageClickedListener listener){
		mOnImageClickedListener = listener;
	}

	/**
	 * Spacings given in dp (the 3 dp gap and the 68 dp placeholder) are multiplied by this density;
	 * paddings and the text size are pixels already.
	 */
	private void getDensity(){
		WindowManager wmg = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wmg.getDefaultDisplay().getMetrics(mMetric);
		density = mMetric.density;
	}

	public void setImageUrl(String imageUrl){
		// A null url means the post has no image: nothing is drawn beside the text.
		mbHasImage = imageUrl != null;
		
		mImageUrl = imageUrl;
		// A placeholder bitmap is shown until setImage supplies the real one; only a
		// BitmapDrawable provides a size.
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.placeholder_68x68);
		if(!mbHasImage){
			mImage = null;
			imageWidth = 0;
			imageHeight = 0;
		}else if(drawable instanceof BitmapDrawable){
			mbIsDefaultImage = true;
			mImage = ((BitmapDrawable) drawable).getBitmap();
			imageWidth = mImage.getWidth();
			imageHeight = mImage.getHeight();
		}
		invalidate();
	}

	public String getImageUrl(){
		return mImageUrl;
	}

	/**
	 * Sets the bitmap shown beside the text.
	 * @param bmp
	 */
	public void setImage(Bitmap bmp){
		
		if(bmp != null){
			//if bitmap is not null, it means the bitmap, the width -- height is exist.
			imageWidth = bmp.getWidth();
			imageHeight = bmp.getHeight();
			mbHasImage = true;
		}else{
			//if the bitmap is null, it means the image needn't to be shown, no image width and height too.
			mbHasImage = false;
			imageWidth = 0;
			imageHeight = 0;
		}
		
		// mbIsDefaultImage is only set true here and in the field initializer, so this recycle
		// branch never runs as written.
		if(!mbIsDefaultImage){
			releasePreviousImage();
			mbIsDefaultImage = false;
		}
		
		mImage = bmp;
		
		invalidate();
	}
	
	private void releasePreviousImage(){
		if(mImage != null){
			mImage.recycle();
			mImage = null;
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTypeface(Typeface.SANS_SERIF);

		ColorStateList list;
		// get text color
		list = getTextColors();
		paint.setColor(list.getDefaultColor());
		paint.setTextSize(getTextSize());

		int width = getWidth();

		Paint.FontMetrics mtx = paint.getFontMetrics();

		String txt = getText().toString();
		float tmpWidth = 0;
		int start = 0;

		float txtWidths[] = new float [txt.length()];

		paint.getTextWidths(txt, txtWidths);

		// Y is the baseline of the first line: top padding plus the font ascent, which is
		// negative, hence the subtraction.
		float Y = getPaddingTop() - mtx.ascent;

		float maxWidth = width - (getPaddingLeft() + getPaddingRight());

		// Lines beside the image lose its width plus 3 dp of spacing.
		float maxWidthWithImage = width - (getPaddingLeft() + getPaddingRight() + 3 * density + imageWidth);

		float availableWidth = maxWidth;

		if(mbHasImage){
			availableWidth = maxWidthWithImage;
		}

		//get how many char will be drawed on one line!
		for(int i = 0; i < txt.length(); i++){


			tmpWidth += txtWidths[i];



			if(tmpWidth > availableWidth){

				// A character wider than the whole line is drawn on a line of its own.
				if(i == start){
					i++;
				}
				//It will be drawed from start to i - 1
				String subStr = txt.substring(start, i);

				canvas.drawText(subStr, 
						getPaddingLeft(), 
						Y, paint);

				// Line height is 1.5 times the ascent.
				Y += -mtx.ascent * 1.5;

				// below the image the line may use the full width
				if(mbHasImage && Y > getTextSize() + getPaddingTop() + 3 * density + imageHeight){
					// Once the baseline passes the image's bottom, later lines use the full width.
					availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
				}


				tmpWidth = 0;

				// the current character starts the next line
				start = i;
				// Stepping back re-reads character i as the first of the new line.
				i--;

			}

		}

		//is there some character reserved
		if(tmpWidth > 0){
			String subStr = txt.substring(start);
			canvas.drawText(subStr, 
					getPaddingLeft(), 
					Y, paint);
		}

		//At last draw the image
		float imageLeft = getWidth() - getPaddingRight() - imageWidth - 2;
		float imageTop = getPaddingTop() + 6;
		if(mImage != null){
			canvas.drawBitmap(mImage, imageLeft, imageTop, paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int specModeW = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeW = MeasureSpec.getSize(widthMeasureSpec);

		int specModeH = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

		int w = 20;
		int h = 20;

		Paint p = getPaint();
		p.setTextSize(getTextSize());

		//measure the text width
		float length = p.measureText(getText(), 0, getText().length());

		//The width should be measured!
		if(specModeW == MeasureSpec.AT_MOST){

			length = getPaddingLeft() + length + getPaddingRight();


			//add the image's width to text.
			length += 71 * density;

			if(length > specSizeW){
				w = specSizeW;
			}else{
				w = (int) Math.ceil(length);
			}

		}else if (specModeW == MeasureSpec.EXACTLY){
			w = specSizeW;
		}

		Paint.FontMetrics mtx = p.getFontMetrics();

		//It will calculate the height of the available view!
		if(specModeH != MeasureSpec.EXACTLY){
			if(w < specSizeW){
				// The text fits on one line, so height is padding plus the 68 dp placeholder
				// height.
				h = (int) (getPaddingTop() + 68 * density + getPaddingBottom());
				if(specModeH == MeasureSpec.AT_MOST && h > specSizeH){
					h = specSizeH;
				}
			}else{

				float Y = getPaddingTop();
				CharSequence txt = getText();
				float tmpWidth = 0;
				float txtWidths[] = new float[txt.length()];
				p.getTextWidths(txt.toString(), txtWidths);

				float maxWidth = w - (getPaddingLeft() + getPaddingRight());
				//In this matrix, the width hasn't contains budget of image's width!

				float maxWidthWithImage = maxWidth - imageWidth - 3 * density;

				float availableWidth = maxWidth;

				if(mbHasImage){
					availableWidth = maxWidthWithImage;
				}


				float reservedHeight = imageHeight + getPaddingTop() + 3 * density;

				for(int i = 0; i < txt.length(); i++){

					tmpWidth += txtWidths[i];

					if(tmpWidth > availableWidth){

						Y += -mtx.ascent * 1.5; 

						if(Y > reservedHeight){
							availableWidth = maxWidth;
						}

						// Character i starts the next line, unless it is wider than the whole line
						// and so takes this one by itself.
						if(tmpWidth > txtWidths[i]){
							i--;
						}

						tmpWidth = 0;
					}
				}

				// Y is the top of the last line: add that line and the bottom padding.
				h = (int) Math.ceil(Y - mtx.ascent + mtx.descent + getPaddingBottom());
				float minimumHeight = imageHeight + getPaddingTop() + getPaddingBottom();
				// Never shorter than the image plus vertical padding.
				if(h < minimumHeight){
					h = (int) minimumHeight;
				}
			}
		}else if(specModeH == MeasureSpec.EXACTLY){
			h = specSizeH;
		}

		setMeasuredDimension(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch(ev.getAction()){
		case MotionEvent.ACTION_UP:
			float x = ev.getX();
			float y = ev.getY();
			// Hit box for the image at the top right, 3 units in from the padding; edges are
			// excluded.
			if(x > getWidth() - imageWidth - (3 + getPaddingRight()) &&
					x < getWidth() - getPaddingRight() &&
					y > getPaddingTop() + 3 * density &&
					y < imageHeight + getPaddingTop() + 3 * density){
				Log.v(LOG_TAG, "image touch find!");
				if(this.mOnImageClickedListener != null){
					mOnImageClickedListener.onImageClicked(mImageUrl);
					Log.v(LOG_TAG, "mImageUrl = " + mImageUrl);
					result = true;
					// Only a handled click breaks out; without a listener the UP event reaches the
					// default case.
					break;
				}
			}
			// not handled as an image click, fall through to the default handling
		default:
			result = super.onTouchEvent(ev);
			break;
		}

		return result;

	}

	public interface OnImageClickedListener{
		public void onImageClicked(String imageUrl);
	}

}
