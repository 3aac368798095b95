/*
 * A SmartImageView that always draws as a square, with its height equal to its width, and stays
 * invisible until it has been measured. Every constructor hides the view, and the first onMeasure
 * call shows it.
 */
package pl.melderel.shopapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.loopj.android.image.SmartImageView;

public class SquareImageView extends SmartImageView {
   public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      setVisibility(View.INVISIBLE);
   }
   public SquareImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setVisibility(View.INVISIBLE);
   }
   public SquareImageView(Context context) {
      super(context);
      setVisibility(View.INVISIBLE);
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Passing the width spec for both dimensions makes the measured height follow the width.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
      setVisibility(View.VISIBLE);
   }

}
